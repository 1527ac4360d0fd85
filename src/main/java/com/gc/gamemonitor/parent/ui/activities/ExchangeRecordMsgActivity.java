/*
 * Lists one user's exchange records, either all of them or only the unhandled ones, fetched from
 * the server with pull-to-refresh. An intent boolean read in setTitle chooses both the title and
 * which of two requests getMsgData sends, so setTitle must run before initData. Each successful
 * response goes through setMsgData, which shows either the list or an empty-state panel, and both
 * success and error callbacks stop the refresh spinner. Returning from the reply screen with its
 * end result reloads the records.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.OneUserMsgBean;
import com.gc.gamemonitor.parent.protocol.http.GetOneUserHandleMsgProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetOneUserUnhandleMsgProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.MessageListAdapter3;
import com.gc.gamemonitor.parent.utils.RefreshUtils;

import java.util.ArrayList;

public class ExchangeRecordMsgActivity extends BaseActivity {

    /**
     * Intent key for the user whose records are listed; getMsgData reads it on every load and uses
     * -1 when it is absent.
     */
    public static final String USER_ID = "userId";

    private ImageView mIvBack;
    private TextView mTvTitle;
    private ListView mLvMsg;
    private SwipeRefreshLayout mSrlRefresh;
    private LinearLayout mLlNoMessage;

    /**
     * Set from the intent in setTitle; true selects the all-records request and title, false the
     * unhandled ones.
     */
    private boolean mIsHandleExchangeMsg;
    /**
     * Records from the last non-empty response; created lazily and refilled in place on later
     * loads.
     */
    private ArrayList<OneUserMsgBean> listMsg;
    /**
     * Created on the first non-empty response and attached to the list view; later loads only
     * notify it.
     */
    private MessageListAdapter3 mMessageListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exchange_record_msg);

        findViews();
        setTitle();
        // setTitle runs before initData because getMsgData branches on mIsHandleExchangeMsg, which
        // setTitle assigns.
        initListener();
        initData();
    }

    private void findViews() {
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mLvMsg = findViewById(R.id.lv_msg);
        mSrlRefresh = findViewById(R.id.srl_refresh);
        RefreshUtils.setRefreshStyle(mSrlRefresh);
        mLlNoMessage = findViewById(R.id.ll_no_message);
    }

    private void setTitle() {
        mIsHandleExchangeMsg = getIntent().getBooleanExtra(UserInfoActivity.IS_HANDLE_EXCHANGE_MSG, false);

        // true shows "全部兑换记录" ("all exchange records"); false, also used when the extra is
        // missing, shows "未处理兑换记录" ("unhandled exchange records").
        if (mIsHandleExchangeMsg) {
            mTvTitle.setText("全部兑换记录");
        } else {
            mTvTitle.setText("未处理兑换记录");
        }
    }

    private void initListener() {

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSrlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull repeats the same request type and user chosen when the screen opened.
                getMsgData();
            }
        });
    }

    private void initData() {
        // The list is shown and the empty panel hidden until the first response decides which one
        // stays visible.
        mLvMsg.setVisibility(View.VISIBLE);
        mLlNoMessage.setVisibility(View.GONE);
        getMsgData();
    }

    private void getMsgData() {

        // Both callbacks below turn the spinner off, so neither a successful nor a failed load
        // leaves it running.
        mSrlRefresh.setRefreshing(true);
        RefreshUtils.hideRefresh(mSrlRefresh);

        // Read from the intent on each call, so every refresh targets the same user; -1 is sent
        // when the extra is missing.
        long userId = getIntent().getLongExtra(USER_ID, -1);

        if (mIsHandleExchangeMsg) {

            GetOneUserHandleMsgProtocol getOneUserHandleMsgProtocol = new GetOneUserHandleMsgProtocol(userId);
            getOneUserHandleMsgProtocol.execute(new BaseHttpProtocol.IResultExecutor<ArrayList<OneUserMsgBean>>() {
                @Override
                public void execute(ArrayList<OneUserMsgBean> dataBean, int code) {
                    setMsgData(dataBean, true);
                    mSrlRefresh.setRefreshing(false);
                }

                @Override
                public void executeResultError(String errorResult, int code) {
                    // An error only stops the spinner; the list and empty panel keep their
                    // previous state.
                    mSrlRefresh.setRefreshing(false);
                }
            });
        } else {

            GetOneUserUnhandleMsgProtocol getOneUserUnhandleMsgProtocol = new GetOneUserUnhandleMsgProtocol(userId);
            getOneUserUnhandleMsgProtocol.execute(new BaseHttpProtocol.IResultExecutor<ArrayList<OneUserMsgBean>>() {
                @Override
                public void execute(ArrayList<OneUserMsgBean> dataBean, int code) {
                    setMsgData(dataBean, false);
                    mSrlRefresh.setRefreshing(false);
                }

                @Override
                public void executeResultError(String errorResult, int code) {
                    // As in the other branch, a failed load of unhandled records just ends the
                    // refresh.
                    mSrlRefresh.setRefreshing(false);
                }
            });
        }
    }

    private void setMsgData(ArrayList<OneUserMsgBean> dataBean, boolean isDeal) {

        // Null and empty responses both show the empty panel. Example: a first load of 3 records
        // shows them; a refresh returning 0 hides the list while the 3 stay in listMsg until a
        // later non-empty response replaces them.
        if (dataBean != null && dataBean.size() > 0) {
            mLvMsg.setVisibility(View.VISIBLE);
            mLlNoMessage.setVisibility(View.GONE);

            if (listMsg == null) {
                listMsg = new ArrayList<>();
            }

            // Clearing before addAll makes each response replace the previous records instead of
            // adding to them.
            listMsg.clear();
            listMsg.addAll(dataBean);

            if (mMessageListAdapter == null) {
                mMessageListAdapter = new MessageListAdapter3(listMsg, false, this);
                mLvMsg.setAdapter(mMessageListAdapter);
            } else {
                // The existing adapter is only notified because listMsg was refilled rather than
                // replaced.
                mMessageListAdapter.notifyDataSetChanged();
            }
        } else {
            mLvMsg.setVisibility(View.GONE);
            mLlNoMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request 6666 with the reply screen's REPLY_MSG_END triggers a reload; all other
        // results are ignored, and super.onActivityResult is not called.
        if (requestCode == 6666 && resultCode == MsgReplyActivity.REPLY_MSG_END) {
            // The reload uses the same user and record type as the initial load.
            getMsgData();
        }
    }
}
