/*
 * Lets the parent answer a child's request with a written reply. The calling list passes the
 * command type, confirm URL and message id as intent extras, and the title and the agree flag are
 * taken from the type. Sending posts the answer to the endpoint chosen by the URL, and only after
 * that succeeds is the message marked read. When that second call succeeds, the screen returns
 * REPLY_MSG_END and closes. A failure at either step leaves the screen open as it was.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.AgreeHouseworkAskResult;
import com.gc.gamemonitor.parent.domain.AgreeTimeBankAskResult;
import com.gc.gamemonitor.parent.domain.AgreeTimeShopAskResult;
import com.gc.gamemonitor.parent.domain.SetMsgReadedResult;
import com.gc.gamemonitor.parent.protocol.http.AgreeHouseworkAskProtocol;
import com.gc.gamemonitor.parent.protocol.http.AgreeTimeBankAskProtocol;
import com.gc.gamemonitor.parent.protocol.http.AgreeTimeShopAskProtocol;
import com.gc.gamemonitor.parent.protocol.http.SetMsgReadedProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.holder.MessageListHolder2;
import com.gc.gamemonitor.parent.utils.ToastUtils;

/**
 * 回复孩子的请求：同意或拒绝，并附上回复内容
 */
public class MsgReplyActivity extends BaseActivity {

    /**
     * Result code the caller checks to learn that a reply went through; it is set only just before
     * finish() in setMsgReaded.
     */
    public static final int REPLY_MSG_END = 6667;

    private ImageView mIvBack;
    private TextView mTvTitle;
    private EditText mEtReplyContent;
    private TextView mTvSend;

    /**
     * Holds one of MessageListHolder2's command-type constants; it defaults to agree when the
     * extra is absent.
     */
    private int mParentCmdType;
    private String mConfirmUrl;
    private long mMessageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_reply);

        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mEtReplyContent = (EditText) findViewById(R.id.et_reply_content);
        mTvSend = (TextView) findViewById(R.id.tv_send);
    }

    private void initData() {
        mParentCmdType = getIntent().getIntExtra(MessageListHolder2.PARENT_CMD_TYPE, MessageListHolder2.PARENT_CMD_TYPE_AGREE);
        mConfirmUrl = getIntent().getStringExtra(MessageListHolder2.CONFIRM_URL);
        // -1 stands for a missing message-id extra.
        mMessageId = getIntent().getLongExtra(MessageListHolder2.MESSAGE_ID, -1);
        // Any type other than DENY gets the agree title.
        if (mParentCmdType == MessageListHolder2.PARENT_CMD_TYPE_DENY) {
            mTvTitle.setText("拒绝并回复");
        } else {
            mTvTitle.setText("同意并回复");
        }
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply text is sent as typed, even when it is empty.
                String replyContent = mEtReplyContent.getText().toString();
                // agreed is true only when the type equals PARENT_CMD_TYPE_AGREE; every other type
                // sends a refusal.
                confirmAsk(mParentCmdType == MessageListHolder2.PARENT_CMD_TYPE_AGREE, replyContent);
            }
        });
    }

    /**
     * The kind of request is read from the confirm URL as MsgDealPager2 does; no bonus is given
     * from this screen.
     */
    private void confirmAsk(final boolean agreed, String replyContent) {
        // Substring tests choose the endpoint. For example, a URL containing housework-confirm
        // goes to AgreeHouseworkAskProtocol. A URL matching none of the three markers sends
        // nothing, and the screen stays open.
        if (mConfirmUrl.contains("shop-confirm")) {
            AgreeTimeShopAskProtocol agreeTimeShopAskProtocol = new AgreeTimeShopAskProtocol(mConfirmUrl, agreed, 0, replyContent);
            agreeTimeShopAskProtocol.execute(new BaseHttpProtocol.IResultExecutor<AgreeTimeShopAskResult>() {
                @Override
                public void execute(AgreeTimeShopAskResult dataBean, int code) {
                    // The read mark is sent only after the answer succeeded, so a message is never
                    // marked read for an answer the server rejected.
                    setMsgReaded(agreed);
                }

                @Override
                public void executeResultError(String errorResult, int code) {

                }
            });
        } else if (mConfirmUrl.contains("housework-confirm")) {
            AgreeHouseworkAskProtocol agreeHouseworkAskProtocol = new AgreeHouseworkAskProtocol(mConfirmUrl, agreed, 0, replyContent);
            agreeHouseworkAskProtocol.execute(new BaseHttpProtocol.IResultExecutor<AgreeHouseworkAskResult>() {
                @Override
                public void execute(AgreeHouseworkAskResult dataBean, int code) {
                    setMsgReaded(agreed);
                }

                @Override
                public void executeResultError(String errorResult, int code) {

                }
            });
        } else if (mConfirmUrl.contains("buy-confirm")) {
            AgreeTimeBankAskProtocol agreeTimeBankAskProtocol = new AgreeTimeBankAskProtocol(mConfirmUrl, agreed, 0, replyContent);
            agreeTimeBankAskProtocol.execute(new BaseHttpProtocol.IResultExecutor<AgreeTimeBankAskResult>() {
                @Override
                public void execute(AgreeTimeBankAskResult dataBean, int code) {
                    setMsgReaded(agreed);
                }

                @Override
                public void executeResultError(String errorResult, int code) {

                }
            });
        }
    }

    /**
     * 把消息设为已读, 然后通知列表刷新
     */
    private void setMsgReaded(final boolean agreed) {
        // true marks the message read, and the third argument passes on the same agree or deny
        // choice that was sent with the answer.
        SetMsgReadedProtocol setMsgReadedProtocol = new SetMsgReadedProtocol(mMessageId, true, agreed);
        setMsgReadedProtocol.execute(new BaseHttpProtocol.IResultExecutor<SetMsgReadedResult>() {
            @Override
            public void execute(SetMsgReadedResult dataBean, int code) {
                if (agreed) {
                    ToastUtils.shortToast("已同意");
                } else {
                    ToastUtils.shortToast("已拒绝");
                }
                // setResult must come before finish() so the code reaches the caller's
                // onActivityResult.
                setResult(REPLY_MSG_END);
                finish();
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }
}
