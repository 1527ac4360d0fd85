/*
 * Offers a choice between child (0) and parent (1) identity in a full-screen view laid over the
 * activity's content, marking the current choice with a checked icon. Construction inflates, finds
 * the views, paints the starting identity and then wires the clicks. Tapping either icon repaints
 * both icons and reports the matching constant to the listener; the overlay closes only through
 * the mask or a call to dismiss. After the constructor, checkedChild and checkedParent are the
 * only writers of the stored identity, and each updates it together with both icons.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class CheckUserIdentityDialog {
    private Activity activity;
    private View mDialogView;
    public static final int INIT_CHECKED_CHILD = 0;
    public static final int INIT_CHECKED_PARENT = 1;
    private FrameLayout mFlDialogMask;
    private ImageView mIvCheckedIdentityChild;
    private ImageView mIvCheckedIdentityParent;
    private OnCheckedListener mOnCheckedListener;
    private int mCurrentCheckedIdentity;

    /**
     * Defaults to the child identity.
     */
    public CheckUserIdentityDialog(Activity activity) {
        this(activity, INIT_CHECKED_CHILD);
    }

    public CheckUserIdentityDialog(Activity activity, int identity) {
        this.activity = activity;
        mCurrentCheckedIdentity = identity;
        mDialogView = CommonUtils.inflateView(R.layout.dialog_check_user_identity);
        findViews(mDialogView);
        initCheckedIdentity();
        initListener();
    }

    private void findViews(View dialogView) {
        mFlDialogMask = (FrameLayout) dialogView.findViewById(R.id.fl_dialog_mask);
        mIvCheckedIdentityChild = (ImageView) dialogView.findViewById(R.id.iv_checked_identity_child);
        mIvCheckedIdentityParent = (ImageView) dialogView.findViewById(R.id.iv_checked_identity_parent);
    }

    /**
     * Values other than the two constants, for example 2, throw a RuntimeException from the
     * constructor, so no dialog is built.
     */
    private void initCheckedIdentity() {
        if (mCurrentCheckedIdentity == INIT_CHECKED_CHILD) {
            checkedChild();
        } else if (mCurrentCheckedIdentity == INIT_CHECKED_PARENT) {
            checkedParent();
        } else {
            throw new RuntimeException("currentCheckedIdentity只能穿0（孩子）或1（家长）");
        }
    }

    private void initListener() {
        mFlDialogMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The click target is the icon itself, not a surrounding frame, so only a tap on the image
        // changes the choice.
        mIvCheckedIdentityChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedChild();
                if (mOnCheckedListener != null) {
                    mOnCheckedListener.onChecked(INIT_CHECKED_CHILD);
                }
            }
        });
        mIvCheckedIdentityParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedParent();
                if (mOnCheckedListener != null) {
                    mOnCheckedListener.onChecked(INIT_CHECKED_PARENT);
                }
            }
        });
    }

    /**
     * Checked icon on child, unchecked on parent, then record 0; checkedParent is the mirror image
     * that records 1.
     */
    private void checkedChild() {
        mIvCheckedIdentityChild.setImageResource(R.mipmap.user_checked_icon);
        mIvCheckedIdentityParent.setImageResource(R.mipmap.user_unchecked_icon);
        mCurrentCheckedIdentity = INIT_CHECKED_CHILD;
    }

    private void checkedParent() {
        mIvCheckedIdentityChild.setImageResource(R.mipmap.user_unchecked_icon);
        mIvCheckedIdentityParent.setImageResource(R.mipmap.user_checked_icon);
        mCurrentCheckedIdentity = INIT_CHECKED_PARENT;
    }

    /**
     * The view fills its parent in both directions, letting the mask catch taps outside the
     * options.
     */
    public void showDialog() {
        activity.addContentView(mDialogView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the view from its current parent, so showDialog must have run first.
     */
    public void dismiss() {
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        viewGroup.removeView(mDialogView);
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        mOnCheckedListener = listener;
    }

    public interface OnCheckedListener {
        void onChecked(int identity);
    }
}
