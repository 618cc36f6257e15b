/*
 * Timer task for the panorama's auto-rotation. Each run hops to the UI thread, which is the only
 * place it reads the flag, moves the yaw and points the camera.
 */
package pano;

import com.valdazo.kooping.ui.player.pano.NativePanoActivity;

import java.util.TimerTask;

/**
 * The panorama's render tick: while autoRotate is on, turns the yaw a little on the UI thread and
 * points the camera there.
 */
public class PanoRenderTask extends TimerTask {
    /**
     * Degrees per tick: at 16 ms a tick, one turn takes about a minute.
     */
    public static final float YAW_STEP = 0.1F;
    public final NativePanoActivity activity;

    public PanoRenderTask(NativePanoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A Timer runs its tasks on its own thread, so the update is posted to the UI thread,
        // where the activity's fields and camera are used.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // autoRotate is checked at each run, so turning it off stops the turning from the
                // next tick without cancelling the timer.
                if (activity.autoRotate) {
                    activity.yaw += YAW_STEP;
                    activity.panorama.getCamera().lookAt(activity.pitch, activity.yaw, false);
                }
            }
        });
    }
}
