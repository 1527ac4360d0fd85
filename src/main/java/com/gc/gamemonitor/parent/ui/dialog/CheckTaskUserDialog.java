/*
 * Lets the user pick one child, either from a list the caller supplies or, when that list is null,
 * from the family list fetched for parentId and filtered to entries whose role is "CHILD". The
 * rows go into an AssignDeviceAdapter on a ScrollListView, and the choice is read from static
 * fields of AssignDeviceAdapter, so the selection lives on the adapter class rather than on this
 * dialog. OK passes the first checked id and the checked name to the listener and closes; cancel
 * just closes. The view is added to and removed from the activity's content as a full-screen
 * overlay.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.UserList;
import com.gc.gamemonitor.parent.protocol.http.GetUserListProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.adapter.AssignDeviceAdapter;
import com.gc.gamemonitor.parent.ui.views.ScrollListView;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 判断任务分配，是否能选择人
 */

public class CheckTaskUserDialog {
    private Activity activity;
    private View mDialogView;
    private ScrollListView mSlvTaskChild;
    private TextView mTvOk;
    private TextView mTvCancel;

    private long parentId;
    /**
     * A list given by the caller is shown as is, without the role filter; the fetch path fills
     * this same instance, so the adapter keeps pointing at it.
     */
    private ArrayList<UserList.UserInfo> listUsers;
    private AssignDeviceAdapter mAssignDeviceAdapter;
    private OnOkListener onOkListener;

    public CheckTaskUserDialog(Activity activity , long parentId, ArrayList<UserList.UserInfo> listUsers){
        this.activity = activity;
        this.parentId = parentId;
        this.listUsers = listUsers;
        mDialogView = CommonUtils.inflateView(R.layout.dialog_check_task_user);
        findViews(mDialogView);
        initData();
        initListener();
    }

    private void findViews(View dialogView){
        mSlvTaskChild = (ScrollListView) dialogView.findViewById(R.id.slv_task_child);
        mSlvTaskChild.setVerticalScrollBarEnabled(false);
        mTvOk = (TextView) dialogView.findViewById(R.id.tv_ok);
        mTvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
    }

    private void initData(){
        if(listUsers == null){
            GetUserListProtocol getUserListProtocol = new GetUserListProtocol(parentId);
            getUserListProtocol.execute(new BaseHttpProtocol.IResultExecutor<UserList>() {
                @Override
                public void execute(UserList dataBean, int code) {
                    // Clearing before refilling keeps a repeated result from appending duplicates.
                    // Example: a family of PARENT, CHILD, CHILD yields two rows.
                    if(listUsers == null){
                        listUsers = new ArrayList<>();
                    }
                    listUsers.clear();
                    for(int i = 0;i < dataBean.family.size();i++){
                        UserList.UserInfo userInfo = dataBean.family.get(i);
                        if(userInfo.role.equals("CHILD")){
                            listUsers.add(userInfo);
                        }
                    }
                    // The adapter is made and bound on the first result; later results only notify
                    // it, which works because it holds this same list object.
                    if(mAssignDeviceAdapter == null){
                        mAssignDeviceAdapter = new AssignDeviceAdapter(listUsers,null);
                        mSlvTaskChild.setAdapter(mAssignDeviceAdapter);
                    }else{
                        mAssignDeviceAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void executeResultError(String errorResult, int code) {

                }
            });
        }else{
            if(mAssignDeviceAdapter == null){
                mAssignDeviceAdapter = new AssignDeviceAdapter(listUsers,null);
                mSlvTaskChild.setAdapter(mAssignDeviceAdapter);
            }else{
                mAssignDeviceAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initListener(){
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkedId is static on AssignDeviceAdapter; with nothing checked a toast asks
                // for a child and the dialog stays open.
                if(AssignDeviceAdapter.checkedId.size() < 1){
                    ToastUtils.shortToast("请选择孩子");
                }else{
                    if(onOkListener != null){
                        // Only the first checked id is passed, together with checkedUsername.
                        onOkListener.onOk(AssignDeviceAdapter.checkedId.get(0).longValue(),AssignDeviceAdapter.checkedUsername);
                    }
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

    public void showDialog(){
        activity.addContentView(mDialogView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss(){
        ViewGroup viewGroup = (ViewGroup) mDialogView.getParent();
        viewGroup.removeView(mDialogView);
    }

    public void setOnOkListener(OnOkListener listener) {
        onOkListener = listener;
    }

    public interface OnOkListener{
        void onOk(long id,String name);
    }
}
