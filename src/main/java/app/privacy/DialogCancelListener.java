/*
 * Dialog button handler that cancels the dialog. The two shared instances differ only in mode, and
 * either mode cancels.
 */
package app.privacy;

import android.content.DialogInterface;

/**
 * Function: 取消操作闭包
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final int mode;
    public static final DialogCancelListener codeCancelListener = new DialogCancelListener(0);
    public static final DialogCancelListener settingCancelListener = new DialogCancelListener(1);

    public DialogCancelListener(int mode){
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mode 0 is the code-screen instance and any other value is the settings-screen one; both
        // branches behave alike.
        if (mode == 0) {
            dialog.cancel();
        }else{
            dialog.cancel();
        }
    }
}
