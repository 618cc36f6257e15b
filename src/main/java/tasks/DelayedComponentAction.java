/*
 * A Runnable that does one deferred step of showing a video entry, chosen by mode. It touches
 * views, so it has to run on the main thread.
 */
package tasks;

import android.view.View;

import com.valdazo.kooping.program.component.VideoComponent;

/**
 * Shows a video entry once its source is set up: mode 0 the blurred snapshot behind it, mode 1
 * the video itself, which starts playing.
 */
public class DelayedComponentAction implements Runnable {
    public final VideoComponent component;
    public final int mode;

    public DelayedComponentAction(VideoComponent component, int mode) {
        this.component = component;
        this.mode = mode;
    }

    @Override
    public void run() {
        // A mode other than 0 or 1 does nothing.
        switch (mode) {
            case 0:
                component.view.getVideoBackground().setVisibility(View.VISIBLE);
                break;
            case 1:
                component.view.getVideoView().setVisibility(View.VISIBLE);
                // Starts playback as soon as the player is ready, or at once if it already is,
                // after the video view has been shown.
                component.renderer.player.setPlayWhenReady(true);
                break;
        }
    }
}
