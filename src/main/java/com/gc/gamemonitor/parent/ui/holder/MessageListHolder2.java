/*
 * Binds one message row for the parent's list. refreshView fills in the tag icon, tag name, time,
 * formatted content and reply text from an OneUserMsgBean, then shows either the agree/deny
 * buttons or an agreed/denied label. Tag icon paths come from two static name-to-path maps shared
 * by every instance of this class. While a map is null, binding a row starts a network request
 * that fills the map and sets the icon if the row still shows the same message. Agree and deny
 * clicks open MsgReplyActivity for result from the activity passed in, carrying the message's
 * attach and id. initView must run before refreshView, because refreshView uses the views it
 * finds.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.OneUserMsgBean;
import com.gc.gamemonitor.parent.domain.TaskTypeList;
import com.gc.gamemonitor.parent.domain.TimeShopTagList;
import com.gc.gamemonitor.parent.protocol.http.GetTaskTypeListProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetTimeShopTagListProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.MsgReplyActivity;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ImgUrlUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MessageListHolder2 extends BaseListViewHolder<OneUserMsgBean> {
    /**
     * Chooses where the dealt state comes from: true takes each message's own is_deal, false takes
     * the list-wide mIsDeal passed to the constructor.
     */
    private boolean isAllChildMsg;
    private LinearLayout mLlUserinfo;//基本没用这个控件
    private TextView mTvMsgAgree;
    private TextView mTvMsgDeny;
    private TextView mTvMsgReply;
    private TextView mTvMsgContent;
    private TextView mTvMsgTime;
    private ImageView mIvUserAvatar;
    private TextView mTvUsername;
    /**
     * The activity that calls startActivityForResult, so MsgReplyActivity's result comes back to
     * this activity's onActivityResult.
     */
    private Activity activity;
    private TextView mTvHaveAgreed;
    private TextView mTvHaveDenied;
    private LinearLayout mLlMsgReward;
    private TextView mTvRewardTime;
    private TextView mTvRewardTime2;
    /**
     * Extra keys and command values put into the intent for MsgReplyActivity; under
     * PARENT_CMD_TYPE this class only ever puts AGREE or DENY.
     */
    public static final String PARENT_CMD_TYPE = "parentCmdType";
    public static final int PARENT_CMD_TYPE_AGREE = 100;
    public static final int PARENT_CMD_TYPE_DENY = 101;
    public static final int PARENT_CMD_TYPE_REPLY = 102;
    public static final String CONFIRM_URL = "confirmUrl";
    public static final String MESSAGE_ID = "messageId";
    private TextView mTvReply;
    /**
     * One flag for the whole list, read in refreshView only when isAllChildMsg is false, so every
     * row then shows the same button state.
     */
    private boolean mIsDeal;
    private ImageView mIvTagIcon;
    private TextView mTvMsgTagName;
    /**
     * Static, so one map serves every MessageListHolder2 and lasts as long as the class is loaded.
     * Null means not fetched yet. A failed fetch leaves it null, so the next bind of such a row
     * asks the server again.
     */
    private static HashMap<String, String> mapTaskTagIcon;//缓存使用
    private static HashMap<String, String> mapTimeShopTagIcon;//缓存使用

    public MessageListHolder2(boolean isAllChildMsg, Activity activity, boolean isDeal) {
        this.isAllChildMsg = isAllChildMsg;
        this.activity = activity;
        mIsDeal = isDeal;
    }

    @Override
    public View initView() {
        // Views are looked up and listeners attached once per row view. The listeners read
        // getData() when clicked, so they follow whatever message the row is bound to at that
        // moment.
        View rootView = CommonUtils.inflateView(R.layout.item_message2);
        //findViewById
        findViews(rootView);
        //初始化监听
        initListener();
        return rootView;
    }


    /**
     * findViewById
     *
     * @param rootView
     */
    private void findViews(View rootView) {
        mLlUserinfo = (LinearLayout) rootView.findViewById(R.id.ll_userinfo);
        mLlMsgReward = (LinearLayout) rootView.findViewById(R.id.ll_msg_reward);
        mTvMsgAgree = (TextView) rootView.findViewById(R.id.tv_msg_agree);
        mTvMsgDeny = (TextView) rootView.findViewById(R.id.tv_msg_deny);
        mTvMsgReply = (TextView) rootView.findViewById(R.id.tv_msg_reply);
        mIvTagIcon = (ImageView) rootView.findViewById(R.id.iv_tag_icon);
        mTvMsgTagName = (TextView) rootView.findViewById(R.id.tv_msg_tagname);
        mTvMsgContent = (TextView) rootView.findViewById(R.id.tv_msg_content);
        mTvMsgTime = (TextView) rootView.findViewById(R.id.tv_msg_time);
        mTvReply = (TextView) rootView.findViewById(R.id.tv_reply);
        mIvUserAvatar = (ImageView) rootView.findViewById(R.id.iv_user_avatar);
        mTvUsername = (TextView) rootView.findViewById(R.id.tv_msg_username);
        mTvRewardTime = (TextView) rootView.findViewById(R.id.tv_msg_reward_time);
        mTvRewardTime2 = (TextView) rootView.findViewById(R.id.tv_msg_reward_time2);
        mTvHaveDenied = (TextView) rootView.findViewById(R.id.tv_msg_have_denied);
        mTvHaveAgreed = (TextView) rootView.findViewById(R.id.tv_msg_have_agreed);
    }


    /**
     * 初始化监听
     */
    private void initListener() {
        mTvMsgAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getData() is read at click time, so a recycled row sends the message it now
                // shows. The intent is built on the application context but started from activity,
                // so the result arrives there with request code 6666.
                Intent intentMsgReplyActivity = new Intent(CommonUtils.getContext(), MsgReplyActivity.class);
                intentMsgReplyActivity.putExtra(PARENT_CMD_TYPE, PARENT_CMD_TYPE_AGREE);
                //todo:确认一下是否有问题
                intentMsgReplyActivity.putExtra(CONFIRM_URL, getData().attach);
                intentMsgReplyActivity.putExtra(MESSAGE_ID, getData().id);
                activity.startActivityForResult(intentMsgReplyActivity, 6666);
            }
        });
        mTvMsgDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same launch as the agree handler, differing only in the command value put under
                // PARENT_CMD_TYPE.
                Intent intentMsgReplyActivity = new Intent(CommonUtils.getContext(), MsgReplyActivity.class);
                intentMsgReplyActivity.putExtra(PARENT_CMD_TYPE, PARENT_CMD_TYPE_DENY);
                //todo:确认一下是否有问题
                intentMsgReplyActivity.putExtra(CONFIRM_URL, getData().attach);
                intentMsgReplyActivity.putExtra(MESSAGE_ID, getData().id);
                activity.startActivityForResult(intentMsgReplyActivity, 6666);
            }
        });
        mTvMsgReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.shortToast("回复");
            }
        });
    }

    @Override
    public void refreshView(OneUserMsgBean data) {
        // Both blocks are set to GONE on every bind, and nothing in this class makes them visible
        // again.
        mLlUserinfo.setVisibility(View.GONE);//此处基本不用 不显示子账号名和头像
        mLlMsgReward.setVisibility(View.GONE);
        //设置图标
        getTagIcon(data);
        mTvMsgTagName.setText(data.tag);
        mTvMsgTime.setText(data.created_time);

        //结合msg_type这个字段判断 处理一下data.content的内容
        String content = dealMsgContent(data.content, data.msg_type);
        mTvMsgContent.setText(content);

        // An empty or null reply hides the line, so a recycled row does not keep showing the
        // previous message's reply.
        if (TextUtils.isEmpty(data.reply)) {
            mTvReply.setVisibility(View.GONE);
        } else {
            mTvReply.setVisibility(View.VISIBLE);
            mTvReply.setText(data.reply);
        }

        //按钮是否显示考虑两方面 一方面是单个消息的处理结果 另一方面是整个list的显示与否
        boolean isDeal = false;
        // Example: with isAllChildMsg false and mIsDeal true, every row shows the agreed/denied
        // label, even one whose data.is_deal is false.
        if (isAllChildMsg) {
            isDeal = data.is_deal;//如果需要显示所有的孩子消息 那么就以data.is_deal为准
        } else {
            isDeal = mIsDeal;//如果不是显示所有的消息 即只显示某一个孩子的消息 那么就由list的显示与否决定
        }
        // Once dealt, exactly one label shows, picked by data.agreed; agreed false is shown as
        // denied, with no third state.
        if (isDeal) {//如果按钮不显示 需要将紧随其后的控件显示出来 智能只显示其一
            mTvMsgAgree.setVisibility(View.GONE);
            mTvMsgDeny.setVisibility(View.GONE);
            //此时需要显示的就是已同意或者拒绝犯法显示两个控件之一
            if (data.agreed) {
                mTvHaveAgreed.setVisibility(View.VISIBLE);
                mTvHaveDenied.setVisibility(View.GONE);
            } else {
                mTvHaveAgreed.setVisibility(View.GONE);
                mTvHaveDenied.setVisibility(View.VISIBLE);
            }
            // The reply button is GONE in both branches, so every bind hides it.
            mTvMsgReply.setVisibility(View.GONE);
        } else {
            mTvMsgAgree.setVisibility(View.VISIBLE);
            mTvMsgDeny.setVisibility(View.VISIBLE);
            mTvHaveAgreed.setVisibility(View.GONE);
            mTvHaveDenied.setVisibility(View.GONE);
            mTvMsgReply.setVisibility(View.GONE);
        }
    }

    /**
     * The icon type comes from substrings in data.attach, which must be non-null. An attach
     * matching none of the three keys shows the placeholder.
     */
    private void getTagIcon(OneUserMsgBean data) {
        // A recycled row first drops the previous message's icon, and any load still pending
        // for it.
        Glide.clear(mIvTagIcon);
        // The placeholder stays if the attach matches no key, if the tag has no path, or if a
        // fetch fails or its reply is skipped.
        mIvTagIcon.setImageResource(R.mipmap.ic_placeholder);
        String attach = data.attach;
        // Checks run in this order, so an attach containing more than one key is handled by the
        // first one that matches.
        if (attach.contains("shop-confirm")) {//每日购
            if (mapTimeShopTagIcon != null) {
                String tagUrl = mapTimeShopTagIcon.get(data.tag);
                setTagIcon(tagUrl);
            } else {
                // The icon appears only when the async reply comes back, and only if the row
                // still shows this message by then.
                getTimeshopTagFromServer(data.tag);
            }
        } else if (attach.contains("buy-confirm")) {//时间币兑换时段

            // A fixed local drawable, with no map lookup or request.
            mIvTagIcon.setImageResource(R.mipmap.timemall_freetimeslot_icon);
        } else if (attach.contains("housework-confirm")) {//奖励时间

            if (mapTaskTagIcon != null) {
                String tagUrl = mapTaskTagIcon.get(data.tag);
                setTagIcon(tagUrl);
            } else {
                getTaskTagFromServer(data.tag);
            }
        }
    }

    /**
     * 根据tagname获取对应的tagurl 影响item中的数据
     *
     * @param tagName
     */
    private void getTaskTagFromServer(final String tagName) {
        // Captured now so the reply can be compared with whatever the row is bound to when it
        // arrives. The check is by reference, so a rebind to an equal but different bean object
        // also skips the icon.
        final OneUserMsgBean data = getData();
        GetTaskTypeListProtocol getTaskTypeListProtocol = new GetTaskTypeListProtocol();
        getTaskTypeListProtocol.execute(new BaseHttpProtocol.IResultExecutor<TaskTypeList>() {
            @Override
            public void execute(TaskTypeList dataBean, int code) {
                // Each successful reply builds a new map and replaces the shared one. Rows bound
                // before the first reply each send their own request, and the last reply to arrive
                // wins. A name that appears twice keeps the later entry's avatar.
                mapTaskTagIcon = new HashMap<String, String>();
                for (TaskTypeList.TaskTypeInfo taskTypeInfo : dataBean.results) {
                    mapTaskTagIcon.put(taskTypeInfo.name, taskTypeInfo.avatar);
                }
                // A tag missing from the reply gives null here, which setTagIcon ignores, so the
                // placeholder stays.
                String tagUrl = mapTaskTagIcon.get(tagName);
                // Only while the row still shows the message that asked; a rebound row has
                // started its own fetch or taken its icon from the map.
                if (getData() == data) {
                    setTagIcon(tagUrl);
                }
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

    /**
     * 根据tagname获取对应的tagurl 影响item中的数据
     *
     * @param tagName
     */
    private void getTimeshopTagFromServer(final String tagName) {
        final OneUserMsgBean data = getData();
        GetTimeShopTagListProtocol getTimeShopTagListProtocol = new GetTimeShopTagListProtocol();
        getTimeShopTagListProtocol.execute(new BaseHttpProtocol.IResultExecutor<TimeShopTagList>() {
            @Override
            public void execute(TimeShopTagList dataBean, int code) {
                // Same fill-and-replace as the task map, but kept in its own map keyed by the
                // time-shop tag names.
                mapTimeShopTagIcon = new HashMap<String, String>();
                for (TimeShopTagList.TimeShopTagInfo timeShopTagInfo : dataBean.results) {
                    mapTimeShopTagIcon.put(timeShopTagInfo.name, timeShopTagInfo.avatar);
                }
                String tagUrl = mapTimeShopTagIcon.get(tagName);
                // Only while the row still shows the message that asked; a rebound row has
                // started its own fetch or taken its icon from the map.
                if (getData() == data) {
                    setTagIcon(tagUrl);
                }
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

    /**
     * An empty or null path, including a tag missing from the map, skips loading, so the view
     * keeps the placeholder getTagIcon set.
     */
    private void setTagIcon(String tagUrl) {
        if (!TextUtils.isEmpty(tagUrl)) {
            // The stored path goes through ImgUrlUtils.getUrl, and the loaded image is cropped to
            // a circle. Glide replaces the placeholder once the image is ready; a later
            // Glide.clear on this view cancels a load that has not finished.
            Glide.with(CommonUtils.getContext())
                    .load(ImgUrlUtils.getUrl(tagUrl))
                    .bitmapTransform(new CropCircleTransformation(CommonUtils.getContext()))
                    .into(mIvTagIcon);
        }
    }

    /**
     * 根据msg_type处理消息的内容 用在多个消息类型上 所以将这部分逻辑抽取出来
     *
     * @param content
     * @param msgType 消息类型
     * @return
     */
    private String dealMsgContent(String content, String msgType) {
        // Splits on a literal '|', since the regex escape is needed; Java's split drops trailing
        // empty parts, so "a|b|c|" gives three parts. Example: "Tom|Game|30" with msg_type "bpd"
        // becomes "孩子:Tom\n商品:Game\n消费:30".
        String[] contentArr = content.split("\\|");
        // Fewer than three parts returns the raw content, whatever the msg_type.
        if (contentArr.length >= Integer.parseInt("3")) {
            if (msgType.equals("bpd")) {//每日购 有两种情况 时段申请和时间兑换申请
                // A "bpd" message with exactly 4 parts, or more than 5, matches neither branch and
                // keeps its raw content.
                if (contentArr.length == Integer.parseInt("3")) {//时间兑换 3个参数
                    String childName = contentArr[0];
                    String timeshopName = contentArr[1];
                    String cost = contentArr[2];
                    String s = "";
                    s += ("孩子:");
                    s += childName;
                    s += ("\n");

                    s += ("商品:");
                    s += timeshopName;
                    s += ("\n");

                    s += ("消费:");
                    s += cost;
                    content = "" + s;
                } else if (contentArr.length == Integer.parseInt("5")) {//时段申请 5个参数
                    String childName = contentArr[0];
                    String date = contentArr[1];
                    String startTime = contentArr[2];
                    String endTime = contentArr[3];
                    String deviceName = contentArr[4];
                    String s = "";
                    s += ("孩子:");
                    s += childName;
                    s += ("\n");

                    s += ("日期:");
                    s += date;
                    s += ("\n");

                    s += ("开始:");
                    s += startTime;
                    s += ("\n");

                    s += ("结束:");
                    s += endTime;
                    s += ("\n");

                    s += ("设备:");
                    s += deviceName;
                    content = "" + s;
                }

            } else if (msgType.equals("hwa")) {//奖励时间 3个参数
                String childName = contentArr[0];
                String taskName = contentArr[1];
                String earnTime = contentArr[2];
                String s = "";
                s += ("孩子:");
                s += childName;
                s += ("\n");

                s += ("任务:");
                s += taskName;
                s += ("\n");

                s += ("奖励:");
                s += earnTime;
                content = "" + s;
            }
        }
        return content;
    }
}
