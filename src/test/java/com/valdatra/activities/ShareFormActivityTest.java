/*
 * Drives the share screen in Robolectric. An intent carrying a form's id, name and unique key
 * starts the activity. The test then checks the name label, the public link
 * (Constant.baseUrlWithoutWebservice followed by "u/" and the key), a rendered QR bitmap, and the
 * SMS intent that the share button fires.
 */
package com.valdatra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.valdatra.R;
import com.valdatra.TestServer;
import com.valdatra.utilities.Constant;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareFormActivityTest {

    /** Constant reads its hosts once, so the stand-in server starts first whichever class runs first. */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void showsTheFormsLinkAndItsQrCodeAndTextsTheLink() {
        // These three extras are all the activity is given, and the link checked below is built
        // from the unique key, so "abc123" must appear at the link's end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareFormActivity.class)
                .putExtra("survey_form_id", "7")
                .putExtra("survey_form_name", "Guest feedback")
                .putExtra("survey_form_unique_key", "abc123");
        ShareFormActivity activity = Robolectric.buildActivity(ShareFormActivity.class, intent).setup().get();

        assertEquals("Guest feedback", ((TextView) activity.findViewById(R.id.form_name)).getText().toString());
        assertEquals(Constant.baseUrlWithoutWebservice + "u/abc123",
                ((TextView) activity.findViewById(R.id.open_url_in_browser)).getText().toString());
        BitmapDrawable qr = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.url_qr_code)).getDrawable();
        assertNotNull(qr);
        // A QR code has its finder pattern in the top-left corner: dark pixels after the quiet zone.
        boolean dark = false;
        // Walks the diagonal from the top-left corner across the first quarter of the bitmap's
        // width and stops at the first black pixel. For example, a 400-pixel-wide bitmap is
        // checked from (0,0) to (99,99). A blank or all-white image leaves dark false and fails
        // the assertion.
        for (int x = 0; x < qr.getBitmap().getWidth() / 4 && !dark; x++) {
            dark = qr.getBitmap().getPixel(x, x) == Color.BLACK;
        }
        assertEquals(true, dark);

        activity.findViewById(R.id.share_on_sms).performClick();
        // getNextStartedActivity removes the intent that the click recorded, so it returns null if
        // the SMS button started nothing.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // An "sms:" URI with no number leaves the recipient for the user to choose, and the link
        // travels in the sms_body extra instead.
        assertEquals("sms:", sms.getDataString());
        assertEquals(Constant.baseUrlWithoutWebservice + "u/abc123", sms.getStringExtra("sms_body"));
    }
}
