/*
 * Shows user rows that open the task list screen when tapped. initView inflates the row, caches
 * its views and attaches one click listener to the row frame. The click builds a plain intent and
 * starts the screen through the activity given to the constructor.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.ui.activities.TaskListActivity;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class TaskUserListHolder extends BaseListViewHolder<String> {

    private Activity activity;

    /**
     * The activity is kept to launch the next screen. The intent itself is built with the context
     * from CommonUtils.
     */
    public TaskUserListHolder(Activity activity) {
        this.activity = activity;
    }

    private FrameLayout mFlUserTask;
    private TextView mTvUsername;
    private View mVItemUnderline;

    @Override
    public View initView() {
        View view = CommonUtils.inflateView(R.layout.item_task_user_list);
        findViews(view);
        initListener();
        return view;
    }

    private void findViews(View view) {
        mFlUserTask = (FrameLayout) view.findViewById(R.id.fl_user_task);
        mTvUsername = (TextView) view.findViewById(R.id.tv_username);
        mVItemUnderline = view.findViewById(R.id.v_item_underline);
    }

    private void initListener() {
        mFlUserTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so every row opens the same screen without any
                // data about the row.
                Intent intentTaskListActivity = new Intent(CommonUtils.getContext(), TaskListActivity.class);
                activity.startActivity(intentTaskListActivity);
            }
        });
    }

    @Override
    public void refreshView(String data) {
    }
}
