/*
 * Shows a full-screen confirmation overlay for deleting a device. It does this by inflating a
 * layout and adding it on top of the activity's content, not by using a platform Dialog. The
 * constructor inflates the view, looks up the cancel and confirm areas, then wires their clicks. A
 * tap on the backdrop removes the overlay. The two buttons only forward to the caller's
 * OnClickListener, so the caller decides when to call dismiss.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class DeleteDeviceDialog {
    private Activity activity;
    private View mDialogView;
    private RelativeLayout mRlDeleteCancel;
    private RelativeLayout mRlDeleteOk;

    /**
     * Order matters here: initListener dereferences the two button fields, so findViews must fill
     * them first.
     */
    public DeleteDeviceDialog(Activity activity) {
        this.activity = activity;
        mDialogView = CommonUtils.inflateView(R.layout.dialog_delete_device);
        findViews(mDialogView);
        initListener(mDialogView);
    }

    private void findViews(View dialogView) {
        mRlDeleteCancel = (RelativeLayout) dialogView.findViewById(R.id.rl_delete_cancel);
        mRlDeleteOk = (RelativeLayout) dialogView.findViewById(R.id.rl_delete_ok);
    }

    private void initListener(View dialogView) {
        // The root view gets its own handler, so taps that no child view consumes close the
        // overlay.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Neither button removes the overlay; the listener must call dismiss if it wants it gone.
        mRlDeleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.cancel();
                }
            }
        });
        mRlDeleteOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.ok();
                }
            }
        });
    }

    /**
     * The overlay is attached with MATCH_PARENT in both directions, so it covers the whole content
     * area and blocks touches beneath it.
     */
    public void showDialog() {
        activity.addContentView(mDialogView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Call this only while the overlay is shown: the parent comes from the view itself, and it is
     * null before showDialog or after an earlier dismiss.
     */
    public void dismiss() {
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        viewGroup.removeView(mDialogView);
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public interface OnClickListener {

        void cancel();

        void ok();

    }

    private OnClickListener mOnClickListener;
}
