/*
 * Stand-in for PanoramaGL's touch point (com.panoramagl.ios.UITouch): where one finger is.
 */
package com.panoramagl.ios;

public class UITouch {
    public final float x;
    public final float y;

    public UITouch(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
