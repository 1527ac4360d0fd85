/*
 * Shows one child request message and lets the parent agree or deny it, with a reply and a reward
 * score. initData fills the header from the serialized OneUserMsgBean in the Intent. setMsgContent
 * then formats the pipe-separated content and chooses which buttons and status labels to show.
 * Agree or Deny only records the choice and swaps the action row for the reply row. Commit then
 * sends the choice, the reply text and rewardMinutes to a protocol picked from the bean's attach
 * string. After that succeeds, setMsgReaded marks the message on the server, updates the bean in
 * place and re-renders through setMsgContent.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.AgreeHouseworkAskResult;
import com.gc.gamemonitor.parent.domain.AgreeTimeBankAskResult;
import com.gc.gamemonitor.parent.domain.AgreeTimeShopAskResult;
import com.gc.gamemonitor.parent.domain.OneUserMsgBean;
import com.gc.gamemonitor.parent.domain.SetMsgReadedResult;
import com.gc.gamemonitor.parent.protocol.http.AgreeHouseworkAskProtocol;
import com.gc.gamemonitor.parent.protocol.http.AgreeTimeBankAskProtocol;
import com.gc.gamemonitor.parent.protocol.http.AgreeTimeShopAskProtocol;
import com.gc.gamemonitor.parent.protocol.http.SetMsgReadedProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.holder.MessageListHolder3;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ImgUrlUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MsgDetailActivity extends BaseActivity {


    public static final int PARENT_CMD_TYPE_AGREE = 100;
    public static final int PARENT_CMD_TYPE_DENY = 101;

    private ImageView mIvBack;
    private TextView mTvMsgAgree;
    private TextView mTvMsgDeny;
    private ImageView mIvTagIcon;
    private TextView mTvMsgTagName;
    private TextView mTvMsgContent;
    private TextView mTvMsgTime;
    private OneUserMsgBean mOneUserMsgBean;
    private TextView mTvHaveDenied;
    private TextView mTvHaveAgreed;
    private LinearLayout mLlDealMsgItem;
    private LinearLayout mLlReplyMsgItem;
    private TextView mTvCommit;
    private EditText mEtReplyContent;
    private TextView mTvReplyWordcount;
    private TextView mTvRewardMinutes;
    private ImageView mIvSatisfied1;
    private ImageView mIvSatisfied2;
    private ImageView mIvSatisfied3;
    private ImageView mIvSatisfied4;
    private ImageView mIvSatisfied5;
    private ImageView mIvDissatisfied1;
    private ImageView mIvDissatisfied2;
    private ImageView mIvDissatisfied3;
    private ImageView mIvDissatisfied4;
    private ImageView mIvDissatisfied5;
    /**
     * Stays 0 until Agree or Deny is tapped. Commit sends nothing while it holds neither constant.
     */
    private int mParentCmdType;
    private LinearLayout mLlSatisfiedScoreIcon;
    private LinearLayout mLlDisSatisfiedScoreIcon;
    private TextView mTvTimeslotOver;
    /**
     * Signed reward: plus 2 for each checked satisfied icon, minus 2 for each checked dissatisfied
     * icon. It stays 0 if no score was picked and is sent as it is with the reply.
     */
    private int rewardMinutes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvMsgAgree = (TextView) findViewById(R.id.tv_msg_agree);
        mTvMsgDeny = (TextView) findViewById(R.id.tv_msg_deny);
        mIvTagIcon = (ImageView) findViewById(R.id.iv_tag_icon);
        mTvMsgTagName = (TextView) findViewById(R.id.tv_msg_tagname);
        mTvMsgContent = (TextView) findViewById(R.id.tv_msg_content);
        mTvMsgTime = (TextView) findViewById(R.id.tv_msg_time);
        mTvHaveDenied = (TextView) findViewById(R.id.tv_msg_have_denied);
        mTvHaveAgreed = (TextView) findViewById(R.id.tv_msg_have_agreed);
        mLlDealMsgItem = (LinearLayout) findViewById(R.id.ll_deal_msg_item);
        mLlReplyMsgItem = (LinearLayout) findViewById(R.id.ll_reply_msg_item);
        mTvCommit = (TextView) findViewById(R.id.tv_commit);
        mEtReplyContent = (EditText) findViewById(R.id.et_reply_content);
        mTvReplyWordcount = (TextView) findViewById(R.id.tv_reply_wordcount);
        mTvRewardMinutes = (TextView) findViewById(R.id.tv_reward_minutes);
        mIvSatisfied1 = (ImageView) findViewById(R.id.iv_satisfied_1);
        mIvSatisfied2 = (ImageView) findViewById(R.id.iv_satisfied_2);
        mIvSatisfied3 = (ImageView) findViewById(R.id.iv_satisfied_3);
        mIvSatisfied4 = (ImageView) findViewById(R.id.iv_satisfied_4);
        mIvSatisfied5 = (ImageView) findViewById(R.id.iv_satisfied_5);
        mIvDissatisfied1 = (ImageView) findViewById(R.id.iv_dissatisfied_1);
        mIvDissatisfied2 = (ImageView) findViewById(R.id.iv_dissatisfied_2);
        mIvDissatisfied3 = (ImageView) findViewById(R.id.iv_dissatisfied_3);
        mIvDissatisfied4 = (ImageView) findViewById(R.id.iv_dissatisfied_4);
        mIvDissatisfied5 = (ImageView) findViewById(R.id.iv_dissatisfied_5);
        mLlSatisfiedScoreIcon = (LinearLayout) findViewById(R.id.ll_satisfied_score_icon);
        mLlDisSatisfiedScoreIcon = (LinearLayout) findViewById(R.id.ll_dissatisfied_score_icon);
        mTvTimeslotOver = (TextView) findViewById(R.id.tv_timeslot_over);
    }

    private void initData() {
        mOneUserMsgBean = (OneUserMsgBean) getIntent().getSerializableExtra(MessageListHolder3.MSG_DETAIL_INFO);
        // attach also serves as the confirm URL. A buy-confirm message uses a fixed local icon.
        // Any other message loads tagUrl as a circle-cropped image when tagUrl is non-empty, and
        // otherwise keeps the layout's default image.
        if (mOneUserMsgBean.attach.contains("buy-confirm")){
            mIvTagIcon.setImageResource(R.mipmap.timemall_freetimeslot_icon);
        }else if (!TextUtils.isEmpty(mOneUserMsgBean.tagUrl)){
            Glide.with(CommonUtils.getContext())
                    .load(ImgUrlUtils.getUrl(mOneUserMsgBean.tagUrl))
                    .bitmapTransform(new CropCircleTransformation(CommonUtils.getContext()))
                    .into(mIvTagIcon);
        }
        mTvMsgTagName.setText(mOneUserMsgBean.tag);
        mTvMsgTime.setText(mOneUserMsgBean.created_time);
        setMsgContent();
    }

    private void setMsgContent() {
        String content = dealMsgContent(mOneUserMsgBean.content,mOneUserMsgBean.msg_type,mOneUserMsgBean.reply);
        mTvMsgContent.setText(content);
        //设置拒绝同意
        mLlDealMsgItem.setVisibility(View.VISIBLE);
        // Every render resets to the action row and hides the reply row, so a re-render after
        // committing closes the reply form.
        mLlReplyMsgItem.setVisibility(View.GONE);
        // Three states. A handled message shows only the agreed or denied label. An unhandled
        // message whose slot has already started shows only the over-time label. Any other message
        // offers Agree and Deny.
        if (mOneUserMsgBean.is_deal) {
            mTvMsgAgree.setVisibility(View.GONE);
            mTvMsgDeny.setVisibility(View.GONE);
            if (mOneUserMsgBean.agreed) {
                mTvHaveAgreed.setVisibility(View.VISIBLE);
                mTvHaveDenied.setVisibility(View.GONE);
            } else {
                mTvHaveAgreed.setVisibility(View.GONE);
                mTvHaveDenied.setVisibility(View.VISIBLE);
            }
            mTvTimeslotOver.setVisibility(View.GONE);
        } else {
            boolean checkIsTimeslotAskOvertime = checkIsTimeslotAskOvertime();
            if (checkIsTimeslotAskOvertime) {
                mTvMsgAgree.setVisibility(View.GONE);
                mTvMsgDeny.setVisibility(View.GONE);
                mTvHaveAgreed.setVisibility(View.GONE);
                mTvHaveDenied.setVisibility(View.GONE);
                mTvTimeslotOver.setVisibility(View.VISIBLE);
            } else {
                mTvMsgAgree.setVisibility(View.VISIBLE);
                mTvMsgDeny.setVisibility(View.VISIBLE);
                mTvHaveAgreed.setVisibility(View.GONE);
                mTvHaveDenied.setVisibility(View.GONE);
                mTvTimeslotOver.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Returns true only for a buy-confirm message whose content has exactly five fields, where
     * field 1 plus a space plus field 2 parses as yyyy-MM-dd HH:mm:ss to a moment before now. Any
     * other message, any other field count, or a parse failure (for example a start time without
     * seconds) returns false, so the request stays answerable.
     */
    private boolean checkIsTimeslotAskOvertime() {
        boolean result=false;
        if (mOneUserMsgBean.attach.contains("buy-confirm")) {
            // split takes a regular expression, so the pipe must be escaped.
            String[] contentArr = mOneUserMsgBean.content.split("\\|");
            if (contentArr.length == 5) {
                String date = contentArr[1];
                String startTime = contentArr[2];
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date startDate = simpleDateFormat.parse(date+" "+startTime);
                    long startMill = startDate.getTime();
                    long currentMill = Calendar.getInstance().getTimeInMillis();
                    // Strictly later than the start, so at the exact start millisecond the request
                    // still counts as open.
                    result=currentMill>startMill;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvMsgAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agree and Deny only remember the choice and open the reply form. Nothing is sent
                // until Commit.
                mParentCmdType = PARENT_CMD_TYPE_AGREE;
                mLlDealMsgItem.setVisibility(View.GONE);
                mLlReplyMsgItem.setVisibility(View.VISIBLE);
            }
        });
        mTvMsgDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParentCmdType = PARENT_CMD_TYPE_DENY;
                mLlDealMsgItem.setVisibility(View.GONE);
                mLlReplyMsgItem.setVisibility(View.VISIBLE);
            }
        });
        mTvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty reply is allowed and is passed on as an empty string.
                String replyContent = mEtReplyContent.getText().toString();
                // If neither Agree nor Deny was tapped, mParentCmdType is still 0 and this click
                // does nothing.
                if (mParentCmdType == PARENT_CMD_TYPE_AGREE) {
                    confirmAsk(true, replyContent);
                } else if (mParentCmdType == PARENT_CMD_TYPE_DENY) {
                    confirmAsk(false, replyContent);
                }
            }
        });
        mEtReplyContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                // Text longer than 50 characters is cut back to its first 50. That setText fires
                // this callback again with length 50, and the inner call writes 50/50 before this
                // branch writes the same value.
                if (length > 50) {
                    mEtReplyContent.setText(s.subSequence(0, 50));
                    mTvReplyWordcount.setText(50 + "/50");
                } else {
                    mTvReplyWordcount.setText(length + "/50");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Each icon gets its own listener instance. The shared handler finds the clicked icon's
        // position by comparing it against the children of its row.
        mIvSatisfied1.setOnClickListener(new SatisfiedScoreListener());
        mIvSatisfied2.setOnClickListener(new SatisfiedScoreListener());
        mIvSatisfied3.setOnClickListener(new SatisfiedScoreListener());
        mIvSatisfied4.setOnClickListener(new SatisfiedScoreListener());
        mIvSatisfied5.setOnClickListener(new SatisfiedScoreListener());

        mIvDissatisfied1.setOnClickListener(new DisSatisfiedScoreListener());
        mIvDissatisfied2.setOnClickListener(new DisSatisfiedScoreListener());
        mIvDissatisfied3.setOnClickListener(new DisSatisfiedScoreListener());
        mIvDissatisfied4.setOnClickListener(new DisSatisfiedScoreListener());
        mIvDissatisfied5.setOnClickListener(new DisSatisfiedScoreListener());

    }

    /**
     * Turns pipe-separated content into labelled lines and appends the reply when it is non-empty.
     * bpd with three fields gives child, item and cost, and bpd with five fields gives child,
     * date, start, end and device. hwa gives child, task and reward. Content with fewer than three
     * fields, any other msgType, or bpd with neither three nor five fields comes back unchanged.
     * Example: hwa content A|B|C yields three lines with A, B and C under their labels.
     */
    private String dealMsgContent(String content, String msgType,String reply) {
        String[] contentArr = content.split("\\|");
        if (contentArr.length>=3){
            if (msgType.equals("bpd")) {
                // 两种格式：孩子|商品|消费 或 孩子|日期|开始|结束|设备
                if (contentArr.length == 3){
                    String childName = contentArr[0];
                    String timeshopName = contentArr[1];
                    String cost = contentArr[2];
                    StringBuilder sbContent=new StringBuilder();
                    sbContent.append("孩子:"+childName+"\n商品:"+timeshopName+"\n消费:"+cost);
                    if (!TextUtils.isEmpty(reply)){
                        sbContent.append("\n回复:"+reply);
                    }
                    content = sbContent.toString();
                }else if (contentArr.length==5){
                    String childName = contentArr[0];
                    String date = contentArr[1];
                    String startTime = contentArr[2];
                    String endTime = contentArr[3];
                    String deviceName = contentArr[4];
                    StringBuilder sbContent=new StringBuilder();
                    sbContent.append("孩子:"+childName+"\n日期:"+date+"\n开始:"+startTime+"\n结束:"+endTime+"\n设备:"+deviceName);
                    if (!TextUtils.isEmpty(reply)){
                        sbContent.append("\n回复:"+reply);
                    }
                    content = sbContent.toString();
                }
            }else if (msgType.equals("hwa")){
                // 格式：孩子|任务|奖励
                String childName = contentArr[0];
                // For hwa any fields after the third are ignored.
                String taskName = contentArr[1];
                String earnTime = contentArr[2];
                StringBuilder sbContent=new StringBuilder();
                sbContent.append("孩子:"+childName+"\n任务:"+taskName+"\n奖励:"+earnTime);
                if (!TextUtils.isEmpty(reply)){
                    sbContent.append("\n回复:"+reply);
                }
                content = sbContent.toString();
            }
        }
        return content;
    }

    /**
     * Checks the icons from the first child up to and including the clicked one and unchecks the
     * rest. It recomputes rewardMinutes from zero at 2 per checked icon, positive for the
     * satisfied row and negative for the dissatisfied row. Example: clicking the third of five
     * satisfied icons checks 1 to 3, unchecks 4 and 5, and shows 6 min. The third dissatisfied
     * icon gives -6. Every child of llScore must be an ImageView, or the cast fails.
     */
    private void setCurrentScore(LinearLayout llScore, ImageView ivCurrentScoreIcon, boolean isSatisfied) {
        rewardMinutes = 0;
        int i;
        for (i = 0; i < llScore.getChildCount(); i++) {
            ImageView ivScoreIcon = (ImageView) llScore.getChildAt(i);
            ivScoreIcon.setImageResource(isSatisfied?R.mipmap.satisfied_checked_icon:R.mipmap.dissatisfied_checked_icon);
            if (isSatisfied){
                rewardMinutes+=2;
            }else {
                rewardMinutes-=2;
            }
            if (ivScoreIcon == ivCurrentScoreIcon) {
                break;
            }
        }
        // i++ moves past the clicked icon. If the clicked icon was never matched, i already equals
        // the child count and this loop does nothing.
        for (i++; i < llScore.getChildCount(); i++) {
            ImageView ivScoreIcon = (ImageView) llScore.getChildAt(i);
            ivScoreIcon.setImageResource(isSatisfied?R.mipmap.satisfied_unchecked_icon:R.mipmap.dissatisfied_unchecked_icon);
        }
        mTvRewardMinutes.setText("奖励" + rewardMinutes + "min");
    }


    /**
     * Resets the other row to unchecked icons so only one row shows a score. isSatisfied names the
     * row just scored. When it is true, llScore gets dissatisfied unchecked icons and the reward
     * label is shown. When it is false, llScore gets satisfied unchecked icons and the label is
     * hidden. Visibility is set inside the loop, so an empty row leaves the label as it was.
     */
    private void uncheckAllScores(LinearLayout llScore, boolean isSatisfied) {
        for (int i = 0; i < llScore.getChildCount(); i++) {
            ImageView ivScoreIcon = (ImageView) llScore.getChildAt(i);
            ivScoreIcon.setImageResource(isSatisfied?R.mipmap.dissatisfied_unchecked_icon:R.mipmap.satisfied_unchecked_icon);
            mTvRewardMinutes.setVisibility(isSatisfied?View.VISIBLE:View.GONE);
        }
    }

    private class SatisfiedScoreListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Score this row first, then clear the other one. rewardMinutes therefore reflects
            // only the row just clicked.
            setCurrentScore(mLlSatisfiedScoreIcon, (ImageView) v, true);
            uncheckAllScores(mLlDisSatisfiedScoreIcon, true);
        }
    }

    private class DisSatisfiedScoreListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Mirror of the satisfied case, so rewardMinutes ends up zero or negative.
            setCurrentScore(mLlDisSatisfiedScoreIcon, (ImageView) v, false);
            uncheckAllScores(mLlSatisfiedScoreIcon, false);
        }
    }

    /**
     * 同意或拒绝孩子的申请（商城、家务、时段）
     */
    private void confirmAsk(final boolean agree, final String replyContent) {
        // The attach value is the request URL. Its substring picks the protocol, checked in the
        // order shop-confirm, housework-confirm, buy-confirm, so a URL containing more than one
        // uses the first match. If none match, no request is made.
        String mConfirmUrl = mOneUserMsgBean.attach;
        if (mConfirmUrl.contains("shop-confirm")) {
            // All three protocols receive the same arguments: the URL, the choice, the signed
            // rewardMinutes and the reply.
            AgreeTimeShopAskProtocol agreeProtocol = new AgreeTimeShopAskProtocol(mConfirmUrl, agree,rewardMinutes,replyContent);
            agreeProtocol.execute(new BaseHttpProtocol.IResultExecutor<AgreeTimeShopAskResult>() {
                @Override
                public void execute(AgreeTimeShopAskResult dataBean, int code) {
                    if (agree) {
                        ToastUtils.shortToast("已同意");
                    } else {
                        ToastUtils.shortToast("已拒绝");
                    }
                    // Only the success path acts, by showing a toast and then calling
                    // setMsgReaded. The error callbacks are empty, so a failed request leaves the
                    // form as it was and shows nothing.
                    setMsgReaded(agree,replyContent);
                }

                @Override
                public void executeResultError(String errorResult, int code) {
                }
            });
        } else if (mConfirmUrl.contains("housework-confirm")) {
            AgreeHouseworkAskProtocol agreeProtocol = new AgreeHouseworkAskProtocol(mConfirmUrl, agree,rewardMinutes,replyContent);
            agreeProtocol.execute(new BaseHttpProtocol.IResultExecutor<AgreeHouseworkAskResult>() {
                @Override
                public void execute(AgreeHouseworkAskResult dataBean, int code) {
                    if (agree) {
                        ToastUtils.shortToast("已同意");
                    } else {
                        ToastUtils.shortToast("已拒绝");
                    }
                    setMsgReaded(agree,replyContent);
                }

                @Override
                public void executeResultError(String errorResult, int code) {
                }
            });
        }else if (mConfirmUrl.contains("buy-confirm")) {
            AgreeTimeBankAskProtocol agreeProtocol = new AgreeTimeBankAskProtocol(mConfirmUrl, agree,rewardMinutes,replyContent);
            agreeProtocol.execute(new BaseHttpProtocol.IResultExecutor<AgreeTimeBankAskResult>() {
                @Override
                public void execute(AgreeTimeBankAskResult dataBean, int code) {
                    if (agree) {
                        ToastUtils.shortToast("已同意");
                    } else {
                        ToastUtils.shortToast("已拒绝");
                    }
                    setMsgReaded(agree,replyContent);
                }

                @Override
                public void executeResultError(String errorResult, int code) {
                }
            });
        }
    }

    /**
     * Second request, made only after a confirm succeeds. It uses the message id to send the read
     * flag together with the agree choice.
     */
    private void setMsgReaded(final boolean agree, final String replyContent) {
        long msgId = mOneUserMsgBean.id;
        SetMsgReadedProtocol setMsgReadedProtocol = new SetMsgReadedProtocol(msgId, true, agree);
        setMsgReadedProtocol.execute(new BaseHttpProtocol.IResultExecutor<SetMsgReadedResult>() {
            @Override
            public void execute(SetMsgReadedResult dataBean, int code) {
                // Hides the unread dot of the list row that opened this screen, through a static
                // view reference held by MessageListHolder3. That reference must still be set when
                // this callback runs.
                MessageListHolder3.currentClickMsgPoint.setVisibility(View.GONE);
                // Updates the bean in place, then re-renders. setMsgContent now takes the handled
                // branch, shows the agreed or denied label, closes the reply row and appends the
                // reply to the content.
                mOneUserMsgBean.is_deal = true;
                mOneUserMsgBean.agreed = agree;
                mOneUserMsgBean.reply = replyContent;
                setMsgContent();
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }
}
