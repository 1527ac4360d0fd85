/*
 * Reads and writes string and long settings in one private preferences file named config, looked
 * up through CommonUtils' stored context on every call.
 */
package com.gc.gamemonitor.parent.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class SpUtils {

    private static final String SP_NAME = "config";

    private static SharedPreferences getSp() {
        // Fetched on each call rather than cached, which needs CommonUtils.init to have run first.
        return CommonUtils.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        // apply writes to disk in the background; a get right after still sees the new value from
        // memory.
        getSp().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getSp().getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        getSp().edit().putLong(key, value).apply();
    }
}
