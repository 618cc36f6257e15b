/*
 * Runnable that only sets the panorama activity's musicEnabled flag; it starts no playback itself.
 */
package pano;

import com.valdazo.kooping.ui.player.pano.NativePanoActivity;

/**
 * Runs shortly after a scene's faces are shown: from then on the music is on, so onResume
 * starts it again.
 */
public class PanoFaceStep implements Runnable {
    public final NativePanoActivity activity;

    public PanoFaceStep(NativePanoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.musicEnabled = true;
    }
}
