/*
 * Builds, sends and interprets the app's HTTP calls: each subclass supplies URL, body, verb and
 * result type, and execute() assembles an OkHttp request from those hooks, sends it
 * asynchronously, then routes the outcome. Failure and response callbacks arrive on an OkHttp
 * worker thread, so every UI effect (toasts, dialogs, result callbacks) is posted through
 * CommonUtils.runOnUiThread. A body carrying the invalid-token phrase clears login state and leads
 * back to the login screen. A 2xx body that passes checkJsonResult is parsed by parseData and
 * handed to IResultExecutor.execute; everything else goes through handleErrorResult. The Gson
 * instance and the cached login token are shared across all requests.
 */
package com.gc.gamemonitor.parent.protocol.http.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.gc.gamemonitor.parent.engine.LoginManager;

import com.gc.gamemonitor.parent.protocol.http.AddDeviceProtocol;
import com.gc.gamemonitor.parent.protocol.http.ChangePhoneNumByPwdProtocol;
import com.gc.gamemonitor.parent.protocol.http.ChangePhoneNumStep1Protocol;
import com.gc.gamemonitor.parent.protocol.http.ChangePhoneNumStep2Protocol;
import com.gc.gamemonitor.parent.protocol.http.CommitCommentAdviceProtocol;
import com.gc.gamemonitor.parent.protocol.http.CommitLackGameAdviceProtocol;
import com.gc.gamemonitor.parent.protocol.http.IsBindProtocol;
import com.gc.gamemonitor.parent.protocol.http.LoginProtocol;
import com.gc.gamemonitor.parent.protocol.http.PhonePinLoginProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterCheckNetworkSettingSuccessProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterCheckWifiSettingSuccessProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterLoginProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterSetDHCPProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterSetPPPOEProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterSetStaticIpProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterSetWifiProtocol;
import com.gc.gamemonitor.parent.protocol.http.RouterWelcomeProtocol;
import com.gc.gamemonitor.parent.protocol.http.SendBindPhonePinProtocol;
import com.gc.gamemonitor.parent.protocol.http.SendPhonePinProtocol;
import com.gc.gamemonitor.parent.protocol.http.SendUnbindPhonePinProtocol;
import com.gc.gamemonitor.parent.protocol.http.UpdateUserinfoProtocol;
import com.gc.gamemonitor.parent.ui.activities.LoginActivity;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.activities.QRCodeCaptureActivity;
import com.gc.gamemonitor.parent.ui.activities.SplashActivity;
import com.gc.gamemonitor.parent.ui.activities.WelcomeActivity;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.dialog.LoadingDialog;
import com.gc.gamemonitor.parent.ui.dialog.OfflineDialog;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.SpUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * T is the parsed result type; a subclass describes it either through getClassOfT or, when that
 * returns null, through getType.
 */
public abstract class BaseHttpProtocol<T> {

    /**
     * Values returned by getDataFormat to choose between a JSON body and a multipart form body;
     * they only matter for POST, PATCH and PUT.
     */
    public static final int DATA_FORMAT_JSON = 1000;
    public static final int DATA_FORMAT_FORM = 1001;

    /**
     * Guards the lazy creation of the shared Gson in getGson; it is static, so every protocol
     * instance uses the same lock.
     */
    private static Object lock = new Object();
    /**
     * Holds the last successful parse result, set on the UI thread just before
     * resultExecutor.execute receives it.
     */
    private T dataBean;
    private static Gson gson;
    /**
     * Set only by showLoading for the protocol types listed there; for every other type it stays
     * null and hideLoading does nothing.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Returns as soon as the call is enqueued; the outcome reaches resultExecutor later on the UI
     * thread, or not at all when the token is invalid, the request fails, or handleErrorResult
     * only shows a toast.
     */
    public void execute(final IResultExecutor resultExecutor) {
        showLoading();
        // A new client is built for each call, with connect, read and write timeouts all taken
        // from getTimeOut (10000 ms unless overridden).
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(getTimeOut(), TimeUnit.MILLISECONDS)
                .readTimeout(getTimeOut(), TimeUnit.MILLISECONDS)
                .writeTimeout(getTimeOut(), TimeUnit.MILLISECONDS)
                .build();
        // withServerUrl may swap scheme, host and port for a configured server while keeping the
        // subclass's path and query.
        Request.Builder requestBuilder = new Request.Builder()
                .url(withServerUrl(getUrlString()));

        // Asks the server to close the connection after this response instead of keeping it alive.
        requestBuilder.addHeader("Connection", "close");

        // getToken reloads the login fields from preferences when the in-memory token is empty.
        if (isNeedAddToken()) {
            requestBuilder.addHeader("Authorization", "token " + getToken());
        }
        // The verb is compared case-sensitively, so subclasses must return upper-case names; any
        // other verb, such as GET or DELETE, is sent without a body.
        String methodType = getMethodType();
        if (methodType.equals("POST") || methodType.equals("PATCH") || methodType.equals("PUT")) {
            if (getDataFormat() == DATA_FORMAT_JSON) {
                // The subclass's JSON string is sent as-is with a UTF-8 JSON content type.
                String json = getParametersJsonString();
                RequestBody requestBodyJson = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                requestBuilder.method(methodType, requestBodyJson);
            } else if (getDataFormat() == DATA_FORMAT_FORM) {
                MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
                multiBuilder.setType(MultipartBody.FORM);
                // Subclasses add their form parts here; the default hook adds none.
                setMultiBuilder(multiBuilder);
                MultipartBody multipartBody = multiBuilder.build();
                requestBuilder.method(methodType, multipartBody);
            }
        } else {
            // OkHttp rejects a request body on GET-like methods, so null is passed here.
            requestBuilder.method(methodType, null);
        }

        Request request = requestBuilder.build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the callback on an OkHttp background thread, which is why each UI action
        // below is posted to the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideLoading();
                LogKit.v("onFailure");
                LogKit.v(e.getMessage());
                // One case is chosen by protocol type: the router welcome call shows its own
                // no-router message, the router setting and check calls show nothing, and any
                // other call shows a generic network-fault toast.
                if (BaseHttpProtocol.this instanceof RouterWelcomeProtocol) {
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.shortToast(RouterWelcomeProtocol.NO_CONNECT_ROUTER);
                        }
                    });
                } else {
                    if (BaseHttpProtocol.this instanceof RouterSetWifiProtocol) {
                        CommonUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else if (BaseHttpProtocol.this instanceof RouterSetPPPOEProtocol ||
                            BaseHttpProtocol.this instanceof RouterSetDHCPProtocol ||
                            BaseHttpProtocol.this instanceof RouterSetStaticIpProtocol) {
                        // router network settings: failures are not reported
                    } else if (BaseHttpProtocol.this instanceof RouterCheckNetworkSettingSuccessProtocol) {
                        CommonUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else if (BaseHttpProtocol.this instanceof RouterCheckWifiSettingSuccessProtocol) {
                        // wifi setting checks: failures are not reported
                    } else {
                        CommonUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.shortToast("网络连接故障，请检查网络连接");
                            }
                        });
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideLoading();
                // string() consumes the body, which cannot be read a second time, so this one
                // bodyString feeds every later step.
                final String bodyString = response.body().string();
                LogKit.v(bodyString);

                // An invalid-token phrase anywhere in the body, whatever the status code, logs the
                // user out. While the login, splash or welcome screen is on top, the body instead
                // falls through to normal status handling.
                if (bodyString.contains("认证令牌无效") &&
                        !(BaseActivity.topActivity instanceof LoginActivity) &&
                        !(BaseActivity.topActivity instanceof SplashActivity) &&
                        !(BaseActivity.topActivity instanceof WelcomeActivity)) {
                    // Login info is cleared on the worker thread, before the dialog is posted.
                    LoginManager.clearLoginInfo();
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OfflineDialog offlineDialog = new OfflineDialog(BaseActivity.topActivity,
                                    "下线通知",
                                    "认证令牌已失效，请重新登录");
                            offlineDialog.setOnClickListener(new OfflineDialog.OnClickListener() {
                                @Override
                                public void onClick() {
                                    // Every tracked activity is finished first, then LoginActivity
                                    // is started from the top activity.
                                    Intent intentLoginActivity = new Intent(CommonUtils.getContext(), LoginActivity.class);
                                    for (Activity activity : BaseActivity.stackActivity) {
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                    }
                                    if (BaseActivity.topActivity != null) {
                                        BaseActivity.topActivity.startActivity(intentLoginActivity);
                                    }
                                }
                            });
                            offlineDialog.showDialog();
                        }
                    });
                } else {
                    // Captured as final so the UI-thread runnable can read it.
                    final int code = response.code();
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a 2xx response that also passes checkJsonResult is parsed; for
                            // example, a 201 whose body the subclass rejects still goes to
                            // handleErrorResult, as do a 400 or a 500.
                            if (code >= 200 && code < 300) {
                                boolean isResultSuccess = checkJsonResult(bodyString);
                                if (isResultSuccess) {
                                    // parseData runs on the UI thread here, and its result is
                                    // stored in dataBean before the caller gets it.
                                    dataBean = parseData(bodyString);
                                    resultExecutor.execute(dataBean, code);
                                } else {
                                    handleErrorResult(resultExecutor, bodyString, code);
                                }
                            } else {
                                handleErrorResult(resultExecutor, bodyString, code);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Decides per protocol whether the caller or a toast deals with the error. Duplicate-binding
     * errors from device adds, bind checks while MainActivity is on top, and all router setting
     * calls go to executeResultError. In every other case only a toast built from the body is
     * shown, and the caller is not told.
     */
    private void handleErrorResult(IResultExecutor resultExecutor, final String bodyString, final int code) {
        if (this instanceof AddDeviceProtocol) {
            // The two duplicate-binding phrases are the only AddDevice errors the caller sees; any
            // other AddDevice failure shows a toast and closes the QR scanner if it is on top.
            if (bodyString.contains("重复绑定") ||
                    bodyString.contains("设备已添加，不需要重复添加")) {
                resultExecutor.executeResultError(bodyString, code);
            } else {
                // The body may not be JSON at all (a gateway's error page), so a parse failure
                // falls back to the generic message.
                String errorResult;
                try {
                    JsonElement jsonElement = getGson().fromJson(bodyString, JsonElement.class);
                    errorResult = resolveJson(jsonElement);
                } catch (Exception e) {
                    errorResult = "操作失败,请重新尝试";
                }
                ToastUtils.shortToast(errorResult);
                if (BaseActivity.topActivity instanceof QRCodeCaptureActivity) {
                    BaseActivity.topActivity.finish();
                }
            }
        } else if (this instanceof IsBindProtocol && BaseActivity.topActivity instanceof MainActivity) {
            resultExecutor.executeResultError(bodyString, code);
        } else if (this instanceof BaseRouterSettingProtocol) {
            resultExecutor.executeResultError(bodyString, code);
        } else {
            // The first text that resolveJson finds is shown after replaceErrorStr. For example,
            // {"password":["Wrong password."]} yields "Wrong password.", which is shown as the
            // localized wrong-password message.
            try {
                JsonElement jsonElement = getGson().fromJson(bodyString, JsonElement.class);
                String errorResult = resolveJson(jsonElement);
                if (!TextUtils.isEmpty(errorResult)) {
                    ToastUtils.shortToast(replaceErrorStr(errorResult));
                } else {
                    ToastUtils.shortToast("操作失败,请重新尝试");
                }
            } catch (Exception e) {
                // A body that cannot be parsed, or any exception while resolving it, falls back to
                // the generic retry message.
                ToastUtils.shortToast("操作失败,请重新尝试");
            }
        }
    }

    /**
     * Maps a few exact server messages to Chinese UI text; any other string, including one that
     * differs only in case or punctuation, is returned unchanged.
     */
    private String replaceErrorStr(String errorStr) {
        if (errorStr.equals("字段 day, router 必须能构成唯一集合。")) {
            errorStr = "星期几不能重复";
        } else if (errorStr.equals("This password is too common.")) {
            errorStr = "密码太简单";
        } else if (errorStr.equals("Wrong password.")) {
            errorStr = "密码错误";
        } else if (errorStr.equals("time shop with this 兑换名称 already exists.")) {
            errorStr = "时间商品名称已存在";
        } else if (errorStr.equals("字段 name, child 必须能构成唯一集合。")) {
            errorStr = "任务名称不能重复";
        }
        return errorStr;
    }

    /**
     * Depth-first search for the first primitive text, taking array elements in order and object
     * members in key order. A nested value of one character is skipped, so {"a":"x","b":"Too
     * short"} yields "Too short". A top-level primitive is returned at any length. JSON null, or a
     * tree with no text longer than one character, yields null.
     */
    private String resolveJson(JsonElement jsonElement) {
        String s;
        if (jsonElement.isJsonArray()) {
            JsonArray ja = (JsonArray) jsonElement;
            for (int i = 0; i < ja.size(); i++) {
                JsonElement je = ja.get(i);
                s = resolveJson(je);
                if (!TextUtils.isEmpty(s) && s.length() > 1) {
                    return s;
                }
            }
        } else if (jsonElement.isJsonObject()) {
            JsonObject jo = (JsonObject) jsonElement;
            for (String key : jo.keySet()) {
                JsonElement je = jo.get(key);
                s = resolveJson(je);
                if (!TextUtils.isEmpty(s) && s.length() > 1) {
                    return s;
                }
            }
        } else if (jsonElement.isJsonPrimitive()) {
            return jsonElement.getAsString();
        }
        return null;
    }

    /**
     * Default verb; execute attaches a body only for POST, PATCH and PUT.
     */
    public String getMethodType() {
        return "POST";
    }

    // Subclasses may override to validate the response body
    public boolean checkJsonResult(String bodyString) {
        // Returning false sends even a 2xx body to handleErrorResult.
        return true;
    }

    /**
     * T is produced in one of three ways: through getType when getClassOfT returns null, as the
     * raw body when T is String, and otherwise through Gson with the class. Because the cast is
     * unchecked, a type mismatch only shows up where the caller uses the result.
     */
    public T parseData(String bodyString) {
        Object result;
        Gson gson = getGson();
        Class<T> classOfT = getClassOfT();
        if(classOfT == null){
            result = gson.fromJson(bodyString, getType());
        }else if(classOfT.getName().equals(String.class.getName())){
            result = bodyString;
        }else{
            result = gson.fromJson(bodyString,classOfT);
        }
        return (T) result;
    }

    public abstract Class<T> getClassOfT();

    public abstract String getUrlString();

    /**
     * Called only for JSON-format bodies on POST, PATCH and PUT.
     */
    public abstract String getParametersJsonString();

    public void setMultiBuilder(MultipartBody.Builder multiBuilder) {
    }

    //自定义接口返回数据解析用Gson做操作复杂的数据时，无法定义的捕捉T的类型
    public Type getType(){
        // Consulted only when getClassOfT returns null; override it with a full generic Type, such
        // as a list of beans, that a Class cannot express.
        return null;
    }

    /**
     * Lazily creates a single Gson shared by all protocols; creation happens under the static
     * lock, so concurrent first calls build it only once.
     */
    public Gson getGson() {
        synchronized (lock) {
            if (gson == null) {
                gson = new Gson();
            }
        }
        return gson;
    }

    public int getDataFormat() {
        return DATA_FORMAT_JSON;
    }

    public long getTimeOut() {
        // Milliseconds, applied to connect, read and write timeouts alike.
        return 10000;
    }

    public boolean isNeedAddToken() {
        // When true, execute sends an Authorization header of the form "token <value>".
        return true;
    }

    /**
     * With the setting "serverUrl" (such as http://127.0.0.1:8123) every request and image goes to
     * that server: scheme, host and port are replaced, path and query kept. Unset, the URL stands.
     */
    public static String withServerUrl(String url) {
        String serverUrl = SpUtils.getString("serverUrl", "");
        if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(url)) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("//") + 2);
        return serverUrl + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * Both methods are always invoked on the UI thread: execute for parsed successes, and
     * executeResultError only for the protocol types that handleErrorResult forwards.
     */
    public interface IResultExecutor<T> {
        void execute(T result, int code);

        void executeResultError(String bodyString, int code);
    }

    /**
     * The in-memory token is used when present; otherwise the token, user id, name and both MAC
     * fields are reloaded from preferences together.
     */
    private String getToken() {
        if (TextUtils.isEmpty(LoginManager.token)) {
            LoginManager.token = SpUtils.getString("loginToken", "");
            LoginManager.userId = SpUtils.getLong("userId", -1);
            LoginManager.username = SpUtils.getString("username", "");
            LoginManager.mac5g = SpUtils.getString("mac5g", "");
            LoginManager.mac24g = SpUtils.getString("mac24g", "");
        }
        return LoginManager.token;
    }

    /**
     * Only the user-initiated calls listed here show a blocking loading dialog, and only when an
     * activity is on top; all other protocols run without one.
     */
    private void showLoading() {
        if (this instanceof UpdateUserinfoProtocol ||
                this instanceof ChangePhoneNumByPwdProtocol ||
                this instanceof ChangePhoneNumStep1Protocol ||
                this instanceof ChangePhoneNumStep2Protocol ||
                this instanceof CommitLackGameAdviceProtocol ||
                this instanceof CommitCommentAdviceProtocol ||
                this instanceof RouterLoginProtocol ||
                this instanceof RouterWelcomeProtocol ||
                this instanceof LoginProtocol ||
                this instanceof SendBindPhonePinProtocol ||
                this instanceof SendUnbindPhonePinProtocol ||
                this instanceof SendPhonePinProtocol ||
                this instanceof PhonePinLoginProtocol) {
            if (BaseActivity.topActivity != null) {
                mLoadingDialog = new LoadingDialog(BaseActivity.topActivity);
                mLoadingDialog.showDialog();
            }
        }
    }

    /**
     * Dismissal is posted to the UI thread because both callbacks that call this method run on a
     * worker thread.
     */
    private void hideLoading() {
        if (mLoadingDialog != null) {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingDialog.dismiss();
                }
            });
        }
    }
}
