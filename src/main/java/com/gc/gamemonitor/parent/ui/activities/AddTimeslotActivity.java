/*
 * Lets a parent build a time slot for one user by picking weekdays and a start and end time, then
 * sends one request covering every checked day. Times can be set three ways: with a picker
 * overlay, by dragging start and end handles along a bar that stands for the 1440 minutes of a
 * day, or by dragging a duration handle that moves the end time. Each path writes the shared
 * totalStartMinutes/totalEndMinutes and the zero-padded hour and minute strings, which the picker
 * overlay and commitTimeslot later read. findViews must run before initListener, because the drag
 * listeners capture view fields in their constructors.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.CreateOneUserTimeslotBean;
import com.gc.gamemonitor.parent.domain.OneUserTimeSlot;
import com.gc.gamemonitor.parent.protocol.http.CreateOneUserTimeslotProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.views.GcTimePicker;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

public class AddTimeslotActivity extends BaseActivity {
	/**
	 * Tells setTime and showSetTimeLayer whether the one shared picker is editing the start or the
	 * end time; a row click sets it just before the overlay opens.
	 */
	private static final int SET_TIME_TYPE_START = 1;
	private static final int SET_TIME_TYPE_END = 2;
	private ImageView mIvBack;
	private TextView mTvCommitTimeslot;
	private View mVTotalTimeBar;
	private View mVSelectTimeBar;
	private View mVSelectTimeBarCover;
	private View mVSelectStarttimePoint;
	private View mVSelectEndtimePoint;
	private TextView mTvSelectStarttimeHandle;
	private TextView mTvSelectEndtimeHandle;
	private TextView mTvMon;
	private TextView mTvTue;
	private TextView mTvWed;
	private TextView mTvThu;
	private TextView mTvFri;
	private TextView mTvSat;
	private TextView mTvSun;
	private LinearLayout mLlWeekdaysOne;
	private LinearLayout mLlWeekdaysTwo;

	private LinearLayout mLlSetStarttime;
	private LinearLayout mLlSetEndtime;

	private RelativeLayout mRlSetTimeLayer;
	private TextView mTvCancelSettime;
	private TextView mTvOkSettime;
	private GcTimePicker mGcTimePicker;
	private TextView mTvSelectStarttime;
	private TextView mTvSelectEndtime;
	/**
	 * Two-digit strings such as "08"; showSetTimeLayer parses them back into picker values, and
	 * commitTimeslot appends ":00" to form HH:mm:ss, so they must stay in step with the minute
	 * totals below.
	 */
	private String mStartHoursStr = "00";
	private String mStartMinutesStr = "00";
	private String mEndHoursStr = "00";
	private String mEndMinutesStr = "00";
	private View mVSelectTimePointCopy;
	private TextView mTvSelectTimeHandleCopy;

	private View mVTotalMinutesBar;
	private View mVSelectMinutesBar;
	private View mVSelectMinutesPoint;
	private View mVSelectMinutesPointCopy;
	private TextView mTvSelectMinutesHandle;
	private TextView mTvSelectMinutesHandleCopy;
	/**
	 * Minutes since midnight; the drag and picker paths keep them within 0..1440, and
	 * commitTimeslot refuses to send unless start is below end.
	 */
	private int totalStartMinutes = 0;
	private int totalEndMinutes = 0;

	/**
	 * Latest laid-out margin and width for the start and end handles, written on every drag so
	 * each handle can see where the other one is. The initial 5dp and 29dp match the left-edge
	 * margins used by DragTimeHandleListener.
	 */
	private int currentStartTimeLeftHandle = CommonUtils.dip2px(5);
	private int currentEndTimeLeftHandle = CommonUtils.dip2px(5);
	private int currentStartTimeLeftPoint = CommonUtils.dip2px(29);
	private int currentEndTimeLeftPoint = CommonUtils.dip2px(29);
	private int currentStartTimeBarWidth = 0;
	private int currentEndTimeBarWidth = 0;

	/**
	 * Day numbers parsed from each weekday view's tag; clicks toggle membership, so a day appears
	 * at most once, in the order it was clicked.
	 */
	private ArrayList<Long> checkedDayList = new ArrayList<Long>();

	private int setTimeType;

	/**
	 * Last duration-handle layout that kept the end within the day; DragSelectMinutesListener
	 * falls back to it when a move would overshoot.
	 */
	private int lastLeftMarginTimeHandle;
	private int lastLeftMarginSelectTimePoint;
	private int lastWidthSelectTimeBar;

	/**
	 * Falls back to -1 when the launching intent has no user id, and that value is passed on
	 * unchanged to each bean.
	 */
	private long mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_timeslot);
		findViews();
		initData();
		initListener();

	}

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

	private void initData() {
		mUserId = getIntent().getLongExtra(FreeTimeslotActivity.USER_ID, -1);
	}

	private void initListener() {
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTvCommitTimeslot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commitTimeslot();
			}
		});

		// Touching either the text handle or the point drives the same trio of views, since each
		// listener moves fixed views rather than the touched one; separate instances keep their
		// drag state apart.
		mTvSelectStarttimeHandle.setOnTouchListener(new DragTimeHandleListener(DragTimeHandleListener.TIME_HANDLE_TYPE_START));
		mTvSelectEndtimeHandle.setOnTouchListener(new DragTimeHandleListener(DragTimeHandleListener.TIME_HANDLE_TYPE_END));
		mVSelectStarttimePoint.setOnTouchListener(new DragTimeHandleListener(DragTimeHandleListener.TIME_HANDLE_TYPE_START));
		mVSelectEndtimePoint.setOnTouchListener(new DragTimeHandleListener(DragTimeHandleListener.TIME_HANDLE_TYPE_END));

		// One shared behaviour for all seven days; the clicked view's tag alone decides which day
		// is toggled.
		mTvMon.setOnClickListener(new CheckedWeekDayListener());
		mTvTue.setOnClickListener(new CheckedWeekDayListener());
		mTvWed.setOnClickListener(new CheckedWeekDayListener());
		mTvThu.setOnClickListener(new CheckedWeekDayListener());
		mTvFri.setOnClickListener(new CheckedWeekDayListener());
		mTvSat.setOnClickListener(new CheckedWeekDayListener());
		mTvSun.setOnClickListener(new CheckedWeekDayListener());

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

		// The overlay closes even when setTime rejects the value and shows a toast, so the
		// previous time stays in place.
		mTvOkSettime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTime();
				hideSetTimeLayer();
			}
		});
		mTvSelectMinutesHandle.setOnTouchListener(new DragSelectMinutesListener());
		mVSelectMinutesPoint.setOnTouchListener(new DragSelectMinutesListener());

	}

	/**
	 * Converts the picker's hour and minute into minutes since midnight and applies them to the
	 * side chosen by setTimeType, then refreshes the duration bar through calcSelectMinutes.
	 */
	private void setTime() {
		int currentChooseHour = mGcTimePicker.getCurrentChooseHour();
		int currentChooseMinute = mGcTimePicker.getCurrentChooseMinute();

		int totalMinutes = currentChooseHour * 60 + currentChooseMinute;

		if (setTimeType == SET_TIME_TYPE_START) {

			// A start at or past the current end pushes the end to one minute after the start; for
			// example, 10:30 against an end of 10:00 sets the end to 10:31, which is 631 minutes.
			if (totalMinutes >= totalEndMinutes) {

				int endHours = currentChooseHour;
				int endMinutes = currentChooseMinute + 1;

				if (endMinutes >= 60) {
					endHours = endHours + 1;
					endMinutes = endMinutes - 60;
				}

				// Only a start of 23:59 gets here: 59 + 1 rolls over to hour 24, which has no next
				// minute, so nothing is changed.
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

			// An end time is never moved to fit, unlike the start; an end at or before the start
			// is rejected and leaves all state as it was.
			if (totalMinutes <= totalStartMinutes) {
				ToastUtils.shortToast("结束时间必须大于开始时间");
				return;
			}

			totalEndMinutes = totalMinutes;

			mEndHoursStr = (currentChooseHour < 10 ? "0" + currentChooseHour : currentChooseHour) + "";
			mEndMinutesStr = (currentChooseMinute < 10 ? "0" + currentChooseMinute : currentChooseMinute) + "";

			mTvSelectEndtime.setText(mEndHoursStr + ":" + mEndMinutesStr);
		}

		// Both branches that get this far have changed the totals, so the duration bar and its
		// label are recomputed from them.
		calcSelectMinutes();
	}

	/**
	 * Places the duration handle, point and bar by linear interpolation between a fixed left edge
	 * (5dp, 25dp, width 0) and a right edge read from the copy views and the total bar. The
	 * fraction is selectMinutes/1440; for example, 360 minutes on an 800px bar gives a width of
	 * 200px. The right edge is only meaningful after layout, because getLeft and getMeasuredWidth
	 * return 0 before it.
	 */
	private void calcSelectMinutes() {
		int selectMinutes = totalEndMinutes - totalStartMinutes;
		mTvSelectMinutesHandle.setText(selectMinutes + "min");

		int startLeftMarginTimeHandle = CommonUtils.dip2px(5);
		int startLeftMarginSelectTimePoint = CommonUtils.dip2px(25);
		int startWidthSelectTimeBar = 0;
		int endLeftMarginTimeHandle = mTvSelectMinutesHandleCopy.getLeft();
		int endLeftMarginSelectTimePoint = mVSelectMinutesPointCopy.getLeft();
		int endWidthSelectTimeBar = mVTotalMinutesBar.getMeasuredWidth();

		int leftMarginTimeHandle = (int) ((endLeftMarginTimeHandle - startLeftMarginTimeHandle) * (selectMinutes / 1440f) + startLeftMarginTimeHandle);
		int leftMarginSelectTimePoint = (int) ((endLeftMarginSelectTimePoint - startLeftMarginSelectTimePoint) * (selectMinutes / 1440f) + startLeftMarginSelectTimePoint);
		int widthSelectTimeBar = (int) ((endWidthSelectTimeBar - startWidthSelectTimeBar) * (selectMinutes / 1440f));

		FrameLayout.LayoutParams paramsTimeHandle = (FrameLayout.LayoutParams) mTvSelectMinutesHandle.getLayoutParams();
		paramsTimeHandle.leftMargin = leftMarginTimeHandle;
		mTvSelectMinutesHandle.setLayoutParams(paramsTimeHandle);

		FrameLayout.LayoutParams paramsSelectTimePoint = (FrameLayout.LayoutParams) mVSelectMinutesPoint.getLayoutParams();
		paramsSelectTimePoint.leftMargin = leftMarginSelectTimePoint;
		mVSelectMinutesPoint.setLayoutParams(paramsSelectTimePoint);

		FrameLayout.LayoutParams paramsSelectTimeBar = (FrameLayout.LayoutParams) mVSelectMinutesBar.getLayoutParams();
		paramsSelectTimeBar.width = widthSelectTimeBar;
		mVSelectMinutesBar.setLayoutParams(paramsSelectTimeBar);

	}

	/**
	 * Returns true, changing nothing, when start plus duration passes 1440; for example, 1380 + 90
	 * = 1470. Otherwise it commits the new end as a side effect: it updates totalEndMinutes and
	 * both sets of strings and refreshes the end label. Exactly 1440 is accepted and becomes hours
	 * 24, minutes 00.
	 */
	private boolean isOverEndtime(int selectMinutes) {
		int newEndMinutes = totalStartMinutes + selectMinutes;

		if (newEndMinutes > 1440) {
			return true;
		}

		int startHours = totalStartMinutes / 60;
		int startMinutes = totalStartMinutes % 60;

		mStartHoursStr = (startHours < 10 ? "0" + startHours : startHours) + "";
		mStartMinutesStr = (startMinutes < 10 ? "0" + startMinutes : startMinutes) + "";

		totalEndMinutes = newEndMinutes;

		int endHours = totalEndMinutes / 60;
		int endMinutes = totalEndMinutes % 60;

		mEndHoursStr = (endHours < 10 ? "0" + endHours : endHours) + "";
		mEndMinutesStr = (endMinutes < 10 ? "0" + endMinutes : endMinutes) + "";

		mTvSelectEndtime.setText(mEndHoursStr + ":" + mEndMinutesStr);

		return false;
	}

	/**
	 * Seeds the picker from the stored strings so the overlay opens at the current value; parseInt
	 * reads a padded "09" as 9.
	 */
	private void showSetTimeLayer() {
		if (setTimeType == SET_TIME_TYPE_START) {
			int startHours = Integer.parseInt(mStartHoursStr);
			int startMinutes = Integer.parseInt(mStartMinutesStr);
			mGcTimePicker.setTime(startHours, startMinutes);
		} else {
			int endHours = Integer.parseInt(mEndHoursStr);
			int endMinutes = Integer.parseInt(mEndMinutesStr);

			mGcTimePicker.setTime(endHours, endMinutes);
		}

		mRlSetTimeLayer.setVisibility(View.VISIBLE);
	}

	private void hideSetTimeLayer() {
		mRlSetTimeLayer.setVisibility(View.GONE);
	}

	/**
	 * Toggles a day in checkedDayList and swaps its background and text colour to match. The
	 * view's tag must be a String holding a number, or the cast or parse throws.
	 */
	private class CheckedWeekDayListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			long dayNum = Long.parseLong((String) (v.getTag()));
			TextView tvClickDay = (TextView) v;

			if (checkedDayList.contains(dayNum)) {
				checkedDayList.remove(dayNum);
				tvClickDay.setBackgroundResource(R.drawable.shape_time_bank_weekday_unselected_bg);
				tvClickDay.setTextColor(0xffC5C5C5);
			} else {
				checkedDayList.add(dayNum);
				tvClickDay.setBackgroundResource(R.drawable.shape_time_bank_weekday_selected_bg);
				tvClickDay.setTextColor(0xffffffff);
			}
		}
	}

	/**
	 * Drags the start or end marker along the day bar. The start marker resizes
	 * mVSelectTimeBarCover and the end marker resizes mVSelectTimeBar. On each move the same pixel
	 * delta is added to the handle margin, the point margin and the bar width, then clamped, kept
	 * from crossing the other marker, applied, and turned back into minutes.
	 */
	private class DragTimeHandleListener implements View.OnTouchListener {
		public static final int TIME_HANDLE_TYPE_START = 0;
		public static final int TIME_HANDLE_TYPE_END = 1;
		private int mCurrentTimeHandleType;
		/**
		 * -1 means no press is active; a MOVE that arrives without a DOWN is ignored.
		 */
		float startX = -1;
		TextView timeHandle;
		View selectTimePoint;
		View selectTimeBar;
		int startLeftMarginTimeHandle;
		int startLeftMarginSelectTimePoint;
		int startWidthSelectTimeBar;
		int endLeftMarginTimeHandle;
		int endLeftMarginSelectTimePoint;
		int endWidthSelectTimeBar;

		public DragTimeHandleListener(int currentTimeHandleType) {
			super();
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

			startLeftMarginTimeHandle = CommonUtils.dip2px(5);
			startLeftMarginSelectTimePoint = CommonUtils.dip2px(29);
			startWidthSelectTimeBar = 0;

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates are used because the dragged view moves itself, which
				// would shift view-local coordinates under the finger.
				startX = event.getRawX();
				break;

			case MotionEvent.ACTION_MOVE:

				if (startX == -1) {
					return true;
				}

				float endX = event.getRawX();

				float dx = endX - startX;
				// The baseline advances on every event, so each move applies only the distance
				// since the previous one.
				startX = endX;

				FrameLayout.LayoutParams paramsTimeHandle = (FrameLayout.LayoutParams) timeHandle.getLayoutParams();
				int leftMarginTimeHandle = paramsTimeHandle.leftMargin;
				leftMarginTimeHandle = (int) (leftMarginTimeHandle + dx);

				FrameLayout.LayoutParams paramsSelectTimePoint = (FrameLayout.LayoutParams) selectTimePoint.getLayoutParams();
				int leftMarginSelectTimePoint = paramsSelectTimePoint.leftMargin;
				leftMarginSelectTimePoint = (int) (leftMarginSelectTimePoint + dx);

				FrameLayout.LayoutParams paramsSelectTimeBar = (FrameLayout.LayoutParams) selectTimeBar.getLayoutParams();
				int widthSelectTimeBar = paramsSelectTimeBar.width;
				widthSelectTimeBar = (int) (widthSelectTimeBar + dx);

				// The right limits are read on every move from hidden copy views placed at the far
				// end, so they follow the current layout.
				endLeftMarginTimeHandle = mTvSelectTimeHandleCopy.getLeft();
				endLeftMarginSelectTimePoint = mVSelectTimePointCopy.getLeft();
				endWidthSelectTimeBar = mVTotalTimeBar.getMeasuredWidth();

				// Past either end, all three values snap together to that end's fixed position, so
				// the handle, point and bar stay aligned.
				if (leftMarginTimeHandle < startLeftMarginTimeHandle) {
					leftMarginTimeHandle = startLeftMarginTimeHandle;
					leftMarginSelectTimePoint = startLeftMarginSelectTimePoint;
					widthSelectTimeBar = startWidthSelectTimeBar;
				} else if (leftMarginTimeHandle > endLeftMarginTimeHandle) {
					leftMarginTimeHandle = endLeftMarginTimeHandle;
					leftMarginSelectTimePoint = endLeftMarginSelectTimePoint;
					widthSelectTimeBar = endWidthSelectTimeBar;
				}

				if (mCurrentTimeHandleType == TIME_HANDLE_TYPE_START) {
					currentStartTimeLeftHandle = leftMarginTimeHandle;
					currentStartTimeLeftPoint = leftMarginSelectTimePoint;
					currentStartTimeBarWidth = widthSelectTimeBar;
				} else {
					currentEndTimeLeftHandle = leftMarginTimeHandle;
					currentEndTimeLeftPoint = leftMarginSelectTimePoint;
					currentEndTimeBarWidth = widthSelectTimeBar;
				}

				// When the start passes the end, only the marker being dragged is pulled back onto
				// the other marker's recorded position, so the stationary marker never moves.
				if (currentStartTimeLeftHandle > currentEndTimeLeftHandle) {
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

				// Both totals are recomputed from both bar widths on every move, with truncation;
				// for example, a 300px width on a 1200px bar gives 0.25 × 1440 = 360 minutes,
				// which is 06:00.
				int startTimeAllMinutes = (int) (currentStartTimeBarWidth / (float) endWidthSelectTimeBar * 1440);
				int endTimeAllMinutes = (int) (currentEndTimeBarWidth / (float) endWidthSelectTimeBar * 1440);
				totalStartMinutes = startTimeAllMinutes;
				totalEndMinutes = endTimeAllMinutes;

				int startHours = startTimeAllMinutes / 60;
				int startMinutes = startTimeAllMinutes % 60;

				int endHours = endTimeAllMinutes / 60;
				int endMinutes = endTimeAllMinutes % 60;

				mStartHoursStr = (startHours < 10 ? "0" + startHours : startHours) + "";
				mStartMinutesStr = (startMinutes < 10 ? "0" + startMinutes : startMinutes) + "";
				mEndHoursStr = (endHours < 10 ? "0" + endHours : endHours) + "";
				mEndMinutesStr = (endMinutes < 10 ? "0" + endMinutes : endMinutes) + "";

				// Only the dragged handle's label is refreshed, although both sets of strings were
				// rewritten above.
				if (mCurrentTimeHandleType == TIME_HANDLE_TYPE_START) {
					timeHandle.setText(mStartHoursStr + ":" + mStartMinutesStr + "开始");
				} else {
					timeHandle.setText(mEndHoursStr + ":" + mEndMinutesStr + "结束");
				}

				break;
			// Clears the baseline so the next gesture starts fresh from its own DOWN.
			case MotionEvent.ACTION_UP:
				startX = -1;
				break;
			}
			// Consuming every event keeps the MOVE stream coming to this listener for the rest of
			// the gesture.
			return true;
		}
	}

	/**
	 * Drags the duration handle. The start time stays fixed and the end becomes start plus the
	 * duration that the bar width maps to. A move that would carry the end past midnight is undone
	 * by restoring the last accepted layout.
	 */
	private class DragSelectMinutesListener implements View.OnTouchListener {
		float startX = -1;
		TextView minutesHandle;
		View selectMinutesPoint;
		View selectMinutesBar;
		int startLeftMarginTimeHandle;
		int startLeftMarginSelectTimePoint;
		int startWidthSelectTimeBar;
		int endLeftMarginTimeHandle;
		int endLeftMarginSelectTimePoint;
		int endWidthSelectTimeBar;

		public DragSelectMinutesListener() {
			super();
			minutesHandle = mTvSelectMinutesHandle;
			selectMinutesPoint = mVSelectMinutesPoint;
			selectMinutesBar = mVSelectMinutesBar;

			startLeftMarginTimeHandle = CommonUtils.dip2px(5);
			startLeftMarginSelectTimePoint = CommonUtils.dip2px(25);
			startWidthSelectTimeBar = 0;
			
			// These are fields of the activity, not of this listener, so constructing either
			// instance resets the shared fallback to the left edge.
			lastLeftMarginTimeHandle = CommonUtils.dip2px(5);
			lastLeftMarginSelectTimePoint = CommonUtils.dip2px(25);
			lastWidthSelectTimeBar = 0;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getRawX();
				break;

			case MotionEvent.ACTION_MOVE:

				if (startX == -1) {
					return true;
				}

				float endX = event.getRawX();

				float dx = endX - startX;
				startX = endX;

				FrameLayout.LayoutParams paramsTimeHandle = (FrameLayout.LayoutParams) minutesHandle.getLayoutParams();
				int leftMarginTimeHandle = paramsTimeHandle.leftMargin;
				leftMarginTimeHandle = (int) (leftMarginTimeHandle + dx);

				FrameLayout.LayoutParams paramsSelectTimePoint = (FrameLayout.LayoutParams) selectMinutesPoint.getLayoutParams();
				int leftMarginSelectTimePoint = paramsSelectTimePoint.leftMargin;
				leftMarginSelectTimePoint = (int) (leftMarginSelectTimePoint + dx);

				FrameLayout.LayoutParams paramsSelectTimeBar = (FrameLayout.LayoutParams) selectMinutesBar.getLayoutParams();
				int widthSelectTimeBar = paramsSelectTimeBar.width;
				widthSelectTimeBar = (int) (widthSelectTimeBar + dx);

				endLeftMarginTimeHandle = mTvSelectMinutesHandleCopy.getLeft();
				endLeftMarginSelectTimePoint = mVSelectMinutesPointCopy.getLeft();
				endWidthSelectTimeBar = mVTotalMinutesBar.getMeasuredWidth();

				if (leftMarginTimeHandle < startLeftMarginTimeHandle) {
					leftMarginTimeHandle = startLeftMarginTimeHandle;
					leftMarginSelectTimePoint = startLeftMarginSelectTimePoint;
					widthSelectTimeBar = startWidthSelectTimeBar;
				} else if (leftMarginTimeHandle > endLeftMarginTimeHandle) {
					leftMarginTimeHandle = endLeftMarginTimeHandle;
					leftMarginSelectTimePoint = endLeftMarginSelectTimePoint;
					widthSelectTimeBar = endWidthSelectTimeBar;
				}

			
				// Rounds to the nearest minute instead of truncating; for example, a 250px width
				// on a 1000px bar gives 360 + 0.5, which becomes 360.
				int selectMinutes = (int)(widthSelectTimeBar / (float)endWidthSelectTimeBar * 1440 + 0.5f);
			
			
				// The check also commits the new end time whenever it fits within the day.
				boolean isOverEndtime = isOverEndtime(selectMinutes) ;
			
				
				// Past the end of the day: fall back to the last accepted position
				if (isOverEndtime) {
					leftMarginTimeHandle = lastLeftMarginTimeHandle;
					leftMarginSelectTimePoint = lastLeftMarginSelectTimePoint;
					widthSelectTimeBar = lastWidthSelectTimeBar;
					
					// Recomputed from the restored width so that the label matches the layout
					// shown.
					selectMinutes = (int)(widthSelectTimeBar / (float)endWidthSelectTimeBar * 1440 + 0.5f);
				}else {
					lastLeftMarginTimeHandle = leftMarginTimeHandle;
					lastLeftMarginSelectTimePoint = leftMarginSelectTimePoint;
					lastWidthSelectTimeBar = widthSelectTimeBar;
				}

				paramsTimeHandle.leftMargin = leftMarginTimeHandle;
				minutesHandle.setLayoutParams(paramsTimeHandle);

				paramsSelectTimePoint.leftMargin = leftMarginSelectTimePoint;
				selectMinutesPoint.setLayoutParams(paramsSelectTimePoint);

				paramsSelectTimeBar.width = widthSelectTimeBar;
				selectMinutesBar.setLayoutParams(paramsSelectTimeBar);

				// The label shows the rounded duration, which may differ slightly from the end
				// minus the start after later picker edits.
				minutesHandle.setText(selectMinutes + "min");

				break;
			case MotionEvent.ACTION_UP:
				startX = -1;
				break;
			}
			return true;
		}
	}

	/**
	 * Sends the slot only when at least one day is checked and start is before end. It builds one
	 * bean per checked day, in click order, each carrying the same start, end and user id, and
	 * posts the list in one request. Success and failure each only show a toast, and the screen
	 * stays open in both cases.
	 */
	public void commitTimeslot() {
		if (checkedDayList.size() < 1) {
			ToastUtils.shortToast("请选择星期几");
			return;
		}

		if (totalStartMinutes >= totalEndMinutes) {
			ToastUtils.shortToast("结束时间必须大于开始时间");
			return;
		}
		ArrayList<CreateOneUserTimeslotBean> addTimeslotList = new ArrayList<CreateOneUserTimeslotBean>();

		for (int i = 0; i < checkedDayList.size(); i++) {
			Long dayNum = checkedDayList.get(i);
			CreateOneUserTimeslotBean timeslotBean = new CreateOneUserTimeslotBean();
			timeslotBean.day = dayNum;
			// For example, "08" and "05" become "08:05:00"; all beans share these strings.
			timeslotBean.start_time = mStartHoursStr + ":" + mStartMinutesStr + ":" + "00";
			timeslotBean.end_time = mEndHoursStr + ":" + mEndMinutesStr + ":" + "00";
			timeslotBean.userId = mUserId;
			addTimeslotList.add(timeslotBean);
			LogKit.v("timeslotBean.start_time:" + timeslotBean.start_time);
		}

		CreateOneUserTimeslotProtocol createOneUserTimeslotProtocol = new CreateOneUserTimeslotProtocol(addTimeslotList);
		// The callback receives either the created slots or an error string, and both are reported
		// only through a toast.
		createOneUserTimeslotProtocol.execute(new BaseHttpProtocol.IResultExecutor<ArrayList<OneUserTimeSlot>>() {
			@Override
			public void execute(ArrayList<OneUserTimeSlot> dataBean, int code) {
				ToastUtils.shortToast("添加时间段设置成功");
			}

			@Override
			public void executeResultError(String errorResult, int code) {
				ToastUtils.shortToast("添加时间段设置失败");
			}
		});
	}
}
