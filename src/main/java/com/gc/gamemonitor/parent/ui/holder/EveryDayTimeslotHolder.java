/*
 * Binds one weekly time slot to a list row. It trims the start and end times to hours and minutes,
 * counts how many times the slot's weekday has come round since the slot was created, and prints
 * the creation date. refreshView writes that count back into the slot's blockCount field, so the
 * data item changes each time the row is drawn.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.OneUserTimeSlot;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EveryDayTimeslotHolder extends BaseListViewHolder<OneUserTimeSlot> {

    private TextView mTvTime;
    private TextView mTvBlockCount;
    private TextView mTvCreateTime;
    private View mVItemUnderline;

    public EveryDayTimeslotHolder() {
    }

    @Override
    public View initView() {
        View rootView = CommonUtils.inflateView(R.layout.item_every_day_timeslot);
        findViews(rootView);
        return rootView;
    }

    private void findViews(View rootView) {
        mTvTime = (TextView) rootView.findViewById(R.id.tv_time);
        mTvBlockCount = (TextView) rootView.findViewById(R.id.tv_block_count);
        mTvCreateTime = (TextView) rootView.findViewById(R.id.tv_create_time);
        mVItemUnderline = rootView.findViewById(R.id.v_item_underline);
    }

    @Override
    public void refreshView(OneUserTimeSlot data) {
        // A time with at least two colon-separated parts keeps only the first two, so "08:30:00"
        // shows as "08:30". A value with no colon is shown as it is.
        String[] startTimeArr = data.start_time.split(":");
        String startTime;
        if (startTimeArr.length < 2) {
            startTime = data.start_time;
        } else {
            startTime = startTimeArr[0] + ":" + startTimeArr[1];
        }
        String[] endTimeArr = data.end_time.split(":");
        String endTime;
        if (endTimeArr.length < 2) {
            endTime = data.end_time;
        } else {
            endTime = endTimeArr[0] + ":" + endTimeArr[1];
        }
        mTvTime.setText(startTime + " \u2014 " + endTime);
        // The count is recomputed against the current clock on every redraw, so it can grow while
        // the list stays open.
        data.blockCount = calcBlockCount(data.day, data.start_time, data.end_time, data.time);
        mTvBlockCount.setText(data.blockCount + "");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("创于yyyy-MM-dd");
        // time is in seconds; multiplying by 1000 gives the milliseconds the formatter expects.
        String createTime = simpleDateFormat.format(data.time * 1000);
        mTvCreateTime.setText(createTime);
        // Any position at or past the last index hides the underline, so the final row has no
        // separator. INVISIBLE keeps the line's space in the layout.
        if (getCurrentPosition() >= getListData().size() - 1) {
            mVItemUnderline.setVisibility(View.INVISIBLE);
        } else {
            mVItemUnderline.setVisibility(View.VISIBLE);
        }
    }

    /**
     * How often this weekly slot has come round since it was made (cdt, in seconds): the days on
     * its weekday (1 = Monday … 7 = Sunday) whose end time came after the creation time and has
     * already passed.
     */
    private int calcBlockCount(long weekday, String toDayStartT, String toDayEndT, long cdt) {
        String[] endTimeArr = toDayEndT.split(":");
        Calendar day = Calendar.getInstance();
        // The walk starts on the creation day at the slot's end time. A missing minute or second
        // becomes 0, so "21:00" gives 21:00:00.
        day.setTimeInMillis(cdt * 1000);
        day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimeArr[0]));
        day.set(Calendar.MINUTE, endTimeArr.length > 1 ? Integer.parseInt(endTimeArr[1]) : 0);
        day.set(Calendar.SECOND, endTimeArr.length > 2 ? Integer.parseInt(endTimeArr[2]) : 0);
        day.set(Calendar.MILLISECOND, 0);
        int count = 0;
        // Steps one day at a time until the end time lies in the future. For example, a Monday
        // slot ending at 21:00 created on a Monday at 22:00 skips that first Monday through the
        // cdt check, and each later Monday up to now counts.
        for (; day.getTimeInMillis() <= System.currentTimeMillis(); day.add(Calendar.DATE, 1)) {
            // Calendar numbers Sunday 1 through Saturday 7; this maps Monday to 1 and Sunday to 7
            // to match weekday.
            int dayOfWeek = day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : day.get(Calendar.DAY_OF_WEEK) - 1;
            if (dayOfWeek == weekday && day.getTimeInMillis() > cdt * 1000) {
                count++;
            }
        }
        return count;
    }

}
