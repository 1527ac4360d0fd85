package com.gc.gamemonitor.parent.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.OneUserTimeSlot;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;

import java.text.SimpleDateFormat;

/**
 * Row holder for a per-day time slot: shows the slot's hours, a block count and the date the slot
 * was created.
 */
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
        // Keeps only the first two colon-separated fields, so "08:30:00" shows as "08:30"; a value
        // without a colon is shown unchanged.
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
        // The computed count is written back onto the data object, so the model changes on every
        // refresh.
        data.blockCount = calcBlockCount(data.day, data.start_time, data.end_time, data.time);
        mTvBlockCount.setText(data.blockCount + "");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("创于yyyy-MM-dd");
        // The time field is in seconds and the formatter takes milliseconds, so it is multiplied
        // by 1000 first.
        String createTime = simpleDateFormat.format(data.time * 1000);
        mTvCreateTime.setText(createTime);
        // The last row hides its underline; INVISIBLE keeps the row height the same as the others.
        if (getCurrentPosition() >= getListData().size() - 1) {
            mVItemUnderline.setVisibility(View.INVISIBLE);
        } else {
            mVItemUnderline.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Block counting is not implemented; always returns 0.
     */
    private int calcBlockCount(long weekday, String toDayStartT, String toDayEndT, long cdt) {
        return 0;
    }

}
