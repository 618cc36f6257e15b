/*
 * showOpenError may receive null, because FolderResultHandler passes null when the request fails.
 */
package photoalbum;

import java.util.List;

import base.BaseView;

/**
 * The album screen as its presenter sees it.
 */
public interface AlbumView extends BaseView {
    void showAlbumItems(List<AlbumItem> items);

    void showOpenError(String msg);
}
