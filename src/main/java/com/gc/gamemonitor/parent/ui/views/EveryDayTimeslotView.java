/*
 * Draws a clock face of fixed size: three translucent rings around a white core, a white arc
 * marking a time span on a 24-hour scale, hour, minute and second marks read from the system clock
 * on a 12-hour scale, and a dot at each minute except every fifth. Callers set the span in minutes
 * with the two setters, which request no redraw. starTimetAnimation starts a background thread
 * that posts an invalidate every second; detach interrupts it, and a later attach starts a new one
 * because isStartAnimation stays true.
 */
package com.gc.gamemonitor.parent.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;

import java.util.Calendar;

/**
 * 主页上时间timeslot view 的控件
 */
public class EveryDayTimeslotView extends View {
    /**
     * Radii grow outward from mRadius1, and each mRxAdded is the gap to the next circle; the hands
     * and dots use these gaps as y offsets from the view's top.
     */
    private int mCenterX, mCenterY, mR1Added, mR2Added, mR3Added, mRadius1, mRadius2, mRadius3, mRadius4;
    private Paint mTimeslotArcPaint, mCurrentRectHourNumBgPaint, mMinutesPointPaint, mTransparentWhiteCirclePaint, mWhiteCirclePaint, mSecondPointerPaint, mMinHourPointerPaint, mHourNumPaint;
    private int mHourNumSize;

    private float startTimeMinutes = 0;
    private float endTimeMinutes = 0;
    private float hours, minutes;
    private boolean isStartAnimation = false;
    private Thread mAnimationThread;
    private float mTimeslotArcWidth;

    public EveryDayTimeslotView(Context context) {
        super(context);
        init();
    }

    public EveryDayTimeslotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EveryDayTimeslotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mR1Added = CommonUtils.dip2px(28);
        mR2Added = CommonUtils.dip2px(29);
        mR3Added = CommonUtils.dip2px(21);
        // In dp the radii come to 38, 66, 95 and 116, so the view is 232dp square.
        mRadius1 = CommonUtils.dip2px(38);
        mRadius2 = mRadius1 + mR1Added;
        mRadius3 = mRadius2 + mR2Added;
        mRadius4 = mRadius3 + mR3Added;
        mTransparentWhiteCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransparentWhiteCirclePaint.setStyle(Paint.Style.FILL);
        mTransparentWhiteCirclePaint.setColor(0x33ffffff);

        mWhiteCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWhiteCirclePaint.setStyle(Paint.Style.FILL);
        mWhiteCirclePaint.setColor(0xffffffff);

        mMinutesPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMinutesPointPaint.setStyle(Paint.Style.FILL);
        mMinutesPointPaint.setColor(0x3fffffff);

        mHourNumSize = CommonUtils.dip2px(15);
        mHourNumPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHourNumPaint.setColor(0xffffffff);
        mHourNumPaint.setTextSize(mHourNumSize);

        mTimeslotArcWidth = CommonUtils.dip2px(3);
        mTimeslotArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimeslotArcPaint.setColor(0xffffffff);
        mTimeslotArcPaint.setStyle(Paint.Style.STROKE);
        mTimeslotArcPaint.setStrokeWidth(mTimeslotArcWidth);
        mTimeslotArcPaint.setStrokeCap(Paint.Cap.ROUND);

        mMinHourPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMinHourPointerPaint.setStrokeWidth(CommonUtils.dip2px(2));
        mMinHourPointerPaint.setColor(0xffffffff);
        mMinHourPointerPaint.setStyle(Paint.Style.STROKE);

        mSecondPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSecondPointerPaint.setStyle(Paint.Style.FILL);
        mSecondPointerPaint.setColor(0xffffffff);

        mCurrentRectHourNumBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCurrentRectHourNumBgPaint.setStyle(Paint.Style.FILL);
        mCurrentRectHourNumBgPaint.setColor(0xff3f7ee6);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored: the size is always exactly twice the outer radius, and
        // the center set here overwrites any value from setCenterX.
        int width = mRadius4 * 2;
        int height = mRadius4 * 2;
        mCenterX = mRadius4;
        mCenterY = mRadius4;
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        /*画外圆*/
        canvas.drawCircle(mCenterX, mCenterY, mRadius4, mTransparentWhiteCirclePaint);
        // Circles go from largest to smallest so each smaller one paints over the last; the
        // translucent fill stacks, so inner rings look brighter, and the opaque core covers the
        // middle.
        canvas.drawCircle(mCenterX, mCenterY, mRadius3, mTransparentWhiteCirclePaint);
        canvas.drawCircle(mCenterX, mCenterY, mRadius2, mTransparentWhiteCirclePaint);
        canvas.drawCircle(mCenterX, mCenterY, mRadius1, mWhiteCirclePaint);

        drawTimeslotArc(canvas);
        drawTimePointer(canvas);
        draw60MinutesPoints(canvas);
    }

    /*画时间段弧*/
    private void drawTimeslotArc(Canvas canvas) {
        // Minutes map to degrees over 1440 minutes; subtracting 90 moves 0 from the canvas's 3
        // o'clock to 12 o'clock, e.g. 360 (06:00) gives 90 - 90 = 0, the right-hand side.
        float startAngleOffset = startTimeMinutes / (24 * 60f) * 360f - 90;
        float sweepArcLength = (endTimeMinutes - startTimeMinutes) / (24 * 60f) * 360f;
        // The oval is inset by half the stroke width so the whole 3dp stroke lies inside mRadius2.
        RectF arcRectF = new RectF(mCenterX - mRadius2 + mTimeslotArcWidth / 2f, mCenterY - mRadius2 + mTimeslotArcWidth / 2f, mCenterX + mRadius2 - mTimeslotArcWidth / 2f, mCenterY + mRadius2 - mTimeslotArcWidth / 2f);
        canvas.drawArc(arcRectF, startAngleOffset, sweepArcLength, false, mTimeslotArcPaint);
    }

    /*画时分秒表针*/
    private void drawTimePointer(Canvas canvas) {
        Calendar calendar = Calendar.getInstance();
        hours = calendar.get(Calendar.HOUR_OF_DAY);
        // The hands use a 12-hour face, unlike the 24-hour arc, and the hour hand moves in whole
        // hours since minutes are not added: 15:40 gives 3 / 12 * 360 = 90 degrees.
        hours = hours % 12;
        minutes = calendar.get(Calendar.MINUTE);
        float seconds = calendar.get(Calendar.SECOND);
        /*画时针*/
        canvas.save();
        float hourRotateDegrees = hours / 12f * 360f;
        LogKit.v("hourRotateDegrees:" + hourRotateDegrees);
        canvas.rotate(hourRotateDegrees, mCenterX, mCenterY);
        // End points are absolute y values from the view top, with the hand pointing straight up
        // before rotation; mR2Added / 3 is integer division.
        canvas.drawLine(mCenterX, mCenterY, mCenterX, mR3Added + mR2Added / 3 * 2, mMinHourPointerPaint);
        canvas.restore();

        /*画分针*/
        canvas.save();
        float minRotateDegrees = minutes % 60 / 60f * 360f;
        canvas.rotate(minRotateDegrees, mCenterX, mCenterY);
        canvas.drawLine(mCenterX, mCenterY, mCenterX, mR3Added + mR2Added / 3, mMinHourPointerPaint);
        canvas.restore();

        /*画秒针*/
        canvas.save();
        float secondRotateDegrees = seconds % 60 / 60f * 360f;
        canvas.rotate(secondRotateDegrees, mCenterX, mCenterY);
        float cirlceRadius = CommonUtils.dip2px(3);

        // The second mark is a 3dp dot rather than a line, placed 6dp inside the mRadius3 circle.
        canvas.drawCircle(mCenterX, mR3Added + CommonUtils.dip2px(6), cirlceRadius, mSecondPointerPaint);
        canvas.restore();
    }

    /*画时钟的60个点,每5个位置不画点*/
    private void draw60MinutesPoints(Canvas canvas) {
        canvas.save();
        int everyRotateDegrees = 6;
        int pointRadius = CommonUtils.dip2px(1.5f);
        float currentMiute;
        if (minutes >= 30) {
            currentMiute = hours + 1;
        } else {
            currentMiute = hours;
        }
        for (int i = 1; i <= 60; ++i) {
            // Rotation comes before drawing, so the first dot sits at 6 degrees and the 60th at
            // 360; positions 5, 10 through 60 are skipped, leaving 48 dots at y = mR3Added / 2,
            // midway across the outermost ring.
            canvas.rotate(everyRotateDegrees, mCenterX, mCenterY);
            if (i % 5 != 0) {
                canvas.drawCircle(mCenterX, mR3Added / 2, pointRadius, mMinutesPointPaint);
            } else {
                int j = i / 5;
            }
        }
        canvas.restore();
    }

    /**
     * Only the first call starts the thread; it redraws once per second until the view is
     * detached, and attaching the view again starts it anew.
     */
    public void starTimetAnimation() {
        // The flag stops a second call from starting another thread; detach leaves it set, which
        // is what onAttachedToWindow checks.
        if (!isStartAnimation) {
            isStartAnimation = true;
            /*设置定时器每1秒刷新一次*/
            mAnimationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        // postInvalidate is used because this loop runs off the UI thread.
                        postInvalidate();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // interrupted by onDetachedFromWindow: the animation ends here
                            return;
                        }
                    }
                }
            });
            mAnimationThread.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the animation that the last detach stopped.
        if (isStartAnimation && mAnimationThread == null) {
            // Clearing the flag first lets starTimetAnimation pass its guard and start a fresh
            // thread.
            isStartAnimation = false;
            starTimetAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The interrupt wakes the thread from its sleep so it returns; the null is what
        // onAttachedToWindow tests.
        if (mAnimationThread != null) {
            mAnimationThread.interrupt();
            mAnimationThread = null;
        }
    }

    /**
     * onMeasure resets mCenterX, so this value lasts only until the next measure pass.
     */
    public void setCenterX(int centerX) {
        this.mCenterX = centerX;
    }

    public void setStartTimeMinutes(float startMinutes) {
        // Minutes from midnight; nothing is redrawn here, so the new span shows on the next
        // onDraw.
        this.startTimeMinutes = startMinutes;
    }

    public void setEndTimeMinutes(float endTimeMinutes) {
        this.endTimeMinutes = endTimeMinutes;
    }
}
