/*
 * Fetches a library listing for the library and search screens and turns it into cards. Each call
 * turns loading on and requests the folder-and-file endpoint on the io scheduler. Back on the main
 * thread it turns loading off and then either hands the cards to the view or shows the error's
 * message. The request's disposable joins the presenter's set.
 */
package pan;

import android.content.Context;
import android.text.TextUtils;

import com.valdazo.kooping.api.KooPingService;
import com.valdazo.kooping.common.App;

import java.util.ArrayList;
import java.util.List;

import base.BasePresenter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import model.FileEntry;
import prefs.AccountProvider;
import prefs.DeviceInfoProvider;

public class PanPresenter extends BasePresenter<PanView> {

    public PanPresenter(Context context, PanView view) {
        super(context, view);
    }

    /**
     * Lists folder pid of library panType (1 enterprise, 2 store), or, with a name, the items whose
     * name holds it. The root listing is also kept as App's home list.
     */
    public void loadItems(String pid, String name, int panType) {
        view.setLoading(true);
        disposables.add(KooPingService.getApi()
                .getFolderAndFile(AccountProvider.getToken(), DeviceInfoProvider.getTenantId(), pid, name, panType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    view.setLoading(false);
                    // Folders come first, then files, each in the order the response gives them.
                    List<PanItem> items = new ArrayList<>();
                    for (FileEntry entry : body.getFolders()) {
                        items.add(toItem(entry, true));
                    }
                    for (FileEntry entry : body.getFiles()) {
                        items.add(toItem(entry, false));
                    }
                    // Only a root listing with no search text refreshes the home list, so
                    // subfolders and searches never overwrite it; an empty query from the search
                    // screen does count.
                    if ("0".equals(pid) && TextUtils.isEmpty(name)) {
                        // The list is cleared before it is refilled, so it mirrors the latest root
                        // listing and never holds entries twice.
                        App.homeList.clear();
                        App.homeList.addAll(items);
                    }
                    view.showItems(items);
                }, error -> {
                    view.setLoading(false);
                    // The message may be null; the view receives it as it is.
                    view.showMessage(error.getMessage());
                }));
    }

    /**
     * Copies one entry into a card. Numbers are also stored as text, so size 2048 becomes "2048";
     * duration is kept both as text and as seconds, and name becomes title.
     */
    private static PanItem toItem(FileEntry entry, boolean isFolder) {
        PanItem item = new PanItem();
        item.id = entry.id;
        item.type = entry.type;
        item.size = String.valueOf(entry.size);
        item.duration = String.valueOf(entry.duration);
        item.url = entry.url;
        item.title = entry.name;
        item.isFolder = isFolder;
        item.durationSeconds = entry.duration;
        item.coverUrl = entry.coverUrl;
        item.labelType = entry.labelType;
        item.panoType = entry.panoType;
        return item;
    }
}
