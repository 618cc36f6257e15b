/*
 * Groups two mutable holders filled field by field, one for a video entry and one for an image
 * entry.
 */
package com.valdazo.kooping.program.component;

/**
 * What one playlist entry hands its component.
 */
public class ProgramParams {

    public static class VideoParams {
        /**
         * The cached file, else the URL.
         */
        public String videoPath;
        /**
         * Kept beside videoPath.
         */
        public String videoUrl;
    }

    public static class ImageParams {
        /**
         * The cached file, else the URL.
         */
        public String localPath;
        /**
         * Kept beside localPath.
         */
        public String remoteUrl;
        /**
         * Rotation in degrees.
         */
        public int degree;
    }
}
