/*
 * Holds the logged-in user's session in static fields that any screen can read, and runs the steps
 * taken after login and on logout. doLoginAfter fills the fields and writes the same values to
 * SpUtils under fixed keys. It then starts an asynchronous upload of the JPush registration id,
 * opens MainActivity and closes the calling screen. clearLoginInfo resets every field but blanks
 * only the stored token. The two pin senders share one executor whose only effect is a toast.
 */
package com.gc.gamemonitor.parent.engine;

import android.app.Activity;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.gc.gamemonitor.parent.domain.SendPhonePinResult;
import com.gc.gamemonitor.parent.domain.SetJPushIDResult;
import com.gc.gamemonitor.parent.protocol.http.SendBindPhonePinProtocol;
import com.gc.gamemonitor.parent.protocol.http.SendUnbindPhonePinProtocol;
import com.gc.gamemonitor.parent.protocol.http.SetJPushIDProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.SpUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

/**
 * 当前登录用户的信息，以及登录后、退出时要做的事
 */
public class LoginManager {

    public static String token = "";
    /**
     * -1 means no user is logged in. MyQRCodeActivity encodes this value directly, so a parent
     * whose userId is 42 gets the text 0142.
     */
    public static long userId = -1;
    public static String username = "";
    public static String mac5g = "";
    public static String mac24g = "";
    public static String role = "";
    /**
     * doLoginAfter never sets these four fields, so they must be filled elsewhere; clearLoginInfo
     * resets routerId to 0, not -1.
     */
    public static long routerId;
    public static String bindRouterState = "";
    public static String nickName = "";
    public static String avatarUrl = "";

    /**
     * 登录成功后：保存登录信息，上传推送ID，进入主界面
     *
     * @param password 为null时不保存密码
     */
    public static void doLoginAfter(String token, long userId, String username, String mac5g, String mac24g,
                                    Activity activity, String password, String role) {
        // Null arguments become empty strings, so readers of these fields and the values written
        // to SpUtils are never null.
        LoginManager.token = nullToEmpty(token);
        LoginManager.userId = userId;
        LoginManager.username = nullToEmpty(username);
        LoginManager.mac5g = nullToEmpty(mac5g);
        LoginManager.mac24g = nullToEmpty(mac24g);
        LoginManager.role = nullToEmpty(role);

        SpUtils.setString("loginToken", LoginManager.token);
        SpUtils.setLong("userId", userId);
        SpUtils.setString("username", LoginManager.username);
        SpUtils.setString("mac5g", LoginManager.mac5g);
        SpUtils.setString("mac24g", LoginManager.mac24g);
        SpUtils.setString("role", LoginManager.role);
        // When password is null, the password already stored under the same key is kept rather
        // than overwritten.
        if (password != null) {
            SpUtils.setString("password", password);
        }

        // 上传本机的推送ID
        SetJPushIDProtocol setJPushIDProtocol =
                new SetJPushIDProtocol(JPushInterface.getRegistrationID(CommonUtils.getContext()));
        // The upload is not waited for: both outcomes are only logged, and the screen switch below
        // runs at once.
        setJPushIDProtocol.execute(new BaseHttpProtocol.IResultExecutor<SetJPushIDResult>() {
            @Override
            public void execute(SetJPushIDResult result, int code) {
                LogKit.v("set registration id: " + code);
            }

            @Override
            public void executeResultError(String bodyString, int code) {
                LogKit.v("set registration id failed: " + bodyString);
            }
        });

        Intent intentMainActivity = new Intent(activity, MainActivity.class);
        activity.startActivity(intentMainActivity);
        // Finishing the calling screen keeps it off the back stack, so pressing back from
        // MainActivity does not return to it.
        activity.finish();
    }

    /**
     * 清除登录信息（保存的用户名和密码保留）
     */
    public static void clearLoginInfo() {
        token = "";
        userId = -1;
        username = "";
        mac5g = "";
        mac24g = "";
        role = "";
        routerId = 0;
        bindRouterState = "";
        nickName = "";
        avatarUrl = "";
        // Only the token is blanked in storage; the stored userId, username, mac, role and
        // password values stay as they were.
        SpUtils.setString("loginToken", "");
    }

    /**
     * 发送验证码（已绑定的手机号）
     */
    public static void sendBindPhonePin(String phone) {
        SendBindPhonePinProtocol sendBindPhonePinProtocol = new SendBindPhonePinProtocol(phone);
        sendBindPhonePinProtocol.execute(new SendPinResultExecutor());
    }

    /**
     * 发送验证码（未绑定的手机号）
     */
    public static void sendUnbindPhonePin(String phone) {
        SendUnbindPhonePinProtocol sendUnbindPhonePinProtocol = new SendUnbindPhonePinProtocol(phone);
        sendUnbindPhonePinProtocol.execute(new SendPinResultExecutor());
    }

    /**
     * Used by both pin senders; the error body and the code are ignored, and a fixed toast is
     * shown either way.
     */
    private static class SendPinResultExecutor implements BaseHttpProtocol.IResultExecutor<SendPhonePinResult> {
        @Override
        public void execute(SendPhonePinResult result, int code) {
            ToastUtils.shortToast("验证码已发送");
        }

        @Override
        public void executeResultError(String bodyString, int code) {
            ToastUtils.shortToast("验证码发送失败");
        }
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
