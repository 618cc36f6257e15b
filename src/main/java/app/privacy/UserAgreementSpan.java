/*
 * Clickable link span that opens the user agreement in a scrolling, non-cancelable dialog on the
 * code screen and colours its text. It follows the privacy-policy span but uses ScrollKeyListener
 * mode 0 and the code-screen cancel listener.
 */
package app.privacy;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdazo.kooping.R;
import com.valdazo.kooping.ui.code.CodeActivity;

/**
 * Function: 用户协议页
 */
public class UserAgreementSpan extends ClickableSpan {

    public final CodeActivity activity;

    public UserAgreementSpan(CodeActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // A dialog is built only when none is showing, which stops repeated clicks from stacking
        // dialogs. The created dialog is stored on the activity for this check.
        if (activity.agreementDialog == null || !activity.agreementDialog.isShowing()) {
            AlertDialog.Builder inDialog = new AlertDialog.Builder(activity);

            TextView textView = new TextView(activity);
            textView.setMovementMethod(new ScrollingMovementMethod());
            // Mode 0 gives D-pad right a jump to the bottom and D-pad left a return to the top.
            textView.setOnKeyListener(new ScrollKeyListener(textView, 0));
            int p = activity.getResources().getDimensionPixelSize(R.dimen.dp_27);
            textView.setPadding(p,20,p,0);
            textView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The flags overload exists only from Android N, so older versions take the
            // one-argument path.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                textView.setText(Html.fromHtml(activity.readUserHtml(),Html.FROM_HTML_MODE_COMPACT));
            }else{
                textView.setText(Html.fromHtml(activity.readUserHtml()));
            }

            inDialog.setTitle("晴天看板用户协议");
            inDialog.setView(textView);
            inDialog.setCancelable(false);
            // Closing goes through the shared code-screen listener, which cancels the dialog.
            inDialog.setPositiveButton("关闭", DialogCancelListener.codeCancelListener);
            activity.agreementDialog = inDialog.create();
            activity.agreementDialog.show();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#1b9aee"));
    }
}
