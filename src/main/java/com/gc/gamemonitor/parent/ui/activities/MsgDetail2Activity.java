/*
 * Shows one message as a two-page swipe flow, built from a serialized OneUserMsgBean passed in the
 * launching Intent. initData builds both pages from the bean and the pager, and it hands the first
 * page to the second. The on-screen back arrow and the hardware back key follow one rule. From any
 * page after the first they return to page 0, and only on page 0 do they close the screen. Swiping
 * is switched off whenever page 0 is selected and switched back on for any other page.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.OneUserMsgBean;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.MsgDealPagerAdapter;
import com.gc.gamemonitor.parent.ui.holder.MessageListHolder3;
import com.gc.gamemonitor.parent.ui.pagers.MsgDealPager1;
import com.gc.gamemonitor.parent.ui.pagers.MsgDealPager2;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.ui.views.MsgDealViewPager;

import java.util.ArrayList;
import java.util.List;

public class MsgDetail2Activity extends BaseActivity {


    public static final int PARENT_CMD_TYPE_AGREE = 100;
    public static final int PARENT_CMD_TYPE_DENY = 101;
    public static final int DEAL_MSG_START = 5555;
    public static final int DEAL_MSG_END = 5556;

    public static int mParentCmdType;

    private ImageView mIvBack;
    private OneUserMsgBean mOneUserMsgBean;
    private MsgDealViewPager mVpMsgDealPager;
    private List<BasePager> listPagers;
    private MsgDealPagerAdapter mMsgDealPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail2);
        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mVpMsgDealPager = (MsgDealViewPager) findViewById(R.id.vp_msg_deal_pager);
    }

    private void initData() {
        // Reads the extra under the same key the message list uses. Both pages receive this bean,
        // so it must be read before they are built.
        mOneUserMsgBean = (OneUserMsgBean) getIntent().getSerializableExtra(MessageListHolder3.MSG_DETAIL_INFO);

        // The list is created once and then cleared, so a repeated call rebuilds exactly two pages
        // instead of appending more.
        if (listPagers == null) {
            listPagers = new ArrayList<>();
        }
        listPagers.clear();
        MsgDealPager1 msgDealPager1 = new MsgDealPager1(this, mOneUserMsgBean,mVpMsgDealPager);
        listPagers.add(msgDealPager1);
        // The second page takes the first one as an argument, so the first must be constructed
        // before it.
        MsgDealPager2 msgDealPager2 = new MsgDealPager2(this, mOneUserMsgBean,mVpMsgDealPager,msgDealPager1);
        listPagers.add(msgDealPager2);
        mMsgDealPagerAdapter = new MsgDealPagerAdapter(listPagers);
        mVpMsgDealPager.setAdapter(mMsgDealPagerAdapter);
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From page 1 or later the arrow steps back to page 0 instead of leaving, so the
                // screen closes only from page 0.
                if (mVpMsgDealPager.getCurrentItem() >= 1) {
                    mVpMsgDealPager.setCurrentItem(0);
                } else {
                    finish();
                }
            }
        });
        mVpMsgDealPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 locks swiping on the custom pager, so a finger swipe cannot leave it.
                // Every later page allows swiping again, which lets the user swipe back.
                if (position == 0) {
                    mVpMsgDealPager.setScrollEnabled(false);
                } else {
                    mVpMsgDealPager.setScrollEnabled(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on page 1 or later is consumed, returning true, after moving to page 0. Any other
        // key, or Back on page 0, goes to the default handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int currentItem = mVpMsgDealPager.getCurrentItem();
            if (currentItem >= 1) {
                mVpMsgDealPager.setCurrentItem(0);
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
