/*
 * One listener class serves two screens. Each constructor fixes mode, owner and index, and onClick
 * casts owner back by mode. An album thumbnail sets the album's current index and redraws; a
 * panorama thumbnail loads that scene's cube faces through the presenter.
 */
package click;

import android.view.View;

import com.valdazo.kooping.ui.player.album.AlbumPlayerActivity;
import com.valdazo.kooping.ui.player.pano.NativePanoActivity;
import com.valdazo.kooping.ui.player.pano.NativePanoPresenter;

/**
 * A click on entry index of a screen's row. Mode 0: an album thumbnail; that picture shows.
 * Mode 1: a panorama scene thumbnail; that scene's faces show.
 */
public final class IndexClickListener implements View.OnClickListener {
    /**
     * Set only by the constructors, so it always matches owner's type and the cast in onClick
     * holds.
     */
    public final int mode;
    public final Object owner;
    public final int index;

    public IndexClickListener(AlbumPlayerActivity activity, int index) {
        this.mode = 0;
        this.owner = activity;
        this.index = index;
    }

    public IndexClickListener(NativePanoActivity activity, int index) {
        this.mode = 1;
        this.owner = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                AlbumPlayerActivity album = (AlbumPlayerActivity) owner;
                // Set before showCurrentItem, which shows whatever currentIndex holds.
                album.currentIndex = index;
                album.showCurrentItem();
                break;
            case 1:
                NativePanoPresenter pano = ((NativePanoActivity) owner).presenter;
                // index must be within the presenter's scenes array; the scene's cube image URL
                // selects which faces to load.
                pano.loadFaces(pano.scenes[index].getImage().getCube().getUrl());
                break;
        }
    }
}
