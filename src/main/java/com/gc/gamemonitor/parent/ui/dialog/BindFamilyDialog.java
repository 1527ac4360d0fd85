/*
 * Shows a bind-family prompt as a full-screen view over the activity's content, with
 * caller-supplied title and body text and OK/cancel buttons. The constructor stores the arguments,
 * inflates the layout, finds the views, fills them and wires the clicks; setData must follow
 * findViews since it writes to the looked-up views. Tapping the root view closes the prompt, while
 * the two buttons only forward to the listener and leave closing to it.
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
 * 绑定家庭
 */
public class BindFamilyDialog {
    private Activity activity;
    private View mDialogView;
    private TextView mTvTitle;
    private TextView mTvContent;
    private RelativeLayout mRlCancel;
    private RelativeLayout mRlOk;

    private String title;
    private String content;
    /**
     * When false, the cancel button is taken out of the layout (GONE, not just invisible), leaving
     * OK as the only choice.
     */
    private boolean isCanBind;

    private OnClickListener mOnClickListener;

    public BindFamilyDialog(Activity activity, String title, String content, boolean isCanBind) {
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.isCanBind = isCanBind;
        mDialogView = CommonUtils.inflateView(R.layout.dialog_bind_family);
        findViews(mDialogView);
        setData();
        initListener(mDialogView);
    }

    private void findViews(View dialogView) {
        mRlCancel = (RelativeLayout) dialogView.findViewById(R.id.rl_cancel);
        mRlOk = (RelativeLayout) dialogView.findViewById(R.id.rl_ok);
        mTvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        mTvContent = (TextView) dialogView.findViewById(R.id.tv_content);
    }

    private void setData() {
        mTvTitle.setText(title);
        mTvContent.setText(content);
        if (isCanBind) {
            mRlCancel.setVisibility(View.VISIBLE);
        } else {
            mRlCancel.setVisibility(View.GONE);
        }
    }

    private void initListener(View dialogView) {
        // The root is the full-screen view, so a tap that reaches it rather than a button closes
        // the prompt.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Neither button calls dismiss; with no listener set, tapping them does nothing.
        mRlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.cancel();
                }
            }
        });
        mRlOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.ok();
                }
            }
        });
    }

    public void showDialog() {
        activity.addContentView(mDialogView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Detaches the view from the parent showDialog gave it, so it needs a prior showDialog.
     */
    public void dismiss() {
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        viewGroup.removeView(mDialogView);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public interface OnClickListener {
        void ok();

        void cancel();
    }
}
