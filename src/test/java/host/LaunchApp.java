package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's host here: launches the manifest's launcher activity, follows the screens it starts
 * and prints what each shows. README's "Start the app" says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /**
     * The remote's part: texts given in -Dlaunch.click are clicked once each when they show.
     */
    private static final List<String> clicks = new ArrayList<>(Arrays.asList(System.getProperty("launch.click", "").split(",")));

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
            if (clicks.remove(((TextView) view).getText().toString())) {
                out.append("  (clicked)\n");
                view.performClick();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host plays no sound: every media file counts as one second long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        long end = System.currentTimeMillis() + Long.getLong("launch.seconds", 30) * 1000;
        Activity activity = null;
        String shown = "";
        while (System.currentTimeMillis() < end) {
            if (intent != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(screen, intent).setup().get();
                System.out.println("== " + screen.getSimpleName());
            }
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder text = new StringBuilder();
            collect(activity.getWindow().getDecorView(), text);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), text.append(" [dialog]\n"));
            }
            if (!text.toString().equals(shown)) {
                shown = text.toString();
                System.out.print(shown);
            }
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("-> " + intent);
                intent = null;
            }
            Thread.sleep(200);
        }
    }
}
