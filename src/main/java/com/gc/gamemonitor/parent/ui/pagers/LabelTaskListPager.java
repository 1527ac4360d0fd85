/*
 * Shows one group of tasks in a ListView built in code. initData copies the group's typeTaskList
 * into a list it owns and gives that same list to the adapter. Later calls refill that list in
 * place and only notify the adapter. getTitle gives the group's name.
 */
package com.gc.gamemonitor.parent.ui.pagers;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.gc.gamemonitor.parent.domain.OneUserTaskBean;
import com.gc.gamemonitor.parent.ui.activities.TaskListActivity;
import com.gc.gamemonitor.parent.ui.adapter.LabelTaskListAdapter;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.utils.CommonUtils;

import java.util.ArrayList;

public class LabelTaskListPager extends BasePager {
    /**
     * The adapter holds this same instance, so it is cleared and refilled but never replaced.
     */
    private ArrayList<OneUserTaskBean> listTask;
    private LabelTaskListAdapter mHouseworkListAdapter;
    private TaskListActivity.SameTypeTaskList sameTypeTaskList;
    private ListView mLvLabelTaskList;

    public LabelTaskListPager(Activity activity, TaskListActivity.SameTypeTaskList taskItem) {
        super(activity);
        this.sameTypeTaskList = taskItem;
    }

    @Override
    public View initView() {
        // No layout is inflated here; the page is just a ListView made from the application
        // context.
        mLvLabelTaskList = new ListView(CommonUtils.getContext());
        return mLvLabelTaskList;
    }

    @Override
    public void initData() {
        if (listTask == null) {
            listTask = new ArrayList<OneUserTaskBean>();
        }
        listTask.clear();
        listTask.addAll(sameTypeTaskList.typeTaskList);
        // The adapter is made once on the first initData; later calls reuse it.
        if (mHouseworkListAdapter == null) {
            mHouseworkListAdapter = new LabelTaskListAdapter(listTask);
            mLvLabelTaskList.setAdapter(mHouseworkListAdapter);
        } else {
            mHouseworkListAdapter.notifyDataSetChanged();
        }
    }

    public LabelTaskListAdapter getListAdapter(){
        return mHouseworkListAdapter;
    }

    public String getTitle(){
        return sameTypeTaskList.groupTypeName;
    }
}
