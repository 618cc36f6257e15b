/*
 * Background-music answer; PlayerManager plays the url it carries.
 */
package com.valdazo.kooping.api.model;

public class BackgroundMusicBody {
    private String url;

    public String getUrl() {
        return url;
    }
}
