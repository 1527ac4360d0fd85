/*
 * Presents a two-option picker as a full-screen view laid over the activity's content, with a
 * checked icon marking either the banned or the not-banned choice. The constructor inflates the
 * layout, looks up the views, paints the starting choice and then wires the clicks, in that order,
 * because painting and wiring both need the looked-up views. Tapping an option repaints both icons
 * and then tells the registered listener; only a tap on the mask removes the overlay. showDialog
 * attaches the view and dismiss detaches it from whatever parent it then has, so dismiss belongs
 * after showDialog.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class BannedNormalParentDialog {
    private Activity activity;
    private View mDialogView;
    private FrameLayout mFlBanned;
    private FrameLayout mFlNoBanned;
    private FrameLayout mFlDialogMask;
    private OnBannedListener mOnBannedListener;

    private ImageView mIvBanned;
    private ImageView mIvNoBanned;
    /**
     * Holds BANNED or NO_BANNED; only banned and noBanned set it once construction succeeds, so it
     * always matches the icons.
     */
    private int mCurrentState;
    public static final int BANNED = 0;
    public static final int NO_BANNED = 1;

    /**
     * Starts with the banned option checked.
     */
    public BannedNormalParentDialog(Activity activity) {
        this(activity, BANNED);
    }

    public BannedNormalParentDialog(Activity activity, int currentState) {
        this.activity = activity;
        this.mCurrentState = currentState;
        mDialogView = CommonUtils.inflateView(R.layout.dialog_banned_normal_parent);
        findViews(mDialogView);
        initBannedState();
        initListener();
    }

    private void findViews(View dialogView){
        mFlDialogMask = (FrameLayout) dialogView.findViewById(R.id.fl_dialog_mask);
        mIvBanned = (ImageView) dialogView.findViewById(R.id.iv_banned);
        mIvNoBanned = (ImageView) dialogView.findViewById(R.id.iv_no_banned);
        mFlBanned = (FrameLayout) dialogView.findViewById(R.id.fl_banned);
        mFlNoBanned = (FrameLayout) dialogView.findViewById(R.id.fl_no_banned);
    }

    /**
     * Any state other than 0 or 1, for example 2, aborts construction with a RuntimeException
     * instead of leaving both icons unset.
     */
    private void initBannedState() {
        if (mCurrentState == BANNED) {
            banned();
        } else if (mCurrentState == NO_BANNED) {
            noBanned();
        } else {
            throw new RuntimeException("非法状态");
        }
    }

    private void initListener(){
        mFlDialogMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Repaints first, then reports true to the listener; the overlay stays open after a
        // choice.
        mFlBanned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banned();
                if (mOnBannedListener != null) {
                    mOnBannedListener.onBanned(true);
                }
            }
        });
        mFlNoBanned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noBanned();
                if (mOnBannedListener != null) {
                    mOnBannedListener.onBanned(false);
                }
            }
        });
    }

    /**
     * Checks the banned icon, unchecks the other and records the state; noBanned is the mirror
     * image.
     */
    private void banned() {
        mIvBanned.setImageResource(R.mipmap.user_checked_icon);
        mIvNoBanned.setImageResource(R.mipmap.user_unchecked_icon);
        mCurrentState = BANNED;
    }

    private void noBanned() {
        mIvBanned.setImageResource(R.mipmap.user_unchecked_icon);
        mIvNoBanned.setImageResource(R.mipmap.user_checked_icon);
        mCurrentState = NO_BANNED;
    }

    /**
     * The root view is stretched to match the parent in both directions, so the mask covers the
     * activity's content.
     */
    public void showDialog(){
        activity.addContentView(mDialogView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss(){
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        viewGroup.removeView(mDialogView);
    }

    public void setOnBannedListener(OnBannedListener listener) {
        mOnBannedListener = listener;
    }

    public interface OnBannedListener {
        void onBanned(boolean isBanned);
    }
}
