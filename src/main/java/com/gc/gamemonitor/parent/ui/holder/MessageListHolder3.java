/*
 * Binds a compact message row. refreshView shows the tag icon, tag name, time, a one-sentence
 * summary built from the pipe-separated content, and a state dot that is visible only while the
 * message is not dealt. Tag icon paths come from two static name-to-path maps shared by all
 * instances of this class and fetched from the server the first time they are needed. When an icon
 * is set, its path is also written into the bound bean's tagUrl. Clicking a row stores its dot in
 * currentClickMsgPoint and opens MsgDetail2Activity for result, passing the bound bean.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.OneUserMsgBean;
import com.gc.gamemonitor.parent.domain.TaskTypeList;
import com.gc.gamemonitor.parent.domain.TimeShopTagList;
import com.gc.gamemonitor.parent.protocol.http.GetTaskTypeListProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetTimeShopTagListProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.MsgDetail2Activity;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ImgUrlUtils;

import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MessageListHolder3 extends BaseListViewHolder<OneUserMsgBean> {
    private boolean isAllChildMsg;
    private Activity activity;
    private ImageView mIvTagIcon;
    private TextView mTvTagName;
    private TextView mTvMsgTime;
    private TextView mTvMsgContent;
    private View mVMsgStatePoint;
    /**
     * Static and public: it holds the state dot of the last row clicked in any instance, replaced
     * on each click. It keeps a reference to that row's view.
     */
    public static View currentClickMsgPoint;
    public static final String MSG_DETAIL_INFO = "msgDetailInfo";
    public static final String PARENT_CMD_TYPE = "parentCmdType";
    public static final int PARENT_CMD_TYPE_AGREE = 100;
    public static final int PARENT_CMD_TYPE_DENY = 101;
    public static final int PARENT_CMD_TYPE_REPLY = 102;
    public static final String CONFIRM_URL = "confirmUrl";
    public static final String MESSAGE_ID = "messageId";
    /**
     * Separate from MessageListHolder2's maps, so each class fetches its own. Null means not yet
     * fetched, and a failed fetch leaves it null so the next bind retries.
     */
    private static HashMap<String, String> mapTaskTagIcon;//缓存使用
    private static HashMap<String, String> mapTimeShopTagIcon;//缓存使用

    public MessageListHolder3(boolean isAllChildMsg, Activity activity) {
        this.isAllChildMsg = isAllChildMsg;
        this.activity = activity;
    }

    @Override
    public View initView() {
        View rootView = CommonUtils.inflateView(R.layout.item_message3);
        //findViewById
        findViews(rootView);
        //初始化监听
        initListener(rootView);
        return rootView;
    }

    private void findViews(View rootView) {
        mIvTagIcon = (ImageView) rootView.findViewById(R.id.iv_tag_icon);
        mTvTagName = (TextView) rootView.findViewById(R.id.tv_tag_name);
        mTvMsgTime = (TextView) rootView.findViewById(R.id.tv_msg_time);
        mTvMsgContent = (TextView) rootView.findViewById(R.id.tv_msg_content);
        mVMsgStatePoint = rootView.findViewById(R.id.v_msg_state_point);
    }

    private void initListener(View rootView) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the launch, so the stored dot belongs to the row that was actually
                // clicked.
                currentClickMsgPoint = mVMsgStatePoint;
                Intent intentMsgDetailActivity = new Intent(CommonUtils.getContext(), MsgDetail2Activity.class);
                // Passes the bound bean itself, including tagUrl if setTagIcon has already stored
                // it. The request code DEAL_MSG_START identifies the reply.
                intentMsgDetailActivity.putExtra(MSG_DETAIL_INFO, getData());
                activity.startActivityForResult(intentMsgDetailActivity, MsgDetail2Activity.DEAL_MSG_START);
            }
        });
    }

    @Override
    public void refreshView(OneUserMsgBean data) {
        getTagIcon(data);

        mTvTagName.setText(data.tag);
        mTvMsgTime.setText(data.created_time);
        String content = dealMsgContent(data.content, data.msg_type);
        mTvMsgContent.setText(content);
        // Only the message's own is_deal counts here. INVISIBLE keeps the dot's space, so the row
        // does not shift between states.
        boolean isDeal = data.is_deal;
        if (isDeal) {
            mVMsgStatePoint.setVisibility(View.INVISIBLE);
        } else {
            mVMsgStatePoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * data.attach must be non-null. Rows matching none of the keys show the placeholder.
     */
    private void getTagIcon(OneUserMsgBean data) {
        // A recycled row first drops the previous message's icon, and any load still pending
        // for it.
        Glide.clear(mIvTagIcon);
        // The placeholder stays when the attach matches no key, the tag has no path, or a fetch
        // fails or its reply is skipped.
        mIvTagIcon.setImageResource(R.mipmap.ic_placeholder);
        String attach = data.attach;
        // The first matching key in this order decides the icon for an attach that contains
        // several.
        if (attach.contains("shop-confirm")) {//每日购
            if (mapTimeShopTagIcon != null) {
                String tagUrl = mapTimeShopTagIcon.get(data.tag);
                setTagIcon(tagUrl);
            } else {
                getTimeshopTagFromServer(data.tag);
            }
        } else if (attach.contains("buy-confirm")) {//时间币兑换时段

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
        // Captured so the reply is applied only if the row still holds this same bean object,
        // compared by reference.
        final OneUserMsgBean data = getData();
        GetTaskTypeListProtocol getTaskTypeListProtocol = new GetTaskTypeListProtocol();
        getTaskTypeListProtocol.execute(new BaseHttpProtocol.IResultExecutor<TaskTypeList>() {
            @Override
            public void execute(TaskTypeList dataBean, int code) {
                // Each successful reply replaces the shared map; several rows bound before the
                // first reply each send a request, and the last one wins.
                mapTaskTagIcon = new HashMap<String, String>();
                for (TaskTypeList.TaskTypeInfo taskTypeInfo : dataBean.results) {
                    mapTaskTagIcon.put(taskTypeInfo.name, taskTypeInfo.avatar);
                }
                // A tag missing from the reply gives null, which leaves the placeholder.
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

    private void setTagIcon(String tagUrl) {
        if (!TextUtils.isEmpty(tagUrl)) {
            // Written only for a non-empty path, and only onto the bean bound now, since the async
            // path checks identity first. A bean clicked before its icon resolved, or a
            // "buy-confirm" row, goes to the detail screen without tagUrl.
            getData().tagUrl = tagUrl;//因为跳转页面 跳到其他的地方顺便将通知留得上下问记住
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
        // Example: "Tom|Chess|20" with msg_type "hwa" becomes "Tom完成了Chess，请求获得20分钟奖励". Fewer than
        // three parts, or any other msg_type, returns the raw content.
        String[] contentArr = content.split("\\|");
        if (contentArr.length >= Integer.parseInt("3")) {
            if (msgType.equals("bpd")) {//每日购 有两种情况 时段申请和时间兑换申请
                // Uses only the first two parts and ignores the cost; "Tom|Game|30" gives
                // "Tom请求兑换Game，请求获得批准".
                if (contentArr.length == Integer.parseInt("3")) {//时间兑换 3个参数
                    String childName = contentArr[0];
                    String timeshopName = contentArr[1];
                    String s = "";
                    s += (childName);
                    s += ("请求兑换");
                    s += timeshopName;
                    s += ("，");
                    s += ("请求获得批准");
                    content = "" + s;
                } else if (contentArr.length == Integer.parseInt("5")) {//时段申请 5个参数
                    String childName = contentArr[0];
                    String s = "";
                    s += (childName);
                    s += ("请求获得休闲时间段");
                    s += ("，");
                    s += ("请求获得批准");
                    content = "" + s;
                }

            } else if (msgType.equals("hwa")) {//奖励时间 3个参数
                String childName = contentArr[0];
                String taskName = contentArr[1];
                String earnTime = contentArr[2];
                String s = "";
                s += (childName);

                s += ("完成了");

                s += (taskName);
                s += "，";
                s +=("请求获得");
                s += earnTime;
                s += "分钟奖励";
                content = "" + s;
            }
        }
        return content;
    }
}
