/*
 * Shared base for the panorama screen, whose views are built in code instead of from a layout
 * file. onCreate makes the root and a centred, hidden spinner, and it registers this activity as
 * the double-tap listener of the inherited gesture detector. The gesture listener's scroll
 * callback turns each drag into touch points for subclasses.
 */
package pano;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.panoramagl.PLIPanorama;
import com.panoramagl.ios.UITouch;
import com.valdazo.kooping.R;

import java.util.ArrayList;
import java.util.List;

import base.BasePresenter;
import base.BasePresenterActivity;

/**
 * Base of the panorama screen: a RelativeLayout as content view, the panorama it shows, a
 * loading spinner, and the touches: taps go to the OnDoubleTapListener methods, drags to
 * onPanoTouch.
 */
public abstract class PanoBaseActivity<V extends PanoView, P extends BasePresenter> extends BasePresenterActivity<V, P>
        implements GestureDetector.OnDoubleTapListener {
    public RelativeLayout rootLayout;
    public PLIPanorama shownPanorama;
    public ProgressBar loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The detector comes from the base class; the gesture listener it drives is the one
        // createGestureListener returns below.
        gestureDetector.setOnDoubleTapListener(this);
        rootLayout = new RelativeLayout(this);
        // The root becomes the content view before the spinner is added. Views added to rootLayout
        // later draw above the spinner unless they are reordered.
        setContentView(rootLayout);
        loadingView = new ProgressBar(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(loadingView, params);
        // The spinner stays hidden until showLoading is called.
        loadingView.setVisibility(View.GONE);
    }

    public void setPanorama(PLIPanorama panorama) {
        // This only records the panorama; nothing here attaches it to a view.
        shownPanorama = panorama;
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the spinner and the face download progress of view_overlay.
     */
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        // findViewById returns null when the overlay is not in the hierarchy, so the null check
        // lets this run before the overlay is added.
        View progress = findViewById(R.id.video_progress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public GestureDetector.SimpleOnGestureListener createGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // One UITouch per pointer of the latest event, in pointer-index order, so a
                // two-finger drag gives two touches. The scroll distances are ignored.
                List<UITouch> touches = new ArrayList<>();
                for (int i = 0; i < e2.getPointerCount(); i++) {
                    touches.add(new UITouch(e2.getX(i), e2.getY(i)));
                }
                onPanoTouch(touches, e2);
                // Returning true marks the scroll as consumed.
                return true;
            }
        };
    }

    /**
     * Called while the panorama is dragged, with one touch per finger.
     */
    public void onPanoTouch(List<UITouch> touches, MotionEvent event) {
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        // Returning false leaves the later events of a double tap unconsumed.
        return false;
    }
}
