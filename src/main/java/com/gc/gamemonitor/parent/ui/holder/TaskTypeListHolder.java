/*
 * Binds one task type row in a single-choice list. The selection lives in the static
 * TaskTypeListAdapter.checkedTypeId, so every row and the adapter share it. refreshView tags the
 * clickable frame with its item and draws the check mark from that id. The click listener reads
 * the tag back, updates the shared id, and on a new selection asks the adapter to redraw, so the
 * row that was checked before clears its mark. A value of -1 means nothing is selected.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.TaskTypeList;
import com.gc.gamemonitor.parent.ui.adapter.TaskTypeListAdapter;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class TaskTypeListHolder extends BaseListViewHolder<TaskTypeList.TaskTypeInfo> {

    /**
     * Used only to redraw the list after a new selection; when it is null, only this row's icon
     * changes.
     */
    private TaskTypeListAdapter taskTypeListAdapter;

    public TaskTypeListHolder(TaskTypeListAdapter taskTypeListAdapter) {
        this.taskTypeListAdapter = taskTypeListAdapter;
    }

    private TextView mTvTypeName;
    private ImageView mIvCheckedBtn;
    private View mVItemUnderline;
    private FrameLayout mFlItem;

    @Override
    public View initView() {
        View view = CommonUtils.inflateView(R.layout.item_task_type);
        findViews(view);
        initListener();
        return view;
    }

    private void findViews(View view) {
        mTvTypeName = (TextView) view.findViewById(R.id.tv_type_name);
        mIvCheckedBtn = (ImageView) view.findViewById(R.id.iv_checked_btn);
        mVItemUnderline = view.findViewById(R.id.v_item_underline);
        mFlItem = (FrameLayout) view.findViewById(R.id.fl_item);
    }

    private void initListener() {
        mFlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached once in initView, while the row is later rebound to
                // other items, so the current item is read from the tag. The tag stays null until
                // refreshView has run.
                Object tag = v.getTag();
                if (tag != null) {
                    TaskTypeList.TaskTypeInfo taskTypeInfo = (TaskTypeList.TaskTypeInfo) tag;
                    long id = taskTypeInfo.id;

                    // Example: with type 5 checked, tapping 5 sets -1 and unchecks this row;
                    // tapping 7 sets 7, checks this row, and the redraw unchecks the row of 5.
                    if (TaskTypeListAdapter.checkedTypeId == id) {
                        /*- 点击已选中的，会取消选中 -*/
                        TaskTypeListAdapter.checkedTypeId = -1;
                        mIvCheckedBtn.setImageResource(R.mipmap.time_item_unchecked);
                    } else {
                        /*- 点击未选中的，会替换上次选中的 -*/
                        TaskTypeListAdapter.checkedTypeId = id;
                        mIvCheckedBtn.setImageResource(R.mipmap.time_item_checked);

                        if (taskTypeListAdapter != null) {
                            taskTypeListAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        });
    }

    @Override
    public void refreshView(TaskTypeList.TaskTypeInfo data) {
        mTvTypeName.setText(data.name);

        mFlItem.setTag(data);

        long id = data.id;
        if (TaskTypeListAdapter.checkedTypeId == id) {
            mIvCheckedBtn.setImageResource(R.mipmap.time_item_checked);
        } else {
            mIvCheckedBtn.setImageResource(R.mipmap.time_item_unchecked);
        }

        // Example: with 4 items, positions 0 to 2 show the underline and position 3 hides it.
        // INVISIBLE keeps the view's space, so every row keeps the same height.
        if (getCurrentPosition() < getListData().size() - 1) {
            /*如果不是最后一个条目*/
            mVItemUnderline.setVisibility(View.VISIBLE);
        } else {
            mVItemUnderline.setVisibility(View.INVISIBLE);
        }

    }
}
