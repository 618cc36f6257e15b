/*
 * One consumer class serves as both the success callback and the error callback of the album's
 * folder request. The mode chosen at construction says which role it plays, and the result is cast
 * only in success mode.
 */
package photoalbum;

import com.valdazo.kooping.api.model.FolderFileResBody;

import java.util.List;

import io.reactivex.functions.Consumer;
import model.FileEntry;
import util.OfflineFolderCache;

public final class FolderResultHandler implements Consumer<Object> {
    /**
     * Mode 0: the album's files arrived; they are kept for offline use (when there is a pid) and
     * shown. Mode 1: the request failed.
     */
    public final int mode;
    public final AlbumPresenter presenter;
    public final String pid;

    public FolderResultHandler(AlbumPresenter presenter, String pid, int mode) {
        this.presenter = presenter;
        this.pid = pid;
        this.mode = mode;
    }

    @Override
    public void accept(Object result) {
        switch (mode) {
            case 0:
                // Success mode expects a FolderFileResBody; any other result type fails at this
                // cast.
                List<FileEntry> files = ((FolderFileResBody) result).getFiles();
                // Without a pid there is no cache key, so the files are shown but not stored.
                if (pid != null) {
                    OfflineFolderCache.getInstance().put(pid, files);
                }
                presenter.showFiles(files);
                break;
            case 1:
                // The failure itself is dropped, and the view gets null as the message.
                presenter.view.showOpenError(null);
                break;
        }
    }
}
