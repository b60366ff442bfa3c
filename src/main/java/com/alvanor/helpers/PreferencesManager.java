/*
 * Wraps one SharedPreferences file with typed get and set calls; each getter returns the given
 * default when the key is absent, and each setter saves through apply.
 */
package com.alvanor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One shared instance over the app's preferences, which hold every setting under the keys of
 * BasicConst.
 */
public class PreferencesManager {

    private static PreferencesManager instance = null;

    private final Context context;
    private final SharedPreferences pref;

    private PreferencesManager(Context context) {
        this.context = context;
        // This is the file name that PreferenceManager uses for its default preferences.
        pref = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Built on the application context, and built again when the process gets a new application.
     */
    public static PreferencesManager getInstance(Context context) {
        // Comparing with the application context keeps one instance across activities while
        // holding no activity.
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new PreferencesManager(context.getApplicationContext());
        return instance;
    }

    public SharedPreferences getPref() {
        return pref;
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return pref.getBoolean(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        pref.edit().putBoolean(key, value).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    public void setStringValue(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    public int getIntValue(String key, int defaultValue) {
        return pref.getInt(key, defaultValue);
    }

    public void setIntValue(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }
}
