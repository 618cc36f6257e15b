/*
 * Describes the panorama JSON: a list of scenes, each with a thumbnail URL, a title and an image.
 * The image's cube URL is the template that NativePanoPresenter.buildFaceUrl expands with the six
 * face suffixes.
 */
package com.valdazo.kooping.ui.player.pano;

import androidx.annotation.Keep;

@Keep
public class PanoJson {

    private Scene[] panoScenes;

    public Scene[] getPanoScenes() {
        return panoScenes;
    }


    @Keep
    public static class Scene {
        private String thumbUrl;
        private String title;
        private Image image;

        public Image getImage() {
            return image;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public String getTitle() {
            return title;
        }
    }

    @Keep
    public static class Image {
        private Cube cube;

        public Cube getCube() {
            return cube;
        }
    }

    @Keep
    public static class Cube {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
