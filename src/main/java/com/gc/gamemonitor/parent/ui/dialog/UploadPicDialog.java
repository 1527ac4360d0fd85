/*
 * Offers a full-screen overlay with three choices for picking a picture: camera, album or cancel.
 * It is attached to the activity's content view by showDialog and removed from its parent by
 * dismiss. The camera and album choices call the matching listener method and then close the
 * overlay. Cancel only closes it. No click listener is set on the root, so tapping outside the
 * three choices leaves the overlay open.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class UploadPicDialog
{
	private Activity					activity;
	private View						mDialogView;
	private LinearLayout				mLlUploadAvatarFromCamera;
	private LinearLayout				mLlUploadAvatarFromAlbum;
	private LinearLayout				mLlCancelUploadAvatar;
	private OnClickListener				mOnClickListener;

	public UploadPicDialog(Activity activity)
	{
		this.activity = activity;
		mDialogView = CommonUtils.inflateView(R.layout.dialog_upload_pic);
		findViews(mDialogView);
		initListener();
	}

	private void findViews(View view)
	{
		mLlUploadAvatarFromCamera = (LinearLayout) view.findViewById(R.id.ll_upload_avatar_from_camera);
		mLlUploadAvatarFromAlbum = (LinearLayout) view.findViewById(R.id.ll_upload_avatar_from_album);
		mLlCancelUploadAvatar = (LinearLayout) view.findViewById(R.id.ll_cancel_upload_avatar);
	}

	private void initListener()
	{
		mLlUploadAvatarFromCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The listener runs while the overlay is still attached; dismiss follows, so the
				// overlay closes even when no listener is set.
				if (mOnClickListener != null)
				{
					mOnClickListener.openCamera();
				}
				dismiss();
			}
		});
		mLlUploadAvatarFromAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (mOnClickListener != null)
				{
					mOnClickListener.openAlbum();
				}
				dismiss();
			}
		});
		// Cancel has no listener callback, so the caller is not told when the user backs out.
		mLlCancelUploadAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	public void showDialog()
	{
		activity.addContentView(mDialogView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Removes the overlay from whatever parent showDialog attached it to, so it must follow a
	 * showDialog call.
	 */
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
		void openCamera();

		void openAlbum();
	}
}
