/*
 * Tears down the video layer of the main screen's program controller. It stops the player and
 * takes both the video view and its background out of the layout.
 */
package tasks;

import android.view.View;

import com.valdazo.kooping.program.component.VideoComponent;
import com.valdazo.kooping.ui.main.MainActivity;

/**
 * The image step's second half: stops the video and hides it and its snapshot, uncovering the
 * image.
 */
public class HideVideoAction implements Runnable {
    public final MainActivity activity;

    public HideVideoAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        VideoComponent component = activity.programController.videoComponent;
        // After stop() the player can be prepared again for the next entry; GONE, rather than
        // INVISIBLE, also frees the space the views took.
        component.renderer.player.stop();
        component.view.getVideoView().setVisibility(View.GONE);
        component.view.getVideoBackground().setVisibility(View.GONE);
    }
}
