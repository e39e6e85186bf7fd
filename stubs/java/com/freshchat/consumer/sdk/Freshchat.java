// Stand-in for the unserved Freshchat SDK: the chat service is not part of this build, so the user gets a notice.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.widget.Toast;

public class Freshchat {
    public static void showConversations(Context context) {
        Toast.makeText(context, "The chat service is not available in this build.", Toast.LENGTH_LONG).show();
    }
}
