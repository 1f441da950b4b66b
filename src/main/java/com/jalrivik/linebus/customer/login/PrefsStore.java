/*
 * Reads and writes ints and strings in one private SharedPreferences file, which is opened by name
 * on every call, through a lazily created shared instance. Reads fall back to 0 or an empty
 * string, so a missing key looks the same as a stored 0 or empty string. Writes use apply, which
 * updates the in-memory values at once and saves to disk in the background without reporting a
 * failure.
 */
package com.jalrivik.linebus.customer.login;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static PrefsStore instance;

    /**
     * Created on the first call; every later call returns the same object.
     */
    public static PrefsStore getInstance() {
        if (instance == null) {
            instance = new PrefsStore();
        }

        return instance;
    }

    public int getInt(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("gunther-customer-common", Context.MODE_PRIVATE);
        return preferences.getInt(key, 0);
    }

    public String getString(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("gunther-customer-common", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public void putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences("gunther-customer-common", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("gunther-customer-common", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("gunther-customer-common", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
