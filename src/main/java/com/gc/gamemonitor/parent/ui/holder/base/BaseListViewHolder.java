/*
 * Base for list-row holders. The constructor builds the row view once through initView and tags
 * the view with the holder, so an adapter can get the holder back from a reused view. setData
 * stores the item, position and list, then calls refreshView. initView runs before any subclass
 * constructor body, so it must not depend on fields that subclasses set there.
 */
package com.gc.gamemonitor.parent.ui.holder.base;

import android.view.View;

import java.util.ArrayList;

public abstract class BaseListViewHolder<T> {

    private View mRootView;

    private T data;

    private int currentPosition;
    private ArrayList<T> mListData;

    public BaseListViewHolder() {
        mRootView = initView();

        if (mRootView != null) {
            mRootView.setTag(this);
        }

    }

    /**
     * 绑定数据
     *
     * @param position
     */
    public void setData(T data, int position, ArrayList<T> listData) {
        this.data = data;
        this.currentPosition = position;
        this.mListData = listData;

        // When initView returned null the data and position are still stored, but refreshView is
        // skipped.
        if (mRootView != null) {
            refreshView(data);
        }

    }

    public View getRootView() {

        return mRootView;
    }

    /**
     * 获取当前数据
     *
     * @return
     */
    public T getData() {
        return this.data;
    }

    /**
     * 获取当前item条目所在数据的索引
     *
     * @return
     */

    public int getCurrentPosition() {

        return this.currentPosition;
    }

    public ArrayList<T> getListData() {
        return mListData;
    }

    /**
     * 设置根布局
     *
     * @return
     */
    public abstract View initView();

    /**
     * 绑定数据
     *
     * @param data
     */
    public abstract void refreshView(T data);

}
