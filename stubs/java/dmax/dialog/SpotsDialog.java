// Stand-in for the unserved spots-dialog library (dmax.dialog, 1.1 Builder API):
// a modal progress dialog showing an indeterminate ProgressBar and a message.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SpotsDialog extends AlertDialog {

    private final TextView messageView;

    private SpotsDialog(Context context, CharSequence message, boolean cancelable) {
        super(context);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        root.addView(bar);
        messageView = new TextView(context);
        messageView.setPadding(pad, 0, 0, 0);
        messageView.setTextSize(16);
        root.addView(messageView);
        setView(root);
        setMessage(message);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    /** Replaces the text shown next to the progress indicator (also after build()). */
    @Override
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public static class Builder {
        private Context context;
        private CharSequence message;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            if (context == null) throw new IllegalStateException("SpotsDialog.Builder: setContext() not called");
            return new SpotsDialog(context, message, cancelable);
        }
    }
}
