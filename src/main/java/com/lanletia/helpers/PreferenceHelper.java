/*
 * Wraps one private SharedPreferences file and reads and writes typed values by key. getInstance
 * keeps one shared wrapper, using the AppController instance as context when it exists, and builds
 * a new wrapper whenever that context is not the one it holds. Every write uses apply, so the
 * value is visible to reads at once and reaches disk later. Reads return false, 0 or null when a
 * key is missing.
 */
package com.lanletia.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanletia.AppController;

/**
 * The app's preferences, one SharedPreferences file. Rebuilt when the Application changes.
 */
public class PreferenceHelper {

    private static final String PREFS_NAME = "lanletia_prefs";
    private static PreferenceHelper instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private PreferenceHelper(Context appContext) {
        this.appContext = appContext;
        this.prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context only matters before the Application exists; callers may pass a null
     * MainActivity.getInstance().
     */
    public static synchronized PreferenceHelper getInstance(Context context) {
        Context appContext = AppController.getInstance() != null ? AppController.getInstance() : context.getApplicationContext();
        // Contexts are compared by identity: a different Application object yields a new wrapper,
        // and otherwise the cached one is reused.
        if (instance == null || instance.appContext != appContext) {
            instance = new PreferenceHelper(appContext);
        }
        return instance;
    }

    public void save(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void save(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    /**
     * The getters return false or 0 for a missing key, so this is the only way here to tell an
     * absent key from a stored false or 0.
     */
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Removes every key in this file. Like the saves, the change is applied in memory at once and
     * written to disk later.
     */
    public void clearPrefs() {
        prefs.edit().clear().apply();
    }
}
