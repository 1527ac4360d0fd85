/*
 * Shows a caller-supplied message in a full-screen view over the activity's content, with cancel
 * and confirm buttons whose taps go to the registered listener. The constructor inflates, finds
 * the views, sets the text and wires the clicks; a tap on the root view removes the overlay, but
 * the buttons do not close it themselves, so the listener has to call dismiss.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.utils.CommonUtils;

/**
 * 通用确认信息框
 */
public class ConfirmMsgDialog {
    private Activity activity;
    private View mDialogView;
    private TextView mTvMsgContent;
    private RelativeLayout mRlCancel;
    private RelativeLayout mRlConfirm;

    /**
     * Set once in the constructor; showing another message needs a new dialog.
     */
    private String msgContent;

    private OnClickListener mOnClickListener;

    public ConfirmMsgDialog(Activity activity, String msgContent) {
        this.activity = activity;
        this.msgContent = msgContent;
        mDialogView = CommonUtils.inflateView(R.layout.dialog_confirm_msg);
        findViews(mDialogView);
        setMsgData();
        initListener(mDialogView);
    }

    private void findViews(View dialogView) {
        mRlCancel = (RelativeLayout) dialogView.findViewById(R.id.rl_cancel);
        mRlConfirm = (RelativeLayout) dialogView.findViewById(R.id.rl_confirm);
        mTvMsgContent = (TextView) dialogView.findViewById(R.id.tv_msg_content);
    }

    private void setMsgData() {
        mTvMsgContent.setText(msgContent);
    }

    private void initListener(View dialogView) {
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener both buttons do nothing.
                if (mOnClickListener != null) {
                    mOnClickListener.cancel();
                }
            }
        });
        mRlConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.confirm();
                }
            }
        });
    }

    /**
     * Fills the parent both ways so the root view can catch taps anywhere over the content.
     */
    public void showDialog() {
        activity.addContentView(mDialogView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Needs showDialog to have attached the view, since it removes it from that parent.
     */
    public void dismiss() {
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        viewGroup.removeView(mDialogView);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public interface OnClickListener {
        void confirm();

        void cancel();
    }
}
