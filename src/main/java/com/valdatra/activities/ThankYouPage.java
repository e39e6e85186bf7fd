/*
 * Runs the end-of-survey screen. It shows a thank-you heading and image, taken from intent extras
 * or a stored page object, and the server's reply to the submission. A five-second countdown then
 * opens the questionnaire screen picked by the stored view type. The user can start the next
 * survey at once or leave for the dashboard. When the lock or kiosk flag is set, leaving needs a
 * password checked by a login request, a Facebook login, or a Google sign-in, and each route that
 * succeeds clears all three lock flags. The shared countdown timer is paused on the shown exit
 * paths so that no questionnaire opens after the user leaves. The Google client is rebuilt each
 * time the exit dialog opens and released on pause or stop, and sign-in results come back through
 * onActivityResult.
 */
package com.valdatra.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.picasso.Picasso;
import com.valdatra.R;
import com.valdatra.TLSSocketFactory;
import com.valdatra.models.OnHomePressedListener;
import com.valdatra.services.MyBroadcastReceiver;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.Utility;
import com.valdatra.utilities.StoredSharedpreferences;

import dmax.dialog.SpotsDialog;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThankYouPage extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * exitkioskmode is bound to the view with id cancel, and onBackPressed clicks it in kiosk
     * mode.
     */
    TextView thankyoumessage, startsurveymessage, exitkioskmode, startsurvey, exit_kiosk, responsetext, gohome;

    LottieAnimationView lav_toggle, toggle;
    ImageView thankyou_page_image,company_logo;

    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    CallbackManager callbackManager;
    /**
     * The exit dialog is built anew on each exit_kiosk call in lock or kiosk mode, and this field
     * holds the latest one.
     */
    Dialog dialog;
    LinearLayout google, facebook;
    GoogleApiClient mGoogleApiClient;
    /**
     * onActivityResult matches this request code to Google sign-in and passes every other code to
     * the Facebook callback manager.
     */
    static final int RC_SIGN_IN = 200;
    /**
     * Started in onCreate and paused by the exit and start paths, so its onFinish cannot launch a
     * questionnaire after the user has moved on.
     */
    CountDownTimer mCountDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_thank_you_page);
        // Created before any login starts, so onActivityResult can forward Facebook results to it.
        callbackManager = CallbackManager.Factory.create();
        thankyoumessage = (TextView) findViewById(R.id.thankyoumessage);
        startsurveymessage = (TextView) findViewById(R.id.startsurveymessage);
        responsetext = (TextView) findViewById(R.id.responsetext);
        exitkioskmode = (TextView) findViewById(R.id.cancel);
        startsurvey = (TextView) findViewById(R.id.startsurvey);
        exit_kiosk = (TextView) findViewById(R.id.exit_kiosk);
        lav_toggle = (LottieAnimationView) findViewById(R.id.lav_toggle);

        thankyou_page_image = (ImageView) findViewById(R.id.thankyou_page_image);

        String getthankyoumessage = null;
        // A fresh launch reads the message from the intent extras. A recreated activity reads it
        // from the saved bundle.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                getthankyoumessage = null;
            } else {
                getthankyoumessage = extras.getString("thankyoumessage");
            }
        } else {
            getthankyoumessage = (String) savedInstanceState.getSerializable("thankyoumessage");
        }
        // A missing or empty message hides the view, so it takes no space in the layout.
        if (getthankyoumessage != null && !getthankyoumessage.equals("")) {
            thankyoumessage.setVisibility(View.VISIBLE);
            thankyoumessage.setText(getthankyoumessage);
        } else {
            thankyoumessage.setVisibility(View.GONE);

        }

        // A stored page object replaces the heading text. setText leaves the visibility chosen
        // above unchanged.
        String getthankyoupage = StoredSharedpreferences.getInstance(ThankYouPage.this)
                .getString("thankyou_page");
        // An empty stored value skips the custom page, and the Lottie animation stays as laid out.
        if (!getthankyoupage.equals("")) {
            JSONObject getthankyoupageobject = null;
            try {
                getthankyoupageobject = new JSONObject(StoredSharedpreferences.getInstance(ThankYouPage.this)
                        .getString("thankyou_page"));
                String text = getthankyoupageobject.getString("heading_text");
                thankyoumessage.setText(text);
                String image = getthankyoupageobject.getString("image");
                // The stored file name is added to a fixed uploads path. For example, image
                // "a.png" loads baseUrlWithoutWebservice + "uploads/surveyform/a.png".
                Picasso.get()
                        .load(Constant.baseUrlWithoutWebservice + "uploads/surveyform/" + image)
                        .into(thankyou_page_image);

                // The animation and the image swap places only after both keys have been read
                // without error.
                lav_toggle.setVisibility(View.GONE);
                thankyou_page_image.setVisibility(View.VISIBLE);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Uses the same order as the heading, saved state before extras, under the key
        // "submit_reponse".
        String returnmessage = null;
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                returnmessage = null;
            } else {
                returnmessage = extras.getString("submit_reponse");
            }
        } else {
            returnmessage = (String) savedInstanceState.getSerializable("submit_reponse");
        }
        // The pager runner passes no extras and stores its result in the settings instead.
        if (returnmessage == null) returnmessage = StoredSharedpreferences.getInstance(ThankYouPage.this).getString("submit_reponse");
        if (returnmessage != null && !returnmessage.equals("")) {
            responsetext.setVisibility(View.VISIBLE);
            responsetext.setText(returnmessage);
        } else {
            responsetext.setVisibility(View.GONE);

        }

        // In kiosk mode the screen stays on, so the display does not sleep between surveys.
        Boolean kiosk_mode = StoredSharedpreferences.getInstance(ThankYouPage.this).getBoolean("kiosk_mode");
        if (kiosk_mode) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // A one-element array lets the anonymous timer change the counter, since captured locals
        // must be effectively final.
        final int[] i = {0};
        // Runs for 5000 ms and calls onTick about every 1000 ms before onFinish.
        mCountDownTimer = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.v("Log_tag", "Tick of Progress" + i[0] + millisUntilFinished);
                // The shown number is 5 minus the ticks so far: the first tick shows 5, the third
                // shows 3.
                startsurveymessage.setText("Starting new survey in " + (5 - i[0]) + " seconds");
                i[0]++;
            }

            // View type "3" opens Question_answer. Any other value, "2" included, opens
            // Question_Answer_Loop.
            public void onFinish() {
                i[0]++;
                Intent question_answerIntent;
                Intent question_answer;
                question_answerIntent = new Intent(ThankYouPage.this, Question_Answer_Loop.class);
                String value = StoredSharedpreferences.getInstance(ThankYouPage.this)
                        .getString("questionnaire_view_type");
                if (value.equals("2")) {
                    question_answer = new Intent(ThankYouPage.this, Question_Answer_Loop.class);
                } else if (value.equals("3")) {
                    question_answer = new Intent(ThankYouPage.this, Question_answer.class);
                } else {
                    question_answer = new Intent(ThankYouPage.this, Question_Answer_Loop.class);
                }
                startActivity(question_answer);
                // finish removes this screen, so back from the questionnaire does not return to
                // it.
                finish();
            }
        };
        mCountDownTimer.start();

        // The Home watcher is set up only when the open_in_kiosk flag is stored as true.
        Boolean open_in_kiosk = StoredSharedpreferences.getInstance(ThankYouPage.this).getBoolean("open_in_kiosk");
        if (open_in_kiosk) {
            mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
                @Override
                public void onHomePressed() {
                    // Each Home press sets an RTC_WAKEUP alarm that sends a broadcast to
                    // MyBroadcastReceiver 5000 ms later and can wake the device.
                    Intent i = new Intent(ThankYouPage.this, MyBroadcastReceiver.class);
                    // Both handlers use the same request code and intent, so a later press
                    // replaces the pending alarm instead of adding another.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, i, 0);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(
                            AlarmManager.RTC_WAKEUP,
                            (System.currentTimeMillis() + (5000)), // 1000 = 1 second
                            pendingIntent
                    );
                }

                @Override
                public void onHomeLongPressed() {
                    Intent i = new Intent(ThankYouPage.this, MyBroadcastReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, i, 0);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(
                            AlarmManager.RTC_WAKEUP,
                            (System.currentTimeMillis() + (5000)), // 1000 = 1 second
                            pendingIntent
                    );
                }
            });
            // Watching starts only after the listener is in place.
            mHomeWatcher.startWatch();

        }


        startsurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startsurvey(v);
            }
        });

        exit_kiosk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_kiosk(v);
            }
        });
    }

    /**
     * Pausing first keeps the timer's onFinish from opening a second questionnaire. The screen
     * choice matches onFinish: "3" opens Question_answer and anything else opens
     * Question_Answer_Loop.
     */
    public void startsurvey(View v) {
        mCountDownTimer.pause();
        Intent question_answerIntent;
        Intent question_answer;
        question_answerIntent = new Intent(ThankYouPage.this, Question_Answer_Loop.class);
        String value = StoredSharedpreferences.getInstance(ThankYouPage.this)
                .getString("questionnaire_view_type");
        if (value.equals("2")) {
            question_answer = new Intent(ThankYouPage.this, Question_Answer_Loop.class);
        } else if (value.equals("3")) {
            question_answer = new Intent(ThankYouPage.this, Question_answer.class);
        } else {
            question_answer = new Intent(ThankYouPage.this, Question_Answer_Loop.class);
        }
        startActivity(question_answer);
        finish();
    }

    /**
     * Either the open_in_lock or the open_in_kiosk flag being true is enough to require the
     * identity dialog. Otherwise the user goes straight to the dashboard.
     */
    public void exit_kiosk(View v) {
        Boolean open_in_lock = StoredSharedpreferences.getInstance(ThankYouPage.this).getBoolean("open_in_lock");
        Boolean open_in_kiosk = StoredSharedpreferences.getInstance(ThankYouPage.this).getBoolean("open_in_kiosk");
        if (!open_in_lock && !open_in_kiosk) {
            // kiosk_mode not enabled
            mCountDownTimer.pause();
            Intent goback = new Intent(getApplicationContext(), Dashboard_New.class);
            startActivity(goback);
            finish();
        } else {
            // kiosk_mode enabled

            dialog = new Dialog(ThankYouPage.this);
            // Like the activity window, the dialog needs its feature request before
            // setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alert_exit_kiosk);
            // The field with id email holds the typed password. The email sent comes from the
            // stored account.
            final TextView password = (TextView) dialog.findViewById(R.id.email);
            final TextView submit = (TextView) dialog.findViewById(R.id.submit);
            // Cancelling only hides the countdown text. The timer stays paused, so the screen
            // waits for another action.
            dialog.setCancelable(true);
            dialog.show();
            mCountDownTimer.pause();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    startsurveymessage.setVisibility(View.INVISIBLE);
                }
            });
            dialog.getWindow();
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the request starts, so a wrong password means
                    // reopening it to try again.
                    dialog.dismiss();
                    SendDatatoserver(StoredSharedpreferences
                            .getInstance(ThankYouPage.this).getString("email"),
                            password.getText().toString());
                }
            });

            // Logging out any earlier Facebook session makes the login prompt start afresh.
            LoginManager.getInstance().logOut();
            facebook = dialog.findViewById(R.id.facebbok);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Constant.type records the chosen provider, "1" for Facebook and "2" for
                    // Google. This activity does not read it back.
                    StoredSharedpreferences.getInstance(getApplicationContext()).putString(Constant.type, "1");
                    facebookLogin();
                }
            });

            // Only one auto-managed client is allowed per activity, so the old one is stopped
            // before building another, connected or not. Otherwise reopening the dialog throws.
            if (mGoogleApiClient != null) {
                mGoogleApiClient.stopAutoManage(this);
                mGoogleApiClient.disconnect();
            }
            google = dialog.findViewById(R.id.google);
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

            // enableAutoManage ties the client to this activity's lifecycle and reports failures
            // to onConnectionFailed.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            google.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoredSharedpreferences.getInstance(getApplicationContext()).putString(Constant.type, "2");
                    // The result comes back to onActivityResult under RC_SIGN_IN.
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            });
        }
    }

    /**
     * Shows a progress dialog the user cannot cancel, then posts the stored email and the typed
     * password as JSON to the login URL with a Basic auth header. A true status clears the lock
     * flags and opens the dashboard.
     */
    public void SendDatatoserver(final String email, final String password) {
        RequestQueue requestQueue;
        final AlertDialog progressDialog = new SpotsDialog.Builder()
                .setContext(ThankYouPage.this)
                .setMessage("Loading...")
                .setCancelable(false).build();
        progressDialog.show();
        try {
            // Creating a new RequestQueue; on API 16–19 the TLS branch below makes it
            requestQueue = Build.VERSION.SDK_INT > 19 ? Volley.newRequestQueue(ThankYouPage.this) : null;
            // The JSON body carries the email, the password and the fixed service name "survey".
            final JSONObject postParams = new JSONObject();
            postParams.put("email", email);
            postParams.put("password", password);
            postParams.put("service", "survey");
            // getBody sends this string, captured once here.
            final String requestBody = postParams.toString();
            JsonObjectRequest post = new JsonObjectRequest(Request.Method.POST, Constant.loginUrl, postParams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // The progress dialog is dismissed only while the activity is still alive,
                    // because dismissing a dialog whose window is gone can throw.
                    if (!ThankYouPage.this.isFinishing()) {
                        if (progressDialog != null) progressDialog.dismiss();
                    }

                    try {
                        // getBoolean throws when "status" is absent. The catch below then only
                        // logs, and the user sees no message.
                        boolean status = jsonObject.getBoolean("status");
                        if (status == true) {
                            Toast.makeText(ThankYouPage.this, "Password verified successfully. Exiting lock mode...", Toast.LENGTH_LONG).show();
                            // These are the same three flags matchEmail clears after a matching
                            // social login.
                            StoredSharedpreferences.getInstance(ThankYouPage.this).putBoolean("kiosk_mode", false);
                            StoredSharedpreferences.getInstance(ThankYouPage.this).putBoolean("open_in_lock", false);
                            StoredSharedpreferences.getInstance(ThankYouPage.this).putBoolean("open_in_kiosk", false);
                            Intent goback = new Intent(getApplicationContext(), Dashboard_New.class);
                            startActivity(goback);
                            finish();
                        } else {
                            Toast.makeText(ThankYouPage.this, "Wrong Username Or Passsword.", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or parse error the dialog closes and the error is logged, with
                    // nothing shown to the user.
                    Log.e("VOLLEY", error.toString());
                    if (!ThankYouPage.this.isFinishing()) {
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                }
            }) {
                @Override
                public byte[] getBody() {
                    try {
                        // The body is encoded as UTF-8, matching the content type declared below.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String responseString;
                        responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(new JSONObject(responseString), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    String creds = Constant.api_credentials;
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            // Each attempt gets 20000 ms. retry rethrows, so a timeout or any other failure ends
            // the request at once and goes to the error listener.
            post.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 20000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });

            // Calling the server
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                HurlStack hurlStack = null;
                try {
                    hurlStack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    hurlStack = new HurlStack();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    hurlStack = new HurlStack();
                }
                requestQueue = Volley.newRequestQueue(ThankYouPage.this, (HttpStack) hurlStack);
            }
            // Elsewhere the request goes on the queue made above. The queue serves this one request
            // and is stopped once it has finished.
            Utility.stopWhenFinished(requestQueue);
            // The request is queued only after stopWhenFinished has been set up on the same queue.
            requestQueue.add(post);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * In kiosk mode, back runs the click handler of the cancel view instead of leaving. Otherwise
     * it goes to the dashboard.
     */
    public void onBackPressed() {
        Boolean kiosk_mode = StoredSharedpreferences.getInstance(ThankYouPage.this).getBoolean("kiosk_mode");
        if (kiosk_mode) {
            exitkioskmode.performClick();
        } else {
            // As with the exit control, the countdown stops so no questionnaire opens later.
            mCountDownTimer.pause();
            Intent goback = new Intent(getApplicationContext(), Dashboard_New.class);
            startActivity(goback);
            finish();
        }
    }

    /**
     * Asks for the listed read permissions and registers a callback that looks up the account
     * email and passes it to matchEmail. The two trackers are created with empty handlers.
     */
    public void facebookLogin() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(
                "user_photos", "email", "user_birthday", "public_profile"));
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
            }
        };
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(
                    Profile oldProfile,
                    Profile currentProfile) {
            }
        };


        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The me request asks for the fields set below. The callback needs "email" among
                // them, or getString throws and the error is only logged.
                GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            String email = object.getString("email");
                            matchEmail(email);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender,birthday");
                graphRequest.setParameters(parameters);
                // Runs off the main thread, and its callback leads to matchEmail.
                graphRequest.executeAsync();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), "Cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(getApplicationContext(), "exception", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Google results are matched by RC_SIGN_IN. Every other request code goes to the Facebook
     * callback manager, which completes the login started in facebookLogin.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            // Pass the activity result back to the Facebook SDK
            callbackManager.onActivityResult(requestCode, resultCode, data);

        }
    }

    /**
     * A successful sign-in passes the account email to matchEmail. A failure shows the result's
     * own string as a toast.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String email = acct.getEmail();
            matchEmail(email);

        } else {
            Toast.makeText(this, result.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The check is an exact, case-sensitive equals against the stored email. A match clears all
     * three lock flags and opens the dashboard.
     */
    private void matchEmail(String email) {
        String storedEmail = StoredSharedpreferences.getInstance(ThankYouPage.this).getString("email");
        if (email.equals(storedEmail)) {
            StoredSharedpreferences.getInstance(ThankYouPage.this).putBoolean("kiosk_mode", false);
            StoredSharedpreferences.getInstance(ThankYouPage.this).putBoolean("open_in_lock", false);
            StoredSharedpreferences.getInstance(ThankYouPage.this).putBoolean("open_in_kiosk", false);
            Intent goback = new Intent(getApplicationContext(), Dashboard_New.class);
            startActivity(goback);
            finish();
        } else {
            Toast.makeText(this, "Profile Not Matching.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the stored user id, profile image path and auto-upload setting. It then starts
     * FirstActivity in a cleared task, so back cannot return to this screen.
     */
    public void logout(View view) {
        StoredSharedpreferences.getInstance(ThankYouPage.this).putString("user_id", null);
        StoredSharedpreferences.getInstance(ThankYouPage.this).putString("profile_image_path", null);
        StoredSharedpreferences.getInstance(ThankYouPage.this).putBoolean("auto_upload", null);
        Intent intent = new Intent(this, FirstActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Only a connected client is released. After that, isConnected is false, so the same check in
     * onStop does nothing.
     */
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage(this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Repeats the onPause release for a client that is still connected when the activity stops.
     */
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage(this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Connection failures are ignored, and the Google button still starts the sign-in intent.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Built in a field initializer, so it exists before onCreate sets its listener.
     */
    HomeWatcher mHomeWatcher = new HomeWatcher(this);

    /**
     * Empty override, so pointer capture changes have no effect on this screen.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


}
