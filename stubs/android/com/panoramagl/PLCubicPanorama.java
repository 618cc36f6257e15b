/*
 * Stand-in for PanoramaGL's cube panorama (com.panoramagl.PLCubicPanorama). It draws nothing: it
 * keeps its camera and the six face images it is given, in face order 0=f, 1=b, 2=l, 3=r, 4=u, 5=d.
 */
package com.panoramagl;

public class PLCubicPanorama implements PLIPanorama {
    public final PLCamera camera = new PLCamera();
    public final PLImage[] faces = new PLImage[6];

    public PLCamera getCamera() {
        return camera;
    }

    public void clear() {
        for (int i = 0; i < faces.length; i++) {
            faces[i] = null;
        }
    }

    public void setImage(PLImage image, int face) {
        faces[face] = image;
    }
}
