/*
 * Stand-in for PanoramaGL's helpers (com.panoramagl.utils.PLUtils): decodes an image file given
 * as a file:// URL.
 */
package com.panoramagl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class PLUtils {
    public static Bitmap getBitmap(Context context, String url) {
        return BitmapFactory.decodeFile(Uri.parse(url).getPath());
    }
}
