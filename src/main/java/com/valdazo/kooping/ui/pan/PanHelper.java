/*
 * Holds what a click on a card needs to open the next screen: the owning screen's live item list,
 * its search and directory flags, and the set of file type codes that get passed on. fillIntent
 * turns that list into the extras that go with the selected item.
 */
package com.valdazo.kooping.ui.pan;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import collections.SetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import pan.PanItem;

public class PanHelper implements PanAdapter.ItemListener {
    /**
     * The same list instance the owning activity fills, not a copy, so fillIntent reads the latest
     * results.
     */
    public final List<PanItem> items;
    public final Activity activity;
    public final boolean isSearch;
    public final boolean isDir;
    public final TextView titleView;
    /**
     * Stored from the constructor; fillIntent does not put it in the intent.
     */
    public String sessionId = "";
    /**
     * Set by the owning activity after construction to mirror its tab type; fillIntent does not
     * read it.
     */
    public int panType = 1;
    public final Set<String> supportedTypes;

    public PanHelper(Activity activity, List<PanItem> items, TextView titleView, boolean isSearch, boolean isDir, String sessionId) {
        // The six type codes PanAdapter renders with a thumbnail or bundled icon; items of any
        // other type are left out of fillIntent.
        String[] types = {"1", "2", "5", "6", "8", "7"};
        supportedTypes = SetUtils.newHashSet(6);
        Collections.addAll(supportedTypes, types);
        this.items = items;
        this.activity = activity;
        this.titleView = titleView;
        this.isSearch = isSearch;
        this.isDir = isDir;
        this.sessionId = sessionId;
    }

    /**
     * Puts the supported items as "type,size,duration,url,title" entries and the
     * position of the selected one among them into the intent.
     */
    public final void fillIntent(Intent intent, PanItem selection) {
        ArrayList<String> params = new ArrayList<>();
        // Stays 0 when the selection is not among the supported items.
        int index = 0;
        int count = 0;
        for (PanItem item: items) {
            if (supportedTypes.contains(item.type)) {
                String type = item.type;
                String size = item.size;
                String duration = item.duration;
                String url = item.url;

                String title = item.title;
                params.add(type + "," + size + "," + duration + "," + url + "," + title);
                // Compares by reference, so the selection must be the very object held in items.
                // Example: supported items A, B and C with B selected give three entries and INDEX
                // 1; an unsupported item placed before B would not change that.
                if (item == selection) {
                    index = count;
                }
                count += 1;
            }
        }
        intent.putExtra("IS_SEARCH", isSearch);
        intent.putExtra("IS_DIR", isDir);
        intent.putStringArrayListExtra("URLS", params);
        intent.putExtra("INDEX", index);
    }
}
