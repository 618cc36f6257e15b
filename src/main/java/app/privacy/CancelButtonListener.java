/*
 * Shared, stateless dialog button handler that cancels the dialog whose button was pressed.
 */
package app.privacy;

import android.content.DialogInterface;

public final class CancelButtonListener implements DialogInterface.OnClickListener {
    public static final CancelButtonListener instance = new CancelButtonListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
