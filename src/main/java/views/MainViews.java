/*
 * Groups the views of the main layout so they can be passed around as one object. Every field is
 * set once in the constructor and never reassigned. The exit overlay's views are nested as a
 * MenuViews.
 */
package views;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdazo.kooping.program.widget.ProgramViewLayout;

/**
 * The views of layout activity_main.
 */
public class MainViews {
    public final FrameLayout root;
    public final LinearLayout networkPanel;
    public final MenuViews menu;
    public final LinearLayout info;
    public final ProgramViewLayout programView;
    public final TextView infoText;
    public final TextView tipText;

    /**
     * Takes views that were already found; nothing is looked up or checked here, so nulls are
     * stored as given.
     */
    public MainViews(FrameLayout root, LinearLayout networkPanel, MenuViews menu, LinearLayout info,
                     ProgramViewLayout programView, TextView infoText, TextView tipText) {
        this.root = root;
        this.networkPanel = networkPanel;
        this.menu = menu;
        this.info = info;
        this.programView = programView;
        this.infoText = infoText;
        this.tipText = tipText;
    }
}
