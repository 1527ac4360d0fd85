/*
 * Base for pages that build their own layout: the constructor stores the Activity, calls the
 * subclass's initView at once and keeps the returned View for getRootView, while initData is an
 * empty hook to override.
 */
package com.gc.gamemonitor.parent.ui.pagers.base;

import android.app.Activity;
import android.view.View;

/**
 * 基类，框架图中每个部分的子类基类
 */
public abstract class BasePager {
    public Activity activity;
    private View rootView;

    public BasePager(Activity activity) {
        this.activity = activity;
        // initView runs inside this super constructor, before the subclass's own field
        // initializers, so it must not depend on them.
        rootView = initView();
    }

    /**
     * 初始化布局的抽象方法,由子类来完成
     * @return
     */
    public abstract View initView();

    /**
     * 当子页面要绑定数据或者联网请求数据并绑定时,重写此方法
     */
    public void initData() {
    }

    /**
     * 获取当前页面的布局对象
     * @return
     */
    public View getRootView() {
        return rootView;
    }


}
