/*
 * Lets the user build weekly time slots: toggle weekdays, set a start and end time, then submit
 * one TimeslotBean per checked day. onCreate binds views, starts a fetch of the existing slot list
 * into the ListView, and attaches listeners. A start or end time can come from three places: the
 * bottom picker layer, dragging the start and end handles along a 24-hour bar, or dragging a
 * duration handle that moves the end time. All three write the shared fields totalStartMinutes and
 * totalEndMinutes and the four zero-padded hour and minute strings, which the commit button reads.
 * Pixel positions map linearly to minutes against a measured bar width spanning 1440 minutes.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.TimeslotBean;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.protocol.http.CreateTimeslotListProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetGlobalTimeslotListProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol.IResultExecutor;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.TimeslotAdapter;
import com.gc.gamemonitor.parent.ui.views.GcTimePicker;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

/*
 * 设置时间轴页面
 */
public class TimeslotSetActivity extends BaseActivity {

	private ImageView mIvBack;
	private TextView mTvCommitTimeslot;
	private View mVTotalTimeBar;
	private View mVSelectTimeBar;
	private View mVSelectTimeBarCover;
	private View mVSelectStarttimePoint;
	private View mVSelectEndtimePoint;
	/**
	 * The copy views are only read through getLeft(), during drags and in calcSelectMinutes, to
	 * find the rightmost left margin the real point may reach.
	 */
	private View mVSelectTimePointCopy;
	private TextView mTvSelectStarttimeHandle;
	private TextView mTvSelectEndtimeHandle;
	/**
	 * Like the point copy, this view only supplies, through getLeft(), the largest left margin the
	 * dragged start or end handle may take.
	 */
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
	private LinearLayout mLlSetStarttime;
	private LinearLayout mLlSetEndtime;
	private RelativeLayout mRlSetTimeLayer;
	private TextView mTvCancelSettime;
	private TextView mTvOkSettime;
	private GcTimePicker mGcTimePicker;
	private TextView mTvSelectStarttime;// 底部弹出的自定义时间选择器中选中的起始时间
	private TextView mTvSelectEndtime;// 底部弹出的自定义时间选择器中选中的结束时间

	private View mVTotalMinutesBar;
	private View mVSelectMinutesBar;
	private View mVSelectMinutesPoint;
	private View mVSelectMinutesPointCopy;
	private TextView mTvSelectMinutesHandle;
	/**
	 * Only read through getLeft(), as the rightmost left margin of the duration handle.
	 */
	private TextView mTvSelectMinutesHandleCopy;

	// 设置时间的类型（是开始时间还是结束时间）
	private int setTimeType;
	/**
	 * These values only tag which end the picker's OK button writes; they are separate from the
	 * 0/1 constants in DragTimeHandleListener.
	 */
	private static final int SET_TIME_TYPE_START = 1;
	private static final int SET_TIME_TYPE_END = 2;

	private ArrayList<TimeslotBean> listTimeslot;
	private TimeslotAdapter timeslotAdapter;

	/**
	 * Hours and minutes are kept as two-character strings, so commit can join them straight into
	 * "HH:mm:00". Both times start at "00", and totalStartMinutes equals totalEndMinutes, so
	 * commit refuses until the end is moved past the start.
	 */
	private String mStartHoursStr = "00";
	private String mStartMinutesStr = "00";
	private String mEndHoursStr = "00";
	private String mEndMinutesStr = "00";
	// 24小时转换为分钟，全部有1440分钟
	private static final int TOTAL_BAR_MINUTES = 24 * 60;
	private int totalStartMinutes = 0;
	private int totalEndMinutes = 0;

	/**
	 * These last accepted positions of the start and end handles live on the activity, not in the
	 * listeners. That way the handle text and its point, which each get their own listener
	 * instance, share one position. It also lets the listeners compare start against end. The
	 * initial values match DragTimeHandleListener's minimum margins and zero width.
	 */
	private int currentStartTimeLeftHandle = CommonUtils.dip2px(5);// 标识开始时间的图标的左偏量
	private int currentEndTimeLeftHandle = CommonUtils.dip2px(5);// 标识结束时间的图标的左偏量
	private int currentStartTimeLeftPoint = CommonUtils.dip2px(29);// 标识开始时间选择条开始处的蓝色小点的左偏量
	private int currentEndTimeLeftPoint = CommonUtils.dip2px(29);// 标识结束时间选择条开始处的蓝色小点的左偏量
	private int currentStartTimeBarWidth = 0;
	private int currentEndTimeBarWidth = 0;

	/**
	 * Holds the day numbers parsed from each weekday view's tag, in click order. Commit creates
	 * the slots in this order.
	 */
	private ArrayList<Long> checkedDayList = new ArrayList<Long>();
	// 监听选定的星期几按钮
	private class CheckedWeekDayListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The view's tag must be a String holding a number; Long.parseLong throws otherwise.
			long dayNum = Long.parseLong((String) v.getTag());
			TextView tvClickDay = (TextView) v;
			if (checkedDayList.contains(dayNum)) {
				// dayNum is a primitive long, which cannot narrow to int. Java therefore boxes it
				// and calls remove(Object), removing the day's value rather than an index.
				checkedDayList.remove(dayNum);
				tvClickDay.setBackgroundResource(R.drawable.shape_time_bank_weekday_unselected_bg);
				tvClickDay.setTextColor(0xffc5c5c5);
			} else {
				checkedDayList.add(dayNum);
				tvClickDay.setBackgroundResource(R.drawable.shape_time_bank_weekday_selected_bg);
				tvClickDay.setTextColor(0xffffffff);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeslot_set);

		// findViews must run first, because initData and initListener both dereference the view
		// fields it assigns.
		findViews();
		initData();
		initListener();

		scrollToTop();
	}

	/**
	 * 查找页面所有控件
	 */
	private void findViews() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvCommitTimeslot = (TextView) findViewById(R.id.tv_commit_timeslot);
		mVTotalTimeBar = findViewById(R.id.v_total_time_bar);

		mVSelectTimeBar = findViewById(R.id.v_select_time_bar);
		mVSelectTimeBarCover = findViewById(R.id.v_select_time_bar_cover);
		mVSelectStarttimePoint = findViewById(R.id.v_select_starttime_point);
		mVSelectEndtimePoint = findViewById(R.id.v_select_endtime_point);
		mVSelectTimePointCopy = findViewById(R.id.v_select_time_point_copy);
		mTvSelectStarttimeHandle = (TextView) findViewById(R.id.tv_select_starttime_handle);
		mTvSelectEndtimeHandle = (TextView) findViewById(R.id.tv_select_endtime_handle);
		mTvSelectTimeHandleCopy = (TextView) findViewById(R.id.tv_select_time_handle_copy);

		mTvMon = (TextView) findViewById(R.id.tv_mon);
		mTvTue = (TextView) findViewById(R.id.tv_tue);
		mTvWed = (TextView) findViewById(R.id.tv_wed);
		mTvThu = (TextView) findViewById(R.id.tv_thu);
		mTvFri = (TextView) findViewById(R.id.tv_fri);
		mTvSat = (TextView) findViewById(R.id.tv_sat);
		mTvSun = (TextView) findViewById(R.id.tv_sun);
		mLlWeekdaysOne = (LinearLayout) findViewById(R.id.ll_weekdays_one);
		mLlWeekdaysTwo = (LinearLayout) findViewById(R.id.ll_weekdays_two);

		mLvTimeslot = (ListView) findViewById(R.id.lv_timeslot);

		mSvTimeslotContent = (ScrollView) findViewById(R.id.sv_timeslot_content);
		mLlSetStarttime = (LinearLayout) findViewById(R.id.ll_set_starttime);
		mLlSetEndtime = (LinearLayout) findViewById(R.id.ll_set_endtime);
		mRlSetTimeLayer = (RelativeLayout) findViewById(R.id.rl_settime_layer);
		mTvCancelSettime = (TextView) findViewById(R.id.tv_cancel_settime);
		mTvOkSettime = (TextView) findViewById(R.id.tv_ok_settime);
		mGcTimePicker = (GcTimePicker) findViewById(R.id.gc_time_picker);
		mTvSelectStarttime = (TextView) findViewById(R.id.tv_select_starttime);
		mTvSelectEndtime = (TextView) findViewById(R.id.tv_select_endtime);

		mVTotalMinutesBar = findViewById(R.id.v_total_minutes_bar);
		mVSelectMinutesBar = findViewById(R.id.v_select_minutes_bar);
		mVSelectMinutesPoint = findViewById(R.id.v_select_minutes_point);
		mVSelectMinutesPointCopy = findViewById(R.id.v_select_minutes_point_copy);
		mTvSelectMinutesHandle = (TextView) findViewById(R.id.tv_select_minutes_handle);
		mTvSelectMinutesHandleCopy = (TextView) findViewById(R.id.tv_select_minutes_handle_copy);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Fetches the existing slots asynchronously. The first successful response adopts the
		// returned list and installs the adapter. Later responses refill that same list object and
		// notify the adapter. Errors are ignored, so the list simply stays empty.
		GetGlobalTimeslotListProtocol getGlobalTimeslotListProtocol = new GetGlobalTimeslotListProtocol();
		getGlobalTimeslotListProtocol.execute(new IResultExecutor<ArrayList<TimeslotBean>>() {

			@Override
			public void execute(ArrayList<TimeslotBean> dataBean, int code) {
				
				if (listTimeslot == null) {
					listTimeslot = dataBean;
				} else {
					// The list is cleared and refilled rather than reassigned because the adapter
					// was built around this exact list object; a new reference would leave the
					// adapter showing stale data.
					listTimeslot.clear();
					listTimeslot.addAll(dataBean);
				}
				if (timeslotAdapter == null) {
					timeslotAdapter = new TimeslotAdapter(listTimeslot);
					mLvTimeslot.setAdapter(timeslotAdapter);
				} else {
					timeslotAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void executeResultError(String errorResult, int code) {
			}
		});

	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		mIvBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TimeslotSetActivity.this.finish();
			}
		});

		mTvCommitTimeslot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation order: at least one weekday must be checked, then end must be
				// strictly after start. Both are measured in minutes since midnight.
				if (checkedDayList.size() < 1) {
					ToastUtils.shortToast("请选择星期几");
				} else if (totalStartMinutes >= totalEndMinutes) {
					ToastUtils.shortToast("结束时间必须大于开始时间");
				} else {
					ArrayList<TimeslotBean> addTimeslotList = new ArrayList<TimeslotBean>();
					for (int i = 0; i < checkedDayList.size(); i++) {
						Long dayNum = checkedDayList.get(i);
						TimeslotBean timeslotBean = new TimeslotBean();
						timeslotBean.day = dayNum;
						// With start 8:05, mStartHoursStr is "08" and mStartMinutesStr is "05",
						// giving "08:05:00".
						timeslotBean.start_time = mStartHoursStr + ":"
								+ mStartMinutesStr + ":00";
						timeslotBean.end_time = mEndHoursStr + ":"
								+ mEndMinutesStr + ":00";
						// routerId is read from LoginManager at submit time, so every bean in this
						// batch carries the same value.
						timeslotBean.router = LoginManager.routerId;
						addTimeslotList.add(timeslotBean);
						LogKit.v("timeslotBean.start_time:" + timeslotBean.start_time);
					}
					CreateTimeslotListProtocol createTimeslotListProtocol = new CreateTimeslotListProtocol(
							addTimeslotList);
					createTimeslotListProtocol
							.execute(new IResultExecutor<ArrayList<TimeslotBean>>() {

								@Override
								public void execute(
										ArrayList<TimeslotBean> dataBean,
										int code) {
									// Unlike initData, a successful create appends the returned
									// beans to the current list instead of replacing it, then
									// refreshes or installs the adapter.
									if (listTimeslot == null) {
										listTimeslot = dataBean;
									} else {
										listTimeslot.addAll(dataBean);
									}
									if (timeslotAdapter == null) {
										timeslotAdapter = new TimeslotAdapter(
												listTimeslot);
										mLvTimeslot
												.setAdapter(timeslotAdapter);
									} else {
										timeslotAdapter.notifyDataSetChanged();
									}
									ToastUtils.shortToast("添加时间段设置成功");
								}

								@Override
								public void executeResultError(
										String errorResult, int code) {
									ToastUtils.shortToast("添加时间段设置失败");
								}
							});
				}
			}
		});

		// The handle label and its blue point each get their own listener instance with their own
		// startX, while position state is shared through the activity fields.
		mTvSelectStarttimeHandle
				.setOnTouchListener(new DragTimeHandleListener(
						DragTimeHandleListener.TIME_HANDLE_TYPE_START));
		mTvSelectEndtimeHandle
				.setOnTouchListener(new DragTimeHandleListener(
						DragTimeHandleListener.TIME_HANDLE_TYPE_END));
		// 拖动开始、结束时间蓝色图标可以改变时间
		mVSelectStarttimePoint
				.setOnTouchListener(new DragTimeHandleListener(
						DragTimeHandleListener.TIME_HANDLE_TYPE_START));
		mVSelectEndtimePoint
				.setOnTouchListener(new DragTimeHandleListener(
						DragTimeHandleListener.TIME_HANDLE_TYPE_END));
		mTvMon.setOnClickListener(new CheckedWeekDayListener());
		mTvTue.setOnClickListener(new CheckedWeekDayListener());
		mTvWed.setOnClickListener(new CheckedWeekDayListener());
		mTvThu.setOnClickListener(new CheckedWeekDayListener());
		mTvFri.setOnClickListener(new CheckedWeekDayListener());
		mTvSat.setOnClickListener(new CheckedWeekDayListener());
		mTvSun.setOnClickListener(new CheckedWeekDayListener());

		// The picker layer is a single shared view; setTimeType records which end the OK button
		// will write.
		mLlSetStarttime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTimeType = SET_TIME_TYPE_START;
				showSetTimeLayer();
			}
		});

		mLlSetEndtime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTimeType = SET_TIME_TYPE_END;
				showSetTimeLayer();
			}
		});

		mTvCancelSettime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSetTimeLayer();
			}
		});

		mTvOkSettime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setTime runs before hiding the layer. The layer closes even when setTime rejects
				// the value and shows a toast.
				setTime();
				hideSetTimeLayer();
			}
		});

		// The duration handle label and its point share the same drag logic, each with its own
		// instance.
		mTvSelectMinutesHandle
				.setOnTouchListener(new DragSelectMinutesListener());
		mVSelectMinutesPoint
				.setOnTouchListener(new DragSelectMinutesListener());
	}

	/**
	 * 设置开始和结束时间
	 */
	private void setTime() {
		// Converts the picker's hour and minute to minutes since midnight, for example 8:05 gives
		// 485. It stores the value only if it keeps start strictly before end. Because
		// totalEndMinutes starts at 0, a start time is rejected until an end time above it has
		// been set.
		int currentChooseHour = mGcTimePicker.getCurrentChooseHour();
		int currentChooseMinute = mGcTimePicker.getCurrentChooseMinute();
		int totalMinutes = currentChooseHour * 60 + currentChooseMinute;

		if (setTimeType == SET_TIME_TYPE_START) {
			if (totalMinutes >= totalEndMinutes) {
				ToastUtils.shortToast("开始时间必须小于结束时间");
				return;
			}
			totalStartMinutes = totalMinutes;
			// Zero-pads a single digit, so 7 becomes "07" while 12 stays "12"; appending "" turns
			// the Integer branch into a String.
			mStartHoursStr = (currentChooseHour < 10 ? "0" + currentChooseHour
					: currentChooseHour) + "";
			mStartMinutesStr = (currentChooseMinute < 10 ? "0"
					+ currentChooseMinute : currentChooseMinute) + "";
			// 修改成自己自定义的时间选择器格式显示HH:mm
			mTvSelectStarttime.setText(mStartHoursStr + ":" + mStartMinutesStr);
		} else {
			if (totalMinutes <= totalStartMinutes) {
				ToastUtils.shortToast("结束时间必须大于开始时间");
				return;
			}
			totalEndMinutes = totalMinutes;
			mEndHoursStr = (currentChooseHour < 10 ? "0" + currentChooseHour
					: currentChooseHour) + "";
			mEndMinutesStr = (currentChooseMinute < 10 ? "0"
					+ currentChooseMinute : currentChooseMinute) + "";
			mTvSelectEndtime.setText(mEndHoursStr + ":" + mEndMinutesStr);
		}
		
		// Redraws the duration bar to match the new start and end.
		calcSelectMinutes();
	}

	/**
	 * Positions the duration bar views by linear interpolation on the fraction f = (end − start) /
	 * 1440. Each view is placed at its minimum plus (maximum − minimum) × f. For example, 120
	 * minutes on a 720 px bar gives f = 1/12 and a bar width of 60 px. Maximums come from
	 * getLeft() and getMeasuredWidth(), so they are only meaningful after layout.
	 */
	private void calcSelectMinutes() {
		// 计算时间差
		int selectMinutes = totalEndMinutes - totalStartMinutes;

		// 显示选定时长（分钟数）
		mTvSelectMinutesHandle.setText(selectMinutes + "min");

		int startLeftMarginTimeHandle = CommonUtils
				.dip2px(5);// 时间图标滑动最左边的左边距（单位：px）
		int startLeftMarginSelectTimePoint = CommonUtils.dip2px(25);
		int startWidthSelectTimeBar = 0; // 选中的时长为所占宽度
		int endLeftMarginTimeHandle = mTvSelectMinutesHandleCopy.getLeft();// 时间图标滑动最右边的左边距（单位：px）
		int endLeftMarginSelectTimePoint = mVSelectMinutesPointCopy.getLeft();// 蓝色小点滑动最右边的左边距（单位：px）
		int endWidthSelectTimeBar = mVTotalMinutesBar.getMeasuredWidth(); // 时长条的最大宽度

		int leftMarginTimeHandle = (int) ((endLeftMarginTimeHandle - startLeftMarginTimeHandle)
				* ((float) selectMinutes / TOTAL_BAR_MINUTES) + startLeftMarginTimeHandle);
		int leftMarginSelectTimePoint = (int) ((endLeftMarginSelectTimePoint - startLeftMarginSelectTimePoint)
				* ((float) selectMinutes / TOTAL_BAR_MINUTES) + startLeftMarginSelectTimePoint);
		int widthSelectTimeBar = (int) ((endWidthSelectTimeBar - startWidthSelectTimeBar)
				* ((float) selectMinutes / TOTAL_BAR_MINUTES));

		// The casts require these three views to sit in a FrameLayout; the changed margins and
		// width take effect when setLayoutParams is called.
		FrameLayout.LayoutParams paramsTimeHandle = (FrameLayout.LayoutParams) mTvSelectMinutesHandle
				.getLayoutParams();
		paramsTimeHandle.leftMargin = leftMarginTimeHandle;
		mTvSelectMinutesHandle.setLayoutParams(paramsTimeHandle);
		FrameLayout.LayoutParams paramsSelectTimePoint = (FrameLayout.LayoutParams) mVSelectMinutesPoint
				.getLayoutParams();
		paramsSelectTimePoint.leftMargin = leftMarginSelectTimePoint;
		mVSelectMinutesPoint.setLayoutParams(paramsSelectTimePoint);
		FrameLayout.LayoutParams paramsSelectTimeBar = (FrameLayout.LayoutParams) mVSelectMinutesBar
				.getLayoutParams();
		paramsSelectTimeBar.width = widthSelectTimeBar;
		mVSelectMinutesBar.setLayoutParams(paramsSelectTimeBar);
	}

	/**
	 * 回到页面顶部
	 */
	private void scrollToTop() {
		mSvTimeslotContent.smoothScrollTo(0, 0);
	}

	/**
	 * 是否超出结束时间（24时）
	 * 
	 * 备注：这里没有考虑跨天的情况，即开始时间比结束时间靠后。
	 * 
	 * @param selectMinutes
	 *            在移动过程中，选定的时长（分钟数）
	 * @return true如果超出时间轴，false如果在时间轴内
	 */
	private boolean isOverEndtime(int selectMinutes) {
		// Checks whether a dragged duration would push the end past midnight, and applies it when
		// it does not. A true return changes nothing: start 1380 (23:00) plus 90 gives 1470 >
		// 1440. Otherwise it commits totalEndMinutes and rewrites both start and end strings:
		// start 600 plus 90 gives end 690, shown as "11:30". The end handle on the main time bar
		// is not moved.
		int newEndMinutes = totalStartMinutes + selectMinutes;
		if (newEndMinutes > TOTAL_BAR_MINUTES) {// 超出24小时（1440分钟）
			return true;
		}

		// The start strings are re-derived from totalStartMinutes so they stay consistent with the
		// minute count used for the new end.
		int startHours = totalStartMinutes / 60; // 计算开始时的小时数
		int startMinutes = totalStartMinutes % 60; // 计算开始时的分钟数
		mStartHoursStr = (startHours < 10 ? "0" + startHours : startHours) + "";
		mStartMinutesStr = (startMinutes < 10 ? "0" + startMinutes
				: startMinutes) + "";

		totalEndMinutes = newEndMinutes;
		int endHours = totalEndMinutes / 60; // 计算结束时的小时数
		int endMinutes = totalEndMinutes % 60; // 计算结束时的分钟数
		mEndHoursStr = (endHours < 10 ? "0" + endHours : endHours) + "";
		mEndMinutesStr = (endMinutes < 10 ? "0" + endMinutes : endMinutes) + "";

		mTvSelectEndtime.setText(mEndHoursStr + ":" + mEndMinutesStr);

		return false;
	}

	/**
	 * Last accepted duration-drag positions, restored when a move would overrun midnight. Each
	 * DragSelectMinutesListener constructor resets them to the minimum.
	 */
	private int lastLeftMarginTimeHandle;
	private int lastLeftMarginSelectTimePoint;
	private int lastWidthSelectTimeBar;

	/**
	 * 拖动设置时间轴上要选择设置分钟数的监听器
	 */
	private class DragSelectMinutesListener implements OnTouchListener {

		/**
		 * −1 means no drag in progress; ACTION_MOVE is ignored until an ACTION_DOWN sets a real
		 * coordinate.
		 */
		float startX = -1;

		/**
		 * The views are captured when the listener is built. This works only because initListener
		 * runs after findViews.
		 */
		TextView minutesHandle = mTvSelectMinutesHandle;
		View selectMinutesPoint = mVSelectMinutesPoint;
		View selectMinutesBar = mVSelectMinutesBar;
		int startLeftMarginTimeHandle = CommonUtils
				.dip2px(5);// 时间图标滑动最左边的左边距（单位：px）
		int startLeftMarginSelectTimePoint = CommonUtils.dip2px(25);
		int startWidthSelectTimeBar = 0; // 选中的时长为所占宽度
		int endLeftMarginTimeHandle;// 时间图标滑动最右边的左边距（单位：px）
		int endLeftMarginSelectTimePoint;// 蓝色小点滑动最右边的左边距（单位：px）
		int endWidthSelectTimeBar; // 时长条的最大宽度

		public DragSelectMinutesListener() {
			lastLeftMarginTimeHandle = CommonUtils.dip2px(5);// 时间图标滑动最左边的左边距（单位：px）
			lastLeftMarginSelectTimePoint = CommonUtils.dip2px(25);
			lastWidthSelectTimeBar = 0;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			// Raw screen X is used so that moving the touched view's own margin does not shift the
			// coordinate of the next event.
			case MotionEvent.ACTION_DOWN:
				startX = event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				if (startX != -1) {
					float endX = event.getRawX();

					// The movement is incremental: startX advances every move, so the handle, the
					// point and the bar all shift by the same dx per event.
					float dx = endX - startX;
					startX = endX;
					FrameLayout.LayoutParams paramsTimeHandle = (FrameLayout.LayoutParams) minutesHandle
							.getLayoutParams();
					int leftMarginTimeHandle = paramsTimeHandle.leftMargin;
					leftMarginTimeHandle = (int) (leftMarginTimeHandle + dx);
					FrameLayout.LayoutParams paramsSelectTimePoint = (FrameLayout.LayoutParams) selectMinutesPoint
							.getLayoutParams();
					int leftMarginSelectTimePoint = paramsSelectTimePoint.leftMargin;
					leftMarginSelectTimePoint = (int) (leftMarginSelectTimePoint + dx);
					FrameLayout.LayoutParams paramsSelectTimeBar = (FrameLayout.LayoutParams) selectMinutesBar
							.getLayoutParams();
					int widthSelectTimeBar = paramsSelectTimeBar.width;
					widthSelectTimeBar = (int) (widthSelectTimeBar + dx);

					// Bounds are re-read on each move because getLeft() and getMeasuredWidth() are
					// only valid once the layout has run.
					endLeftMarginTimeHandle = mTvSelectMinutesHandleCopy
							.getLeft();
					endLeftMarginSelectTimePoint = mVSelectMinutesPointCopy
							.getLeft();
					endWidthSelectTimeBar = mVTotalMinutesBar.getMeasuredWidth();

					// Only the handle's margin is tested. When it leaves the range, the point and
					// the bar snap to their matching extreme, keeping all three in step.
					if (leftMarginTimeHandle < startLeftMarginTimeHandle) {
						leftMarginTimeHandle = startLeftMarginTimeHandle;
						leftMarginSelectTimePoint = startLeftMarginSelectTimePoint;
						widthSelectTimeBar = startWidthSelectTimeBar;
					} else if (leftMarginTimeHandle > endLeftMarginTimeHandle) {
						leftMarginTimeHandle = endLeftMarginTimeHandle;
						leftMarginSelectTimePoint = endLeftMarginSelectTimePoint;
						widthSelectTimeBar = endWidthSelectTimeBar;
					}
					// Width is converted to minutes with rounding: 100 px of a 700 px bar gives
					// 205.71 + 0.5, truncated to 206.
					int selectMinutes = (int) (((float) widthSelectTimeBar / endWidthSelectTimeBar) * TOTAL_BAR_MINUTES + 0.5f);// 四舍五入
					// An overrun restores the previous accepted positions and recomputes minutes
					// from that width. Otherwise isOverEndtime has already stored the new end
					// time.
					if (isOverEndtime(selectMinutes)) {
						leftMarginTimeHandle = lastLeftMarginTimeHandle;
						leftMarginSelectTimePoint = lastLeftMarginSelectTimePoint;
						widthSelectTimeBar = lastWidthSelectTimeBar;

						selectMinutes = (int) (((float) widthSelectTimeBar / endWidthSelectTimeBar) * TOTAL_BAR_MINUTES + 0.5f);// 四舍五入
					}
					lastLeftMarginTimeHandle = leftMarginTimeHandle;
					lastLeftMarginSelectTimePoint = leftMarginSelectTimePoint;
					lastWidthSelectTimeBar = widthSelectTimeBar;
					paramsTimeHandle.leftMargin = leftMarginTimeHandle;
					minutesHandle.setLayoutParams(paramsTimeHandle);
					paramsSelectTimePoint.leftMargin = leftMarginSelectTimePoint;
					selectMinutesPoint.setLayoutParams(paramsSelectTimePoint);
					paramsSelectTimeBar.width = widthSelectTimeBar;
					selectMinutesBar.setLayoutParams(paramsSelectTimeBar);
					minutesHandle.setText(selectMinutes + "min");
				}
				break;
			case MotionEvent.ACTION_UP:
				startX = -1;
				break;
			default:
				break;
			}

			// Returning true consumes ACTION_DOWN, which keeps the following MOVE and UP events
			// coming to this view.
			return true;
		}
	}

	/**
	 * 拖动设置时间轴开始或结束时间的监听器
	 */
	private class DragTimeHandleListener implements OnTouchListener {

		/**
		 * Selects which handle and which bar this instance drives.
		 */
		public static final int TIME_HANDLE_TYPE_START = 0;
		public static final int TIME_HANDLE_TYPE_END = 1;

		float startX = -1;

		private int mCurrentTimeHandleType;
		TextView timeHandle;
		View selectTimePoint;
		View selectTimeBar;
		int startLeftMarginTimeHandle;// 时间图标滑动最左边的左边距（单位：px）
		int startLeftMarginSelectTimePoint;
		int startWidthSelectTimeBar; // 选中的时长为所占宽度
		int endLeftMarginTimeHandle;// 时间图标滑动最右边的左边距（单位：px）
		int endLeftMarginSelectTimePoint;// 蓝色小点滑动最右边的左边距（单位：px）
		int endWidthSelectTimeBar; // 时间条的最大宽度

		public DragTimeHandleListener(int currentTimeHandleType) {
			mCurrentTimeHandleType = currentTimeHandleType;
			
			// The start handle resizes the cover bar and the end handle resizes the select bar.
			// Both widths grow from the bar's left edge, so each width converts directly to
			// minutes since midnight.
			if (mCurrentTimeHandleType == TIME_HANDLE_TYPE_START) {
				timeHandle = mTvSelectStarttimeHandle;
				selectTimePoint = mVSelectStarttimePoint;
				selectTimeBar = mVSelectTimeBarCover;
			} else {
				timeHandle = mTvSelectEndtimeHandle;
				selectTimePoint = mVSelectEndtimePoint;
				selectTimeBar = mVSelectTimeBar;
			}
			
			startLeftMarginTimeHandle = CommonUtils
					.dip2px(5);// 时间图标滑动最左边的左边距（单位：px）
			// The 29 dp minimum for the point matches the initial currentStartTimeLeftPoint and
			// currentEndTimeLeftPoint values.
			startLeftMarginSelectTimePoint = CommonUtils.dip2px(29);
			startWidthSelectTimeBar = 0;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				startX = event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				if (startX != -1) {
					float endX = event.getRawX();

					float dx = endX - startX;
					startX = endX;
					FrameLayout.LayoutParams paramsTimeHandle = (FrameLayout.LayoutParams) timeHandle
							.getLayoutParams();
					int leftMarginTimeHandle = paramsTimeHandle.leftMargin;
					leftMarginTimeHandle = (int) (leftMarginTimeHandle + dx);
					FrameLayout.LayoutParams paramsSelectTimePoint = (FrameLayout.LayoutParams) selectTimePoint
							.getLayoutParams();
					int leftMarginSelectTimePoint = paramsSelectTimePoint.leftMargin;
					leftMarginSelectTimePoint = (int) (leftMarginSelectTimePoint + dx);
					FrameLayout.LayoutParams paramsSelectTimeBar = (FrameLayout.LayoutParams) selectTimeBar
							.getLayoutParams();
					int widthSelectTimeBar = paramsSelectTimeBar.width;
					widthSelectTimeBar = (int) (widthSelectTimeBar + dx);

					endLeftMarginTimeHandle = mTvSelectTimeHandleCopy.getLeft();
					endLeftMarginSelectTimePoint = mVSelectTimePointCopy
							.getLeft();
					endWidthSelectTimeBar = mVTotalTimeBar.getMeasuredWidth();

					// The clamp follows the handle margin alone, and the point and bar take the
					// matching extreme, as in the duration drag.
					if (leftMarginTimeHandle < startLeftMarginTimeHandle) {
						leftMarginTimeHandle = startLeftMarginTimeHandle;
						leftMarginSelectTimePoint = startLeftMarginSelectTimePoint;
						widthSelectTimeBar = startWidthSelectTimeBar;
					} else if (leftMarginTimeHandle > endLeftMarginTimeHandle) {
						leftMarginTimeHandle = endLeftMarginTimeHandle;
						leftMarginSelectTimePoint = endLeftMarginSelectTimePoint;
						widthSelectTimeBar = endWidthSelectTimeBar;
					}
					
					// 记录当前位置
					if (mCurrentTimeHandleType == TIME_HANDLE_TYPE_START) {
						currentStartTimeLeftHandle = leftMarginTimeHandle;
						currentStartTimeLeftPoint = leftMarginSelectTimePoint;
						currentStartTimeBarWidth = widthSelectTimeBar;
					} else {
						currentEndTimeLeftHandle = leftMarginTimeHandle;
						currentEndTimeLeftPoint = leftMarginSelectTimePoint;
						currentEndTimeBarWidth = widthSelectTimeBar;
					}
					
					// 保证开始时间在结束时间之前
					if (currentStartTimeLeftHandle > currentEndTimeLeftHandle) {
						// When the dragged handle passes the other one, all three of its values
						// are copied from the other handle, so the two meet. Start and end then
						// convert to equal minutes, which commit rejects until the handles are
						// separated.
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
					paramsTimeHandle.leftMargin = leftMarginTimeHandle;
					timeHandle.setLayoutParams(paramsTimeHandle);
					paramsSelectTimePoint.leftMargin = leftMarginSelectTimePoint;
					selectTimePoint.setLayoutParams(paramsSelectTimePoint);
					paramsSelectTimeBar.width = widthSelectTimeBar;
					selectTimeBar.setLayoutParams(paramsSelectTimeBar);
					
					// This path truncates instead of rounding: 300 px of a 720 px bar gives
					// exactly 600 minutes (10:00), while 301 px gives 601.99, stored as 601.
					int startTimeAllMinutes = (int) (((float) currentStartTimeBarWidth / endWidthSelectTimeBar) * TOTAL_BAR_MINUTES); // 转换为分钟
					int endTimeAllMinutes = (int) (((float) currentEndTimeBarWidth / endWidthSelectTimeBar) * TOTAL_BAR_MINUTES); // 转换为分钟
					// Dragging here updates the shared minute counts and strings, but not the
					// picker's start and end text views or the duration bar.
					totalStartMinutes = startTimeAllMinutes;
					totalEndMinutes = endTimeAllMinutes;
					int startHours = startTimeAllMinutes / 60; // 计算开始时的小时数
					int startMinutes = startTimeAllMinutes % 60; // 计算开始时的分钟数
					int endHours = endTimeAllMinutes / 60; // 计算结束时的小时数
					int endMinutes = endTimeAllMinutes % 60; // 计算结束时的分钟数
					
					// Both start and end strings are rewritten on every move of either handle,
					// from the recorded widths of both bars.
					mStartHoursStr = (startHours < 10 ? "0" + startHours
						: startHours) + "";
					mStartMinutesStr = (startMinutes < 10 ? "0" + startMinutes
						: startMinutes) + "";
					mEndHoursStr = (endHours < 10 ? "0" + endHours : endHours)
							+ "";
					mEndMinutesStr = (endMinutes < 10 ? "0" + endMinutes
							: endMinutes) + "";
					// Only the dragged handle's label is refreshed, with the start or end suffix.
					if (mCurrentTimeHandleType == TIME_HANDLE_TYPE_START) {
						timeHandle.setText(mStartHoursStr + ":"
								+ mStartMinutesStr + "开始");
					} else {
						timeHandle.setText(mEndHoursStr + ":"
								+ mEndMinutesStr + "结束");
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Clearing startX makes any later MOVE without a fresh DOWN a no-op.
				startX = -1;
				break;
			default:
				break;
			}

			return true;
		}
		
	}

	/**
	 * Shows the bottom picker layer; which end it edits is already in setTimeType.
	 */
	private void showSetTimeLayer() {
		mRlSetTimeLayer.setVisibility(View.VISIBLE);
	}

	private void hideSetTimeLayer() {
		mRlSetTimeLayer.setVisibility(View.GONE);
	}

}
