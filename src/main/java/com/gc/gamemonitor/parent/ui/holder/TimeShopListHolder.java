/*
 * Binds one time-shop row whose hidden control panel, holding delete and edit buttons, slides in
 * from the right. A touch listener on the row reads a leftward swipe as "show panel", a rightward
 * swipe as "hide panel" and a tap as "toggle". The panel state is stored on the item in
 * isControlItemDisplay, so refreshView can restore it when a row is recycled. The static
 * lastDisplayItemHolder is used to close the last opened row before another row opens. Delete
 * sends a request and removes the item once the reply succeeds; edit opens the add screen with the
 * item and waits for a result.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.TimeShopList;
import com.gc.gamemonitor.parent.protocol.http.DeleteTimeShopProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.AddTimeShopActivity;
import com.gc.gamemonitor.parent.ui.activities.TimeMallActivity;
import com.gc.gamemonitor.parent.ui.adapter.TimeShopListAdapter;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ImgUrlUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class TimeShopListHolder extends BaseListViewHolder<TimeShopList.TimeShopInfo> {
    /**
     * Static, so it is shared by every list using this class. It keeps the last holder that opened
     * its panel and is not cleared on close; calling hideControlItem on it does nothing if that
     * holder's current item is already closed.
     */
    public static TimeShopListHolder lastDisplayItemHolder;
    /**
     * Slide distance of the panel: 153 dp converted to pixels by CommonUtils.dip2px.
     */
    private final int widthControlItem = CommonUtils.dip2px(153);
    private Activity mActivity;
    private TimeShopListAdapter mTimeShopListAdapter;

    public TimeShopListHolder(Activity activity, TimeShopListAdapter timeShopListAdapter) {
        this.mActivity = activity;
        this.mTimeShopListAdapter = timeShopListAdapter;
    }

    private ImageView mIvTimeShopIcon;
    private TextView mTvTimeShopName;
    private TextView mTvTimeShopCost;
    private View mVItemUnderline;
    private LinearLayout mLlTimeshopControlItem;
    private FrameLayout mFlDeleteTimeshop;
    private FrameLayout mFlEditTimeshop;

    @Override
    public View initView() {
        View view = CommonUtils.inflateView(R.layout.item_time_shop_list);
        findViews(view);
        initListener(view);
        return view;
    }

    private void findViews(View view) {
        mIvTimeShopIcon = (ImageView) view.findViewById(R.id.iv_time_shop_icon);
        mTvTimeShopName = (TextView) view.findViewById(R.id.tv_time_shop_name);
        mTvTimeShopCost = (TextView) view.findViewById(R.id.tv_time_shop_cost);
        mVItemUnderline = view.findViewById(R.id.v_item_underline);
        mLlTimeshopControlItem = (LinearLayout) view.findViewById(R.id.ll_timeshop_control_item);
        mFlDeleteTimeshop = (FrameLayout) view.findViewById(R.id.fl_delete);
        mFlEditTimeshop = (FrameLayout) view.findViewById(R.id.fl_edit);
    }

    private void initListener(View view) {
        // The touch listener is put on the whole row view; taps and swipes there open or close the
        // panel.
        view.setOnTouchListener(new TouchMoveControlItemListener());
        mFlDeleteTimeshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item at click time, since a recycled row may have been rebound since
                // the listener was set; the reply removes that item, whatever the row shows then.
                final TimeShopList.TimeShopInfo timeShopInfo = getData();
                // The panel is hidden at once, without waiting for the reply.
                DeleteTimeShopProtocol deleteTimeShopProtocol = new DeleteTimeShopProtocol(timeShopInfo.id);
                deleteTimeShopProtocol.execute(new BaseHttpProtocol.IResultExecutor<String>() {
                    @Override
                    public void execute(String dataBean, int code) {
                        ToastUtils.shortToast("删除成功");
                        // Removing the item from the shared list and notifying the adapter makes
                        // the row disappear. Both steps are skipped when no adapter was given.
                        if (mTimeShopListAdapter != null) {
                            getListData().remove(timeShopInfo);
                            mTimeShopListAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void executeResultError(String errorResult, int code) {

                    }
                });
                hideControlItem();
            }
        });

        mFlEditTimeshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAddTimeShopActivity = new Intent(CommonUtils.getContext(), AddTimeShopActivity.class);
                // The item itself travels as an extra, so the add screen receives the item being
                // edited.
                intentAddTimeShopActivity.putExtra(AddTimeShopActivity.TIME_SHOP_INFO, getData());
                // The request code must match the activity's onActivityResult check to refresh
                // after an edit.
                mActivity.startActivityForResult(intentAddTimeShopActivity, TimeMallActivity.REQUEST_ADD_TIME_SHOP);
                hideControlItem();
            }
        });

    }

    /**
     * 拖动显示隐藏控制item
     */
    private class TouchMoveControlItemListener implements View.OnTouchListener {
        /**
         * -1 means "no position recorded". Both values are reset after every up event, so one
         * gesture never carries into the next.
         */
        private float startX = -1;
        private float endX = -1;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getRawX();
                    // Cleared on down, so a tap after a swipe is not read as a swipe with the old
                    // end point.
                    endX = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    endX = event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    // A gesture with no move, or one ending where it began, counts as a tap and
                    // toggles the panel.
                    if (startX == -1 || endX == -1 || startX == endX) {
                        boolean isControlItemDisplay = getData().isControlItemDisplay;
                        if (isControlItemDisplay) {
                            //  隐藏控制item
                            hideControlItem();
                        } else {
                            //  显示控制item
                            displayControlItem();
                        }
                    } else {
                        // Only the direction from down to the last move counts, not the distance.
                        // Example: down at x=400 and last move at x=250 shows the panel; down at
                        // 250 and move to 400 hides it.
                        if (startX > endX) {
                            //  显示控制item
                            displayControlItem();
                        } else {
                            //  隐藏控制item
                            hideControlItem();
                        }
                    }
                    startX = -1;
                    endX = -1;
                    break;
            }
            // Consuming the down event is what lets this listener go on receiving the move and up
            // events of the gesture.
            return true;
        }
    }

    @Override
    public void refreshView(TimeShopList.TimeShopInfo data) {
        // The panel's visibility is restored from the item, because a recycled view may still
        // show another item's panel.
        if (data.isControlItemDisplay) {
            mLlTimeshopControlItem.setVisibility(View.VISIBLE);
        } else {
            mLlTimeshopControlItem.setVisibility(View.GONE);
        }
        mTvTimeShopName.setText(data.name);
        // Appending an empty string turns the cost into text before it is set.
        mTvTimeShopCost.setText(data.cost + "");

        // Example: with 3 items, position 2 hides the underline. GONE removes its space here,
        // unlike the INVISIBLE used by the other list rows.
        if (getCurrentPosition() >= (getListData().size() - 1)) {
            //  是最后一个item，隐藏底部分隔线
            mVItemUnderline.setVisibility(View.GONE);
        } else {
            mVItemUnderline.setVisibility(View.VISIBLE);
        }

        // With no icon the placeholder is shown, so a recycled row drops another item's icon.
        if (!TextUtils.isEmpty(data.tagIcon)) {
            Glide.with(CommonUtils.getContext())
                    .load(ImgUrlUtils.getUrl(data.tagIcon))
                    .bitmapTransform(new CropCircleTransformation(CommonUtils.getContext()))
                    .into(mIvTimeShopIcon);
        } else {
            Glide.clear(mIvTimeShopIcon);
            mIvTimeShopIcon.setImageResource(R.mipmap.ic_placeholder);
        }
    }

    private void displayControlItem() {
        // Does nothing when this item's panel is already open, so a repeated left swipe neither
        // replays the animation nor flips the flag back.
        boolean timeshopDisplay = getData().isControlItemDisplay;
        if (!timeshopDisplay) {
            // When the last holder is this one, its item's flag is false in this branch, so the
            // call does nothing.
            if (lastDisplayItemHolder != null) {
                //  隐藏上一个显示item
                lastDisplayItemHolder.hideControlItem();
            }
            lastDisplayItemHolder = TimeShopListHolder.this;

            doTranslateAnimation(widthControlItem, 0, View.VISIBLE);
        }
    }

    /**
     * Public so another holder can close this row's panel. It does nothing when the panel is
     * already closed.
     */
    public void hideControlItem() {
        boolean timeshopDisplay = getData().isControlItemDisplay;
        if (timeshopDisplay) {
            doTranslateAnimation(0, widthControlItem, View.GONE);
        }
    }

    /**
     * Example: showing animates from widthControlItem to 0, so the panel slides in from the right;
     * hiding animates from 0 to widthControlItem.
     */
    private void doTranslateAnimation(float fromXDelta, float toXDelta, int itemVisibility) {
        /*X轴方向平移控制item*/
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(300);

        mLlTimeshopControlItem.setVisibility(itemVisibility);
        mLlTimeshopControlItem.startAnimation(translateAnimation);

        // The flag is flipped, not set, so callers must call this only when the flag holds the
        // opposite state; displayControlItem and hideControlItem both check this first.
        getData().isControlItemDisplay = !getData().isControlItemDisplay;
    }

}
