/*
 * FrameLayout that builds its four layers in code in the constructor, hidden with GONE.
 * FrameLayout draws later children above earlier ones, so the order of the add calls sets the
 * stacking. Callers reach the views through the getters, and the two image layers have visibility
 * helpers.
 */
package com.valdazo.kooping.program.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * Where a program shows, back to front: the image's blurred copy, the image, the video's
 * blurred snapshot, the video. All start hidden.
 */
public class ProgramViewLayout extends FrameLayout {
    private final ImageView backgroundImageView;
    private final ImageView foregroundImageView;
    private final ImageView videoBackground;
    private final StyledPlayerView videoView;

    public ProgramViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added first so it sits at the back; CENTER_CROP fills the whole frame, cropping the
        // overflow.
        backgroundImageView = addImageView(ImageView.ScaleType.CENTER_CROP);
        // FIT_CENTER shows the whole image, so the cropped copy behind it shows around its edges.
        foregroundImageView = addImageView(ImageView.ScaleType.FIT_CENTER);
        videoBackground = addImageView(ImageView.ScaleType.CENTER_CROP);
        videoView = new StyledPlayerView(context);
        // No controller, so no playback controls ever appear over the video.
        videoView.setUseController(false);
        videoView.setVisibility(View.GONE);
        addView(videoView);
    }

    /**
     * Adds the view at once, so the call order below is the stacking order.
     */
    private ImageView addImageView(ImageView.ScaleType scaleType) {
        ImageView view = new ImageView(getContext());
        view.setScaleType(scaleType);
        view.setVisibility(View.GONE);
        addView(view);
        return view;
    }

    public StyledPlayerView getVideoView() {
        return videoView;
    }

    public ImageView getVideoBackground() {
        return videoBackground;
    }

    public ImageView getForegroundImageView() {
        return foregroundImageView;
    }

    public ImageView getBackgroundImageView() {
        return backgroundImageView;
    }

    /**
     * GONE, not INVISIBLE, when hidden, so a hidden layer takes no part in layout.
     */
    public void setForegroundImageViewVisible(boolean visible) {
        foregroundImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackgroundImageViewVisible(boolean visible) {
        backgroundImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
