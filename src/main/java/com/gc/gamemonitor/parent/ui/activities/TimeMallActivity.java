/*
 * Shows the list of time-shop goods. It fetches the tag list and the goods list with two HTTP
 * requests started back to back, and draws the list only after both have answered. Each success
 * callback stores its data, sets its finished flag, and calls setTimeShopData if the other flag is
 * already set, so whichever answer arrives second triggers the merge. setTimeShopData refills
 * listTimeShop from the loaded goods, copies each item's tag icon and name from mapTagInfo, and
 * then creates or notifies the adapter. The add button opens AddTimeShopActivity for a result, and
 * a success result reruns both requests.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.TimeShopList;
import com.gc.gamemonitor.parent.domain.TimeShopTagList;
import com.gc.gamemonitor.parent.protocol.http.GetTimeShopListProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetTimeShopTagListProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.TimeShopListAdapter;
import com.gc.gamemonitor.parent.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用来描述时间商城列表界面
 */
public class TimeMallActivity extends BaseActivity {

    private ImageView mIvBack;
    private ListView mLvTimeShopList;
    /**
     * Tags keyed by their id, rebuilt on each tag response. setTimeShopData looks up each item's
     * tag here.
     */
    private HashMap<Long, TimeShopTagList.TimeShopTagInfo> mapTagInfo;
    private ImageView mIvAddTimeShop;
    /**
     * This flag and the next are set false when their request starts and true in its success
     * callback. setTimeShopData runs only when both are true.
     */
    private boolean getTimeShopTagFinished = false;
    private boolean getTimeShopFinished = false;
    /**
     * Handed to the adapter on the first merge only; later merges clear and refill this same
     * object instead of replacing it.
     */
    private ArrayList<TimeShopList.TimeShopInfo> listTimeShop;
    /**
     * The goods of the last goods-list response; they go into listTimeShop, the adapter's list,
     * only in setTimeShopData, once the tags are in as well.
     */
    private ArrayList<TimeShopList.TimeShopInfo> listLoadedTimeShop;
    private TimeShopListAdapter mTimeShopListAdapter;
    public static final int REQUEST_ADD_TIME_SHOP = 10000;//添加时间商品的请求码
    public static final int RESULT_ADD_TIME_SHOP_SUCCESSFUL = 10001;//添加时间商品成功的结果码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_mall);

        findViews();

        initData();

        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLvTimeShopList = (ListView) findViewById(R.id.lv_time_shop_list);
        mIvAddTimeShop = (ImageView) findViewById(R.id.iv_add_time_shop);
    }

    private void initData() {
        loadTimeShopData();
    }

    /**
     * 获取商品的全部数据
     */
    private void loadTimeShopData() {
        // The answers can arrive in either order, because each callback checks the other request's
        // flag.
        getTimeShopTagList();
        getTimeShopList();
    }

    /**
     * 获取时间商品标签列表
     */
    private void getTimeShopTagList() {
        // Reset before sending, so that on a reload a goods answer arriving first waits for the
        // new tags rather than merging with the previous round's tags.
        getTimeShopTagFinished = false;
        GetTimeShopTagListProtocol getTimeShopTagListProtocol = new GetTimeShopTagListProtocol();
        getTimeShopTagListProtocol.execute(new BaseHttpProtocol.IResultExecutor<TimeShopTagList>() {

            @Override
            public void execute(TimeShopTagList dataBean, int code) {
                // Created on first use and cleared each time, so tags missing from the latest
                // response do not linger. If two entries share an id, the later one replaces the
                // earlier.
                if (mapTagInfo == null) {
                    mapTagInfo = new HashMap<>();
                }
                mapTagInfo.clear();

                for (TimeShopTagList.TimeShopTagInfo timeShopTagInfo : dataBean.results) {
                    long id = timeShopTagInfo.id;
                    mapTagInfo.put(id, timeShopTagInfo);
                }
                getTimeShopTagFinished = true;

                if (getTimeShopFinished)
                    setTimeShopData();
            }

            // Failures are ignored. The flag stays false, so this round never reaches
            // setTimeShopData.
            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

    /**
     * 获取当前人对应的全部商品列表
     */
    private void getTimeShopList() {
        // Reset for the same reason as the tag flag: a reload must not pair new tags with the
        // previous goods answer.
        getTimeShopFinished = false;
        GetTimeShopListProtocol getTimeShopListProtocol = new GetTimeShopListProtocol();
        getTimeShopListProtocol.execute(new BaseHttpProtocol.IResultExecutor<TimeShopList>() {

            @Override
            public void execute(TimeShopList dataBean, int code) {

                // Kept aside: the list the adapter shows changes only where it is notified.
                listLoadedTimeShop = dataBean.results;
                getTimeShopFinished = true;

                if (getTimeShopTagFinished)
                    setTimeShopData();

            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

    /**
     * 获取并设置时间商品数据
     */
    private void setTimeShopData() {

        // The list is refilled in place instead of reassigned, because the adapter was built with
        // this object on the first call.
        if (listTimeShop == null)
            listTimeShop = new ArrayList<TimeShopList.TimeShopInfo>();
        listTimeShop.clear();
        listTimeShop.addAll(listLoadedTimeShop);

        // Copies the tag's icon and name onto each item so the adapter can draw a row without the
        // map. An item whose tag id is missing from the map (a deleted tag) keeps no tag.
        for (TimeShopList.TimeShopInfo timeShopInfo : listTimeShop) {
            long tagId = timeShopInfo.tag;

            TimeShopTagList.TimeShopTagInfo timeShopTagInfo = mapTagInfo.get(tagId);

            if (timeShopTagInfo != null) {
                timeShopInfo.tagIcon = timeShopTagInfo.avatar;
                timeShopInfo.tagName = timeShopTagInfo.name;
            }
        }


        // Only the first merge creates and sets the adapter; later merges, such as the one after
        // adding an item, only call notifyDataSetChanged.
        if (mTimeShopListAdapter == null) {
            mTimeShopListAdapter = new TimeShopListAdapter(listTimeShop, this);
            mLvTimeShopList.setAdapter(mTimeShopListAdapter);
        } else {
            mTimeShopListAdapter.notifyDataSetChanged();
        }

    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIvAddTimeShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAddTimeShopActivity = new Intent(CommonUtils.getContext(), AddTimeShopActivity.class);
                startActivityForResult(intentAddTimeShopActivity, REQUEST_ADD_TIME_SHOP);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a success result from the add screen reloads the list. Backing out with any other
        // result code leaves it as it is.
        if (requestCode == REQUEST_ADD_TIME_SHOP && resultCode == RESULT_ADD_TIME_SHOP_SUCCESSFUL) {
            loadTimeShopData();
        }
    }

}
