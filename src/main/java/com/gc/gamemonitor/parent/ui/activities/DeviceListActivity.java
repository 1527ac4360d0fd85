/*
 * Shows the devices of one user in a pull-to-refresh list; that user's UserInfo arrives as the
 * Serializable intent extra "userInfo". A load starts in onCreate, again on each pull, and again
 * whenever a device detail screen returns with BACKFROM_DEVICEINFO_ACTIVITY. Each load refills one
 * shared list in place and reuses a single adapter.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList;
import com.gc.gamemonitor.parent.protocol.http.GetOneUserDeviceProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.DeviceListAdapter2;
import com.gc.gamemonitor.parent.ui.holder.DeviceListHolder2;
import com.gc.gamemonitor.parent.utils.RefreshUtils;

import java.util.ArrayList;

/**
 * Description：设备列表
 */
public class DeviceListActivity extends BaseActivity {

    private ImageView mIvBack;

    private ListView mLvDeviceList;

    private SwipeRefreshLayout mSrlRefresh;


    /**
     * Backing list shared with the adapter. It is cleared and refilled rather than replaced, so
     * the adapter keeps the same object and notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<FamilyAllDeviceList.DeviceInfo> listDevices;
    private DeviceListAdapter2 mDeviceListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        findViews();
        initListener();
        initData();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLvDeviceList = (ListView) findViewById(R.id.lv_device_list);
        mSrlRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);

        // 设置下拉刷新样式
        RefreshUtils.setRefreshStyle(mSrlRefresh);
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置下拉刷新监听
        mSrlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDeviceList();
                // hideRefresh is called as soon as getDeviceList returns; both callbacks also set
                // refreshing to false once a result or an error arrives.
                RefreshUtils.hideRefresh(mSrlRefresh);
            }
        });
    }

    private void initData() {
        // 自动刷新
        mSrlRefresh.setRefreshing(true);
        getDeviceList();
        RefreshUtils.hideRefresh(mSrlRefresh);
    }

    private void getDeviceList() {
        // The extra is read again on every load from the intent that started this activity, and
        // its id selects whose devices are requested.
        FamilyAllDeviceList.UserInfo userInfo = (FamilyAllDeviceList.UserInfo) getIntent().getSerializableExtra("userInfo");
        GetOneUserDeviceProtocol getOneUserDeviceProtocol = new GetOneUserDeviceProtocol(userInfo.id);
        getOneUserDeviceProtocol.execute(new BaseHttpProtocol.IResultExecutor<ArrayList<FamilyAllDeviceList.DeviceInfo>>() {
            @Override
            public void execute(ArrayList<FamilyAllDeviceList.DeviceInfo> dataBean, int code) {
                // The list is created on the first response, and later responses clear it before
                // adding, so stale rows are dropped. For example, 3 devices followed by a reply
                // with 2 leaves exactly 2 rows.
                if (listDevices == null) {
                    listDevices = new ArrayList<>();
                } else {
                    listDevices.clear();
                }
                listDevices.addAll(dataBean);

                // The adapter is built once, on the first response, and attached to the ListView;
                // later loads only notify it.
                if (mDeviceListAdapter == null) {
                    // The devices of one user: each row opens its detail screen as a user's device.
                    mDeviceListAdapter = new DeviceListAdapter2(listDevices, DeviceListActivity.this, DeviceListHolder2.DEVICE_TYPE_USER);
                    mLvDeviceList.setAdapter(mDeviceListAdapter);
                } else {
                    mDeviceListAdapter.notifyDataSetChanged();
                }
                mSrlRefresh.setRefreshing(false);
            }

            @Override
            public void executeResultError(String errorResult, int code) {
                mSrlRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BACKFROM_DEVICEINFO_ACTIVITY is passed up with setResult so the screen that opened this
        // one can also reload its data.
        if (requestCode == MainActivity.GOTO_DEVICEINFO_ACTIVITY && resultCode == MainActivity.BACKFROM_DEVICEINFO_ACTIVITY) {
            setResult(MainActivity.BACKFROM_DEVICEINFO_ACTIVITY);
            getDeviceList();
        }
    }
}
