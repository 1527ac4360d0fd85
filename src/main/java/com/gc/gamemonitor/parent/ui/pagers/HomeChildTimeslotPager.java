/*
 * Shows a child's time-coin count and today's enabled time slot that is running now or starts
 * next, with the minutes left in it and a bar for the part already used. initData writes the coin
 * count and sends one HTTP request for all of the user's slots. Its callback keeps the slots whose
 * day matches today's Monday-first weekday and whose on flag is set, picks one, and fills the
 * views. getTimeslotString parses "HH:mm" text into four shared string fields, and the callback
 * reads them right after each call, so each parse must come before the sums that use it. initView
 * must run before initData, because the callback writes to the views it looks up.
 */
package com.gc.gamemonitor.parent.ui.pagers;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList;
import com.gc.gamemonitor.parent.domain.OneUserTimeSlot;
import com.gc.gamemonitor.parent.protocol.http.GetOneUserTimeSlotProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class HomeChildTimeslotPager extends BasePager {

    private FamilyAllDeviceList.UserInfo userInfo;
    private TextView mTvTimeslotStr;
    private View mVUsedTimeBar;
    private View mVTotalTimeBar;
    private TextView mTvTotalMinutes;
    private TextView mTvTimeCoin;
    /**
     * Weekday numbered Monday = 1 through Sunday = 7, set in getUserTimeslot and compared with
     * each slot's day in the callback.
     */
    private int currentWeekday;
    /**
     * Refilled on each answer with today's enabled slots only; it may be empty.
     */
    private ArrayList<OneUserTimeSlot> listTodayTimeslot;
    /**
     * Captured when the request is sent, so the callback measures "now" from that moment and not
     * from when the answer arrives.
     */
    private Calendar calendar;
    /**
     * These four fields are written only by getTimeslotString and hold the last slot it parsed;
     * every read in the callback depends on which slot that was.
     */
    private String startHourStr = "00";
    private String startMinuteStr = "00";
    private String endHourStr = "00";
    private String endMinuteStr = "00";

    public HomeChildTimeslotPager(Activity activity, FamilyAllDeviceList.UserInfo userInfo) {
        super(activity);
        this.userInfo = userInfo;
    }

    @Override
    public View initView() {
        View inflate = CommonUtils.inflateView(R.layout.pager_home_child_timeslot);
        findViews(inflate);
        return inflate;
    }

    private void findViews(View inflate) {
        mTvTimeslotStr = (TextView) inflate.findViewById(R.id.tv_timeslot_str);
        mVUsedTimeBar = inflate.findViewById(R.id.v_used_time_bar);
        mVTotalTimeBar = inflate.findViewById(R.id.v_total_time_bar);
        mTvTotalMinutes = (TextView) inflate.findViewById(R.id.tv_total_minutes);
        mTvTimeCoin = (TextView) inflate.findViewById(R.id.tv_time_coin);
    }


    @Override
    public void initData() {
        //获取userInfo里面的time,作为 timecoin
        int timeCoin = userInfo.time;
        // The int is turned into a String first, because TextView.setText(int) would treat the
        // number as a string resource id.
        mTvTimeCoin.setText(timeCoin + "");

        getUserTimeslot();

    }

    private void getUserTimeslot() {
        calendar = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK gives Sunday = 1 up to Saturday = 7, so Sunday becomes 7 and every
        // other day drops by one, e.g. Monday 2 becomes 1 and Saturday 7 becomes 6.
        currentWeekday = calendar.get(Calendar.DAY_OF_WEEK);
        //当为周日时，返回值为1，改为7，其他值全部-1
        if (currentWeekday == 1) {
            currentWeekday = 7;
        } else {
            currentWeekday -= 1;
        }
        GetOneUserTimeSlotProtocol getOneUserTimeSlotProtocol = new GetOneUserTimeSlotProtocol(userInfo.id);
        getOneUserTimeSlotProtocol.execute(new BaseHttpProtocol.IResultExecutor<ArrayList<OneUserTimeSlot>>() {

            @Override
            public void execute(ArrayList<OneUserTimeSlot> dataBean, int code) {
                if (listTodayTimeslot == null) {
                    listTodayTimeslot = new ArrayList<OneUserTimeSlot>();
                }
                listTodayTimeslot.clear();
                for (OneUserTimeSlot oneUserTimeSlot : dataBean) {
                    if (currentWeekday == oneUserTimeSlot.day && oneUserTimeSlot.on) {
                        // Slots that are switched off or belong to another weekday are ignored, so
                        // a day where all slots are off shows the no-slot text.
                        listTodayTimeslot.add(oneUserTimeSlot);//listTodayTimeslot可能是空集合
                    }
                }
                //取出当前系统时间
                int currentHours = calendar.get(Calendar.HOUR_OF_DAY);
                // Example: 10:05 becomes 10 * 60 + 5 = 605 minutes since midnight, the same scale
                // used for each slot's start and end.
                int currentMinutes = calendar.get(Calendar.MINUTE);
                //把当前时间转化为分钟表示的时间
                int currentTotalMinutes = currentHours * 60 + currentMinutes;
                //获取一个时间段
                OneUserTimeSlot todayTimeslot = null;
                //定义一个最接近当前时间的时间间隔
                int timeSpanNext = 0;
                //遍历当天所有时间段
                for (OneUserTimeSlot oneUserTimeSlot : listTodayTimeslot) {
                    //获取开始结束时间
                    String startTimeStr = oneUserTimeSlot.start_time;
                    String endTimeStr = oneUserTimeSlot.end_time;
                    //从时间字符串把小时和分钟取出来,并检查数据是否合法
                    getTimeslotString(startTimeStr, endTimeStr);
                    //把时间段的开始/结束时间转化为分钟
                    int startTimeMinutes = Integer.parseInt(startHourStr) * 60 + Integer.parseInt(startMinuteStr);
                    // A slot with an empty or malformed time was reset to "00" by
                    // getTimeslotString, so that end counts as minute 0.
                    int endTimeMinutes = Integer.parseInt(endHourStr) * 60 + Integer.parseInt(endMinuteStr);
                    //判断是否处于该时间间隔
                    if (currentTotalMinutes <= endTimeMinutes && currentTotalMinutes >= startTimeMinutes) {
                        // A slot containing the current minute wins at once; bounds are inclusive,
                        // so at exactly the end minute the slot still counts as current.
                        todayTimeslot = oneUserTimeSlot;
                        break;
                    } else if (currentTotalMinutes < startTimeMinutes) {
                        //当前时间在此时间段之前，获取离此时间间隔较近的时间段
                        int tempTimeSpan = startTimeMinutes - currentTotalMinutes;
                        // Zero marks "nothing chosen yet"; a real gap is always at least 1 here.
                        // Example: at 600 minutes, slots starting at 720 and 660 give gaps 120 and
                        // then 60, so the 660 slot is kept. Slots that have already ended are
                        // never chosen.
                        if (timeSpanNext == 0 || tempTimeSpan < timeSpanNext) {
                            timeSpanNext = tempTimeSpan;
                            todayTimeslot = oneUserTimeSlot;
                        }
                    }
                }


                //如果获得了时间段
                if (todayTimeslot != null) {
                    //设置时间文本
                    String timeslotStr = getTimeslotString(todayTimeslot.start_time, todayTimeslot.end_time);
                    mTvTimeslotStr.setTextSize(33);
                    mTvTimeslotStr.setText(timeslotStr);


                    //根据时间段设置占用时间进度条的宽度
                    //1，计算时间段的总分钟数
                    int startTimeMinutes = Integer.parseInt(startHourStr) * 60 + Integer.parseInt(startMinuteStr);
                    int endTimeMinutes = Integer.parseInt(endHourStr) * 60 + Integer.parseInt(endMinuteStr);
                    // Example: slot 09:00–11:00 is 540 to 660, so 120 minutes in total.
                    int totalTimeslotMinutes = endTimeMinutes - startTimeMinutes;
                    int notUsedMinutes = 0;
                    if (currentTotalMinutes < startTimeMinutes) {
                        notUsedMinutes = totalTimeslotMinutes;
                    } else if (currentTotalMinutes >= startTimeMinutes && currentTotalMinutes <= endTimeMinutes) {
                        int usedMinutes = currentTotalMinutes - startTimeMinutes;
                        // At 10:00 (600) in that slot, 60 minutes are used and 60 remain, shown as
                        // "60min".
                        notUsedMinutes = totalTimeslotMinutes - usedMinutes;
                    } else {
                        notUsedMinutes = 0;
                    }
                    mTvTotalMinutes.setText(notUsedMinutes + "min");

                    // getMeasuredWidth is 0 until the total bar has been laid out, and the used
                    // bar's width is scaled from it.
                    int totalTimeBarMeasuredWidth = mVTotalTimeBar.getMeasuredWidth();
                    ViewGroup.LayoutParams params = mVUsedTimeBar.getLayoutParams();
                    if (currentTotalMinutes < startTimeMinutes) {
                        params.width = 0;
                    } else if (currentTotalMinutes > endTimeMinutes) {
                        params.width = totalTimeBarMeasuredWidth;
                    } else {
                        // Float division keeps the fraction: (600 - 540) / 120 = 0.5, and a
                        // 400-pixel total bar gives a used bar 200 pixels wide.
                        params.width = (int) (((float)(currentTotalMinutes - startTimeMinutes) / totalTimeslotMinutes) * totalTimeBarMeasuredWidth);
                    }
                    // The changed width takes effect only once the params are set back, which
                    // requests a new layout.
                    mVUsedTimeBar.setLayoutParams(params);

                    //如果未获得时间段，则显示当天无时间段
                } else {
                    // With no slot left today, the bar is emptied and zero minutes are shown.
                    mTvTimeslotStr.setTextSize(25);
                    mTvTimeslotStr.setText(R.string.todayHasNoTimeslot);
                    mTvTotalMinutes.setText("0min");
                    ViewGroup.LayoutParams params = mVUsedTimeBar.getLayoutParams();
                    params.width = 0;
                    mVUsedTimeBar.setLayoutParams(params);
                }
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

    private String getTimeslotString(String startTime, String endTime) {
        startHourStr = "00";
        startMinuteStr = "00";
        endHourStr = "00";
        endMinuteStr = "00";
        // The fields were reset to "00" just above, so an empty time, or one with no ':'
        // separator, shows as 00:00. Only the first two parts are used, so "08:30:00" reads as 08
        // and 30.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            String[] startTimeArr = startTime.split(":");
            String[] endTimeArr = endTime.split(":");
            if (startTimeArr.length >= 2 && endTimeArr.length >= 2) {
                startHourStr = startTimeArr[0];
                startMinuteStr = startTimeArr[1];
                endHourStr = endTimeArr[0];
                endMinuteStr = endTimeArr[1];
            }
        }
        return startHourStr + ":" + startMinuteStr+" — "+endHourStr+":"+endMinuteStr;

    }
}
