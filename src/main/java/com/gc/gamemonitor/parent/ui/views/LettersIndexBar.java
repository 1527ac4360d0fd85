/*
 * Draws the letters A to Z in a single column, splitting the view's height into 26 equal rows and
 * centring each letter both ways in its row. The paint is set up once in the constructor; size and
 * positions are worked out again on every draw from the current height and width.
 */
package com.gc.gamemonitor.parent.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.utils.CommonUtils;

/**
 * 右侧的A-Z字母索引条
 */
public class LettersIndexBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private Paint mPaint;

    public LettersIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ContextCompat.getColor(context, R.color.text_secondary));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 520-pixel-tall bar each letter gets a 20-pixel row.
        float itemHeight = (float) getHeight() / LETTERS.length;
        // 字号随高度变化，最大12dp
        mPaint.setTextSize(Math.min(itemHeight * 0.8f, CommonUtils.dip2px(12)));
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // Ascent is negative and descent positive, so half their negated sum moves the baseline
        // down far enough for the glyphs to sit centred on centerY.
        float baselineOffset = -(fontMetrics.ascent + fontMetrics.descent) / 2;
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            // Row i centres at i and a half row heights from the top, e.g. row 2 of 20-pixel rows
            // at y = 50.
            float centerY = itemHeight * i + itemHeight / 2;
            canvas.drawText(LETTERS[i], x, centerY + baselineOffset, mPaint);
        }
    }
}
