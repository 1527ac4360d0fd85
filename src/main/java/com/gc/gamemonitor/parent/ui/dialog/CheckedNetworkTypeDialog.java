/*
 * Lets the user choose one of three network connection types in a full-screen view over the
 * activity's content, with a checked icon on the current one. The starting type comes from the
 * constructor, each of the three frames selects its type when tapped, and the chosen number goes
 * to the listener as 0, 1 or 2. The three checked methods are the only code that changes the icons
 * and each sets all three of them, so exactly one icon shows as checked. Tapping the mask removes
 * the view; picking a type does not.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class CheckedNetworkTypeDialog {
    private Activity activity;
    private View mDialogView;
    private FrameLayout mFlDialogMask;
    private ImageView mIvPPPoe;
    private ImageView mIvDHCP;
    private ImageView mIvStaticIp;
    private FrameLayout mFlPPPoE;
    private FrameLayout mFlDHCP;
    private FrameLayout mFlStaticIp;
    private OnCheckedListener mOnCheckedListener;
    // 0: PPPoE, 1: DHCP, 2: static IP
    private int mCurrentType;

    /**
     * Starts with type 0 selected.
     */
    public CheckedNetworkTypeDialog(Activity activity) {
        this(activity, 0);
    }

    public CheckedNetworkTypeDialog(Activity activity, int networkType) {
        this.activity = activity;
        mCurrentType = networkType;
        mDialogView = CommonUtils.inflateView(R.layout.dialog_checked_network_type);
        findViews(mDialogView);
        initCheckedNetworkType();
        initListener();
    }

    private void findViews(View dialogView) {
        mFlDialogMask = (FrameLayout) dialogView.findViewById(R.id.fl_dialog_mask);
        mIvPPPoe = (ImageView) dialogView.findViewById(R.id.iv_pppoe);
        mIvDHCP = (ImageView) dialogView.findViewById(R.id.iv_dhcp);
        mIvStaticIp = (ImageView) dialogView.findViewById(R.id.iv_static_ip);
        mFlPPPoE = (FrameLayout) dialogView.findViewById(R.id.fl_pppoe);
        mFlDHCP = (FrameLayout) dialogView.findViewById(R.id.fl_dhcp);
        mFlStaticIp = (FrameLayout) dialogView.findViewById(R.id.fl_static_ip);
    }

    /**
     * An unknown value does not throw: anything besides 0 and 1 falls to static IP, so a
     * networkType of 7 ends with mCurrentType 2.
     */
    private void initCheckedNetworkType() {
        if (mCurrentType == 0) {
            checkedPPPoE();
        } else if (mCurrentType == 1) {
            checkedDHCP();
        } else {
            checkedStaticIp();
        }
    }

    private void initListener() {
        mFlDialogMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The frame around each icon takes the tap; the icon is repainted before the listener
        // hears the new type.
        mFlPPPoE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedPPPoE();
                if (mOnCheckedListener != null) {
                    mOnCheckedListener.onChecked(0);
                }
            }
        });
        mFlDHCP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedDHCP();
                if (mOnCheckedListener != null) {
                    mOnCheckedListener.onChecked(1);
                }
            }
        });
        mFlStaticIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedStaticIp();
                if (mOnCheckedListener != null) {
                    mOnCheckedListener.onChecked(2);
                }
            }
        });
    }

    /**
     * Sets every icon, not just the two that change, so the result does not depend on the previous
     * selection.
     */
    private void checkedPPPoE() {
        mIvPPPoe.setImageResource(R.mipmap.user_checked_icon);
        mIvDHCP.setImageResource(R.mipmap.user_unchecked_icon);
        mIvStaticIp.setImageResource(R.mipmap.user_unchecked_icon);
        mCurrentType = 0;
    }

    private void checkedDHCP() {
        mIvPPPoe.setImageResource(R.mipmap.user_unchecked_icon);
        mIvDHCP.setImageResource(R.mipmap.user_checked_icon);
        mIvStaticIp.setImageResource(R.mipmap.user_unchecked_icon);
        mCurrentType = 1;
    }

    private void checkedStaticIp() {
        mIvPPPoe.setImageResource(R.mipmap.user_unchecked_icon);
        mIvDHCP.setImageResource(R.mipmap.user_unchecked_icon);
        mIvStaticIp.setImageResource(R.mipmap.user_checked_icon);
        mCurrentType = 2;
    }

    /**
     * Attach once per dismiss: a view that already has a parent cannot be added again.
     */
    public void showDialog() {
        activity.addContentView(mDialogView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the view from whatever parent showDialog placed it in.
     */
    public void dismiss() {
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        viewGroup.removeView(mDialogView);
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        mOnCheckedListener = listener;
    }

    public interface OnCheckedListener {
        void onChecked(int type);
    }
}
