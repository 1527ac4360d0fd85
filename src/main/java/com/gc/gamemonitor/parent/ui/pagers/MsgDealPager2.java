/*
 * Shows the parent's reply form for a child's request: a reply box of at most 50 characters, two
 * rows of score icons that set a reward in minutes, and a commit button. Commit reads the static
 * command type on MsgDetail2Activity and passes the decision, reply and rewardMinutes to
 * confirmAsk. confirmAsk picks one of three HTTP protocols by a substring of the message's attach
 * URL. On success setMsgReaded marks the message read, updates the bean, switches the ViewPager to
 * page 0 and asks MsgDealPager1 to redraw. Each step runs only in the success callback of the step
 * before it.
 */
package com.gc.gamemonitor.parent.ui.pagers;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.gc.gamemonitor.parent.ui.activities.MsgDetail2Activity;
import com.gc.gamemonitor.parent.ui.holder.MessageListHolder3;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

public class MsgDealPager2 extends BasePager {

    private TextView mTvCommit;
    private EditText mEtReplyContent;
    private TextView mTvReplyWordcount;
    private OneUserMsgBean mOneUserMsgBean;
    /**
     * Signed reward sent with every commit: 0 until an icon is clicked, plus 2 per checked
     * satisfied icon or minus 2 per checked dissatisfied icon.
     */
    private int rewardMinutes = 0;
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
    private TextView mTvRewardMinutes;
    private LinearLayout mLlSatisfiedScoreIcon;
    private LinearLayout mLlDisSatisfiedScoreIcon;
    private ViewPager mVpMsgDealPager;
    /**
     * Told to redraw its message content once the message has been handled.
     */
    private MsgDealPager1 msgDealPager1;

    public MsgDealPager2(Activity activity, OneUserMsgBean oneUserMsgBean, ViewPager vpMsgDealPager,
                         MsgDealPager1 msgDealPager1) {
        super(activity);
        mOneUserMsgBean = oneUserMsgBean;
        mVpMsgDealPager = vpMsgDealPager;
        this.msgDealPager1 = msgDealPager1;
    }

    @Override
    public View initView() {
        // findViews must run before initListener, because initListener calls methods on the view
        // fields that findViews fills in.
        View rootView = CommonUtils.inflateView(R.layout.pager_msg_deal_2);
        findViews(rootView);
        initListener(rootView);
        return rootView;
    }

    private void findViews(View rootView) {
        mTvCommit = (TextView) rootView.findViewById(R.id.tv_commit);
        mEtReplyContent = (EditText) rootView.findViewById(R.id.et_reply_content);
        mTvReplyWordcount = (TextView) rootView.findViewById(R.id.tv_reply_wordcount);
        mTvRewardMinutes = (TextView) rootView.findViewById(R.id.tv_reward_minutes);
        mIvSatisfied1 = (ImageView) rootView.findViewById(R.id.iv_satisfied_1);
        mIvSatisfied2 = (ImageView) rootView.findViewById(R.id.iv_satisfied_2);
        mIvSatisfied3 = (ImageView) rootView.findViewById(R.id.iv_satisfied_3);
        mIvSatisfied4 = (ImageView) rootView.findViewById(R.id.iv_satisfied_4);
        mIvSatisfied5 = (ImageView) rootView.findViewById(R.id.iv_satisfied_5);
        mIvDissatisfied1 = (ImageView) rootView.findViewById(R.id.iv_dissatisfied_1);
        mIvDissatisfied2 = (ImageView) rootView.findViewById(R.id.iv_dissatisfied_2);
        mIvDissatisfied3 = (ImageView) rootView.findViewById(R.id.iv_dissatisfied_3);
        mIvDissatisfied4 = (ImageView) rootView.findViewById(R.id.iv_dissatisfied_4);
        mIvDissatisfied5 = (ImageView) rootView.findViewById(R.id.iv_dissatisfied_5);
        mLlSatisfiedScoreIcon = (LinearLayout) rootView.findViewById(R.id.ll_satisfied_score_icon);
        mLlDisSatisfiedScoreIcon = (LinearLayout) rootView.findViewById(R.id.ll_dissatisfied_score_icon);
    }

    private void initListener(View rootView) {
        mTvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time and sent even when empty.
                String replyContent = mEtReplyContent.getText().toString();
                // The agree command submits an approval and the deny command a refusal. Any other
                // value makes the commit button do nothing.
                if (MsgDetail2Activity.mParentCmdType == MsgDetail2Activity.PARENT_CMD_TYPE_AGREE) {
                    confirmAsk(true, replyContent);
                } else if (MsgDetail2Activity.mParentCmdType == MsgDetail2Activity.PARENT_CMD_TYPE_DENY) {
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
                // Caps the reply at 50 characters. For example, pasting 60 characters keeps the
                // first 50, and that setText fires this callback again with length 50, so the
                // counter reads 50/50 either way.
                int length = s.length();
                if (length > 50) {
                    mEtReplyContent.setText(s.subSequence(0, 50));
                    mTvReplyWordcount.setText("50/50");
                } else {
                    mTvReplyWordcount.setText(length + "/50");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Every icon in a row shares the same behaviour, and the listener works out which icon was
        // clicked from the view it receives.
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
     * Nothing is loaded here; the pager works only from the bean given to the constructor.
     */
    @Override
    public void initData() {

    }

    /**
     * Walks the row's children in order and checks each icon up to and including the clicked one,
     * adding or subtracting 2 per icon. It then unchecks the icons after it and shows the total.
     * Clicking the third satisfied icon checks children 0 to 2, gives 6 and shows "奖励6min". The
     * total is rebuilt from 0 on each call, so clicks never add up. If the clicked view is not in
     * the row, every icon is checked and the second loop does nothing.
     */
    private void setCurrentScore(LinearLayout llScore, ImageView ivCurrentScoreIcon, boolean isSatisfied) {
        rewardMinutes = 0;
        int i;
        for (i = 0; i < llScore.getChildCount(); i++) {
            ImageView ivScoreIcon = (ImageView) llScore.getChildAt(i);
            ivScoreIcon.setImageResource(isSatisfied ? R.mipmap.satisfied_checked_icon : R.mipmap.dissatisfied_checked_icon);
            if (isSatisfied) {
                rewardMinutes += 2;
            } else {
                rewardMinutes -= 2;
            }
            if (ivScoreIcon == ivCurrentScoreIcon) {
                break;
            }
        }
        // Starts one past the clicked icon, which the first loop has already checked.
        for (i = i + 1; i < llScore.getChildCount(); i++) {
            ImageView ivScoreIcon = (ImageView) llScore.getChildAt(i);
            ivScoreIcon.setImageResource(isSatisfied ? R.mipmap.satisfied_unchecked_icon : R.mipmap.dissatisfied_unchecked_icon);
        }
        mTvRewardMinutes.setText("奖励" + rewardMinutes + "min");
    }

    /**
     * isSatisfied names the row that was just scored, so this row, the other one, gets the
     * opposite set's unchecked images. The reward label is shown after a satisfied score and
     * hidden after a dissatisfied one. Visibility is set inside the loop, so a row with no
     * children leaves the label as it was.
     */
    private void uncheckAllScores(LinearLayout llScore, boolean isSatisfied) {
        for (int i = 0; i < llScore.getChildCount(); i++) {
            ImageView ivScoreIcon = (ImageView) llScore.getChildAt(i);
            ivScoreIcon.setImageResource(isSatisfied ? R.mipmap.dissatisfied_unchecked_icon : R.mipmap.satisfied_unchecked_icon);
            mTvRewardMinutes.setVisibility(isSatisfied ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 点击确认, 同意还是拒绝
     *
     * @param agreed
     * @param replyContent
     */
    private void confirmAsk(final boolean agreed, final String replyContent) {
        // The attach string is both the request URL and the thing that selects the protocol. If it
        // contains none of the three markers, nothing is sent and no toast appears.
        String mConfirmUrl = mOneUserMsgBean.attach;
        if (mConfirmUrl.contains("shop-confirm")) {
            // The reward is sent as it stands, so it may be 0 or negative.
            AgreeTimeShopAskProtocol agreeTimeShopAskProtocol = new AgreeTimeShopAskProtocol(mConfirmUrl, agreed, rewardMinutes, replyContent);
            agreeTimeShopAskProtocol.execute(new BaseHttpProtocol.IResultExecutor<AgreeTimeShopAskResult>() {

                @Override
                public void execute(AgreeTimeShopAskResult dataBean, int code) {
                    // Only on success does the message get marked read. The error callback is
                    // empty, so a failed request leaves the pager unchanged and shows nothing.
                    if (agreed) {
                        ToastUtils.shortToast("已同意");
                    } else {
                        ToastUtils.shortToast("已拒绝");
                    }
                    setMsgReaded(agreed, replyContent);
                }

                @Override
                public void executeResultError(String errorResult, int code) {

                }
            });
        } else if (mConfirmUrl.contains("housework-confirm")) {
            // Same flow as the shop branch, with the housework protocol and result type.
            AgreeHouseworkAskProtocol agreeHouseworkAskProtocol = new AgreeHouseworkAskProtocol(mConfirmUrl, agreed, rewardMinutes, replyContent);
            agreeHouseworkAskProtocol.execute(new BaseHttpProtocol.IResultExecutor<AgreeHouseworkAskResult>() {

                @Override
                public void execute(AgreeHouseworkAskResult dataBean, int code) {
                    if (agreed) {
                        ToastUtils.shortToast("已同意");
                    } else {
                        ToastUtils.shortToast("已拒绝");
                    }
                    setMsgReaded(agreed, replyContent);
                }

                @Override
                public void executeResultError(String errorResult, int code) {

                }
            });
        } else if (mConfirmUrl.contains("buy-confirm")) {
            // Same flow, with the time bank protocol for URLs containing buy-confirm.
            AgreeTimeBankAskProtocol agreeTimeBankAskProtocol = new AgreeTimeBankAskProtocol(mConfirmUrl, agreed, rewardMinutes, replyContent);
            agreeTimeBankAskProtocol.execute(new BaseHttpProtocol.IResultExecutor<AgreeTimeBankAskResult>() {

                @Override
                public void execute(AgreeTimeBankAskResult dataBean, int code) {
                    if (agreed) {
                        ToastUtils.shortToast("已同意");
                    } else {
                        ToastUtils.shortToast("已拒绝");
                    }
                    setMsgReaded(agreed, replyContent);
                }

                @Override
                public void executeResultError(String errorResult, int code) {

                }
            });
        }
    }

    /**
     * 把消息设为已读
     *
     * @param agreed
     * @param replyContent
     */
    private void setMsgReaded(final boolean agreed, final String replyContent) {
        // The message is marked read with its id, a fixed true and the parent's decision.
        long msgId = mOneUserMsgBean.id;
        SetMsgReadedProtocol setMsgReadedProtocol = new SetMsgReadedProtocol(msgId, true, agreed);
        setMsgReadedProtocol.execute(new BaseHttpProtocol.IResultExecutor<SetMsgReadedResult>() {

            @Override
            public void execute(SetMsgReadedResult dataBean, int code) {
                // DEAL_MSG_END tells the calling activity that the message was handled.
                activity.setResult(MsgDetail2Activity.DEAL_MSG_END);
                // Hides the view that MessageListHolder3 keeps in a static field for the last
                // clicked list item.
                MessageListHolder3.currentClickMsgPoint.setVisibility(View.GONE);
                // The bean is updated before the ViewPager switches to page 0 and setMsgContent
                // runs, so any read of this bean there sees the handled state with the decision
                // and the reply.
                mOneUserMsgBean.is_deal = true;
                mOneUserMsgBean.agreed = agreed;
                mOneUserMsgBean.reply = replyContent;
                mVpMsgDealPager.setCurrentItem(0);
                msgDealPager1.setMsgContent();
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

    /**
     * Scores the satisfied row with a positive reward, then resets the dissatisfied row and shows
     * the reward label.
     */
    private class SatisfiedScoreListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setCurrentScore(mLlSatisfiedScoreIcon, (ImageView) v, true);
            uncheckAllScores(mLlDisSatisfiedScoreIcon, true);
        }
    }

    /**
     * Scores the dissatisfied row, then resets the satisfied row and hides the label.
     * rewardMinutes still holds the negative total and is sent on commit.
     */
    private class DisSatisfiedScoreListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setCurrentScore(mLlDisSatisfiedScoreIcon, (ImageView) v, false);
            uncheckAllScores(mLlSatisfiedScoreIcon, false);
        }
    }
}
