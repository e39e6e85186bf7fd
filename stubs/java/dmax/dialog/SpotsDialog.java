// Stand-in for the unserved spots-dialog library (dmax.dialog, 1.1 Builder API):
// a modal progress dialog showing the message above an indeterminate ProgressBar.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SpotsDialog extends AlertDialog {

    private SpotsDialog(Context context, CharSequence message, boolean cancelable) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        // A plain indeterminate ProgressBar is shown here instead of the library's animated row of
        // spots.
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        bar.setPadding(pad, pad, pad, pad);
        setView(bar);
        setMessage(message); // AlertDialog.setMessage also works on the built dialog later
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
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
