/*
 * Stand-in for Umeng's MobclickAgent (analytics, an outside service; its published jars fail
 * bytecode verification under Robolectric): logs the account sign-in and sign-off only.
 */
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onProfileSignIn(String id) {
        Log.v(TAG, "onProfileSignIn: " + id);
    }

    public static void onProfileSignOff() {
        Log.v(TAG, "onProfileSignOff");
    }
}
