/*
 * Draws a 24-hour dial showing a chosen time span: a center dot, a faint outer ring, two short
 * faint arcs, 120 ticks, two pointers and a bright arc over the span. Callers set the span in
 * minutes from midnight with setStartMinutes and setEndMinutes, then call doDraw, which runs a
 * background thread that grows the drawn span from zero to the targets over 121 frames. Drawing
 * reads only the currentDraw values, so setting targets alone changes nothing on screen. Midnight
 * is at 12 o'clock and time runs clockwise.
 */
package com.gc.gamemonitor.parent.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gc.gamemonitor.parent.utils.CommonUtils;

public class TimeSlotView extends View {
    private Paint separateUnSelectedPaint;
    private Paint separateSelectedPaint;
    private Paint pointerPaint;
    private Paint circleCenterPaint1;
    private Paint circleCenterPaint2;
    private Paint ringUnselectedPaint;
    private Paint ringSelectedPaint;
    private Paint twoArcPaint;//两个线圈的paint
    private float mHeight;
    private float mWidth;
    private float circleRadius;
    private float circleX, circleY;
    private int ringMargin = CommonUtils.dip2px(15);//两个环及两个小圆点距离矩形长或宽的大小
    private int twoArcMaring = CommonUtils.dip2px(3);//两个线圈距离矩形长或宽的大小

    /**
     * Number of ticks round the dial; over 1440 minutes each tick covers 12 minutes and 3 degrees.
     */
    private float separateTimes = 120;
    private float startMinutes = 0;//起始时刻在1440时间中的位置，已经转化成初始为0的浮点数
    private float endMinutes = 0;//结束时刻在1440时间中的位置，已经转化成初始为0的浮点数
    private float currentDrawStartMinutes = 0;//当前已绘制起始时刻在1440时间中的位置，已经转化成初始为0的浮点数
    private float currentDrawEndMinutes = 0;//当前已绘制结束时刻在1440时间中的位置，已经转化成初始为0的浮点数
    /**
     * Set while a doDraw thread runs, blocking a second one; the thread clears it after its last
     * frame.
     */
    private boolean isAnimationFinished = false;//动画正在执行


    public TimeSlotView(Context context) {
        super(context);
        initPaint();
    }

    public TimeSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TimeSlotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        separateUnSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        separateUnSelectedPaint.setStrokeWidth(CommonUtils.dip2px(1));
        separateUnSelectedPaint.setColor(0x3cffffff);

        separateSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        separateSelectedPaint.setStrokeWidth(CommonUtils.dip2px(1));
        separateSelectedPaint.setColor(0xffffffff);

        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setStrokeWidth(CommonUtils.dip2px(1));
        pointerPaint.setColor(0xffffffff);

        circleCenterPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleCenterPaint1.setColor(0xffffffff);
        circleCenterPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleCenterPaint2.setColor(0x3cffffff);
        ringUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringUnselectedPaint.setColor(0x3cffffff);
        ringUnselectedPaint.setStyle(Paint.Style.STROKE);
        ringUnselectedPaint.setStrokeWidth(CommonUtils.dip2px(7));
        ringSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringSelectedPaint.setColor(0xffffffff);
        ringSelectedPaint.setStyle(Paint.Style.STROKE);
        ringSelectedPaint.setStrokeWidth(CommonUtils.dip2px(7));
        twoArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        twoArcPaint.setColor(0x3cffffff);
        twoArcPaint.setStyle(Paint.Style.STROKE);
        twoArcPaint.setStrokeWidth(CommonUtils.dip2px(2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // The radius comes from the shorter side less ringMargin so ring and margin fit it, e.g.
        // 300x400 px with a 45 px margin gives 150 - 45 = 105; the center is always the middle of
        // the view.
        if (mWidth < mHeight) {
            circleRadius = mWidth / 2f - ringMargin;
            circleX = mWidth / 2f;
            circleY = mHeight / 2f;
        } else {
            circleRadius = mHeight / 2f - ringMargin;
            circleX = mWidth / 2f;
            circleY = mHeight / 2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /*画中心点*/
        drawCircleCenter(canvas);
        /*画没有选中的外圆弧*/
        drawUnSelectedRing(canvas);
        /*画两个线圈*/
        drawTwoArc(canvas);
        /*画分割线*/
        drawSeparate(canvas);
        /*画两个指针*/
        drawTwoPointer(canvas);
        /*根据起始两个时刻画已选中的外圆弧*/
        drawSelectedRing(canvas);
    }

    /*画中心点*/
    private void drawCircleCenter(Canvas canvas) {
        canvas.drawCircle(circleX, circleY, CommonUtils.dip2px(8), circleCenterPaint2);
        canvas.drawCircle(circleX, circleY, CommonUtils.dip2px(5), circleCenterPaint1);
    }

    /*画没有选中的外圆弧*/
    private void drawUnSelectedRing(Canvas canvas) {
        canvas.drawCircle(circleX, circleY, circleRadius, ringUnselectedPaint);
    }

    /*画两个线圈*/
    private void drawTwoArc(Canvas canvas) {
        canvas.save();
        // The oval reaches ringMargin - twoArcMaring beyond the ring radius, 12dp out, between the
        // ring and the view edge.
        float arcRectL = circleX - circleRadius - ringMargin + twoArcMaring;
        float arcRectT = circleY - circleRadius - ringMargin + twoArcMaring;
        float arcRectR = circleX + circleRadius + ringMargin - twoArcMaring;
        float arcRectB = circleY + circleRadius + ringMargin - twoArcMaring;
        // Canvas angles start at 3 o'clock and run clockwise, so 286 to 334 degrees is an arc in
        // the upper right; rotating 180 degrees then draws the same arc in the lower left.
        float arcStartAngle = 286;
        float arcSweepAdngle = 48;
        RectF arcRectF = new RectF(arcRectL, arcRectT, arcRectR, arcRectB);
        canvas.drawArc(arcRectF, arcStartAngle, arcSweepAdngle, false, twoArcPaint);
        /*旋转180度*/
        canvas.rotate(180, circleX, circleY);
        canvas.drawArc(arcRectF, arcStartAngle, arcSweepAdngle, false, twoArcPaint);
        canvas.restore();
    }

    /*画分割线*/
    private void drawSeparate(Canvas canvas) {
        // Ticks are numbered from 1 and each minute value is rounded to the nearest tick; a tick
        // is lit when its number lies within both bounds. E.g. start 360, end 720 gives 30 + 1 =
        // 31 and 60, so ticks 31 to 60 light up.
        int startSelectedSeparate = (int) (currentDrawStartMinutes * separateTimes / (24 * 60f) + 0.5f) + 1;
        int endSelectedSepatate = (int) (currentDrawEndMinutes * separateTimes / (24 * 60f) + 0.5f);
        // Each tick runs from 8dp to 16dp inside the ring radius and is drawn at 12 o'clock, the
        // canvas being turned between ticks.
        Point startPoint = new Point(circleX, circleY - circleRadius + CommonUtils.dip2px(8));
        Point endPoint = new Point(circleX, circleY - circleRadius + CommonUtils.dip2px(16));

        for (int i = 0; i < separateTimes; ++i) {
            if ((i + 1) >= startSelectedSeparate && (i + 1) <= endSelectedSepatate) {
                canvas.drawLine(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), separateSelectedPaint);
            } else {
                canvas.drawLine(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), separateUnSelectedPaint);
            }
            // There is no save or restore here: 120 steps of 3 degrees add up to 360, leaving the
            // canvas as it was for the pointers.
            canvas.rotate(360f / separateTimes, circleX, circleY);
        }
    }

    /*画两个指针*/
    private void drawTwoPointer(Canvas canvas) {
        canvas.save();
        float endX = circleX;
        // Pointers reach from the center to ringMargin past the ring, the edge of the view's
        // shorter side.
        float endY = circleY - circleRadius - ringMargin;

        canvas.rotate(currentDrawStartMinutes * 360f / (24 * 60), circleX, circleY);
        canvas.drawLine(circleX, circleY, endX, endY, pointerPaint);

        // This rotation adds to the first, so the second pointer ends at the end time's angle: end
        // 720 gives 720 / 1440 * 360 = 180 degrees, straight down.
        canvas.rotate((currentDrawEndMinutes - currentDrawStartMinutes) * 360f / (24 * 60), circleX, circleY);
        canvas.drawLine(circleX, circleY, endX, endY, pointerPaint);

        canvas.restore();
    }

    /*根据起始两个时刻画已选中的外圆弧*/
    private void drawSelectedRing(Canvas canvas) {
        float arcrect_l = circleX - circleRadius;
        float arcrect_t = circleY - circleRadius;
        float arcrect_r = circleX + circleRadius;
        float arcrect_b = circleY + circleRadius;
        // Adding 270 moves 0 minutes from the canvas's 3 o'clock to 12 o'clock, matching the
        // pointers: start 360 gives 90 + 270 = 360, the 3 o'clock point.
        float arcStartAngle = currentDrawStartMinutes * 360f / (24 * 60) + 270;
        float arcSweepAngle = (currentDrawEndMinutes - currentDrawStartMinutes) * 360f / (24 * 60);
        RectF arcRectF = new RectF(arcrect_l, arcrect_t, arcrect_r, arcrect_b);
        canvas.drawArc(arcRectF, arcStartAngle, arcSweepAngle, false, ringSelectedPaint);
    }

    public void setStartMinutes(float startMinutes) {
        // Only stores the target; doDraw must run for it to show.
        this.startMinutes = startMinutes;
    }

    public void setEndMinutes(float endMinutes) {
        this.endMinutes = endMinutes;
    }

    public void doDraw() {
        // Calls during a run are ignored, but the running loop reads the targets on each frame, so
        // targets changed mid-run show in the remaining frames.
        if (!isAnimationFinished) {
            isAnimationFinished = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i <= 120; ++i) {
                        // Linear growth from 0: frame i shows i / 120 of each target, e.g. end 720
                        // at frame 60 gives 360, and frame 120 equals the targets. Both ends grow
                        // from 0, so the start pointer also sweeps in from midnight.
                        currentDrawStartMinutes = startMinutes * i / 120f;
                        currentDrawEndMinutes = endMinutes * i / 120f;
                        // postInvalidate is needed off the UI thread; 121 frames at 16ms each take
                        // about two seconds.
                        postInvalidate();
                        try {
                            Thread.sleep(16);
                        } catch (InterruptedException e) {
                            // An interrupt only cuts this frame's wait short; the loop carries on.
                            e.printStackTrace();
                        }
                    }
                    // Cleared only after the last frame, so the next doDraw can start a new run.
                    isAnimationFinished=false;
                }
            }).start();
        }
    }

    /**
     * Plain x/y pair used for the tick end points.
     */
    private class Point {
        private float x;
        private float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }
    }
}
