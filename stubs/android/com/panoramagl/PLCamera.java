/*
 * Stand-in for PanoramaGL's camera (com.panoramagl.PLCamera). It draws nothing: it keeps the field
 * of view and the angles it is told to look at, in degrees.
 */
package com.panoramagl;

public class PLCamera {
    public float fov;
    public float pitch;
    public float yaw;

    public void setFov(float fov) {
        this.fov = fov;
    }

    public boolean lookAt(float pitch, float yaw, boolean animated) {
        this.pitch = pitch;
        this.yaw = yaw;
        return true;
    }
}
