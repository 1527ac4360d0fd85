/*
 * Renders one message on the first page of a detail ViewPager: tag icon and name, creation time,
 * the content formatted from its pipe-separated fields, and one state. The state is agree/deny
 * buttons, an agreed or denied label, or a note that the requested timeslot has already begun.
 * Agree or deny stores the choice in the static MsgDetail2Activity.mParentCmdType and moves the
 * shared ViewPager to page 1. The message bean comes from the constructor and is read in initData
 * and setMsgContent, so it and its attach and content strings must be non-null.
 */
package com.gc.gamemonitor.parent.ui.pagers;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.OneUserMsgBean;
import com.gc.gamemonitor.parent.ui.activities.MsgDetail2Activity;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ImgUrlUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MsgDealPager1 extends BasePager {
    private OneUserMsgBean mOneUserMsgBean;
    private TextView mTvMsgAgree;
    private TextView mTvMsgDeny;
    private ImageView mIvTagIcon;
    private TextView mTvMsgTagName;
    private TextView mTvMsgContent;
    private TextView mTvMsgTime;
    private TextView mTvHaveDenied;
    private TextView mTvHaveAgreed;
    /**
     * The ViewPager that hosts this page; it is used only to move on to page 1 after a choice.
     */
    private ViewPager mVpMsgDealPager;
    private TextView mTvTimeslotOver;

    public MsgDealPager1(Activity activity, OneUserMsgBean oneUserMsgBean,
                         ViewPager vpMsgDealPager) {
        super(activity);
        mOneUserMsgBean = oneUserMsgBean;
        mVpMsgDealPager = vpMsgDealPager;
    }

    @Override
    public View initView() {
        View rootView = CommonUtils.inflateView(R.layout.pager_msg_deal_1);
        findViews(rootView);
        // Listeners are bound as soon as the views are found, before initData fills them.
        initListener(rootView);
        return rootView;
    }

    private void findViews(View rootView) {
        mTvMsgAgree = rootView.findViewById(R.id.tv_msg_agree);
        mTvMsgDeny = rootView.findViewById(R.id.tv_msg_deny);
        mIvTagIcon = rootView.findViewById(R.id.iv_tag_icon);
        mTvMsgTagName = rootView.findViewById(R.id.tv_msg_tagname);
        mTvMsgContent = rootView.findViewById(R.id.tv_msg_content);
        mTvMsgTime = rootView.findViewById(R.id.tv_msg_time);
        mTvHaveDenied = rootView.findViewById(R.id.tv_msg_have_denied);
        mTvHaveAgreed = rootView.findViewById(R.id.tv_msg_have_agreed);
        mTvTimeslotOver = rootView.findViewById(R.id.tv_timeslot_over);
    }

    private void initListener(View rootView) {
        mTvMsgAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置当前的状态为同意指令
                MsgDetail2Activity.mParentCmdType = MsgDetail2Activity.PARENT_CMD_TYPE_AGREE;
                // 跳到下一页提交消息
                mVpMsgDealPager.setCurrentItem(1);
            }
        });

        mTvMsgDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置当前的状态为拒绝指令
                MsgDetail2Activity.mParentCmdType = MsgDetail2Activity.PARENT_CMD_TYPE_DENY;
                // 跳到下一页提交消息
                mVpMsgDealPager.setCurrentItem(1);
            }
        });
    }

    @Override
    public void initData() {
        // 如果是购买确认的消息
        if (mOneUserMsgBean.attach.contains("buy-confirm")) {
            mIvTagIcon.setImageResource(R.mipmap.timemall_freetimeslot_icon);
        } else if (!TextUtils.isEmpty(mOneUserMsgBean.tagUrl)) {
            Glide.with(CommonUtils.getContext()).load(ImgUrlUtils.getUrl(mOneUserMsgBean.tagUrl))
                    .bitmapTransform(new CropCircleTransformation(CommonUtils.getContext()))
                    .into(mIvTagIcon);
        }

        mTvMsgTagName.setText(mOneUserMsgBean.tag);
        mTvMsgTime.setText(mOneUserMsgBean.created_time);

        setMsgContent();
    }

    /**
     * Each branch sets all five state views, so calling this again after the bean changes fully
     * redraws the buttons and labels.
     */
    public void setMsgContent() {
        String content = dealMsgContent(mOneUserMsgBean.content, mOneUserMsgBean.msg_type,
                mOneUserMsgBean.reply);
        mTvMsgContent.setText(content);


        // A message that is already handled never shows the buttons, whatever the time check would
        // say.
        if (mOneUserMsgBean.is_deal) {
            mTvMsgAgree.setVisibility(View.GONE);
            mTvMsgDeny.setVisibility(View.GONE);
            // 根据当前是否同意显示
            if (mOneUserMsgBean.agreed) {
                mTvHaveAgreed.setVisibility(View.VISIBLE);
                mTvHaveDenied.setVisibility(View.GONE);
            }
            // 否则显示已拒绝
            else {
                mTvHaveAgreed.setVisibility(View.GONE);
                mTvHaveDenied.setVisibility(View.VISIBLE);
            }
            // 不管是已同意还是已拒绝，都隐藏时间段超期提示
            mTvTimeslotOver.setVisibility(View.GONE);
        } else {
            // 检查是否是时间段申请消息，如果是且已经超时，则显示"时间段申请超时，无法处理"文字
            boolean isTimeslotAskOvertime = checkIsTimeslotAskOvertime();
            // 显示时间段超期提示，并隐藏同意/拒绝按钮
            if (isTimeslotAskOvertime) {
                mTvMsgAgree.setVisibility(View.GONE);
                mTvMsgDeny.setVisibility(View.GONE);
                mTvHaveAgreed.setVisibility(View.GONE);
                mTvHaveDenied.setVisibility(View.GONE);
                mTvTimeslotOver.setVisibility(View.VISIBLE);
            }
            // 否则显示同意/拒绝按钮，并隐藏时间段超期提示
            else {
                mTvMsgAgree.setVisibility(View.VISIBLE);
                mTvMsgDeny.setVisibility(View.VISIBLE);
                mTvHaveAgreed.setVisibility(View.GONE);
                mTvHaveDenied.setVisibility(View.GONE);
                mTvTimeslotOver.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only for a purchase-confirm message with exactly five fields whose field 1 and field 2,
     * joined by a space, parse as yyyy-MM-dd HH:mm:ss in the default time zone and lie before now.
     * A start time without seconds, such as 18:30, fails to parse and gives false, so the buttons
     * are still shown.
     */
    private boolean checkIsTimeslotAskOvertime() {
        boolean isOvertime = false;
        // 如果是购买确认的消息
        if (mOneUserMsgBean.attach.contains("buy-confirm")) {
            // split takes a regex, so the pipe is escaped; trailing empty fields are dropped, so
            // "a|b|c||" yields three fields, not five.
            String[] contentArr = mOneUserMsgBean.content.split("\\|");
            // 如果购买确认消息规定的5个字段数据齐全
            if (contentArr.length == 5) {
                // 获取到日期
                String date = contentArr[1];
                // 获取到开始时间
                String startTime = contentArr[2];

                // 格式化日期
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // 解析申请的开始时间
                    Date startDate = simpleDateFormat.parse(date + " " + startTime);
                    // 开始时间的毫秒数
                    long startMill = startDate.getTime();
                    // 获取当前时间的毫秒数
                    long currentMill = Calendar.getInstance().getTimeInMillis();
                    // 如果当前系统时间大于申请开始时间，则为true，表示已经超期
                    isOvertime = currentMill > startMill;
                } catch (ParseException e) {
                    e.printStackTrace();
                    isOvertime = false;
                }
            }
        }

        return isOvertime;
    }

    /**
     * Turns pipe-separated content into labelled lines, with the reply added as a last line when
     * non-empty. Content with fewer than three fields, a bpd message with four or six or more
     * fields, or any other type is returned unchanged. For hwa, "A|B|C" with reply "ok" becomes
     * "孩子:A\n任务:B\n奖励:C\n回复:ok", and fields past the third are ignored.
     */
    private String dealMsgContent(String content, String msgType, String reply) {
        String[] contentArr = content.split("\\|");
        if (contentArr.length >= 3) {
            if (msgType.equals("bpd")) {
                if (contentArr.length == 3) {
                    String childName = contentArr[0];//孩子昵称
                    String timeshopName = contentArr[1];//产品名称
                    String cost = contentArr[2];//消费金额
                    StringBuilder sbContent = new StringBuilder();
                    sbContent.append("孩子:" + childName + "\n商品:" + timeshopName + "\n消费:" + cost);
                    if (!TextUtils.isEmpty(reply)) {
                        sbContent.append("\n回复:" + reply);
                    }
                    content = sbContent.toString();
                } else if (contentArr.length == 5) {
                    String childName = contentArr[0];
                    String date = contentArr[1];
                    String startTime = contentArr[2];
                    String endTime = contentArr[3];
                    String deviceName = contentArr[4];
                    StringBuilder sbContent = new StringBuilder();
                    sbContent.append("孩子:" + childName + "\n日期:" + date + "\n开始:" + startTime + "\n结束:"
                            + endTime + "\n设备:" + deviceName);
                    if (!TextUtils.isEmpty(reply)) {
                        sbContent.append("\n回复:" + reply);
                    }
                    content = sbContent.toString();
                }
            } else if (msgType.equals("hwa")) {
                String childName = contentArr[0];
                String taskName = contentArr[1];
                String earnTime = contentArr[2];
                StringBuilder sbContent = new StringBuilder();
                sbContent.append("孩子:" + childName + "\n任务:" + taskName + "\n奖励:" + earnTime);
                if (!TextUtils.isEmpty(reply)) {
                    sbContent.append("\n回复:" + reply);
                }
                content = sbContent.toString();
            }
        }

        return content;
    }
}
