/*
 * Shows toasts with the application context. shortToast drops empty text and any call made within
 * two seconds of the last short toast shown. A static flag tracks this, and a delayed Runnable on
 * the shared handler resets it.
 */
package com.gc.gamemonitor.parent.utils;

import android.widget.Toast;

public class ToastUtils {
    public static void longToast(String str) {
        Toast.makeText(CommonUtils.getContext(), str, Toast.LENGTH_LONG).show();
    }


    /**
     * Shared by all shortToast calls; longToast neither reads nor sets it.
     */
    private static boolean isToastHide = true;
    /**短Toast，2秒内只显示一次，避免重复提示*/
    public static void shortToast(String str){
        if (str == null || str.equals("")){ //空的字符串不显示
            return;
        }
        // A message inside the window is dropped, not queued.
        if (!isToastHide){
            return;
        }
        Toast.makeText(CommonUtils.getContext(), str, Toast.LENGTH_SHORT).show();
        //多久之内不在显示
        isToastHide = false;
        CommonUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //多久之内不在显示
                isToastHide = true;
            }
        }, 2000);
    }
}
