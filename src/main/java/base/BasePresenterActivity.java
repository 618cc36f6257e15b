/*
 * Common base of every screen. onCreate builds the presenter through the subclass's
 * createPresenter, attaches the optional gesture listener and registers on the default EventBus;
 * onDestroy reverses that and destroys the presenter. Integers posted on the bus arrive on the
 * main thread and go to onNetworkChanged. Back and Menu are first offered to shouldConsumeKey; an
 * unclaimed Menu opens SettingActivity. Every touch also passes through the gesture detector
 * before normal dispatch.
 */
package base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valdazo.kooping.ui.setting.SettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen: makes the presenter, hears NetworkListenerService's changes, opens the
 * settings on Menu and feeds touches to the screen's gesture listener.
 */
public abstract class BasePresenterActivity<V extends BaseView, P extends BasePresenter> extends Activity {
    public P presenter;
    public GestureDetector gestureDetector;

    public abstract void createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is made before the gesture listener and the bus registration, so both can
        // already rely on it.
        createPresenter();
        GestureDetector.SimpleOnGestureListener listener = createGestureListener();
        if (listener != null) {
            gestureDetector = new GestureDetector(this, listener);
        }
        // Registration needs the @Subscribe method below; onDestroy must unregister to match.
        EventBus.getDefault().register(this);
    }

    /**
     * Called with NetworkListenerService's state: 0 offline, above 0 online.
     */
    public void onNetworkChanged(int mode) {
    }

    /**
     * Any Integer posted on the default bus lands here, delivered on the main thread so subclasses
     * may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(Integer mode) {
        onNetworkChanged(mode);
    }

    /**
     * True keeps Back and Menu on this screen.
     */
    public boolean shouldConsumeKey(int keyCode, KeyEvent event) {
        return false;
    }

    public GestureDetector.SimpleOnGestureListener createGestureListener() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A subclass can claim only Back and Menu this way; other keys never reach
        // shouldConsumeKey.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) && shouldConsumeKey(keyCode, event)) {
            return true;
        }
        // Excluded in SettingActivity so Menu there does not open a second copy on top.
        if (keyCode == KeyEvent.KEYCODE_MENU && !(this instanceof SettingActivity)) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            // The detector's result is ignored: the touch always continues to the views as usual.
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering lets the bus drop its reference to the dead screen, so no more events
        // reach it.
        EventBus.getDefault().unregister(this);
        // Null when createPresenter leaves the field unset, as BaseActivity's empty version does.
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
