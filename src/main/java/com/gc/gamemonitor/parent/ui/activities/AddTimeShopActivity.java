/*
 * Lets the parent create a new time-shop item, or edit one passed in the intent under
 * TIME_SHOP_INFO, by setting a name, a cost and one tag picked from a list fetched from the
 * server. onCreate binds the views, then initData fills the form from the passed item (if any) and
 * requests the tags, which are laid out three per row; a tag whose id matches the edited item's
 * tag starts selected. The handlers share state: defaultCost is kept in step with the cost field
 * by the +/- buttons and the text watcher, and checkedTagId and lastClickTag track the single
 * highlighted tag. Commit checks the name and the tag, then sends a create or an update request
 * depending on whether an item was passed in, and finishes with a result code on success.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.CreateTimeShopResult;
import com.gc.gamemonitor.parent.domain.TimeShopList;
import com.gc.gamemonitor.parent.domain.TimeShopTagList;
import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.protocol.http.CreateTimeShopProtocol;
import com.gc.gamemonitor.parent.protocol.http.GetTimeShopTagListProtocol;
import com.gc.gamemonitor.parent.protocol.http.UpdateTimeShopProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ImgUrlUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Description: 添加时间商品和修改活动界面
 */

public class AddTimeShopActivity extends BaseActivity {

	/**
	 * Intent extra key for a serializable TimeShopList.TimeShopInfo; when the extra is absent the
	 * screen works in create mode.
	 */
	public static final String TIME_SHOP_INFO = "timeShopInfo";
	private ImageView mIvBack;
	private TextView mTvCommitShop;
	private ImageView mIvReduceCost;
	private ImageView mIvAddCost;
	private EditText mEtTimeShopCost;
	/**
	 * Cost sent on commit; starts at 15 and is then replaced by the edited item's cost, by the +/-
	 * buttons and by every successful parse of the cost field.
	 */
	private int defaultCost = 15;
	private LinearLayout mLlTimeshopTagList;
	/**
	 * -1 means no tag is selected yet, and commit refuses to send while it stays -1.
	 */
	private long checkedTagId = -1;
	/**
	 * The one icon currently shown in colour, kept so that the next selection can grey it out
	 * again.
	 */
	private ImageView lastClickTag = null;
	private EditText mEtTimeShopName;
	private TimeShopList.TimeShopInfo mTimeShopInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_time_shop);
		findViews();
		initData();
		initListener();
	}

	private void findViews() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvCommitShop = (TextView) findViewById(R.id.tv_commit_shop);
		mIvReduceCost = (ImageView) findViewById(R.id.iv_btn_reduce_cost);
		mIvAddCost = (ImageView) findViewById(R.id.iv_btn_add_cost);
		mEtTimeShopCost = (EditText) findViewById(R.id.et_time_shop_cost);
		mLlTimeshopTagList = (LinearLayout) findViewById(R.id.ll_timeshop_tag_list);
		mEtTimeShopName = (EditText) findViewById(R.id.et_time_shop_name);
	}

	private void initData() {
		// The text watcher is only attached later in initListener, so this initial text does not
		// go through the parse in onTextChanged.
		mEtTimeShopCost.setText("" + defaultCost);
		// Null when the caller passed no item, which puts the whole screen into create mode.
		mTimeShopInfo = (TimeShopList.TimeShopInfo) getIntent().getSerializableExtra(TIME_SHOP_INFO);
		setTimeShopInfo();
		// Tags are requested after setTimeShopInfo so that mTimeShopInfo is already set when
		// setTagsData compares tag ids to pick the preselected tag.
		getTimeShopTagList();

	}

	/**
	 * 设置时间商品数据
	 */
	private void setTimeShopInfo() {
		if(mTimeShopInfo != null){
			String name = mTimeShopInfo.name;
			mEtTimeShopName.setText(name);
			int cost = mTimeShopInfo.cost;
			mEtTimeShopCost.setText(""+cost);
			defaultCost = cost;
		}
	}


	private void getTimeShopTagList() {
		GetTimeShopTagListProtocol getTimeShopTagListProtocol = new GetTimeShopTagListProtocol();
		getTimeShopTagListProtocol.execute(new BaseHttpProtocol.IResultExecutor<TimeShopTagList>() {
			@Override
			public void execute(TimeShopTagList dataBean, int code) {
				ArrayList<TimeShopTagList.TimeShopTagInfo> listTags = dataBean.results;

				// Each pass inflates one row and gives it the start index i; with 7 tags, rows
				// start at 0, 3 and 6, and the last row shows one tag with two empty cells.
				for(int i = 0; i< listTags.size(); i += 3){
					FrameLayout flTags = (FrameLayout) CommonUtils.inflateView(R.layout.item_timeshop_tag_list);
					setTagsData(flTags, i, listTags);
					mLlTimeshopTagList.addView(flTags);
				}
			}

			@Override
			public void executeResultError(String errorResult,  int code) {

			}

		});

	}

	/**
	 * Fills the three cells of one row from listTags[index], [index+1] and [index+2]. Each
	 * existing tag gets an icon, a name and a click listener, and is greyed unless it matches the
	 * edited item's tag, in which case it becomes the selection. Cells past the end of the list
	 * are set INVISIBLE, so they keep their layout space and the row's remaining cells stay in
	 * their column positions.
	 */
	private void setTagsData(FrameLayout flTags, int index, ArrayList<TimeShopTagList.TimeShopTagInfo> listTags) {
		FrameLayout flItemTag1 = (FrameLayout) flTags.findViewById(R.id.fl_item_tag1);
		FrameLayout flItemTag2 = (FrameLayout) flTags.findViewById(R.id.fl_item_tag2);
		FrameLayout flItemTag3 = (FrameLayout) flTags.findViewById(R.id.fl_item_tag3);

		ImageView ivTag1Icon = (ImageView) flTags.findViewById(R.id.iv_tag1_icon);
		ImageView ivTag2Icon = (ImageView) flTags.findViewById(R.id.iv_tag2_icon);
		ImageView ivTag3Icon = (ImageView) flTags.findViewById(R.id.iv_tag3_icon);

		TextView tvTag1Name = (TextView) flTags.findViewById(R.id.tv_tag1_name);
		TextView tvTag2Name = (TextView) flTags.findViewById(R.id.tv_tag2_name);
		TextView tvTag3Name = (TextView) flTags.findViewById(R.id.tv_tag3_name);

		if(index < listTags.size()){
			TimeShopTagList.TimeShopTagInfo tagInfo = listTags.get(index);
			// In create mode mTimeShopInfo is null, so every icon starts grey and checkedTagId
			// stays -1 until the user taps a tag.
			if(mTimeShopInfo != null && tagInfo.id == mTimeShopInfo.tag){
				setTagIconChecked(ivTag1Icon);
				checkedTagId = tagInfo.id;
				lastClickTag = ivTag1Icon;
			}else {
				setTagIconUnChecked(ivTag1Icon);
			}

			Glide.with(CommonUtils.getContext()).load(ImgUrlUtils.getUrl(tagInfo.avatar)).
					bitmapTransform(new CropCircleTransformation(CommonUtils.getContext())).into(ivTag1Icon);
			tvTag1Name.setText(tagInfo.name);
			flItemTag1.setVisibility(View.VISIBLE);
			flItemTag1.setOnClickListener(new CheckTagClickListener(tagInfo.id, ivTag1Icon));
		}else {
			flItemTag1.setVisibility(View.INVISIBLE);
		}

		if(index + 1 < listTags.size()){
			TimeShopTagList.TimeShopTagInfo tagInfo = listTags.get(index + 1);
			if(mTimeShopInfo != null && tagInfo.id == mTimeShopInfo.tag){
				setTagIconChecked(ivTag2Icon);
				checkedTagId = tagInfo.id;
				lastClickTag = ivTag2Icon;
			}else {
				setTagIconUnChecked(ivTag2Icon);
			}
			Glide.with(CommonUtils.getContext()).load(ImgUrlUtils.getUrl(tagInfo.avatar)).
					bitmapTransform(new CropCircleTransformation(CommonUtils.getContext())).into(ivTag2Icon);
			tvTag2Name.setText(tagInfo.name);
			flItemTag2.setVisibility(View.VISIBLE);
			flItemTag2.setOnClickListener(new CheckTagClickListener(tagInfo.id, ivTag2Icon));
		}else {
			flItemTag2.setVisibility(View.INVISIBLE);
		}

		if(index + 2 < listTags.size()){
			TimeShopTagList.TimeShopTagInfo tagInfo = listTags.get(index + 2);
			if(mTimeShopInfo != null && tagInfo.id == mTimeShopInfo.tag){
				setTagIconChecked(ivTag3Icon);
				checkedTagId = tagInfo.id;
				lastClickTag = ivTag3Icon;
			}else {
				setTagIconUnChecked(ivTag3Icon);
			}
			Glide.with(CommonUtils.getContext()).load(ImgUrlUtils.getUrl(tagInfo.avatar)).
					bitmapTransform(new CropCircleTransformation(CommonUtils.getContext())).into(ivTag3Icon);
			tvTag3Name.setText(tagInfo.name);
			flItemTag3.setVisibility(View.VISIBLE);
			flItemTag3.setOnClickListener(new CheckTagClickListener(tagInfo.id, ivTag3Icon));
		}else {
			flItemTag3.setVisibility(View.INVISIBLE);
		}

	}


	/**
	 * Unchecked tags are shown in greyscale, while checked ones have no filter.
	 */
	private void setTagIconUnChecked(ImageView ivTagIcon) {
		ColorMatrix colorMatrix = new ColorMatrix();
		//设置饱和度为 0 ，完全灰色
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
		ivTagIcon.setColorFilter(colorMatrixColorFilter);
	}

	private void setTagIconChecked(ImageView ivTagIcon) {
		// Removing the filter brings back the icon's original colours.
		ivTagIcon.setColorFilter(null);
	}

	private void initListener() {
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mIvReduceCost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clamped at zero: pressing minus at 0 gives -1, which is reset to 0. The plus
				// button has no upper bound.
				defaultCost--;
				if(defaultCost < 0){
					defaultCost = 0;
				}
				// This setText fires the watcher, which parses the same value back into
				// defaultCost.
				mEtTimeShopCost.setText("" + defaultCost);
			}
		});

		mIvAddCost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultCost++;
				mEtTimeShopCost.setText("" + defaultCost);
			}
		});

		mEtTimeShopCost.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					// Typed digits become the cost. Empty or non-numeric text makes the parse
					// throw; the exception is caught and defaultCost keeps its last value, so a
					// cleared field still commits the previous cost.
					defaultCost = Integer.parseInt(s.toString());
					LogKit.v("defaultCost:" + defaultCost);
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mTvCommitShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String timeShopName = mEtTimeShopName.getText().toString();
				// The name is checked first, then the tag, and only one toast is shown per tap.
				if(TextUtils.isEmpty(timeShopName)){
					ToastUtils.shortToast("商品名称不能为空");
				}else if(checkedTagId == -1){
					ToastUtils.shortToast("请选择商品类型");
				}else {
					// Null means create; otherwise an update is sent with the edited item's id
					// plus the same name, cost, tag and user id.
					if(mTimeShopInfo == null){

						CreateTimeShopProtocol createTimeShopProtocol = new CreateTimeShopProtocol(timeShopName, defaultCost, checkedTagId, LoginManager.userId);
						createTimeShopProtocol.execute(new BaseHttpProtocol.IResultExecutor<CreateTimeShopResult>() {
							@Override
							public void execute(CreateTimeShopResult dataBean, int code) {
								ToastUtils.shortToast("添加商品成功");
								// Both create and update return RESULT_ADD_TIME_SHOP_SUCCESSFUL so the
								// caller can tell that the list changed.
								setResult(TimeMallActivity.RESULT_ADD_TIME_SHOP_SUCCESSFUL);
								finish();
							}

							@Override
							public void executeResultError(String errorResult,  int code) {

							}

						});
					}else{
						long id = mTimeShopInfo.id;
						UpdateTimeShopProtocol updateTimeShopProtocol = new UpdateTimeShopProtocol(timeShopName, defaultCost, checkedTagId, LoginManager.userId, id);
						updateTimeShopProtocol.execute(new BaseHttpProtocol.IResultExecutor<CreateTimeShopResult>() {
							@Override
							public void execute(CreateTimeShopResult dataBean, int code) {
								ToastUtils.shortToast("修改商品成功");
								setResult(TimeMallActivity.RESULT_ADD_TIME_SHOP_SUCCESSFUL);
								finish();
							}

							@Override
							public void executeResultError(String errorResult,  int code) {

							}

						});
					}
				}
			}
		});
	}

	/**
	 * One instance per visible tag cell, holding that tag's id and icon so a tap can select it.
	 */
	private class CheckTagClickListener implements View.OnClickListener {

		private long tagId;
		private ImageView ivTagIcon;
		public CheckTagClickListener(long id, ImageView ivTagIcon) {
			this.tagId = id;
			this.ivTagIcon = ivTagIcon;
		}

		@Override
		public void onClick(View v) {
			// Keeps a single selection: the previous icon is greyed before the new one is
			// coloured. Tapping the already selected tag greys it and then colours it again, so it
			// stays selected.
			checkedTagId = tagId;
			LogKit.v("checkedTagId:" + checkedTagId);
			if(lastClickTag != null){
				setTagIconUnChecked(lastClickTag);
			}
			setTagIconChecked(ivTagIcon);
			lastClickTag = ivTagIcon;
		}
	}
}
