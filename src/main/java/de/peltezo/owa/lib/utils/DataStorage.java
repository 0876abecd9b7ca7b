package de.peltezo.owa.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import de.peltezo.owa.lib.Constants;

/**
 * The library's values, kept in the app's shared preferences named Constants.SESSION_PREFERENCE.
 */
public final class DataStorage {

    private DataStorage() {
    }

    public static void setValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * @return the value stored under the key, or null when none is
     */
    public static String getStringValue(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void clearData(Context context) {
        preferences(context).edit().clear().apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Constants.SESSION_PREFERENCE, Context.MODE_PRIVATE);
    }
}
