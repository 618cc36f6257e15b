/*
 * Read-only holder of the show type; an omitted value reads as 0.
 */
package com.valdazo.kooping.api.model;

public class ScreenModeResBody {
    private int showType;

    public int getShowType() {
        return showType;
    }
}
