/*
 * Binds one user row in a list where one user is chosen. The choice lives in the static
 * TimeslotUserAdapter.checkedId collection and checkedUsername, which every row shares.
 * refreshView tags the frame with its user and draws the check mark from whether checkedId holds
 * that user's id. A click reads the tag and either clears the selection or replaces it; on a new
 * pick it redraws the list so the previous row loses its mark. Though checkedId is a collection,
 * this click path leaves at most one id in it, because it clears before adding.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.FamilyAllDeviceList;
import com.gc.gamemonitor.parent.ui.adapter.TimeslotUserAdapter;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class TimeslotUserHolder extends BaseListViewHolder<FamilyAllDeviceList.UserInfo> {
    private TimeslotUserAdapter mTimeslotUserAdapter;

    public TimeslotUserHolder(TimeslotUserAdapter timeslotUserAdapter) {
        mTimeslotUserAdapter = timeslotUserAdapter;
    }

    private View mRootView;
    private TextView mTvName;
    private ImageView mIvCheckedBtn;
    private View mVItemUnderline;
    private FrameLayout mFlItem;

    @Override
    public View initView() {
        mRootView = CommonUtils.inflateView(R.layout.item_timeslot_user);
        findViews(mRootView);
        initListener();
        return mRootView;
    }

    private void findViews(View view) {
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mIvCheckedBtn = (ImageView) view.findViewById(R.id.iv_checked_btn);
        mVItemUnderline = view.findViewById(R.id.v_item_underline);
        mFlItem = (FrameLayout) view.findViewById(R.id.fl_item);
    }

    private void initListener() {
        mFlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached once and finds the current user through the tag, which
                // stays null until refreshView has run.
                Object tag = v.getTag();
                if (tag != null) {
                    FamilyAllDeviceList.UserInfo userInfo = (FamilyAllDeviceList.UserInfo) tag;
                    long id = userInfo.id;

                    // The long id is boxed to Long here, and elements match by value.
                    if (TimeslotUserAdapter.checkedId.contains(id)) {
                        /*- 点击已选中的，会取消选中 -*/
                        TimeslotUserAdapter.checkedId.remove((Long) id);
                        // The name is cleared together with the id, so both say "no selection".
                        TimeslotUserAdapter.checkedUsername = "";
                        mIvCheckedBtn.setImageResource(R.mipmap.time_item_unchecked);
                    } else {
                        /*- 点击未选中的，会替换上次选中的 -*/
                        TimeslotUserAdapter.checkedId.clear();
                        // Clearing first keeps a single choice. Example: with user 3 chosen,
                        // tapping user 8 leaves only id 8 and user 8's name.
                        TimeslotUserAdapter.checkedId.add(id);
                        TimeslotUserAdapter.checkedUsername = userInfo.username;
                        mIvCheckedBtn.setImageResource(R.mipmap.time_item_checked);

                        // Without an adapter only this row's mark changes, and the previously
                        // checked row keeps its mark until it is rebound.
                        if (mTimeslotUserAdapter != null) {
                            mTimeslotUserAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        });
    }

    @Override
    public void refreshView(FamilyAllDeviceList.UserInfo data) {
        mTvName.setText(data.username);

        mFlItem.setTag(data);

        long id = data.id;
        if (TimeslotUserAdapter.checkedId.contains(id)) {
            mIvCheckedBtn.setImageResource(R.mipmap.time_item_checked);
        } else {
            mIvCheckedBtn.setImageResource(R.mipmap.time_item_unchecked);
        }

        // Example: with 3 users, positions 0 and 1 show the underline and position 2 hides it,
        // keeping its space.
        if (getCurrentPosition() < getListData().size() - 1) {
            /*如果不是最后一个条目*/
            mVItemUnderline.setVisibility(View.VISIBLE);
        } else {
            mVItemUnderline.setVisibility(View.INVISIBLE);
        }

    }

}
