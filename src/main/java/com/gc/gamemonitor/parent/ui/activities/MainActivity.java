/*
 * Main screen: a ViewPager with five pagers. Four tab buttons select indices 0 to 3, and index 4
 * (running apps) is reached only through gotoViewRunningAppPager. On creation it asks the server
 * for the router id and the router bind state, stores both in LoginManager's static fields and
 * opens BindRouterActivity when binding is still needed. onActivityResult and onKeyDown send
 * results and back presses to particular pagers by their fixed index.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.GetRouterInfoResult;
import com.gc.gamemonitor.parent.domain.IsBindResult;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.protocol.http.GetRouterIdProtocol;
import com.gc.gamemonitor.parent.protocol.http.IsBindProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.TabPagerAdapter;
import com.gc.gamemonitor.parent.ui.pagers.CommonToolsPager;
import com.gc.gamemonitor.parent.ui.pagers.HomePager4;
import com.gc.gamemonitor.parent.ui.pagers.MessagePager2;
import com.gc.gamemonitor.parent.ui.pagers.MyPager;
import com.gc.gamemonitor.parent.ui.pagers.ViewRunningAppPager;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.RouterUtils;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    // 跳转到设备信息界面
    public static final int GOTO_DEVICEINFO_ACTIVITY = 100;
    /**
     * Result code that is expected back from the device-info screen together with
     * GOTO_DEVICEINFO_ACTIVITY as the request code.
     */
    public static final int BACKFROM_DEVICEINFO_ACTIVITY = 101;

    private ViewPager mVpPagers;
    private FrameLayout mFlTabHomePager;
    private ImageView mIvTabHomePager;

    private FrameLayout mFlTabMsgPager;
    private ImageView mIvTabMsgPager;

    private FrameLayout mFlTabCommonToolsPager;
    private ImageView mIvTabCommonToolsPager;

    private FrameLayout mFlTabMyPager;
    private ImageView mIvTabMyPager;

    /**
     * A pager's list index is its ViewPager position, fixed by the insertion order in initData: 0
     * home, 1 messages, 2 tools, 3 my, 4 running apps. Every cast by index below depends on this
     * order.
     */
    private ArrayList<BasePager> listPagers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initData sets the adapter on mVpPagers, so findViews has to run first.
        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mVpPagers = findViewById(R.id.vp_pagers);
        mFlTabHomePager = findViewById(R.id.fl_tab_home_pager);
        mFlTabMsgPager = findViewById(R.id.fl_tab_msg_pager);
        mFlTabCommonToolsPager = findViewById(R.id.fl_tab_common_tools_pager);
        mFlTabMyPager = findViewById(R.id.fl_tab_my_pager);
        mIvTabHomePager = findViewById(R.id.iv_tab_home_pager);
        mIvTabMsgPager = findViewById(R.id.iv_tab_msg_pager);
        mIvTabMyPager = findViewById(R.id.iv_tab_my_pager);
        mIvTabCommonToolsPager = findViewById(R.id.iv_tab_common_tools_pager);
    }

    private void initData() {
        // 获取当前登录用户的路由器id
        GetRouterIdProtocol getRouterIdProtocol = new GetRouterIdProtocol();
        // On success it stores dataBean.id in LoginManager.routerId. Failure is ignored, so
        // routerId keeps whatever value it had before.
        getRouterIdProtocol.execute(new BaseHttpProtocol.IResultExecutor<GetRouterInfoResult>() {
            @Override
            public void execute(GetRouterInfoResult dataBean, int errCode) {
                LoginManager.routerId = dataBean.id;
            }

            @Override
            public void executeResultError(String result, int errCode) {
            }
        });

        // All five pagers are built at once, each holding this activity.
        listPagers = new ArrayList<>();
        listPagers.add(new HomePager4(this));
        listPagers.add(new MessagePager2(this));
        listPagers.add(new CommonToolsPager(this));
        listPagers.add(new MyPager(this));
        listPagers.add(new ViewRunningAppPager(this));// 索引4
        mVpPagers.setAdapter(new TabPagerAdapter(listPagers));

        // Asks about the router whose MAC RouterUtils reports for this device.
        IsBindProtocol isBindProtocol = new IsBindProtocol(RouterUtils.getRouterMac());
        isBindProtocol.execute(new BaseHttpProtocol.IResultExecutor<IsBindResult>() {
            @Override
            public void execute(IsBindResult dataBean, int errCode) {
                String then = dataBean.then;
                // The answer is kept in LoginManager.bindRouterState. Only "bind_router" and
                // "bind_family" open BindRouterActivity, and any other value is only stored. On
                // error the state is set to "".
                LoginManager.bindRouterState = then;

                if (then.equals("bind_router") || then.equals("bind_family")) {
                    Intent intentBindRouterActivity = new Intent(CommonUtils.getContext(), BindRouterActivity.class);
                    startActivity(intentBindRouterActivity);
                }
            }

            @Override
            public void executeResultError(String result, int errId) {
                LoginManager.bindRouterState = "";
            }
        });

    }


    private void initListener() {
        mFlTabHomePager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedHomePager();
            }
        });

        mFlTabMsgPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedTimePager();
            }
        });

        mFlTabCommonToolsPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedCommonToolsPager();
            }
        });

        mFlTabMyPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedMyPager();
            }
        });
    }


    /**
     * Each tab handler follows this pattern. It sets the icons, jumps without animation, and calls
     * initData itself only when the previous page was at most one index away. Coming from 1 to 0
     * gives a distance of 1, so home reloads here. Coming from 3 to 0 gives a distance of 3, so
     * initData is not called here.
     */
    private void checkedHomePager() {
        int lastItem = mVpPagers.getCurrentItem();
        int currentCheckedItem = 0;
        setTabIcon(R.mipmap.tab_home_icon_selected, R.mipmap.tab_msg_icon_unselected,
                R.mipmap.tab_tools_icon_unselected, R.mipmap.tab_my_icon_unselected);

        mVpPagers.setCurrentItem(currentCheckedItem, false);

        if (Math.abs(lastItem - currentCheckedItem) < 2) {
            BasePager basePager = listPagers.get(currentCheckedItem);
            basePager.initData();
        }
    }

    /**
     * Message tab at index 1. initData is called here when coming from 0, 1 or 2.
     */
    private void checkedTimePager() {
        int lastItem = mVpPagers.getCurrentItem();
        int currentCheckedItem = 1;
        setTabIcon(R.mipmap.tab_home_icon_unselected, R.mipmap.tab_msg_icon_selected,
                R.mipmap.tab_tools_icon_unselected, R.mipmap.tab_my_icon_unselected);

        mVpPagers.setCurrentItem(currentCheckedItem, false);

        if (Math.abs(lastItem - currentCheckedItem) < 2) {
            BasePager basePager = listPagers.get(currentCheckedItem);
            basePager.initData();
        }
    }

    /**
     * Tools tab at index 2. initData is called here when coming from 1, 2 or 3.
     */
    private void checkedCommonToolsPager() {
        int lastItem = mVpPagers.getCurrentItem();
        int currentCheckedItem = 2;
        setTabIcon(R.mipmap.tab_home_icon_unselected, R.mipmap.tab_msg_icon_unselected,
                R.mipmap.tab_tools_icon_selected, R.mipmap.tab_my_icon_unselected);

        mVpPagers.setCurrentItem(currentCheckedItem, false);

        if (Math.abs(lastItem - currentCheckedItem) < 2) {
            BasePager basePager = listPagers.get(currentCheckedItem);
            basePager.initData();
        }
    }

    /**
     * My tab at index 3. initData is called here when coming from 2, 3 or 4.
     */
    private void checkedMyPager() {
        int lastItem = mVpPagers.getCurrentItem();
        int currentCheckedItem = 3;
        setTabIcon(R.mipmap.tab_home_icon_unselected, R.mipmap.tab_msg_icon_unselected,
                R.mipmap.tab_tools_icon_unselected, R.mipmap.tab_my_icon_selected);

        mVpPagers.setCurrentItem(currentCheckedItem, false);

        if (Math.abs(lastItem - currentCheckedItem) < 2) {
            BasePager basePager = listPagers.get(currentCheckedItem);
            basePager.initData();
        }
    }


    /**
     * The arguments are in tab order: home, messages, tools, my.
     */
    private void setTabIcon(int iconHomeTabRes, int iconTimeTabRes, int iconCommonToolsTabRes, int iconMyTabRes) {
        mIvTabHomePager.setImageResource(iconHomeTabRes);
        mIvTabMsgPager.setImageResource(iconTimeTabRes);
        mIvTabCommonToolsPager.setImageResource(iconCommonToolsTabRes);
        mIvTabMyPager.setImageResource(iconMyTabRes);
    }

    /**
     * All four icons are shown unselected because page 4 has no tab. The device id is set before
     * the jump and before initData, so the pager already has it when it loads. initData is called
     * here only when coming from index 3 or 4.
     */
    public void gotoViewRunningAppPager(long deviceId) {
        int lastItem = mVpPagers.getCurrentItem();
        setTabIcon(R.mipmap.tab_home_icon_unselected, R.mipmap.tab_msg_icon_unselected,
                R.mipmap.tab_tools_icon_unselected, R.mipmap.tab_my_icon_unselected);

        ViewRunningAppPager viewRunningAppPager = (ViewRunningAppPager) listPagers.get(4);
        viewRunningAppPager.setDeviceId(deviceId);

        mVpPagers.setCurrentItem(4, false);

        if (Math.abs(lastItem - 4) < 2) {
            viewRunningAppPager.initData();
        }
    }

    /**
     * Back from the running-apps page always lands on the home tab, not on the tab the user came
     * from.
     */
    public void backfromViewRunningAppPager() {
        checkedHomePager();
    }



    /**
     * Branches are tested in order and the first match wins. The avatar branch matches on result
     * code alone, so any request that returns UPDATE_AVATAR with data ends up there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogKit.v("requestCode:" + requestCode + "  resultCode:" + resultCode);

        // Device-info screen closed normally, so the home pager reloads its device list.
        if (requestCode == GOTO_DEVICEINFO_ACTIVITY && resultCode == BACKFROM_DEVICEINFO_ACTIVITY) {
            BasePager basePager = listPagers.get(0);
            if (basePager != null) {
                HomePager4 homePager4 = (HomePager4) basePager;
                homePager4.getDeviceListFromServer();
            }
        } else if (resultCode == UserinfoSettingActivitiy.UPDATE_AVATAR && data != null) {
            // The new avatar URL goes to the my pager at index 3. It may be null if the extra is
            // absent.
            String avatarUrl = data.getStringExtra(UserinfoSettingActivitiy.AVATAR_URL);
            BasePager basePager = listPagers.get(3);
            if (basePager != null) {
                MyPager myPager = (MyPager) basePager;
                myPager.refreshAvatar(avatarUrl);
            }
        } else if (requestCode == MsgDetail2Activity.DEAL_MSG_START && resultCode == MsgDetail2Activity.DEAL_MSG_END) {
            // 刷新消息列表
            BasePager basePager = listPagers.get(1);
            // The message list at index 1 is refreshed after a message has been dealt with.
            if (basePager != null) {
                MessagePager2 messagePager2 = (MessagePager2) basePager;
                messagePager2.refreshData();
            }
        } else if (requestCode == 1009 && resultCode == QRCodeCaptureActivity.RESULT_SCAN_PARENT) {
            BasePager basePager = listPagers.get(0);
            if (basePager != null) {
                HomePager4 homePager4 = (HomePager4) basePager;
                // The id defaults to -1 when the extra is absent and is passed on unchanged.
                long parentId = data.getLongExtra("parentId", -1);
                homePager4.scanBindParent(parentId);
            }
        } else if (requestCode == 8887 && resultCode == 8888) {
            BasePager basePager = listPagers.get(3);
            if (basePager != null) {
                MyPager myPager = (MyPager) basePager;
                // 延迟2s
                CommonUtils.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runs 2000 ms later on the handler from CommonUtils, not straight
                        // away.
                        myPager.initData();
                    }
                }, 2000);
            }
        }
    }

    /**
     * Back on page 4 returns to home. On page 3, one press closes the image-view dialog first, and
     * otherwise the share dialog. Each of these consumes the key by returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                int currentItem = mVpPagers.getCurrentItem();
                if (currentItem == 4) {
                    backfromViewRunningAppPager();
                    return true;
                } else if (currentItem == 3) {
                    BasePager basePager = listPagers.get(3);
                    if (basePager != null) {
                        MyPager myPager = (MyPager) basePager;
                        if (myPager.isShowViewImageDialog) {
                            myPager.closeViewImageDialog();
                            return true;
                        } else if (myPager.isShowShareDialog) {
                            myPager.closeShareDialog();
                            return true;
                        }
                    }
                }
                break;
        }
        // Every other key, and back when nothing above handled it, gets the platform's default
        // handling.
        return super.onKeyDown(keyCode, event);
    }
}
