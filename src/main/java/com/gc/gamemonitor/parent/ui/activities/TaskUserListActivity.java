/*
 * Shows a back button and a user list whose adapter is filled with twenty empty strings, one for
 * each row. Data is attached in initData after the listeners are set.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.TaskUserListAdapter;

import java.util.ArrayList;

/**
 * 任务用户列表界面
 */
public class TaskUserListActivity extends BaseActivity
{

    private ImageView mIvBack;
    private ListView mLvUsers;
    private TaskUserListAdapter mTaskUserListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_user_list);

        findViews();
        
        initListener();
        
        initData();
    }

    /**
     * 查找View对象
     */
    private void findViews()
    {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLvUsers = (ListView) findViewById(R.id.lv_users);
    }


    /**
     * 初始化监听器
     */
    private void initListener()
    {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	// 返回上一界面
                finish();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData()
    {
    	ArrayList<String> listData = new ArrayList<String>();
    	// Adds twenty placeholder rows; the loop runs i from 1 to 20 inclusive and each entry is
    	// an empty string that TaskUserListAdapter receives as its data.
    	for(int i=1;i <= 20;i++)
    	{
    		listData.add("");
    	}
    	mTaskUserListAdapter = new TaskUserListAdapter(listData, TaskUserListActivity.this);
    	mLvUsers.setAdapter(mTaskUserListAdapter);
    }
}
