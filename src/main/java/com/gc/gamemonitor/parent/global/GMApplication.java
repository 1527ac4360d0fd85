/*
 * Runs once when the process starts, before any activity. It stores the application context and
 * gives CommonUtils a Handler on the main looper. It then registers the app with the WeChat API
 * under WX_APP_ID and initialises GalleryFinal. Both static getters return null until onCreate has
 * run.
 */
package com.gc.gamemonitor.parent.global;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.finalteam.galleryfinal.GalleryFinal;

import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 应用入口：初始化全局工具和微信
 */
public class GMApplication extends Application {

    /**
     * 微信开放平台的AppID（占位值，正式的AppID不在代码中）
     */
    public static final String WX_APP_ID = "wx0000000000000000";

    private static Context context;
    private static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        CommonUtils.init(this, new Handler(Looper.getMainLooper()));

        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);

        GalleryFinal.init(this);
    }

    public static Context getContext() {
        return context;
    }

    public static IWXAPI getWxApi() {
        return wxApi;
    }
}
