/*
 * Lets the parent set time slots for each child. It requests the family's user list for
 * LoginManager.userId and builds one TimeSlotSetPager for each member whose role is "CHILD". It
 * shows these pages in a ViewPager with a tab strip. currentCheckedPager tracks the visible page:
 * it is set to the first page after loading, updated on every page selection, and the commit
 * button forwards to that pager's commitTimeslot.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.UserList;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.protocol.http.GetUserListProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.TimeslotPagerAdapter;
import com.gc.gamemonitor.parent.ui.pagers.TimeSlotSetPager;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.ui.views.PagerSlidingTabStripExtends;

import java.util.ArrayList;
import java.util.List;

public class TimeslotSetActivity2 extends BaseActivity {

    private ImageView mIvBack;
    private TextView mTvCommitTimeslot;
    private PagerSlidingTabStripExtends mPstPagerIndicator;
    private ViewPager mVpTimeslotPagers;
    /**
     * Null until the user-list response arrives, then replaced with a new list on each response.
     */
    private List<BasePager> mListPagers;
    private TimeslotPagerAdapter mTimeslotPagerAdapter;

    /**
     * The pager whose slots the commit button sends. It is null before the list loads, or when the
     * family has no child.
     */
    private TimeSlotSetPager currentCheckedPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeslot_set2);

        findViews();

        initData();

        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvCommitTimeslot = (TextView) findViewById(R.id.tv_commit_timeslot);
        mPstPagerIndicator = (PagerSlidingTabStripExtends) findViewById(R.id.pst_pager_indicator);
        mVpTimeslotPagers = (ViewPager) findViewById(R.id.vp_timeslot_pagers);
    }

    private void initData() {
        getChildList();
    }

    private void getChildList() {
        // The family is looked up by LoginManager.userId as it stands when this screen is created.
        GetUserListProtocol getUserListProtocol = new GetUserListProtocol(LoginManager.userId);
        getUserListProtocol.execute(new BaseHttpProtocol.IResultExecutor<UserList>() {

            @Override
            public void execute(UserList dataBean, int code) {
                mListPagers = new ArrayList<BasePager>();
                for (int i = 0; i < dataBean.family.size(); i++) {
                    UserList.UserInfo userInfo = dataBean.family.get(i);
                    // The match is the exact string "CHILD", so other roles get no page. For
                    // example, a parent plus two children gives two pages, at indices 0 and 1.
                    if (userInfo.role.equals("CHILD"))
                        mListPagers.add(new TimeSlotSetPager(TimeslotSetActivity2.this, userInfo));
                }

                mTimeslotPagerAdapter = new TimeslotPagerAdapter(mListPagers);
                mVpTimeslotPagers.setAdapter(mTimeslotPagerAdapter);
                mPstPagerIndicator.setViewPager(mVpTimeslotPagers);
                // the first page is shown without a page-selected callback
                if (!mListPagers.isEmpty())
                    currentCheckedPager = (TimeSlotSetPager) mListPagers.get(0);
            }

            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The page listener is registered through the tab strip, not set on the ViewPager
        // directly.
        mPstPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards the index against mListPagers, so a position outside the built pages
                // changes nothing.
                if (position < mListPagers.size()) {
                    currentCheckedPager = (TimeSlotSetPager) mListPagers.get(position);
                    // Every newly selected page is scrolled back to its top.
                    currentCheckedPager.scrollToTop();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTvCommitTimeslot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no child page, or before the list has loaded, the click does nothing.
                if (currentCheckedPager != null)
                    currentCheckedPager.commitTimeslot();
            }
        });
    }
}
