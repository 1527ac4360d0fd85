/*
 * Shows a parent's housework list split into tabs: an all-children tab, an add-user tab, and one
 * tab per child. Items come from the server and are split into a shared list and per-child lists
 * keyed by child name. A second request loads the family's children and builds a tab for each
 * child who has at least one item. Tab indexes are positional: 0 is the all-children tab, 1 is the
 * add-user tab, and index n ≥ 2 maps to allAddedChildTabs.get(n - 2). Edit mode lives in a static
 * field on HouseworkListAdapter, so it is reset to view mode each time the screen is created.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.DeleteHouseworkResult;
import com.gc.gamemonitor.parent.domain.HouseworkInfoList;
import com.gc.gamemonitor.parent.domain.HouseworkInfoList.HouseworkInfoBean;
import com.gc.gamemonitor.parent.domain.UserList;
import com.gc.gamemonitor.parent.domain.UserList.UserInfo;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.protocol.http.DeleteOneHouseworkProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetHouseworkListProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetUserListProtocol;
import com.gc.gamemonitor.parent.protocol.http.UpdateHouseworkTimeProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.AddUserListAdapter;
import com.gc.gamemonitor.parent.ui.adapter.HouseworkListAdapter;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class HouseworkActivity extends BaseActivity {

    /**
     * Request code for AddHouseworkActivity; onActivityResult reloads only when both this and
     * RESULT_CODE_ADD_HOUSEWORK match.
     */
    public static final int REQUEST_CODE_ADD_HOUSEWORK = 100;
    public static final int RESULT_CODE_ADD_HOUSEWORK = 1000;

    private ImageView mIvBack;
    private LinearLayout mLlAllChildHouseworkList;
    private LinearLayout mLlAddUser;
    private View mVAllChildUnderline;
    private View mVAddUserUnderline;
    private TextView mTvAllChildText;
    private TextView mTvAddUserText;
    private ListView mLvHouseworkList;
    private ListView mLvAddUserList;
    private TextView mTvEditHousework;
    private ImageView mIvAddHousework;
    private FrameLayout mFlHouseworkListBtn;
    private TextView mTvFinishAddUser;
    private LinearLayout mLlTabs;
    private LinearLayout mLlRootView;
    private FrameLayout mFlHasData;
    private LinearLayout mLlNoHousework;
    private ImageView mIvDeleteHousework;

    /**
     * Dynamically added child tabs in on-screen order; position i here is tab index i + 2.
     */
    private ArrayList<LinearLayout> allAddedChildTabs = new ArrayList<>();
    /**
     * Only family members whose role is "CHILD", filled by the user-list request in
     * loadAddUserListData.
     */
    private ArrayList<UserList.UserInfo> listUser;
    /**
     * Kept in step with allTabsText so one index selects both underline and label; positions 0 and
     * 1 are the two fixed tabs, and later entries follow allAddedChildTabs.
     */
    private ArrayList<View> allTabsUnderline = new ArrayList<>();
    private AddUserListAdapter mAddUserListAdapter;
    private ArrayList<TextView> allTabsText = new ArrayList<>();
    /**
     * Positional tab index (see allAddedChildTabs); drives which list is shown and which buttons
     * work.
     */
    private int mCurrentCheckedTabIndex = 0;
    /**
     * Unsplit server response; classifyHouseworkList reads it to rebuild the two derived
     * collections below.
     */
    private ArrayList<HouseworkInfoList.HouseworkInfoBean> mHouseworkDataList = null;
    private HouseworkListAdapter mHouseworkListAdapter;
    /**
     * Per-child housework keyed by child_name; its keys decide which children get a tab.
     */
    private HashMap<String, ArrayList<HouseworkInfoBean>> childsHouseworkDataMap;
    /**
     * Items whose group_type is "AL", shown on tab 0.
     */
    private ArrayList<HouseworkInfoBean> allChildHouseworkList;
    /**
     * One instance, cleared and refilled in place, never replaced, so the list given to the
     * adapter constructor is the one that changes.
     */
    private ArrayList<HouseworkInfoBean> currentDisplayHouseworkList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_housework);
        // Views must be looked up before initData and initListener use them.
        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLlAllChildHouseworkList = (LinearLayout) findViewById(R.id.ll_all_child_housework_list);
        mLlAddUser = (LinearLayout) findViewById(R.id.ll_add_user);
        mVAllChildUnderline = findViewById(R.id.v_all_child_underline);
        mVAddUserUnderline = findViewById(R.id.v_add_user_underline);
        mTvAllChildText = (TextView) findViewById(R.id.tv_all_child_text);
        mTvAddUserText = (TextView) findViewById(R.id.tv_add_user_text);
        mLvHouseworkList = (ListView) findViewById(R.id.lv_housework_list);
        mLvAddUserList = (ListView) findViewById(R.id.lv_add_user_list);
        mTvEditHousework = (TextView) findViewById(R.id.tv_edit_housework);
        mIvAddHousework = (ImageView) findViewById(R.id.iv_add_housework);
        mIvDeleteHousework = (ImageView) findViewById(R.id.iv_delete_housework);
        mFlHouseworkListBtn = (FrameLayout) findViewById(R.id.fl_housework_list_btn);
        mTvFinishAddUser = (TextView) findViewById(R.id.tv_finish_add_user);
        mLlTabs = (LinearLayout) findViewById(R.id.ll_tabs);
        mLlRootView = (LinearLayout) findViewById(R.id.ll_root_view);
        mFlHasData = (FrameLayout) findViewById(R.id.fl_has_data);
        mLlNoHousework = (LinearLayout) findViewById(R.id.ll_no_housework);
    }

    private void initData() {

        // Registers the two fixed tabs at indexes 0 and 1 so checkedTab can highlight them like
        // the dynamic ones.
        allTabsUnderline.add(mVAllChildUnderline);
        allTabsUnderline.add(mVAddUserUnderline);

        allTabsText.add(mTvAllChildText);
        allTabsText.add(mTvAddUserText);

        // 默认列表模式
        HouseworkListAdapter.houseworkListMode = HouseworkListAdapter.HOUSEWORK_LIST_MODE_VIEW;

        // 显示/隐藏模块
        if (HouseworkListAdapter.houseworkListMode == HouseworkListAdapter.HOUSEWORK_LIST_MODE_VIEW) {
            // View mode shows the add button and hides delete; edit mode swaps them and relabels
            // the button.
            mTvEditHousework.setText("编辑");
            mIvAddHousework.setVisibility(View.VISIBLE);
            mIvDeleteHousework.setVisibility(View.GONE);
        } else {
            mTvEditHousework.setText("完成");
            mIvAddHousework.setVisibility(View.GONE);
            mIvDeleteHousework.setVisibility(View.VISIBLE);
        }

        // First load is for tab 0, so no child tab is needed yet to pick the list.
        loadHouseworkListData(mCurrentCheckedTabIndex);
    }

    /**
     * Uses cached lists when all three (shared list, per-child map, adapter) are present and
     * non-empty; otherwise refetches everything. An empty shared list therefore always triggers a
     * new request.
     */
    private void loadHouseworkListData(int checkedTabIndex) {
        // Undoes any switch to the add-user list made while tab 1 was showing.
        mLvHouseworkList.setVisibility(View.VISIBLE);
        mLvAddUserList.setVisibility(View.GONE);

        if (allChildHouseworkList == null || allChildHouseworkList.size() <= 0 || childsHouseworkDataMap == null ||
                childsHouseworkDataMap.size() <= 0 || mHouseworkListAdapter == null) {
            getHouseworkListFromServer(checkedTabIndex);
        } else {
            setCurrentDisplayHouseworkList(checkedTabIndex);
            mHouseworkListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call reloads all housework, re-splits it, refreshes the tabs and updates the display
     * for the given tab; edit, delete and add all end here.
     */
    private void getHouseworkListFromServer(int checkedTabIndex) {
        GetHouseworkListProtocol getHouseworkListProtocol = new GetHouseworkListProtocol();
        getHouseworkListProtocol.execute(new BaseHttpProtocol.IResultExecutor<ArrayList<HouseworkInfoList.HouseworkInfoBean>>() {
            @Override
            public void execute(ArrayList<HouseworkInfoList.HouseworkInfoBean> dataBean, int code) {
                mHouseworkDataList = dataBean;

                // 分类
                classifyHouseworkList(checkedTabIndex);

                // Tab 1 has no housework list, and setCurrentDisplayHouseworkList would read
                // allAddedChildTabs.get(-1) for it.
                if (checkedTabIndex != 1) {
                    setCurrentDisplayHouseworkList(checkedTabIndex);
                }

                // The first response creates the adapter around currentDisplayHouseworkList; later
                // ones only notify, relying on that same list having been refilled.
                if (mHouseworkListAdapter == null) {
                    mHouseworkListAdapter = new HouseworkListAdapter(currentDisplayHouseworkList);
                    mLvHouseworkList.setAdapter(mHouseworkListAdapter);
                } else {
                    mHouseworkListAdapter.notifyDataSetChanged();
                }
            }

            // Failures are ignored, leaving the previous lists and views unchanged.
            @Override
            public void executeResultError(String errorResult, int code) {
            }
        });
    }

    /**
     * For tab 0 copies the shared list; for tab n ≥ 2 reads the UserInfo tagged on
     * allAddedChildTabs.get(n - 2) and copies that child's list by name. For example, tab 3 uses
     * the second added tab. A child with no map entry gets an empty list, which shows the
     * no-housework view.
     */
    private void setCurrentDisplayHouseworkList(int checkedTabIndex) {
        if (currentDisplayHouseworkList == null) {
            currentDisplayHouseworkList = new ArrayList<>();
        }
        currentDisplayHouseworkList.clear();

        if (checkedTabIndex == 0) {
            currentDisplayHouseworkList.addAll(allChildHouseworkList);
        } else {
            LinearLayout llAddedUserHouseworkListTab = allAddedChildTabs.get(checkedTabIndex - 2);
            UserList.UserInfo userInfo = (UserList.UserInfo) llAddedUserHouseworkListTab.getTag();
            String name = userInfo.name;
            if (childsHouseworkDataMap.containsKey(name)) {
                ArrayList<HouseworkInfoBean> currentListData = childsHouseworkDataMap.get(name);
                if (currentListData != null) {
                    currentDisplayHouseworkList.addAll(currentListData);
                }
            }
        }

        if (currentDisplayHouseworkList != null && currentDisplayHouseworkList.size() > 0) {
            mFlHasData.setVisibility(View.VISIBLE);
            mLlNoHousework.setVisibility(View.GONE);
        } else {
            mFlHasData.setVisibility(View.GONE);
            mLlNoHousework.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds both derived collections from mHouseworkDataList. For example, items [AL, child A,
     * child A, child B] give a shared list of 1 and a map {A: 2 items, B: 1 item}. The checked tab
     * index only decides which list view stays visible.
     */
    private void classifyHouseworkList(int checkedTabIndex) {
        if (allChildHouseworkList == null) {
            allChildHouseworkList = new ArrayList<>();
        }
        allChildHouseworkList.clear();

        if (childsHouseworkDataMap == null) {
            childsHouseworkDataMap = new HashMap<>();
        }
        childsHouseworkDataMap.clear();

        for (int i = 0; i < mHouseworkDataList.size(); i++) {
            HouseworkInfoBean houseworkInfoBean = mHouseworkDataList.get(i);
            String group_type = houseworkInfoBean.group_type;
            // Anything other than "AL" is treated as belonging to a single child and grouped under
            // child_name.
            if (group_type.equals("AL")) {
                allChildHouseworkList.add(houseworkInfoBean);
            } else {
                String child_name = houseworkInfoBean.child_name;
                ArrayList<HouseworkInfoBean> currentChildHouseworkList;
                if (childsHouseworkDataMap.containsKey(child_name)) {
                    currentChildHouseworkList = childsHouseworkDataMap.get(child_name);
                } else {
                    currentChildHouseworkList = new ArrayList<>();
                    childsHouseworkDataMap.put(child_name, currentChildHouseworkList);
                }
                currentChildHouseworkList.add(houseworkInfoBean);
            }
        }

        // Refreshes the user list and child tabs against the new map; this switches to the
        // add-user list view, hence the switch back below.
        loadAddUserListData();

        // On tab 1 the add-user list stays visible.
        if (checkedTabIndex != 1) {
            mLvHouseworkList.setVisibility(View.VISIBLE);
            mLvAddUserList.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the add-user list and, when users or their adapter are missing, fetches the family
     * from the server. That fetch also rebuilds every child tab. With users already cached it only
     * redraws the list, so existing tabs are kept.
     */
    private void loadAddUserListData() {
        // Forces the data frame visible because the add-user list lives inside it, even if the
        // empty-housework view was showing.
        mFlHasData.setVisibility(View.VISIBLE);
        mLlNoHousework.setVisibility(View.GONE);
        mLvHouseworkList.setVisibility(View.GONE);
        mLvAddUserList.setVisibility(View.VISIBLE);

        // 判断数据是否存在
        if (listUser == null || listUser.size() <= 0 || mAddUserListAdapter == null) {
            GetUserListProtocol getUserListProtocol = new GetUserListProtocol(LoginManager.userId);
            getUserListProtocol.execute(new BaseHttpProtocol.IResultExecutor<UserList>() {
                @Override
                public void execute(UserList dataBean, int code) {
                    if (listUser == null) {
                        listUser = new ArrayList<UserList.UserInfo>();
                    }
                    listUser.clear();
                    // Parents and other roles are dropped; only children can be added as tabs.
                    for (int i = 0; i < dataBean.family.size(); i++) {
                        UserList.UserInfo userInfo = dataBean.family.get(i);
                        if (userInfo.role.equals("CHILD")) {
                            listUser.add(userInfo);
                        }
                    }

                    // Existing child tabs are removed before UserList.relatedViewMap is cleared
                    // and the tabs are rebuilt from scratch.
                    clearTabsInfo();
                    UserList.relatedViewMap.clear();
                    // A child is marked added and gets a tab exactly when their name is a key in
                    // childsHouseworkDataMap, meaning they have at least one item of their own.
                    for (UserInfo userInfo : listUser) {
                        String name = userInfo.name;
                        if (childsHouseworkDataMap.containsKey(name)) {
                            userInfo.isAdded = true;
                            addUserHouseworkTab(userInfo);
                        } else {
                            userInfo.isAdded = false;
                        }
                    }

                    // The adapter is created once around listUser, which is cleared and refilled
                    // in place afterward.
                    if (mAddUserListAdapter == null) {
                        mAddUserListAdapter = new AddUserListAdapter(listUser);
                        mLvAddUserList.setAdapter(mAddUserListAdapter);
                    } else {
                        mAddUserListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void executeResultError(String errorResult, int code) {
                }
            });
        } else {
            mAddUserListAdapter.notifyDataSetChanged();
        }
    }

    private void clearTabsInfo() {
        // Takes the added children's tabs away, so that a second answer (the add-user tab tapped
        // while the list was still loading) rebuilds them instead of adding them twice.
        for (LinearLayout llAddedChildTab : new ArrayList<>(allAddedChildTabs)) {
            // Iterates over a copy because deleteUserHouseworkTab removes each tab from
            // allAddedChildTabs.
            deleteUserHouseworkTab((UserInfo) llAddedChildTab.getTag());
        }
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLlAllChildHouseworkList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedTab(0);
            }
        });

        mLlAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedTab(1);
            }
        });

        mTvEditHousework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit does nothing on the add-user tab, where the housework buttons frame is
                // hidden anyway.
                if (mCurrentCheckedTabIndex != 1) {
                    if (HouseworkListAdapter.houseworkListMode == HouseworkListAdapter.HOUSEWORK_LIST_MODE_VIEW) {
                        // Static mode, so every row the adapter draws switches to edit layout on
                        // the next redraw.
                        HouseworkListAdapter.houseworkListMode = HouseworkListAdapter.HOUSEWORK_LIST_MODE_EDIT;
                        mTvEditHousework.setText("完成");
                        mIvAddHousework.setVisibility(View.GONE);
                        mIvDeleteHousework.setVisibility(View.VISIBLE);
                    } else {
                        HouseworkListAdapter.houseworkListMode = HouseworkListAdapter.HOUSEWORK_LIST_MODE_VIEW;
                        if (mHouseworkListAdapter != null) {
                            // -1 means no row selected; the delete handler only acts on ids ≥ 0.
                            mHouseworkListAdapter.checkedHouseworkId = -1;
                        }
                        mTvEditHousework.setText("编辑");
                        mIvAddHousework.setVisibility(View.VISIBLE);
                        mIvDeleteHousework.setVisibility(View.GONE);

                        // Captured as final for the callback; it is the adapter's own list of rows
                        // whose time was changed while editing.
                        final ArrayList<HouseworkInfoBean> updateTimeList =
                                mHouseworkListAdapter != null ? mHouseworkListAdapter.updateTimeList : null;
                        if (updateTimeList != null && updateTimeList.size() > 0) {
                            UpdateHouseworkTimeProtocol updateHouseworkTimeProtocol = new UpdateHouseworkTimeProtocol(updateTimeList);
                            updateHouseworkTimeProtocol.execute(new BaseHttpProtocol.IResultExecutor<ArrayList<HouseworkInfoList.HouseworkInfoBean>>() {
                                @Override
                                public void execute(ArrayList<HouseworkInfoList.HouseworkInfoBean> dataBean, int code) {
                                    ToastUtils.shortToast("修改时间成功");
                                    getHouseworkListFromServer(mCurrentCheckedTabIndex);
                                    // Cleared only after a successful update, so on failure the
                                    // edited rows stay queued and are sent again on the next
                                    // finish.
                                    updateTimeList.clear();
                                }

                                @Override
                                public void executeResultError(String errorResult, int code) {
                                    ToastUtils.shortToast("修改时间失败");
                                }
                            });
                        } else {
                            // Even with no time changes, leaving edit mode reloads from the
                            // server.
                            getHouseworkListFromServer(mCurrentCheckedTabIndex);
                            ToastUtils.shortToast("编辑完成");
                        }
                    }
                    // Redraws rows in the new mode right away, before any server reply.
                    if (mHouseworkListAdapter != null) {
                        mHouseworkListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        mIvAddHousework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAddHouseworkActivity = new Intent(CommonUtils.getContext(), AddHouseworkActivity.class);

                // On a child tab, passes that child's id as a one-element list so the new item is
                // prefilled for them; from tab 0 no ids are sent.
                if (mCurrentCheckedTabIndex > 1) {
                    LinearLayout llCurrentCheckedAddUserTab = allAddedChildTabs.get(mCurrentCheckedTabIndex - 2);
                    UserInfo userInfo = (UserInfo) llCurrentCheckedAddUserTab.getTag();
                    long childId = userInfo.id;
                    ArrayList<Long> childIds = new ArrayList<>();
                    childIds.add(childId);
                    intentAddHouseworkActivity.putExtra(AddHouseworkActivity.CHILD_IDS, childIds);
                }
                startActivityForResult(intentAddHouseworkActivity, REQUEST_CODE_ADD_HOUSEWORK);
            }
        });
        mIvDeleteHousework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHouseworkListAdapter != null) {
                    // Set by the adapter when a row is picked in edit mode; one item is deleted
                    // per tap.
                    long checkedHouseworkId = mHouseworkListAdapter.checkedHouseworkId;
                    // Negative ids, including the -1 reset, mean nothing is selected, so no
                    // request is sent.
                    if (checkedHouseworkId >= 0) {
                        DeleteOneHouseworkProtocol deleteOneHouseworkProtocol = new DeleteOneHouseworkProtocol(checkedHouseworkId);
                        deleteOneHouseworkProtocol.execute(new BaseHttpProtocol.IResultExecutor<DeleteHouseworkResult>() {
                            @Override
                            public void execute(DeleteHouseworkResult dataBean, int code) {
                                ToastUtils.shortToast("删除成功");
                                // Reload rebuilds lists and tabs, so a child whose last item was
                                // deleted loses their tab.
                                getHouseworkListFromServer(mCurrentCheckedTabIndex);
                            }

                            @Override
                            public void executeResultError(String errorResult, int code) {
                                ToastUtils.shortToast("删除失败");
                            }
                        });
                    }
                }
            }
        });

        mTvFinishAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds tabs only for children checked as added that have no tab yet, so pressing
                // this again makes no duplicate tabs, and removes the tab of an unchecked child.
                // Before the user list has loaded (or after it failed) there is nothing to apply.
                if (listUser == null) {
                    return;
                }
                for (int i = 0; i < listUser.size(); i++) {
                    UserInfo userInfo = listUser.get(i);
                    // A non-null related view means the child already has a tab.
                    View relatedView = userInfo.getRelatedView();
                    if (userInfo.isAdded) {
                        if (relatedView == null) {
                            addUserHouseworkTab(userInfo);
                        }
                    } else if (relatedView != null) {
                        deleteUserHouseworkTab(userInfo);
                    }
                }
            }
        });

    }

    /**
     * Builds a 79dp-wide tab with a 12dp left gap: a name label over a 3dp underline. It links tab
     * and UserInfo both ways and appends the tab's parts to the three tab lists so their positions
     * line up.
     */
    private void addUserHouseworkTab(UserInfo userInfo) {
        LinearLayout.LayoutParams paramsTab = new LinearLayout.LayoutParams(CommonUtils.dip2px(79), ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsTab.leftMargin = CommonUtils.dip2px(12);

        LinearLayout llAddUserHouseworkListTab = new LinearLayout(CommonUtils.getContext());
        llAddUserHouseworkListTab.setLayoutParams(paramsTab);
        llAddUserHouseworkListTab.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams paramsTabText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsTabText.gravity = Gravity.CENTER_HORIZONTAL;
        TextView tvTabText = new TextView(CommonUtils.getContext());
        tvTabText.setLayoutParams(paramsTabText);
        tvTabText.setText(userInfo.name);
        // Half-transparent white (alpha 0x7f) marks an unselected tab; checkedTab uses the same
        // value.
        tvTabText.setTextColor(0x7fffffff);
        tvTabText.setTextSize(12);
        TextPaint tabTextPaint = tvTabText.getPaint();
        tabTextPaint.setFakeBoldText(true);

        LinearLayout.LayoutParams paramsTabUnderline = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(3));
        paramsTabUnderline.topMargin = CommonUtils.dip2px(15);
        View vTabUnderline = new View(CommonUtils.getContext());
        vTabUnderline.setLayoutParams(paramsTabUnderline);
        vTabUnderline.setBackgroundColor(Color.WHITE);
        // INVISIBLE rather than GONE keeps the underline's space, so tab height does not change
        // when it is selected.
        vTabUnderline.setVisibility(View.INVISIBLE);

        llAddUserHouseworkListTab.addView(tvTabText);
        llAddUserHouseworkListTab.addView(vTabUnderline);

        llAddUserHouseworkListTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is computed at click time from the tab's current position, so it stays
                // right after earlier tabs are removed. For example, the second added tab gives 1
                // + 2 = 3.
                int tabIndex = allAddedChildTabs.indexOf(v) + 2;
                LogKit.v("tabIndex:" + tabIndex);
                checkedTab(tabIndex);
            }
        });

        userInfo.setRelatedView(llAddUserHouseworkListTab);
        // setCurrentDisplayHouseworkList and the add button read this tag to find the child for a
        // tab.
        llAddUserHouseworkListTab.setTag(userInfo);
        allAddedChildTabs.add(llAddUserHouseworkListTab);
        allTabsUnderline.add(vTabUnderline);
        allTabsText.add(tvTabText);
        mLlTabs.addView(llAddUserHouseworkListTab);
    }

    /**
     * Expects the child to have a tab; reads the label and underline at children 0 and 1, the
     * order addUserHouseworkTab added them in.
     */
    private void deleteUserHouseworkTab(UserInfo userInfo) {
        LinearLayout relatedView = (LinearLayout) userInfo.getRelatedView();
        TextView tvTabText = (TextView) relatedView.getChildAt(0);
        View vTabUnderline = relatedView.getChildAt(1);

        // Removes the same views from each parallel list so later tabs' text and underline still
        // share an index.
        allTabsText.remove(tvTabText);
        allTabsUnderline.remove(vTabUnderline);
        mLlTabs.removeView(relatedView);
        allAddedChildTabs.remove(relatedView);
        // Clearing the link lets the finish-add-user handler treat the child as tab-less again.
        userInfo.setRelatedView(null);
    }

    /**
     * Highlights the chosen tab and dims the rest, then shows either the add-user list with its
     * finish button or the housework list with its edit/add/delete frame.
     */
    private void checkedTab(int checkedTabIndex) {
        mCurrentCheckedTabIndex = checkedTabIndex;
        // Loops over underlines and texts by the same index, relying on both lists having equal
        // length and order.
        for (int i = 0; i < allTabsUnderline.size(); i++) {
            View vTabUnderline = allTabsUnderline.get(i);
            TextView tvTabText = allTabsText.get(i);
            if (i == checkedTabIndex) {
                vTabUnderline.setVisibility(View.VISIBLE);
                tvTabText.setTextColor(Color.WHITE);
            } else {
                vTabUnderline.setVisibility(View.INVISIBLE);
                tvTabText.setTextColor(0x7fffffff);
            }
        }

        if (checkedTabIndex == 1) {
            mTvFinishAddUser.setVisibility(View.VISIBLE);
            mFlHouseworkListBtn.setVisibility(View.GONE);
            loadAddUserListData();
        } else {
            mTvFinishAddUser.setVisibility(View.GONE);
            mFlHouseworkListBtn.setVisibility(View.VISIBLE);
            loadHouseworkListData(checkedTabIndex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when AddHouseworkActivity returns the agreed result code with a non-null
        // Intent; cancelling leaves the list as it is.
        if (requestCode == REQUEST_CODE_ADD_HOUSEWORK && resultCode == RESULT_CODE_ADD_HOUSEWORK) {
            if (data != null) {
                getHouseworkListFromServer(mCurrentCheckedTabIndex);
            }
        }
    }
}
