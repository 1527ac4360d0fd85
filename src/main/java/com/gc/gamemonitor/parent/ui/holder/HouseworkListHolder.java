/*
 * Binds one housework item to a list row with two layouts: a read-only view mode and an edit mode,
 * chosen from the adapter's static houseworkListMode. In edit mode the user can pick the item with
 * a radio icon, change its earned minutes with minus and plus buttons, and rename it. refreshView
 * stores the current item in view tags, and the listeners read those tags back, so they act on
 * whatever item the row last showed. Minute changes are kept locally and queued in the adapter's
 * updateTimeList. A name change is sent to the server when the field loses focus.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.HouseworkInfoList;
import com.gc.gamemonitor.parent.protocol.http.UpdateOneHouseworkProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.adapter.HouseworkListAdapter;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.ui.views.ListenClickLinearLayout;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

public class HouseworkListHolder extends BaseListViewHolder<HouseworkInfoList.HouseworkInfoBean> {

    private LinearLayout mLlHouseworkListViewMode;
    private LinearLayout mLlHouseworkListEditMode;

    private TextView mTvHouseworkName;
    private TextView mTvHouseworkLong;
    /**
     * This list comes from the adapter and is used only to find the last row for the underline.
     */
    private ArrayList<HouseworkInfoList.HouseworkInfoBean> listData;

    /**
     * The adapter's checkedHouseworkId and updateTimeList hold the selection and the pending
     * minute edits across all rows.
     */
    private HouseworkListAdapter houseworkListAdapter;
    private View mVItemUnderline;
    private ImageView mIvItemCheckedRadiobtn;
    private TextView mTvHouseworkNameEdit;
    private ImageView mIvBtnReduceTime;
    private TextView mTvHouseworkTimeEdit;
    private ImageView mIvBtnAddTime;
    private View mVItemUnderlineEdit;

    public HouseworkListHolder(ArrayList<HouseworkInfoList.HouseworkInfoBean> listData, HouseworkListAdapter houseworkListAdapter) {
        this.listData = listData;
        this.houseworkListAdapter = houseworkListAdapter;
    }

    @Override
    public View initView() {
        View rootView = CommonUtils.inflateView(R.layout.item_housework);
        findViews(rootView);
        initListener();
        return rootView;
    }

    private void findViews(View rootView) {
        mLlHouseworkListViewMode = (LinearLayout) rootView.findViewById(R.id.ll_item_view_mode);
        mLlHouseworkListEditMode = (LinearLayout) rootView.findViewById(R.id.ll_item_edit_mode);
        mTvHouseworkName = (TextView) rootView.findViewById(R.id.tv_housework_name);
        mTvHouseworkLong = (TextView) rootView.findViewById(R.id.tv_housework_long);
        mVItemUnderline = rootView.findViewById(R.id.v_item_underline);

        mIvItemCheckedRadiobtn = (ImageView) rootView.findViewById(R.id.iv_item_checked_radiobtn);
        mTvHouseworkNameEdit = (TextView) rootView.findViewById(R.id.tv_housework_name_edit);
        mIvBtnReduceTime = (ImageView) rootView.findViewById(R.id.iv_btn_reduce_time);
        mTvHouseworkTimeEdit = (TextView) rootView.findViewById(R.id.tv_housework_time_edit);
        mIvBtnAddTime = (ImageView) rootView.findViewById(R.id.iv_btn_add_time);
        mVItemUnderlineEdit = rootView.findViewById(R.id.v_item_underline_edit);
    }

    private void initListener() {
        mLlHouseworkListEditMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is null until refreshView has bound edit mode. After that, a tap stores
                // this item's id as the checked one and redraws every row so the radios follow the
                // new id.
                Object tag = v.getTag();
                if (tag != null) {
                    HouseworkInfoList.HouseworkInfoBean data = (HouseworkInfoList.HouseworkInfoBean) tag;
                    long id = data.id;
                    houseworkListAdapter.checkedHouseworkId = id;
                    houseworkListAdapter.notifyDataSetChanged();
                }
            }
        });
        mIvBtnReduceTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag != null) {
                    HouseworkInfoList.HouseworkInfoBean data = (HouseworkInfoList.HouseworkInfoBean) tag;
                    int earn_time = data.earn_time;
                    // Minutes never go below 1: 2 becomes 1, and a further tap at 1 does nothing.
                    if (earn_time > 1) {
                        --earn_time;
                        data.earn_time = earn_time;
                        mTvHouseworkTimeEdit.setText("" + data.earn_time);
                        // An item already queued is not added again, however many taps there are.
                        if (!houseworkListAdapter.updateTimeList.contains(data)) {
                            houseworkListAdapter.updateTimeList.add(data);
                        }
                    }
                }
            }
        });
        mIvBtnAddTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag != null) {
                    HouseworkInfoList.HouseworkInfoBean data = (HouseworkInfoList.HouseworkInfoBean) tag;
                    int earn_time = data.earn_time;
                    // There is no upper limit on the increase.
                    ++earn_time;
                    data.earn_time = earn_time;
                    mTvHouseworkTimeEdit.setText("" + data.earn_time);
                    if (!houseworkListAdapter.updateTimeList.contains(data)) {
                        houseworkListAdapter.updateTimeList.add(data);
                    }
                }
            }
        });
        mTvHouseworkNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Records the focused field in ListenClickLinearLayout's static slot. The cast
                    // requires the view to be an EditText.
                    ListenClickLinearLayout.focusEditText = (EditText) mTvHouseworkNameEdit;
                } else {
                    // The tag is read when focus leaves, so the rename goes to the item bound to
                    // the row at that moment.
                    Object tag = mTvHouseworkNameEdit.getTag();
                    if (tag != null) {
                        HouseworkInfoList.HouseworkInfoBean houseworkInfoBean = (HouseworkInfoList.HouseworkInfoBean) tag;
                        String updateName = mTvHouseworkNameEdit.getText().toString();
                        String originalName = houseworkInfoBean.name;
                        //通过避免用户不修改就去修改 省去了网络修改
                        if (!updateName.equals(originalName)) {
                            long id = houseworkInfoBean.id;
                            UpdateOneHouseworkProtocol updateOneHouseworkProtocol = new UpdateOneHouseworkProtocol(id, updateName);
                            // The item's name changes only after the server accepts the rename. On
                            // failure a toast appears, and the item keeps its old name while the
                            // field keeps the typed text.
                            updateOneHouseworkProtocol.execute(new BaseHttpProtocol.IResultExecutor<HouseworkInfoList.HouseworkInfoBean>() {
                                @Override
                                public void execute(HouseworkInfoList.HouseworkInfoBean dataBean, int code) {
                                    houseworkInfoBean.name = updateName;
                                }

                                @Override
                                public void executeResultError(String errorResult, int code) {
                                    ToastUtils.shortToast("修改家务名称失败");
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public void refreshView(HouseworkInfoList.HouseworkInfoBean data) {
        // Tagged before the mode check, so the focus listener finds the item in either mode.
        mTvHouseworkNameEdit.setTag(data);
        // View mode shows the view layout; any other value shows the edit layout.
        if (HouseworkListAdapter.houseworkListMode == HouseworkListAdapter.HOUSEWORK_LIST_MODE_VIEW) {
            mLlHouseworkListViewMode.setVisibility(View.VISIBLE);
            mLlHouseworkListEditMode.setVisibility(View.GONE);
            mTvHouseworkName.setText(data.name);
            mTvHouseworkLong.setText(data.earn_time + "min");
            // The row at or past the last index of listData hides its underline; INVISIBLE keeps
            // the line's space.
            int currentPosition = getCurrentPosition();
            if (currentPosition >= listData.size() - 1) {
                mVItemUnderline.setVisibility(View.INVISIBLE);
            } else {
                mVItemUnderline.setVisibility(View.VISIBLE);
            }
        } else {
            mLlHouseworkListViewMode.setVisibility(View.GONE);
            mLlHouseworkListEditMode.setVisibility(View.VISIBLE);

            mTvHouseworkNameEdit.setText(data.name);
            mTvHouseworkTimeEdit.setText(data.earn_time + "");
            int currentPosition = getCurrentPosition();
            if (currentPosition >= listData.size() - 1) {
                mVItemUnderlineEdit.setVisibility(View.INVISIBLE);
            } else {
                mVItemUnderlineEdit.setVisibility(View.VISIBLE);
            }
            long id = data.id;
            // These tags let the shared click listeners find the item this row shows. They are set
            // only in edit mode, where those controls are visible.
            mLlHouseworkListEditMode.setTag(data);
            // Only the row whose id matches the adapter's checkedHouseworkId shows the checked
            // icon; every other row shows the unchecked one.
            if (houseworkListAdapter.checkedHouseworkId == id) {
                mIvItemCheckedRadiobtn.setImageResource(R.mipmap.housework_checked_icon);
            } else {
                mIvItemCheckedRadiobtn.setImageResource(R.mipmap.housework_unchecked_icon);
            }
            mIvBtnReduceTime.setTag(data);
            mIvBtnAddTime.setTag(data);

        }
    }

}
