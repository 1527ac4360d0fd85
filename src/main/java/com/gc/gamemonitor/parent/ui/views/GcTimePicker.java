/*
 * Builds a horizontal 24-hour clock picker out of two NumberPickers with a colon TextView between
 * them. Both wheels count from zero and show two-digit labels, so the chosen value is directly the
 * hour or minute. Callers read the choice with the two getters and preset it with setTime.
 */
package com.gc.gamemonitor.parent.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * 24小时制的时、分选择器
 */
public class GcTimePicker extends LinearLayout {

    private NumberPicker mNpHour;
    private NumberPicker mNpMinute;

    public GcTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Hours run 0 to 23, placed left of the colon.
        mNpHour = createPicker(context, 23);
        addView(mNpHour);

        TextView tvColon = new TextView(context);
        tvColon.setText(":");
        tvColon.setTextSize(20);
        tvColon.setGravity(Gravity.CENTER);
        LayoutParams colonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Twenty pixels on each side of the colon keep it off the wheels; these are raw pixels,
        // not dp.
        colonParams.leftMargin = 20;
        colonParams.rightMargin = 20;
        addView(tvColon, colonParams);

        // Minutes run 0 to 59, placed right of the colon.
        mNpMinute = createPicker(context, 59);
        addView(mNpMinute);
    }

    private NumberPicker createPicker(Context context, int maxValue) {
        NumberPicker numberPicker = new NumberPicker(context);
        // One label per value: for maxValue 59 the array holds 60 strings, "00" through "59", and
        // index i labels value i because the minimum is 0.
        String[] displayedValues = new String[maxValue + 1];
        for (int i = 0; i <= maxValue; i++) {
            displayedValues[i] = String.format("%02d", i);
        }
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(maxValue);
        // Labels are set after the range, so the 0..maxValue range matches the array length set
        // above.
        numberPicker.setDisplayedValues(displayedValues);
        // 只能滚动选择，不弹出键盘
        numberPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        return numberPicker;
    }

    public int getCurrentChooseHour() {
        // Displayed labels do not alter getValue, so this is the hour itself, 0 to 23.
        return mNpHour.getValue();
    }

    public int getCurrentChooseMinute() {
        return mNpMinute.getValue();
    }

    public void setTime(int hour, int minute) {
        mNpHour.setValue(hour);
        mNpMinute.setValue(minute);
    }
}
