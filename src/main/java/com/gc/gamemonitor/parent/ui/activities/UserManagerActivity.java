/*
 * Shows the family members returned by the user-list request for LoginManager.userId in a
 * ListView, and the back icon closes the screen. A device-info result that comes back to this
 * screen is passed on to the screen that started it. onCreate must bind the views before initData
 * and initListener run, because the response callback fills mLvUsers and the listener is set on
 * mIvBack.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.UserList;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.protocol.http.GetUserListProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.UserManagerAdapter;

import java.util.ArrayList;

/**
 * 家庭成员管理
 */
public class UserManagerActivity extends BaseActivity {
    private ImageView mIvBack;
    private ListView mLvUsers;
    private UserManagerAdapter mUserManagerAdapter;
    /**
     * Holds the family list that the adapter shows. After the first response it is the response's
     * own list object.
     */
    private ArrayList<UserList.UserInfo> listUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manager);

        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLvUsers = (ListView) findViewById(R.id.lv_users);
    }

    private void initData() {
        GetUserListProtocol getUserListProtocol = new GetUserListProtocol(LoginManager.userId);
        // Runs the request for the logged-in user and handles its response in the callback. An
        // error response only reaches the empty executeResultError, so the list stays as it was.
        getUserListProtocol.execute(new BaseHttpProtocol.IResultExecutor<UserList>() {
            @Override
            public void execute(final UserList dataBean, int code) {
                // On the first response the list is taken over as is. Any later response refills
                // that same list object, because the adapter keeps a reference to it.
                if(listUsers == null){
                    listUsers = dataBean.family;
                }else{
                    listUsers.clear();
                    listUsers.addAll(dataBean.family);
                }
                // The adapter is built and bound only once. After that, notifyDataSetChanged
                // redraws the rows from the refilled listUsers.
                if(mUserManagerAdapter == null) {
                    mUserManagerAdapter = new UserManagerAdapter(UserManagerActivity.this, listUsers);
                    mLvUsers.setAdapter(mUserManagerAdapter);
                }else{
                    mUserManagerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void executeResultError(final String errorResult, final int code) {
            }
        });
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only GOTO_DEVICEINFO_ACTIVITY returning BACKFROM_DEVICEINFO_ACTIVITY is forwarded, so
        // the caller of this screen also receives BACKFROM_DEVICEINFO_ACTIVITY.
        if (requestCode == MainActivity.GOTO_DEVICEINFO_ACTIVITY && resultCode == MainActivity.BACKFROM_DEVICEINFO_ACTIVITY) {
            setResult(MainActivity.BACKFROM_DEVICEINFO_ACTIVITY);
        }
    }
}
