/*
 * Stand-in for JPush's JPushInterface (the push service's SDK, an outside service not served by
 * any registry reachable here): the message action and extra names, and a registration id made
 * once per install.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String SP_NAME = "jpush_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    /**
     * This install's id: random, made on first use and kept in its own preferences. Never null.
     */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String registrationId = sp.getString(KEY_REGISTRATION_ID, null);
        if (registrationId == null) {
            // Random and made on the device here; JPush's id comes from its server after
            // registration.
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
        }
        return registrationId;
    }
}
