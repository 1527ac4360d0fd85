/*
 * Displays a control-less full-screen loading overlay on top of the activity content; it goes away
 * only when dismiss is called.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class LoadingDialog {

    // Members
    private Activity activity;
    private View mDialogView;
    // Constructors
    public LoadingDialog(Activity activity) {
        this.activity = activity;
        mDialogView = CommonUtils.inflateView(R.layout.dialog_loading);
        findViews(mDialogView);
    }
    private void findViews(View dialogView) {
    }
    // public methods
    public void showDialog() {
        // Detaching first lets showDialog be called repeatedly: a view that still has a parent
        // cannot be added again, so a repeat call just moves the single overlay back on top.
        dismiss();
        activity.addContentView(mDialogView
                , new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                        , FrameLayout.LayoutParams.MATCH_PARENT));
    }
    public void dismiss() {
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        // The parent is null when the overlay is not shown, so dismiss then does nothing.
        if(viewGroup != null){
            viewGroup.removeView(mDialogView);
        }
    }
}
