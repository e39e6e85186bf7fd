/*
 * A modal dialog built in code, showing a spinner beside a "Loading..." text.
 */
package com.valdatra.utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A modal "Loading..." indicator shown while a request runs. */
public class ProgressLoading extends Dialog {

    public ProgressLoading(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Raw pixels rather than dp, so the padding looks smaller on denser screens.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("Loading...");
        text.setPadding(30, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
        // The back key and outside touches cannot close it; only dismissing it in code does.
        setCancelable(false);
    }
}
