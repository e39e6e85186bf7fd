/*
 * Acts as the launch screen and routes the user to the next activity from values stored in the
 * shared preferences. Users who have not finished onboarding are sent to onboarding at once. All
 * others wait one second, during which default_run sets up the shared image loader and its static
 * display options. The next screen is then chosen: a logged-in user goes to a questionnaire or the
 * dashboard, a surveyor goes to credentials or the survey list, and anyone else goes to
 * FirstActivity. Each branch calls finish so Back does not return here.
 */
package com.valdatra.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valdatra.R;
import com.valdatra.utilities.StoredSharedpreferences;

public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // This check runs before the delay and returns early, so on this path the delayed runnable
        // is never posted and default_run never runs.
        if (!StoredSharedpreferences.getInstance(getApplicationContext()).getBoolean("onboarding_complete")) {
            startActivity(new Intent(Splash.this, OnboardingActivity.class));
            finish();
            return;
        }

        // The Handler is created on the main thread, so the runnable runs on the UI thread after
        // 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // default_run runs before any navigation so the static imageLoader and options are
                // ready for whichever screen opens next.
                default_run(Splash.this);

                // A non-empty fcm_token is copied to fcm_token_key on every delayed start; an
                // empty one leaves fcm_token_key unchanged.
                if (!StoredSharedpreferences.getInstance(Splash.this).getString("fcm_token").equals("")) {
                    StoredSharedpreferences.getInstance(Splash.this).putString("fcm_token_key", StoredSharedpreferences.getInstance(Splash.this).getString("fcm_token"));
                }

                // A non-empty user_id is checked first, so it takes priority over a stored
                // surveyor_account_id.
                if (!StoredSharedpreferences.getInstance(Splash.this).getString("user_id").equals("")) {
                    StoredSharedpreferences.getInstance(Splash.this).putString("first_time_app_open", "1");

                    if (StoredSharedpreferences.getInstance(Splash.this).getBoolean("open_in_lock")) {
                        Intent intent = new Intent(Splash.this, Question_Answer_Loop.class);
                        String questionnaire_view_type = StoredSharedpreferences.getInstance(Splash.this).getString("questionnaire_view_type");

                        // Only "3" opens Question_answer; "2" and any other value, including
                        // empty, open Question_Answer_Loop.
                        if (questionnaire_view_type.equals("2")) {
                            intent = new Intent(Splash.this, Question_Answer_Loop.class);
                        } else if (questionnaire_view_type.equals("3")) {
                            intent = new Intent(Splash.this, Question_answer.class);
                        } else {
                            intent = new Intent(Splash.this, Question_Answer_Loop.class);
                        }

                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(Splash.this, Dashboard_New.class);
                        startActivity(intent);
                        finish();
                    }
                } else if (!StoredSharedpreferences.getInstance(Splash.this).getString("surveyor_account_id").equals("")) {
                    // Only the exact value "1" sends a surveyor to SurveyorCredentials; anything
                    // else opens the survey list.
                    if (StoredSharedpreferences.getInstance(Splash.this).getString("is_new_surveyor").equals("1")) {
                        Intent intent = new Intent(Splash.this, SurveyorCredentials.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(Splash.this, SurveyorSurveyListNew.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(Splash.this, FirstActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        }, 1000);


    }


    /**
     * These statics stay null until default_run has run once, and are shared by any code that
     * reads them afterwards.
     */
    public static DisplayImageOptions options, options_for_bordered_image;
    public static ImageLoader imageLoader;

    /**
     * Initializes the ImageLoader singleton with the library's default configuration for the given
     * context and builds both option sets.
     */
    public void default_run(Context mContext) {
        imageLoader = ImageLoader.getInstance(); // Get singleton instance

        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        // Both option sets differ only in their placeholder drawable, used while loading, for an
        // empty URI and on failure. Both cache in memory and on disk and apply EXIF orientation.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo) // resource or drawable
                .showImageForEmptyUri(R.drawable.logo) // resource or drawable
                .showImageOnFail(R.drawable.logo) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        options_for_bordered_image = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo_with_background) // resource or drawable
                .showImageForEmptyUri(R.drawable.logo_with_background) // resource or drawable
                .showImageOnFail(R.drawable.logo_with_background) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
