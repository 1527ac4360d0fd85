/*
 * Shows a full-screen overlay listing family users in a ScrollListView so the parent can pick one
 * child. The selection state lives in static fields of TimeslotUserAdapter rather than in this
 * class. Confirm reads that shared state, passes the first selected id and the selected name to
 * OnOkListener, and then closes. Cancel just closes the overlay.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList;
import com.gc.gamemonitor.parent.ui.adapter.TimeslotUserAdapter;
import com.gc.gamemonitor.parent.ui.views.ScrollListView;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

public class TimeslotUserDialog {

    // Members
    private Activity activity;
    private View mDialogView;
    private ScrollListView mSlvTimeslotChild;
    private TimeslotUserAdapter mTimeslotUserAdapter;
    private OnOkListener onOkListener;
    private long parentId;
    private TextView mTvOk;
    private TextView mTvCancel;
    // Constructors
    public TimeslotUserDialog(Activity activity, long parentId
            , ArrayList<FamilyAllDeviceList.UserInfo> listUsers) {
        this.activity = activity;
        this.parentId = parentId;
        this.listUsers = listUsers;

        mDialogView = CommonUtils.inflateView(R.layout.dialog_timeslot_user);
        findViews(mDialogView);
        initData();
        initListener();
    }
    private void findViews(View dialogView) {
        mSlvTimeslotChild = (ScrollListView) dialogView.findViewById(R.id.slv_timeslot_child);
        // Hides the list's vertical scrollbar.
        mSlvTimeslotChild.setVerticalScrollBarEnabled(false);
        mTvOk = (TextView) dialogView.findViewById(R.id.tv_ok);
        mTvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
    }

    private void initData() {
        // A null list attaches no adapter, so the list stays empty and confirming can only show
        // the "choose a child" toast (unless the static selection still holds an earlier value).
        if(listUsers != null){
            if(mTimeslotUserAdapter == null){
                mTimeslotUserAdapter = new TimeslotUserAdapter(listUsers);
                mSlvTimeslotChild.setAdapter(mTimeslotUserAdapter);
            }else {
                mTimeslotUserAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initListener(){
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection comes from static fields on TimeslotUserAdapter, so it is shared
                // by every use of that adapter class. If nothing is selected, a toast appears and
                // the overlay stays open. Otherwise only the first entry is used: a checkedId
                // holding 12 and 7 reports 12.
                if(TimeslotUserAdapter.checkedId.size() < 1){
                    ToastUtils.shortToast("请选择孩子");
                }else {
                    if (onOkListener != null) {
                        onOkListener.onOk(TimeslotUserAdapter.checkedId.get(0)
                                , TimeslotUserAdapter.checkedUsername);
                    }
                    // The overlay closes only after the listener has received the chosen id and
                    // name, whether or not a listener is set.
                    dismiss();
                }
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    // public methods
    public void showDialog(){
        activity.addContentView(mDialogView
                , new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Requires the overlay to be attached; the parent is null before showDialog or after confirm
     * or cancel has removed it.
     */
    public void dismiss(){
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        viewGroup.removeView(mDialogView);
    }

    /**
     * This field is set once by the constructor, and its list object is the one passed to the
     * adapter in initData.
     */
    private ArrayList<FamilyAllDeviceList.UserInfo> listUsers;
    // getters and setters

    public void setOnOkListener(OnOkListener onOkListener) {
        this.onOkListener = onOkListener;
    }

    public interface OnOkListener{
        void onOk(long userId, String username);
    }
}
