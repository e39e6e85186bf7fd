package com.valdatra.utilities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.RequestQueue;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Static helpers shared by the screens. */
public class Utility {

    /** A new list with the same elements, so the caller may clear and reuse the original. */
    public static ArrayList<Integer> cloneList(ArrayList<Integer> list) {
        return new ArrayList<>(list);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The form data with "questionnaire" reduced to its top-level questions; each group question
     * (type 9) gets a "child" array of the questions whose grouping_parent_qqid is its id.
     */
    public static JSONObject getJSONofParent(JSONObject data) throws JSONException {
        JSONObject result = new JSONObject(data.toString());
        JSONArray questionnaire = data.getJSONArray("questionnaire");
        JSONArray parents = new JSONArray();
        for (int i = 0; i < questionnaire.length(); i++) {
            JSONObject question = questionnaire.getJSONObject(i);
            String parentId = question.optString("grouping_parent_qqid", "0");
            if (parentId.equals("0") || parentId.equals("") || parentId.equals("null")) {
                parents.put(question);
            }
        }
        for (int i = 0; i < parents.length(); i++) {
            JSONObject parent = parents.getJSONObject(i);
            if (parent.getString("question_type_id").equals("9")) {
                JSONArray child = new JSONArray();
                for (int j = 0; j < questionnaire.length(); j++) {
                    JSONObject question = questionnaire.getJSONObject(j);
                    if (question.optString("grouping_parent_qqid").equals(parent.getString("id"))) {
                        child.put(question);
                    }
                }
                parent.put("child", child);
            }
        }
        result.put("questionnaire", parents);
        return result;
    }

    /** Today less num days, as yyyy-MM-dd in ASCII digits, as the Custom date pickers write it. */
    public static String getDateString(int num) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -num);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    /** Parses yyyy-MM-dd to midnight; on a parse failure it gives the current time. */
    public static Date getDateFromString(String date) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date result = new Date();
        try {
            result = df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String removeLastChar(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        return str.substring(0, str.length() - 1);
    }

    /** The server's "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") as dd-MM-yyyy; other text unchanged. */
    public static String parseDateToddMMyyyy(String time) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /** The number in the text, or 0 when it is not one. */
    public static float tryParse(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** The file system path of a storage document (a primary-storage tree or document uri). */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + (split.length > 1 ? "/" + split[1] : "");
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static String timeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Stops a queue made for one request once that request has finished, so its threads end. */
    public static void stopWhenFinished(final RequestQueue queue) {
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop();
        });
    }
}
