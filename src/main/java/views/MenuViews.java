/*
 * Holds the exit overlay's root together with the labels, button and icon inside it, all fixed at
 * construction so callers share one set of view references.
 */
package views;

import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

/**
 * The auto-play screen's exit overlay (mode_exit) and its views.
 */
public class MenuViews {
    public final FlexboxLayout root;
    public final TextView modeLabel;
    public final TextView modeHint;
    public final TextView exitButton;
    public final TextView modeTitle;
    public final ImageView modeIcon;

    /**
     * Arguments are stored as given, with no lookup or null check.
     */
    public MenuViews(FlexboxLayout root, TextView modeLabel, TextView modeHint, TextView exitButton,
                     TextView modeTitle, ImageView modeIcon) {
        this.root = root;
        this.modeLabel = modeLabel;
        this.modeHint = modeHint;
        this.exitButton = exitButton;
        this.modeTitle = modeTitle;
        this.modeIcon = modeIcon;
    }
}
