/*
 * Thin wrapper over a single SharedPreferences file named after the package with "_preferences"
 * appended. Every instance made from this app's context opens that same file, so screens share
 * values by key. Each put applies its own one-key edit.
 */
package com.elnovex.loopingvideomaker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences, one file for every screen.
 */
public class PrefUtils {

    private final SharedPreferences preferences;

    public PrefUtils(Context context) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after a put already sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns "" for a key that was never written, as callers compare and open the value directly.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
