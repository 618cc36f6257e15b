/*
 * Turns an album's file entries into picture items for the album screen, or reports an open error
 * when there are none.
 */
package photoalbum;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import base.BasePresenter;
import model.FileEntry;
import util.AppUtils;

public class AlbumPresenter extends BasePresenter<AlbumView> {

    public AlbumPresenter(Context context, AlbumView view) {
        super(context, view);
    }

    /**
     * Hands the album's files to the screen as items; the screen needs at least one.
     */
    public void showFiles(List<FileEntry> files) {
        if (files.isEmpty()) {
            // An empty list is reported with a fixed message, and no items are handed over.
            view.showOpenError("图册为空");
            return;
        }
        List<AlbumItem> items = new ArrayList<>();
        for (FileEntry file : files) {
            AlbumItem item = new AlbumItem();
            // The entry's URL is kept as it is for the thumbnail, and AppUtils.toImageUrl derives
            // the full-screen URL from it.
            item.thumbUrl = file.url;
            item.imageUrl = AppUtils.toImageUrl(file.url);
            item.title = file.name;
            items.add(item);
        }
        view.showAlbumItems(items);
    }
}
