/*
 * Focus handler for a library card. It records the focused card on its adapter and scales the card
 * up while it has focus.
 */
package pan;

import android.view.View;

import com.valdazo.kooping.ui.pan.PanAdapter;

/**
 * Keeps the focused card as the adapter's currentView and lifts it a little.
 */
public final class ItemFocusListener implements View.OnFocusChangeListener {
    public final PanAdapter.ItemViewHolder holder;
    public final View view;

    public ItemFocusListener(PanAdapter.ItemViewHolder holder, View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // currentView is set only on gain and never cleared on loss, so it keeps the last focused
        // card while focus is elsewhere.
        if (hasFocus) {
            ((PanAdapter) holder.getBindingAdapter()).currentView = view;
        }
        // 1.08 enlarges the card by 8% around its pivot, which is the view's centre by default.
        view.setScaleX(hasFocus ? 1.08f : 1f);
        view.setScaleY(hasFocus ? 1.08f : 1f);
    }
}
