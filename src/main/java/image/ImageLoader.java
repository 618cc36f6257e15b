/*
 * Wraps Glide for the screens. Each call first sets the view's rotation, then loads the source
 * with the shared disk-cache options. When the image arrives, the drawable is passed to the
 * optional callback. Failures never reach the callback.
 */
package image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.valdazo.kooping.common.App;

/**
 * Loads an image (a local path or a URL) into a view with Glide, turned by degree, and tells the
 * callback once it is loaded. The image loads at its own size, so a view that is hidden until
 * then gets it too.
 */
public class ImageLoader {
    /**
     * Shared options. DiskCacheStrategy.ALL keeps both the fetched data and the decoded result on
     * disk, so a repeat load of the same source can skip the download.
     */
    public static final RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);

    public interface Callback {
        void onLoaded(Drawable drawable);
    }

    public static void load(ImageView view, String url, int degree, Callback callback) {
        // The rotation is set on the view itself, so it stays until a later load sets another
        // degree.
        view.setRotation(degree);
        // The application context ties the request to the app's lifetime rather than to an
        // activity's, so leaving a screen does not cancel it.
        Glide.with(App.getContext()).load(url).apply(requestOptions).override(Target.SIZE_ORIGINAL).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false leaves the failure to Glide's own handling in the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (callback != null) {
                    callback.onLoaded(resource);
                }
                // Returning false lets Glide still set the drawable into the view after the
                // callback.
                return false;
            }
        }).into(view);
    }
}
