/*
 * Draws a blurred copy of an image that has already loaded into the background view of a program
 * layout, then reveals that view.
 */
package render;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valdazo.kooping.common.App;
import com.valdazo.kooping.program.widget.ProgramViewLayout;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Fills the space around a shown image with a blurred copy of it.
 */
public class ImageRenderer {

    public void showBackground(ProgramViewLayout view, Drawable image) {
        // Glide loads the drawable through a blur of radius 25, using the application context so
        // the request is not tied to one screen's lifecycle.
        Glide.with(App.getContext()).load(image).apply(RequestOptions.bitmapTransform(new BlurTransformation(25)))
                .into(view.getBackgroundImageView());
        // The view is made visible at once; the blurred image appears when Glide finishes.
        view.setBackgroundImageViewVisible(true);
    }
}
