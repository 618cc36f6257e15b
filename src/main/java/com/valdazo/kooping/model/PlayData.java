/*
 * Read-only holder; duration is a boxed Double and stays null when the entry gives none.
 */
package com.valdazo.kooping.model;

/**
 * One entry of a task's playlist: type "1" image, "2" video; duration in seconds.
 */
public class PlayData {
    private String id;
    private String type;
    private String url;
    private Double duration;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Double getDuration() {
        return duration;
    }
}
