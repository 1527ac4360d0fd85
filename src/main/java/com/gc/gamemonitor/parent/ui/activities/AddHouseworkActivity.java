/*
 * Shows a form where a parent enters a housework name and drags a handle to pick a duration, then
 * creates the housework on the server. onCreate binds views, reads the optional child id list from
 * the launching Intent, then attaches listeners. The drag listener writes mSelectTimeMinutes,
 * which the Finish click handler checks before building a CreateHouseworkProtocol. On success the
 * name and minutes go back to the caller through setResult and the screen closes. On failure only
 * a toast appears and the form stays open.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.CreateHouseworkResult;
import com.gc.gamemonitor.parent.protocol.http.CreateHouseworkProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 添加家务的activity
 *
 */
public class AddHouseworkActivity extends BaseActivity {

	/**
	 * Intent extra key for an ArrayList<Long> of child ids; if it is absent or empty, the
	 * housework is created with group type "AL".
	 */
	public static final String CHILD_IDS = "childIds";
	private ImageView mIvBack;
	private EditText mEtHouseworkName;
	private TextView mTvHouseworkNameWordcount;
	private TextView mTvFinishAddHousework;
	
	/**
	 * Written only by the drag listener; it starts at 0, so Finish is rejected until the handle
	 * has been dragged right.
	 */
	private int mSelectTimeMinutes;
	private TextView mTvSelectTimeHandle;
	private TextView mTvSelectTimeHandleCopy;
	private View mVSelectTimePoint;
	private View mVSelectTimePointCopy;
	private FrameLayout mFlTimeSelectBox;
	private View mVTotalTimeBar;
	private View mVSelectTimeBar;
	
	private ArrayList<Long> mChildIds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user);
		findViews();
		initData();
		initListener();
	}

	private void findViews() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mEtHouseworkName = (EditText) findViewById(R.id.et_housework_name);
		mTvHouseworkNameWordcount = (TextView) findViewById(R.id.tv_housework_name_wordcount);
		mTvFinishAddHousework = (TextView) findViewById(R.id.tv_finish_add_user);
		mTvSelectTimeHandle = (TextView) findViewById(R.id.tv_select_time_handle);
		mVTotalTimeBar = findViewById(R.id.v_total_time_bar);
		mFlTimeSelectBox = (FrameLayout) findViewById(R.id.fl_time_select_box);
		mTvSelectTimeHandleCopy = (TextView) findViewById(R.id.tv_select_time_handle_copy);
		mVSelectTimePoint = findViewById(R.id.v_select_time_point);
		mVSelectTimePointCopy = findViewById(R.id.v_select_time_point_copy);
		mVSelectTimeBar = findViewById(R.id.v_select_time_bar);
	}

	private void initData() {
		// Unchecked cast; the list is null when the caller passed no extra, and that case is
		// handled in the Finish handler.
		mChildIds = (ArrayList<Long>) getIntent().getSerializableExtra(CHILD_IDS);
	}

	private void initListener() {
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 家务名称输入框输入法监听
		mEtHouseworkName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Calling setText below fires this method again with exactly 15 characters, so
				// that second pass shows "15/15"; pasting 18 characters keeps only the first 15.
				int length = s.length();
				// 当字数大于15时，不显示后面的字
				if (length > 15) {
					mEtHouseworkName.setText(s.subSequence(0, 15));
					mTvHouseworkNameWordcount.setText("15" + "/" + 15);
				}else {
					mTvHouseworkNameWordcount.setText(length + "/" + 15);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// “完成”按钮点击监听事件
		mTvFinishAddHousework.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String houseworkName = mEtHouseworkName.getText().toString();
				
				if (TextUtils.isEmpty(houseworkName)) {
					ToastUtils.shortToast("家务名称不能为空");
				}else if (mSelectTimeMinutes <= 0){
					ToastUtils.shortToast("时间必须大于0分钟");   
				}else {
					
					// 创建家务
					String group_type;
					// "PT" is sent with the given child ids; otherwise "AL" is sent and mChildIds,
					// possibly null, is still passed along.
					if (mChildIds != null && mChildIds.size() > 0) {
						group_type = "PT";
					}else {
						group_type = "AL";
					}
					CreateHouseworkProtocol createHouseworkProtocol = new CreateHouseworkProtocol(houseworkName, mSelectTimeMinutes,
							group_type, mChildIds);
					createHouseworkProtocol.execute(new BaseHttpProtocol.IResultExecutor<CreateHouseworkResult>() {
						
						@Override
						public void execute(CreateHouseworkResult dataBean, int code) {
							ToastUtils.shortToast("创建家务成功");
							
							// 将名称和时间返回上一个界面
							Intent intentHouseworkData = new Intent();
							intentHouseworkData.putExtra("houseworkName", houseworkName);
							intentHouseworkData.putExtra("mSelectTimeMinutes", mSelectTimeMinutes);
							// RESULT_CODE_ADD_HOUSEWORK with the name and minutes is what the calling
							// screen receives; it is set only after the server call succeeds.
							setResult(HouseworkActivity.RESULT_CODE_ADD_HOUSEWORK, intentHouseworkData);
							finish(); 
						}
						
						@Override
						public void executeResultError(String resultMessage, int code) {
							// The form is not reset, so the user can press Finish again with the
							// same input.
							ToastUtils.shortToast("创建家务失败");
						}
					});

				}
			}
		});
		
		// 时间选择滚动条监听事件
		mTvSelectTimeHandle.setOnTouchListener(new DragTimeHandleListener());
	}
	
	/**
	 * Moves the handle, the time point and the green bar by the same horizontal delta on each move
	 * event, clamps them together, and derives the minutes from the bar width.
	 */
	private  class DragTimeHandleListener implements View.OnTouchListener{
		
		/**
		 * -1 means no drag is in progress, so move events are ignored until ACTION_DOWN records a
		 * position.
		 */
		float startX = -1; //定义开始的X
		
		int startLeftMarginTimeHandle = CommonUtils.dip2px(5); // 定义当前时间选择滚动条（滚动手柄布局）左边间距起点
		/**
		 * Recomputed on every move from the copy views, because their positions are only known
		 * after layout.
		 */
		int endLeftMarginTimeHandle; // 当前时间选择滚动条（滚动手柄布局）左边间距终点
		
		int startLeftMarginSelectTimePoint = CommonUtils.dip2px(29); // 定义当前时间选择点（代表选择的时间点）左边间距起点
		int endLeftMarginSelectTimePoint; // 当前时间选择点（代表选择的时间点）左边间距终点
		
		int startWidthSelectTimeBar = 0; // 定义当前时间选择滚动条左边的绿色条的宽度起点
		int endWidthSelectTimeBar; // 当前时间选择滚动条左边的绿色条的宽度终点
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: 
				startX = event.getRawX();
				break;

			case MotionEvent.ACTION_UP: 
				startX = -1;
				break;

			case MotionEvent.ACTION_MOVE: 
				if(startX != -1) {
					float endX = event.getRawX();
					float dx = endX - startX;
					// Storing the new position makes each dx relative to the previous event rather
					// than to the start of the drag.
					startX = endX;
					
					// 获取时间选择滚动条（滚动手柄布局）参数
					FrameLayout.LayoutParams paramsTimeHandle = (FrameLayout.LayoutParams) mTvSelectTimeHandle.getLayoutParams();
					int leftMarginTimeHandle = paramsTimeHandle.leftMargin;
					// A compound assignment to an int truncates the float dx toward zero, so a
					// move of 0.7px adds nothing.
					leftMarginTimeHandle += dx;
					
					// 获取时间选择点（代表选择的时间点）布局参数
					FrameLayout.LayoutParams paramsSelectTimePoint = (FrameLayout.LayoutParams) mVSelectTimePoint.getLayoutParams();
					int leftMarginSelectTimePoint = paramsSelectTimePoint.leftMargin;
					leftMarginSelectTimePoint += dx;
					
					// 获取时间选择滚动条左边的绿色条的布局宽度（是跟着时间选择滚动条后面的绿色条左边位置不动,所以修改这个）
					FrameLayout.LayoutParams paramsSelectTimeBar = (FrameLayout.LayoutParams) mVSelectTimeBar.getLayoutParams();
					int widthSelectTimeBar = paramsSelectTimeBar.width;
					widthSelectTimeBar += dx; // 当前时间选择滚动条左边的绿色条的宽度
					
					// 默认终点值
					endLeftMarginTimeHandle = mTvSelectTimeHandleCopy.getLeft() - CommonUtils.dip2px(5); // 以前那个未动的布局
					endLeftMarginSelectTimePoint = mVSelectTimePointCopy.getLeft() - CommonUtils.dip2px(5); // 以前那个未动的布局
					endWidthSelectTimeBar = mVTotalTimeBar.getMeasuredWidth();
					
					// 设置活动边界
					if (leftMarginTimeHandle < startLeftMarginTimeHandle) {
						leftMarginTimeHandle = startLeftMarginTimeHandle;
						leftMarginSelectTimePoint = startLeftMarginSelectTimePoint;
						widthSelectTimeBar = startWidthSelectTimeBar;
					}else if (leftMarginTimeHandle > endLeftMarginTimeHandle) {
						leftMarginTimeHandle = endLeftMarginTimeHandle;
						leftMarginSelectTimePoint = endLeftMarginSelectTimePoint;
						widthSelectTimeBar = endWidthSelectTimeBar;
					}
					
					// 设置时间选择滚动条（滚动手柄布局）
					paramsTimeHandle.leftMargin = leftMarginTimeHandle;
					mTvSelectTimeHandle.setLayoutParams(paramsTimeHandle);
					
					// 设置时间选择点（代表选择的时间点）布局
					paramsSelectTimePoint.leftMargin = leftMarginSelectTimePoint;
					mVSelectTimePoint.setLayoutParams(paramsSelectTimePoint);
					
					// 设置时间选择滚动条左边的绿色条的宽度
					paramsSelectTimeBar.width = widthSelectTimeBar;
					mVSelectTimeBar.setLayoutParams(paramsSelectTimeBar);
					
					// 设置时间选择滚动条（滚动手柄布局）显示的时间文字
					// 计算时间，当前拖动条距离起点的长度占总长度的比例
					float ratio = widthSelectTimeBar  / (float)endWidthSelectTimeBar; 
					// The cast truncates, so a ratio of 0.499 gives 29.94 and shows "29min".
					mSelectTimeMinutes = (int) (ratio * 60); 
					mTvSelectTimeHandle.setText(mSelectTimeMinutes + "min");
				} 
				break;
			}
			// Returning true consumes the touch, so the handle keeps receiving the move and up
			// events for the rest of the gesture.
			return true;
		}
	}
}
