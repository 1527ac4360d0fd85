/*
 * Sends verbose log lines under one fixed tag, turning a null message into the text "null" before
 * passing it to Log.v.
 */
package com.gc.gamemonitor.parent.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogKit {

    private static final String TAG = "GameMonitorParent";

    public static void v(String msg) {
        Log.v(TAG, msg == null ? "null" : msg);
    }
}
