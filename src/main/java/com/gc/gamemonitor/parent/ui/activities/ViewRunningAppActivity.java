/*
 * Shows the games and apps one user ran today, this week or this month, with the user id taken
 * from the launching intent. Each load first redraws the selected period's cached list, then
 * requests it through GetOneUserRunningAppProtocol using the router MAC held in LoginManager. A
 * reply is stored in that period's cache, split into a games list and an apps list, and those two
 * lists feed two ListView adapters. The tab clicks switch filterDate and then reload, and
 * swipe-to-refresh reloads the current period. A reply that arrives after the user has moved to
 * another period is ignored.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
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
import com.gc.gamemonitor.parent.protocol.http.GetOneUserRunningAppProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.RunningAppAdapter;
import com.gc.gamemonitor.parent.ui.adapter.RunningGameAdapter;
import com.gc.gamemonitor.parent.utils.RefreshUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

public class ViewRunningAppActivity extends BaseActivity {
    /**
     * Intent extra key for the long user id that initData reads; without it the id falls back to
     * -1 and nothing is loaded.
     */
    public static final String USER_ID = "userId";
    private ImageView mIvBack;
    private LinearLayout mLlToday;
    private LinearLayout mLlThisWeek;
    private LinearLayout mLlThisMonth;
    private TextView mTvTodayText;
    private TextView mTvThisWeekText;
    private TextView mTvThisMonthText;
    private View mVTodayUnderline;
    private View mVThisWeekUnderline;
    private View mVThisMonthUnderline;
    private ListView mLvRunningGames;
    private ListView mLvRunningApps;
    private LinearLayout mLlRunningGames;
    private LinearLayout mLlRunningApps;
    private TextView mTvLoadMoreGame;
    private TextView mTvLoadMoreApp;
    private SwipeRefreshLayout mSrlRefresh;
    /**
     * Per-period caches of the last reply for D, W and M; each stays null until that period's
     * first successful reply.
     */
    private ArrayList<RunningAppList.RunningAppInfo> mListGameAndAppDay;
    private ArrayList<RunningAppList.RunningAppInfo> mListGameAndAppWeek;
    private ArrayList<RunningAppList.RunningAppInfo> mListGameAndAppMonth;
    private String filterDate = "D"; //区分今天、这周、当月(D,W,M)
    private long mUserId; //当前用户的id号
    private ArrayList<RunningAppList.RunningAppInfo> mListApp;
    private ArrayList<RunningAppList.RunningAppInfo> mListGame;
    /**
     * Games and apps of the period now shown; the adapters are built from these two list objects
     * once, so they are cleared and refilled in place, never reassigned.
     */
    private ArrayList<RunningAppList.RunningAppInfo> mTotalListApp;
    private ArrayList<RunningAppList.RunningAppInfo> mTotalListGame;
    private RunningGameAdapter mRunningGameAdapter;
    private RunningAppAdapter mRunningAppAdapter;
    private LinearLayout mLlNoRunningApp;

    /**
     * findViews must run before initData, because initData and loadData touch mSrlRefresh and the
     * section layouts; listeners are attached only after the first request has been sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitiy_view_running_apps);
        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLlToday = (LinearLayout) findViewById(R.id.ll_today);
        mLlThisWeek = (LinearLayout) findViewById(R.id.ll_this_week);
        mLlThisMonth = (LinearLayout) findViewById(R.id.ll_this_month);
        mTvTodayText = (TextView) findViewById(R.id.tv_today_text);
        mTvThisWeekText = (TextView) findViewById(R.id.tv_this_week_text);
        mTvThisMonthText = (TextView) findViewById(R.id.tv_this_month_text);
        mVTodayUnderline = findViewById(R.id.v_today_underline);
        mVThisWeekUnderline = findViewById(R.id.v_this_week_underline);
        mVThisMonthUnderline = findViewById(R.id.v_this_month_underline);
        mLvRunningGames = (ListView) findViewById(R.id.lv_running_games);
        mLvRunningApps = (ListView) findViewById(R.id.lv_running_apps);
        mLlRunningGames = (LinearLayout) findViewById(R.id.ll_running_games);
        mLlRunningApps = (LinearLayout) findViewById(R.id.ll_running_apps);
        mTvLoadMoreGame = (TextView) findViewById(R.id.tv_load_more_game);
        mTvLoadMoreApp = (TextView) findViewById(R.id.tv_load_more_app);
        mSrlRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        RefreshUtils.setRefreshStyle(mSrlRefresh);
        mLlNoRunningApp = (LinearLayout) findViewById(R.id.ll_no_running_app);
    }

    public void initData() {
        // The -1 default is a sentinel: loadData skips all work when the id is negative.
        mUserId = getIntent().getLongExtra(USER_ID, -1);
        // The spinner is started here; the reply and error callbacks set it back to false.
        mSrlRefresh.setRefreshing(true);
        loadData();
        RefreshUtils.hideRefresh(mSrlRefresh);
    }

    private void loadData() {
        // A negative id means the extra was missing, so neither the cache nor the network is used.
        if (mUserId >= 0) {
            // Redraws the cached list at once, so switching back to a period already loaded shows
            // its data before the network reply arrives.
            loadAppListFromCache();
            String router_mac;
            // The 5 GHz MAC is used whenever it is non-empty; the 2.4 GHz MAC is the fallback,
            // even if it is empty too.
            if (!TextUtils.isEmpty(LoginManager.mac5g)) {
                router_mac = LoginManager.mac5g;
            } else {
                router_mac = LoginManager.mac24g;
            }
            // Snapshot of the period at send time, because the filterDate field can change through
            // a tab click before the reply comes back.
            final String requestedFilterDate = filterDate;
            GetOneUserRunningAppProtocol getOneUserRunningAppProtocol = new GetOneUserRunningAppProtocol(mUserId, router_mac, filterDate);
            getOneUserRunningAppProtocol.execute(new BaseHttpProtocol.IResultExecutor<RunningAppList>() {

                @Override
                public void execute(RunningAppList dataBean, int code) {
                    // The reply of a period left before it arrived is dropped; the selected
                    // period's own request is on its way.
                    if (!requestedFilterDate.equals(filterDate)) {
                        return;
                    }
                    // This visibility test runs before a null list is replaced, so both a null and
                    // an empty play_list show the empty view and hide the refresh layout.
                    if (dataBean.play_list != null && dataBean.play_list.size() > 0) {
                        mSrlRefresh.setVisibility(View.VISIBLE);
                        mLlNoRunningApp.setVisibility(View.GONE);
                    } else {
                        mSrlRefresh.setVisibility(View.GONE);
                        mLlNoRunningApp.setVisibility(View.VISIBLE);
                    }
                    // 没有返回列表时按空列表处理
                    if (dataBean.play_list == null) {
                        dataBean.play_list = new ArrayList<>();
                    }
                    // This initial empty list is always overwritten by one of the three branches
                    // below.
                    ArrayList<RunningAppList.RunningAppInfo> currentFilterDateList = new ArrayList<>();
                    //加载并缓存数据
                    if (filterDate.equals("D")) {
                        // On the first reply the cache adopts the reply's list object itself;
                        // later replies are copied into that same object, so a period's cache is
                        // the same list for the life of the activity.
                        if (mListGameAndAppDay == null) {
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
                    // Splitting must come before setAppListData, because the adapters read
                    // mTotalListGame and mTotalListApp.
                    classifiyAppType(currentFilterDateList);
                    setAppListData();
                    mSrlRefresh.setRefreshing(false);
                }

                @Override
                public void executeResultError(String errorResult, int code) {
                    // Only a toast and stopping the spinner; the lists and empty view keep
                    // whatever the cache or the last reply put there.
                    ToastUtils.shortToast("加载游戏和应用列表失败");
                    mSrlRefresh.setRefreshing(false);
                }
            });
        }
    }

    private void loadAppListFromCache() {
        ArrayList<RunningAppList.RunningAppInfo> currentFilterDateList;
        if (filterDate.equals("D")) {
            currentFilterDateList = mListGameAndAppDay;
        } else if (filterDate.equals("W")) {
            currentFilterDateList = mListGameAndAppWeek;
        } else {
            currentFilterDateList = mListGameAndAppMonth;
        }
        // A null cache means this period has never been fetched, so the lists keep their previous
        // content until the reply replaces it.
        if (currentFilterDateList != null) {
            classifiyAppType(currentFilterDateList);
            setAppListData();
        }
    }

    /**
     * 将游戏与应用分开
     *
     * @param currentFilterDateList
     */
    private void classifiyAppType(ArrayList<RunningAppList.RunningAppInfo> currentFilterDateList) {
        // Both lists are created lazily and cleared on every call, so repeated loads replace the
        // split instead of appending to it.
        if (mTotalListApp == null) {
            mTotalListApp = new ArrayList<>();
        }
        mTotalListApp.clear();
        if (mTotalListGame == null) {
            mTotalListGame = new ArrayList<>();
        }
        mTotalListGame.clear();

        // For example, entries typed 应用, another type, and 应用 give two apps and one game, so both
        // sections become visible.
        for (int i = 0; i < currentFilterDateList.size(); i++) {
            RunningAppList.RunningAppInfo runningAppInfo = currentFilterDateList.get(i);
            // Only the exact type 应用 counts as an app; any other value is treated as a game.
            if (runningAppInfo.game_type.equals("应用")) {
                mTotalListApp.add(runningAppInfo);
            } else {
                mTotalListGame.add(runningAppInfo);
            }
        }

        // A section with no entries is hidden entirely rather than shown as an empty list.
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

    private void setAppListData() {
        // The first call creates each adapter on the shared total lists; later calls only notify,
        // which relies on those lists having been refilled in place.
        if (mRunningGameAdapter == null) {
            mRunningGameAdapter = new RunningGameAdapter(mTotalListGame);
            mLvRunningGames.setAdapter(mRunningGameAdapter);
        } else {
            mRunningGameAdapter.notifyDataSetChanged();
        }
        if (mRunningAppAdapter == null) {
            mRunningAppAdapter = new RunningAppAdapter(mTotalListApp);
            mLvRunningApps.setAdapter(mRunningAppAdapter);
        } else {
            mRunningAppAdapter.notifyDataSetChanged();
        }
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
                // Same sequence as initData: spinner on, reload the current period, then hand the
                // layout to RefreshUtils.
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

    private void checkedToday() {
        // filterDate is set before loadData so that the cache lookup, the request parameter and
        // the stale-reply check all use the new period.
        filterDate = "D";
        // As an ARGB int, Integer.MAX_VALUE is 0x7FFFFFFF, white at roughly half alpha, so the
        // selected tab is opaque white and the other two are dimmed.
        setTabTextColor(Color.WHITE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        setTabUnderlineVisibility(View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
        loadData();
    }

    private void checkedThisWeek() {
        filterDate = "W";
        setTabTextColor(Integer.MAX_VALUE, Color.WHITE, Integer.MAX_VALUE);
        setTabUnderlineVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
        loadData();
    }

    private void checkedThisMonth() {
        filterDate = "M";
        setTabTextColor(Integer.MAX_VALUE, Integer.MAX_VALUE, Color.WHITE);
        setTabUnderlineVisibility(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
        loadData();
    }

    /**
     * Arguments are in tab order: today, this week, this month; setTabUnderlineVisibility below
     * uses the same order.
     */
    private void setTabTextColor(int todayColor, int thisWeekColor, int thisMonthColor) {
        mTvTodayText.setTextColor(todayColor);
        mTvThisWeekText.setTextColor(thisWeekColor);
        mTvThisMonthText.setTextColor(thisMonthColor);
    }

    private void setTabUnderlineVisibility(int todayVisibility, int thisWeekVisibility, int thisMonthVisibility) {
        mVTodayUnderline.setVisibility(todayVisibility);
        mVThisWeekUnderline.setVisibility(thisWeekVisibility);
        mVThisMonthUnderline.setVisibility(thisMonthVisibility);
    }
}
