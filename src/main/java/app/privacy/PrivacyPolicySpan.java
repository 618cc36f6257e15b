/*
 * Clickable link span that opens the privacy policy in a dialog on the code screen and draws its
 * text in a fixed colour. The dialog is kept on the activity, so a click while it is showing opens
 * nothing new.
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

import util.AppUtils;

/**
 * Function: 隐私政策
 */
public class PrivacyPolicySpan extends ClickableSpan {

    public final CodeActivity activity;

    public PrivacyPolicySpan(CodeActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        if (activity.policyDialog == null || !activity.policyDialog.isShowing()) {
            AppUtils.logEvent("privacy_show");
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            // A plain TextView with scrolling movement, plus ScrollKeyListener in mode 1, lets a
            // D-pad scroll the HTML text.
            TextView textView = new TextView(activity);
            textView.setMovementMethod(new ScrollingMovementMethod());
            textView.setOnKeyListener(new ScrollKeyListener(textView, 1));
            // Horizontal padding is the dp_27 dimension in pixels, while the top padding of 20 is
            // in raw pixels.
            int p = activity.getResources().getDimensionPixelSize(R.dimen.dp_27);
            textView.setPadding(p,20,p,0);
            textView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Android N and later accept a flags argument; older versions only have the
            // one-argument fromHtml.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                textView.setText(Html.fromHtml(activity.readPrivacyHtml(),Html.FROM_HTML_MODE_COMPACT));
            }else{
                textView.setText(Html.fromHtml(activity.readPrivacyHtml()));
            }

            dialog.setTitle("蓝桥平台隐私政策");
            dialog.setView(textView);
            // The dialog is not cancelable, so only the close button, which cancels it, can
            // dismiss it.
            dialog.setCancelable(false);
            dialog.setPositiveButton("关闭", CancelButtonListener.instance);
            activity.policyDialog = dialog.create();
            activity.policyDialog.show();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#1b9aee"));
    }
}
