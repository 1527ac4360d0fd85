/*
 * Shows system messages in two tabs with pages of 20: lack-game reminders as unhandled and comment
 * messages as handled. Opening the screen, tapping a tab and pull-to-refresh all call
 * loadMessageList(false), which resets paging to offset 0 and replaces the rows; scrolling to the
 * last row calls loadMessageList(true) to append the next page. Each request picks its protocol
 * from the current tab, and its success callback hands the result to setData, which fills the
 * shared list, tags the items and advances offset. The flags isLoadingMore and isLoadToLast are
 * shared by the scroll listener and the callbacks to stop load-more while a request is pending or
 * after the last page.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.SystemMsgList;
import com.gc.gamemonitor.parent.protocol.http.GetCommentAdviceProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetLackGameAdviceProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.SystemMsgAdapter;
import com.gc.gamemonitor.parent.utils.RefreshUtils;

import java.util.ArrayList;

/**
 * 系统消息
 */
public class SystemMsgActivity extends BaseActivity {

    //未处理状态的消息 类型为缺游戏提醒
    public static final int MESSAGE_STATE_UNHANDLE = 1;
    //已处理状态的消息 类型为评论
    public static final int MESSAGE_STATE_HANDLE = 2;
    private ImageView mIvBack;
    private ListView mLvMsg;
    private View mVUnhandleTextUnderline;
    private View mVHandleTextUnderline;
    private FrameLayout mFlUnhandle;
    private SwipeRefreshLayout mSrlRefresh;
    private FrameLayout mFlHandle;
    private SystemMsgAdapter systemMsgAdapter;
    /**
     * Chooses which protocol loadMessageList calls; only the two tab handlers change it, each just
     * before reloading.
     */
    private int currentCheckedMessageState = MESSAGE_STATE_UNHANDLE;
    /**
     * Rows shown by the adapter; null until the first successful response, then changed in place
     * by setData.
     */
    private ArrayList<SystemMsgList.SystemMsgInfo> listAdvice;
    private int limit = 20;
    /**
     * Page start sent with each request: reset to 0 by every non-append load and raised by limit
     * after each successful page, so requests go 0, 20, 40 and so on.
     */
    private int offset = 0;
    /**
     * Set once a response has no next page; only refresh and the tab handlers clear it, so paging
     * stops until the list is reloaded.
     */
    private boolean isLoadToLast = false;
    /**
     * True while a reload or page request is pending; both callbacks clear it only for the newest
     * request.
     */
    private boolean isLoadingMore = false;
    /**
     * Numbers the list requests; only the answer to the last one is shown, so an answer of a tab or
     * page left before it arrived is dropped.
     */
    private int requestCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg);
        findViews();
        initListener();
        initData();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLvMsg = (ListView) findViewById(R.id.lv_msg);
        mVUnhandleTextUnderline = findViewById(R.id.v_unhandle_text_underline);
        mVHandleTextUnderline = findViewById(R.id.v_handle_text_underline);
        mFlUnhandle = (FrameLayout) findViewById(R.id.fl_unhandle);
        mFlHandle = (FrameLayout) findViewById(R.id.fl_handle);
        mSrlRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);

        RefreshUtils.setRefreshStyle(mSrlRefresh);
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFlUnhandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedUnhandleMsg();
            }
        });
        mFlHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedHandleMsg();
            }
        });
        mSrlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the end flag lets scroll paging resume on the reloaded list.
                isLoadToLast = false;
                loadMessageList(false);
            }
        });
        //滚动到底部时加载更多
        mLvMsg.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //加载下一页
                if (systemMsgAdapter != null && isLoadToLast == false && isLoadingMore == false) {
                    int currentLastPosition = mLvMsg.getLastVisiblePosition();
                    // Fires once the last visible row reaches the final adapter row. onScroll can
                    // fire many times per scroll, so no load-more is sent while a page or a reload
                    // is pending.
                    if (currentLastPosition >= systemMsgAdapter.getCount() - 1) {
                        isLoadingMore = true;
                        loadMessageList(true);
                    }
                }
            }
        });

    }

    /**
     * 获取系统消息
     */
    private void checkedUnhandleMsg() {
        mVUnhandleTextUnderline.setVisibility(View.VISIBLE);
        mVHandleTextUnderline.setVisibility(View.GONE);
        currentCheckedMessageState = MESSAGE_STATE_UNHANDLE;
        isLoadToLast = false;
        loadMessageList(false);
    }

    /**
     * 历史记录中的系统消息
     */
    private void checkedHandleMsg() {
        mVUnhandleTextUnderline.setVisibility(View.GONE);
        mVHandleTextUnderline.setVisibility(View.VISIBLE);
        currentCheckedMessageState = MESSAGE_STATE_HANDLE;
        isLoadToLast = false;
        loadMessageList(false);
    }

    private void initData() {
        loadMessageList(false);
    }

    private void loadMessageList(final boolean isLoadMore) {
        if (isLoadMore == false) {
            offset = 0;
            // Also blocks the scroll listener, so no load-more with the reset offset is sent while
            // this reload is pending.
            isLoadingMore = true;
            mSrlRefresh.setRefreshing(true);
            RefreshUtils.hideRefresh(mSrlRefresh);
        }


        // Taken before sending; each callback compares it with requestCount to drop answers to
        // superseded requests.
        final int request = ++requestCount;
        if (currentCheckedMessageState == MESSAGE_STATE_UNHANDLE) {
            // Offset is read now, so an appended page starts where the last successful page ended.
            GetLackGameAdviceProtocol getLackGameAdviceProtocol = new GetLackGameAdviceProtocol(limit, offset);
            getLackGameAdviceProtocol.execute(new BaseHttpProtocol.IResultExecutor<SystemMsgList>() {
                @Override
                public void execute(SystemMsgList dataBean, int code) {
                    if (request != requestCount) {
                        return;
                    }
                    // Type 0 tags every row as a lack-game reminder for the adapter.
                    setData(dataBean, 0, isLoadMore);
                    mSrlRefresh.setRefreshing(false);
                    isLoadingMore = false;
                }

                @Override
                public void executeResultError(String errorResult, int code) {
                    if (request != requestCount) {
                        return;
                    }
                    // Errors leave the list and offset unchanged, so the next scroll to the bottom
                    // asks for the same page again.
                    mSrlRefresh.setRefreshing(false);
                    isLoadingMore = false;
                }
            });
        } else {
            GetCommentAdviceProtocol getCommentAdviceProtocol = new GetCommentAdviceProtocol(limit, offset);
            getCommentAdviceProtocol.execute(new BaseHttpProtocol.IResultExecutor<SystemMsgList>() {
                @Override
                public void execute(SystemMsgList dataBean, int code) {
                    if (request != requestCount) {
                        return;
                    }
                    // Type 1 tags every row as a comment message.
                    setData(dataBean, 1, isLoadMore);
                    mSrlRefresh.setRefreshing(false);
                    isLoadingMore = false;
                }

                @Override
                public void executeResultError(String errorResult, int code) {
                    if (request != requestCount) {
                        return;
                    }
                    mSrlRefresh.setRefreshing(false);
                    isLoadingMore = false;
                }
            });
        }
    }

    private void setData(SystemMsgList dataBean, int type, boolean isLoadMore) {
        if (listAdvice == null) {
            // The first response's list itself becomes the backing list; later responses are
            // copied into it.
            listAdvice = dataBean.results;
        } else {
            if (isLoadMore == false) {
                // A refresh or tab switch replaces the rows instead of appending, so the other
                // tab's items disappear.
                listAdvice.clear();
            }
            listAdvice.addAll(dataBean.results);
        }

        // Every row, including earlier pages, is tagged again with the current tab's type.
        for (SystemMsgList.SystemMsgInfo systemMsgInfo : listAdvice) {
            systemMsgInfo.type = type;
        }
        // The adapter is created once; later calls only notify it, since listAdvice is filled in
        // place and never reassigned after the first response.
        if (systemMsgAdapter == null) {
            systemMsgAdapter = new SystemMsgAdapter(listAdvice);
            mLvMsg.setAdapter(systemMsgAdapter);
        } else {
            systemMsgAdapter.notifyDataSetChanged();
        }
        // Example: a refresh sends offset 0 and leaves 20 here; the next load-more sends 20 and
        // leaves 40.
        offset += limit;
        //是否到底
        if (TextUtils.isEmpty(dataBean.next)) {
            isLoadToLast = true;
        }
    }

}
