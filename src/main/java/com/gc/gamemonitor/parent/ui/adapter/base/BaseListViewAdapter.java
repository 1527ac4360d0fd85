/*
 * Backs a ListView with a list of items whose rows are built and filled by holders from
 * subclasses. getView reuses a recycled row's holder from its tag and hands it the item, its
 * position and the adapter's own list, so a holder can change the list directly.
 */
package com.gc.gamemonitor.parent.ui.adapter.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * ListView适配器基类：条目由子类提供的holder创建和绑定
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {

    /**
     * The caller's list is kept as given, so changes made through it or by a holder show on the
     * next getCount and getView.
     */
    private ArrayList<T> listData;

    public BaseListViewAdapter(ArrayList<T> listData) {
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public T getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes whenever rows before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseListViewHolder holder;
        // A new row comes from the subclass; a recycled row must already carry its holder as its
        // tag, or the cast fails.
        if (convertView == null) {
            holder = getHolder(position);
        } else {
            holder = (BaseListViewHolder) convertView.getTag();
        }
        // holder可能会修改这个列表（如删除条目），所以传入的是适配器自己的列表
        holder.setData(listData.get(position), position, listData);
        return holder.getRootView();
    }

    /**
     * 加载更多数据
     */
    public abstract ArrayList<T> onLoadMore();

    /**
     * 获取条目的holder
     */
    public abstract BaseListViewHolder getHolder(int position);
}
