/*
 * Shows an image that can be pinch-zoomed between 1x and 4x and dragged once zoomed, while a
 * single tap still performs a normal click. The drawn matrix is a base matrix fitting the image
 * centred in the view, followed by a user matrix holding zoom and drag. After each change,
 * applyMatrix moves the user matrix so a smaller image stays centred and a larger one leaves no
 * gap at any edge. A new drawable or a new view size resets the zoom to 1x.
 */
package com.gc.gamemonitor.parent.ui.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可以双指缩放、放大后拖动的图片，单击仍然触发点击事件
 */
public class TouchImageView extends ImageView {

    /**
     * Upper zoom bound relative to the fitted size; the lower bound, 1, is the fitted size itself.
     */
    private static final float MAX_SCALE = 4f;

    /** 图片居中适应控件大小 */
    private Matrix mBaseMatrix;
    /** 用户的缩放和拖动 */
    private Matrix mSuppMatrix;
    /**
     * Reused scratch matrix, always rebuilt as base then user matrix before it is applied.
     */
    private Matrix mDrawMatrix;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBaseMatrix = new Matrix();
        mSuppMatrix = new Matrix();
        mDrawMatrix = new Matrix();
        // MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getCurrentScale();
                float factor = detector.getScaleFactor();
                // 缩放范围 1 ~ MAX_SCALE
                if (scale * factor < 1f) {
                    // Clamps at the bounds: at scale 3.5 a factor of 1.5 would give 5.25, so the
                    // factor becomes 4 / 3.5, about 1.14, landing exactly on 4.
                    factor = 1f / scale;
                } else if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                }
                // Scaling about the fingers' focus keeps the point under them still.
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to see taps and scrolls for the
                // gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted size applyMatrix would centre the image again anyway, so dragging
                // only happens when zoomed in.
                if (getCurrentScale() > 1f) {
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Every touch is consumed, so clicks reach listeners only through performClick in
        // onSingleTapUp.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造方法中也会调用，此时矩阵还没有创建
        if (mBaseMatrix != null) {
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change makes the base fit stale, so it is recomputed and the zoom reset.
        updateBaseMatrix();
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        // Only scaling and translation go into the user matrix, and scaling is always uniform, so
        // the x scale gives the zoom.
        return values[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Without a drawable, a laid-out size or a positive intrinsic size there is nothing to
        // fit, and the matrices are left as they are.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER scales the image uniformly to fit inside the view and centres it.
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        // Resetting the user matrix returns to 1x with no drag.
        mSuppMatrix.reset();
        applyMatrix();
    }

    /**
     * 限制拖动范围：图片比控件小时居中，比控件大时不留空白
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // The displayed rectangle is the image's own bounds mapped through base then user matrix.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDrawMatrix.mapRect(rect);

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float dx = 0;
        float dy = 0;
        // An image 300 wide in a 500-wide view at left 50 gets dx = 100 - 50 = 50, moving it to
        // left 100 and centring it.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // The correction is stored in the user matrix, so the next gesture starts from the
        // corrected position.
        mSuppMatrix.postTranslate(dx, dy);

        // Rebuilt because the user matrix changed after the first composition.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }
}
