/*
 * ViewPager whose swiping stays off until setScrollEnabled(true): with the flag false it neither
 * intercepts nor handles touches, returning false so events go to its children or back up to the
 * parent.
 */
package com.gc.gamemonitor.parent.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 
 * @ClassName: MsgDealViewPager
 * @Description: 不支持左右滑动的viewpager
 */
public class MsgDealViewPager extends ViewPager {
    private boolean isScroll=false;//设置滑动,默认不能滑动

	public MsgDealViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MsgDealViewPager(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isScroll) {
			// Not intercepting lets child views keep the whole gesture.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isScroll) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * 
	 * 设置滑动
	 * @param isScroll
	 */
	public void setScrollEnabled(boolean isScroll) {
		this.isScroll = isScroll; 
	}

}
