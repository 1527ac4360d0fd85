/*
 * Binds one household-task row in a list that switches between a read-only view mode and an edit
 * mode, chosen by the adapter's static taskListMode. refreshView stores the bound bean as a tag on
 * the name field and, in edit mode, on the edit-mode container and both time buttons. The click
 * and focus listeners attached in initView read that tag back, so they act on whichever task the
 * row shows at that moment. Tapping a row writes its id into the adapter's checkedTaskId and
 * redraws the list. Changing minutes changes the bean in place and queues it in the adapter's
 * updateTimeList, and leaving the name field sends the new name to the server.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.HouseworkInfoList;
import com.gc.gamemonitor.parent.domain.OneUserTaskBean;
import com.gc.gamemonitor.parent.protocol.http.UpdateOneHouseworkProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.adapter.LabelTaskListAdapter;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.ui.views.ListenClickLinearLayout;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

public class LabelTaskListHolder extends BaseListViewHolder<OneUserTaskBean> {

    /**
     * List passed in by the adapter; this holder reads it only to tell whether its row is the last
     * one, so it can hide that row's divider.
     */
    private ArrayList<OneUserTaskBean> listData;
    private LinearLayout mLlHouseworkListViewMode;
    private LinearLayout mLlHouseworkListEditMode;
    private TextView mTvHouseworkName;
    private TextView mTvHouseworkLong;
    private View mVItemUnderline;
    private ImageView mIvItemCheckedRadiobtn;
    private TextView mTvHouseworkNameEdit;
    private ImageView mIvBtnReduceTime;
    private TextView mTvHouseworkTimeEdit;
    private ImageView mIvBtnAddTime;
    private View mVItemUnderlineEdit;
    /**
     * Shared with every row: listeners write checkedTaskId and updateTimeList on it and call
     * notifyDataSetChanged through it.
     */
    private LabelTaskListAdapter mLabelTaskListAdapter;

    public LabelTaskListHolder(ArrayList<OneUserTaskBean> listData, LabelTaskListAdapter labelTaskListAdapter){
        this.listData = listData;
        mLabelTaskListAdapter = labelTaskListAdapter;
    }

    /**
     * findViews must run before initListener, because the listeners are attached to the fields
     * that findViews fills.
     */
    @Override
    public View initView() {
        View itemView = CommonUtils.inflateView(R.layout.item_label_task);
        findViews(itemView);
        initListener();
        return itemView;
    }


    private void findViews(View itemView) {

        mLlHouseworkListViewMode = (LinearLayout) itemView.findViewById(R.id.ll_item_view_mode);
        mLlHouseworkListEditMode = (LinearLayout) itemView.findViewById(R.id.ll_item_edit_mode);
        mTvHouseworkName = (TextView) itemView.findViewById(R.id.tv_housework_name);
        mTvHouseworkLong = (TextView) itemView.findViewById(R.id.tv_housework_long);
        mVItemUnderline = itemView.findViewById(R.id.v_item_underline);
        mIvItemCheckedRadiobtn = (ImageView) itemView.findViewById(R.id.iv_item_checked_radiobtn);
        mTvHouseworkNameEdit = (TextView) itemView.findViewById(R.id.tv_housework_name_edit);
        mIvBtnReduceTime = (ImageView) itemView.findViewById(R.id.iv_btn_reduce_time);
        mTvHouseworkTimeEdit = (TextView) itemView.findViewById(R.id.tv_housework_time_edit);
        mIvBtnAddTime = (ImageView) itemView.findViewById(R.id.iv_btn_add_time);
        mVItemUnderlineEdit = itemView.findViewById(R.id.v_item_underline_edit);
    }
    private void initListener() {

        // A tap anywhere on the edit-mode row makes its task the single checked one.
        // notifyDataSetChanged makes every visible row run refreshView again, so the row checked
        // before loses its checked icon. The tag is null until the row has been bound in edit
        // mode, and then the tap is ignored.
        mLlHouseworkListEditMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if(tag==null){
                    return;
                }
                OneUserTaskBean taskbean = (OneUserTaskBean) tag;
                long id = taskbean.id;
                mLabelTaskListAdapter.checkedTaskId = id;

                mLabelTaskListAdapter.notifyDataSetChanged();
            }
        });
        mIvBtnReduceTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if(tag==null){
                    return;
                }
                OneUserTaskBean taskbean = (OneUserTaskBean) tag;
                int earn_time = taskbean.earn_time;
                // Minutes never drop below 1: starting at 3, taps give 2, then 1, and further taps
                // return without change.
                if(earn_time<=1){
                    return ;
                }else{
                    earn_time--;
                    taskbean.earn_time = earn_time;
                }
                // The label is set directly instead of redrawing the list; the bean already holds
                // the new value for any later refreshView.
                mTvHouseworkTimeEdit.setText("" +taskbean.earn_time);
                // Nothing is sent to the server here. The contains check keeps each bean in
                // updateTimeList once, so ten taps on one task still queue a single entry.
                if(!mLabelTaskListAdapter.updateTimeList.contains(taskbean)){
                    mLabelTaskListAdapter.updateTimeList.add(taskbean);
                }
            }
        });
        mIvBtnAddTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();

                if(tag==null){
                    return;
                }
                OneUserTaskBean taskbean = (OneUserTaskBean) tag;

                // No upper bound is applied here: 5 becomes 6, and so on with each tap.
                int earn_time = taskbean.earn_time;
                earn_time++;
                taskbean.earn_time = earn_time;

                mTvHouseworkTimeEdit.setText("" +taskbean.earn_time);
                if(!mLabelTaskListAdapter.updateTimeList.contains(taskbean)){
                    mLabelTaskListAdapter.updateTimeList.add(taskbean);
                }
            }
        });

        // The field is declared as a TextView but cast to EditText on focus gain, so the layout
        // must supply an EditText there or a ClassCastException follows. The static
        // ListenClickLinearLayout.focusEditText keeps the last focused field.
        mTvHouseworkNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    ListenClickLinearLayout.focusEditText = (EditText) mTvHouseworkNameEdit;
                }else{
                    // On focus loss the name is sent to the server, but only when it differs from
                    // the bean's name; once the server accepts it the bean takes the new name.
                    Object tag = mTvHouseworkNameEdit.getTag();
                    if(tag==null){
                        return;
                    }
                    OneUserTaskBean taskInfoBean = (OneUserTaskBean) tag;
                    String updateName  = mTvHouseworkNameEdit.getText().toString();
                    String originalName = taskInfoBean.name;
                    // If the text matches the bean's current name, no request is made, so focusing
                    // and leaving the field unchanged costs nothing.
                    if(updateName.equals(originalName)){
                        return;
                    }
                    long id = taskInfoBean.id;

                    //修改家务名称协议
                    UpdateOneHouseworkProtocol updateOneHouseworkProtocol = new UpdateOneHouseworkProtocol(id, updateName);
                    updateOneHouseworkProtocol.execute(new BaseHttpProtocol.IResultExecutor<HouseworkInfoList.HouseworkInfoBean>(){

                        @Override
                        public void execute(HouseworkInfoList.HouseworkInfoBean list, int step) {
                            // Runs only on success. If the request fails, the toast appears and
                            // the bean keeps its old name, so the next refreshView puts the old
                            // name back in the field.
                            taskInfoBean.name = updateName;
                        }

                        @Override
                        public void executeResultError(String errorResult, int step) {
                            ToastUtils.shortToast("修改家务名称失败");
                        }
                    });
                }
            }
        });

    }
    /**
     * The name field gets its tag in both modes, while the container and time buttons get theirs
     * only in edit mode.
     */
    @Override
    public void refreshView(OneUserTaskBean data) {

        mTvHouseworkNameEdit.setTag(data);
        // The mode is a static field on the adapter, so every row of the list shows the same mode.
        int taskListModeTag = LabelTaskListAdapter.taskListMode;
        if(taskListModeTag == LabelTaskListAdapter.TASK_LIST_MODE_VIEW){
            mLlHouseworkListViewMode.setVisibility(View.VISIBLE);
            mLlHouseworkListEditMode.setVisibility(View.GONE);
            mTvHouseworkName.setText(data.name);
            mTvHouseworkLong.setText(data.earn_time + "min");
            int currentPosition = getCurrentPosition();
            // The underline is hidden on the last row. With 5 items, position 4 meets 4 >= 4 and
            // is hidden, while position 3 shows it. An empty list gives -1, which would hide it
            // for any position.
            if(currentPosition>=listData.size()-1){
                mVItemUnderline.setVisibility(View.INVISIBLE);
            }else{
                mVItemUnderline.setVisibility(View.VISIBLE);
            }
        }else{
            mLlHouseworkListViewMode.setVisibility(View.GONE);
            mLlHouseworkListEditMode.setVisibility(View.VISIBLE);
            mTvHouseworkNameEdit.setText(data.name);
            mTvHouseworkTimeEdit.setText(""+data.earn_time);
            int currentPosition = getCurrentPosition();
            if(currentPosition>=listData.size()-1){
                mVItemUnderlineEdit.setVisibility(View.INVISIBLE);
            }else{
                mVItemUnderlineEdit.setVisibility(View.VISIBLE);
            }

            long id = data.id;
            mLlHouseworkListEditMode.setTag(data);
            // The icon is chosen again on every bind by comparing ids, so the selection follows
            // the task, not the recycled row.
            if(mLabelTaskListAdapter.checkedTaskId == id){
                mIvItemCheckedRadiobtn.setImageResource(R.mipmap.housework_checked_icon);
            }else{
                mIvItemCheckedRadiobtn.setImageResource(R.mipmap.housework_unchecked_icon);

            }
            mIvBtnReduceTime.setTag(data);
            mIvBtnAddTime.setTag(data);
        }
    }
}
