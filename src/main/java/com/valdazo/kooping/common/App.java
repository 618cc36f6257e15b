/*
 * Application class that keeps the application context in a static field for code without its own,
 * and holds the shared list of root library items.
 */
package com.valdazo.kooping.common;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pan.PanItem;

public class App extends Application {
    /**
     * Null until onCreate runs.
     */
    private static Context context;
    /**
     * The library's root items, kept each time the root folder loads; search shows them first.
     */
    public static final List<PanItem> homeList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns the live shared list, not a copy; callers' changes are seen everywhere.
     */
    public static List<PanItem> getHomeList() {
        return homeList;
    }
}
