/*
 * Shows a parent's messages as a paged list with two tabs, for unhandled and handled messages,
 * plus pull-to-refresh and automatic loading of the next page when the list is scrolled to its
 * last row. Tab clicks, refreshes, scrolling and initData all go through loadMessageList, which
 * sends a MessageProtocol request for the current tab at the current offset. Its callback appends
 * or replaces rows, then advances offset by limit. The callback and the listeners share offset,
 * isLoadToLast, isLoadingMore and currentCheckedMessageState, and answers that no longer match
 * that state are dropped. initView must run before initData, because loading touches the refresh
 * layout and the list view.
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
import com.gc.gamemonitor.parent.domain.OneUserMsgBean;
import com.gc.gamemonitor.parent.protocol.http.MessageProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.adapter.MessageListAdapter3;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.RefreshUtils;

import java.util.ArrayList;

public class MessagePager2 extends BasePager {
    /**
     * Tab ids stored in currentCheckedMessageState; only MESSAGE_STATE_HANDLE turns the protocol's
     * first argument to true.
     */
    public static final int MESSAGE_STATE_UNHANDLE = 1;
    public static final int MESSAGE_STATE_HANDLE = 2;
    private FrameLayout mFlUnhandle;
    private FrameLayout mFlHandle;
    private View mVUnhandleTextUnderline;
    private View mVHandleTextUnderline;
    /**
     * Read both when a request is built and when its answer arrives, so a tab switch in between
     * makes the answer stale.
     */
    private int currentCheckedMessageState = MESSAGE_STATE_UNHANDLE;
    private ListView mLvMsg;
    private ArrayList<OneUserMsgBean> msgList;
    private MessageListAdapter3 mMessageListAdapter;
    private View mVMsgPoint;
    /**
     * Start index of the next page to request: 0 after any reload, then 20, 40, … as answers
     * arrive with limit 20.
     */
    private int offset = 0;
    private int limit = 20;
    /**
     * Set from the answer's next field; while true, scrolling to the bottom requests nothing.
     */
    private boolean isLoadToLast = false;
    private boolean isLoadingMore = false;
    private SwipeRefreshLayout mSrlRefresh;
    private LinearLayout mLlNoMessage;

    public MessagePager2(Activity activity) {
        super(activity);
    }

    @Override
    public View initView() {
        // Views and listeners are set up here before the view is returned, so later loads can rely
        // on mSrlRefresh and mLvMsg being non-null.
        View rootView = CommonUtils.inflateView(R.layout.pager_msg2);
        findViews(rootView);
        initListener();
        return rootView;
    }

    private void findViews(View rootView) {
        mFlUnhandle = rootView.findViewById(R.id.fl_unhandle);
        mFlHandle = rootView.findViewById(R.id.fl_handle);
        mVUnhandleTextUnderline = rootView.findViewById(R.id.v_unhandle_text_underline);
        mVHandleTextUnderline = rootView.findViewById(R.id.v_handle_text_underline);
        mVMsgPoint = rootView.findViewById(R.id.v_msg_point);
        mLvMsg = rootView.findViewById(R.id.lv_msg);
        mSrlRefresh = rootView.findViewById(R.id.srl_refresh);
        RefreshUtils.setRefreshStyle(mSrlRefresh);
        mLlNoMessage = rootView.findViewById(R.id.ll_no_message);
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
                // A pull-to-refresh clears the end-of-list flag so that scrolling can page again.
                isLoadToLast = false;
                // 加载第一页数据
                loadMessageList(false);
            }
        });

        // listView滑动到底部监听
        mLvMsg.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 如果已经加载到最后一页了，就不需要再加载
                if (mMessageListAdapter != null && !isLoadToLast && !isLoadingMore) {
                    // 获取可见item中最后一个位置
                    int lastVisiblePosition = mLvMsg.getLastVisiblePosition();
                    // 如果滑到最后，就加载下一页
                    if (lastVisiblePosition >= mMessageListAdapter.getCount() - 1) {
                        // onScroll fires repeatedly while the last row is visible: no other
                        // load-more is sent until this one's answer or error arrives.
                        isLoadingMore = true;
                        loadMessageList(true);
                    }
                }
            }
        });
    }

    /**
     * 勾选未处理的消息
     */
    private void checkedUnhandleMsg() {
        // Switching tabs reloads from offset 0; an answer still in flight for the other tab is
        // discarded by the state check in the callback.
        mVUnhandleTextUnderline.setVisibility(View.VISIBLE);
        mVHandleTextUnderline.setVisibility(View.GONE);
        // 未处理消息设置为1
        currentCheckedMessageState = MESSAGE_STATE_UNHANDLE;
        // 重新请求消息列表
        loadMessageList(false);
    }

    /**
     * 勾选已处理的消息
     */
    private void checkedHandleMsg() {
        mVUnhandleTextUnderline.setVisibility(View.GONE);
        mVHandleTextUnderline.setVisibility(View.VISIBLE);
        currentCheckedMessageState = MESSAGE_STATE_HANDLE;
        // 重新请求消息列表
        loadMessageList(false);
    }

    @Override
    public void initData() {
        loadMessageList(false);
    }

    /**
     * 加载消息列表
     */
    private void loadMessageList(boolean isLoadMore) {
        // A non-load-more call restarts at the first page, and its answer replaces the list
        // instead of appending to it.
        if (!isLoadMore) {
            offset = 0;
            mSrlRefresh.setRefreshing(true);
            // 隐藏刷新进度条
            RefreshUtils.hideRefresh(mSrlRefresh);
        }

        // Tab and offset are captured as they were when the request was sent, for comparison when
        // the answer comes back.
        final int requestState = currentCheckedMessageState;
        final int requestOffset = offset;
        MessageProtocol messageProtocol = new MessageProtocol(currentCheckedMessageState == MESSAGE_STATE_HANDLE, limit, offset);
        messageProtocol.execute(new BaseHttpProtocol.IResultExecutor<MessageList>() {
            @Override
            public void execute(MessageList dataBean, int code) {
                // A tab switch or reload since this request makes its answer stale: it is dropped.
                if (requestState != currentCheckedMessageState || requestOffset != offset) {
                    return;
                }
                // 如果没有消息，显示“没有消息记录”的提示文字视图
                if (dataBean.results != null && dataBean.results.size() > 0) {
                    mLvMsg.setVisibility(View.VISIBLE);
                    mLlNoMessage.setVisibility(View.GONE);
                } else if (!isLoadMore) {
                    mLvMsg.setVisibility(View.GONE);
                    mLlNoMessage.setVisibility(View.VISIBLE);
                }

                // convertData returns an empty list for null results, so the merging below never
                // sees null.
                ArrayList<OneUserMsgBean> result = convertData(dataBean.results);
                // 第一次进来的数据为空
                if (msgList == null) {
                    msgList = result;
                } else { // 如果第一次进来的数据不为空，表示重新刷新或者加载更多
                    // 不是加载更多，则清空集合当前所有消息
                    if (!isLoadMore) {
                        msgList.clear();
                    }
                    msgList.addAll(result);
                }
                // 如果不是第一次进来，只需要刷新数据
                if (mMessageListAdapter != null) {
                    mMessageListAdapter.notifyDataSetChanged();
                } else { // 第一次进来的数据，需要设置适配器
                    mMessageListAdapter = new MessageListAdapter3(msgList, true, activity);
                    mLvMsg.setAdapter(mMessageListAdapter);
                }
                // 更新偏移量，下一次进行增量查询
                offset += limit;
                // 如果next字段为null或空串，表示结果集已经到了最后一页
                isLoadToLast = TextUtils.isEmpty(dataBean.next);

                // The spinner is turned off on success and on error alike. On error, offset and
                // isLoadToLast are left unchanged, so the next scroll asks for the same page.
                mSrlRefresh.setRefreshing(false);
                isLoadingMore = false;
            }

            @Override
            public void executeResultError(String errorResult, int code) {
                mSrlRefresh.setRefreshing(false);
                isLoadingMore = false;
            }
        });
    }

    /**
     * Copies ten fields from each server item into the bean the adapter uses, keeping the server's
     * order.
     */
    private ArrayList<OneUserMsgBean> convertData(ArrayList<MessageList.MessageInfo> oldResult) {
        ArrayList<OneUserMsgBean> newResult = new ArrayList<>();
        // 没有消息时返回空集合
        if (oldResult == null) {
            return newResult;
        }
        for (MessageList.MessageInfo messageInfo : oldResult) {
            OneUserMsgBean oneUserMsgBean = new OneUserMsgBean();
            oneUserMsgBean.id = messageInfo.id;
            oneUserMsgBean.content = messageInfo.content;
            oneUserMsgBean.attach = messageInfo.attach;
            oneUserMsgBean.msg_type = messageInfo.msg_type;
            oneUserMsgBean.created_time = messageInfo.created_time;
            oneUserMsgBean.is_deal = messageInfo.is_deal;
            oneUserMsgBean.agreed = messageInfo.agreed;
            oneUserMsgBean.reply = messageInfo.reply;
            oneUserMsgBean.tag = messageInfo.tag;
            oneUserMsgBean.src_name = messageInfo.src_name;

            newResult.add(oneUserMsgBean);
        }

        return newResult;
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Reloads the first page of the current tab; isLoadToLast is then set again from that
        // answer's next field.
        loadMessageList(false);
    }
}
