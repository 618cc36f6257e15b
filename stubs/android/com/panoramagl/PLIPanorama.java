/*
 * Stand-in for PanoramaGL's panorama interface (com.panoramagl.PLIPanorama), the type a
 * panorama view is given to show. PanoramaGL is not served by any registry this project can reach.
 */
package com.panoramagl;

public interface PLIPanorama {
}
