package com.valdatra.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.valdatra.R;
import com.valdatra.TLSSocketFactory;
import com.valdatra.adapters.RecyclerListAdapter;
import com.valdatra.helper.OnStartDragListener;
import com.valdatra.helper.SimpleItemTouchHelperCallback;
import com.valdatra.models.OnHomePressedListener;
import com.valdatra.models.StringWithTag;
import com.valdatra.services.MyBroadcastReceiver;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;
import com.valdatra.utilities.Utility;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.DragItem;

import dmax.dialog.SpotsDialog;

import hyogeun.github.com.colorratingbarlib.ColorRatingBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own Play services connection handler and fused-location listener, so
 * onConnected, onConnectionSuspended, onConnectionFailed and onLocationChanged below receive the
 * callbacks of mGoogleApiClient. As an OnStartDragListener it is handed to the ranking list
 * adapter in gen_ranking_1, and onStartDrag forwards drag requests to mItemTouchHelper.
 */
public class Question_answer extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, OnStartDragListener {
    TextView previoustext, nexttext;
    ImageButton backquestion, nextQuestion;
    Button submit, exitkioskmode;
    LinearLayout parentView, parentViewWithoutScroll, choiceView, ImageLinearLayout, progressPercent;
    NestedScrollView parentScroll;
    LayoutInflater inflater;
    View question_view;
    /**
     * Both hold yyyy-MM-dd HH:mm:ss text in the device's default time zone. start_time is taken
     * when initialise_page runs and submit_time when submitResponse builds the payload, so the gap
     * between them covers the whole session, including time spent on rebuilt screens after going
     * back.
     */
    String start_time, submit_time;
    String surveyform_id;
    /**
     * Built with this activity as its context. It only gets a listener and is started in
     * initialise_page when the form opens in kiosk mode; otherwise nothing in this class starts
     * it.
     */
    HomeWatcher mHomeWatcher = new HomeWatcher(this);
    /**
     * False at the start of every new screen (next_move resets it when the screen_no changes).
     * Rendering any non-text question sets it, and gen_textbox sets it after asking for focus, so
     * a text box only takes the keyboard focus when it is the first question on its screen.
     */
    boolean setFocusFirst = false;
    /**
     * Counts non-statement questions as next_move renders them. Because going back re-renders
     * screens through next_move, revisited questions are counted again.
     */
    int question_number = 0;
    /**
     * Base64 PNG text of the image most recently restored by gen_image or saved by SaveImage.
     */
    String fileBase64 = "";
    /**
     * True only while next_q runs. createResponse uses it to tell a user's Next tap from the
     * delayed calls posted by answer widgets, and it shows the mandatory markers and the "Some
     * mandatory answers not given." toast only for the tap.
     */
    Boolean nextButtonClick = false;
    /**
     * Result of the last createResponse: false when a required answer on the screen is missing or
     * a text answer breaks one of its character rules. next_q reads it to decide whether to submit
     * on the last screen.
     */
    Boolean readyToMove = true;
    HashMap<String, RadioGroup> RadioGroup_Map;
    /**
     * Question id to the choice id picked in the image-based radio grid of gen_radio_custom_1. A
     * missing entry or 0 means nothing is chosen, and createResponse then stores "0" for an
     * optional question.
     */
    HashMap<String, Integer> RadioGroupNumber_Map;
    HashMap<String, Integer> CheckGroupNumber_Map;
    /**
     * Question id to the icon views of its custom rating row, in display order; NPS rows add no
     * icons, so their list stays empty.
     */
    HashMap<String, ArrayList<ImageView>> Customer_Ratingbar_Map;
    /**
     * Question id to the 1-based index of the tapped rating cell. gen_rating_custom seeds 0, which
     * createResponse treats as no rating; on an 11-box NPS row the box labelled 0 stores 1 and the
     * box labelled 10 stores 11.
     */
    HashMap<String, Integer> Customer_RatingNumber_Map;
    /**
     * Question id to a StringWithTag whose string is the selected position as text and whose tag
     * is the choice id. Position "0" is the -Select- placeholder, which counts as unanswered.
     */
    HashMap<String, StringWithTag> Spinner_Map;
    HashMap<String, String> Spinner_Map1;
    HashMap<String, HashMap<String, StringWithTag>> Spinner_MapList;
    /**
     * Top-level question id to its index in questionnaireArrayWithoutChild, filled by next_move as
     * each question is shown. back_q and setPropertiesIWithId look indexes up here, so a question
     * has to be shown before either can find it; skipped conditional questions never get an entry.
     */
    HashMap<Integer, Integer> questionIdToMove;
    HashMap<String, ArrayList<String>> Spinner_arr;
    HashMap<String, ArrayList<CheckBox>> CheckBox_Map;
    /**
     * Question id to the EditText of its text question. A rebuilt screen copies the old text from
     * this entry into the new box and then replaces the entry with the new box.
     */
    HashMap<String, EditText> EditText_Map;
    /**
     * Question id to the date field of a date/time question. The entry is made only when a date is
     * picked, so a missing entry is how createResponse knows that no date was given.
     */
    HashMap<String, EditText> DatePicker_Map;
    /**
     * Question id to the time field, entered only when a time is picked; as with dates, a missing
     * entry means unanswered.
     */
    HashMap<String, EditText> TimePicker_Map;
    /**
     * Question id to the ids of the choices ticked in the custom checkbox grid, in choice order.
     * The list object is shared with the grid's click handlers, so later taps change the stored
     * list in place.
     */
    HashMap<String, List<String>> Checkedanswerid_Map;
    HashMap<String, RatingBar> Ratingbar_Map;
    HashMap<String, ItemAdapter> RankType_Map;
    /**
     * Question id to the ranking list adapter. gen_ranking_1 reuses a stored adapter when the
     * screen is rebuilt, and createResponse reads the ranked items from it.
     */
    HashMap<String, RecyclerListAdapter> RankTypeRecycler_Map;
    /**
     * screen_no to the ids of the top-level questions shown on that screen, in order. back_q walks
     * its keys downward to find the previous screen, and takes the first id of the list as the
     * place to restart.
     */
    HashMap<String, ArrayList<Integer>> Groupno_Map;
    /**
     * Question id to the scaled bitmap chosen for an image question. Presence alone counts as
     * answered, and createResponse encodes this bitmap, not the file on disk.
     */
    HashMap<String, Bitmap> FileType_Map;
    ArrayList<CheckBox> CheckBoxMap;
    ArrayList<String> clubbingQuestionsList;
    /**
     * Every question id to its clubbing_parent_qqid, where "0" marks a top-level question. Since
     * the keys are strings in a TreeMap, iteration is in text order: child "10" is visited before
     * child "9".
     */
    TreeMap<String, String> parentChildMapping;
    /**
     * WithChild holds the whole questionnaire plus the appended end page; WithoutChild keeps only
     * entries whose clubbing_parent_qqid is "0", and move is always an index into WithoutChild.
     */
    JSONArray questionnaireArrayWithChild, questionnaireArrayWithoutChild;
    /**
     * volatile because LongOperation's worker thread polls it. initialise_page sets it true and
     * onDestroy sets it false, which ends the polling loop.
     */
    volatile boolean activityRunning;
    /**
     * Question id to its answer value; it becomes the "answer" field of the submitted payload.
     * createResponse overwrites entries each time it validates a screen, and back_q removes the
     * first question of the screen it returns to.
     */
    JSONObject answer = new JSONObject();
    /**
     * Question id to its full JSON entry, used to reach clubbed child questions, which are not in
     * the paging array.
     */
    HashMap<String, JSONObject> questionJson_Map;
    /**
     * Working fields for the question currently being rendered or validated. next_move,
     * setPropertiesIWithId and the child-question loops overwrite them, so a click handler that
     * needs its own question must capture the id in a final local first, as gen_image and the
     * rating and checkbox grids do. group_no is the screen_no of the screen being built, "" before
     * the first one.
     */
    String question_id = "", question_type_id = "", required = "",
            group_no = "", old_group_no = "";
    private BoardView mBoardView;
    /**
     * move is the index into questionnaireArrayWithoutChild of the question being shown. code
     * records which activity result SaveImage is handling: 12 camera, 15 gallery or 16 signature.
     */
    int move = 0, code = 0;
    /**
     * background_image_exist switches renderers to white text and icons with transparent
     * backgrounds. moving_back stops next_move from rewriting Groupno_Map while back_q rebuilds a
     * screen, and makes it slide the page in from the left.
     */
    boolean background_image_exist = false, moving_back = false;
    ItemAdapter listAdapter;
    RelativeLayout rootView, transparent_layer;
    ImageView company_logo, rootViewImage;
    /**
     * Ids of the top-level questions on the screen being built; createResponse validates exactly
     * this list, so it must match what is on the page.
     */
    ArrayList<Integer> group_no_temp_list;
    Dialog dialog;
    Uri uriSavedImage;
    Bitmap bitmap;
    private float x1, x2;
    static final int MIN_DISTANCE = 150;
    EditText editText;
    Button b;
    ColorRatingBar ratingBar;
    private ItemTouchHelper mItemTouchHelper;
    String question_text = "", statement = "", questionText = "", question_type = "", mapped_question_id = "";
    /**
     * Text-answer rules of the current text question as "0"/"1" flags, except the character limit,
     * which is a number. next_move and setPropertiesIWithId fill them; gen_textbox and
     * createResponse read them.
     */
    String response_characters_limit = "", response_numbers_allowed = "", response_small_letters_allowed = "";
    String response_capital_letters_allowed = "", response_special_charaters_allowed = "";
    String response_regex_pattern = "", use_date = "", use_time = "", isTextbox = "";
    JSONObject jsonData, formDetails;
    /**
     * Display density. Sizes in dp become pixels as (int)(dp * scale + 0.5f); at 2.0, 40 dp gives
     * 80 px.
     */
    float scale;
    private LocationManager locationManager ;
    /**
     * Latest coordinates as text, written by either location listener and read by LongOperation's
     * worker thread, hence volatile. "" means no fix has arrived yet.
     */
    volatile String lat = "", lon = "";
    /**
     * take_location is set when the form's saveLocation is "1"; only then are lat and lon put into
     * the submitted payload.
     */
    boolean take_location = false, shown_location = false;
    private LocationRequest mLocationRequest;
    /**
     * Fused-location client. It is built in onCreate, connected in onStart and disconnected in
     * onStop.
     */
    private GoogleApiClient mGoogleApiClient;
    private Location mLocation;
    /**
     * Platform location source used alongside the fused client. Its network and GPS updates go to
     * MyLocationListener, and onDestroy removes them.
     */
    LocationManager locationManager1;
    android.location.LocationListener locationListener1 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before any content view is chosen; createResponse adds the flag again
        // after a valid text answer.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Built here but connected only in onStart; this activity receives its connection and
        // location callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        locationManager1 = (LocationManager)getSystemService(Context.LOCATION_SERVICE );
        locationListener1 = new MyLocationListener();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // This call chooses and sets the content view, so no code that looks up views can run in
        // onCreate before it.
        getSurveyQuestionOffline();

    }

    /**
     * Resets every per-run map and flag and binds the views. It must run after setContentView,
     * because it looks views up; getSurveyQuestionOffline calls it once the layout for the form's
     * orientation is chosen.
     */
    void initialise_page() {
        // Lets LongOperation's polling loop and its dialog handling run until onDestroy clears the
        // flag.
        activityRunning = true;
        RadioGroup_Map = new HashMap<String, RadioGroup>();
        Spinner_Map = new HashMap<String, StringWithTag>();
        Spinner_Map1 = new HashMap<String, String>();
        Spinner_MapList = new HashMap<String, HashMap<String, StringWithTag>>();
        Spinner_arr = new HashMap<String, ArrayList<String>>();
        CheckBox_Map = new HashMap<String, ArrayList<CheckBox>>();
        FileType_Map = new HashMap<String, Bitmap>();
        EditText_Map = new HashMap<String, EditText>();
        Ratingbar_Map = new HashMap<String, RatingBar>();
        DatePicker_Map = new HashMap<String, EditText>();
        TimePicker_Map = new HashMap<String, EditText>();
        RankType_Map = new HashMap<String, ItemAdapter>();
        Groupno_Map = new HashMap<String, ArrayList<Integer>>();
        group_no_temp_list = new ArrayList<Integer>();
        questionIdToMove = new HashMap<Integer, Integer>();
        parentChildMapping = new TreeMap<String, String>();
        questionnaireArrayWithChild = new JSONArray();
        questionnaireArrayWithoutChild = new JSONArray();
        questionJson_Map = new HashMap<String, JSONObject>();
        Customer_Ratingbar_Map = new HashMap<String, ArrayList<ImageView>>();
        Customer_RatingNumber_Map = new HashMap<String, Integer>();
        RadioGroupNumber_Map = new HashMap<String, Integer>();
        CheckGroupNumber_Map = new HashMap<String, Integer>();
        Checkedanswerid_Map = new HashMap<String, List<String>>();
        clubbingQuestionsList = new ArrayList<String>();
        RankTypeRecycler_Map = new HashMap<String, RecyclerListAdapter>();
        submit = (Button) findViewById(R.id.submit);
        exitkioskmode = (Button) findViewById(R.id.cancel);
        // Lets submitResponse send exactly once per run.
        responseSubmitted = false;

        parentView = (LinearLayout) findViewById(R.id.parentView);
        parentViewWithoutScroll = (LinearLayout) findViewById(R.id.parentViewWithoutScroll);
        parentScroll = (NestedScrollView) findViewById(R.id.parentScroll);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        transparent_layer = (RelativeLayout) findViewById(R.id.transparent_layer);
        // Placeholders only; next_move replaces both with views from each inflated question layout
        // before any renderer adds to choiceView.
        choiceView = new LinearLayout(this);
        question_view = new View(this);
        scale = getResources().getDisplayMetrics().density;
        inflater = getLayoutInflater();
        progressPercent = (LinearLayout) findViewById(R.id.progressPercent);
        backquestion = (ImageButton) findViewById(R.id.backquestion);
        nextQuestion = (ImageButton) findViewById(R.id.nextQuestion);
        previoustext = (TextView) findViewById(R.id.previoustext);
        rootViewImage = (ImageView) findViewById(R.id.rootViewImage);

        nexttext = (TextView) findViewById(R.id.nexttext);
        company_logo = (ImageView) findViewById(R.id.company_logo);

        //saving the time of starting filling the form
        start_time = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
        // The window resizes for the soft keyboard, so text boxes near the bottom move up above
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // In kiosk mode the screen stays on for as long as the survey is in the foreground.
        if (StoredSharedpreferences.getInstance(this).getBoolean("open_in_kiosk")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (StoredSharedpreferences.getInstance(this).getBoolean("open_in_kiosk")) {
            // Both callbacks schedule the same broadcast. The PendingIntent uses the same request
            // code and intent each time, so a second press replaces the pending alarm instead of
            // adding another.
            mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
                @Override
                public void onHomePressed() {
                    Intent mIntent = new Intent(Question_answer.this, MyBroadcastReceiver.class);
                    PendingIntent mPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, mIntent, 0);
                    AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    // The receiver fires 5000 ms after the press and wakes the device if it is
                    // asleep.
                    mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, mPendingIntent);
                }

                @Override
                public void onHomeLongPressed() {
                    Intent mIntent = new Intent(Question_answer.this, MyBroadcastReceiver.class);
                    PendingIntent mPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, mIntent, 0);
                    AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, mPendingIntent);
                }
            });
            // Starts the watcher only after its listener is set.
            mHomeWatcher.startWatch();
        }
    }


    /**
     * Bound to the exit button. In lock or kiosk mode it asks for the account password in a dialog
     * and leaves only when checkKioskExitPin confirms it; outside those modes it goes straight to
     * Dashboard_New and finishes.
     */
    public void exit_kiosk(View v) {
        if (StoredSharedpreferences.getInstance(this).getBoolean("open_in_lock") || StoredSharedpreferences.getInstance(this).getBoolean("open_in_kiosk")) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alert_exit_kiosk);
            final TextView password = (TextView) dialog.findViewById(R.id.email);
            // The password is shown in a monospaced font.
            password.setTypeface(Typeface.MONOSPACE);
            TextView submit = (TextView) dialog.findViewById(R.id.submit);
            dialog.setCancelable(true);
            dialog.show();
            dialog.getWindow();
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the check runs, so after a wrong password the user
                    // has to tap exit again.
                    dialog.dismiss();
                    // Checks the typed password against the email saved in preferences, so only
                    // that account can unlock.
                    checkKioskExitPin(StoredSharedpreferences.getInstance(Question_answer.this).getString("email"), password.getText().toString());
                }
            });
        } else {
            startActivity(new Intent(getApplicationContext(), Dashboard_New.class));
            finish();
        }
    }

    /**
     * Posts email, password and service "survey" as JSON to the login URL with a Basic auth
     * header. status true clears the kiosk_mode, open_in_lock and open_in_kiosk flags and opens
     * the dashboard; false shows a toast. The loading dialog can't be cancelled and is closed on
     * both success and error.
     */
    public void checkKioskExitPin(final String email, final String password) {
        final AlertDialog progressDialog = new SpotsDialog.Builder().setContext(Question_answer.this).setMessage("Loading...").setCancelable(false).build();
        progressDialog.show();
        final String requestBody;
        try {
            // Above API 19 the request goes on this queue; on API 16–19 on the TLS queue below.
            RequestQueue queue = android.os.Build.VERSION.SDK_INT > 19 ? Volley.newRequestQueue(Question_answer.this) : null;
            // The same JSON is passed to the request and kept as text in requestBody for getBody.
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("email", email);
            mJsonObject.put("password", password);
            mJsonObject.put("service", "survey");
            requestBody = mJsonObject.toString();
            JsonObjectRequest jsonObjectRequest =
                    new JsonObjectRequest(Request.Method.POST, Constant.loginUrl, mJsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The dialog is left alone once the activity is finishing, since its
                            // window may already be going away.
                            if (!Question_answer.this.isFinishing()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                            try {
                                // A response without a boolean status key throws JSONException,
                                // which is only printed, so the user stays on this screen.
                                if (response.getBoolean("status")) {
                                    StoredSharedpreferences.getInstance(Question_answer.this).putBoolean("kiosk_mode", false);
                                    StoredSharedpreferences.getInstance(Question_answer.this).putBoolean("open_in_lock", false);
                                    StoredSharedpreferences.getInstance(Question_answer.this).putBoolean("open_in_kiosk", false);
                                    Intent intent = new Intent(getApplicationContext(), Dashboard_New.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Toast.makeText(Question_answer.this, "Wrong Username Or Passsword.", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VOLLEY", error.toString());
                            if (!Question_answer.this.isFinishing()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }) {
                        @Override
                        public String getBodyContentType() {
                            return "application/json; charset=utf-8";
                        }

                        @Override
                        public byte[] getBody() {
                            try {
                                return requestBody == null ? null : requestBody.getBytes("utf-8");
                            } catch (UnsupportedEncodingException uee) {
                                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                                return null;
                            }
                        }

                        @Override
                        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                            try {
                                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                            } catch (UnsupportedEncodingException e) {
                                return Response.error(new ParseError(e));
                            } catch (JSONException je) {
                                return Response.error(new ParseError(je));
                            }
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            String creds = Constant.api_credentials;
                            String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                            params.put("Authorization", auth);
                            return params;
                        }
                    };
            // 20-second timeout per attempt. retry rethrows the error it receives, so the first
            // timeout or failure goes straight to the error listener without a second attempt,
            // whatever getCurrentRetryCount returns.
            jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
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
            // On API 16 to 19 a separate queue uses TLSSocketFactory, falling back to a default
            // HurlStack if that factory can't be built; newer releases use the queue created
            // above.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN &&
                    android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) { //Build.VERSION_CODES.JELLY_BEAN is 16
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
                RequestQueue mQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
                Utility.stopWhenFinished(mQueue);
                mQueue.add(jsonObjectRequest);
            } else {
                RequestQueue mQueue = queue;
                Utility.stopWhenFinished(mQueue);
                mQueue.add(jsonObjectRequest);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs each time mGoogleApiClient connects. Without either location permission it returns;
     * otherwise it starts 2-second updates and seeds lat and lon from the last known fix when one
     * exists.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            startLocationUpdates();
        }
        // Last known fix from the fused provider; it may be older than the updates that follow.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // Note that this can be NULL if last location isn't already known.
        if (mLocation == null) {
            startLocationUpdates();
        }
        // Only a real fix replaces lat and lon; a null leaves them as they were.
        if (mLocation != null) {
            lat = String.valueOf(mLocation.getLatitude());
            lon = String.valueOf(mLocation.getLongitude());
        }
    }

    /**
     * High-accuracy fused request every 2000 ms with the same fastest interval; fixes arrive at
     * onLocationChanged. The permission check is repeated because requestLocationUpdates needs the
     * permission at call time.
     */
    protected void startLocationUpdates() {
        // Create the location request
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(2 * 1000)
                .setFastestInterval(2 * 1000);

        // Request location updates
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Passing this activity as the listener sends each fix to onLocationChanged below.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        Log.d("reque", "--->>>>");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // New location has now been determined
        Double.toString(location.getLatitude());
        Double.toString(location.getLongitude());
        lat = String.valueOf(location.getLatitude());
        lon = String.valueOf(location.getLongitude());
        if (!shown_location) {
            shown_location = true;

        }
    }

    /**
     * Asks Play services to show the enable-location dialog only when GPS is off and the device
     * lists a GPS provider; when GPS is already on nothing is shown.
     */
    void switchOnGps() {


        LocationManager lm = (LocationManager) getSystemService(this.LOCATION_SERVICE);
        final boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsEnabled) {
            hasGPSDevice(this);
        }
        hasGPSDevice(this);

        if (!gpsEnabled) {
            if (hasGPSDevice(this)) {
                displayLocationSettingsRequest(this);
            }
        }
    }

    /**
     * True when the location manager lists the "gps" provider, enabled or not; a null manager or
     * provider list gives false.
     */
    private boolean hasGPSDevice(Context context) {
        final LocationManager mgr = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Uses its own GoogleApiClient to check settings for a high-accuracy request (10 s interval, 5
     * s fastest). On RESOLUTION_REQUIRED it opens the system dialog with request code 214, and
     * onActivityResult finishes this activity if the user cancels it; other status codes are
     * ignored.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Asks Play services to show the settings dialog in its always-show form.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(Question_answer.this, 214);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Loads the form and starts the survey. "survey_forms" holds a JSON object keyed by form id
     * whose values are JSON strings, so the chosen entry is parsed twice. After picking layout and
     * orientation from is_landscape it builds the progress strip and both question arrays, applies
     * logo and background styling, optionally starts location capture, and renders the first
     * screen with next_move. A JSONException anywhere is only printed, leaving whatever was built
     * so far.
     */
    public void getSurveyQuestionOffline() {

        String temp = StoredSharedpreferences.getInstance(this).getString("survey_forms");
        // Both an empty string and "{}" mean that no form is stored.
        if (temp.equals("{}") || temp.equals("")) {
            Toast.makeText(this, "No Offline Stored Forms", Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject json1 = new JSONObject(temp);
                jsonData = new JSONObject(json1.getString(StoredSharedpreferences.getInstance(Question_answer.this).getString("surveyform_id")));
                formDetails = jsonData.getJSONObject("surveyform");
                // Orientation and layout must be set before initialise_page, which binds views
                // from the chosen layout.
                if (formDetails.getString("is_landscape").equals("1")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    setContentView(R.layout.question_answer_land);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    setContentView(R.layout.question_answer);
                }
                initialise_page();
                questionnaireArrayWithChild = jsonData.getJSONArray("questionnaire");
                // A closing statement page (type "0", empty text, screen_no "999", no conditions
                // and no content) is added after the real questions, so the last screen is a blank
                // page that carries the submit button.
                JSONObject end_page = new JSONObject("{\"id\":\"1\",\"survey_form_id\":\"0\",\"screen_no\":\"999\",\"question_no\":\"1\",\"question_text\":\"\",\"isCompulsory\":\"0\",\"question_type_id\":\"0\",\"grouping_parent_qqid\":\"0\",\"clubbing_parent_qqid\":\"0\",\"status\":\"0\",\"createTime\":\"2019-01-19 13:37:04\",\"updateTime\":\"2019-01-19 13:37:04\",\"question\":[],\"dquestion\":[]}");
                // The emptiness check runs before the closing page is added, so a form without
                // questions returns to the dashboard instead of showing only the blank page.
                if (questionnaireArrayWithChild == null || questionnaireArrayWithChild.length() == 0) {
                    Toast.makeText(Question_answer.this, "The questionniare is empty.", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Question_answer.this, Dashboard_New.class));
                    finish();
                } else {
                    if (questionnaireArrayWithChild.length() > 0) {
                        questionnaireArrayWithChild.put(end_page);
                        // Adds one weighted accent bar (id 100 + i) and a thin white gap (weight
                        // 0.1) for each entry, including the closing page, so a form with 4
                        // questions gets 5 bars.
                        for (int i = 0; i < questionnaireArrayWithChild.length(); i++) {
                            View view = new View(this);
                            view.setId(100 + i);
                            LinearLayout.LayoutParams progress = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            view.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                            view.setLayoutParams(progress);

                            View view1 = new View(this);
                            LinearLayout.LayoutParams progress1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f);
                            view1.setBackgroundColor(getResources().getColor(R.color.white));
                            view1.setLayoutParams(progress1);
                            progressPercent.addView(view);
                            progressPercent.addView(view1);
                            JSONObject ddjson1 = questionnaireArrayWithChild.getJSONObject(i);
                            // Only top-level questions go into the paging array; child questions
                            // are reached through parentChildMapping and questionJson_Map.
                            if (ddjson1.getString("clubbing_parent_qqid").equals("0")) {
                                questionnaireArrayWithoutChild.put(ddjson1);
                            }
                            questionJson_Map.put(ddjson1.getString("id"), ddjson1);
                            parentChildMapping.put(ddjson1.getString("id"), ddjson1.getString("clubbing_parent_qqid"));
                        }
                        StoredSharedpreferences.getInstance(this).putString("company_logo", formDetails.getString("logo"));
                        // The logo path from the form is appended to the base URL without the
                        // web-service part.
                        Picasso.get().load(Constant.baseUrlWithoutWebservice + formDetails.getString("logo")).into(company_logo);
                        if (!formDetails.getString("background_image").equals("") && !formDetails.getString("background_image").equals("null")) {

                            background_image_exist = true;
                            final String imageUrl = Constant.baseUrlWithoutWebservice + formDetails.getString("background_image");
                            // Picasso tries its cache first; only when that fails does it fetch
                            // the image from the network, with the bundled logo drawable as the
                            // error image.
                            Picasso.get().load(imageUrl).networkPolicy(NetworkPolicy.OFFLINE).into(rootViewImage, new Callback() {
                                @Override
                                public void onSuccess() {


                                }

                                @Override
                                public void onError(Exception e) {
                                    //Try again online if cache failed
                                    Picasso.get()
                                            .load(imageUrl)
                                            .error(R.drawable.logo_with_background)
                                            .into(rootViewImage, new Callback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    Log.v("Picasso", "Could not fetch image");
                                                }
                                            });
                                }
                            });

                            // A 40% black overlay, transparent nav buttons and white nav text keep
                            // controls readable over the background image.
                            transparent_layer.setBackgroundColor(Color.parseColor("#66000000"));
                            backquestion.setBackgroundColor(Color.parseColor("#00000000"));
                            nextQuestion.setBackgroundColor(Color.parseColor("#00000000"));
                            previoustext.setTextColor(Color.parseColor("#FFFFFF"));
                            nexttext.setTextColor(Color.parseColor("#FFFFFF"));
                            previoustext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.next_prev_size));
                            nexttext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.next_prev_size));
                        } else {
                            transparent_layer.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                        // The nav text size is applied whether or not there is a background image.
                        previoustext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.next_prev_size));
                        nexttext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.next_prev_size));
                        // When the form asks for location, rendering waits on permission: without
                        // it, permission is requested with code 3 and the method returns, and
                        // onRequestPermissionsResult repeats this provider setup and then calls
                        // next_move.
                        if (formDetails.getString("saveLocation").equals("1")) {
                            take_location = true;
                            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
                                return;
                            } else {
                                // Each provider is used only if the device lists it; both ask for
                                // updates every 1000 ms with no minimum distance.
                                if (locationManager1.getAllProviders().contains("gps")) {
                                    switchOnGps();
                                }
                                if (locationManager1.getAllProviders().contains("network")){
                                    locationManager1.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
                                            locationListener1);
                                }
                                if(locationManager1.getAllProviders().contains("gps")){
                                        locationManager1.requestLocationUpdates( LocationManager.GPS_PROVIDER,    1000,0,
                                                locationListener1);
                                    }
                                // Shows a cancellable "Loading location..." dialog until a
                                // longitude arrives. next_move still runs right after, so the
                                // first screen is built behind the dialog.
                                new LongOperation().execute();

                            }
                        }

                        next_move();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits on a worker thread for the first longitude from either location source. The dialog
     * shown in onPreExecute stays up until doInBackground returns, or until the user cancels it to
     * go on without a location.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        /**
         * Cancelling the dialog cancels the task, which leaves the polling loop within one 200 ms
         * sleep.
         */
        final AlertDialog progressDialog = new SpotsDialog.Builder().setContext(Question_answer.this).setMessage("Loading location...").setCancelable(true).build();

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // Polls lon every 200 ms and returns once any listener has stored a longitude, the
            // dialog was cancelled or the activity is gone.
            while (result.equals("") && !isCancelled() && activityRunning) {
                // Reads the volatile lon that the location listeners write on the main thread.
                result = lon;
                SystemClock.sleep(200);
            }
            // The result text is fixed; onPostExecute only needs to know the wait has ended.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (!Question_answer.this.isFinishing()) {
                if (progressDialog != null && activityRunning) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Question_answer.this.isFinishing()) {
                if (progressDialog != null && activityRunning) {
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancel(false);
                        }
                    });
                    progressDialog.show();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Bound to the back button. It searches downward from the current screen_no for the nearest
     * lower number that has an entry in Groupno_Map, points move at that screen's first question,
     * removes that question's answer and rebuilds from there with next_move. If that first
     * question is conditional (non-empty dquestion), it records the number in group_no and clicks
     * back again to go further. With no lower screen it offers to leave the survey.
     */
    public void back_q(View v) throws JSONException {
        int group_number = 0;
        if (!group_no.equals("")) {
            group_number = Integer.valueOf(group_no);
        }

        // Set before rebuilding, so next_move leaves Groupno_Map alone and slides the page in from
        // the left; next_move clears the flag afterwards.
        moving_back = true;
        boolean group_exist = false;
        // Steps down one screen number at a time; e.g. on screen 5, with screens 1, 2 and 4
        // recorded, the loop stops at 4.
        while (move > 0 && group_number > 0 && group_exist == false) {
            group_number = group_number - 1;
            for (String key : Groupno_Map.keySet()) {
                if (key.equals(String.valueOf(group_number))) {
                    group_exist = true;
                    break;
                }
            }
        }
        // group_number ends at 0 when no lower screen is recorded, for example on screen 1, and
        // that case falls through to the exit dialog.
        if (move > 0 && group_number > 0) {
            ArrayList<Integer> qlist = Groupno_Map.get(String.valueOf(group_number));
            if (qlist == null) {
                group_no = String.valueOf(group_number);
                return;
            }
            // A screen is rebuilt from its first question; next_move then recurses over the rest
            // of the questions with the same screen_no.
            move = questionIdToMove.get(qlist.get(0));
            JSONObject questionToRemoveInAnswer = questionnaireArrayWithoutChild.getJSONObject(move);
            JSONArray dquestion_arr = questionToRemoveInAnswer.getJSONArray("dquestion");
            // The answer of the restart question is removed before the conditional check below, so
            // a conditional question loses its answer even when back_q steps past it.
            answer.remove(questionToRemoveInAnswer.getString("id"));
            if (dquestion_arr.length() > 0) {
                group_no = String.valueOf(group_number);
                // Clicking back again starts the search below the screen just found.
                backquestion.performClick();
            } else {
                next_move();
            }

        } else {
            final Dialog dialog = new Dialog(Question_answer.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alert_dialog_simple);
            final TextView text1 = (TextView) dialog.findViewById(R.id.text1);
            text1.setText("Exit Feedback");
            final TextView text2 = (TextView) dialog.findViewById(R.id.text2);
            text2.setText("Cancel");
            final TextView text3 = (TextView) dialog.findViewById(R.id.text3);
            text3.setVisibility(View.GONE);
            final TextView text4 = (TextView) dialog.findViewById(R.id.text4);
            text4.setVisibility(View.GONE);
            dialog.setCancelable(false);
            text1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // In kiosk mode leaving opens ThankYouPage in a new, cleared task with empty
                    // message extras; otherwise the dashboard opens.
                    if (StoredSharedpreferences.getInstance(Question_answer.this).getBoolean("kiosk_mode")) {
                        Intent intent = new Intent(Question_answer.this, ThankYouPage.class);
                        intent.putExtra("thankyoumessage", "");
                        intent.putExtra("submit_reponse", "");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), Dashboard_New.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            text2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        }
    }


    /**
     * Bound to Next and Submit. It sets nextButtonClick so createResponse validates as a user tap
     * and decides whether to advance. On the last question it also calls submitResponse when
     * validation passed; createResponse may already have submitted by moving past the end, and
     * responseSubmitted keeps the second call from sending again.
     */
    public void next_q(View v) throws JSONException {
        nextButtonClick = true;
        // A form without top-level questions just closes the activity.
        if (questionnaireArrayWithoutChild == null || questionnaireArrayWithoutChild.length() == 0) {
            Toast.makeText(this, "There is no questions in this survey.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (move < questionnaireArrayWithoutChild.length() - 1) {
                if (readyToMove) {
                    createResponse();
                } else {
                    createResponse();
                }
            } else {
                createResponse();
                if (readyToMove) {
                    submitResponse();
                }
            }
        }
        // Cleared so the delayed createResponse calls from answer widgets are not treated as Next
        // taps.
        nextButtonClick = false;

    }

    /**
     * Reloads the working fields for a top-level question id from questionnaireArrayWithoutChild
     * through questionIdToMove, so createResponse can validate the questions of a screen one after
     * another. Only type "1" (text rules) and type "7" (date and time flags) update extra fields;
     * the other known types only read their JSON, and an unknown type shows a toast.
     */
    public void setPropertiesIWithId(Integer id) throws JSONException {
        JSONObject jsonObject = questionnaireArrayWithoutChild.getJSONObject(questionIdToMove.get(id));
        question_type_id = jsonObject.getString("question_type_id");
        question_id = jsonObject.getString("id");
        required = jsonObject.getString("isCompulsory");
        if (question_type_id.equals("0")) {

        } else if (question_type_id.equals("1")) {
            JSONObject question = jsonObject.getJSONObject("question");
            response_characters_limit = question.getString("response_characters_limit");
            response_small_letters_allowed = question.getString("response_small_letters_allowed");
            response_capital_letters_allowed = question.getString("response_capital_letters_allowed");
            response_special_charaters_allowed = question.getString("response_special_charaters_allowed");
            response_numbers_allowed = question.getString("response_numbers_allowed");
            response_regex_pattern = question.getString("response_regex_pattern");
            isTextbox = question.getString("isTextbox");
        } else if (question_type_id.equals("3")) {
            jsonObject.getJSONArray("question");
        } else if (question_type_id.equals("2")) {
            jsonObject.getJSONArray("question");
        } else if (question_type_id.equals("5")) {
            jsonObject.getJSONObject("question");

        } else if (question_type_id.equals("6")) {
        } else if (question_type_id.equals("7")) {
            JSONObject question = jsonObject.getJSONObject("question");
            use_date = question.getString("use_date");
            use_time = question.getString("use_time");
        } else if (question_type_id.equals("8")) {
            jsonObject.getJSONObject("question");
        } else if (question_type_id.equals("4")) {
            JSONArray jsonAry = jsonObject.getJSONArray("question");
            List<StringWithTag> list = new ArrayList<StringWithTag>();

            list.add(new StringWithTag("-Select-", Long.parseLong("0")));

            for (int ii = 0; ii < jsonAry.length(); ii++) {
                JSONObject choice = jsonAry.getJSONObject(ii);

                list.add(new StringWithTag(choice.getString("choice"), Long.parseLong(choice.getString("id"))));
            }

        } else {
            Toast.makeText(this, "Unknown question type", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders the question at move and, through recursion, each following top-level question with
     * the same screen_no. A conditional question (non-empty dquestion) is shown only when answer
     * already holds the expected value; otherwise move steps forward, and stepping off the end
     * submits. Each shown question is recorded in questionIdToMove and its screen list, the page
     * is cleared on a screen change, the text and renderer are added, nav buttons are set and
     * clubbed rating children are added. JSON and date parse errors are only printed.
     */
    public void next_move() {
        {
            try {
                // Colours the strip bar whose id is 100 + move.
                View viewToBeHighlighted = progressPercent.findViewById(100 + move);
                viewToBeHighlighted.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                JSONObject jsonObject = questionnaireArrayWithoutChild.getJSONObject(move);
                JSONArray dquestion_arr = jsonObject.getJSONArray("dquestion");
                boolean dependent = false;
                if (dquestion_arr.length() > 0) {
                    // Only the first dquestion entry is checked, as a plain string match: with id
                    // "12" and answer "45", this question shows only if answer has key "12" whose
                    // text is "45". Radio answers are stored as numbers and compare through their
                    // text form.
                    JSONObject question = dquestion_arr.getJSONObject(0);
                    String idd = question.getString("id");
                    String answerr = question.getString("answer");
                    dependent = true;
                    if (answer.has(idd)) {
                        if (answer.getString(idd).equals(answerr))
                            dependent = false;
                    }
                }
                // A skipped question never enters questionIdToMove or any screen list, so back_q
                // can't return to it.
                if (dependent) {
                    move++;
                    if (move < questionnaireArrayWithoutChild.length()) {
                        next_move();
                        return;
                    } else {
                        submitResponse();
                        return;
                    }
                }
                question_type_id = jsonObject.getString("question_type_id");
                question_id = jsonObject.getString("id");
                required = jsonObject.getString("isCompulsory");
                // Records where this question sits, so back_q and setPropertiesIWithId can find it
                // again by id.
                questionIdToMove.put(Integer.valueOf(question_id), move);

                old_group_no = group_no;
                // Keeps Groupno_Map[group_no] equal to the ids shown so far on the current screen.
                // A new screen_no stores the finished list and starts a fresh one with this id,
                // the same screen_no appends this id, and the very first question starts the first
                // list. Copies are stored, so the later clear() of group_no_temp_list doesn't
                // empty stored lists.
                if (!group_no.equals("")) {
                    String screen_no = jsonObject.getString("screen_no");

                    if (!group_no.equals(screen_no)) {
                        ArrayList<Integer> qlist = Utility.cloneList(group_no_temp_list);
                        // While back_q rebuilds, the stored lists stay as they were, but
                        // group_no_temp_list is still rebuilt because createResponse validates
                        // from it.
                        if (!moving_back) {
                            Groupno_Map.put(group_no, qlist);
                        }
                        group_no = screen_no;
                        group_no_temp_list.clear();
                        group_no_temp_list.add(Integer.valueOf(question_id));
                        qlist = Utility.cloneList(group_no_temp_list);
                        if (!moving_back) {
                            Groupno_Map.put(group_no, qlist);
                        }
                    } else {
                        group_no_temp_list.add(Integer.valueOf(question_id));
                        ArrayList<Integer> qlist = Utility.cloneList(group_no_temp_list);
                        if (!moving_back) {
                            Groupno_Map.put(group_no, qlist);
                        }
                    }
                } else {
                    group_no = jsonObject.getString("screen_no");
                    group_no_temp_list.add(Integer.valueOf(question_id));

                    ArrayList<Integer> qlist = Utility.cloneList(group_no_temp_list);
                    if (!moving_back) {
                        Groupno_Map.put(group_no, qlist);
                    }
                }
                question_text = jsonObject.getString("question_text");

                // A new screen_no clears both containers, scrolls to the top and lets the first
                // text box take focus again; questions of the same screen are added under the ones
                // already shown.
                if (!old_group_no.equals(group_no)) {
                    parentView.removeAllViews();
                    parentViewWithoutScroll.removeAllViews();
                    parentScroll.fullScroll(View.FOCUS_UP);
                    setFocusFirst = false;
                }


                question_view = inflater.inflate(R.layout.textview_lay, null);

                TextView questionTextView = question_view.findViewById(R.id.questionTextview);
                questionTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                if (background_image_exist) {
                    questionTextView.setTextColor(Color.parseColor("#FFFFFF"));
                }
                // Required questions get a "* " prefix; type "0" statements never get a prefix and
                // don't count in question_number.
                if (!question_type_id.equals("0")) {
                    question_number++;
                    if (required.equals("1")) {
                        questionTextView.setText("* " + question_text);
                    } else {
                        questionTextView.setText(question_text);
                    }
                } else {
                    questionTextView.setTypeface(questionTextView.getTypeface(), Typeface.BOLD);
                    questionTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                    questionTextView.setText(question_text);
                }

                questionTextView.setTypeface(questionTextView.getTypeface(), Typeface.BOLD);
                questionTextView.setGravity(Gravity.CENTER_HORIZONTAL);

                questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_));
                choiceView = question_view.findViewById(R.id.choiceView);
                // Any question other than a text box marks focus as taken, so a text box further
                // down the same screen won't take focus.
                if (!question_type_id.equals("1"))
                    setFocusFirst = true;
                // Maps each question_type_id to its renderer: 1 text, 2 checkbox grid, 3 radio
                // grid, 4 drop-down, 5 rating, 6 ranking list, 7 date/time, 8 image. Renderers add
                // into choiceView, which belongs to the question_view inflated above, and they
                // read question_id and related fields, so those must be set first.
                if (question_type_id.equals("0")) {
                } else if (question_type_id.equals("1")) {
                    JSONObject question = jsonObject.getJSONObject("question");
                    response_characters_limit = question.getString("response_characters_limit");
                    response_small_letters_allowed = question.getString("response_small_letters_allowed");
                    response_capital_letters_allowed = question.getString("response_capital_letters_allowed");
                    response_special_charaters_allowed = question.getString("response_special_charaters_allowed");
                    response_numbers_allowed = question.getString("response_numbers_allowed");
                    response_regex_pattern = question.getString("response_regex_pattern");
                    isTextbox = question.getString("isTextbox");
                    gen_textbox();
                } else if (question_type_id.equals("2")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("question");
                    gen_check_custom(jsonArray);
                } else if (question_type_id.equals("3")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("question");
                    gen_radio_custom_1(jsonArray);
                } else if (question_type_id.equals("4")) {
                    JSONArray jsonAry = jsonObject.getJSONArray("question");
                    List<StringWithTag> list = new ArrayList<StringWithTag>();

                    // The -Select- placeholder with tag 0 sits at position 0, and createResponse
                    // treats position "0" as unanswered.
                    list.add(new StringWithTag("-Select-", Long.parseLong("0")));
                    for (int ii = 0; ii < jsonAry.length(); ii++) {
                        JSONObject choice = jsonAry.getJSONObject(ii);
                        list.add(new StringWithTag(choice.getString("choice"), Long.parseLong(choice.getString("id"))));
                    }
                    gen_spinner(list);

                } else if (question_type_id.equals("5")) {
                    gen_rating_custom(jsonObject);
                } else if (question_type_id.equals("6")) {
                    JSONArray jsonAry = jsonObject.getJSONArray("question");
                    gen_ranking_1(jsonAry);
                } else if (question_type_id.equals("7")) {
                    gen_datetime(jsonObject.getJSONObject("question"));
                } else if (question_type_id.equals("8")) {
                    gen_image(jsonObject.getJSONObject("question"));
                }
                else {
                    Toast.makeText(this, "Unknown question type", Toast.LENGTH_SHORT).show();
                }
                parentView.addView(question_view);

                // The last top-level question, normally the closing page, swaps Next for Submit.
                if (move == questionnaireArrayWithoutChild.length() - 1) {
                    nextQuestion.setVisibility(View.GONE);
                    nexttext.setVisibility(View.GONE);
                    submit.setVisibility(View.VISIBLE);
                } else {
                    nextQuestion.setVisibility(View.VISIBLE);
                    submit.setVisibility(View.GONE);
                    nexttext.setVisibility(View.VISIBLE);

                }
                // Screen "1" hides Back and shows the exit button; every other screen shows Back
                // and hides the exit button.
                if (group_no.equals("1")) {
                    backquestion.setVisibility(View.GONE);
                    previoustext.setVisibility(View.GONE);
                    exitkioskmode.setVisibility(View.VISIBLE);
                } else {
                    backquestion.setVisibility(View.VISIBLE);
                    previoustext.setVisibility(View.VISIBLE);
                    exitkioskmode.setVisibility(View.GONE);
                }
                String main_question_qid = question_id;

                // add the clubbed child questions of this question
                for (int i = 0; i < parentChildMapping.size(); i++) {
                    // Visits all mapping entries in the TreeMap's text order of ids. Only rating
                    // children (type "5") are rendered, and each one overwrites question_id,
                    // question_type_id and required while it renders.
                    if (main_question_qid.equals(parentChildMapping.get(parentChildMapping.keySet().toArray()[i]))) {
                        JSONObject question_to_generate = questionJson_Map.get(parentChildMapping.keySet().toArray()[i]);
                        question_type_id = question_to_generate.getString("question_type_id");
                        question_id = question_to_generate.getString("id");
                        required = question_to_generate.getString("isCompulsory");
                        question_to_generate.getJSONObject("question");
                        if (question_type_id.equals("5")) {
                            gen_rating_custom(question_to_generate);
                        }
                    }
                }


                // If the next top-level question has the same screen_no, move advances and the
                // recursion renders it onto this page, since old_group_no will equal group_no.
                if (move < questionnaireArrayWithoutChild.length() - 1) {
                    JSONObject jsonObject1 = questionnaireArrayWithoutChild.getJSONObject(move + 1);

                    if (jsonObject1 != null) {
                        String screen_no1 = jsonObject1.getString("screen_no");
                        if (group_no.equals(screen_no1)) {
                            move++;
                            next_move();
                        }
                    }
                }
                // Only a rebuild started by back_q slides the page in from the left and resets the
                // flag.
                if (moving_back) {
                    slideToRight(parentScroll);
                    moving_back = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a plain text view to the scrolling page and shows that page instead of the
     * non-scrolling one; both containers are cleared first when the screen has changed.
     */
    public void gen_question_text(String text) {
        if (!old_group_no.equals(group_no)) {
            parentView.removeAllViews();
            parentViewWithoutScroll.removeAllViews();
        }
        parentScroll.setVisibility(View.VISIBLE);
        parentViewWithoutScroll.setVisibility(View.GONE);
        question_view = inflater.inflate(R.layout.textview_lay, null);

        TextView questionTextView = question_view.findViewById(R.id.questionTextview);
        if (background_image_exist) {
            questionTextView.setTextColor(Color.parseColor("#FFFFFF"));
        }
        questionTextView.setText(text);
        questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
        choiceView = question_view.findViewById(R.id.choiceView);
        parentView.addView(question_view);

    }

    /**
     * Shows a heading in the non-scrolling container and hides the scrolling page. Unlike
     * gen_question_text, it clears both containers on every call, not just on a screen change.
     */
    public void gen_question_text_for_rank(String text) {
        if (!old_group_no.equals(group_no)) {
            parentView.removeAllViews();
            parentViewWithoutScroll.removeAllViews();
        }
        parentScroll.setVisibility(View.GONE);
        parentView.removeAllViews();
        parentViewWithoutScroll.removeAllViews();
        parentViewWithoutScroll.setVisibility(View.VISIBLE);
        View questionView = inflater.inflate(R.layout.textview_lay, null);
        TextView questionTextView = questionView.findViewById(R.id.questionTextview);
        if (background_image_exist) {
            questionTextView.setTextColor(Color.parseColor("#FFFFFF"));
        }
        questionTextView.setText(text);
        questionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
        parentViewWithoutScroll.addView(questionView);

    }

    /**
     * Renders date and/or time fields according to use_date and use_time. A pick stores its field
     * in DatePicker_Map or TimePicker_Map, which createResponse treats as the answer, and posts
     * createResponse 400 ms later so the screen can advance on its own. An empty object temp is
     * put as the answer at once and filled by the pick callbacks; createResponse later replaces it
     * with a new object.
     */
    private void gen_datetime(JSONObject jsonObject) throws JSONException, ParseException {
        View view1 = inflater.inflate(R.layout.datettime_lay, null);
        final Calendar myCalendar = Calendar.getInstance();
        final JSONObject temp = new JSONObject();

        use_date = jsonObject.getString("use_date");
        use_time = jsonObject.getString("use_time");

        RelativeLayout dateLayout = (RelativeLayout) view1.findViewById(R.id.dateLayout);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        if (use_date.equals("1")) {

            DatePicker dp = new DatePicker(this);
            // A JSON null leaves 0, meaning no lower limit; otherwise the yyyy-MM-dd text is
            // parsed to epoch milliseconds at local midnight of that day.
            long startDate = 0;
            String min_date = jsonObject.getString("min_date");

            if (jsonObject.isNull("min_date")) {

            } else {
                startDate = new SimpleDateFormat("yyyy-MM-dd").parse(min_date).getTime();
                dp.setMinDate(startDate);
            }
            long endDate = 0;
            String max_date = jsonObject.getString("max_date");

            if (jsonObject.isNull("max_date")) {

            } else {
                endDate = new SimpleDateFormat("yyyy-MM-dd").parse(max_date).getTime();
                dp.setMaxDate(endDate);
            }
            dateLayout.setVisibility(View.VISIBLE);

            final TextView mandatory = view1.findViewById(R.id.mandatorytime);
            // Markers get question_id * 1000 + 1 for the date and + 2 for the time, e.g. 7001 and
            // 7002 for question 7; createResponse finds them by these ids.
            mandatory.setId(Integer.valueOf(question_id) * 1000 + 1);
            final EditText dateEditText = (EditText) view1.findViewById(R.id.dateEditText);
            ImageView imageView = (ImageView) view1.findViewById(R.id.image_time);
            // The field id equals question_id, so the DatePicker_Map key built from it in the
            // callback matches the question.
            dateEditText.setId(Integer.valueOf(question_id));
            dateEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
            // Calendar months are 0-based, so the picker's month goes in unchanged and formatting
            // prints it 1-based.
            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    String myFormat = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                    String temp1 = sdf.format(myCalendar.getTime());
                    try {
                        temp.put("dateInput", temp1);
                        mandatory.setVisibility(View.INVISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // From this point the question counts as having a date.
                    DatePicker_Map.put(String.valueOf(dateEditText.getId()), dateEditText);
                    dateEditText.setText(sdf.format(myCalendar.getTime()));
                    Runnable r = new Runnable() {
                        public void run() {
                            try {
                                createResponse();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    Handler h = new Handler();
                    // createResponse runs 400 ms later on the main thread; if every question on
                    // the screen is then answered, the screen advances.
                    h.postDelayed(r, 400);
                }

            };

            final long finalStartDate = startDate;
            final long finalEndDate = endDate;
            // The limits are applied to the dialog's own picker each time it opens; 0 means no
            // limit on that side.
            dateEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialog d = new DatePickerDialog(Question_answer.this, android.R.style.Theme_Holo_Light_Dialog, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    if (finalStartDate != 0) {
                        d.getDatePicker().setMinDate(finalStartDate);
                    }
                    if (finalEndDate != 0) {
                        d.getDatePicker().setMaxDate(finalEndDate);
                    }
                    d.show();
                }
            });
            // On a rebuild, the previous field's yyyy-MM-dd text seeds the calendar and the new
            // field; text ending in -03-09 sets Calendar month 2 and day 9.
            if (DatePicker_Map.get(question_id) != null) {
                String temp3 = DatePicker_Map.get(question_id).getText().toString();
                String split1[] = temp3.split("-");
                myCalendar.set(Calendar.YEAR, Integer.valueOf(split1[0]).intValue());
                myCalendar.set(Calendar.MONTH, Integer.valueOf(split1[1]).intValue() - 1);
                myCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(split1[2]).intValue());

                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                String temp1 = sdf.format(myCalendar.getTime());
                try {
                    temp.put("dateInput", temp1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dateEditText.setText(sdf.format(myCalendar.getTime()));
            }
            if (background_image_exist) {
                dateEditText.setBackgroundResource(R.drawable.circlepoint_textbox_transparent);
            } else {
                dateEditText.setBackgroundResource(R.drawable.circlepoint_textbox);
            }
            if (background_image_exist) {
                dateEditText.setTextColor(Color.parseColor("#FFFFFF"));
                dateEditText.setHintTextColor(Color.parseColor("#FFFFFF"));
                imageView.setColorFilter(Color.parseColor("#FFFFFF"));
            }
        } else {
            dateLayout.setVisibility(View.GONE);
        }
        RelativeLayout timeLayout = (RelativeLayout) view1.findViewById(R.id.timeLayout);
        if (use_time.equals("1")) {
            timeLayout.setVisibility(View.VISIBLE);
            final TextView mandatory = view1.findViewById(R.id.mandatorytime);
            mandatory.setId(Integer.valueOf(question_id) * 1000 + 2);
            final EditText timeEditText = (EditText) view1.findViewById(R.id.timeEditText);
            ImageView imageView = (ImageView) view1.findViewById(R.id.image_time);
            timeEditText.setId(Integer.valueOf(question_id));
            timeEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
            final TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay,
                                      int minute) {
                    // The text uses the 24-hour "HH" pattern, with seconds fixed at 00.
                    myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    myCalendar.set(Calendar.MINUTE, minute);

                    String myFormat = "HH:mm:00";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                    String temp1 = sdf.format(myCalendar.getTime());
                    try {
                        temp.put("timeInput", temp1);
                        mandatory.setVisibility(View.INVISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    TimePicker_Map.put(String.valueOf(timeEditText.getId()), timeEditText);
                    timeEditText.setText(sdf.format(myCalendar.getTime()));
                    Runnable r = new Runnable() {
                        public void run() {
                            try {
                                createResponse();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    Handler h = new Handler();
                    h.postDelayed(r, 400);
                }

            };

            timeEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens at the calendar's current hour and minute with a 12-hour
                    // clock face; the stored text is still 24-hour.
                    TimePickerDialog d = new TimePickerDialog(Question_answer.this, android.R.style.Theme_Holo_Light_Dialog, time, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE),
                            false);

                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    d.show();
                }
            });

            // Restoring expects the earlier text as HH:mm:ss and uses only the first two parts.
            if (TimePicker_Map.get(question_id) != null) {
                String temp3 = TimePicker_Map.get(question_id).getText().toString();
                String split1[] = temp3.split(":");
                myCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(split1[0]).intValue());
                myCalendar.set(Calendar.MINUTE, Integer.valueOf(split1[1]).intValue());
                String myFormat = "HH:mm:00";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                String temp1 = sdf.format(myCalendar.getTime());
                try {
                    temp.put("timeInput", temp1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                timeEditText.setText(sdf.format(myCalendar.getTime()));
            }
            if (background_image_exist) {
                timeEditText.setBackgroundResource(R.drawable.circlepoint_textbox_transparent);
            } else {
                timeEditText.setBackgroundResource(R.drawable.circlepoint_textbox);
            }
            if (background_image_exist) {
                timeEditText.setTextColor(Color.parseColor("#FFFFFF"));
                timeEditText.setHintTextColor(Color.parseColor("#FFFFFF"));
                imageView.setColorFilter(Color.parseColor("#FFFFFF"));
            }

        } else {
            timeLayout.setVisibility(View.GONE);
        }


        // The answer is the temp object itself, which the callbacks fill in place.
        try {
            answer.put(question_id, temp);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        choiceView.addView(view1);
        choiceView.setGravity(Gravity.CENTER_HORIZONTAL);


    }

    /**
     * Adds a tappable label that opens SignatureActivity with request code 16; onActivityResult
     * then reads the saved image file the same way as a camera capture.
     */
    private void gen_signature() {
        View imageView = inflater.inflate(R.layout.textview_signature, null);

        final TextView signatureText = imageView.findViewById(R.id.signatureview);
        if (background_image_exist) {
            signatureText.setTextColor(Color.parseColor("#FFFFFF"));
        }
        signatureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
        choiceView.addView(imageView);
        signatureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakeSignature();
            }
        });

    }

    private void TakeSignature() {
        Intent signature = new Intent(getApplicationContext(), SignatureActivity.class);
        startActivityForResult(signature, 16);

    }

    /**
     * Adds a tappable label that opens AudioRecorder with request code 17.
     */
    private void gen_audio_recording() {
        View imageView = inflater.inflate(R.layout.textview_audio_recorder, null);

        final TextView audioRecorderText = imageView.findViewById(R.id.audiorecorderview);
        if (background_image_exist) {
            audioRecorderText.setTextColor(Color.parseColor("#FFFFFF"));
        }
        choiceView.addView(imageView);
        audioRecorderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
        audioRecorderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakeAudioRecording();
            }
        });

    }

    private void TakeAudioRecording() {
        Intent intent = new Intent(getApplicationContext(), AudioRecorder.class);
        startActivityForResult(intent, 17);

    }

    /**
     * Adds a tappable label that opens VideoRecorder with request code 18.
     */
    private void gen_video_recording() {
        View imageView = inflater.inflate(R.layout.textview_video_recorder, null);

        final TextView videoRecorderText = imageView.findViewById(R.id.videorecorderview);
        if (background_image_exist) {
            videoRecorderText.setTextColor(Color.parseColor("#FFFFFF"));
        }
        choiceView.addView(imageView);
        videoRecorderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
        videoRecorderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakeVideoRecording();
            }
        });

    }

    private void TakeVideoRecording() {
        Intent intent = new Intent(getApplicationContext(), VideoRecorder.class);
        startActivityForResult(intent, 18);

    }

    /**
     * Renders the image picker. The id is captured because question_id will hold another
     * question's id by the time the user taps; the tap restores it so the result from ScanQR lands
     * on this question. The marker gets question_id * 1000 and the preview question_id * 100
     * (12000 and 1200 for question 12), which SaveImage uses to update them.
     */
    private void gen_image(JSONObject question) {
        final String question_id_of_this_question = question_id;
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.textview_image, null);
        TextView mandatory = layout.findViewById(R.id.mandatory);
        mandatory.setId(Integer.valueOf(question_id) * 1000);
        ImageView imageView = layout.findViewById(R.id.image_view_container);
        imageView.setId(Integer.valueOf(question_id) * 100);
        TextView pickImageText = layout.findViewById(R.id.questionTextview);
        if (background_image_exist) {
            pickImageText.setTextColor(Color.parseColor("#FFFFFF"));
        }
        RelativeLayout parent = layout.findViewById(R.id.parent);
        pickImageText.setText("Pick Image");
        pickImageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
        // On a rebuild the stored bitmap is shown again and re-encoded into fileBase64.
        if (FileType_Map.get(question_id) != null) {
            bitmap = FileType_Map.get(question_id);
            fileBase64 = encodeTobase64(bitmap);
            ImageLinearLayout = new LinearLayout(this);
            ImageLinearLayout.setGravity(Gravity.CENTER);
            ImageView theImage = new ImageView(this);
            theImage.setId(Integer.parseInt(question_id));
            theImage.setImageBitmap(bitmap);
            ImageLinearLayout.removeAllViews();
            ImageLinearLayout.addView(theImage);
            imageView.setImageBitmap(bitmap);
        }
        choiceView.addView(layout);

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                question_id = question_id_of_this_question;
                ScanQR();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture is written to img_f.png in the survey directory under the app's
                    // external files directory; SaveImage reads the same path.
                    uriSavedImage = Uri.fromFile(new File(getExternalFilesDir(null) + File.separator + Constant.fynzo_survey_dir + File.separator + "img_f.png"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
                    startActivityForResult(intent, 12);
                } else {
                    Toast.makeText(this, "Please give camera permissions.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 15);
                } else {
                    Toast.makeText(this, "Please give storage permission.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (locationManager1.getAllProviders().contains("gps")) {
                        switchOnGps();
                    }
                    if (locationManager1.getAllProviders().contains("network")) {
                        locationManager1.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
                                locationListener1);
                    }
                    if(locationManager1.getAllProviders().contains("gps")){
                        locationManager1.requestLocationUpdates( LocationManager.GPS_PROVIDER,    1000,0,
                                locationListener1);
                    }
                    // The location dialog is only needed if no longitude has arrived yet.
                    if (lon.equals("")) {
                        new LongOperation().execute();
                    }

                    next_move();

                } else {
                    // Refusing location ends the survey and returns to the dashboard, since the
                    // form requires a location.
                    Intent intent = new Intent(getApplicationContext(), Dashboard_New.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    Toast.makeText(this, "Please give location permission.", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }


    }

    /**
     * True only when external storage write permission is granted.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private boolean checkCameraPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Offers camera, gallery or cancel for an image question. With the permissions it starts
     * capture (12) or the gallery chooser (15); without them it requests them with codes 1 and 2,
     * and onRequestPermissionsResult starts the same intent once they are granted. Results go
     * through onActivityResult to SaveImage, which uses the question_id that gen_image restored.
     */
    public void ScanQR() {
        final CharSequence[] items = {"From Camera", "From Gallery", "Cancel"};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Select Image Type");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (hasPermissions(Question_answer.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            uriSavedImage = Uri.fromFile(new File(getExternalFilesDir(null) + File.separator + Constant.fynzo_survey_dir + File.separator + "img_f.png"));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
                            // The directory is created before the camera app tries to write its
                            // output file there.
                            new File(getExternalFilesDir(null), Constant.fynzo_survey_dir).mkdirs();
                            startActivityForResult(intent, 12);
                        } else {
                            ActivityCompat.requestPermissions(Question_answer.this,
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1);
                        }
                        break;
                    case 1:
                        if (hasPermissions(Question_answer.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 15);
                        } else {
                            ActivityCompat.requestPermissions(Question_answer.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                    2);
                        }
                        break;
                    case 2:
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * True when every listed permission is granted; a null context or a null array also gives
     * true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 12 && resultCode == RESULT_OK) {
            code = 12;
            SaveImage();
        }
        if (requestCode == 15 && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.getData() != null) {
                    try {
                        code = 15;
                        Uri originalFileUri = data.getData();
                        // A Uri that can't be read ends in the empty catch, and the question stays
                        // unanswered.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), originalFileUri);
                        SaveImage();
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (requestCode == 16 && resultCode == RESULT_OK) {
            code = 16;
            SaveImage();
        }
        if (requestCode == 214) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * Loads the file for camera and signature results, scales the bitmap so its longer side is 600
     * px, records it in FileType_Map under question_id, writes it back to img_f.png, hides the
     * marker and shows the preview, then posts createResponse after 400 ms. Marker and preview are
     * found by the ids gen_image set, so the image question must be on the current page. Failures
     * inside the try are only printed.
     */
    public void SaveImage() {
        String _path = getExternalFilesDir(null) + "/" + Constant.fynzo_survey_dir + "/img_f.png";
        if (code == 12 || code == 16) {
            bitmap = BitmapFactory.decodeFile(_path);
        }

        bitmap = scaleDown(bitmap, 600, true);
        try {
            File dir = new File(getExternalFilesDir(null) + File.separator + Constant.fynzo_survey_dir);
            if (!dir.isDirectory()) {
                dir.mkdir();
            }
            File mypath = new File(_path);
            if (mypath.exists()) {
                // The old file is deleted first so the stream writes a fresh file.
                mypath.delete();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(mypath);
            fileBase64 = encodeTobase64(bitmap);
            FileType_Map.put(question_id, bitmap);
            // PNG is lossless, so the quality value 10 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, fileOutputStream);
            TextView mandatory = parentView.findViewById(Integer.valueOf(question_id) * 1000);
            mandatory.setVisibility(View.INVISIBLE);

            ImageView imageview = parentView.findViewById(Integer.valueOf(question_id) * 100);
            imageview.setImageBitmap(bitmap);
            fileOutputStream.flush();
            fileOutputStream.close();
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        createResponse();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            Handler h = new Handler();
            h.postDelayed(r, 400);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scales by the larger ratio so the source covers the whole target, then draws it into a
     * newWidth x newHeight bitmap. For a 400x300 source into 200x200: xScale 0.5, yScale 0.667,
     * scale 0.667, scaled size 266.7x200, left = 200 - 266.7 = -66.7, top 0.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        float left = newWidth - scaledWidth;
        float top = newHeight - scaledHeight;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);
        return dest;
    }

    /**
     * Scales by the smaller ratio so both sides fit inside maxImageSize, keeping the aspect.
     * 1200x800 with 600 gives ratio 0.5 and 600x400; a smaller 300x200 image is enlarged, ratio 2,
     * to 600x400.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    /**
     * Encodes the bitmap as PNG and then Base64 with the DEFAULT flag, which breaks lines every 76
     * characters.
     */
    public static String convert(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Same encoding as convert; createResponse uses it for image answers.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, android.util.Base64.DEFAULT);
        return imageEncoded;
    }


    /**
     * Renders a single-line box when isTextbox is "0" and a multi-line area otherwise, hiding the
     * other view. Typing toggles the required marker and the OK button; OK moves focus to the next
     * field or, when none is left, hides the keyboard and runs createResponse. The new EditText
     * replaces the map entry after copying text from the old one, so text survives a rebuild.
     */
    public void gen_textbox() throws JSONException {
        // Copied because required is shared and will change as later questions render, while the
        // watcher needs this question's flag.
        String required_local = required;
        this.getWindowManager().getDefaultDisplay().getHeight();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        final View view1 = inflater.inflate(R.layout.layout_edittext, null);
        final TextView mandatory = view1.findViewById(R.id.mandatory);
        Button ok = view1.findViewById(R.id.ok);
        final EditText editText;
        EditText editText1;
        if (isTextbox.equals("0")) {
            editText = view1.findViewById(R.id.editText);
            editText1 = view1.findViewById(R.id.editTextArea);
        } else {
            editText = view1.findViewById(R.id.editTextArea);
            // For the area, the marker sits below it and OK is 40 x 30 dp: to the right of the
            // area in landscape, and below it, right-aligned, in portrait. At scale 2.0 that is 80
            // x 60 px with a 10 px margin.
            RelativeLayout.LayoutParams rl_mandatory = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl_mandatory.addRule(RelativeLayout.BELOW, R.id.editTextArea);
            rl_mandatory.addRule(RelativeLayout.ALIGN_LEFT, R.id.editTextArea);
            mandatory.setLayoutParams(rl_mandatory);
            editText1 = view1.findViewById(R.id.editText);
            RelativeLayout.LayoutParams okButton = new RelativeLayout.LayoutParams((int) (40 * scale + 0.5f), (int) (30 * scale + 0.5f));
            if (formDetails.getString("is_landscape").equals("1")) {
                okButton.addRule(RelativeLayout.RIGHT_OF, R.id.editTextArea);
                okButton.setMargins((int) (5 * scale + 0.5f), 0, 0, 0);
            } else {
                okButton.addRule(RelativeLayout.BELOW, R.id.editTextArea);
                okButton.addRule(RelativeLayout.ALIGN_RIGHT, R.id.editTextArea);
                okButton.setMargins(0, (int) (5 * scale + 0.5f), 0, 0);
            }
            ok.setLayoutParams(okButton);
        }
        editText.setVisibility(View.VISIBLE);
        // Only the first text box on a fresh screen asks for focus.
        if (!setFocusFirst)
            editText.requestFocus();
        setFocusFirst = true;
        editText1.setVisibility(View.GONE);
        // The marker id is question_id * 1000, which createResponse uses to show or hide it.
        mandatory.setId(Integer.valueOf(question_id) * 1000);
        mandatory.setVisibility(View.INVISIBLE);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
        if (isTextbox.equals("0")) {
            if (background_image_exist) {
                editText.setBackgroundResource(R.drawable.circlepoint_textbox_transparent);
            } else {
                editText.setBackgroundResource(R.drawable.circlepoint_textbox);
            }
        } else {
            if (background_image_exist) {
                editText.setBackgroundResource(R.drawable.circlepoint_transparent);
            } else {
                editText.setBackgroundResource(R.drawable.circlepoint);
            }
        }
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        if (background_image_exist) {
            editText.setTextColor(Color.parseColor("#FFFFFF"));
            editText.setHintTextColor(Color.parseColor("#C0C0C0"));
        }
        InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm1.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        editText.setHint("Your answer here");
        // The first text change doesn't touch the marker, so restoring old text below doesn't make
        // it flash; after that, clearing a required box shows the marker and typing hides it.
        final boolean[] firstime = {true};
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!firstime[0]) {
                    if (s.toString().trim().length() != 0) {
                        mandatory.setVisibility(View.INVISIBLE);
                    } else if (s.toString().trim().length() == 0 && required_local.equals("1")) {
                        mandatory.setVisibility(View.VISIBLE);
                    }
                }
                firstime[0] = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // OK is shown only while the text has non-blank content.
                if (!s.toString().trim().equals("")) {
                    ok.setVisibility(View.VISIBLE);
                } else {
                    ok.setVisibility(View.INVISIBLE);
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves to the next focusable view below; only when there is none does OK run
                // createResponse.
                TextView nextField = (TextView) editText.focusSearch(View.FOCUS_DOWN);
                try {
                    if (nextField != null) {
                        nextField.requestFocus();
                    } else {
                        Utility.hideKeyboard(Question_answer.this);

                        try {
                            createResponse();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
        // A positive limit installs a length filter. setFilters replaces the whole filter array,
        // so when the caps-only rule below also applies, AllCaps becomes the only filter.
        if (Integer.parseInt(response_characters_limit) > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(response_characters_limit))});
        }
        if (response_small_letters_allowed.equals("0") && response_capital_letters_allowed.equals("1")) {
            editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        }
        // Only numbers allowed, with both letter cases off, switches to a numeric keyboard.
        if (response_numbers_allowed.equals("1") && response_small_letters_allowed.equals("0") && response_capital_letters_allowed.equals("0")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // Copies text from the box this question had before a rebuild.
        if (EditText_Map.get(question_id) != null) {
            editText.setText(EditText_Map.get(question_id).getText());
        }
        choiceView.addView(view1);
        EditText_Map.put(question_id, editText);
    }

    /**
     * Builds a platform RadioGroup, 80% of the screen width, with one button per choice whose view
     * id is the choice id. It re-checks the button whose id was checked in the stored group and
     * then stores the new group in RadioGroup_Map.
     */
    public void gen_radio(final JSONArray jsonArray) throws JSONException {
        this.getWindowManager().getDefaultDisplay().getHeight();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(Integer.valueOf(width * 80 / 100), LinearLayout.LayoutParams.WRAP_CONTENT);

        final View view1 = inflater.inflate(R.layout.radiogroup_lay, null);
        view1.setLayoutParams(llp);
        RadioGroup radioGroup = view1.findViewById(R.id.radiogroup);
        for (int i = 0; i < jsonArray.length(); i++) {
            View radio = inflater.inflate(R.layout.radiobutton_lay, null);
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            RadioButton radioButton = radio.findViewById(R.id.radiobutton1);
            radioButton.setId(Integer.valueOf(jsonObject.getString("id")));
            radioButton.setText(jsonObject.getString("choice"));
            LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            radioButton.setLayoutParams(llp1);
            radioGroup.addView(radio);
        }
        if (RadioGroup_Map.get(question_id) != null) {
            final RadioButton radioButton = radioGroup.findViewById(RadioGroup_Map.get(question_id).getCheckedRadioButtonId());
            if (radioButton != null)
                radioButton.setChecked(true);
        }
        choiceView.setGravity(Gravity.CENTER);
        choiceView.addView(view1);
        RadioGroup_Map.put(question_id, radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioGroup_Map.put(String.valueOf(group.getId()), group);
            }
        });
    }

    /**
     * Lays out choices two per row as image checkboxes. keys[i] holds choice i's id while ticked
     * and "0" otherwise, and checkedList[i] holds its state; each tap flips one slot and refills
     * the ticked-id list, in choice order, in Checkedanswerid_Map. Ticks stored for this question
     * are restored on a rebuild. Taps don't call createResponse, so checkbox answers are read only
     * when the screen is validated.
     */
    public void gen_check_custom(JSONArray jsonArray) throws JSONException {
        this.getWindowManager().getDefaultDisplay().getHeight();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(Integer.valueOf(width * 80 / 100), LinearLayout.LayoutParams.WRAP_CONTENT);

        final View view1 = inflater.inflate(R.layout.checkgroup_custom_layout, null);
        final TextView mandatory = view1.findViewById(R.id.mandatory);
        // The marker id is question_id * 1000, which createResponse looks up.
        mandatory.setId(Integer.valueOf(question_id) * 1000);
        LinearLayout linearLayout = view1.findViewById(R.id.rootgroup_root);
        view1.setLayoutParams(llp);
        final ArrayList<ImageView> imageList = new ArrayList<ImageView>();
        final String finalQuestion_id = question_id;
        final Boolean[] checkedList = new Boolean[jsonArray.length()];
        final ArrayList<String> checkedarrayList = new ArrayList<String>();
        final String[] keys = new String[jsonArray.length()];
        List<String> temp = Checkedanswerid_Map.get(question_id);
        // two choices are shown per row
        for (int i = 0; i < jsonArray.length(); i += 2) {
            // i covers the even slots and the partner slot i + 1 is filled inside, so with 5
            // choices the rows are (0,1), (2,3) and (4, hidden).
            keys[i] = "0";
            checkedList[i] = false;
            final View checkbox = inflater.inflate(R.layout.checkbutton_custom_lay, null);
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            final ImageView imageView1 = checkbox.findViewById(R.id.image1);
            imageView1.setId(Integer.valueOf(jsonObject.getString("id")));
            TextView textView1 = checkbox.findViewById(R.id.textview1);
            if (background_image_exist) {
                textView1.setTextColor(Color.parseColor("#FFFFFF"));
                imageView1.setColorFilter(Color.argb(255, 255, 255, 255));
            }
            textView1.setText(jsonObject.getString("choice"));
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
            LinearLayout linearLayout1 = checkbox.findViewById(R.id.layout1);
            LinearLayout linearLayout2 = checkbox.findViewById(R.id.layout2);
            // A stored tick restores the checked icon, the key and the state, so the first new tap
            // flips from the restored state.
            if (temp != null && temp.contains(jsonObject.getString("id"))) {
                imageView1.setImageResource(R.drawable.checkbox_c);
                keys[i] = jsonObject.getString("id");
                checkedList[i] = true;
            }
            imageList.add(imageView1);

            if (i + 1 < jsonArray.length()) {
                final int finalI1 = i + 1;
                keys[i + 1] = "0";
                checkedList[i + 1] = false;
                JSONObject jsonObject1 = jsonArray.getJSONObject(i + 1);
                final ImageView imageView2 = checkbox.findViewById(R.id.image2);

                imageView2.setId(Integer.valueOf(jsonObject1.getString("id")));
                TextView textView2 = checkbox.findViewById(R.id.textview2);
                if (background_image_exist) {
                    textView2.setTextColor(Color.parseColor("#FFFFFF"));
                    imageView2.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                textView2.setText(jsonObject1.getString("choice"));
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
                if (temp != null && temp.contains(jsonObject1.getString("id"))) {
                    imageView2.setImageResource(R.drawable.checkbox_c);
                    keys[i + 1] = jsonObject1.getString("id");
                    checkedList[i + 1] = true;

                }
                imageList.add(imageView2);
                final String[] finalKeys1 = keys;
                linearLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkedList[finalI1]) {
                            imageView2.setImageResource(R.drawable.checkbox_u);
                            checkedList[finalI1] = false;
                            finalKeys1[finalI1] = "0";
                        } else {
                            checkedList[finalI1] = true;
                            imageView2.setImageResource(R.drawable.checkbox_c);
                            finalKeys1[finalI1] = String.valueOf(imageView2.getId());
                        }
                        // The same list object is cleared and refilled each time, and the map
                        // entry points to it.
                        checkedarrayList.clear();
                        for (int j = 0; j < finalKeys1.length; j++) {
                            if (!finalKeys1[j].equals("0")) {
                                checkedarrayList.add(finalKeys1[j]);
                            }
                        }

                        Checkedanswerid_Map.put(finalQuestion_id, checkedarrayList);
                    }
                });
            } else {
                // With an odd number of choices the empty right cell keeps its space but is
                // hidden.
                linearLayout2.setVisibility(View.INVISIBLE);
            }
            final int finalI = i;
            final String[] finalKeys = keys;
            linearLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkedList[finalI]) {
                        imageView1.setImageResource(R.drawable.checkbox_u);
                        checkedList[finalI] = false;
                        finalKeys[finalI] = "0";
                    } else {
                        checkedList[finalI] = true;
                        imageView1.setImageResource(R.drawable.checkbox_c);
                        finalKeys[finalI] = String.valueOf(imageView1.getId());
                    }
                    checkedarrayList.clear();

                    for (int j = 0; j < finalKeys.length; j++) {
                        if (!finalKeys[j].equals("0")) {
                            checkedarrayList.add(finalKeys[j]);
                        }
                    }
                    Checkedanswerid_Map.put(finalQuestion_id, checkedarrayList);

                }
            });
            linearLayout.addView(checkbox);
        }
        choiceView.addView(view1);
        choiceView.setGravity(Gravity.CENTER);
    }

    /**
     * Single-choice grid, two per row, with image toggles. A tap resets all icons to unselected,
     * selects the tapped one, stores its choice id in RadioGroupNumber_Map and posts
     * createResponse after 400 ms, which may advance the screen. A stored choice is shown selected
     * again when the screen is rebuilt.
     */
    public void gen_radio_custom_1(final JSONArray jsonArray) throws JSONException {
        this.getWindowManager().getDefaultDisplay().getHeight();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(Integer.valueOf(width * 80 / 100), LinearLayout.LayoutParams.WRAP_CONTENT);

        final View view1 = inflater.inflate(R.layout.radiogroup_custom_layout, null);
        LinearLayout linearLayout = view1.findViewById(R.id.rootgroup_root);
        final TextView mandatory = view1.findViewById(R.id.mandatory);
        // The marker id is question_id * 1000, which createResponse looks up.
        mandatory.setId(Integer.valueOf(question_id) * 1000);
        view1.setLayoutParams(llp);
        final ArrayList<ImageView> imageList = new ArrayList<ImageView>();
        final ArrayList<LinearLayout> layoutArrayList = new ArrayList<LinearLayout>();
        final String finalQuestion_id = question_id;
        for (int i = 0; i < jsonArray.length(); i += 2) {
            final View radio = inflater.inflate(R.layout.radiobutton_custom_lay, null);
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            final ImageView imageView1 = radio.findViewById(R.id.image1);
            imageView1.setId(Integer.valueOf(jsonObject.getString("id")));
            TextView textView1 = radio.findViewById(R.id.textview1);
            if (background_image_exist) {
                textView1.setTextColor(Color.parseColor("#FFFFFF"));
                imageView1.setColorFilter(Color.argb(255, 255, 255, 255));
            }
            textView1.setText(jsonObject.getString("choice"));
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
            final LinearLayout linearLayout1 = radio.findViewById(R.id.layout1);
            final LinearLayout linearLayout2 = radio.findViewById(R.id.layout2);
            // The stored choice id is compared as an Integer with the choice id parsed from the
            // JSON text.
            if (RadioGroupNumber_Map.get(question_id) != null && RadioGroupNumber_Map.get(question_id).equals(Integer.valueOf(jsonObject.getString("id")))) {
                imageView1.setImageResource(R.drawable.radio_c);
                if (background_image_exist) {
                    imageView1.setColorFilter(Color.argb(255, 255, 255, 255));
                }
            }
            imageList.add(imageView1);
            layoutArrayList.add(linearLayout1);
            if (i + 1 < jsonArray.length()) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i + 1);
                final ImageView imageView2 = radio.findViewById(R.id.image2);
                imageView2.setId(Integer.valueOf(jsonObject1.getString("id")));
                TextView textView2 = radio.findViewById(R.id.textview2);
                if (background_image_exist) {
                    textView2.setTextColor(Color.parseColor("#FFFFFF"));
                    imageView2.setColorFilter(Color.argb(255, 255, 255, 255));
                }
                textView2.setText(jsonObject1.getString("choice"));

                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
                if (RadioGroupNumber_Map.get(question_id) != null && RadioGroupNumber_Map.get(question_id).equals(Integer.valueOf(jsonObject1.getString("id")))) {
                    imageView2.setImageResource(R.drawable.radio_c);
                    if (background_image_exist) {
                        imageView2.setColorFilter(Color.argb(255, 255, 255, 255));
                    }
                }
                imageList.add(imageView2);
                layoutArrayList.add(linearLayout2);
                linearLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // imageList holds one icon per choice in choice order, because both cells
                        // of each row add to it, so indexes 0 to length - 1 are valid.
                        for (int j = 0; j < jsonArray.length(); j++) {

                            ImageView i1 = imageList.get(j);
                            i1.setImageResource(R.drawable.radio_u);
                            if (background_image_exist) {
                                i1.setColorFilter(Color.argb(255, 255, 255, 255));
                            }
                            LinearLayout l = layoutArrayList.get(j);

                        }
                        imageView2.setImageResource(R.drawable.radio_c);
                        if (background_image_exist) {
                            imageView2.setColorFilter(Color.argb(255, 255, 255, 255));
                        }
                        RadioGroupNumber_Map.put(finalQuestion_id, imageView2.getId());

                        Runnable r = new Runnable() {
                            public void run() {
                                try {
                                    createResponse();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        Handler h = new Handler();
                        h.postDelayed(r, 400);
                    }
                });
            } else {
                linearLayout2.setVisibility(View.INVISIBLE);
            }
            linearLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        ImageView i1 = imageList.get(j);
                        i1.setImageResource(R.drawable.radio_u);

                        if (background_image_exist) {
                            i1.setColorFilter(Color.argb(255, 255, 255, 255));
                        }

                        LinearLayout l = layoutArrayList.get(j);
                    }
                    imageView1.setImageResource(R.drawable.radio_c);
                    if (background_image_exist) {
                        imageView1.setColorFilter(Color.argb(255, 255, 255, 255));
                    }
                    RadioGroupNumber_Map.put(finalQuestion_id, imageView1.getId());
                    Runnable r = new Runnable() {
                        public void run() {
                            try {
                                createResponse();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    Handler h = new Handler();
                    h.postDelayed(r, 400);
                }
            });

            linearLayout.addView(radio);
        }
        choiceView.setGravity(Gravity.CENTER);
        choiceView.addView(view1);

    }

    /**
     * RatingBar variant: the number of stars comes from "scale" and steps are whole stars. The
     * "smiley" shape swaps in face drawables on API 21 and above. The bar is stored in
     * Ratingbar_Map, and a rebuilt screen copies the old rating.
     */
    public void gen_rating(JSONObject json) throws JSONException {
        JSONObject question1 = json.getJSONObject("question");
        View view1 = inflater.inflate(R.layout.rating_lay, null);
        // A clubbed child uses a layout that shows its own question text.
        if (!json.getString("clubbing_parent_qqid").equals("0")) {
            view1 = inflater.inflate(R.layout.clubbed_rating_lay, null);
            TextView question1_text = view1.findViewById(R.id.clubbed_question_text);
            if (background_image_exist) {
                question1_text.setTextColor(Color.parseColor("#FFFFFF"));
            }
            question1_text.setText(json.getString("question_text"));
            question1_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
        }
        ratingBar = view1.findViewById(R.id.ratingBar);
        ratingBar.setNumStars(Integer.parseInt(question1.getString("scale")));
        ratingBar.setStepSize(1.0f);
        if (question1.getString("shape").equals("smiley")) {
            LayerDrawable progress = (LayerDrawable) getResources().getDrawable(R.drawable.
                    custom_ratingbar_selector_smiley);
            progress.setDrawableByLayerId(android.R.id.background, getDrawable(R.drawable.happiness));
            progress.setDrawableByLayerId(android.R.id.secondaryProgress, getDrawable(R.drawable.happiness));
            progress.setDrawableByLayerId(android.R.id.progress, getDrawable(R.drawable.smiling));

            getResources().getDrawable(R.drawable.
                    custom_ratingbar_selector_smiley);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ratingBar.setProgressDrawableTiled(progress);
            }
        }

        if (Ratingbar_Map.get(question_id) != null) {
            final RatingBar temp = Ratingbar_Map.get(question_id);
            ratingBar.setRating(temp.getRating());
        }
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
            }
        });
        Ratingbar_Map.put(question_id, ratingBar);
        choiceView.addView(view1);
    }

    /**
     * Builds a row of numberOfStar tappable cells in one of four styles: NPS number boxes (isNps
     * "1"), five or three face icons (shape "1"), or stars. A tap stores the 1-based cell index in
     * Customer_RatingNumber_Map, redraws the row and posts createResponse. Clubbed children
     * (clubbing_parent_qqid not "0") use a layout with their own text, labels above the cells and
     * fixed 45 dp icons. A stored rating is drawn again at the end.
     */
    public void gen_rating_custom(JSONObject json) throws JSONException {
        ArrayList<ImageView> imageList = new ArrayList<ImageView>();
        ArrayList<TextView> textViewLinearLayoutArrayList = new ArrayList<TextView>();

        JSONObject question1 = json.getJSONObject("question");
        View view = inflater.inflate(R.layout.custom_rating_lay, null);
        if (!json.getString("clubbing_parent_qqid").equals("0")) {
            view = inflater.inflate(R.layout.custom_clubbed_rating_lay, null);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(Integer.valueOf(width * 80 / 100), LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(llp);
            TextView question1_text = view.findViewById(R.id.clubbed_question_text);
            if (background_image_exist) {
                question1_text.setTextColor(Color.parseColor("#FFFFFF"));
            }
            question1_text.setText(json.getString("question_text"));
            question1_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
        }
        // Seeds 0 so createResponse sees "no rating" rather than a missing entry.
        if (Customer_RatingNumber_Map.get(question_id) == null) {
            Customer_RatingNumber_Map.put(question_id, 0);
        }
        LinearLayout ratingBar_root = view.findViewById(R.id.ratingBar_root);
        final TextView mandatory = view.findViewById(R.id.mandatory);
        // Some layouts have no marker view, and then no id is set.
        if (mandatory != null)
            mandatory.setId(Integer.valueOf(question_id) * 1000);

        final Integer numberOfStar = Integer.parseInt(question1.getString("scale"));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Screen diagonal in inches divided by the number of cells. A 1080x1920 screen at 480 dpi
        // measures 2.25 by 4 inches, a diagonal of 4.589, so 5 cells give 0.918.
        float size_of_star = (float) (Math.sqrt(Math.pow((double) width / displayMetrics.xdpi, 2) + Math.pow((double) height / displayMetrics.ydpi, 2))) / numberOfStar;
        String[] star_text;
        if (question1.getString("labels") == null && question1.getString("labels") == "null") {
            star_text = null;
        } else {
            // Labels arrive as one comma-separated string with one label per cell in order;
            // "Bad,Ok,Good" labels the first three cells.
            star_text = question1.getString("labels").split(",");
        }
        for (int i = 0; i < numberOfStar; i++) {
            View view2;
            ImageView imageView;
            TextView star_text_txt, star_text_above;

            TextView num_txt = null;
            if (question1.getString("isNps").equals("1")) {
                view2 = inflater.inflate(R.layout.rectangle_with_text, null);

                num_txt = view2.findViewById(R.id.num_txt);
                // Eleven boxes are numbered 0 to 10 and five boxes 1 to 5; other counts set no
                // number.
                if (numberOfStar == 11)
                    num_txt.setText(String.valueOf(i));
                else if (numberOfStar == 5)
                    num_txt.setText(String.valueOf(i + 1));

                star_text_txt = view2.findViewById(R.id.star_text);
                // Height is (int)(80 dp in px) * size_of_star; at scale 3.0 and size 0.918, 240 *
                // 0.918 gives 220 px.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, (int) ((int) (80 * scale + 0.5f) * size_of_star), 1); // width, height, weight
                view2.setLayoutParams(llp);
                if (background_image_exist) {
                    num_txt.setBackgroundResource(R.drawable.circlepoint_textbox_transparent);
                    num_txt.setTextColor(Color.WHITE);
                } else {
                    num_txt.setBackgroundResource(R.drawable.circlepoint_textbox);
                    num_txt.setTextColor(getResources().getColor(R.color.graydark));
                }
                num_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.option_size));
                star_text_above = null;
                imageView = null;
            } else {

                if (question1.getString("scale").equals("0")) {
                    view2 = inflater.inflate(R.layout.star_image_layout, null);
                    imageView = view2.findViewById(R.id.star_image);
                    star_text_txt = view2.findViewById(R.id.star_text);
                    star_text_above = view2.findViewById(R.id.star_text_above);
                    star_text_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.star_text));
                } else {
                    if (question1.getString("shape").equals("1") && numberOfStar == 5) {

                        view2 = inflater.inflate(R.layout.star_image_layout, null);
                        imageView = view2.findViewById(R.id.star_image);
                        // Each of the five faces gets its own icon and tint at half opacity; a tap
                        // makes the chosen face fully opaque.
                        if (i == 0) {
                            imageView.setImageResource(R.drawable.iconfinder_1);
                            imageView.setColorFilter(Color.parseColor("#55E40714"));
                            imageView.setAlpha(.5f);
                        } else if (i == 1) {
                            imageView.setImageResource(R.drawable.iconfinder_2);
                            imageView.setColorFilter(Color.parseColor("#55FF9409"));
                            imageView.setAlpha(.5f);
                        } else if (i == 2) {
                            imageView.setImageResource(R.drawable.iconfinder_3);
                            imageView.setColorFilter(Color.parseColor("#55FFD303"));
                            imageView.setAlpha(.5f);
                        } else if (i == 3) {
                            imageView.setImageResource(R.drawable.iconfinder_4);
                            imageView.setColorFilter(Color.parseColor("#55ADD800"));
                            imageView.setAlpha(.5f);
                        } else if (i == 4) {
                            imageView.setImageResource(R.drawable.iconfinder_5);
                            imageView.setColorFilter(Color.parseColor("#5528A738"));
                            imageView.setAlpha(.5f);
                        }
                        star_text_txt = view2.findViewById(R.id.star_text);
                        star_text_above = view2.findViewById(R.id.star_text_above);
                        star_text_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.star_text));
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, (int) ((int) (80 * scale + 0.5f) * size_of_star), 1); // width, height, weight
                        view2.setLayoutParams(llp);
                        LinearLayout.LayoutParams imageLLP = new LinearLayout.LayoutParams((int) ((int) (35 * scale + 0.5f) * size_of_star), (int) ((int) (35 * scale + 0.5f) * size_of_star));
                        imageView.setLayoutParams(imageLLP);

                    } else if (question1.getString("shape").equals("1") && numberOfStar == 3) {
                        // The three-face scale uses the first, middle and last of the five icons.
                        view2 = inflater.inflate(R.layout.star_image_layout, null);
                        imageView = view2.findViewById(R.id.star_image);
                        if (i == 0) {
                            imageView.setImageResource(R.drawable.iconfinder_1);
                            imageView.setColorFilter(Color.parseColor("#55E40714"));
                            imageView.setAlpha(.5f);
                        } else if (i == 1) {
                            imageView.setImageResource(R.drawable.iconfinder_3);
                            imageView.setColorFilter(Color.parseColor("#55FF9409"));
                            imageView.setAlpha(.5f);
                        } else if (i == 2) {
                            imageView.setImageResource(R.drawable.iconfinder_5);
                            imageView.setColorFilter(Color.parseColor("#55FFD303"));
                            imageView.setAlpha(.5f);
                        }
                        star_text_txt = view2.findViewById(R.id.star_text);
                        star_text_above = view2.findViewById(R.id.star_text_above);

                        star_text_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.star_text));
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, (int) ((int) (80 * scale + 0.5f) * size_of_star), 1); // width, height, weight
                        view2.setLayoutParams(llp);
                        LinearLayout.LayoutParams imageLLP = new LinearLayout.LayoutParams((int) ((int) (35 * scale + 0.5f) * size_of_star), (int) ((int) (35 * scale + 0.5f) * size_of_star));
                        imageView.setLayoutParams(imageLLP);

                    } else {
                        view2 = inflater.inflate(R.layout.star_image_layout, null);
                        imageView = view2.findViewById(R.id.star_image);
                        star_text_txt = view2.findViewById(R.id.star_text);
                        star_text_above = view2.findViewById(R.id.star_text_above);
                        star_text_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.star_text));

                        // In portrait, rows with more than 5 stars give each cell a fixed scaled
                        // width; landscape shares the row by equal weights.
                        if (!formDetails.getString("is_landscape").equals("1") && numberOfStar > 5) {
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int) (getResources().getDimension(R.dimen.star_text_width) * size_of_star), (int) ((int) (80 * scale + 0.5f) * size_of_star));
                            view2.setLayoutParams(llp);
                            LinearLayout.LayoutParams imageLLP = new LinearLayout.LayoutParams((int) ((int) (40 * scale + 0.5f) * size_of_star), (int) ((int) (40 * scale + 0.5f) * size_of_star));
                            imageView.setLayoutParams(imageLLP);
                        } else if (formDetails.getString("is_landscape").equals("1")) {
                            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, (int) ((int) (80 * scale + 0.5f) * size_of_star), 1); // width, height, weight
                            view2.setLayoutParams(llp);
                        }
                    }
                }
            }

            // White labels are used over a background image.
            if (background_image_exist) {
                if (star_text_txt != null)
                    star_text_txt.setTextColor(Color.parseColor("#FFFFFF"));
            }

            if (star_text != null && star_text.length > 0 && i < star_text.length) {
                if (star_text[i] == null || star_text[i].equals("null")) {

                } else {
                    // Clubbed rows show the label above the icon, while the others, and NPS boxes,
                    // show it below.
                    if (!json.getString("clubbing_parent_qqid").equals("0") && star_text_above != null) {
                        if (background_image_exist) {
                            if (star_text_above != null)
                                star_text_above.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                        star_text_above.setVisibility(View.VISIBLE);
                        star_text_above.setText(star_text[i]);
                        star_text_above.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.star_text));
                    } else {
                        star_text_txt.setText(star_text[i]);
                    }
                }
            }
            // Clubbed children use fixed 45 dp icons (NPS boxes have none). Example: scale 2.0
            // gives 90 px.
            if (!json.getString("clubbing_parent_qqid").equals("0")) {
                // This padding is in raw pixels, not dp.
                view2.setPadding(5, 0, 5, 0);
                LinearLayout.LayoutParams imageLLP = new LinearLayout.LayoutParams((int) ((45 * scale + 0.5f)), (int) ((45 * scale + 0.5f)));
                if (imageView != null)
                    imageView.setLayoutParams(imageLLP);
            }
            final int finalI = i;
            // Captured because question_id will change before the user taps.
            final String questionKey = question_id;
            if (!question1.getString("isNps").equals("1")) {
                if (question1.getString("shape").equals("1") && numberOfStar == 5) {
                    final ArrayList<ImageView> temp_imageview_list = imageList;
                    view2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores the cell number counting from 1: the third cell stores 3.
                            Customer_RatingNumber_Map.put(questionKey, finalI + 1);
                            for (int i = 0; i < numberOfStar; i++) {
                                if (i == finalI) {
                                    temp_imageview_list.get(i).setAlpha(1.0f);
                                } else {
                                    temp_imageview_list.get(i).setAlpha(.5f);
                                }
                            }
                            Runnable r = new Runnable() {
                                public void run() {
                                    try {
                                        createResponse();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            Handler h = new Handler();
                            h.postDelayed(r, 400);
                        }
                    });
                } else if (question1.getString("shape").equals("1") && numberOfStar == 3) {
                    final ArrayList<ImageView> temp_imageview_list = imageList;

                    view2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Customer_RatingNumber_Map.put(questionKey, finalI + 1);

                            for (int i = 0; i < numberOfStar; i++) {
                                if (i == finalI) {
                                    temp_imageview_list.get(i).setAlpha(1.0f);
                                } else {
                                    temp_imageview_list.get(i).setAlpha(.5f);
                                }
                            }

                            Runnable r = new Runnable() {
                                public void run() {
                                    try {
                                        createResponse();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            Handler h = new Handler();
                            h.postDelayed(r, 400);
                        }
                    });
                } else {
                    final ArrayList<ImageView> temp_imageview_list = imageList;

                    view2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Customer_RatingNumber_Map.put(questionKey, finalI + 1);
                            // The five passes alternate between setting stars up to the tapped one
                            // active and setting every star inactive; the fifth pass is even, so
                            // the row ends with cells 0 to finalI active.
                            for (int i = 0; i < 5; i++) {
                                if (i % 2 == 0) {
                                    for (int j = 0; j < numberOfStar; j++) {
                                        if (j < finalI + 1) {
                                            temp_imageview_list.get(j).setImageResource(R.drawable.star_active);
                                        } else {
                                            temp_imageview_list.get(j).setImageResource(R.drawable.star_inactive);
                                        }
                                    }

                                } else {

                                    for (int j = 0; j < numberOfStar; j++) {
                                        if (j < finalI + 1) {
                                            temp_imageview_list.get(j).setImageResource(R.drawable.star_inactive);
                                        } else {
                                            temp_imageview_list.get(j).setImageResource(R.drawable.star_inactive);
                                        }
                                    }
                                }
                            }
                            Runnable r = new Runnable() {
                                public void run() {
                                    try {
                                        createResponse();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            Handler h = new Handler();
                            h.postDelayed(r, 400);
                        }
                    });
                }
            } else {
                // NPS rows put the first and last labels in the shared bar below the boxes.
                final ArrayList<TextView> tempBackgroundColorTextView = textViewLinearLayoutArrayList;
                RelativeLayout linearLayout = view.findViewById(R.id.nps_bottom_text);
                TextView nps_left = linearLayout.findViewById(R.id.nps_bottom_text_left);
                TextView nps_right = linearLayout.findViewById(R.id.nps_bottom_text_right);
                linearLayout.setVisibility(View.VISIBLE);
                if (background_image_exist) {
                    nps_left.setTextColor(Color.parseColor("#FFFFFF"));
                    nps_right.setTextColor(Color.parseColor("#FFFFFF"));
                }
                if (i == 0) {
                    if (star_text != null && star_text.length > 0 && i < star_text.length) {
                        if (star_text[i] == null || star_text[i].equals("null")) {

                        } else {
                            nps_left.setText(star_text[i]);
                        }
                    }
                } else if (i == numberOfStar - 1) {
                    if (star_text != null && star_text.length > 0 && i < star_text.length) {
                        if (star_text[i] == null || star_text[i].equals("null")) {

                        } else {
                            nps_right.setText(star_text[i]);
                        }
                    }
                }
                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Customer_RatingNumber_Map.put(questionKey, finalI + 1);
                        for (int i = 0; i < numberOfStar; i++) {
                            // The tapped box gets a solid fill and the others go back to the
                            // outline style.
                            TextView numberBox = tempBackgroundColorTextView.get(i);
                            if (i == finalI) {
                                if (background_image_exist) {
                                    numberBox.setBackgroundColor(getResources().getColor(R.color.white));
                                    numberBox.setTextColor(getResources().getColor(R.color.black));

                                } else {
                                    numberBox.setBackgroundResource(R.color.graydark);
                                    numberBox.setTextColor(getResources().getColor(R.color.white));
                                }
                            } else {
                                if (background_image_exist) {
                                    numberBox.setBackgroundResource(R.drawable.circlepoint_textbox_transparent);
                                    numberBox.setTextColor(Color.WHITE);
                                } else {
                                    numberBox.setBackgroundResource(R.drawable.circlepoint_textbox);
                                    numberBox.setTextColor(getResources().getColor(R.color.graydark));
                                }

                            }
                        }
                        Runnable r = new Runnable() {
                            public void run() {
                                try {
                                    createResponse();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        Handler h = new Handler();
                        h.postDelayed(r, 400);
                    }
                });
            }
            // Each list gets one entry per cell, in order, which the tap handlers and the restore
            // below index by cell number.
            if (question1.getString("isNps").equals("1")) {
                textViewLinearLayoutArrayList.add(num_txt);
            } else {
                imageList.add(imageView);
            }
            ratingBar_root.addView(view2);
        }
        // Only a non-zero stored value is drawn: the NPS box at that number is filled, faces get
        // their opacity, and stars fill up to the value.
        if (Customer_RatingNumber_Map.get(question_id) != null && Customer_RatingNumber_Map.get(question_id) != 0) {
            for (int i = 0; i < numberOfStar; i++) {
                if (question1.getString("isNps").equals("1")) {
                    TextView tempTextView = textViewLinearLayoutArrayList.get(Customer_RatingNumber_Map.get(question_id) - 1);
                    if (background_image_exist) {
                        tempTextView.setBackgroundColor(getResources().getColor(R.color.white));
                        tempTextView.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        tempTextView.setBackgroundResource(R.color.graydark);
                        tempTextView.setTextColor(getResources().getColor(R.color.white));
                    }

                } else if (question1.getString("shape").equals("1") && numberOfStar == 5) {
                    if (i == Customer_RatingNumber_Map.get(question_id) - 1) {
                        imageList.get(i).setAlpha(1.0f);
                    } else {
                        imageList.get(i).setAlpha(.5f);
                    }
                } else if (question1.getString("shape").equals("1") && numberOfStar == 3) {
                    if (i == Customer_RatingNumber_Map.get(question_id) - 1) {
                        imageList.get(i).setAlpha(1.0f);
                    } else {
                        imageList.get(i).setAlpha(.5f);
                    }
                } else if (i < Customer_RatingNumber_Map.get(question_id)) {
                    imageList.get(i).setImageResource(R.drawable.star_active);
                } else {
                    imageList.get(i).setImageResource(R.drawable.star_inactive);
                }
            }
        }

        // The icon list is stored under the question being rendered.
        Customer_Ratingbar_Map.put(question_id, imageList);
        choiceView.addView(view);
    }

    /**
     * Board-style ranking with a single column of draggable cards whose items pair choice id and
     * text. The adapter is reused from RankType_Map when present, so the order survives a rebuild.
     */
    private void gen_ranking(JSONArray jsonArray) throws JSONException {
        View view=inflater.inflate(R.layout.board_layout, null);
        mBoardView = view.findViewById(R.id.board_view);
        mBoardView.setSnapToColumnsWhenScrolling(true);
        mBoardView.setSnapToColumnWhenDragging(true);
        mBoardView.setSnapDragItemToTouch(true);

        mBoardView.setCustomDragItem(new MyDragItem(this, R.layout.column_item));
        mBoardView.setCustomColumnDragItem(new MyColumnDragItem(this, R.layout.column_drag_layout));
        mBoardView.setSnapToColumnInLandscape(false);
        mBoardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER);

        mBoardView.setBoardCallback(new BoardView.BoardCallback() {
            @Override
            public boolean canDragItemAtPosition(int column, int dragPosition) {
                return true;
            }

            @Override
            public boolean canDropItemAtPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
                return true;
            }
        });
        choiceView.addView(view);
        ArrayList<Pair<Long, String>> mItemArray = new ArrayList<>();
        for (int ii = 0; ii < jsonArray.length(); ii++) {
            JSONObject choice = jsonArray.getJSONObject(ii);
            mItemArray.add(new Pair<>(Long.parseLong(choice.getString("id")), choice.getString("choice")));
        }
        if (RankType_Map.get(question_id) != null) {
            listAdapter = RankType_Map.get(question_id);
        } else {
            listAdapter = new ItemAdapter(mItemArray, R.layout.column_item, R.id.item_layout, true);
        }
        mBoardView.addColumn(listAdapter, null, null, false);
        RankType_Map.put(question_id, listAdapter);

    }

    /**
     * Ranking in a RecyclerView. The adapter is built from (choice id, text) pairs on first render
     * and reused after, and createResponse reads the ranked items from it through getItemArray. A
     * new ItemTouchHelper with SimpleItemTouchHelperCallback is attached on each render and kept
     * in mItemTouchHelper for onStartDrag.
     */
    private void gen_ranking_1(JSONArray jsonArray) throws JSONException {
        View view = inflater.inflate(R.layout.board_ranking_layout, null);
        RecyclerListAdapter adapter;
        if (RankTypeRecycler_Map.get(question_id) != null) {
            adapter = RankTypeRecycler_Map.get(question_id);
        } else {
            ArrayList<Pair<Long, String>> mItemArray = new ArrayList<>();
            for (int ii = 0; ii < jsonArray.length(); ii++) {
                JSONObject choice = jsonArray.getJSONObject(ii);
                mItemArray.add(new Pair<>(Long.parseLong(choice.getString("id")), choice.getString("choice")));
            }
            adapter = new RecyclerListAdapter(this, this, mItemArray, background_image_exist);
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the list scrolls together with the surrounding page.
        recyclerView.setNestedScrollingEnabled(false);
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        choiceView.addView(view);
        RankTypeRecycler_Map.put(question_id, adapter);
    }

    /**
     * Platform CheckBox pairs, two per row. On a rebuild it copies id, text and checked state from
     * the stored boxes; otherwise it builds them from the choice JSON.
     */
    public void gen_checkbox(JSONArray jsonArray) throws JSONException {
        CheckBoxMap = new ArrayList<CheckBox>();
        if (CheckBox_Map.get(question_id) != null) {
            ArrayList<CheckBox> temp = new ArrayList<CheckBox>();
            temp = CheckBox_Map.get(question_id);
            for (int ii = 0; ii < temp.size(); ii += 2) {
                final View checkbox = inflater.inflate(R.layout.checkbox_lay, null);
                final CheckBox checkBox1 = checkbox.findViewById(R.id.checkbox1);
                CheckBox temp1 = temp.get(ii);
                checkBox1.setId(temp1.getId());
                checkBox1.setText(temp1.getText());
                checkBox1.setChecked(temp1.isChecked());
                if (ii + 1 < temp.size()) {
                    final CheckBox checkBox2 = checkbox.findViewById(R.id.checkbox2);
                    CheckBox temp2 = temp.get(ii + 1);
                    checkBox2.setId(temp2.getId());
                    checkBox2.setText(temp2.getText());
                    checkBox2.setChecked(temp2.isChecked());

                }
                choiceView.addView(checkbox);
                CheckBoxMap.add(checkBox1);

            }
            CheckBox_Map.put(question_id, CheckBoxMap);
        } else {
            for (int i = 0; i < jsonArray.length(); i += 2) {
                View checkbox = inflater.inflate(R.layout.checkbox_lay, null);
                final CheckBox checkBox1 = checkbox.findViewById(R.id.checkbox1);
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                checkBox1.setId(Integer.valueOf(jsonObject.getString("id")));
                checkBox1.setText(jsonObject.getString("choice"));
                if (i + 1 < jsonArray.length()) {
                    final CheckBox checkBox2 = checkbox.findViewById(R.id.checkbox2);
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i + 1);

                    checkBox2.setId(Integer.valueOf(jsonObject2.getString("id")));
                    checkBox2.setText(jsonObject2.getString("choice"));
                }
                CheckBoxMap.add(checkBox1);
                choiceView.addView(checkbox);
            }
            CheckBox_Map.put(question_id, CheckBoxMap);
        }
    }

    /**
     * Drop-down of StringWithTag items where item 0 is -Select- with tag 0. Spinner_Map keeps
     * position text and tag per question id; each selection records them, and every selection
     * after the first callback posts createResponse. The put at the end runs right after any
     * restore and sets position 0; later selection callbacks overwrite it.
     */
    public void gen_spinner(final List<StringWithTag> list) throws JSONException {
        final boolean[] firstSelection = {true};
        final View view1 = inflater.inflate(R.layout.spinner_lay, null);
        final MySpinner spinner = view1.findViewById(R.id.spinner);
        ArrayAdapter<StringWithTag> ad1 = new ArrayAdapter<StringWithTag>(this, R.layout.textview_lay_spinner, list);
        TextView mandatory = view1.findViewById(R.id.mandatory);
        // The marker id is question_id * 1000, which createResponse looks up.
        mandatory.setId(Integer.valueOf(question_id) * 1000);

        ad1.setDropDownViewResource(R.layout.textview_lay_spinner);

        spinner.setAdapter(ad1);
        // The spinner id equals question_id, so the keys written in the callbacks match the
        // question.
        spinner.setId(Integer.valueOf(question_id));
        choiceView.addView(view1);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the selected position as text together with the item's tag, its choice
                // id.
                Spinner_Map.put(String.valueOf(spinner.getId()), new StringWithTag(String.valueOf(position), ((StringWithTag) parent.getItemAtPosition(position)).tag));
                if (background_image_exist) {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                }
                // the first call comes from the initial selection, not from the user
                if (!firstSelection[0]) {
                    Runnable r = new Runnable() {
                        public void run() {
                            try {
                                createResponse();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    Handler h = new Handler();
                    h.postDelayed(r, 400);
                } else {
                    firstSelection[0] = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the entry falls back to position 0, which counts as
                // unanswered.
                Spinner_Map.put(String.valueOf(spinner.getId()), new StringWithTag("0", ((StringWithTag) parent.getItemAtPosition(0)).tag));
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            createResponse();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                Handler h = new Handler();
                h.postDelayed(r, 400);
            }
        });
        if (Spinner_Map.get(question_id) != null) {
            spinner.setSelection(Integer.parseInt(String.valueOf(Spinner_Map.get(question_id).string)));
        }
        Spinner_Map.put(question_id, new StringWithTag("0", ad1.getItem(0).tag));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (StoredSharedpreferences.getInstance(this).getBoolean("open_in_kiosk")) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
    }

    /**
     * True if any character is upper case; "" gives false.
     */
    private static boolean checkForCaps(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isUpperCase(c))
                return true;
        }
        return false;
    }

    /**
     * True if any character is lower case; "" gives false.
     */
    private static boolean checkForSmall(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLowerCase(c))
                return true;
        }
        return false;
    }

    /**
     * True if any character is a digit; "" gives false.
     */
    private static boolean checkForNumber(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isDigit(c))
                return true;
        }
        return false;
    }

    /**
     * Anything outside ASCII letters and digits counts as special, spaces and accented letters
     * included: "ab c" and "é" return true, "" returns false.
     */
    private static boolean checkForSpecialCharacter(String value) {
        if (value.matches("[a-zA-Z0-9]*"))
            return false;
        else
            return true;
    }

    /**
     * Validates each top-level question on the current screen, plus its rating children, writes
     * valid answers into answer and decides whether to advance. readyToMove turns false for a
     * missing required answer or a broken text rule; allQuestionsAnswered turns false for any
     * unanswered question. A Next tap advances when readyToMove holds, and any call advances once
     * everything is answered, which is how the delayed calls from pickers, radios, drop-downs and
     * ratings move on by themselves. Passing the last question submits.
     */
    public void createResponse() throws JSONException {
        readyToMove = true;
        boolean allQuestionsAnswered = true;

        for (int a = 0; a < group_no_temp_list.size(); a++) {
            // Reloads type, id, required flag and text rules for this question, because rendering
            // left them set to the last question rendered.
            setPropertiesIWithId(group_no_temp_list.get(a));
            if (question_type_id.equals("1")) {
                // A text question must have been rendered, since only EditText_Map supplies its
                // text.
                EditText editText = EditText_Map.get(question_id);
                String questionAnswer = editText.getText().toString().trim();
                if (questionAnswer.equals("")) {
                    allQuestionsAnswered = false;

                }
                // Checks run in order and the first failure wins: required but empty, then small
                // letters, capitals, digits and special characters when each is disallowed ("0").
                // With small letters disallowed, "Abc" fails with the small-letter toast. An empty
                // optional answer passes every check and is stored as "".
                if (required.equals("1") && questionAnswer.equals("")) {
                    readyToMove = false;
                    if (nextButtonClick) {
                        TextView view = parentView.findViewById(Integer.valueOf(question_id) * 1000);
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    allQuestionsAnswered = false;
                } else if (response_small_letters_allowed.equals("0") && checkForSmall(questionAnswer)) {
                    readyToMove = false;
                    Toast.makeText(this, "Small letter not allowed.", Toast.LENGTH_SHORT).show();
                    allQuestionsAnswered = false;
                } else if (response_capital_letters_allowed.equals("0") && checkForCaps(questionAnswer)) {
                    readyToMove = false;

                    Toast.makeText(this, "Capital letter not allowed.", Toast.LENGTH_SHORT).show();
                    allQuestionsAnswered = false;
                } else if (response_numbers_allowed.equals("0") && checkForNumber(questionAnswer)) {
                    readyToMove = false;

                    Toast.makeText(this, "Digits not allowed.", Toast.LENGTH_SHORT).show();
                    allQuestionsAnswered = false;
                } else if (response_special_charaters_allowed.equals("0") && checkForSpecialCharacter(questionAnswer)) {
                    readyToMove = false;

                    Toast.makeText(this, "Special Character Not allowed.", Toast.LENGTH_SHORT).show();
                    allQuestionsAnswered = false;
                } else {
                    answer.put(question_id, EditText_Map.get(question_id).getText().toString().trim());
                    TextView view = parentView.findViewById(Integer.valueOf(question_id) * 1000);
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
            } else if (question_type_id.equals("2")) {
                // Ticked ids are stored as a JSON array of strings; an optional question with
                // nothing ticked stores "".
                JSONArray choices = new JSONArray();
                List<String> tempselectedChoices = Checkedanswerid_Map.get(question_id);
                if (tempselectedChoices != null && tempselectedChoices.size() > 0) {
                    for (int q = 0; q < tempselectedChoices.size(); q++) {
                        choices.put(tempselectedChoices.get(q));
                    }
                }
                if (tempselectedChoices == null || tempselectedChoices.size() == 0) {
                    allQuestionsAnswered = false;
                }
                if (required.equals("1") && (tempselectedChoices == null || tempselectedChoices.size() == 0)) {
                    readyToMove = false;
                    if (nextButtonClick) {
                        TextView view = parentView.findViewById(Integer.valueOf(question_id) * 1000);
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (tempselectedChoices == null || tempselectedChoices.size() == 0) {
                        answer.put(question_id, "");
                    } else {
                        answer.put(question_id, choices);
                    }
                    TextView view = parentView.findViewById(Integer.valueOf(question_id) * 1000);
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (question_type_id.equals("3")) {
                // A missing or 0 entry means no choice. An optional question then stores "0";
                // otherwise the choice id is stored as a number.
                if (RadioGroupNumber_Map.get(question_id) == null || RadioGroupNumber_Map.get(question_id) == 0) {
                    allQuestionsAnswered = false;
                }
                if (required.equals("1") && (RadioGroupNumber_Map.get(question_id) == null || RadioGroupNumber_Map.get(question_id) == 0)) {
                    readyToMove = false;
                    if (nextButtonClick) {
                        TextView view = parentView.findViewById(Integer.valueOf(question_id) * 1000);
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    answer.put(question_id, RadioGroupNumber_Map.get(question_id));
                    if (RadioGroupNumber_Map.get(question_id) == null || RadioGroupNumber_Map.get(question_id) == 0) {
                        answer.put(question_id, "0");
                    }

                    TextView view = parentView.findViewById(Integer.valueOf(question_id) * 1000);
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }

                }
            } else if (question_type_id.equals("4")) {
                // The entry exists once gen_spinner has run. Position "0" is -Select-, and the
                // stored answer is the chosen item's tag, its choice id.
                StringWithTag temp = Spinner_Map.get(question_id);
                if (temp.string.equals("0")) {
                    allQuestionsAnswered = false;
                }
                if (required.equals("1") && temp.string.equals("0")) {
                    readyToMove = false;
                    if (nextButtonClick) {
                        TextView view = parentView.findViewById(Integer.valueOf(question_id) * 1000);
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    answer.put(question_id, Spinner_Map.get(question_id).tag);
                    TextView view = parentView.findViewById(Integer.valueOf(question_id) * 1000);
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (question_type_id.equals("5")) {
                // Comparing with 0f unboxes the Integer, so 0 counts as no rating; the stored
                // value is the 1-based cell index.
                Integer ratingValue = Customer_RatingNumber_Map.get(question_id);
                if (ratingValue == null || ratingValue == 0f) {
                    allQuestionsAnswered = false;
                }
                if (required.equals("1") && (ratingValue == null || ratingValue == .0f)) {
                    readyToMove = false;
                    if (nextButtonClick) {
                        TextView view = parentView.findViewById(Integer.valueOf(question_id) * 1000);
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    answer.put(question_id, ratingValue);
                    TextView view = parentView.findViewById(Integer.valueOf(question_id) * 1000);
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (question_type_id.equals("6")) {
                // A ranking never counts as unanswered: the choice ids, as strings in the order
                // getItemArray returns, are always stored.
                JSONArray choices = new JSONArray();
                ArrayList<Pair<Long, String>> rankedItems = RankTypeRecycler_Map.get(question_id).getItemArray();
                for (int k = 0; k < rankedItems.size(); k++) {
                    choices.put(String.valueOf(rankedItems.get(k).first));
                }
                answer.put(question_id, choices);
            } else if (question_type_id.equals("7")) {
                // Builds a new {timeInput, dateInput} object. Time text HH:mm:ss becomes HH:mm:00
                // and a part never picked is "". A picked date is parsed and formatted back to
                // yyyy-MM-dd.
                Calendar calendar = Calendar.getInstance();
                JSONObject timeObject = new JSONObject();
                EditText timeEditText = TimePicker_Map.get(question_id);
                if (timeEditText != null) {
                    String timeInput[] = timeEditText.getText().toString().split(":");
                    timeObject.put("timeInput", timeInput[0] + ":" + timeInput[1] + ":00");
                } else {
                    timeObject.put("timeInput", "");
                }
                EditText dateEditText = DatePicker_Map.get(question_id);
                // Unanswered when an enabled part has no picked value.
                if ((dateEditText == null && use_date.equals("1")) || (timeEditText == null && use_time.equals("1"))) {
                    allQuestionsAnswered = false;
                }
                // For a required question with any enabled part picked, both markers are hidden
                // first; the checks below show again, on a Next tap, the one still missing.
                if (required.equals("1") && (use_date.equals("1") && !(dateEditText == null) || (use_time.equals("1") && !(timeEditText == null)))) {
                    TextView view = parentView.findViewById(Integer.valueOf(question_id) * 1000 + 1);
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    TextView view1 = parentView.findViewById(Integer.valueOf(question_id) * 1000 + 2);
                    if (view1 != null) {
                        view1.setVisibility(View.INVISIBLE);
                    }
                }
                if (required.equals("1") && dateEditText == null && use_date.equals("1")) {
                    readyToMove = false;
                    if (nextButtonClick) {
                        TextView view = parentView.findViewById(Integer.valueOf(question_id) * 1000 + 1);
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (required.equals("1") && timeEditText == null && use_time.equals("1")) {
                    readyToMove = false;
                    if (nextButtonClick) {
                        TextView view = parentView.findViewById(Integer.valueOf(question_id) * 1000 + 2);
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!(dateEditText == null)) {
                    String temp3 = dateEditText.getText().toString();
                    String split1[] = temp3.split("-");
                    calendar.set(Integer.valueOf(split1[0]).intValue(), Integer.valueOf(split1[1]).intValue() - 1, Integer.valueOf(split1[2]).intValue());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String formatedDate = dateFormat.format(calendar.getTime());
                    timeObject.put("dateInput", formatedDate);
                } else {
                    timeObject.put("dateInput", "");
                }
                answer.put(question_id, timeObject);
            } else if (question_type_id.equals("8")) {
                // Stored as a one-element JSON array holding the Base64 PNG of the scaled bitmap;
                // an optional question with no image stores "".
                if (FileType_Map.get(question_id) == null) {
                    allQuestionsAnswered = false;
                }
                if (required.equals("1") && FileType_Map.get(question_id) == null) {
                    readyToMove = false;
                    if (nextButtonClick) {
                        TextView view = parentView.findViewById(Integer.valueOf(question_id) * 1000);
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (FileType_Map.get(question_id) != null) {
                        JSONArray imageBase = new JSONArray();
                        imageBase.put(encodeTobase64(FileType_Map.get(question_id)));
                        answer.put(question_id, imageBase);
                    } else {
                        answer.put(question_id, "");
                    }

                }
            }
            // Rating children of this question are checked too. A missing required rating blocks
            // only on a Next tap and shows "Required."; otherwise the value is stored, and putting
            // a null value removes that key from answer.
            String main_question_qid = question_id;
            for (int i = 0; i < parentChildMapping.size(); i++) {
                if (main_question_qid.equals(parentChildMapping.get(parentChildMapping.keySet().toArray()[i]))) {
                    JSONObject question_to_generate = questionJson_Map.get(parentChildMapping.keySet().toArray()[i]);
                    question_type_id = question_to_generate.getString("question_type_id");
                    question_id = question_to_generate.getString("id");
                    required = question_to_generate.getString("isCompulsory");
                    if (question_type_id.equals("5")) {
                        Integer ratingValue = Customer_RatingNumber_Map.get(question_id);
                        if (ratingValue == null || ratingValue == .0f) {
                            allQuestionsAnswered = false;
                        }
                        if (required.equals("1") && (ratingValue == null || ratingValue == .0f) && nextButtonClick) {
                            readyToMove = false;
                            Toast.makeText(this, "Required.", Toast.LENGTH_SHORT).show();
                        } else {
                            answer.put(question_id, ratingValue);
                        }
                    }
                }
            }
        }
        // Advances after a Next tap that passed validation, or whenever everything on the screen
        // is answered.
        if ((nextButtonClick && readyToMove) || allQuestionsAnswered) {
            move++;
            if (move < questionnaireArrayWithoutChild.length()) {
                next_move();
                // The new page slides in from the right.
                slideToLeft(parentScroll);
            } else {
                submitResponse();
            }
        }
        // The toast shows only for a Next tap, not for the delayed automatic checks.
        if (nextButtonClick && !readyToMove) {
            Toast.makeText(this, "Some mandatory answers not given.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Guards submitResponse so one run submits at most once; initialise_page resets it.
     */
    boolean responseSubmitted;

    /**
     * Builds the payload from form id, start and submit times, time zone, device id, answers, and
     * either the collected lat and lon or empty strings. Offline, or with auto_upload off, it adds
     * the payload to the "offlineData" map in preferences and shows the thank-you page; otherwise
     * SendDataToServer posts it. The flag is set in both cases.
     */
    public void submitResponse() throws JSONException {
        if (!responseSubmitted) {
            JSONObject submitObject = new JSONObject();

            // The form id comes from preferences, the same value used to load the form.
            submitObject.put("surveyform_id", StoredSharedpreferences.getInstance(this).getString("surveyform_id"));
            submitObject.put("start_time", start_time);
            submitObject.put("timezone", Utility.timeZone());
            submitObject.put("device_id", Utility.getDeviceId(this));
            submitObject.put("answer", answer);
            submit_time = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
            submitObject.put("submit_time", submit_time);
            if (!take_location) {
                submitObject.put("latitude", "");
                submitObject.put("longitude", "");
            } else {
                    // lat and lon may still be "" if no fix has arrived.
                    submitObject.put("latitude", lat);
                    submitObject.put("longitude", lon);
            }
            // The response is stored offline when there is no connection or the auto_upload
            // setting is off.
            if (!Utility.isOnline(this) || !StoredSharedpreferences.getInstance(this).getBoolean("auto_upload")) {
                // offlineData is a JSON object keyed by a yyyyMMddHHmmssSSS time stamp whose
                // values are payload strings. offlineDataCount is set to the entry count after the
                // add, so 2 stored entries give 3.
                String temp = StoredSharedpreferences.getInstance(Question_answer.this).getString("offlineData");
                JSONObject offlineDataJson;
                if (!temp.equals("") && !temp.equals("{}")) {
                    offlineDataJson = new JSONObject(temp);
                } else {
                    offlineDataJson = new JSONObject();
                }
                StoredSharedpreferences.getInstance(Question_answer.this).putInt("offlineDataCount", (offlineDataJson.length() + 1));
                DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                offlineDataJson.put(df.format(new Date()), submitObject.toString());
                StoredSharedpreferences.getInstance(Question_answer.this).putString("offlineData", offlineDataJson.toString());
                Intent intent = new Intent(getApplicationContext(), ThankYouPage.class);
                intent.putExtra("thankyoumessage", "Thank You For Taking The Feedback!");
                intent.putExtra("submit_reponse", "Responses Stored Offline Successfully.");
                startActivity(intent);
                finish();
            } else {
                SendDataToServer(submitObject);
            }
            responseSubmitted = true;
        }
    }

    /**
     * Posts the payload as JSON to QuestionnaireSubmitUrl with the same Basic auth header, 20 s
     * timeout and single-attempt policy as checkKioskExitPin. status true shows the cloud-success
     * page. status false saves the payload under "offlineDataWrongResponse" and also queues it in
     * "offlineData", shows the server's msg and then the thank-you page. A network error queues it
     * in "offlineData". A response without a status key only prints the exception and leaves the
     * activity open.
     */
    public void SendDataToServer(final JSONObject jsonObject) {
        try {
            final AlertDialog progressDialog = new SpotsDialog.Builder().setContext(this).setMessage("Submitting response...").setCancelable(false).build();
            if (!Question_answer.this.isFinishing()) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
            // Above API 19 the request goes on this queue; on API 16–19 on the TLS queue below.
            RequestQueue queue = android.os.Build.VERSION.SDK_INT > 19 ? Volley.newRequestQueue(this) : null;
            final String requestBody = jsonObject.toString();
            Log.d("requestBody", requestBody);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.QuestionnaireSubmitUrl, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!Question_answer.this.isFinishing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                    try {
                        if (response.getBoolean("status")) {
                            Intent intent = new Intent(getApplicationContext(), ThankYouPage.class);
                            intent.putExtra("thankyoumessage", "Thank You For Taking The Feedback!");
                            intent.putExtra("submit_reponse", "Responses Stored On Cloud Successfully.");
                            startActivity(intent);
                            finish();
                        } else {
                            // The rejected payload is kept in its own map, with its own count,
                            // alongside the normal offline queue.
                            String storedWrongResponses = StoredSharedpreferences.getInstance(Question_answer.this).getString("offlineDataWrongResponse");
                            JSONObject wrongResponsesJson;
                            if (!storedWrongResponses.equals("") && !storedWrongResponses.equals("{}")) {
                                wrongResponsesJson = new JSONObject(storedWrongResponses);
                            } else {
                                wrongResponsesJson = new JSONObject();
                            }
                            StoredSharedpreferences.getInstance(Question_answer.this).putInt("offlineDataWrongResponseCount", (wrongResponsesJson.length() + 1));
                            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                            wrongResponsesJson.put(df.format(new Date()), jsonObject.toString());
                            StoredSharedpreferences.getInstance(Question_answer.this).putString("offlineDataWrongResponse", wrongResponsesJson.toString());

                            Toast.makeText(Question_answer.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            String storedOfflineData = StoredSharedpreferences.getInstance(Question_answer.this).getString("offlineData");
                            JSONObject offlineDataJson;
                            if (!storedOfflineData.equals("") && !storedOfflineData.equals("{}")) {
                                offlineDataJson = new JSONObject(storedOfflineData);
                            } else {
                                offlineDataJson = new JSONObject();
                            }
                            StoredSharedpreferences.getInstance(Question_answer.this).putInt("offlineDataCount", (offlineDataJson.length() + 1));
                            offlineDataJson.put(df.format(new Date()), jsonObject.toString());
                            StoredSharedpreferences.getInstance(Question_answer.this).putString("offlineData", offlineDataJson.toString());
                            Intent intent = new Intent(getApplicationContext(), ThankYouPage.class);
                            intent.putExtra("thankyoumessage", "Thank You For Taking The Feedback!");
                            intent.putExtra("submit_reponse", "Problem saving response. Responses Stored Offline Successfully.");
                            startActivity(intent);
                            finish();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                    if (!Question_answer.this.isFinishing()) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                    // Network errors queue the payload in the same offline map and count as
                    // submitPayload does when offline.
                    String storedOfflineData = StoredSharedpreferences.getInstance(Question_answer.this).getString("offlineData");
                    JSONObject offlineDataJson = null;
                    if (!storedOfflineData.equals("") && !storedOfflineData.equals("{}")) {
                        try {
                            offlineDataJson = new JSONObject(storedOfflineData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        offlineDataJson = new JSONObject();
                    }
                    StoredSharedpreferences.getInstance(Question_answer.this).putInt("offlineDataCount", (offlineDataJson.length() + 1));
                    DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                    try {
                        offlineDataJson.put(df.format(new Date()), jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StoredSharedpreferences.getInstance(Question_answer.this).putString("offlineData", offlineDataJson.toString());
                    Intent intent = new Intent(getApplicationContext(), ThankYouPage.class);
                    intent.putExtra("thankyoumessage", "Thank You For Taking The Feedback!");
                    intent.putExtra("submit_reponse", "Server not responding. response Stored Offline Successfully.");
                    startActivity(intent);
                    finish();
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() {
                    try {
                        // The body is requestBody encoded as UTF-8, the same text as the
                        // JSONObject given to the request.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    String creds = Constant.api_credentials;
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    params.put("Authorization", auth);
                    return params;
                }
            };
            // As in checkKioskExitPin, retry rethrows at once, so one failed attempt goes straight
            // to the error listener.
            jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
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
            // On API 16 to 19 the request goes through a queue built on TLSSocketFactory; newer
            // releases use the queue created above.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN &&
                    android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) { //Build.VERSION_CODES.JELLY_BEAN is 16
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
                RequestQueue mQueue = Volley.newRequestQueue(this, (HttpStack) hurlStack);
                Utility.stopWhenFinished(mQueue);
                mQueue.add(jsonObjectRequest);
            } else {
                RequestQueue mQueue = queue;
                Utility.stopWhenFinished(mQueue);
                mQueue.add(jsonObjectRequest);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes to FirstActivity and ends the survey without saving the answers.
     */
    public void gohome(View v) {
        startActivity(new Intent(getApplicationContext(), FirstActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(Question_answer.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog_simple);
        final TextView text1 = (TextView) dialog.findViewById(R.id.text1);
        text1.setText("Restart Survey");
        final TextView text2 = (TextView) dialog.findViewById(R.id.text2);
        text2.setText("Cancel");
        final TextView text3 = (TextView) dialog.findViewById(R.id.text3);
        text3.setVisibility(View.GONE);
        final TextView text4 = (TextView) dialog.findViewById(R.id.text4);
        text4.setVisibility(View.GONE);
        dialog.setCancelable(false);
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Question_answer.this, Question_answer.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * Same animation as slideToLeft.
     */
    public void slideToLeftVisible(View view) {
        TranslateAnimation animate = new TranslateAnimation(view.getWidth(), 0, 0, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * Starts the view one full width to the right and moves it into place over 500 ms;
     * setFillAfter keeps it at the end position.
     */
    public void slideToLeft(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                view.getWidth(),
                0,
                0,
                0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * Mirror of slideToLeft: the view enters from one width to the left. next_move uses it when
     * back_q rebuilds a screen.
     */
    public void slideToRight(View view) {
        TranslateAnimation animate = new TranslateAnimation(
                -view.getWidth(),
                0,
                0,
                0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }


    @Override
    protected void onDestroy() {

        // lets the background tasks know the activity is gone
        activityRunning = false;
        // The location updates asked for a saveLocation form end with the survey.
        locationManager1.removeUpdates(locationListener1);
        super.onDestroy();
    }

    /**
     * Downloads a bitmap from the first URL on a worker thread behind a dialog that can't be
     * cancelled. It saves the bitmap as PNG to background_image_path_<form id> in the survey
     * directory, stores that path in preferences under the same key, and sets the bitmap as the
     * root view's background. Errors while saving are caught and dropped.
     */
    class RetrieveFeedTask extends AsyncTask<String, Void, Bitmap> {
        final AlertDialog progressDialog = new SpotsDialog.Builder().setContext(Question_answer.this).setMessage("Loading...").setCancelable(false).build();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Question_answer.this.isFinishing()) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
        }

        private Exception exception;

        /**
         * Runs off the main thread; any IOException yields null.
         */
        protected Bitmap doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                return myBitmap;
            } catch (IOException e) {
                // Log exception
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(Bitmap data) {
            try {
                File dir = new File(getExternalFilesDir(null) + File.separator + Constant.fynzo_survey_dir);
                if (!dir.isDirectory()) {
                    dir.mkdir();
                }
                File file = new File(getExternalFilesDir(null) + File.separator + Constant.fynzo_survey_dir + File.separator + "background_image_path_" + StoredSharedpreferences.getInstance(Question_answer.this).getString("surveyform_id"));
                FileOutputStream outStream = new FileOutputStream(file);
                data.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.close();
                StoredSharedpreferences.getInstance(Question_answer.this).putString("background_image_path_" + StoredSharedpreferences.getInstance(Question_answer.this).getString("surveyform_id"), file.getAbsolutePath());
                if (file.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    rootView.setBackground(new BitmapDrawable(getResources(), myBitmap));
                }
            } catch (Exception e) {

            }
            if (!Question_answer.this.isFinishing()) {
                // The dialog is closed only while the activity is still running.
                if (progressDialog != null && activityRunning) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Receives platform network and GPS fixes requested in getSurveyQuestionOffline and
     * onRequestPermissionsResult. Each fix overwrites lat and lon, the same fields the fused
     * listener writes.
     */
    private class MyLocationListener implements android.location.LocationListener {

        MyLocationListener() {
        }

        @Override
        public void onLocationChanged(Location loc) {
            // Both values use the default double-to-text form, e.g. "77.25".
            String longitude = "" + loc.getLongitude();
            String latitude = "" + loc.getLatitude();

            // A reverse-geocode lookup runs for each fix on the thread that delivers it and only
            // prints the locality. An IOException, for example with no network, is printed, and
            // the coordinates are still stored.
            Geocoder gcd = new Geocoder(getBaseContext(), Locale.getDefault());
            List<Address> addresses;
            try {
                addresses = gcd.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if (addresses.size() > 0) {
                    System.out.println(addresses.get(0).getLocality());
                    addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            lat = latitude;
            lon = longitude;
        }

        /**
         * Returns "lat,lon" of the latest fix, e.g. "12.5,77.25", or "," when there is none.
         */
        public String getLatLong() {
            return lat + "," + lon;
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle b) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

    }

    /**
     * Drag preview for BoardView cards: it copies the card text, matches the card's elevation and
     * adds a drag foreground. On drag start it animates the elevation up to 40 and on drop back to
     * 6, each over 250 ms.
     */
    private static class MyDragItem extends DragItem {

        MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
            ((TextView) dragView.findViewById(R.id.text)).setText(text);
            CardView dragCard = dragView.findViewById(R.id.card);
            CardView clickedCard = clickedView.findViewById(R.id.card);

            dragCard.setMaxCardElevation(40);
            dragCard.setCardElevation(clickedCard.getCardElevation());
            dragCard.setForeground(clickedView.getResources().getDrawable(R.drawable.card_view_drag_foreground));
        }

        @Override
        public void onMeasureDragView(View clickedView, View dragView) {
            CardView dragCard = dragView.findViewById(R.id.card);
            CardView clickedCard = clickedView.findViewById(R.id.card);
            // The drag view takes the clicked card's measured size plus the padding difference
            // between the two cards; with 20 px side padding on the drag card against 10 px on the
            // clicked one, the width grows by 20 px.
            int widthDiff = dragCard.getPaddingLeft() - clickedCard.getPaddingLeft() + dragCard.getPaddingRight() -
                    clickedCard.getPaddingRight();
            int heightDiff = dragCard.getPaddingTop() - clickedCard.getPaddingTop() + dragCard.getPaddingBottom() -
                    clickedCard.getPaddingBottom();
            int width = clickedView.getMeasuredWidth() + widthDiff;
            int height = clickedView.getMeasuredHeight() + heightDiff;
            dragView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            dragView.measure(widthSpec, heightSpec);
        }

        @Override
        public void onStartDragAnimation(View dragView) {
            CardView dragCard = dragView.findViewById(R.id.card);
            // The property name "CardElevation" makes the animator call CardView's
            // setCardElevation on each frame.
            ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", dragCard.getCardElevation(), 40);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(250);
            anim.start();
        }

        @Override
        public void onEndDragAnimation(View dragView) {
            CardView dragCard = dragView.findViewById(R.id.card);
            ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", dragCard.getCardElevation(), 6);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(250);
            anim.start();
        }
    }

    /**
     * Drag preview for a whole BoardView column. It copies the header text and item count and
     * builds a static copy of the visible rows, scrolls the copy so the first visible row lines
     * up, and shrinks the preview to 90% while dragging.
     */
    private static class MyColumnDragItem extends DragItem {

        MyColumnDragItem(Context context, int layoutId) {
            super(context, layoutId);
            // The column preview keeps its offset from the touch point instead of jumping under
            // the finger.
            setSnapToTouch(false);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            LinearLayout column = (LinearLayout) clickedView;
            View oldHeaderView = column.getChildAt(0);
            RecyclerView oldListView = (RecyclerView) column.getChildAt(1);

            View dragHeader = dragView.findViewById(R.id.drag_header);
            ScrollView dragListView = dragView.findViewById(R.id.drag_scroll_view);
            LinearLayout list = dragView.findViewById(R.id.drag_list);
            list.removeAllViews();

            ((TextView) dragHeader.findViewById(R.id.text)).setText(((TextView) oldHeaderView.findViewById(R.id.text)).getText());
            ((TextView) dragHeader.findViewById(R.id.item_count)).setText(((TextView) oldHeaderView.findViewById(R.id.item_count)).getText());

            for (int i = 0; i < oldListView.getChildCount(); i++) {
                View listItem = View.inflate(dragView.getContext(), R.layout.column_item, null);
                ((TextView) listItem.findViewById(R.id.text)).setText(((TextView) oldListView.getChildAt(i).findViewById(R.id.text)).getText());
                list.addView(listItem);
                if (i == 0) {
                    // A first visible row whose top is 30 px above the list gives a scroll of 30,
                    // so the copy starts at the same row offset.
                    dragListView.setScrollY(-oldListView.getChildAt(i).getTop());
                }
            }
            // Pivot at the top centre, so the 90% scale shrinks the preview toward its top edge.
            dragView.setPivotY(0);
            dragView.setPivotX(clickedView.getMeasuredWidth() / 2);
        }

        @Override
        public void onStartDragAnimation(View dragView) {
            super.onStartDragAnimation(dragView);
            dragView.animate().scaleX(0.9f).scaleY(0.9f).start();
        }

        @Override
        public void onEndDragAnimation(View dragView) {
            super.onEndDragAnimation(dragView);
            dragView.animate().scaleX(1f).scaleY(1f).start();
        }
    }
}
