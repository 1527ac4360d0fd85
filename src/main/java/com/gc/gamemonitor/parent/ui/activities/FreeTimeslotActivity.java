/*
 * Shows one child's free-time slots for a single weekday, and lets the parent switch days, pick
 * another child, add a slot or delete one. onCreate binds the views, wires the listeners, then
 * initData picks the user from the launching intent and calls getTimeslotList. getTimeslotList
 * fetches all slots for mUserId, groups them by their day field into mapEveryDayTimeslot and hands
 * off to setCurrentWeekDay. setCurrentWeekDay copies the chosen day's group into
 * currentWeekDayTimeslot, the list behind the ListView, and highlights that day's tab. Weekday
 * taps, the child picker, returning from the add screen and deletions all feed back into these
 * shared fields, and mCurrentWeekDay survives each reload.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.DeleteTimeslotResult;
import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList;
import com.gc.gamemonitor.parent.domain.OneUserTimeSlot;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.protocol.http.DeleteTimeslotProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetOneUserTimeSlotProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.EveryDayTimeslotAdapter;
import com.gc.gamemonitor.parent.ui.dialog.DeleteTimeslotDialog;
import com.gc.gamemonitor.parent.ui.dialog.TimeslotUserDialog;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.DateTimeUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FreeTimeslotActivity extends BaseActivity {

    /**
     * Intent extra keys; USER_ID is read here as a long and is also passed on to
     * AddTimeslotActivity.
     */
    public static final String IS_FROM_USERINFO = "isFromUserInfo";
    public static final String USER_NAME = "userName";
    public static final String USER_ID = "userId";
    public static final String LIST_USERS = "listUsers";
    private ImageView mIvBack;
    private ImageView mIvAddTimeslot;
    private TextView mTvTitle;
    private ListView mLvEveryDayTimeslot;
    private FrameLayout mFlNoEveryDayTimeslot;
    private FrameLayout mFlWeek7;
    private FrameLayout mFlWeek6;
    private FrameLayout mFlWeek5;
    private FrameLayout mFlWeek4;
    private FrameLayout mFlWeek3;
    private FrameLayout mFlWeek2;
    private FrameLayout mFlWeek1;
    private ImageView mIvWeek7bg;
    private ImageView mIvWeek6bg;
    private ImageView mIvWeek5bg;
    private ImageView mIvWeek4bg;
    private ImageView mIvWeek3bg;
    private ImageView mIvWeek2bg;
    private ImageView mIvWeek1bg;
    /**
     * Holds the seven tab backgrounds in tab 7 down to 1 order; setSelectWeekDayStyle matches by
     * reference, so this order has no effect on which tab is highlighted.
     */
    private ArrayList<ImageView> listWeekBgImg;


    private TextView mTvWeek7En;
    private TextView mTvWeek6En;
    private TextView mTvWeek5En;
    private TextView mTvWeek4En;
    private TextView mTvWeek3En;
    private TextView mTvWeek2En;
    private TextView mTvWeek1En;
    private ArrayList<TextView> listWeekNameEn;

    private TextView mTvWeek7Cn;
    private TextView mTvWeek6Cn;
    private TextView mTvWeek5Cn;
    private TextView mTvWeek4Cn;
    private TextView mTvWeek3Cn;
    private TextView mTvWeek2Cn;
    private TextView mTvWeek1Cn;
    private ArrayList<TextView> listWeekNameCn;
    /**
     * Day currently shown, 1 to 7 matching the tabs; it is set from DateTimeUtils at start and by
     * tab taps, and every reload redisplays it.
     */
    private int mCurrentWeekDay;
    /**
     * Every slot of the current user as last fetched; it is replaced on each successful fetch and
     * emptied when the user id is -1.
     */
    private ArrayList<OneUserTimeSlot> listAllTimeSlot;
    /**
     * The same slots grouped by their day value, e.g. slots a, b, c with days 1, 1 and 3 give {1:
     * [a, b], 3: [c]}; days without slots have no key.
     */
    private HashMap<Integer, ArrayList<OneUserTimeSlot>> mapEveryDayTimeslot;
    /**
     * Rows the ListView shows; this one instance is cleared and refilled rather than replaced, and
     * after creation the adapter built from it is only refreshed with notifyDataSetChanged.
     */
    private ArrayList<OneUserTimeSlot> currentWeekDayTimeslot;
    private EveryDayTimeslotAdapter mEveryDayTimeslotAdapter;
    private boolean mIsFromUserInfo;
    private String mUsername;
    /**
     * -1 means no user is known; getTimeslotList then makes no request and shows an empty day.
     */
    private long mUserId;
    private ImageView mIvChooseUserDownArrow;
    /**
     * Only filled when the screen was not opened from user info; null or empty makes the title tap
     * show a toast instead of the picker.
     */
    private ArrayList<FamilyAllDeviceList.UserInfo> mListUsers;
    private LinearLayout mLlFreeTimeslotTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_timeslot);
        // Order matters: views must be found before listeners are attached, and initData can reach
        // setCurrentWeekDay, which works on the list and tab views.
        findViews();
        initListener();
        initData();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvAddTimeslot = (ImageView) findViewById(R.id.iv_add_timeslot);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mLvEveryDayTimeslot = (ListView) findViewById(R.id.lv_every_day_timeslot);
        mFlNoEveryDayTimeslot = (FrameLayout) findViewById(R.id.fl_no_everyday_timeslot);
        mFlWeek7 = (FrameLayout) findViewById(R.id.fl_week_7);
        mFlWeek6 = (FrameLayout) findViewById(R.id.fl_week_6);
        mFlWeek5 = (FrameLayout) findViewById(R.id.fl_week_5);
        mFlWeek4 = (FrameLayout) findViewById(R.id.fl_week_4);
        mFlWeek3 = (FrameLayout) findViewById(R.id.fl_week_3);
        mFlWeek2 = (FrameLayout) findViewById(R.id.fl_week_2);
        mFlWeek1 = (FrameLayout) findViewById(R.id.fl_week_1);

        mIvWeek7bg = (ImageView) findViewById(R.id.iv_week7_bg);
        mIvWeek6bg = (ImageView) findViewById(R.id.iv_week6_bg);
        mIvWeek5bg = (ImageView) findViewById(R.id.iv_week5_bg);
        mIvWeek4bg = (ImageView) findViewById(R.id.iv_week4_bg);
        mIvWeek3bg = (ImageView) findViewById(R.id.iv_week3_bg);
        mIvWeek2bg = (ImageView) findViewById(R.id.iv_week2_bg);
        mIvWeek1bg = (ImageView) findViewById(R.id.iv_week1_bg);
        // The per-day views are gathered into lists so setSelectWeekDayStyle can loop over all
        // seven instead of naming each tab.
        listWeekBgImg = new ArrayList<ImageView>();
        listWeekBgImg.add(mIvWeek7bg);
        listWeekBgImg.add(mIvWeek6bg);
        listWeekBgImg.add(mIvWeek5bg);
        listWeekBgImg.add(mIvWeek4bg);
        listWeekBgImg.add(mIvWeek3bg);
        listWeekBgImg.add(mIvWeek2bg);
        listWeekBgImg.add(mIvWeek1bg);


        mTvWeek7En = (TextView) findViewById(R.id.tv_week7_en);
        mTvWeek6En = (TextView) findViewById(R.id.tv_week6_en);
        mTvWeek5En = (TextView) findViewById(R.id.tv_week5_en);
        mTvWeek4En = (TextView) findViewById(R.id.tv_week4_en);
        mTvWeek3En = (TextView) findViewById(R.id.tv_week3_en);
        mTvWeek2En = (TextView) findViewById(R.id.tv_week2_en);
        mTvWeek1En = (TextView) findViewById(R.id.tv_week1_en);
        listWeekNameEn = new ArrayList<TextView>();
        listWeekNameEn.add(mTvWeek7En);
        listWeekNameEn.add(mTvWeek6En);
        listWeekNameEn.add(mTvWeek5En);
        listWeekNameEn.add(mTvWeek4En);
        listWeekNameEn.add(mTvWeek3En);
        listWeekNameEn.add(mTvWeek2En);
        listWeekNameEn.add(mTvWeek1En);


        mTvWeek7Cn = (TextView) findViewById(R.id.tv_week7_cn);
        mTvWeek6Cn = (TextView) findViewById(R.id.tv_week6_cn);
        mTvWeek5Cn = (TextView) findViewById(R.id.tv_week5_cn);
        mTvWeek4Cn = (TextView) findViewById(R.id.tv_week4_cn);
        mTvWeek3Cn = (TextView) findViewById(R.id.tv_week3_cn);
        mTvWeek2Cn = (TextView) findViewById(R.id.tv_week2_cn);
        mTvWeek1Cn = (TextView) findViewById(R.id.tv_week1_cn);
        listWeekNameCn = new ArrayList<TextView>();
        listWeekNameCn.add(mTvWeek7Cn);
        listWeekNameCn.add(mTvWeek6Cn);
        listWeekNameCn.add(mTvWeek5Cn);
        listWeekNameCn.add(mTvWeek4Cn);
        listWeekNameCn.add(mTvWeek3Cn);
        listWeekNameCn.add(mTvWeek2Cn);
        listWeekNameCn.add(mTvWeek1Cn);
        mIvChooseUserDownArrow = (ImageView) findViewById(R.id.iv_choose_child_down_arrow);
        mLlFreeTimeslotTitle = (LinearLayout) findViewById(R.id.ll_free_timeslot_title);
    }

    private void initListener() {
        // back
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIvAddTimeslot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current user id, which is -1 when no child is known; the reload on
                // return happens in onActivityResult.
                Intent intentAddTimeslotActivity = new Intent(CommonUtils.getContext(), AddTimeslotActivity.class);
                intentAddTimeslotActivity.putExtra(USER_ID, mUserId);
                startActivityForResult(intentAddTimeslotActivity, 0);
            }
        });

        // Each tab gets its own listener instance; the listener tells the tabs apart by view id.
        mFlWeek1.setOnClickListener(new CheckedWeekDayListener());
        mFlWeek2.setOnClickListener(new CheckedWeekDayListener());
        mFlWeek3.setOnClickListener(new CheckedWeekDayListener());
        mFlWeek4.setOnClickListener(new CheckedWeekDayListener());
        mFlWeek5.setOnClickListener(new CheckedWeekDayListener());
        mFlWeek6.setOnClickListener(new CheckedWeekDayListener());
        mFlWeek7.setOnClickListener(new CheckedWeekDayListener());

        mLlFreeTimeslotTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching children is only possible when the screen was not opened for one fixed
                // user.
                if (!mIsFromUserInfo) {
                    if (null != mListUsers && mListUsers.size() > 0) {
                        showChildDialog();
                    } else {
                        ToastUtils.shortToast("当前家庭未绑定孩子");
                    }
                }
            }
        });

        mLvEveryDayTimeslot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bound check ignores a tap whose position is beyond the current day list.
                if (null != currentWeekDayTimeslot && position <= currentWeekDayTimeslot.size() - 1) {
                    // Captured as final so the dialog and network callbacks act on exactly this
                    // object, even if the shown list is refilled meanwhile.
                    final OneUserTimeSlot oneUserTimeSlot =  currentWeekDayTimeslot.get(position);
                    final DeleteTimeslotDialog deleteTimeslotDialog = new DeleteTimeslotDialog(FreeTimeslotActivity.this);
                    deleteTimeslotDialog.setOnClickListener(new DeleteTimeslotDialog.OnClickListener() {
                        @Override
                        public void cancel() {
                            deleteTimeslotDialog.dismiss();
                        }

                        @Override
                        public void ok() {
                            // Deletes by the slot's id on the server; the local lists only change
                            // in the success callback, so after an error the slot stays shown and
                            // nothing is reported.
                            DeleteTimeslotProtocol deleteTimeslotProtocol = new DeleteTimeslotProtocol(oneUserTimeSlot.id);
                            deleteTimeslotProtocol.execute(new BaseHttpProtocol.IResultExecutor<DeleteTimeslotResult>() {
                                @Override
                                public void execute(DeleteTimeslotResult dataBean, int code) {
                                    ToastUtils.shortToast("删除成功");
                                    currentWeekDayTimeslot.remove(oneUserTimeSlot);
                                    // The slot goes from the list of its own day: the day shown
                                    // may have been switched while the request was in flight.
                                    mapEveryDayTimeslot.get((int) oneUserTimeSlot.day).remove(oneUserTimeSlot);
                                    mEveryDayTimeslotAdapter.notifyDataSetChanged();
                                }
                                @Override
                                public void executeResultError(String errorResult, int code) {

                                }
                            });
                            // The dialog closes as soon as the request is started, without waiting
                            // for its outcome.
                            deleteTimeslotDialog.dismiss();
                        }
                    });
                    deleteTimeslotDialog.showDialog();
                }
            }
        });
    }

    private void showChildDialog() {
        // The picker gets the logged-in user id and the family's child list; onOk replaces the
        // current user and reloads, and because mCurrentWeekDay is kept, the new child's slots
        // appear for the same day.
        TimeslotUserDialog timeslotUserDialog = new TimeslotUserDialog(this, LoginManager.userId, mListUsers);
        timeslotUserDialog.setOnOkListener(new TimeslotUserDialog.OnOkListener() {
            @Override
            public void onOk(long checkedUserId, String checkedUsername) {
                mUserId = checkedUserId;
                mUsername = checkedUsername;
                getTimeslotList();
            }
        });
        timeslotUserDialog.showDialog();
    }



    private void initData() {
        // 获取来源
        mIsFromUserInfo = getIntent().getBooleanExtra(IS_FROM_USERINFO, false);
        // From user info, the name and id come from the extras, with the id defaulting to -1, and
        // the picker arrow is hidden since the user is fixed.
        if (mIsFromUserInfo) {
            mIvChooseUserDownArrow.setVisibility(View.GONE);
            mUsername = getIntent().getStringExtra(USER_NAME);
            mUserId = getIntent().getLongExtra(USER_ID, -1);
        } else {
            mIvChooseUserDownArrow.setVisibility(View.VISIBLE);

            // Otherwise the first child in the serialized list becomes the default; with no
            // children the id is -1 and the title shows without a name.
            mListUsers = (ArrayList<FamilyAllDeviceList.UserInfo>) getIntent().getSerializableExtra(LIST_USERS);
            if (null != mListUsers && mListUsers.size() > 0) {
                FamilyAllDeviceList.UserInfo firstUserInfo = mListUsers.get(0);
                mUsername = firstUserInfo.username;
                mUserId = firstUserInfo.id;
            } else {
                mUsername = "";
                mUserId = -1;
            }
        }
        // The day is set before loading so that the fetch callback can display it as soon as the
        // data is in.
        mCurrentWeekDay = DateTimeUtils.getCurrentWeekDay();
        getTimeslotList();
    }

    /**
     * Refreshes the title, reloads the slots for mUserId, then redisplays mCurrentWeekDay. The
     * title carries the user name as a prefix when one is set. With id -1 no request is made and
     * both collections are emptied, so an earlier child's slots do not linger. Otherwise the fetch
     * runs asynchronously, and the lists only change in its success callback.
     */
    private void getTimeslotList() {
        if (TextUtils.isEmpty(mUsername)) {
            mTvTitle.setText("休闲时间段");
        } else {
            mTvTitle.setText(mUsername+"的休闲时间段");
        }

        if (mUserId == -1) {
            if (null == listAllTimeSlot) {
                listAllTimeSlot = new ArrayList<OneUserTimeSlot>();
            }
            listAllTimeSlot.clear();
            if (null == mapEveryDayTimeslot) {
                mapEveryDayTimeslot = new HashMap<Integer, ArrayList<OneUserTimeSlot>>();
            }
            mapEveryDayTimeslot.clear();
            // Redisplays the kept day, which now has no entries, so the empty placeholder shows.
            setCurrentWeekDay(mCurrentWeekDay);

        } else {
            GetOneUserTimeSlotProtocol getOneUserTimeSlotProtocol = new GetOneUserTimeSlotProtocol(mUserId);
            getOneUserTimeSlotProtocol.execute(new BaseHttpProtocol.IResultExecutor<ArrayList<OneUserTimeSlot>>() {
                @Override
                public void execute(ArrayList<OneUserTimeSlot> dataBean, int code) {
                    if (null == listAllTimeSlot) {
                        listAllTimeSlot = new ArrayList<OneUserTimeSlot>();
                    }
                    listAllTimeSlot.clear();
                    // The whole list is replaced rather than merged, so nothing from an earlier
                    // fetch or another child remains.
                    listAllTimeSlot.addAll(dataBean);

                    if (null == mapEveryDayTimeslot) {
                        mapEveryDayTimeslot = new HashMap<Integer, ArrayList<OneUserTimeSlot>>();
                    }
                    mapEveryDayTimeslot.clear();

                    for (OneUserTimeSlot oneUserTimeSlot : listAllTimeSlot) {
                        // The day value is cast to int to serve as the map key; a day outside 1 to
                        // 7 still gets a group, but no tab ever selects it.
                        int weekDay = (int) oneUserTimeSlot.day;
                        if (mapEveryDayTimeslot.containsKey(weekDay)) {
                            ArrayList<OneUserTimeSlot> listEveryDayTimeslot = mapEveryDayTimeslot.get(weekDay);
                            listEveryDayTimeslot.add(oneUserTimeSlot);
                        } else {
                            ArrayList<OneUserTimeSlot> listEveryDayTimeslot = new ArrayList<OneUserTimeSlot>();
                            listEveryDayTimeslot.add(oneUserTimeSlot);
                            mapEveryDayTimeslot.put(weekDay, listEveryDayTimeslot);
                        }
                    }

                    setCurrentWeekDay(mCurrentWeekDay);
                }

                // Failures are ignored: the previous lists and display stay as they were.
                @Override
                public void executeResultError(String errorResult, int code) {

                }
            });
        }
    }

    /**
     * Fills the shown list with a copy of the day's group and toggles between the ListView and the
     * empty placeholder. The adapter is created the first time the list is non-empty and is only
     * notified after that. Example: day 3 with two slots shows two rows and highlights tab 3,
     * while day 5 with none hides the list and shows the placeholder.
     */
    private void setCurrentWeekDay(int weekDay) {
        if (null == currentWeekDayTimeslot) {
            currentWeekDayTimeslot = new ArrayList<OneUserTimeSlot>();
        }
        currentWeekDayTimeslot.clear();

        // mapEveryDayTimeslot is still null when a weekday is tapped before the first slot list
        // has arrived, or after it failed; the day then shows as empty.
        if (null != mapEveryDayTimeslot && mapEveryDayTimeslot.containsKey(weekDay)) {
            currentWeekDayTimeslot.addAll(mapEveryDayTimeslot.get(weekDay));
        }
        if (currentWeekDayTimeslot.size() > 0) {
            mLvEveryDayTimeslot.setVisibility(View.VISIBLE);
            mFlNoEveryDayTimeslot.setVisibility(View.GONE);
            if (null == mEveryDayTimeslotAdapter) {
                mEveryDayTimeslotAdapter = new EveryDayTimeslotAdapter(currentWeekDayTimeslot);
                mLvEveryDayTimeslot.setAdapter(mEveryDayTimeslotAdapter);
            } else {
                mEveryDayTimeslotAdapter.notifyDataSetChanged();
            }
        } else {
            mLvEveryDayTimeslot.setVisibility(View.GONE);
            mFlNoEveryDayTimeslot.setVisibility(View.VISIBLE);
        }

        // Only values 1 to 7 restyle the tabs; any other value leaves the previous highlight in
        // place.
        switch (weekDay) {
            case 1:
                setSelectWeekDayStyle(mIvWeek1bg, mTvWeek1En, mTvWeek1Cn);
                break;
            case 2:
                setSelectWeekDayStyle(mIvWeek2bg, mTvWeek2En, mTvWeek2Cn);
                break;
            case 3:
                setSelectWeekDayStyle(mIvWeek3bg, mTvWeek3En, mTvWeek3Cn);
                break;
            case 4:
                setSelectWeekDayStyle(mIvWeek4bg, mTvWeek4En, mTvWeek4Cn);
                break;
            case 5:
                setSelectWeekDayStyle(mIvWeek5bg, mTvWeek5En, mTvWeek5Cn);
                break;
            case 6:
                setSelectWeekDayStyle(mIvWeek6bg, mTvWeek6En, mTvWeek6Cn);
                break;
            case 7:
                setSelectWeekDayStyle(mIvWeek7bg, mTvWeek7En, mTvWeek7Cn);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights one tab by showing its background and making both labels opaque white (alpha
     * 0xff). Every other tab hides its background with INVISIBLE, which keeps its space, and gets
     * white at alpha 0x7f, about half. Matching is by reference.
     */
    private void setSelectWeekDayStyle(ImageView selectBg, TextView selectWeekNameEn, TextView selectWeekNameCn) {
        for (ImageView ivBg : listWeekBgImg) {
            if (ivBg == selectBg) {
                ivBg.setVisibility(View.VISIBLE);
            } else {
                ivBg.setVisibility(View.INVISIBLE);
            }
        }

        for (TextView tvEn : listWeekNameEn) {
            if (tvEn == selectWeekNameEn) {
                tvEn.setTextColor(0xff_ffffff);
            } else {
                tvEn.setTextColor(0x7f_ffffff);
            }
        }

        for (TextView tvCn : listWeekNameCn) {
            if (tvCn == selectWeekNameCn) {
                tvCn.setTextColor(0xff_ffffff);
            } else {
                tvCn.setTextColor(0x7f_ffffff);
            }
        }

    }

    /**
     * Reloads after any return without checking the codes; AddTimeslotActivity is the only
     * activity this class starts for a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTimeslotList();

    }

    /**
     * Maps a tab's view id to its day number and stores it in mCurrentWeekDay, so later reloads
     * keep that day, then shows it; all seven tab ids are handled.
     */
    private class CheckedWeekDayListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fl_week_7:
                    mCurrentWeekDay = 7;
                    setCurrentWeekDay(7);
                    break;
                case R.id.fl_week_1:
                    mCurrentWeekDay = 1;
                    setCurrentWeekDay(1);
                    break;
                case R.id.fl_week_2:
                    mCurrentWeekDay = 2;
                    setCurrentWeekDay(2);
                    break;
                case R.id.fl_week_3:
                    mCurrentWeekDay = 3;
                    setCurrentWeekDay(3);
                    break;
                case R.id.fl_week_4:
                    mCurrentWeekDay = 4;
                    setCurrentWeekDay(4);
                    break;
                case R.id.fl_week_5:
                    mCurrentWeekDay = 5;
                    setCurrentWeekDay(5);
                    break;
                case R.id.fl_week_6:
                    mCurrentWeekDay = 6;
                    setCurrentWeekDay(6);
                    break;
            }
        }
    }
}
