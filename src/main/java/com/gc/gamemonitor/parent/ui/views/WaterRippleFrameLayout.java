/*
 * FrameLayout that, on each size change, records a point centered horizontally and 167dp down from
 * the top in centerX and centerY; its own onDraw paints nothing, so everything shown comes from
 * its children.
 */
package com.gc.gamemonitor.parent.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.gc.gamemonitor.parent.utils.CommonUtils;

public class WaterRippleFrameLayout extends FrameLayout {
    private float centerX, centerY;

    public WaterRippleFrameLayout(Context context) {
        super(context);
    }

    public WaterRippleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterRippleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        init();
    }

    private void init() {
        int measuredWidth = getMeasuredWidth();
        // Integer division happens before the float store, so half a pixel is dropped: width 1081
        // gives 540.
        centerX = measuredWidth / 2;
        centerY = CommonUtils.dip2px(167);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    public void startRippleAnimation() {
    }

}
