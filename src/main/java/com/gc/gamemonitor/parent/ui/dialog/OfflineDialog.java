/*
 * Shows a full-screen notice with a caller-supplied title and message and a single confirm button,
 * laid over the activity content. The constructor fills the text views after looking them up and
 * then wires the button. Pressing it first notifies the optional OnClickListener and then removes
 * the overlay. There is no backdrop handler, so only that button or an explicit dismiss closes it.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class OfflineDialog {

    // Members
    private Activity activity;
    private View mDialogView;
    private String title;
    private String content;
    private TextView mTvOfflineTitle;
    private TextView mTvOfflineContent;
    private TextView mTvOkOffline;
    private OnClickListener mOnClickListener;

    // Constructors
    public OfflineDialog(Activity activity, String title, String content) {
        this.activity = activity;
        this.title = title;
        this.content = content;

        mDialogView = CommonUtils.inflateView(R.layout.dialog_offline);
        findViews(mDialogView);
        initData();
        initListener();
    }


    private void findViews(View dialogView) {
        mTvOfflineTitle = (TextView) dialogView.findViewById(R.id.tv_offline_title);
        mTvOfflineContent = (TextView) dialogView.findViewById(R.id.tv_offline_content);
        mTvOkOffline = (TextView) dialogView.findViewById(R.id.tv_ok_offline);
    }

    private void initData(){
        mTvOfflineTitle.setText(title);
        mTvOfflineContent.setText(content);
    }

    private void initListener(){
        mTvOkOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before removal, so the listener sees the overlay still
                // attached. Removal happens whether or not a listener is set.
                if(mOnClickListener != null){
                    mOnClickListener.onClick();
                }
                dismiss();
            }
        });
    }

    /**
     * Adds the notice as a MATCH_PARENT layer on top of the activity content.
     */
    public void showDialog() {
        activity.addContentView(mDialogView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Valid only while attached: the view's parent is null before showDialog and after the confirm
     * button has already dismissed it.
     */
    public void dismiss() {
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        viewGroup.removeView(mDialogView);
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public interface OnClickListener{
        void onClick();
    }
}
