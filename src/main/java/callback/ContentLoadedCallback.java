/*
 * Shared completion listener for two players: as ImageLoader.Callback it reacts to PlayActivity's
 * image, and as the PDF viewer's OnLoadCompleteListener to PdfPlayerActivity's document. Each
 * method looks its views up by id on the activity.
 */
package callback;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.valdazo.kooping.R;

import base.BaseActivity;
import image.ImageLoader;

/**
 * A player's content has loaded: PlayActivity's image (it shows, its loading bar goes and the
 * auto-play countdown starts) or PdfPlayerActivity's document (its download bar goes).
 */
public final class ContentLoadedCallback implements ImageLoader.Callback, OnLoadCompleteListener {
    public final BaseActivity activity;

    public ContentLoadedCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(Drawable drawable) {
        activity.findViewById(R.id.sceneView).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ll_player_progress).setVisibility(View.GONE);
        // The countdown starts only once the image is on screen, so load time does not eat into
        // the set seconds.
        activity.startAutoPlay();
    }

    /**
     * Only the progress area is hidden; the page count is not used.
     */
    @Override
    public void loadComplete(int nbPages) {
        activity.findViewById(R.id.tv_progress_bar_area).setVisibility(View.GONE);
    }
}
