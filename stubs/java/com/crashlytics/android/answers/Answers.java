// Stand-in for the unserved Crashlytics Answers (Fabric) analytics kit: events are only written to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "custom event: " + event);
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, "content view: " + event);
    }
}
