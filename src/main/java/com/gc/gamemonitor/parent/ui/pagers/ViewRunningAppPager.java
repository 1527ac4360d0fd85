/*
 * Shows, for one device, the games and apps run today, this week or this month, split into two
 * lists, with a swipe-to-refresh control and a panel for when nothing ran. A tab click sets
 * filterDate, restyles the tabs and calls loadData. loadData first redraws from the cache kept for
 * that period, then requests the list for the device, the router MAC and the period. The answer is
 * stored in the day, week or month cache, split by game_type into the game and app lists, and
 * pushed to the two adapters. setDeviceId must be called before anything loads, because a negative
 * deviceId makes loadData do nothing.
 */
package com.gc.gamemonitor.parent.ui.pagers;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.RunningAppList;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.protocol.http.ViewRunningAppProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.adapter.RunningAppAdapter;
import com.gc.gamemonitor.parent.ui.adapter.RunningGameAdapter;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.RefreshUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 查看运行的App页面
 */
public class ViewRunningAppPager extends BasePager {
    private ImageView mIvBack;
    private LinearLayout mLlToday;
    private LinearLayout mLlThisWeek;
    private LinearLayout mLlThisMonth;
    private ListView mLvRunningGames;
    private ListView mLvRunningApps;
    private TextView mTvLoadMoreGame;
    private TextView mTvLoadMoreApp;
    private TextView mTvTodayText;
    private TextView mTvThisWeekText;
    private TextView mTvThisMonthText;
    private View mVTodayUnderline;
    private View mVThisWeekUnderline;
    private View mVThisMonthUnderline;
    private RunningAppAdapter mRunningAppAdapter;
    private RunningGameAdapter mRunningGameAdapter;
    /**
     * -1 means no device is chosen; loadData returns at once while the value is negative, and the
     * back button sets it back to -1.
     */
    private long deviceId = -1;

    private ArrayList<RunningAppList.RunningAppInfo> mTotalListApp;//当前筛选日期的应用列表
    private ArrayList<RunningAppList.RunningAppInfo> mListGameAndAppDay;//一天中游戏和应用的列表
    private ArrayList<RunningAppList.RunningAppInfo> mListGameAndAppWeek;//一周中游戏和应用的列表
    private ArrayList<RunningAppList.RunningAppInfo> mListGameAndAppMonth;//一月中游戏和应用的列表
    private ArrayList<RunningAppList.RunningAppInfo> mListApp;
    private ArrayList<RunningAppList.RunningAppInfo> mTotalListGame;//当前筛选日期的游戏列表
    private ArrayList<RunningAppList.RunningAppInfo> mListGame;
    private LinearLayout mLlRunningGames;
    private LinearLayout mLlRunningApps;
    private SwipeRefreshLayout mSrlRefresh;
    private LinearLayout mLlNoRunningApp;
    /**
     * Holds D, W or M; each branch that tests it treats any value other than D or W as the month.
     */
    private String filterDate = "D";//默认是今天的列表

    public ViewRunningAppPager(Activity activity) {
        super(activity);
    }

    @Override
    public View initView() {
        View root = CommonUtils.inflateView(R.layout.pager_view_running_app);

        // initListener attaches listeners to the views that findViews has just looked up, so the
        // two calls must keep this order.
        findViews(root);
        initListener();
        return root;
    }

    private void findViews(View root) {
        mIvBack = (ImageView) root.findViewById(R.id.iv_back);
        mLlToday = (LinearLayout) root.findViewById(R.id.ll_today);
        mLlThisWeek = (LinearLayout) root.findViewById(R.id.ll_this_week);
        mLlThisMonth = (LinearLayout) root.findViewById(R.id.ll_this_month);
        mTvTodayText = (TextView) root.findViewById(R.id.tv_today_text);
        mTvThisWeekText = (TextView) root.findViewById(R.id.tv_this_week_text);
        mTvThisMonthText = (TextView) root.findViewById(R.id.tv_this_month_text);
        mVTodayUnderline = root.findViewById(R.id.v_today_underline);
        mVThisWeekUnderline = root.findViewById(R.id.v_this_week_underline);
        mVThisMonthUnderline = root.findViewById(R.id.v_this_month_underline);
        mLvRunningGames = (ListView) root.findViewById(R.id.lv_running_games);
        mLvRunningApps = (ListView) root.findViewById(R.id.lv_running_apps);
        mLlRunningGames = (LinearLayout) root.findViewById(R.id.ll_running_games);
        mLlRunningApps = (LinearLayout) root.findViewById(R.id.ll_running_apps);
        mTvLoadMoreGame = (TextView) root.findViewById(R.id.tv_load_more_game);
        mTvLoadMoreApp = (TextView) root.findViewById(R.id.tv_load_more_app);
        mSrlRefresh = (SwipeRefreshLayout) root.findViewById(R.id.srl_refresh);

        RefreshUtils.setRefreshStyle(mSrlRefresh);

        mLlNoRunningApp = (LinearLayout) root.findViewById(R.id.ll_no_running_app);
    }

    private void initListener() {

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the device first makes any answer still on its way fail the device
                // check in loadData's callback, and stops later loads until setDeviceId is called
                // again.
                deviceId = -1;
                //从查看运行的游戏页面返回主页面
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.backfromViewRunningAppPager();
            }
        });
        mLlToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedToday();
            }
        });
        mLlThisWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedThisWeek();
            }
        });
        mLlThisMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedThisMonth();
            }
        });
        mTvLoadMoreGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreGames();
            }
        });
        mTvLoadMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreApps();
            }
        });

        mSrlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned on here and turned off by loadData's callback when the
                // answer or the error arrives.
                mSrlRefresh.setRefreshing(true);
                loadData();
                RefreshUtils.hideRefresh(mSrlRefresh);
            }
        });
    }

    private void loadMoreGames() {

    }

    private void loadMoreApps() {

    }

    /**
     * 选中今天
     */
    private void checkedToday() {
        // Example: tapping Today sets D, draws the Today text in opaque white (0xffffffff) and the
        // other two with alpha 0x7f, shows only the Today underline, and then reloads.
        filterDate = "D";
        //设置字体颜色
        setTabTextColor(0xffffffff, 0x7fffffff, 0x7fffffff);
        //设置下划线可见性
        setTabUnderlineVisibility(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
        //加载数据
        loadData();
    }

    /**
     * 选中本周
     */
    private void checkedThisWeek() {
        filterDate = "W";
        //设置字体颜色
        setTabTextColor(0x7fffffff, 0xffffffff, 0x7fffffff);
        //设置下划线可见性
        setTabUnderlineVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
        //加载数据
        loadData();
    }

    /**
     * 选中本月
     */
    private void checkedThisMonth() {
        // M reaches the month cache only because it falls through to the else branches in loadData
        // and loadAppListFromCache.
        filterDate = "M";
        //设置字体颜色
        setTabTextColor(0x7fffffff, 0x7fffffff, 0xffffffff);
        //设置下划线可见性
        setTabUnderlineVisibility(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
        //加载数据
        loadData();
    }

    /**
     * 设置tab字体颜色
     */
    private void setTabTextColor(int colorToday, int colorWeek, int colorMonth) {
        mTvTodayText.setTextColor(colorToday);
        mTvThisWeekText.setTextColor(colorWeek);
        mTvThisMonthText.setTextColor(colorMonth);
    }

    /**
     * 设置下划线的可见性
     */
    private void setTabUnderlineVisibility(int visibilityToday, int visibilityWeek, int visibilityMonth) {
        mVTodayUnderline.setVisibility(visibilityToday);
        mVThisWeekUnderline.setVisibility(visibilityWeek);
        mVThisMonthUnderline.setVisibility(visibilityMonth);
    }

    @Override
    public void initData() {
        // Runs the same sequence as a pull to refresh; if no device is chosen, loadData returns
        // before anything is shown or requested.
        mSrlRefresh.setRefreshing(true);
        loadData();
        RefreshUtils.hideRefresh(mSrlRefresh);
    }

    private void loadData() {
        // With no device chosen, nothing is drawn from the cache and no request is sent.
        if (deviceId < 0) {
            return;
        }
        //查找内存中游戏列表
        loadAppListFromCache();

        // LoginManager.mac5g is used when it is non-empty; otherwise LoginManager.mac24g is sent.
        String router_mac = !TextUtils.isEmpty(LoginManager.mac5g) ? LoginManager.mac5g : LoginManager
                .mac24g;
        // Snapshots of the device and period at send time, compared with the current fields when
        // the answer arrives.
        final long requestDeviceId = deviceId;
        final String requestFilterDate = filterDate;
        ViewRunningAppProtocol viewRunningAppProtocol = new ViewRunningAppProtocol(deviceId, router_mac, filterDate);
        viewRunningAppProtocol.execute(new BaseHttpProtocol.IResultExecutor<RunningAppList>() {

            @Override
            public void execute(RunningAppList dataBean, int code) {
                // An answer for a period or device no longer chosen is dropped, so it is neither
                // shown nor cached under the tab chosen now.
                if (requestDeviceId != deviceId || !requestFilterDate.equals(filterDate)) {
                    return;
                }
                // A non-empty list shows the refresh layout; an empty or null list shows the
                // no-running-app panel instead.
                if (dataBean.play_list != null && dataBean.play_list.size() > 0) {
                    mSrlRefresh.setVisibility(View.VISIBLE);
                    mLlNoRunningApp.setVisibility(View.GONE);
                } else {
                    mSrlRefresh.setVisibility(View.GONE);
                    mLlNoRunningApp.setVisibility(View.VISIBLE);
                    // A null list stops here and leaves the cached lists as they were, while an
                    // empty list goes on and replaces this period's cache with no rows.
                    if (dataBean.play_list == null) {
                        mSrlRefresh.setRefreshing(false);
                        return;
                    }
                }
                ArrayList<RunningAppList.RunningAppInfo> currentFilterDateList = new ArrayList<>();
                // filterDate equals requestFilterDate at this point, so the answer lands in the
                // cache of the period it was requested for.
                if (filterDate.equals("D")) {
                    if (mListGameAndAppDay == null) {
                        // The first answer for a period is kept as that list object itself; later
                        // answers are copied into the same list after clearing it.
                        mListGameAndAppDay = dataBean.play_list;
                    } else {
                        mListGameAndAppDay.clear();
                        mListGameAndAppDay.addAll(dataBean.play_list);
                    }
                    currentFilterDateList = mListGameAndAppDay;
                } else if (filterDate.equals("W")) {
                    if (mListGameAndAppWeek == null) {
                        mListGameAndAppWeek = dataBean.play_list;
                    } else {
                        mListGameAndAppWeek.clear();
                        mListGameAndAppWeek.addAll(dataBean.play_list);
                    }
                    currentFilterDateList = mListGameAndAppWeek;
                } else {
                    if (mListGameAndAppMonth == null) {
                        mListGameAndAppMonth = dataBean.play_list;
                    } else {
                        mListGameAndAppMonth.clear();
                        mListGameAndAppMonth.addAll(dataBean.play_list);
                    }
                    currentFilterDateList = mListGameAndAppMonth;
                }
                //分类游戏和应用
                classifiyAppType(currentFilterDateList);
                //设置列表数据
                setAppListData();

                mSrlRefresh.setRefreshing(false);
            }

            @Override
            public void executeResultError(String errorResult, int code) {
                // On failure only a toast is shown and the spinner stopped; the lists, the caches
                // and the visible panels stay as they were.
                ToastUtils.shortToast("加载游戏和应用列表失败");
                mSrlRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * 从已经加载好的列表中加载游戏和应用列表
     */
    private void loadAppListFromCache() {
        // Draws the period's last answer at once, so switching tabs shows rows before the request
        // returns; for a period never loaded, the cache is null and the screen keeps whatever it
        // showed before.
        ArrayList<RunningAppList.RunningAppInfo> currentFilterDateList = new ArrayList<>();
        if (filterDate.equals("D")) {
            currentFilterDateList = mListGameAndAppDay;
        } else if (filterDate.equals("W")) {
            currentFilterDateList = mListGameAndAppWeek;
        } else {
            currentFilterDateList = mListGameAndAppMonth;
        }
        if (currentFilterDateList != null) {
            //分类游戏和应用
            classifiyAppType(currentFilterDateList);
            //设置列表数据
            setAppListData();
        }
    }

    /**
     * 分类应用
     */
    private void classifiyAppType(ArrayList<RunningAppList.RunningAppInfo> currentFilterDateList) {
        // Both lists are created once and afterwards cleared and refilled in place, because
        // setAppListData hands these same objects to the adapters only on its first call and later
        // only notifies them.
        if (mTotalListApp == null) {
            mTotalListApp = new ArrayList<>();
        }
        mTotalListApp.clear();
        if (mTotalListGame == null) {
            mTotalListGame = new ArrayList<>();
        }
        mTotalListGame.clear();
        for (int i = 0; i < currentFilterDateList.size(); i++) {
            RunningAppList.RunningAppInfo runningAppInfo = currentFilterDateList.get(i);
            // Entries whose game_type equals the literal "应用" go to the app list; every other
            // value, including an empty string, is counted as a game.
            if (runningAppInfo.game_type.equals("应用")) {
                mTotalListApp.add(runningAppInfo);
            } else {
                mTotalListGame.add(runningAppInfo);
            }
        }

        // Each section is hidden when it has no rows, so a result with only games shows no app
        // section at all.
        if (mTotalListGame.size() <= 0) {
            mLlRunningGames.setVisibility(View.GONE);
        } else {
            mLlRunningGames.setVisibility(View.VISIBLE);
        }
        if (mTotalListApp.size() <= 0) {
            mLlRunningApps.setVisibility(View.GONE);
        } else {
            mLlRunningApps.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置列表数据
     */
    private void setAppListData() {
        //游戏列表适配器
        if (mRunningGameAdapter == null) {
            // The adapter is built once on the list object filled by classifiyAppType; every later
            // call only reports that the list contents changed.
            mRunningGameAdapter = new RunningGameAdapter(mTotalListGame);
            mLvRunningGames.setAdapter(mRunningGameAdapter);
        } else {
            mRunningGameAdapter.notifyDataSetChanged();
        }
        //应用程序列表适配器
        if (mRunningAppAdapter == null) {
            mRunningAppAdapter = new RunningAppAdapter(mTotalListApp);
            mLvRunningApps.setAdapter(mRunningAppAdapter);
        } else {
            mRunningAppAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置设备ID
     */
    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
        // The cached lists and the rows shown are the previous device's: none of them stays.
        mListGameAndAppDay = null;
        mListGameAndAppWeek = null;
        mListGameAndAppMonth = null;
        // mTotalListGame is non-null only after classifiyAppType has run at least once; in that
        // case an empty classification hides both sections and empties the rows still on screen.
        if (mTotalListGame != null) {
            classifiyAppType(new ArrayList<RunningAppList.RunningAppInfo>());
            setAppListData();
        }
    }
}
