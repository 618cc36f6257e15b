/*
 * Runs the app's screens and services in one loop until no screen is left or launch.seconds of
 * real time have passed, then destroys whatever is still open. Each turn, launch advances the main
 * looper by the real time that went by. It then takes the services and activities the app asked
 * for, drops finished screens, prints the screen's text when it changes and plays at most one
 * remote entry. The screens deque is the state that open, closeFinished and closeAll share: its
 * last element is the only resumed screen, and every screen below it has been paused and stopped.
 * services maps a class name to a controller that is created once and then only receives start
 * commands.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host here: plays Android's part for a TV box. It launches the manifest's launcher
 * activity, keeps the screens it starts on a back stack, starts the services it asks for, lets the
 * main looper's clock run with real time, plays the remote's entries and prints what each screen
 * shows. README's "Start the app" says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
// Real drawing, so that a picture's colour can be read off; pom.xml's --add-opens lets it decode files.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A TV box's screen: 1920x1080, no touch.
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi-notouch")
public class LaunchApp {

    /**
     * The remote's part, -Dlaunch.click, played in order: a text is clicked once it shows, on the
     * nearest clickable view that holds it; "key:NAME" presses KeyEvent.KEYCODE_NAME.
     */
    private final Deque<String> entries = new ArrayDeque<>(Arrays.asList(System.getProperty("launch.click", "").split(",")));
    /** The back stack, the shown screen last; all below it are stopped. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Keyed by the service's class name, so a second start of the same class reuses the created
     * controller instead of creating another.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Start ids are counted across all services: the first start command gets 1, the next one, of
     * any service, gets 2.
     */
    private int serviceStarts;

    @Test
    public void launch() throws Exception {
        // An unset property gives "", and "".split(",") yields one empty string; an entry list
        // like "a,,b" also yields one. Removing the empty strings keeps play from looking for
        // empty text.
        entries.removeIf(String::isEmpty);
        // A TV box has no touch screen: the remote moves the focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // The host plays no sound: every media file counts as ten minutes long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // getActivityInfo in open throws when the component is not in the manifest, and that ends
        // the whole run.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Long.getLong reads a system property; with the default of 30 the loop stops 30000 ms
        // after this point.
        long end = System.currentTimeMillis() + Long.getLong("launch.seconds", 30) * 1000;
        long clock = System.currentTimeMillis();
        // The first entry is not played before one second has passed, which gives the launcher
        // screen time to draw and lay out.
        long nextEntry = clock + 1000;
        String shown = "";
        int toasts = 0;
        while (!screens.isEmpty() && System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            // Advances the looper's clock by the real time since the last turn, about 100 ms plus
            // the work done. This makes delayed posts and timers fire at the same pace as on a
            // device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            // Drains the services that the code just idled started, before new screens are opened.
            startServices();
            // The queue is read until it is empty. A screen that starts another one from onCreate
            // during setup therefore gets its follower opened in this same turn.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                open(intent);
            }
            // Runs after opening, so a screen that started another one and then finished itself is
            // removed from below the new one. For example, stack [A] where A starts B and finishes
            // becomes [A,B] and then [B], and A is only destroyed.
            closeFinished();
            if (screens.isEmpty()) {
                break;
            }
            Activity activity = screens.getLast().get();
            // The latest dialog may already be dismissed, so only a showing one takes the keys and
            // clicks.
            Dialog dialog = ShadowDialog.getLatestDialog();
            Window window = dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow();
            StringBuilder text = new StringBuilder();
            // The activity's text is always listed. A showing dialog's text follows it after a "
            // [dialog]" marker line.
            collect(activity.getWindow().getDecorView(), text);
            if (window != activity.getWindow()) {
                collect(window.getDecorView(), text.append(" [dialog]\n"));
            }
            // Prints only when the listing differs from the last one, so idle turns stay silent.
            if (!text.toString().equals(shown)) {
                shown = text.toString();
                System.out.print("--\n" + shown);
            }
            // The toast count only grows. When several toasts appear within one turn, only the
            // latest one's text is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
            }
            // An entry whose text is not showing yet stays at the head and is retried every turn,
            // about every 100 ms. After it is played, the next entry waits at least a second.
            if (!entries.isEmpty() && now >= nextEntry && play(entries.peekFirst(), window)) {
                entries.removeFirst();
                nextEntry = now + 1000;
            }
            // Real time passes here, and the next turn's idleFor gives that time to the looper.
            Thread.sleep(100);
        }
        // Reached on timeout as well; after a break the stack is already empty, so this does
        // nothing.
        closeAll();
    }

    /**
     * Starts a screen as Android does: a singleTop screen already shown takes the intent, CLEAR_TASK
     * closes every screen first, else the shown one is paused and stopped under the new one.
     */
    private void open(Intent intent) throws Exception {
        // An intent with no component, such as one that opens a link, is only printed and opens no
        // screen.
        if (intent.getComponent() == null) {
            System.out.println("-> " + intent);
            return;
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        ActivityController<? extends Activity> top = screens.peekLast();
        // info.name is the fully qualified class name, so it is compared with the shown screen's
        // class name. The intent goes in while the screen is paused, in the same order Android
        // uses to deliver onNewIntent.
        if (top != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && top.get().getClass().getName().equals(info.name)) {
            System.out.println("== " + top.get().getClass().getSimpleName() + " (new intent)");
            top.pause().newIntent(intent).resume();
            return;
        }
        // Every screen is destroyed, and top is cleared so nothing is paused or stopped below the
        // new screen.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            closeAll();
            top = null;
        }
        if (top != null) {
            // The old screen is paused before the new one is created and stopped after the new one
            // is resumed, which is the order Android uses.
            top.pause();
        }
        Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
        System.out.println("== " + screen.getSimpleName());
        // setup() runs create, start, postCreate, resume and visible. The intent is built in, so
        // getIntent() returns it.
        screens.addLast(Robolectric.buildActivity(screen, intent).setup());
        if (top != null) {
            top.stop();
        }
    }

    /**
     * Takes the finished screens off the stack; when the shown one goes, the one below shows again.
     */
    private void closeFinished() {
        // Iterates over a copy, because removing from the deque during the loop would throw
        // ConcurrentModificationException.
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                // Decided before removal by identity, since only the last screen was resumed and
                // needs pausing.
                boolean shown = screen == screens.getLast();
                screens.remove(screen);
                close(screen, shown);
                if (shown && !screens.isEmpty()) {
                    System.out.println("== " + screens.getLast().get().getClass().getSimpleName() + " (back)");
                    // restart() runs onRestart and onStart before resume. With stack [A,B,C] where
                    // B and C have finished, B is only destroyed, then C is paused, stopped and
                    // destroyed, and A is restarted.
                    screens.getLast().restart().resume();
                }
            }
        }
    }

    private void closeAll() {
        // Only the first screen removed, the top one, is still resumed. The screens below were
        // stopped when something opened over them.
        for (boolean shown = true; !screens.isEmpty(); shown = false) {
            close(screens.removeLast(), shown);
        }
    }

    /**
     * A screen that is not shown was already stopped, so it only needs destroying.
     */
    private static void close(ActivityController<? extends Activity> screen, boolean shown) {
        if (shown) {
            screen.pause().stop();
        }
        screen.destroy();
    }

    /**
     * Creates each service the app starts once, then hands it every start command.
     */
    private void startServices() throws Exception {
        // Each start of the app's code is taken once from the shadow queue, oldest first.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                // create() runs only on the first start of a class. Later starts reuse the
                // controller and skip onCreate, as on Android.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
                System.out.println("== service " + name.substring(name.lastIndexOf('.') + 1));
            }
            // The flags are 0 and startId is the shared counter. withIntent makes onStartCommand
            // receive this start's intent.
            service.withIntent(intent).startCommand(0, ++serviceStarts);
        }
    }

    /**
     * Plays one entry; false while its text does not show yet.
     */
    private boolean play(String entry, Window window) throws Exception {
        if (entry.startsWith("key:")) {
            System.out.println("  (key) " + entry.substring(4));
            // "key:DPAD_DOWN" reads the static field KeyEvent.KEYCODE_DPAD_DOWN by reflection. A
            // name with no such field throws NoSuchFieldException and ends the run.
            press(KeyEvent.class.getField("KEYCODE_" + entry.substring(4)).getInt(null), window);
            return true;
        }
        // Searches only the window that has input, the dialog when one shows, for a text view
        // whose whole text equals the entry.
        View view = find(window.getDecorView(), entry);
        if (view == null) {
            return false;
        }
        System.out.println("  (clicked) " + entry);
        View target = view;
        // Climbs to the nearest clickable ancestor. The root's parent is not a View, so the climb
        // stops there, and if nothing is clickable the text view itself is clicked.
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        (target.isClickable() ? target : view).performClick();
        return true;
    }

    /**
     * Sends the key down and up to the window's screen or dialog; an arrow key that it leaves
     * unhandled moves the focus, as a window does.
     */
    private static void press(int keyCode, Window window) {
        long now = SystemClock.uptimeMillis();
        // getCallback() is the Activity or Dialog, which passes the key to its views and then to
        // onKeyDown. Only the down event's result decides whether the focus is moved.
        boolean handled = window.getCallback().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        window.getCallback().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        // Any key other than the four arrows gives 0, so after dispatch it does nothing more.
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        if (handled || direction == 0) {
            return;
        }
        View focused = window.getDecorView().findFocus();
        if (focused == null) {
            // With no focused view, the first arrow press only places the default focus and does
            // not move it.
            window.getDecorView().restoreDefaultFocus();
            return;
        }
        // Null at an edge of the layout, so the focus stays where it is.
        View next = focused.focusSearch(direction);
        if (next != null) {
            next.requestFocus(direction);
        }
    }

    private static View find(View view, String text) {
        // INVISIBLE and GONE views are skipped together with their whole subtree. The search is
        // depth-first in child order, and the first match wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lists the shown texts, pictures (size and the colour at their centre) and video views.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Nothing inside the player view, such as its controls, is listed.
        if (view instanceof StyledPlayerView) {
            out.append("  [video]\n");
            return;
        }
        // A text view with empty text is left out of the listing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable picture = ((ImageView) view).getDrawable();
            // A drawable with no intrinsic size, such as a plain colour, reports -1 for it.
            out.append("  [picture ").append(picture.getIntrinsicWidth()).append('x').append(picture.getIntrinsicHeight());
            // Before layout the view has no size, so only the drawable's size is printed.
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(shot));
                // The masking drops alpha, so opaque red 0xffff0000 prints as #ff0000. The pixel
                // comes from the whole drawn view, including its background and padding.
                out.append(String.format(" #%06x", shot.getPixel(view.getWidth() / 2, view.getHeight() / 2) & 0xffffff));
            }
            out.append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
