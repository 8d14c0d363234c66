/*
 * Stand-in for the CustomProgressDialog of an outside library that no package registry serves: a
 * small working progress dialog, a spinning progress bar beside one line of text. Callers set the
 * text with setTitle, then show and dismiss the dialog. Touching outside does not close it.
 */
package com.ytlcomms.ussp.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomProgressDialog extends Dialog {

    private final TextView messageView;

    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    /**
     * Shows title as the dialog's text; setTitle(int) arrives here too.
     */
    @Override
    public void setTitle(CharSequence title) {
        messageView.setText(title);
    }
}
