/*
 * Binds one user row of a list: it shows the user's name and how many of their devices are
 * blocked, and a tap or horizontal swipe slides in a control strip with one-key block and one-key
 * release buttons. Whether the strip is open is kept on the UserInfo item (isControlItemDisplay),
 * so refreshView can restore it when the holder is rebound to another item. The static
 * lastDisplayItemHolder lets a newly opened strip close the one opened before it. Both buttons
 * call releaseBlockUserAllDevice, whose network callback rewrites the counters on the row and the
 * blockDeviceCount on the item. Tapping the row body opens UserInfoActivity for result.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList;
import com.gc.gamemonitor.parent.domain.ReleaseUserAllDeviceResult;
import com.gc.gamemonitor.parent.protocol.http.ReleaseUserAllDeviceProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.activities.UserInfoActivity;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class ConnectUsersHolder extends BaseListViewHolder<FamilyAllDeviceList.UserInfo> {
    /**
     * Holder that most recently opened its strip; being static, it is shared by every
     * ConnectUsersHolder, and displayControlItem uses it to close that strip before opening
     * another.
     */
    public static ConnectUsersHolder lastDisplayItemHolder;
    
    private TextView mTvUsername;
    private LinearLayout mLlPreventOn;
    private LinearLayout mLlPreventOff;
    private View mVItemUnderline;
    private LinearLayout mLlUserControlItem;
    private TextView mTvIsOnline;
    /**
     * Used to start UserInfoActivity for result; when it is null, tapping the row body only closes
     * the strip.
     */
    private Activity mActivity;
    private FrameLayout mFlView;
    /**
     * Intent extra key under which the bound UserInfo is passed to UserInfoActivity.
     */
    public static final String USER_INFO = "userInfo";
    private TextView mTvBlockCount;
    private TextView mTvReleaseCount;
    private FrameLayout mFlOnekeyBlock;
    private FrameLayout mFlOnekeyRelease;
    private TextView mTvReleaseState;
    private TextView mTvBlockState;

    public ConnectUsersHolder(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public View initView() {
        View view = CommonUtils.inflateView(R.layout.item_connect_user2);

        findViews(view);

        // Must follow findViews: the listeners set here are attached to fields that findViews
        // fills, which would still be null otherwise.
        initListener(view);

        return view;
    }

    private void findViews(View view) {
        mTvUsername = (TextView) view.findViewById(R.id.tv_username);
        mLlPreventOn = (LinearLayout) view.findViewById(R.id.ll_prevent_on);
        mLlPreventOff = (LinearLayout) view.findViewById(R.id.ll_prevent_off);
        mVItemUnderline = view.findViewById(R.id.v_item_underline);
        mLlUserControlItem = (LinearLayout) view.findViewById(R.id.ll_user_control_item);
        mTvIsOnline = (TextView) view.findViewById(R.id.tv_isonline);
        mFlView = (FrameLayout) view.findViewById(R.id.fl_view);
        mTvBlockCount = (TextView) view.findViewById(R.id.tv_block_count);
        mTvReleaseCount = (TextView) view.findViewById(R.id.tv_release_count);
        mTvReleaseState = (TextView) view.findViewById(R.id.tv_release_state);
        mTvBlockState = (TextView) view.findViewById(R.id.tv_block_state);
        mFlOnekeyBlock = (FrameLayout) view.findViewById(R.id.fl_onekey_block);
        mFlOnekeyRelease = (FrameLayout) view.findViewById(R.id.fl_onekey_release);
    }

    private void initListener(View view) {
        // The whole row gets the tap/swipe listener that opens or closes the control strip.
        view.setOnTouchListener(new TouchMoveDisplayUserControlItemListener());
        // 一键拦截
        mFlOnekeyBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用接口
                releaseBlockUserAllDevice(false);
                // The strip closes right away, without waiting for the network response.
                hideControlItem();
            }
        });
        // 一键放行
        mFlOnekeyRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用接口
                releaseBlockUserAllDevice(true);
                hideControlItem();
            }
        });
        mFlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    Intent intent = new Intent(CommonUtils.getContext(), UserInfoActivity.class);
                    intent.putExtra(USER_INFO, getData());
                    // The result comes back to mActivity under request code
                    // GOTO_DEVICEINFO_ACTIVITY.
                    mActivity.startActivityForResult(intent, MainActivity.GOTO_DEVICEINFO_ACTIVITY);
                }
                hideControlItem();
            }
        });
    }

    /**
     * Asks the server to release (isPass true) or block (isPass false) every device of the bound
     * user; for a user with totalDeviceCount 0 nothing is sent and the row stays as it is.
     */
    private void releaseBlockUserAllDevice(final boolean isPass) {
        // Keeps the item bound at click time, because the holder can be rebound to another item
        // before the response arrives, and getData() would then return that one.
        final FamilyAllDeviceList.UserInfo userInfo = getData();
        if (getData().totalDeviceCount > 0) {
            ReleaseUserAllDeviceProtocol releaseUserAllDeviceProtocol = new ReleaseUserAllDeviceProtocol(getData().id, isPass);
            releaseUserAllDeviceProtocol.execute(new BaseHttpProtocol.IResultExecutor<ReleaseUserAllDeviceResult>() {
                @Override
                public void execute(ReleaseUserAllDeviceResult dataBean, int resultCode) {
                    // The row follows the is_pass returned by the server, not the requested
                    // isPass.
                    boolean pass = dataBean.is_pass;
                    if (getData().id != userInfo.id) {
                        // The row shows another user by now: only the requested user's item takes
                        // the new count, and the row is left as it is.
                        userInfo.blockDeviceCount = pass ? 0 : userInfo.totalDeviceCount;
                        return;
                    }
                    if (pass) {
                        mLlPreventOn.setVisibility(View.GONE);
                        mLlPreventOff.setVisibility(View.VISIBLE);
                        mTvReleaseState.setVisibility(View.VISIBLE);
                        mTvBlockState.setVisibility(View.GONE);
                        mTvReleaseState.setText("全部放行");
                        // Example: with 3 devices, release shows "0/3" and sets blockDeviceCount
                        // to 0, so a later refreshView takes the released branch of
                        // setDeviceBlockInfo.
                        mTvReleaseCount.setText("0/" + getData().totalDeviceCount);
                        getData().blockDeviceCount = 0;
                    } else {
                        mLlPreventOn.setVisibility(View.VISIBLE);
                        mLlPreventOff.setVisibility(View.GONE);
                        mTvReleaseState.setVisibility(View.GONE);
                        mTvBlockState.setVisibility(View.VISIBLE);
                        mTvBlockState.setText("全部拦截");
                        // Example: with 3 devices, block shows "3/3" and sets blockDeviceCount to
                        // 3, which setDeviceBlockInfo treats as fully blocked.
                        mTvBlockCount.setText(getData().totalDeviceCount + "/" + getData().totalDeviceCount);
                        getData().blockDeviceCount = getData().totalDeviceCount;
                    }
                }

                @Override
                public void executeResultError(String errorResult, int state) {

                }
            });
        }
    }

    @Override
    public void refreshView(FamilyAllDeviceList.UserInfo data)  {
        // Restores the strip from the item's flag without animation, so a reused holder shows the
        // state of the item it now binds.
        if (data.isControlItemDisplay) {
            mLlUserControlItem.setVisibility(View.VISIBLE);
        } else {
            mLlUserControlItem.setVisibility(View.GONE);
        }

        mTvUsername.setText(data.username);
        setDeviceBlockInfo(data);
        // Only the last row hides its underline, and INVISIBLE keeps its space. Example: with 5
        // items, positions 0 to 3 show it and position 4 does not.
        if(getCurrentPosition() < getListData().size()-1) {
            mVItemUnderline.setVisibility(View.VISIBLE);
        } else {
            mVItemUnderline.setVisibility(View.INVISIBLE);
        }
    }

    private void setDeviceBlockInfo(FamilyAllDeviceList.UserInfo data) {
        // Counts as fully blocked when every device is blocked; with 0 devices and 0 blocked, 0 >=
        // 0 also takes this branch and shows "0/0".
        if (data.blockDeviceCount >= data.totalDeviceCount) {
            mLlPreventOn.setVisibility(View.VISIBLE);
            mLlPreventOff.setVisibility(View.GONE);
            mTvBlockCount.setText(data.blockDeviceCount + "/" + data.totalDeviceCount);
            mTvBlockState.setVisibility(View.VISIBLE);
            mTvReleaseState.setVisibility(View.GONE);
        } else {
            mLlPreventOn.setVisibility(View.GONE);
            mLlPreventOff.setVisibility(View.VISIBLE);
            mTvReleaseCount.setText(data.blockDeviceCount + "/" + data.totalDeviceCount);
            mTvBlockState.setVisibility(View.GONE);
            mTvReleaseState.setVisibility(View.VISIBLE);
            // Example: 1 of 3 blocked shows "1/3" with the partial text; 0 of 3 shows "0/3" with
            // the all-released text.
            if (data.blockDeviceCount > 0) {
                mTvReleaseState.setText("部分放行");
            } else {
                mTvReleaseState.setText("全部放行");
            }
        }
    }

    /**
     * Turns one down/move/up gesture into open or close: ACTION_DOWN stores the raw X, each
     * ACTION_MOVE overwrites endX, and ACTION_UP compares the two; -1 marks a coordinate not yet
     * recorded. Returning true consumes every event it receives.
     */
    private class TouchMoveDisplayUserControlItemListener implements View.OnTouchListener {
        private float startX = -1;
        private float endX = -1;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getRawX();
                    endX = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    endX = event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    // No move, or no net horizontal change, counts as a tap and toggles the strip
                    // from the item's flag.
                    if (startX == -1 || endX == -1 || startX == endX) {
                        boolean controlDisplay = getData().isControlItemDisplay;
                        if (controlDisplay) {
                            hideControlItem();
                        } else {
                            displayControlItem();
                        }
                    } else {
                        // Example: down at x=400 with the last move at x=250 is a left swipe and
                        // opens the strip; down at 250 ending at 400 closes it.
                        if (startX > endX) {
                            // 左滑显示
                            displayControlItem();
                        } else {
                            // 右滑隐藏
                            hideControlItem();
                        }
                    }
                    // Reset so the next gesture starts without leftover coordinates.
                    startX = -1;
                    endX = -1;
                    break;
            }
            return true;
        }
    }

    /**
     * Horizontal distance the strip slides: 230 dp converted to pixels.
     */
    private int widthControlItem = CommonUtils.dip2px(230);

    private void displayControlItem() {
        // Does nothing when the strip is already open, so a repeated left swipe neither restarts
        // the animation nor flips the flag back.
        if (!getData().isControlItemDisplay) {
            if (lastDisplayItemHolder != null) {
                // Closes the strip the previous holder opened; its hideControlItem checks the flag
                // of the item that holder binds now, so nothing happens if that strip is already
                // closed.
                lastDisplayItemHolder.hideControlItem();
            }
            lastDisplayItemHolder = ConnectUsersHolder.this;
            doTranslateAnimation(widthControlItem, 0, View.VISIBLE);
        }
    }

    /**
     * Public so another holder can close this strip through lastDisplayItemHolder; does nothing if
     * the strip is already closed.
     */
    public void hideControlItem() {
        if (getData().isControlItemDisplay) {
            doTranslateAnimation(0, widthControlItem, View.GONE);
        }
    }

    private void doTranslateAnimation(float startX, float endX, int visibility) {
        TranslateAnimation translateAnimation = new TranslateAnimation(startX, endX, 0, 0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(500);
        // Visibility is set before the animation starts; the 500 ms slide runs from startX to endX
        // pixels with no vertical movement.
        mLlUserControlItem.setVisibility(visibility);
        mLlUserControlItem.startAnimation(translateAnimation);
        // Toggles rather than sets the flag, so it matches the new visibility only because both
        // callers check the flag first.
        getData().isControlItemDisplay = !getData().isControlItemDisplay;
    }
}
