/*
 * Lets a parent define a new task with a name, a minute value and a type, and send it to the
 * server. On start it asks the server for task types and shows them in a list. A drag listener on
 * the time-bar handle keeps mSelectTimeMinutes updated, and the finish button reads that value.
 * The finish button also reads the type checked in the adapter's static checkedTypeId. After a
 * successful create request, the activity returns the name and minutes to the caller and closes.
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
import android.widget.ListView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.CreateTaskResult;
import com.gc.gamemonitor.parent.domain.TaskTypeList;
import com.gc.gamemonitor.parent.protocol.http.CreateTaskProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetTaskTypeListProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.TaskTypeListAdapter;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

public class AddTaskActivity extends BaseActivity {

    /**
     * Extra keys for the result Intent built after a successful create, one for the task name and
     * one for the minutes.
     */
    public static final String TASK_NAME = "taskName";
    public static final String EARN_TIME = "earnTime";

    private EditText mEtHouseworkName;

    /**
     * Read from the launching Intent in initData, or -1 when that extra is absent, and passed
     * unchanged to CreateTaskProtocol.
     */
    private long mUserId;
    private ImageView mIvBack;
    private TextView mTvHouseworkNameWordcount;
    private TextView mTvFinishAddTask;
    private TextView mTvSelectTimeHandle;
    private View mVTotalTimeBar;
    private FrameLayout mFlTimeSelectBox;
    private TextView mTvSelectTimeHandleCopy;
    private View mVSelectTimePoint;
    private View mVSelectTimePointCopy;
    private View mVSelectTimeBar;
    private ListView mLvTaskType;

    /**
     * Made once and given to the adapter, so later refreshes must clear and refill this same list
     * for notifyDataSetChanged to show the new data.
     */
    private ArrayList<TaskTypeList.TaskTypeInfo> listTaskType;
    private TaskTypeListAdapter mTaskTypeListAdapter;

    /**
     * Stays zero until the handle is dragged and is written only by DragTimeHandleListener; the
     * finish button rejects values of zero or below.
     */
    private int mSelectTimeMinutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);

        // findViews must run first, because initData's server callback and initListener both use
        // the view fields it sets.
        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mEtHouseworkName = (EditText) findViewById(R.id.et_housework_name);
        mTvHouseworkNameWordcount = (TextView) findViewById(R.id.tv_housework_name_wordcount);
        mTvFinishAddTask = (TextView) findViewById(R.id.tv_finish_add_task);
        mTvSelectTimeHandle = (TextView) findViewById(R.id.tv_select_time_handle);
        mVTotalTimeBar = findViewById(R.id.v_total_time_bar);
        mFlTimeSelectBox = (FrameLayout) findViewById(R.id.fl_time_select_box);
        mTvSelectTimeHandleCopy = (TextView) findViewById(R.id.tv_select_time_handle_copy);
        mVSelectTimePoint = findViewById(R.id.v_select_time_point);
        mVSelectTimePointCopy = findViewById(R.id.v_select_time_point_copy);
        mVSelectTimeBar = findViewById(R.id.v_select_time_bar);
        mLvTaskType = (ListView) findViewById(R.id.lv_task_type);
    }

    private void initData() {
        mUserId = getIntent().getLongExtra(TaskListActivity.USER_ID, -1);
        getTaskTypeList();
    }

    private void getTaskTypeList() {
        GetTaskTypeListProtocol getTaskTypeListProtocol = new GetTaskTypeListProtocol();
        getTaskTypeListProtocol.execute(new BaseHttpProtocol.IResultExecutor<TaskTypeList>() {
            @Override
            public void execute(TaskTypeList dataBean, int code) {
                // The list and adapter are built on the first result; later results reuse both.
                if (listTaskType == null) {
                    listTaskType = new ArrayList<>();
                }
                listTaskType.clear();
                listTaskType.addAll(dataBean.results);
                if (mTaskTypeListAdapter == null) {
                    mTaskTypeListAdapter = new TaskTypeListAdapter(listTaskType);
                    mLvTaskType.setAdapter(mTaskTypeListAdapter);
                } else {
                    mTaskTypeListAdapter.notifyDataSetChanged();
                }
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

        mEtHouseworkName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                // Text over 15 characters is cut to its first 15, so pasting 20 characters keeps
                // characters 0 to 14. That setText fires this watcher again with length 15, which
                // takes the else branch, so the loop stops after one extra call.
                if (length > 15) {
                    mEtHouseworkName.setText(s.subSequence(0, 15));
                    mTvHouseworkNameWordcount.setText("15/15");
                } else {
                    mTvHouseworkNameWordcount.setText(length + "/15");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTvFinishAddTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (name, then minutes, then type), and the first one that
                // fails shows a toast and stops the click.
                final String houseworkName = mEtHouseworkName.getText().toString();
                if (TextUtils.isEmpty(houseworkName)) {
                    ToastUtils.shortToast("任务名称不能为空");
                    return;
                }
                if (mSelectTimeMinutes <= 0) {
                    ToastUtils.shortToast("时间必须大于0分钟");
                    return;
                }
                // The checked type is a static field on the adapter, and -1 there means no type
                // has been picked.
                long group_type = TaskTypeListAdapter.checkedTypeId;
                if (group_type == -1) {
                    ToastUtils.shortToast("请选择任务类型");
                    return;
                }

                CreateTaskProtocol createTaskProtocol = new CreateTaskProtocol(houseworkName,
                        mSelectTimeMinutes, group_type, mUserId);
                createTaskProtocol.execute(new BaseHttpProtocol.IResultExecutor<CreateTaskResult>() {
                    @Override
                    public void execute(CreateTaskResult dataBean, int code) {
                        // The result extras use the same keys the caller reads back.
                        ToastUtils.shortToast("创建任务成功");
                        Intent intentHouseworkData = new Intent();
                        intentHouseworkData.putExtra(TASK_NAME, houseworkName);
                        intentHouseworkData.putExtra(EARN_TIME, mSelectTimeMinutes);
                        // On success, returns RESULT_CODE_ADD_TASK with the name and minutes to the
                        // caller; the caller must check for this code.
                        setResult(TaskListActivity.RESULT_CODE_ADD_TASK, intentHouseworkData);
                        finish();
                    }

                    @Override
                    public void executeResultError(String errorResult, int code) {

                    }
                });
            }
        });

        //  拖动时间轴手柄，操作时间轴
        mTvSelectTimeHandle.setOnTouchListener(new DragTimeHandleListener());
    }

    /**
     * Moves three views by the same horizontal delta on each move: the handle's left margin, the
     * marker's left margin and the width of the selected bar. All three snap together to their
     * start or end values when the handle passes a limit.
     */
    private class DragTimeHandleListener implements View.OnTouchListener{
        /**
         * -1 marks that no ACTION_DOWN has been seen for the current gesture.
         */
        float startX = -1;
        int startLeftMarginTimeHandle = CommonUtils.dip2px(5);  // 圆点大小的一半
        int startLeftMarginSelectTimePoint = CommonUtils.dip2px(29);  //  圆点旁边的蓝色竖直线条
        int startWidthSelectTimeBar = 0; // 时间轴上蓝色选中时间区间条的宽度

        /**
         * Filled on every move from the copy views and the full bar, because their positions are
         * only known after layout.
         */
        int endLeftMarginTimeHandle;
        int endLeftMarginSelectTimePoint;
        int endWidthSelectTimeBar;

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
                    // A move that arrives without a preceding down would have no reference point
                    // for dx, so it is skipped.
                    if (startX == -1) {  // 如果点击时没有接收到初始事件，暂时忽略这些move
                        break;
                    }
                    float endX = event.getRawX();
                    float dx = endX - startX;
                    // startX moves forward on each event, so dx is the step since the last move
                    // and not since the down. For example, a down at 100 and moves to 110 and 115
                    // give dx values of 10 and 5.
                    startX = endX;
                    FrameLayout.LayoutParams paramsTimeHandle = (FrameLayout.LayoutParams) mTvSelectTimeHandle.getLayoutParams();
                    int leftMarginTimeHandle = (int) (paramsTimeHandle.leftMargin + dx);
                    FrameLayout.LayoutParams paramsSelectTimePoint = (FrameLayout.LayoutParams) mVSelectTimePoint.getLayoutParams();
                    int leftMarginSelectTimePoint = (int) (paramsSelectTimePoint.leftMargin + dx);
                    FrameLayout.LayoutParams paramsSelectTimeBar = (FrameLayout.LayoutParams) mVSelectTimeBar.getLayoutParams();
                    int widthSelectTimeBar = (int) (paramsSelectTimeBar.width + dx);
                    // The right limits sit 5dp left of the copy views, matching the 5dp offset in
                    // the start margin of the handle.
                    endLeftMarginTimeHandle = mTvSelectTimeHandleCopy.getLeft() - CommonUtils.dip2px(5);
                    endLeftMarginSelectTimePoint = mVSelectTimePointCopy.getLeft() - CommonUtils.dip2px(5);
                    endWidthSelectTimeBar = mVTotalTimeBar.getMeasuredWidth();
                    // The marker and bar take fixed values only when the handle crosses a limit;
                    // between the limits all three just add dx.
                    if (leftMarginTimeHandle < startLeftMarginTimeHandle) {
                        leftMarginTimeHandle = startLeftMarginTimeHandle;
                        leftMarginSelectTimePoint = startLeftMarginSelectTimePoint;
                        widthSelectTimeBar = startWidthSelectTimeBar;
                    } else if (leftMarginTimeHandle > endLeftMarginTimeHandle) {
                        leftMarginTimeHandle = endLeftMarginTimeHandle;
                        leftMarginSelectTimePoint = endLeftMarginSelectTimePoint;
                        widthSelectTimeBar = endWidthSelectTimeBar;
                    }
                    paramsTimeHandle.leftMargin = leftMarginTimeHandle;
                    mTvSelectTimeHandle.setLayoutParams(paramsTimeHandle);
                    paramsSelectTimePoint.leftMargin = leftMarginSelectTimePoint;
                    mVSelectTimePoint.setLayoutParams(paramsSelectTimePoint);
                    paramsSelectTimeBar.width = widthSelectTimeBar;
                    mVSelectTimeBar.setLayoutParams(paramsSelectTimeBar);
                    // The minutes are the selected width as a share of the full bar width, scaled
                    // to 60, and 1.0f forces float division. For example, a width of 150 on a full
                    // bar of 300 gives 0.5 × 60 = 30, shown as "30min".
                    mSelectTimeMinutes = (int) ((1.0f * widthSelectTimeBar / endWidthSelectTimeBar) * 60);
                    mTvSelectTimeHandle.setText(mSelectTimeMinutes + "min");
                    break;
            }
            // Returning true consumes every event, so the handle keeps getting the move and up
            // events of the gesture.
            return true;
        }
    }
}
