package com.zenlafen.guards.tools;

import android.content.Context;
import android.content.SharedPreferences;

// Ints are kept as text: their readers (mysex) use getString.
public class PrefsUtil {
    /**
     * All values live in one private file named "guards".
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("guards", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously and blocks the caller until the disk write finishes.
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * The aliases from here to saveString all store through putString.
     */
    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putValue(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void save(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    /**
     * Stored as text and read back with getString. getInt on this key would throw
     * ClassCastException.
     */
    public static void putInt(Context context, String key, int value) {
        putString(context, key, String.valueOf(value));
    }

    public static void saveInt(Context context, String key, int value) {
        putInt(context, key, value);
    }

    /**
     * Stored as a real boolean. Reading this key with getString throws ClassCastException.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Stored as a real long, so only getLong can read it back.
     */
    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static void putValue(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void save(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    /**
     * Throws ClassCastException if the key holds a boolean or long.
     */
    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static String get(Context context, String key, String def) {
        return getString(context, key, def);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }
}
