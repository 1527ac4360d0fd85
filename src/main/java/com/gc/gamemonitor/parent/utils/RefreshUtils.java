/*
 * Sets a SwipeRefreshLayout's spinner color and schedules its spinner to stop after ten seconds on
 * the shared handler from CommonUtils.
 */
package com.gc.gamemonitor.parent.utils;

import android.support.v4.widget.SwipeRefreshLayout;

public class RefreshUtils {
    /**
     * 设置下拉刷新样式
     * @param srlRefresh 刷新控件，要求继承下拉刷新控件SwipeRefreshLayout
     */
    public static void setRefreshStyle(SwipeRefreshLayout srlRefresh) {
        srlRefresh.setColorSchemeColors(0xFF76A9FD); //修改进度条的颜色
    }

    /**
     * 10秒后隐藏下拉刷新的小图标
     * @param srlRefresh 刷新控件
     */
    public static void hideRefresh(final SwipeRefreshLayout srlRefresh) {
        // Fires ten seconds later whether or not refreshing already stopped, and the Runnable
        // holds the layout until then.
        CommonUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                srlRefresh.setRefreshing(false);
            }
        }, 10000);

    }
}
