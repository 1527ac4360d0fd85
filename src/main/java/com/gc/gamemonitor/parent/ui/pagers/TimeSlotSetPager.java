/*
 * A settings page that lets a parent define free time slots for one user. The slots are built from
 * checked weekdays and a start and end time, sent to the server, and listed below. Times come from
 * four sources that all write the same shared state: the GcTimePicker overlay (setTime), two
 * draggable start/end handles (DragTimeHandleListener), and a duration slider
 * (DragSelectMinutesListener via isOverEndtime). That state is totalStartMinutes, totalEndMinutes
 * and the four zero-padded hour/minute strings. commitTimeslot reads only the strings and
 * checkedDayList. findViews must run before initListener because the listener constructors capture
 * view references, and initData needs the views that initView creates.
 */
package com.gc.gamemonitor.parent.ui.pagers;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.CreateOneUserTimeslotBean;
import com.gc.gamemonitor.parent.domain.OneUserTimeSlot;
import com.gc.gamemonitor.parent.domain.UserList;
import com.gc.gamemonitor.parent.protocol.http.CreateOneUserTimeslotProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetOneUserTimeSlotProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.adapter.FreeTimeslotAdapter;
import com.gc.gamemonitor.parent.ui.pagers.base.BasePager;
import com.gc.gamemonitor.parent.ui.views.GcTimePicker;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 设置用户空闲时间段
 */
public class TimeSlotSetPager extends BasePager {
    /**
     * Intent extra key read in initData; when true, a successful commit only toasts and does not
     * append the new slots to the visible list.
     */
    public static final String IS_FROM_USERINFO = "isFromUserInfo";

    // 总时间条
    private View mVTotalTimeBar;
    // 选中时间条
    private View mVSelectTimeBar;
    // 覆盖的选中时间条
    private View mVSelectTimeBarCover;
    // 选中时间点
    private View mVSelectStarttimePoint;
    private View mVSelectEndtimePoint;
    /**
     * The copy point and the copy handle below are read only through getLeft() during a drag, as
     * the right-most position a start or end handle may reach.
     */
    private View mVSelectTimePointCopy;
    private TextView mTvSelectStarttimeHandle;
    private TextView mTvSelectEndtimeHandle;
    private TextView mTvSelectTimeHandleCopy;

    private TextView mTvMon;
    private TextView mTvTue;
    private TextView mTvWed;
    private TextView mTvThu;
    private TextView mTvFri;
    private TextView mTvSat;
    private TextView mTvSun;
    private LinearLayout mLlWeekdaysOne;
    private LinearLayout mLlWeekdaysTwo;

    private ListView mLvTimeslot;
    private ScrollView mSvTimeslotContent;

    private FreeTimeslotAdapter mFreeTimeslotAdapter;

    /**
     * Always two-digit, zero-padded strings such as "07". showSetTimeLayer parses them back with
     * Integer.parseInt, and commitTimeslot joins them into "HH:mm:00" for the request.
     */
    private String mStartHoursStr = "00";
    private String mStartMinutesStr = "00";
    private String mEndHoursStr = "00";
    private String mEndMinutesStr = "00";

    /**
     * Set in initData from the hosting activity's intent; defaults to false when the extra is
     * missing.
     */
    private boolean mIsFromUserInfo;

    private LinearLayout mLlSetStarttime;
    private LinearLayout mLlSetEndtime;
    private GcTimePicker mGcTimePicker;
    private RelativeLayout mRlSetTimeLayer;

    private TextView mTvCancelSettime;
    private TextView mTvOkSettime;
    private TextView mTvSelectStarttime;
    private TextView mTvSelectEndtime;

    private UserList.UserInfo userInfo;
    /**
     * Values for setTimeType, which records which row opened the picker overlay so that setTime
     * and showSetTimeLayer know whether to read or write the start or the end.
     */
    private static final int SET_TIME_TYPE_START = 1;
    private static final int SET_TIME_TYPE_END = 2;
    private int setTimeType;// 1-设置开始时间，2-设置结束时间

    /**
     * Stays null until the first load or commit succeeds. After that, the same instance is handed
     * to FreeTimeslotAdapter and is only changed in place, so notifyDataSetChanged shows the
     * change.
     */
    private ArrayList<OneUserTimeSlot> listTimeSlot;

    /**
     * Minutes since midnight, kept so that start is below end by setTime's checks. commitTimeslot
     * refuses to send when start >= end.
     */
    private int totalStartMinutes = 0;
    private int totalEndMinutes = 0;
    /**
     * 1440 minutes: the full width of a bar stands for a whole day, and bar width / bar total
     * width * 1440 gives minutes.
     */
    private static final int TOTAL_BAR_MINUTES = 60 * 24;

    // 自定义控件相关
    private View mVSelectMinutesBar;
    private View mVSelectMinutesPoint;
    private View mVSelectMinutesPointCopy;
    private TextView mTvSelectMinutesHandle;
    private TextView mTvSelectMinutesHandleCopy;
    private View mVTotalMinutesBar;

    /**
     * Current geometry of the start and end drag handles, shared by all four
     * DragTimeHandleListener instances, so a handle and its point always move together. The start
     * values equal the listeners' left limits, so both handles begin at the left edge.
     */
    private int currentStartTimeLeftHandle = CommonUtils.dip2px(5);
    private int currentEndTimeLeftHandle = CommonUtils.dip2px(5);
    private int currentStartTimeLeftPoint = CommonUtils.dip2px(29);
    private int currentEndTimeLeftPoint = CommonUtils.dip2px(29);

    /**
     * Widths in pixels of the bars that belong to the start handle (the cover bar) and the end
     * handle (the select bar). Their ratio to the total bar width becomes the start and end
     * minutes.
     */
    private int currentStartTimeBarWidth = 0;
    private int currentEndTimeBarWidth = 0;

    /**
     * Last accepted geometry of the duration slider. DragSelectMinutesListener restores it when a
     * move would push the end time past midnight.
     */
    private int lastLeftMarginSelectTimePoint;
    private int lastLeftMarginTimeHandle;
    private int lastWidthSelectTimeBar;

    /**
     * userInfo supplies the id sent with every request and the page title, so it is dereferenced
     * on load, commit and getTitle.
     */
    public TimeSlotSetPager(Activity activity, UserList.UserInfo userInfo) {
        super(activity);
        this.userInfo = userInfo;
    }

    @Override
    public View initView() {
        // findViews must come before initListener: the drag listener constructors copy the view
        // fields and would hold nulls otherwise.
        final View view = CommonUtils.inflateView(R.layout.pager_timeslot);

        findViews(view);
        initListener();

        return view;
    }

    // 根据id查找相关视图对象
    private void findViews(View view) {
        mVTotalTimeBar = view.findViewById(R.id.v_total_time_bar);
        mVSelectTimeBar = view.findViewById(R.id.v_select_time_bar);
        mVSelectTimeBarCover = view.findViewById(R.id.v_select_time_bar_cover);
        mVSelectStarttimePoint = view.findViewById(R.id.v_select_starttime_point);
        mVSelectEndtimePoint = view.findViewById(R.id.v_select_endtime_point);
        mVSelectTimePointCopy = view.findViewById(R.id.v_select_time_point_copy);
        mTvSelectStarttimeHandle = (TextView) view.findViewById(R.id.tv_select_starttime_handle);
        mTvSelectEndtimeHandle = (TextView) view.findViewById(R.id.tv_select_endtime_handle);
        mTvSelectTimeHandleCopy = (TextView) view.findViewById(R.id.tv_select_time_handle_copy);

        mTvMon = (TextView) view.findViewById(R.id.tv_mon);
        mTvTue = (TextView) view.findViewById(R.id.tv_tue);
        mTvWed = (TextView) view.findViewById(R.id.tv_wed);
        mTvThu = (TextView) view.findViewById(R.id.tv_thu);
        mTvFri = (TextView) view.findViewById(R.id.tv_fri);
        mTvSat = (TextView) view.findViewById(R.id.tv_sat);
        mTvSun = (TextView) view.findViewById(R.id.tv_sun);
        mLlWeekdaysOne = (LinearLayout) view.findViewById(R.id.ll_weekdays_one);
        mLlWeekdaysTwo = (LinearLayout) view.findViewById(R.id.ll_weekdays_two);

        mLvTimeslot = (ListView) view.findViewById(R.id.lv_timeslot);
        mSvTimeslotContent = (ScrollView) view.findViewById(R.id.sv_timeslot_content);

        // free time 添加空闲时间段相关
        mLlSetStarttime = (LinearLayout) view.findViewById(R.id.ll_set_starttime);
        mLlSetEndtime = (LinearLayout) view.findViewById(R.id.ll_set_endtime);

        mRlSetTimeLayer = (RelativeLayout) view.findViewById(R.id.rl_settime_layer);
        mTvCancelSettime = (TextView) view.findViewById(R.id.tv_cancel_settime);
        mTvOkSettime = (TextView) view.findViewById(R.id.tv_ok_settime);
        mGcTimePicker = (GcTimePicker) view.findViewById(R.id.gc_time_picker);

        mTvSelectStarttime = (TextView) view.findViewById(R.id.tv_select_starttime);
        mTvSelectEndtime = (TextView) view.findViewById(R.id.tv_select_endtime);

        // 自定义控件相关
        mVTotalMinutesBar = view.findViewById(R.id.v_total_minutes_bar);
        mVSelectMinutesBar = view.findViewById(R.id.v_select_minutes_bar);
        mVSelectMinutesPoint = view.findViewById(R.id.v_select_minutes_point);
        mVSelectMinutesPointCopy = view.findViewById(R.id.v_select_minutes_point_copy);
        mTvSelectMinutesHandle = (TextView) view.findViewById(R.id.tv_select_minutes_handle);
        mTvSelectMinutesHandleCopy = (TextView) view.findViewById(R.id.tv_select_minutes_handle_copy);
    }

    /**
     * Day numbers taken from the weekday views' tags, in the order they were checked.
     * commitTimeslot sends one bean per entry; toggling keeps each day at most once.
     */
    private ArrayList<Long> checkedDayList = new ArrayList<Long>();

    // 初始化页面相关监听器
    private void initListener() {

        // Handle and point of the same end share one handle type. Each listener keeps its own
        // startX, but all of them write the shared current* geometry fields.
        mTvSelectStarttimeHandle.setOnTouchListener(new DragTimeHandleListener(DragTimeHandleListener.TIME_HANDLE_TYPE_START));
        mTvSelectEndtimeHandle.setOnTouchListener(new DragTimeHandleListener(DragTimeHandleListener.TIME_HANDLE_TYPE_END));
        mVSelectStarttimePoint.setOnTouchListener(new DragTimeHandleListener(DragTimeHandleListener.TIME_HANDLE_TYPE_START));
        mVSelectEndtimePoint.setOnTouchListener(new DragTimeHandleListener(DragTimeHandleListener.TIME_HANDLE_TYPE_END));

        // Each weekday view gets its own instance, but the listener holds no state of its own and
        // only toggles checkedDayList.
        mTvMon.setOnClickListener(new CheckedWeekDayListener());
        mTvTue.setOnClickListener(new CheckedWeekDayListener());
        mTvWed.setOnClickListener(new CheckedWeekDayListener());
        mTvThu.setOnClickListener(new CheckedWeekDayListener());
        mTvFri.setOnClickListener(new CheckedWeekDayListener());
        mTvSat.setOnClickListener(new CheckedWeekDayListener());
        mTvSun.setOnClickListener(new CheckedWeekDayListener());

        // The type must be set before showSetTimeLayer, which uses it to preload the picker with
        // the current start or end.
        mLlSetStarttime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setTimeType = SET_TIME_TYPE_START;
                showSetTimeLayer();
            }
        });

        mLlSetEndtime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setTimeType = SET_TIME_TYPE_END;
                showSetTimeLayer();
            }
        });

        mTvCancelSettime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSetTimeLayer();
            }
        });

        // hideSetTimeLayer always runs, even when setTime rejected the choice with a toast and
        // returned early.
        mTvOkSettime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setTime();
                hideSetTimeLayer();
            }
        });

        // Both views get a separate instance, and each constructor resets the shared last* fields
        // to the slider's left-edge values.
        mTvSelectMinutesHandle.setOnTouchListener(new DragSelectMinutesListener());
        mVSelectMinutesPoint.setOnTouchListener(new DragSelectMinutesListener());

    }

    // 设置好时间
    private void setTime() {
        // Converts the picker's hour and minute into minutes since midnight, e.g. 10:30 gives 630.
        int currentChooseHour = mGcTimePicker.getCurrentChooseHour();
        int currentChooseMinute = mGcTimePicker.getCurrentChooseMinute();
        int totalMinutes = currentChooseHour * 60 + currentChooseMinute;
        if (setTimeType == SET_TIME_TYPE_START) {
            // A start at or after the current end pushes the end to one minute after the start.
            // For example, start 10:30 with end 10:00 (600) makes the end 10:31 and
            // totalEndMinutes 631.
            if (totalMinutes >= totalEndMinutes) {
                int endHours = currentChooseHour;
                int endMinutes = currentChooseMinute + 1;
                if (endMinutes >= 60) {
                    endHours += 1;
                    endMinutes -= 60;
                }
                // Only a start of 23:59 reaches here: 59 + 1 carries into hour 24. The method
                // returns before any field changes, so nothing is updated.
                if (endHours >= 24) {
                    ToastUtils.shortToast("开始时间必须小于当天23:59");
                    return;
                }
                totalEndMinutes = totalMinutes + 1;
                mEndHoursStr = (endHours < 10 ? "0" + endHours : endHours) + "";
                mEndMinutesStr = (endMinutes < 10 ? "0" + endMinutes : endMinutes) + "";
                mTvSelectEndtime.setText(mEndHoursStr + ":" + mEndMinutesStr);
            }
            totalStartMinutes = totalMinutes;
            mStartHoursStr = (currentChooseHour < 10 ? "0" + currentChooseHour : currentChooseHour) + "";
            mStartMinutesStr = (currentChooseMinute < 10 ? "0" + currentChooseMinute : currentChooseMinute) + "";
            mTvSelectStarttime.setText(mStartHoursStr + ":" + mStartMinutesStr);
        } else {
            // The end cannot be moved before the start; an equal or earlier end only shows a toast
            // and leaves every field unchanged.
            if (totalMinutes <= totalStartMinutes) {
                ToastUtils.shortToast("结束时间必须大于开始时间");
                return;
            }
            totalEndMinutes = totalMinutes;
            mEndHoursStr = (currentChooseHour < 10 ? "0" + currentChooseHour : currentChooseHour) + "";
            mEndMinutesStr = (currentChooseMinute < 10 ? "0" + currentChooseMinute : currentChooseMinute) + "";
            mTvSelectEndtime.setText(mEndHoursStr + ":" + mEndMinutesStr);
        }
        // Reached only when a time was accepted. It redraws the duration slider for the new
        // start-to-end span.
        calcSelectMinutes();
    }

    // 根据选中的时间段计算分钟条的位置
    private void calcSelectMinutes() {
        // 设置时间段对应分
        int selectMinutes = totalEndMinutes - totalStartMinutes;
        // Places the duration slider to match totalEndMinutes - totalStartMinutes, by linear
        // interpolation between its left-edge values and the right-most limits taken from the copy
        // views and total bar.
        mTvSelectMinutesHandle.setText(selectMinutes + "min");

        // 设置滑块左边距，分点和选中条宽度
        int startLeftMarginTimeHandle = CommonUtils.dip2px(5);
        int startLeftMarginSelectTimePoint = CommonUtils.dip2px(25);
        int startWidthSelectTimeBar = 0;

        // 设置滑块左边距，分点和选中条的最大长度
        int endLeftMarginTimeHandle = mTvSelectMinutesHandleCopy.getLeft();
        // These right-hand limits come from the views' current layout, so they reflect the last
        // measure and layout pass.
        int endLeftMarginSelectTimePoint = mVSelectMinutesPointCopy.getLeft();
        int endWidthSelectTimeBar = mVTotalMinutesBar.getMeasuredWidth();

        // Each value moves from its left-edge value toward its limit in proportion to the span.
        // For example, 720 minutes gives a ratio of 0.5, so the handle sits halfway between its
        // left margin and the copy handle's left.
        int leftMarginTimeHandle = (int) ((endLeftMarginTimeHandle - startLeftMarginTimeHandle)
                * ((float) selectMinutes / TOTAL_BAR_MINUTES) + startLeftMarginTimeHandle);
        int leftMarginSelectTimePoint = (int) ((endLeftMarginSelectTimePoint - startLeftMarginSelectTimePoint)
                * ((float) selectMinutes / TOTAL_BAR_MINUTES) + startLeftMarginSelectTimePoint);
        int widthSelectTimeBar = (int) ((endWidthSelectTimeBar - startWidthSelectTimeBar)
                * ((float) selectMinutes / TOTAL_BAR_MINUTES));

        // 设置选中min相关处理
        FrameLayout.LayoutParams paramsTimeHandle = (FrameLayout.LayoutParams) mTvSelectMinutesHandle
                .getLayoutParams();
        // All three views are updated together so that the handle, the point and the filled bar
        // stay aligned.
        paramsTimeHandle.leftMargin = leftMarginTimeHandle;
        mTvSelectMinutesHandle.setLayoutParams(paramsTimeHandle);

        // 设置选中min点相关处理
        FrameLayout.LayoutParams paramsSelectTimePoint = (FrameLayout.LayoutParams) mVSelectMinutesPoint
                .getLayoutParams();
        paramsSelectTimePoint.leftMargin = leftMarginSelectTimePoint;
        mVSelectMinutesPoint.setLayoutParams(paramsSelectTimePoint);

        // 设置选中min条相关处理
        FrameLayout.LayoutParams paramsSelectTimeBar = (FrameLayout.LayoutParams) mVSelectMinutesBar.getLayoutParams();
        paramsSelectTimeBar.width = widthSelectTimeBar;
        mVSelectMinutesBar.setLayoutParams(paramsSelectTimeBar);
    }

    // 把ScrollView滚动到顶端
    public void scrollToTop() {
        // Called at the end of initData, right after the slot request is started, not when its
        // result arrives.
        mSvTimeslotContent.smoothScrollTo(0, 0);
    }

    // 是否超过当天结束时间，未超过时更新时间字符串
    private boolean isOverEndtime(int selectMinutes) {
        // Tests whether start + selectMinutes runs past 1440. When it fits, this also commits the
        // new end: it refreshes both start strings from totalStartMinutes and sets
        // totalEndMinutes, the end strings and the end label. When it overflows, nothing is
        // changed.
        boolean isOverEndtime = false;
        int newEndMinutes = totalStartMinutes + selectMinutes;
        // For example, start 23:00 (1380) plus 90 gives 1470 > 1440 and returns true. Plus 45
        // gives 1425, stored as end "23:45".
        if (newEndMinutes > TOTAL_BAR_MINUTES) {
            isOverEndtime = true;
        } else {
            // 更新开始时间字符串
            int startHours = totalStartMinutes / 60;
            int startMinutes = totalStartMinutes % 60;
            mStartHoursStr = (startHours < 10 ? "0" + startHours : startHours) + "";
            mStartMinutesStr = (startMinutes < 10 ? "0" + startMinutes : startMinutes) + "";

            // 更新结束时间字符串
            totalEndMinutes = newEndMinutes;
            // Splits the total into hours and minutes: 1425 / 60 = 23 and 1425 % 60 = 45.
            int endHours = totalEndMinutes / 60;
            int endMinutes = totalEndMinutes % 60;
            mEndHoursStr = (endHours < 10 ? "0" + endHours : endHours) + "";
            mEndMinutesStr = (endMinutes < 10 ? "0" + endMinutes : endMinutes) + "";
            mTvSelectEndtime.setText(mEndHoursStr + ":" + mEndMinutesStr);
        }

        return isOverEndtime;
    }

    // 显示设置时间选择器层
    private void showSetTimeLayer() {
        // 设置时间保持当前时间
        if (setTimeType == SET_TIME_TYPE_START) {
            // The strings are always zero-padded digits, so parseInt turns them back into numbers
            // and the picker opens on the time currently shown.
            int startHours = Integer.parseInt(mStartHoursStr);
            int startMinutes = Integer.parseInt(mStartMinutesStr);
            mGcTimePicker.setTime(startHours, startMinutes);
        } else {
            int endHours = Integer.parseInt(mEndHoursStr);
            int endMinutes = Integer.parseInt(mEndMinutesStr);
            mGcTimePicker.setTime(endHours, endMinutes);
        }

        // The overlay stays visible until cancel or OK hides it.
        mRlSetTimeLayer.setVisibility(View.VISIBLE);
    }

    // 隐藏设置时间选择器层
    private void hideSetTimeLayer() {
        // GONE also removes the overlay from layout, not just from view.
        mRlSetTimeLayer.setVisibility(View.GONE);
    }

    public void commitTimeslot() {
        // Nothing is sent unless at least one weekday is checked.
        if (checkedDayList.size() < 1) {
            ToastUtils.shortToast("请选择星期几");
            return;
        }

        // Guards against an empty or reversed range, which the drag handles can produce when they
        // meet.
        if (totalStartMinutes >= totalEndMinutes) {
            ToastUtils.shortToast("结束时间必须大于开始时间");
            return;
        }

        // Builds one request bean per checked day. All beans share the same start, end and user
        // id; only the day differs.
        ArrayList<CreateOneUserTimeslotBean> addTimeslotList = new ArrayList<CreateOneUserTimeslotBean>();
        for (int i = 0; i < checkedDayList.size(); i++) {
            Long dayNum = checkedDayList.get(i);
            CreateOneUserTimeslotBean timeslotBean = new CreateOneUserTimeslotBean();
            timeslotBean.day = dayNum;
            // Seconds are always ":00", e.g. start 08:05 is sent as "08:05:00".
            timeslotBean.start_time = mStartHoursStr + ":" + mStartMinutesStr + ":00";
            timeslotBean.end_time = mEndHoursStr + ":" + mEndMinutesStr + ":00";
            timeslotBean.userId = userInfo.id;
            addTimeslotList.add(timeslotBean);
            LogKit.v("timeslotBean.start_time:" + timeslotBean.start_time);
        }

        CreateOneUserTimeslotProtocol createOneUserTimeslotProtocol = new CreateOneUserTimeslotProtocol(addTimeslotList);
        // The request runs asynchronously. The callbacks update the list and show a toast; fields
        // changed before they arrive are not rolled back.
        createOneUserTimeslotProtocol.execute(new BaseHttpProtocol.IResultExecutor<ArrayList<OneUserTimeSlot>>() {
            @Override
            public void execute(ArrayList<OneUserTimeSlot> dataBean, int code) {
                // The returned slots are added to the list only when the page was not opened from
                // user info; the success toast shows either way.
                if (!mIsFromUserInfo) {
                    mLvTimeslot.setVisibility(View.VISIBLE);
                    // With no earlier load, the response list itself becomes the backing list.
                    // Otherwise the new slots are appended to the instance the adapter already
                    // holds.
                    if (listTimeSlot == null) {
                        listTimeSlot = dataBean;
                    } else {
                        listTimeSlot.addAll(dataBean);
                    }

                    // The adapter is created once and later only notified, because it keeps a
                    // reference to listTimeSlot.
                    if (mFreeTimeslotAdapter == null) {
                        mFreeTimeslotAdapter = new FreeTimeslotAdapter(listTimeSlot);
                        mLvTimeslot.setAdapter(mFreeTimeslotAdapter);
                    } else {
                        mFreeTimeslotAdapter.notifyDataSetChanged();
                    }
                }
                // Shown after the list update, whether or not the list was touched.
                ToastUtils.shortToast("添加时间段设置成功");
            }

            @Override
            public void executeResultError(String errorResult, int code) {
                ToastUtils.shortToast("添加时间段设置失败");
            }
        });
    }

    // 初始化数据，通过isFromUserInfo区别不同效用
    @Override
    public void initData() {
        // Must run after initView: it shows mLvTimeslot and loads the user's existing slots.
        mIsFromUserInfo = activity.getIntent().getBooleanExtra(IS_FROM_USERINFO, false);
        mLvTimeslot.setVisibility(View.VISIBLE);
        // Fetches all slots of this user by id. Only a non-empty result fills the list.
        GetOneUserTimeSlotProtocol getOneUserTimeSlotProtocol = new GetOneUserTimeSlotProtocol(userInfo.id);
        getOneUserTimeSlotProtocol.execute(new BaseHttpProtocol.IResultExecutor<ArrayList<OneUserTimeSlot>>() {
            @Override
            public void execute(ArrayList<OneUserTimeSlot> dataBean, int code) {
                // A null or empty result hides the list instead of showing an empty one.
                if (dataBean != null && dataBean.size() > 0) {
                    mLvTimeslot.setVisibility(View.VISIBLE);

                    if (listTimeSlot == null) {
                        listTimeSlot = new ArrayList<OneUserTimeSlot>();
                    }

                    // Clear followed by addAll keeps the same list instance, so an adapter created
                    // earlier, for example by a commit, stays in sync.
                    listTimeSlot.clear();
                    listTimeSlot.addAll(dataBean);

                    if (mFreeTimeslotAdapter == null) {
                        mFreeTimeslotAdapter = new FreeTimeslotAdapter(listTimeSlot);
                        mLvTimeslot.setAdapter(mFreeTimeslotAdapter);
                    } else {
                        mFreeTimeslotAdapter.notifyDataSetChanged();
                    }
                } else {
                    // The list stays hidden until a later commit makes it visible again.
                    mLvTimeslot.setVisibility(View.GONE);
                }
            }

            // Load errors are ignored: no toast, and the list keeps its current contents and
            // visibility.
            @Override
            public void executeResultError(String errorResult, int code) {

            }
        });

        // Runs at once, while the slot request may still be in flight.
        scrollToTop();
    }

    public String getTitle() {
        // The page title is the selected user's name.
        return userInfo.name;
    }

    // 点击周几的监听器
    private class CheckedWeekDayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The weekday view's tag must be a String of digits; that number is the day value sent
            // to the server.
            long dayNum = Long.parseLong((String) v.getTag());
            TextView tvClickDay = (TextView) v;
            // 已选中则取消选中，否则选中
            if (checkedDayList.contains(dayNum)) {
                // dayNum is a primitive long, so it is boxed and remove(Object) is chosen over
                // remove(int), removing by value rather than by index.
                checkedDayList.remove(dayNum);
                tvClickDay.setBackgroundResource(R.drawable.shape_time_bank_weekday_unselected_bg);
                tvClickDay.setTextColor(0xffc5c5c5);
            } else {
                checkedDayList.add(dayNum);
                tvClickDay.setBackgroundResource(R.drawable.shape_time_bank_weekday_selected_bg);
                tvClickDay.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Drags the duration slider: a handle, a point and a filled bar. Their positions become a
     * length in minutes, and the end time is set as start + length, never past midnight.
     */
    private class DragSelectMinutesListener implements View.OnTouchListener {

        // 最开始视图对应属性
        int startLeftMarginTimeHandle;// 滑块左边距
        int startLeftMarginSelectTimePoint;// 分点
        int startWidthSelectTimeBar;// 选中条宽度

        // 结束滑动时视图对应属性
        int endLeftMarginTimeHandle;
        int endLeftMarginSelectTimePoint;
        int endWidthSelectTimeBar;

        // 滑动起始坐标
        float startX = -1;

        TextView minutesHandle;
        View selectMinutesPoint;
        View selectMinutesBar;

        public DragSelectMinutesListener() {
            // Captures the slider views, so findViews must have run. The start values match those
            // calcSelectMinutes uses for zero minutes.
            minutesHandle = mTvSelectMinutesHandle;
            selectMinutesPoint = mVSelectMinutesPoint;
            selectMinutesBar = mVSelectMinutesBar;

            // 设置滑块左边距，分点和选中条宽度
            startLeftMarginTimeHandle = CommonUtils.dip2px(5);
            startLeftMarginSelectTimePoint = CommonUtils.dip2px(25);
            startWidthSelectTimeBar = 0;

            // 初始化上一次数据
            lastLeftMarginTimeHandle = CommonUtils.dip2px(5);
            lastLeftMarginSelectTimePoint = CommonUtils.dip2px(25);
            lastWidthSelectTimeBar = 0;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for every event keeps this view as the touch target, so MOVE events
            // keep arriving after DOWN.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen X stays valid while the dragged view itself moves.
                    startX = event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    // -1 marks no drag in progress. CANCEL falls to default and leaves startX
                    // unchanged.
                    startX = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 手指移动
                    if (startX != -1) {
                        // 手指移动坐标相关
                        float endX = event.getRawX();
                        // The reference point moves on every event, so dx is the step since the
                        // last MOVE, not since DOWN.
                        float dx = endX - startX;
                        startX = endX;

                        // 设置移动后滑块左边距，分点和选中条宽度
                        FrameLayout.LayoutParams paramsTimeHandle = (FrameLayout.LayoutParams) minutesHandle
                                .getLayoutParams();
                        int leftMarginTimeHandle = paramsTimeHandle.leftMargin;
                        // int += float narrows the sum back to int, so each step drops its
                        // fractional pixels.
                        leftMarginTimeHandle += dx;

                        FrameLayout.LayoutParams paramsSelectTimePoint = (FrameLayout.LayoutParams) selectMinutesPoint
                                .getLayoutParams();
                        int leftMarginSelectTimePoint = paramsSelectTimePoint.leftMargin;
                        leftMarginSelectTimePoint += dx;

                        FrameLayout.LayoutParams paramsSelectTimeBar = (FrameLayout.LayoutParams) selectMinutesBar
                                .getLayoutParams();
                        int widthSelectTimeBar = paramsSelectTimeBar.width;
                        widthSelectTimeBar += dx;

                        // 设置滑块左边距，分点和选中条的最大长度
                        endLeftMarginTimeHandle = mTvSelectMinutesHandleCopy.getLeft();
                        // Right-hand limits are read from the copy views and total bar on every
                        // move, so they follow the current layout.
                        endLeftMarginSelectTimePoint = mVSelectMinutesPointCopy.getLeft();
                        endWidthSelectTimeBar = mVTotalMinutesBar.getMeasuredWidth();

                        // Only the handle margin is checked. If it leaves its range, the point and
                        // bar snap to the same end, so all three stay consistent.
                        if (leftMarginTimeHandle < startLeftMarginTimeHandle) {
                            leftMarginTimeHandle = startLeftMarginTimeHandle;
                            leftMarginSelectTimePoint = startLeftMarginSelectTimePoint;
                            widthSelectTimeBar = startWidthSelectTimeBar;
                        } else if (leftMarginTimeHandle > endLeftMarginTimeHandle) {
                            leftMarginTimeHandle = endLeftMarginTimeHandle;
                            leftMarginSelectTimePoint = endLeftMarginSelectTimePoint;
                            widthSelectTimeBar = endWidthSelectTimeBar;
                        }

                        // 根据选中条宽度计算选中分钟数
                        int selectMinutes = (int) (widthSelectTimeBar / (float) endWidthSelectTimeBar
                                * TOTAL_BAR_MINUTES + 0.5f); // 四舍五入

                        // 超过当天结束时间则恢复上一次的位置
                        if (isOverEndtime(selectMinutes)) {
                            // The move would end past midnight, so the last accepted geometry is
                            // restored and minutes are recomputed from it. Rounding example: width
                            // 300 of 600 gives 0.5 * 1440 + 0.5 = 720.5, truncated to 720.
                            leftMarginTimeHandle = lastLeftMarginTimeHandle;
                            leftMarginSelectTimePoint = lastLeftMarginSelectTimePoint;
                            widthSelectTimeBar = lastWidthSelectTimeBar;
                            selectMinutes = (int) (widthSelectTimeBar / (float) endWidthSelectTimeBar
                                    * TOTAL_BAR_MINUTES + 0.5f); // 四舍五入
                        }

                        // Saved only after the overflow check, so the stored geometry always fits
                        // within the day.
                        lastLeftMarginTimeHandle = leftMarginTimeHandle;
                        lastLeftMarginSelectTimePoint = leftMarginSelectTimePoint;
                        lastWidthSelectTimeBar = widthSelectTimeBar;
                        // 设置选中min相关处理
                        paramsTimeHandle.leftMargin = leftMarginTimeHandle;
                        minutesHandle.setLayoutParams(paramsTimeHandle);

                        // 设置选中min点相关处理
                        paramsSelectTimePoint.leftMargin = leftMarginSelectTimePoint;
                        selectMinutesPoint.setLayoutParams(paramsSelectTimePoint);

                        // 设置选中min条相关处理
                        paramsSelectTimeBar.width = widthSelectTimeBar;
                        selectMinutesBar.setLayoutParams(paramsSelectTimeBar);

                        // The label shows the duration, not a clock time, e.g. "720min".
                        minutesHandle.setText(selectMinutes + "min");
                    }
                    break;
                default:
                    break;
            }
            // Consuming the event also stops it from reaching the views underneath.
            return true;
        }

    }

    private class DragTimeHandleListener implements View.OnTouchListener {
        /**
         * Selects the views to move and which shared current* fields to write. Handle and point of
         * the same end use the same type.
         */
        public static final int TIME_HANDLE_TYPE_START = 0;
        public static final int TIME_HANDLE_TYPE_END = 1;
        private int mCurrentTimeHandleType;
        // 最开始视图对应属性
        int startLeftMarginTimeHandle;// 滑块左边距
        int startLeftMarginSelectTimePoint;// 分点
        int startWidthSelectTimeBar;// 选中条宽度

        // 结束滑动时视图对应属性
        int endLeftMarginTimeHandle;
        int endLeftMarginSelectTimePoint;
        int endWidthSelectTimeBar;

        // 滑动起始坐标
        float startX = -1;

        TextView timeHandle;
        View selectTimePoint;
        View selectTimeBar;

        public DragTimeHandleListener(int currentTimeHandleType) {
            // The start handle drives the cover bar and the end handle drives the select bar. Both
            // bars grow from the left edge, so their widths measure minutes since midnight.
            mCurrentTimeHandleType = currentTimeHandleType;
            if (mCurrentTimeHandleType == TIME_HANDLE_TYPE_START) {
                timeHandle = mTvSelectStarttimeHandle;
                selectTimePoint = mVSelectStarttimePoint;
                selectTimeBar = mVSelectTimeBarCover;
            } else {
                timeHandle = mTvSelectEndtimeHandle;
                selectTimePoint = mVSelectEndtimePoint;
                selectTimeBar = mVSelectTimeBar;
            }

            // 设置滑块左边距，分点和选中条宽度
            startLeftMarginTimeHandle = CommonUtils.dip2px(5);
            startLeftMarginSelectTimePoint = CommonUtils.dip2px(29);
            startWidthSelectTimeBar = 0;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same DOWN/MOVE/UP tracking as the duration slider, with startX = -1 meaning no drag.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    startX = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 手指移动
                    if (startX != -1) {
                        // 手指移动坐标相关
                        float endX = event.getRawX();
                        float dx = endX - startX;
                        startX = endX;

                        // 设置移动后滑块左边距，分点和选中条宽度
                        FrameLayout.LayoutParams paramsTimeHandle = (FrameLayout.LayoutParams) timeHandle
                                .getLayoutParams();
                        // The int += float steps below truncate each move's fractional pixels, as
                        // in the duration slider.
                        int leftMarginTimeHandle = paramsTimeHandle.leftMargin;
                        leftMarginTimeHandle += dx;

                        FrameLayout.LayoutParams paramsSelectTimePoint = (FrameLayout.LayoutParams) selectTimePoint
                                .getLayoutParams();
                        int leftMarginSelectTimePoint = paramsSelectTimePoint.leftMargin;
                        leftMarginSelectTimePoint += dx;

                        FrameLayout.LayoutParams paramsSelectTimeBar = (FrameLayout.LayoutParams) selectTimeBar
                                .getLayoutParams();
                        int widthSelectTimeBar = paramsSelectTimeBar.width;
                        widthSelectTimeBar += dx;

                        // 设置滑块左边距，分点和选中条的最大长度
                        endLeftMarginTimeHandle = mTvSelectTimeHandleCopy.getLeft();
                        // Limits come from the copy handle, copy point and total bar's current
                        // layout on every move.
                        endLeftMarginSelectTimePoint = mVSelectTimePointCopy.getLeft();
                        endWidthSelectTimeBar = mVTotalTimeBar.getMeasuredWidth();

                        // Clamped on the handle margin; the point and bar jump to the matching
                        // extreme with it.
                        if (leftMarginTimeHandle < startLeftMarginTimeHandle) {
                            leftMarginTimeHandle = startLeftMarginTimeHandle;
                            leftMarginSelectTimePoint = startLeftMarginSelectTimePoint;
                            widthSelectTimeBar = startWidthSelectTimeBar;
                        } else if (leftMarginTimeHandle > endLeftMarginTimeHandle) {
                            leftMarginTimeHandle = endLeftMarginTimeHandle;
                            leftMarginSelectTimePoint = endLeftMarginSelectTimePoint;
                            widthSelectTimeBar = endWidthSelectTimeBar;
                        }

                        // Publishes this handle's clamped geometry so the other handle's listener
                        // sees it in its own bounds check.
                        if (mCurrentTimeHandleType == TIME_HANDLE_TYPE_START) {
                            currentStartTimeLeftHandle = leftMarginTimeHandle;
                            currentStartTimeLeftPoint = leftMarginSelectTimePoint;
                            currentStartTimeBarWidth = widthSelectTimeBar;
                        } else {
                            currentEndTimeLeftHandle = leftMarginTimeHandle;
                            currentEndTimeLeftPoint = leftMarginSelectTimePoint;
                            currentEndTimeBarWidth = widthSelectTimeBar;
                        }

                        // 如果当前开始点的left大于结束点的left,需要重置停止移动时间起始点，该时间点不可能移到没有选中部分的位置
                        if (currentStartTimeLeftHandle > currentEndTimeLeftHandle) {
                            // The handle being dragged is stopped at the other one, so start never
                            // passes end. Both begin at 5dp, so the start handle cannot move right
                            // until the end handle has moved.
                            if (mCurrentTimeHandleType == TIME_HANDLE_TYPE_START) {
                                currentStartTimeLeftHandle = currentEndTimeLeftHandle;
                                leftMarginTimeHandle = currentEndTimeLeftHandle;

                                currentStartTimeLeftPoint = currentEndTimeLeftPoint;
                                leftMarginSelectTimePoint = currentEndTimeLeftPoint;

                                currentStartTimeBarWidth = currentEndTimeBarWidth;
                                widthSelectTimeBar = currentEndTimeBarWidth;
                            } else {
                                currentEndTimeLeftHandle = currentStartTimeLeftHandle;
                                leftMarginTimeHandle = currentStartTimeLeftHandle;

                                currentEndTimeLeftPoint = currentStartTimeLeftPoint;
                                leftMarginSelectTimePoint = currentStartTimeLeftPoint;

                                currentEndTimeBarWidth = currentStartTimeBarWidth;
                                widthSelectTimeBar = currentStartTimeBarWidth;
                            }
                        }

                        // 设置时间滑块相关处理
                        paramsTimeHandle.leftMargin = leftMarginTimeHandle;
                        // Applies the possibly snapped geometry to the handle, point and bar
                        // together.
                        timeHandle.setLayoutParams(paramsTimeHandle);

                        // 设置时间点相关处理
                        paramsSelectTimePoint.leftMargin = leftMarginSelectTimePoint;
                        selectTimePoint.setLayoutParams(paramsSelectTimePoint);

                        // 设置时间条相关处理
                        paramsSelectTimeBar.width = widthSelectTimeBar;
                        selectTimeBar.setLayoutParams(paramsSelectTimeBar);

                        // Both times are recomputed from the bar widths and truncated, not
                        // rounded: width 450 of 600 gives 0.75 * 1440 = 1080 minutes, i.e. 18:00.
                        int startTimeAllMinutes = (int) (currentStartTimeBarWidth
                                / (float) endWidthSelectTimeBar * TOTAL_BAR_MINUTES);
                        int endTimeAllMinutes = (int) (currentEndTimeBarWidth / (float) endWidthSelectTimeBar * TOTAL_BAR_MINUTES);
                        // Overwrites the totals that setTime and commitTimeslot check, so the last
                        // drag decides the committed range.
                        totalStartMinutes = startTimeAllMinutes;
                        totalEndMinutes = endTimeAllMinutes;
                        int startHours = startTimeAllMinutes / 60;
                        int startMinutes = startTimeAllMinutes % 60;
                        int endHours = endTimeAllMinutes / 60;
                        int endMinutes = endTimeAllMinutes % 60;

                        // Both pairs of strings are rewritten even though only one handle moved,
                        // keeping them in sync with the totals.
                        mStartHoursStr = (startHours < 10 ? "0" + startHours : startHours) + "";
                        mStartMinutesStr = (startMinutes < 10 ? "0" + startMinutes : startMinutes) + "";
                        mEndHoursStr = (endHours < 10 ? "0" + endHours : endHours) + "";
                        mEndMinutesStr = (endMinutes < 10 ? "0" + endMinutes : endMinutes) + "";

                        // Only the dragged handle's label changes; the picker-row labels are not
                        // touched here.
                        if (mCurrentTimeHandleType == TIME_HANDLE_TYPE_START) {
                            timeHandle.setText(mStartHoursStr + ":" + mStartMinutesStr + "开始");
                        } else {
                            timeHandle.setText(mEndHoursStr + ":" + mEndMinutesStr + "结束");
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
