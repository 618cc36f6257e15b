/*
 * Flips one boolean setting in SettingsStore, chosen by mode, and writes the new state into
 * stateText. Mode 0 is hardware decode, and any other mode is auto-play.
 */
package setting;

import android.view.View;
import android.widget.TextView;

import settings.SettingsStore;

/**
 * Switches a setting on or off and shows its state: 0 hardware decode, 1 slideshow (auto-play).
 */
public final class SettingToggleListener implements View.OnClickListener {
    public final int mode;
    public final TextView stateText;

    public SettingToggleListener(TextView stateText, int mode) {
        this.stateText = stateText;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        SettingsStore store = SettingsStore.getInstance();
        boolean enabled;
        switch (mode) {
            case 0:
                // The new value is the opposite of the stored one as read with the store's
                // defaults. Both default to true, so the first toggle on a fresh install turns the
                // setting off.
                enabled = !store.isHardwareDecodeEnabled();
                store.editor.putBoolean("hardware_decode", enabled);
                break;
            default:
                enabled = !store.isAutoPlayEnabled();
                store.editor.putBoolean("auto_play", enabled);
                break;
        }
        // The shared editor only stages the put until apply(). After apply() the preferences
        // return the new value at once, so a second quick toggle reads it.
        store.editor.apply();
        stateText.setText(enabled ? "开启" : "关闭");
    }
}
