/*
 * Stand-in for PanoramaGL's texture image (com.panoramagl.PLImage): keeps the bitmap it is given.
 */
package com.panoramagl;

import android.graphics.Bitmap;

public class PLImage {
    public final Bitmap bitmap;

    /**
     * The copy flag is ignored and the given bitmap itself is kept, whereas PanoramaGL's PLImage
     * copies it when the flag is true.
     */
    public PLImage(Bitmap bitmap, boolean copy) {
        this.bitmap = bitmap;
    }
}
