/*
 * Key handler for the album's thumbnail row that passes key presses to the album screen.
 */
package photoalbum;

import android.view.KeyEvent;
import android.view.View;

import com.valdazo.kooping.ui.player.album.AlbumPlayerActivity;

/**
 * Keys reaching the focused thumbnail row step the album as on the screen itself, instead of
 * scrolling the row.
 */
public final class AlbumKeyListener implements View.OnKeyListener {
    public final AlbumPlayerActivity activity;

    public AlbumKeyListener(AlbumPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key-up events are consumed without any action, so handleKey sees only down events,
        // including auto-repeats, and the row never gets the up.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        return activity.handleKey(keyCode);
    }
}
