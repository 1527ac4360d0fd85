/*
 * Shows a full-screen overlay asking whether to delete a time slot, placed over the activity's
 * content view. The constructor sets everything up: inflate, find the cancel and confirm areas,
 * attach click handlers. Backdrop taps remove the overlay. Cancel and confirm only call the
 * registered OnClickListener and leave the overlay in place until the caller dismisses it.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class DeleteTimeslotDialog {
    private Activity activity;
    private View mDialogView;
    private RelativeLayout mRlDeleteCancel;
    private RelativeLayout mRlDeleteOk;
    /**
     * findViews has to precede initListener, because the listener wiring uses the two
     * RelativeLayout fields it assigns.
     */
    public DeleteTimeslotDialog(Activity activity) {
        this.activity = activity;
        mDialogView = CommonUtils.inflateView(R.layout.dialog_delete_timeslot);
        findViews(mDialogView);
        initListener(mDialogView);
    }

    private void findViews(View dialogView) {
        mRlDeleteCancel = (RelativeLayout) dialogView.findViewById(R.id.rl_delete_cancel);
        mRlDeleteOk = (RelativeLayout) dialogView.findViewById(R.id.rl_delete_ok);
    }

    private void initListener(View dialogView) {
        // Clicks that land on the root and are not taken by a child view dismiss the overlay.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRlDeleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener has been set, these taps do nothing, and the overlay stays
                // visible.
                if(mOnClickListener != null){
                    mOnClickListener.cancel();
                }
            }
        });
        mRlDeleteOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnClickListener != null){
                    mOnClickListener.ok();
                }
            }
        });
    }

    /**
     * Adds the view with MATCH_PARENT sizing, making it a full-screen layer over the activity
     * content.
     */
    public void showDialog() {
        activity.addContentView(mDialogView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * This requires the overlay to be attached, since the parent is read from the view and is null
     * once it has been removed or was never added.
     */
    public void dismiss() {
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        viewGroup.removeView(mDialogView);
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public interface OnClickListener{
        void cancel();
        void ok();
    }

    /**
     * Holds null until setOnClickListener is called; button taps before that are ignored.
     */
    private OnClickListener mOnClickListener;

}
