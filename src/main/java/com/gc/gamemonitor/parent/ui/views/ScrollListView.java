/*
 * Makes a ListView measure all of its rows and take their full height, so it can sit inside a
 * scrolling parent or dialog without scrolling on its own.
 */
package com.gc.gamemonitor.parent.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部条目的ListView，用在对话框和ScrollView中
 */
public class ScrollListView extends ListView {

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the largest usable size is
        // Integer.MAX_VALUE shifted right by two; AT_MOST with that size lets ListView add up
        // every row's height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
