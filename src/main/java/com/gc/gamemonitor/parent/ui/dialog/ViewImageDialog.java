/*
 * Shows the image at a URL full screen in a zoomable TouchImageView overlay placed on the
 * activity's content view. Glide loads the image into the view after construction. A tap on the
 * image or on the surrounding root closes the overlay and then notifies the optional listener.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.ui.views.TouchImageView;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class ViewImageDialog
{
	private Activity				activity;
	private View					mDialogView;
	private OnClickListener			mOnClickListener;
	private TouchImageView			mTivViewImage;
	private String					imgUrl;

	public ViewImageDialog(Activity activity, String imgUrl)
	{
		this.activity = activity;
		this.imgUrl = imgUrl;
		mDialogView = CommonUtils.inflateView(R.layout.dialog_view_image);
		findViews(mDialogView);
		initData();
		initListener(mDialogView);
	}

	private void findViews(View view)
	{
		mTivViewImage = (TouchImageView) view.findViewById(R.id.tiv_view_image);
	}

	private void initData()
	{
		// The load is posted to the view's queue, so Glide starts later on the main thread rather
		// than inside the constructor.
		mTivViewImage.post(new Runnable() {
			@Override
			public void run()
			{
				Glide.with(CommonUtils.getContext()).load(imgUrl).into(mTivViewImage);
			}
		});
	}

	/**
	 * The parameter hides the field of the same name; the constructor passes that field, so both
	 * refer to the same root view.
	 */
	private void initListener(View mDialogView)
	{
		mTivViewImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				closeDialog();
			}
		});
		mDialogView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				closeDialog();
			}
		});
	}

	/**
	 * Removes the view first, so the listener runs with the overlay already gone.
	 */
	private void closeDialog()
	{
		dismiss();
		if (mOnClickListener != null)
		{
			mOnClickListener.onClick();
		}
	}

	public void showDialog()
	{
		activity.addContentView(mDialogView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void dismiss()
	{
		ViewGroup layout = (ViewGroup) mDialogView.getParent();
		layout.removeView(mDialogView);
	}

	public void setOnClickListener(OnClickListener listener)
	{
		this.mOnClickListener = listener;
	}

	public interface OnClickListener
	{
		void onClick();
	}
}
