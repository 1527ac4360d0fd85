/*
 * Shows one weekly free time slot as a list row with an on/off toggle and a delete button held in
 * a control strip that slides in and out. A touch listener on the whole row tells a tap from a
 * horizontal swipe and opens or closes the strip through displayControlItem and hideControlItem.
 * These keep the slot's isControlItemDisplay flag in step with the strip. The static
 * lastDisplayItemHolder, shared by all rows, is used to close the previously opened strip before a
 * new one opens. Toggle and delete are sent through HTTP protocols whose callbacks update the slot
 * and, for delete, the list and adapter.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.OneUserTimeSlot;
import com.gc.gamemonitor.parent.domain.ToggleTimeslotResult;
import com.gc.gamemonitor.parent.protocol.http.DeleteOneUserTimeslotProtocol;
import com.gc.gamemonitor.parent.protocol.http.ToggleTimeslotProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.adapter.FreeTimeslotAdapter;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.DateTimeUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

public class FreeTimeslotHolder extends BaseListViewHolder<OneUserTimeSlot> {

    private TextView mTvTimeslot;

    private TextView mTvWeekday;
    private FrameLayout mFlToggle;
    private ImageView mIvToggleOn;
    private ImageView mIvToggleOff;
    private View mVItemUnderline;
    private LinearLayout mLlControlItem;
    private FrameLayout mFlDelete;
    private ImageView mIvDelete;
    /**
     * This is the adapter notified after a delete. When it is null the list still changes but
     * nothing is redrawn.
     */
    private FreeTimeslotAdapter freeTimeslotAdapter;
    /**
     * Being static, it is shared by every instance: it holds the holder whose strip was opened
     * last. It is reassigned in displayControlItem and never cleared here.
     */
    public static FreeTimeslotHolder lastDisplayItemHolder;

    /**
     * The strip width is 100dp converted to pixels and is used as the translate distance when
     * sliding the strip in or out.
     */
    private int widthControlItem = CommonUtils.dip2px(100);

    public FreeTimeslotHolder(FreeTimeslotAdapter ftAdapter) {
        super();
        freeTimeslotAdapter = ftAdapter;
    }

    @Override
    public View initView() {
        View rootView = CommonUtils.inflateView(R.layout.item_free_timeslot);
        findViews(rootView);
        initListener(rootView);
        return rootView;
    }

    private void findViews(View rootView) {
        mTvTimeslot = (TextView) rootView.findViewById(R.id.tv_timeslot);
        mTvWeekday = (TextView) rootView.findViewById(R.id.tv_weekday);
        mFlToggle = (FrameLayout) rootView.findViewById(R.id.fl_toggle);
        mIvToggleOn = (ImageView) rootView.findViewById(R.id.iv_toggle_on);
        mIvToggleOff = (ImageView) rootView.findViewById(R.id.iv_toggle_off);
        mVItemUnderline = rootView.findViewById(R.id.v_item_underline);
        mLlControlItem = (LinearLayout) rootView.findViewById(R.id.ll_control_item);
        mFlDelete = (FrameLayout) rootView.findViewById(R.id.fl_delete);
        mIvDelete = (ImageView) rootView.findViewById(R.id.iv_delete);
    }

    private void initListener(View rootView) {
        // onTouch always returns true, so this listener consumes every touch on the row.
        rootView.setOnTouchListener(new TouchMoveDisplayUserControlItemListener());
        mFlToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the slot's current state. The icons change only when
                // the server reply arrives.
                if (getData().on) {
                    //turn off
                    toggleTimeslot(false);
                } else {
                    //turn on
                    toggleTimeslot(true);
                }
            }
        });
        mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final OneUserTimeSlot timeSlot = getData();
                DeleteOneUserTimeslotProtocol deleteOneUserTimeslotProtocol = new DeleteOneUserTimeslotProtocol(timeSlot.id);
                deleteOneUserTimeslotProtocol.execute(new BaseHttpProtocol.IResultExecutor<String>() {
                    @Override
                    public void execute(String dataBean, int code) {
                        // On success the deleted slot is removed from the shared list, even if the
                        // row shows another slot by now, and the adapter is told to redraw; without
                        // the adapter the list changes but the screen does not.
                        ToastUtils.shortToast("删除成功");
                        getListData().remove(timeSlot);
                        if (freeTimeslotAdapter != null) {
                            freeTimeslotAdapter.notifyDataSetChanged();
                        }
                    }

                    // On error the list and the screen are left as they were.
                    @Override
                    public void executeResultError(String errorResult, int code) {

                    }
                });
            }
        });
    }

    private void toggleTimeslot(boolean toggleTo) {
        // The slot is captured now because the holder can be rebound to another item before the
        // reply comes back.
        final OneUserTimeSlot timeSlot = getData();
        ToggleTimeslotProtocol toggleTimeslotProtocol = new ToggleTimeslotProtocol(toggleTo, getData().id);
        toggleTimeslotProtocol.execute(new BaseHttpProtocol.IResultExecutor<ToggleTimeslotResult>() {
            @Override
            public void execute(ToggleTimeslotResult dataBean, int code) {
                // The server's reported state is used rather than toggleTo, so the icons follow
                // what the server returns.
                boolean on = dataBean.on;
                if (getData().id != timeSlot.id) {
                    // The row shows another slot by now: only the requested slot takes the state.
                    timeSlot.on = on;
                    return;
                }
                getData().on = on;
                if (on) {
                    //turn on
                    mIvToggleOn.setVisibility(View.VISIBLE);
                    mIvToggleOff.setVisibility(View.GONE);
                } else {
                    mIvToggleOn.setVisibility(View.GONE);
                    mIvToggleOff.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

    @Override
    public void refreshView(OneUserTimeSlot data) {
        // The strip state is restored from the item because rows are reused. The flag travels with
        // the data, not the view.
        if (data.isControlItemDisplay) {
            mLlControlItem.setVisibility(View.VISIBLE);
        } else {
            mLlControlItem.setVisibility(View.GONE);
        }
        // Same trimming as the start time: "08:30:00" becomes "08:30", and a value with no colon
        // is kept whole.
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
        mTvTimeslot.setText(startTime + " \u2014 " + endTime);
        String weekdayStr = DateTimeUtils.getWeekdayStrByNum((int) data.day);
        mTvWeekday.setText(weekdayStr);
        if (data.on) {
            //turn on
            mIvToggleOn.setVisibility(View.VISIBLE);
            mIvToggleOff.setVisibility(View.GONE);
        } else {
            mIvToggleOn.setVisibility(View.GONE);
            mIvToggleOff.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tracks raw X from press to release to tell a tap from a horizontal swipe; -1 marks a value
     * not yet recorded.
     */
    private class TouchMoveDisplayUserControlItemListener implements View.OnTouchListener {

        private float startX = -1;
        private float endX = -1;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getRawX();
                    // Cleared on each press so a move from an earlier gesture cannot count.
                    endX = -1;
                    break;
                case MotionEvent.ACTION_UP:
                    // No move events, or no net horizontal change, counts as a tap, which flips
                    // the strip open or closed.
                    if (startX == -1 || endX == -1 || startX == endX) {
                        //it's not a move
                        boolean isDisplay = getData().isControlItemDisplay;
                        if (isDisplay) {
                            hideControlItem();
                        } else {
                            displayControlItem();
                        }
                    } else {
                        //a move
                        if (startX > endX) {
                            displayControlItem();
                        } else {
                            hideControlItem();
                        }
                    }
                    startX = -1;
                    endX = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the last move position is kept; the path in between does not matter.
                    endX = event.getRawX();
                    break;
            }
            return true;
        }
    }

    /**
     * Does nothing when the strip is already open. Otherwise it closes the strip on the last
     * opened holder, records this holder, and slides the strip in from widthControlItem to 0.
     */
    private void displayControlItem() {
        if (!getData().isControlItemDisplay) {
            if (lastDisplayItemHolder != null) {
                lastDisplayItemHolder.hideControlItem();
            }
            lastDisplayItemHolder = FreeTimeslotHolder.this;
            doTranslateAnimation(widthControlItem, 0, View.VISIBLE);
        }
    }

    /**
     * Called on the previously opened holder by displayControlItem. It slides the strip out by
     * widthControlItem only when the item's flag says it is open.
     */
    public void hideControlItem() {
        if (getData().isControlItemDisplay) {
            doTranslateAnimation(0, widthControlItem, View.GONE);
        }
    }

    /**
     * Flips isControlItemDisplay instead of setting it, so each caller checks the flag first, as
     * both displayControlItem and hideControlItem do.
     */
    private void doTranslateAnimation(float fromXDelta, float toXDelta, int itemVisibility) {
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(300);
        mLlControlItem.setVisibility(itemVisibility);
        mLlControlItem.startAnimation(translateAnimation);
        getData().isControlItemDisplay = !getData().isControlItemDisplay;
    }

}
