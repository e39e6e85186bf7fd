/*
 * Shows a survey form's public link as text and as a QR code, and offers buttons that open, copy
 * or send that link. onCreate reads the form id, name and unique key from the launching intent and
 * builds the link as Constant.baseUrlWithoutWebservice + "u/" + key. It renders the link into the
 * form_url view and a 200 by 200 bitmap. Most click handlers read the link back from the form_url
 * view, so that text must be set in onCreate before any button is tapped.
 */
package com.valdatra.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valdatra.R;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;

import java.util.List;

import dmax.dialog.SpotsDialog;

public class ShareFormActivity extends AppCompatActivity {
    TextView form_url, form_name;
    ImageView url_qr_code;
    TextView open_url_in_browser;
    ImageView copy;
    RelativeLayout  share_on_facebook, share_on_whatsapp, share_on_twitter, share_on_mail, share_on_sms, share_on_all;
    /**
     * All three are filled from intent extras in onCreate and stay null if an extra is missing; a
     * null key becomes the text "null" at the end of the link through string concatenation.
     */
    String survey_form_id, survey_form_name, survey_form_unique_key;
    static Boolean isTouched = false;
    SwitchCompat auto_upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_form);
        setTitle("Share");
        // form_url and open_url_in_browser both look up R.id.open_url_in_browser, so one view both
        // shows the link and opens it when tapped.
        form_url = findViewById(R.id.open_url_in_browser);
        form_name = findViewById(R.id.form_name);
        url_qr_code = findViewById(R.id.url_qr_code);

        open_url_in_browser = findViewById(R.id.open_url_in_browser);

        copy = findViewById(R.id.copy);
        share_on_facebook = findViewById(R.id.share_on_facebook);
        share_on_whatsapp = findViewById(R.id.share_on_whatsapp);
        share_on_twitter = findViewById(R.id.share_on_twitter);
        share_on_mail = findViewById(R.id.share_on_mail);
        share_on_sms = findViewById(R.id.share_on_sms);
        share_on_all = findViewById(R.id.share_on_all);

        Intent i = getIntent();
        survey_form_id = i.getStringExtra("survey_form_id");
        survey_form_name = i.getStringExtra("survey_form_name");
        survey_form_unique_key = i.getStringExtra("survey_form_unique_key");


        form_url.setText(Constant.baseUrlWithoutWebservice + "u/" + survey_form_unique_key);
        form_name.setText(survey_form_name);
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // A non-cancelable progress dialog is shown before the QR encoding and dismissed after
            // the bitmap is set, unless the activity is already finishing.
            final android.app.AlertDialog dialog = new SpotsDialog.Builder().setContext(ShareFormActivity.this).setMessage("Loading...").setCancelable(false).build();
            dialog.show();

            // The size is read back from the matrix rather than assumed to be 200, and the loops
            // below walk every cell of it.
            BitMatrix bitMatrix = writer.encode(Constant.baseUrlWithoutWebservice + "u/" + survey_form_unique_key, BarcodeFormat.QR_CODE, 200, 200);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 has no alpha channel, which is enough for a two-colour image and uses 2
            // bytes per pixel.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Set cells become black pixels and unset cells white, so the QR modules map
                    // one to one onto bitmap pixels.
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            url_qr_code.setImageBitmap(bmp);
            if (!isFinishing() && dialog != null) {
                dialog.dismiss();
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }

        // The toolbar's up arrow is wired to finish only on Lollipop and later; on older releases
        // no navigation handler is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }


        // Each listener forwards to the public method of the same name, passing the clicked view,
        // which those methods do not use.
        open_url_in_browser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_url_in_browser(v);
            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copy(view);
            }
        });

        share_on_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_on_facebook(view);
            }
        });
        share_on_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_on_whatsapp(view);
            }
        });
        share_on_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_on_twitter(view);
            }
        });
        share_on_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_on_mail(view);
            }
        });
        share_on_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_on_sms(view);
            }
        });
        share_on_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_on_all(view);
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this screen, returning to whatever activity launched it.
        finish();
        return;
    }

    /**
     * Sends a plain-text message through a chooser with the stored first_name in the subject and
     * body and the form link in the body. It also stores survey_form_id under "surveyform_id" in
     * the shared preferences as a side effect.
     */
    public void share(View view) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The flag marks the chosen target so it is dropped from this task if the task is later
        // reset from the launcher.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        share.putExtra(Intent.EXTRA_SUBJECT, StoredSharedpreferences.getInstance(ShareFormActivity.this).getString("first_name") + "- Please Share Your Feedback.");
        StoredSharedpreferences.getInstance(ShareFormActivity.this).putString("surveyform_id", survey_form_id);
        share.putExtra(Intent.EXTRA_TEXT, "Please share feedback on your experience with " + StoredSharedpreferences.getInstance(ShareFormActivity.this).getString("first_name") + " by clicking on the below link. " + Constant.baseUrlWithoutWebservice + "u/" + survey_form_unique_key);

        startActivity(Intent.createChooser(share, "Share link."));

    }


    public void copy(View view) {
        ClipboardManager  clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // The clip carries the same link built in onCreate, under the label "Copied".
        ClipData clipData = ClipData.newPlainText("Copied", Constant.baseUrlWithoutWebservice + "u/" + survey_form_unique_key);
        clipboardManager.setPrimaryClip(clipData);
        Toast toast = Toast.makeText(ShareFormActivity.this,"Copied successfully.",Toast.LENGTH_SHORT); toast.show();
    }

    public void share_on_mail(View view) {
        // ACTION_SENDTO with a bare "mailto:" address matches only email apps and leaves the
        // recipient empty for the user; the link travels as the message text.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_TEXT, form_url.getText().toString());
        startActivity(intent);
    }


    /**
     * Looks for an installed app whose package name starts with "com.facebook.katana" among those
     * that accept plain-text sends and pins the intent to the first match. If none is found, it
     * opens the web sharer page in a browser instead, with the link appended after "u=".
     */
    public void share_on_facebook(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, form_url.getText().toString());
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        boolean found = false;
        for (ResolveInfo info : resInfo) {
            // The package name is lowercased before the prefix test, and the loop stops at the
            // first match.
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                intent.setPackage(info.activityInfo.packageName);
                found = true;
                break;
            }
        }
        if (!found) {
            String sharer_url = "https://www.facebook.com/sharer/sharer.php?u=" + form_url.getText().toString();
            // The whole intent is replaced, so the EXTRA_TEXT set above is not carried over; the
            // link travels only in the sharer URL.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharer_url));
        }
        startActivity(intent);
    }

    /**
     * Uses the same lookup and fallback as share_on_facebook, with the package prefix
     * "com.twitter.android" and the web tweet page, whose "text=" parameter carries the link.
     */
    public void share_on_twitter(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, form_url.getText().toString());
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        boolean found = false;
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter.android")) {
                intent.setPackage(info.activityInfo.packageName);
                found = true;
                break;
            }
        }
        if (!found) {
            String tweet_url = "https://twitter.com/intent/tweet?text=" + form_url.getText().toString();
            Uri uri = Uri.parse(tweet_url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        startActivity(intent);
    }

    public void share_on_whatsapp(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Pinning the package means no chooser appears; if that app is missing, startActivity
        // throws ActivityNotFoundException, which is caught below and shown as a toast.
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, form_url.getText().toString());
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(ShareFormActivity.this, "WhatsApp not installed on this device.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The recipient part is empty, so the messaging app asks for a number. The link travels as the
     * message body (sms_body).
     */
    public void share_on_sms(View view) {
        startActivity(new
                Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "", null)).putExtra("sms_body", form_url.getText().toString()));
    }

    public void share_on_all(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Only this chooser path sets a subject; apps that ignore EXTRA_SUBJECT receive just the
        // link text.
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Please take my survey");
        intent.putExtra(Intent.EXTRA_TEXT, form_url.getText().toString());
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    public void open_url_in_browser(View view) {
        // The view text is parsed as is, so it must still hold the full link built in onCreate.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(form_url.getText().toString())));

    }


}
