/*
 * Binds one time slot row showing a start-to-end time range and a weekday, with a delete button.
 * initView caches the views and sets the delete listener once. refreshView formats the times and
 * looks up the weekday label. A delete click sends a request with the slot id; on success it
 * removes that slot from the shared list and refreshes the adapter. The adapter is called without
 * a null check, so the constructor must receive a real one.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.DeleteTimeslotResult;
import com.gc.gamemonitor.parent.domain.TimeslotBean;
import com.gc.gamemonitor.parent.protocol.http.DeleteTimeslotProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.adapter.TimeslotAdapter;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.DateTimeUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

public class TimeslotHolder extends BaseListViewHolder<TimeslotBean> {

    private TimeslotAdapter timeslotAdapter;

    public TimeslotHolder(TimeslotAdapter timeslotAdapter) {
        this.timeslotAdapter = timeslotAdapter;
    }

    private ImageView mIvDelete;
    private TextView mTvTimeslot;
    private TextView mTvWeekday;

    @Override
    public View initView() {
        View view = CommonUtils.inflateView(R.layout.item_timeslot);
        findViews(view);
        initListener();
        return view;
    }

    private void findViews(View view) {
        mIvDelete = (ImageView) view.findViewById(R.id.iv_delete);
        mTvTimeslot = (TextView) view.findViewById(R.id.tv_timeslot);
        mTvWeekday = (TextView) view.findViewById(R.id.tv_weekday);
    }

    private void initListener() {
        //  点击删除按钮，就发请求删除该指定时间段
        mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list and item are taken at click time. The reply then removes the slot this
                // row showed when tapped, even if the row is rebound before the reply arrives.
                final ArrayList<TimeslotBean> listTimeslot = getListData();
                final TimeslotBean timeslotBean = getData();
                long id = timeslotBean.id;

                DeleteTimeslotProtocol deleteTimeslotProtocol = new DeleteTimeslotProtocol(id);
                deleteTimeslotProtocol.execute(new BaseHttpProtocol.IResultExecutor<DeleteTimeslotResult>() {
                    @Override
                    public void execute(DeleteTimeslotResult dataBean, int code) {
                        ToastUtils.shortToast("删除成功");
                        // The slot is removed by reference, so only this exact object leaves the
                        // list.
                        listTimeslot.remove(timeslotBean);
                        timeslotAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void executeResultError(String errorResult, int code) {

                    }
                });
            }
        });
    }

    @Override
    public void refreshView(TimeslotBean data) {
        // Keeps hours and minutes only. Example: "08:30:00" splits into three parts and shows
        // "08:30"; a value without a colon has one part and is shown unchanged. start_time and
        // end_time must not be null, since split is called on them directly.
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
        mTvTimeslot.setText(startTime + " — " + endTime);

        // The day value is cast to int before lookup; DateTimeUtils supplies the text shown for
        // it.
        String weekdayStr = DateTimeUtils.getWeekdayStrByNum((int) data.day);
        mTvWeekday.setText(weekdayStr);

    }

}
