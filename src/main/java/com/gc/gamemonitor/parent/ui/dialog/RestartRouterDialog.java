/*
 * Shows a full-screen overlay with one exit control while the router restarts. The exit tap is
 * passed to an optional OnClickListener, and the overlay stays up until dismiss is called.
 * showDialog detaches any earlier attachment before adding the view.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class RestartRouterDialog {

    private Activity activity;
    private View mDialogView;
    private TextView mTvExitSetting;
    // Constructors
    public RestartRouterDialog(Activity activity) {
        this.activity = activity;

        mDialogView = CommonUtils.inflateView(R.layout.dialog_restart_router);
        findViews(mDialogView);
        initListener();
    }
    // private methods

    private void findViews(View dialogView) {
        mTvExitSetting = (TextView) dialogView.findViewById(R.id.tv_exit_setting);
    }

    private void initListener() {
        // Exit only notifies the listener; the caller decides whether to call dismiss.
        mTvExitSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onExit();
                }
            }
        });
    }

    // public methods
    public void showDialog() {
        // Detaching first means repeated showDialog calls move the one view back on top instead of
        // adding it while it still has a parent.
        dismiss();
        activity.addContentView(mDialogView
                , new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                        , FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        // The null check lets dismiss run when the overlay is not shown, such as from showDialog's
        // first call.
        if (viewGroup != null) {
            viewGroup.removeView(mDialogView);
        }
    }

    /**
     * Stays null until setOnClickListener is called, and exit taps before then have no effect.
     */
    private OnClickListener mOnClickListener;

    public void setOnClickListener(OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public interface OnClickListener {
        void onExit();
    }
}
