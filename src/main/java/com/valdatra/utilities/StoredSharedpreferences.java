package com.valdatra.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and cached data, kept in one SharedPreferences file. getString gives ""
 * for a missing key, so callers compare the result without a null check.
 */
public class StoredSharedpreferences {

    private final SharedPreferences preferences;

    private StoredSharedpreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("valdatra_survey", Context.MODE_PRIVATE);
    }

    /** The framework keeps one SharedPreferences per file, so every instance sees the same data. */
    public static StoredSharedpreferences getInstance(Context context) {
        return new StoredSharedpreferences(context);
    }

    public String getString(String key) {
        String value = preferences.getString(key, "");
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** A null value removes the key, so getBoolean gives false again. */
    public void putBoolean(String key, Boolean value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
