/*
 * Binds one message row of a request inbox and lets the user agree to or deny the request it
 * carries. Messages whose msg_type is "hwa" go through the housework-request protocol, and every
 * other type goes through the time-bank protocol, with the message's attach value as the target
 * URL. A successful decision shows a toast and then marks the message read with the same decision,
 * and only after that second call succeeds is the message removed from the list and the adapter
 * redrawn. A failure at either step shows nothing and leaves the message in place. refreshView
 * shows the buttons or a finished status from the message's is_deal and agreed flags.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.AgreeHouseworkAskResult;
import com.gc.gamemonitor.parent.domain.AgreeTimeBankAskResult;
import com.gc.gamemonitor.parent.domain.MessageList;
import com.gc.gamemonitor.parent.domain.SetMsgReadedResult;
import com.gc.gamemonitor.parent.protocol.http.AgreeHouseworkAskProtocol;
import com.gc.gamemonitor.parent.protocol.http.AgreeTimeBankAskProtocol;
import com.gc.gamemonitor.parent.protocol.http.SetMsgReadedProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.adapter.MessageListAdapter;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

public class MessageListHolder extends BaseListViewHolder<MessageList.MessageInfo>  {

    private TextView mTvMsgAgree;
    private TextView mTvMsgDeny;
    private TextView mTvMsgHaveDenied;
    private TextView mTvMsgHaveAgreed;
    private TextView mTvMsgContent;
    private TextView mTvMsgType;
    private TextView mTvMsgTime;
    private TextView mTvMsgUsername;
    /**
     * Used only to redraw the list after a handled message is removed.
     */
    private MessageListAdapter messageListAdapter;

    public MessageListHolder(MessageListAdapter messageListAdapter) {
        this.messageListAdapter = messageListAdapter;
    }

    @Override
    public View initView() {
        View itemView = CommonUtils.inflateView(R.layout.item_message);
        findViews(itemView);
        initListener();
        return itemView;
    }

    private void findViews(View itemView) {
        mTvMsgAgree = (TextView) itemView.findViewById(R.id.tv_msg_agree);
        mTvMsgDeny =  (TextView) itemView.findViewById(R.id.tv_msg_deny);
        mTvMsgHaveDenied =  (TextView) itemView.findViewById(R.id.tv_msg_have_denied);
        mTvMsgHaveAgreed =  (TextView) itemView.findViewById(R.id.tv_msg_have_agreed);
        mTvMsgContent =  (TextView) itemView.findViewById(R.id.tv_msg_content);
        mTvMsgType =  (TextView) itemView.findViewById(R.id.tv_msg_type);
        mTvMsgTime =  (TextView) itemView.findViewById(R.id.tv_msg_time);
        mTvMsgUsername =  (TextView) itemView.findViewById(R.id.tv_msg_username);
    }

    private void initListener() {
        //消息为同意
        mTvMsgAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // 判断消息类型，确认家务申请或兑换游戏时间
                String confirmUrl = getData().attach;
                String msg_type = getData().msg_type;
                long msgId = getData().id;
                // getData() is read at tap time, so the request targets the message the row shows
                // now. msg_type must be non-null or equals throws a NullPointerException; the same
                // "hwa" test picks the label in refreshView.
                if(msg_type.equals("hwa")){
                    //确认家务申请
                    confirmHouseworkAsk(confirmUrl,msgId,true);

                }else{
                    //进行兑换游戏时间
                    confirmBuyTime(confirmUrl,msgId,true);
                }
            }
        });
        // Same routing as the agree button, passing false as the decision.
        mTvMsgDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String confirmUrl = getData().attach;
                String msg_type = getData().msg_type;
                long msgId = getData().id;
                if(msg_type.equals("hwa")){
                    //确认家务申请
                    confirmHouseworkAsk(confirmUrl,msgId,false);

                }else{
                    //进行兑换游戏时间
                    confirmBuyTime(confirmUrl,msgId,false);
                }

            }
        });
    }

    /**
     * The message is captured before the request starts, so the callbacks act on it even if the
     * row is rebound before the reply arrives.
     */
    private void confirmHouseworkAsk(String confirmUrl,final long msgId,final boolean agreed) {
        final MessageList.MessageInfo messageInfo = getData();
        AgreeHouseworkAskProtocol agreeHouseworkAskProtocol = new AgreeHouseworkAskProtocol(confirmUrl,agreed,0,"");
        agreeHouseworkAskProtocol.execute(new BaseHttpProtocol.IResultExecutor<AgreeHouseworkAskResult>(){

            @Override
            public void execute(AgreeHouseworkAskResult dataBean, int step) {
                // The toast says agreed or refused to match the decision just sent.
                if(agreed){
                    ToastUtils.shortToast("已同意");
                }else{
                    ToastUtils.shortToast("已拒绝");
                }
                //将该消息标记为已读
                setMsgReaded(messageInfo,msgId,agreed);
            }

            @Override
            public void executeResultError(String errorResult, int step) {

            }
        });
    }

    /**
     * Same flow as confirmHouseworkAsk, but through the time-bank protocol and its result type.
     */
    private void confirmBuyTime(String confirmUrl,final long msgId,final boolean agreed) {
        final MessageList.MessageInfo messageInfo = getData();
        AgreeTimeBankAskProtocol agreeTimeBankAskProtocol = new AgreeTimeBankAskProtocol(confirmUrl,agreed,0,"");
        agreeTimeBankAskProtocol.execute(new BaseHttpProtocol.IResultExecutor<AgreeTimeBankAskResult>(){

            @Override
            public void execute(AgreeTimeBankAskResult dataBean, int step) {
                if(agreed){
                    ToastUtils.shortToast("已同意");
                }else{
                    ToastUtils.shortToast("已拒绝");
                }
                setMsgReaded(messageInfo,msgId,agreed);
            }

            @Override
            public void executeResultError(String errorResult, int step) {

            }
        });
    }

    //将消息标记为已读
    private void setMsgReaded(final MessageList.MessageInfo messageInfo,long msgId,boolean agreed) {
        // Sends true to mark the message read, along with the decision, so both are recorded for
        // msgId.
        SetMsgReadedProtocol setMsgReadedProtocol = new SetMsgReadedProtocol(msgId,true,agreed);
        setMsgReadedProtocol.execute(new BaseHttpProtocol.IResultExecutor<SetMsgReadedResult>(){

            @Override
            public void execute(SetMsgReadedResult dataBean, int step) {
                // Removes the message the button was tapped for, even if the view was rebound to
                // another message in the meantime.
                getListData().remove(messageInfo);
                // The list was changed in place, so the adapter must be told to redraw, or the
                // removed message would stay on screen until the next refresh.
                messageListAdapter.notifyDataSetChanged();
            }

            @Override
            public void executeResultError(String errorResult, int step) {

            }
        });
    }

    /**
     * Unhandled messages show both buttons and hide both status labels. A handled message shows
     * only "have agreed" when agreed is true, or only "have denied" when it is false.
     */
    @Override
    public void refreshView(MessageList.MessageInfo data) {
        mTvMsgContent.setText(data.content);
        // Uses the same "hwa" test as the click handlers: "hwa" messages get the more-time label
        // and all others the exchange-time label.
        String msgType = data.msg_type.equals("hwa") ? "获得更多时间" : "兑换时间";
        mTvMsgType.setText(msgType);
        mTvMsgTime.setText(data.created_time);
        mTvMsgUsername.setText(data.username);
        boolean is_deal = data.is_deal;
        if(!is_deal){
            //该消息未被处理
            setStateBtnVisibility(View.VISIBLE,View.VISIBLE,View.GONE,View.GONE);
        }else{
            boolean agreed = data.agreed;
            if(agreed){
                //已同意状态
                setStateBtnVisibility(View.GONE,View.GONE,View.GONE,View.VISIBLE);
            }else{
                //已拒绝状态
                setStateBtnVisibility(View.GONE,View.GONE,View.VISIBLE,View.GONE);
            }
        }
    }

    /**
     * Arguments go in the order agree, deny, have-denied, have-agreed, so the last two are the
     * reverse of the field order above; swapping them would show the wrong finished status.
     */
    private void setStateBtnVisibility(int agreeVisiable,int denyVisibility,int haveDeniedVisibility,int haveAgreedVisibility){
        mTvMsgAgree.setVisibility(agreeVisiable);
        mTvMsgDeny.setVisibility(denyVisibility);
        mTvMsgHaveDenied.setVisibility(haveDeniedVisibility);
        mTvMsgHaveAgreed.setVisibility(haveAgreedVisibility);
    }

}
