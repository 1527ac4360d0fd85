/*
 * Holds the application context and main-thread Handler that init stores, and offers helpers built
 * on them for main-thread work, inflating layouts and dp-to-pixel conversion. Every helper here
 * reads these static fields, so init has to run before any of them are used.
 */
package com.gc.gamemonitor.parent.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 全局工具：应用上下文、主线程Handler、布局填充、尺寸换算
 */
public class CommonUtils {

    /**
     * Static for the process lifetime; stays null until init is called.
     */
    private static Context context;
    private static Handler handler;

    /**
     * 由GMApplication在启动时调用，任何界面之前
     */
    public static void init(Context appContext, Handler mainHandler) {
        context = appContext;
        handler = mainHandler;
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * 在主线程执行；已在主线程时直接执行
     */
    public static void runOnUiThread(Runnable runnable) {
        // Comparing loopers tells whether the caller is on the main thread; there the runnable
        // runs at once, elsewhere it is queued on the stored handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static View inflateView(int layoutRes) {
        // No parent is given, so the root's layout params from XML are not applied until the
        // caller adds the view.
        return View.inflate(context, layoutRes, null);
    }

    public static int dip2px(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 15 dp at density 1.5 is 22.5, plus 0.5
        // gives 23.
        return (int) (dp * density + 0.5f);
    }

    public static DisplayMetrics getDisplayInfo() {
        return context.getResources().getDisplayMetrics();
    }
}
