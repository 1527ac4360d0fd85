/*
 * Feeds a ViewPager from a list of BasePager objects, one page each. instantiateItem attaches a
 * pager's root view and then calls initData, so a page reloads its data every time the ViewPager
 * creates it again; destroyItem only detaches the view, and the pager object stays in the list for
 * reuse.
 */
package com.gc.gamemonitor.parent.ui.adapter.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;

import java.util.List;

/**
 * ViewPager适配器基类：每一页是一个BasePager，显示时加载它的数据
 */
public abstract class BasePagerListAdapter extends PagerAdapter {

    protected List<BasePager> listPagers;

    public BasePagerListAdapter(List<BasePager> listPagers) {
        this.listPagers = listPagers;
    }

    @Override
    public int getCount() {
        return listPagers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the root view itself as the page key, so identity is enough
        // here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BasePager basePager = listPagers.get(position);
        // The same root view is reused across create and destroy, which is why it may still have a
        // parent.
        View rootView = basePager.getRootView();
        // 页面被重新创建时，先从旧的父布局中移除
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // The view must be detached first, since a view cannot be added to a second parent.
        container.addView(rootView);
        // Data loads after the view is attached, on every instantiation, not just the first.
        basePager.initData();
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; the pager keeps its state for the next instantiateItem.
        container.removeView((View) object);
    }
}
