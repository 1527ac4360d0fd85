/*
 * Shows one user's leisure timeslot three ways: the start and end as text in a font loaded from
 * assets, a name label, and minute counts handed to TimeSlotView. initView binds the views and
 * sets the font. initData parses the bean's times into the hour and minute fields before
 * converting them, and doDraw then asks the view to draw.
 */
package com.gc.gamemonitor.parent.ui.pagers;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.TimeslotBean;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.ui.views.TimeSlotView;
import com.gc.gamemonitor.parent.utils.CommonUtils;

/**
 * 用户时间段设置的主界面
 */

public class UserTimeSlotPager extends BasePager{
    private TimeSlotView mTimeslotView;

    private TextView mTvTimeSlot;

    private TextView mTvTimeslotName;

    private TimeslotBean timeslotBean;


    /**
     * Defaults used while no valid time has been parsed, giving "00:00 — 00:00" and 0 minutes.
     */
    private String startHourStr = "00";
    private String startMinuteStr = "00";
    private String endHourStr = "00";
    private String endMinuteStr = "00";


    public UserTimeSlotPager(Activity activity, TimeslotBean timeslotBean) {
        super(activity);
        this.timeslotBean = timeslotBean;
    }

    @Override
    public View initView() {
        View view = CommonUtils.inflateView(R.layout.pager_user_timeslot);
        findViews(view);

        setTextTypeface();

        return view;
    }

    private void findViews(View view) {
        mTimeslotView = (TimeSlotView) view.findViewById(R.id.timeSlotView);
        mTvTimeSlot = (TextView) view.findViewById(R.id.tv_timeslot);
        mTvTimeslotName = (TextView) view.findViewById(R.id.tv_timeslot_name);
    }

    private void setTextTypeface() {
        // Loads the font from assets on each initView call; only the time text uses it.
        Typeface typefaceQuartzef = Typeface.createFromAsset(activity.getAssets(), "fonts/quartzef.ttf");
        mTvTimeSlot.setTypeface(typefaceQuartzef);
    }

    @Override
    public void initData() {
        //设置下方的底部文本内容
        if (timeslotBean != null) {
            // Must run before the minute conversion below, because it is what updates the hour and
            // minute fields.
            mTvTimeSlot.setText(getTimeslotString(timeslotBean.start_time, timeslotBean.end_time));
            mTvTimeslotName.setText(timeslotBean.user + "的休闲时间段");

            //转换成分钟数
            int startMinutes = Integer.parseInt(startHourStr)*60 + Integer.parseInt(startMinuteStr);
            // Example: start "08:30" gives 8*60+30 = 510, and end "21:05:00" gives 21*60+5 = 1265.
            int endMinutes = Integer.parseInt(endHourStr)*60 + Integer.parseInt(endMinuteStr);
            mTimeslotView.setStartMinutes(startMinutes);
            mTimeslotView.setEndMinutes(endMinutes);
        }
    }

    /**
     * Splits "HH:mm" on ":" and keeps the first two parts. The parsed values are stored only when
     * both times start with a numeric hour and minute. Otherwise the previous values, or the
     * defaults, stay in place.
     */
    private String getTimeslotString(String startTime, String endTime) {
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            String[] startTimeArr = startTime.split(":");
            String[] endTimeArr = endTime.split(":");

            // Each part may have one or two digits, and an optional ":seconds" tail is allowed but
            // dropped. So "8:5" is stored and shown as written and gives 485 minutes.
            if (startTime.matches("\\d{1,2}:\\d{1,2}(:.*)?") && endTime.matches("\\d{1,2}:\\d{1,2}(:.*)?")) {
                startHourStr = startTimeArr[0];
                startMinuteStr = startTimeArr[1];
                endHourStr = endTimeArr[0];
                endMinuteStr = endTimeArr[1];
            }
        }

        return startHourStr + ":" + startMinuteStr + " — " + endHourStr + ":" + endMinuteStr;
    }

    //根据startMinutes和endMinutes画出时间段
    public void doDraw() {
        mTimeslotView.doDraw();
    }
}
