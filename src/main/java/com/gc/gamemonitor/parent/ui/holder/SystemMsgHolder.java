/*
 * Binds one system message row: initView inflates the item layout and caches its child views, and
 * refreshView fills those views from a message. The row has two sections. One is a missing-game
 * advice block with a game name, picture and reply; the other is a comment advice block with the
 * comment text and a reply. The message type decides which block is visible, and the other is
 * hidden. The visible block has all its fields rewritten, so a reused row does not keep the
 * visible text of the previous message.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.SystemMsgList;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ImgUrlUtils;

public class SystemMsgHolder extends BaseListViewHolder<SystemMsgList.SystemMsgInfo> {

    private TextView mTvCreateTime;

    /*Game Advice*/
    private LinearLayout mLlLackGameAdvice;
    private TextView mTvGameName;
    private ImageView mIvGamePic;
    private TextView mTvGameAdviceReply;

    /*Comment Advice*/
    private LinearLayout mLlCommentAdvice;
    private TextView mTvComment;
    private TextView mTvCommentAdviceReply;



    @Override
    public View initView() {
        View view = CommonUtils.inflateView(R.layout.item_system_msg);
        findViews(view);
        return view;
    }

    /**
     * Must run before refreshView, which writes to these cached views without checking them for
     * null.
     */
    private void findViews(View view) {
        mTvCreateTime = (TextView) view.findViewById(R.id.tv_create_time);

        mLlLackGameAdvice = (LinearLayout) view.findViewById(R.id.ll_lack_game_advice);
        mTvGameName = (TextView) view.findViewById(R.id.tv_game_name);
        mIvGamePic = (ImageView) view.findViewById(R.id.iv_game_pic);
        mTvGameAdviceReply = (TextView) view.findViewById(R.id.tv_game_advice_reply);

        mLlCommentAdvice = (LinearLayout) view.findViewById(R.id.ll_comment_advice);
        mTvComment = (TextView) view.findViewById(R.id.tv_comment);
        mTvCommentAdviceReply = (TextView) view.findViewById(R.id.tv_comment_advice_reply);
    }

    @Override
    public void refreshView(SystemMsgList.SystemMsgInfo data) {
        mTvCreateTime.setText(data.created_time);

        // Any type other than 0, not only 1, takes the comment branch.
        if (data.type == 0) {
            /*- 建议类型。0 >> 游戏缺失建议；1 >> 评论建议-*/
            mLlLackGameAdvice.setVisibility(View.VISIBLE);
            mLlCommentAdvice.setVisibility(View.GONE);

            // Null fields are replaced by an empty string, so the label prefix shows alone instead
            // of the text "null" that string concatenation would produce.
            mTvGameName.setText("游戏名字：" + (data.game_name == null ? "" : data.game_name));
            mTvGameAdviceReply.setText("回复：" + (data.reply == null ? "" : data.reply));

            //  设置图片
            String imageUrl = data.game_image;
            // A null or empty image name skips the load and shows the default picture. This also
            // clears any image left by a recycled row, and cancels its load still pending.
            if (!TextUtils.isEmpty(imageUrl)) {
                // The stored image name goes through ImgUrlUtils.getUrl before loading. The
                // default picture shows while the load runs and again if it fails.
                Glide.with(CommonUtils.getContext()).load(ImgUrlUtils.getUrl(imageUrl))
                        .placeholder(R.mipmap.sysmsg_game_default_bg)
                        .error(R.mipmap.sysmsg_game_default_bg)
                        .into(mIvGamePic);
            } else {
                Glide.clear(mIvGamePic);
                mIvGamePic.setImageResource(R.mipmap.sysmsg_game_default_bg);
            }
        } else {
            mLlLackGameAdvice.setVisibility(View.GONE);
            mLlCommentAdvice.setVisibility(View.VISIBLE);

            // The comment is shown without a prefix, unlike the reply below it.
            mTvComment.setText(data.comment == null ? "" : data.comment);
            mTvCommentAdviceReply.setText("回复：" + (data.reply == null ? "" : data.reply));
        }

    }

}
