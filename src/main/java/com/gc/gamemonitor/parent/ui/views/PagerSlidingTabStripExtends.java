/*
 * Shows one text tab per ViewPager page in a horizontally scrolling row, moves to a page when its
 * tab is tapped and highlights the current page's tab. setViewPager attaches an internal page
 * listener and rebuilds all tabs from the adapter at that moment, so it has to be called again
 * when the adapter's pages change. Page events update the highlight, scroll the chosen tab into
 * the centre, and are then forwarded to an optional delegate listener.
 */
package com.gc.gamemonitor.parent.ui.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.utils.CommonUtils;

/**
 * ViewPager的标题栏：每页一个文字标签，点击切换，当前页高亮
 */
public class PagerSlidingTabStripExtends extends HorizontalScrollView {

    private LinearLayout mTabsContainer;
    private ViewPager mViewPager;
    /**
     * The caller's own listener; the ViewPager only knows mPageListener, which forwards every
     * event here.
     */
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    /**
     * Index of the highlighted tab, kept in step with the ViewPager's current item.
     */
    private int mCurrentPosition;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The position is stored before styling, since updateTabStyles reads it.
            mCurrentPosition = position;
            updateTabStyles();
            scrollToTab(position);
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStripExtends(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport lets the tab row stretch to the full width when the tabs are narrower than
        // the strip.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 绑定ViewPager，按它当前的适配器重新生成标签
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Removing first means repeated setViewPager calls do not attach the listener twice and
        // get every event twice.
        mViewPager.removeOnPageChangeListener(mPageListener);
        mViewPager.addOnPageChangeListener(mPageListener);

        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // With no adapter there are no tabs, and only the current position is recorded.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Titles come from getPageTitle, which base adapters without an override leave null,
            // giving blank tabs.
            addTab(i, adapter.getPageTitle(i));
        }
        // Starting on the ViewPager's current page keeps the highlight correct when the pager is
        // bound after it has moved.
        mCurrentPosition = mViewPager.getCurrentItem();
        updateTabStyles();
    }

    /**
     * Read at event time, so it can be set before or after setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    /**
     * position is final so the click listener can capture it; each tab always leads to the page it
     * was made for.
     */
    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setTextSize(15);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        // Fifteen dp on each side is converted to pixels here, e.g. 30 pixels at density 2.
        int padding = CommonUtils.dip2px(15);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab taps only change the page; highlighting follows through onPageSelected.
                mViewPager.setCurrentItem(position);
            }
        });
        // 标签少时平分宽度，多时可以横向滚动
        mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * Recolours every tab on each page change, so only the tab at mCurrentPosition shows the
     * selected colour.
     */
    private void updateTabStyles() {
        int selectedColor = ContextCompat.getColor(getContext(), R.color.selected);
        int unselectedColor = ContextCompat.getColor(getContext(), R.color.unselected);
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextColor(i == mCurrentPosition ? selectedColor : unselectedColor);
        }
    }

    /**
     * Centres the tab in the strip: with a 400-pixel strip and a 100-pixel tab at left 300, it
     * scrolls to 300 - 150 = 150.
     */
    private void scrollToTab(int position) {
        View tab = mTabsContainer.getChildAt(position);
        // No tab exists for a position beyond the tabs built, e.g. when the adapter grew after
        // setViewPager.
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }
}
