/*
 * Id lookup that searches only below the root's direct children and skips the root itself.
 */
package bindings;

import android.view.View;
import android.view.ViewGroup;

/**
 * Looks a view up among a root's children, as generated view bindings do.
 */
public class ViewFinder {

    /**
     * The view with this id under one of the root's children, or null.
     */
    public static View findChildViewById(View root, int id) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            // findViewById also checks the child itself, so a direct child with the id matches;
            // the first child in order wins.
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
