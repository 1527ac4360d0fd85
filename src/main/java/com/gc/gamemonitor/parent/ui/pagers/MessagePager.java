/*
 * Lists the parent's messages under two tabs, unhandled and handled, which are sent to the server
 * as an is-read flag of false and true. Data is paged by offset and limit. A refresh, a tab switch
 * or the first load asks for the first page again, and scrolling to the last row asks for the next
 * one. msgList is shared with the adapter and changed in place. The fields offset, isLoadToLast
 * and isLoadingMore decide whether a new page may be asked for and whether an answer still
 * applies. initView must run before initData, because loading uses the refresh view.
 */
package com.gc.gamemonitor.parent.ui.pagers;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.MessageList;
import com.gc.gamemonitor.parent.protocol.http.MessageProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.adapter.MessageListAdapter;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.RefreshUtils;

import java.util.ArrayList;

public class MessagePager extends BasePager {

    private FrameLayout mFlUnhandle;
    private FrameLayout mFlHandle;
    private View mVUnhandleTextUnderline;
    private View mVHandleTextUnderline;
    private View mVMsgPoint;
    private ListView mLvMsg;
    private MessageListAdapter mMessageListAdapter;
    public static final int MESSAGE_STATE_UNHANDLE = 1;
    public static final int MESSAGE_STATE_HANDLE = 2;
    /**
     * The unhandled tab is selected at start, which matches the first load in initData.
     */
    private int currentCheckedMessageState = MESSAGE_STATE_UNHANDLE;
    private SwipeRefreshLayout mSrlRefresh;
    private ArrayList<MessageList.MessageInfo> msgList;
    private LinearLayout mLlNoMessage;
    /**
     * Offset of the next page to ask for; it grows by limit after each page that is accepted: 0,
     * 20, 40, …
     */
    private int offset = 0;
    private int limit = 20;
    /**
     * Set once the server reports no next page; it stops load-more until a refresh or tab switch
     * clears it.
     */
    private boolean isLoadToLast = false;
    /**
     * True while a load-more request is pending, so scrolling sends at most one at a time.
     */
    private boolean isLoadingMore = false;

    public MessagePager(Activity activity) {
        super(activity);
    }

    @Override
    public View initView() {
        View inflate = CommonUtils.inflateView(R.layout.pager_msg);
        findViews(inflate);
        initListener();
        return inflate;
    }

    private void findViews(View inflate) {
        mFlUnhandle = (FrameLayout) inflate.findViewById(R.id.fl_unhandle);
        mFlHandle = (FrameLayout) inflate.findViewById(R.id.fl_handle);
        mVUnhandleTextUnderline = inflate.findViewById(R.id.v_unhandle_text_underline);
        mVHandleTextUnderline = inflate.findViewById(R.id.v_handle_text_underline);
        mVMsgPoint = inflate.findViewById(R.id.v_msg_point);
        mLvMsg = (ListView) inflate.findViewById(R.id.lv_msg);
        //1，刷新控件
        mSrlRefresh = (SwipeRefreshLayout) inflate.findViewById(R.id.srl_refresh);
        //2，设置刷新样式
        RefreshUtils.setRefreshStyle(mSrlRefresh);

        mLlNoMessage = (LinearLayout) inflate.findViewById(R.id.ll_no_message);
    }

    private void initListener() {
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
                isLoadToLast = false;
                //刷新，重新加载最新的数据，重置offset
                loadMessageList(false);
            }
        });

        mLvMsg.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No load-more happens before the first page has made the adapter, after the last
                // page, or while one is already pending.
                if (mMessageListAdapter == null || isLoadToLast || isLoadingMore)return;
                int lastVisiblePosition = mLvMsg.getLastVisiblePosition();
                // onScroll fires often while the last row stays visible: no other load-more is
                // sent until this one's answer or error arrives.
                if (lastVisiblePosition >= mMessageListAdapter.getCount() - 1) {
                    isLoadingMore = true;
                    loadMessageList(true);
                }
            }
        });
    }

    /**
     * 显示未处理消息
     */
    private void checkedUnhandleMsg() {
        mVUnhandleTextUnderline.setVisibility(View.VISIBLE);
        mVHandleTextUnderline.setVisibility(View.GONE);
        // The state is set before loading, because loadMessageList reads it to pick the is-read
        // flag, and the callback checks it to drop stale answers.
        currentCheckedMessageState = MESSAGE_STATE_UNHANDLE;
        loadMessageList(false);

    }

    /**
     * 显示已处理消息
     */
    private void checkedHandleMsg() {
        mVUnhandleTextUnderline.setVisibility(View.GONE);
        mVHandleTextUnderline.setVisibility(View.VISIBLE);
        currentCheckedMessageState = MESSAGE_STATE_HANDLE;
        loadMessageList(false);
    }

    @Override
    public void initData() {
        loadMessageList(false);

    }

    private void loadMessageList(final boolean isLoadMore) {
        //说明是刷新，需要重置offset
        if (!isLoadMore) {
            // Starting from offset 0 again makes an answer to any older request fail the offset
            // check in the callback.
            offset = 0;
            isLoadToLast = false;
            //刷新，如果为下拉刷新，则显示图标，隐藏下方文字加载进度条
            mSrlRefresh.setRefreshing(true);
            RefreshUtils.hideRefresh(mSrlRefresh);
        }
        boolean msgIsRead = false;
        // Unhandled messages are asked for as unread (false); handled ones as read (true).
        if (currentCheckedMessageState == MESSAGE_STATE_UNHANDLE) {
            msgIsRead = false;
        } else {
            msgIsRead = true;
        }
        // These values are captured as they stand when the request is sent; the callback compares
        // them with the fields then current.
        final int requestState = currentCheckedMessageState;
        final int requestOffset = offset;
        // The offset passed is the field's value now: 0 for a refresh, or the next page's offset
        // for load-more.
        MessageProtocol messageProtocol = new MessageProtocol(msgIsRead, limit, offset);
        messageProtocol.execute(new BaseHttpProtocol.IResultExecutor<MessageList>() {

            @Override
            public void execute(MessageList dataBean, int code) {
                // A tab switch or refresh since this request makes its answer stale: it is dropped.
                if (requestState != currentCheckedMessageState || requestOffset != offset) {
                    return;
                }
                //检查是否有结果，以控制是否显示无消息界面
                if (dataBean.results != null && dataBean.results.size() > 0) {
                    mSrlRefresh.setVisibility(View.VISIBLE);
                    mLlNoMessage.setVisibility(View.GONE);
                } else if (!isLoadMore) {
                    mSrlRefresh.setVisibility(View.GONE);
                    mLlNoMessage.setVisibility(View.VISIBLE);
                }
                //把数据交给adapter
                if (msgList == null) {
                    // The first list received becomes msgList itself and is handed to the adapter;
                    // later answers clear and append into that same list.
                    msgList = dataBean.results;
                } else {
                    //是否是刷新加载,如果是最新，需要清空之前的数据
                    if (!isLoadMore) {
                        // A refresh or tab switch replaces the old rows, while a load-more appends
                        // after them.
                        msgList.clear();
                    }
                    msgList.addAll(dataBean.results);
                }
                //刷新adapter
                if (mMessageListAdapter != null) {
                    mMessageListAdapter.notifyDataSetChanged();
                } else {
                    mMessageListAdapter = new MessageListAdapter(msgList);
                    mLvMsg.setAdapter(mMessageListAdapter);
                }
                // Offset grows by limit, not by the number of rows received; after a first page of
                // 20 the next request asks from 20.
                offset = offset + limit;
                // An empty or null next link means this was the last page, so scrolling stops
                // asking for more.
                if(TextUtils.isEmpty(dataBean.next)){
                    isLoadToLast = true;
                }
                //停止刷新
                mSrlRefresh.setRefreshing(false);
                // Clearing this only after the rows are added lets the next onScroll check the new
                // item count.
                isLoadingMore = false;

            }

            @Override
            public void executeResultError(String errorResult, int code) {
                // Failures only stop the spinner and end the pending load-more. The offset and the
                // list stay as they were, so the same page is requested again on the next try.
                mSrlRefresh.setRefreshing(false);
                isLoadingMore = false;

            }
        });
    }
}
