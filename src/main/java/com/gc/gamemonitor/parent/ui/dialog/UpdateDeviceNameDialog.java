/*
 * Shows a full-screen overlay for editing a device name, attached straight onto the activity's
 * content view instead of a system dialog. The constructor inflates the layout, finds the views,
 * fills the text field with the given name and wires the clicks, in that order because each later
 * step uses fields the earlier one set. The caller sets a listener and calls showDialog; OK hands
 * the edited, non-empty name to the listener and Cancel only notifies it.
 */
package com.gc.gamemonitor.parent.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

public class UpdateDeviceNameDialog
{
	private Activity				activity;
	private View					mDialogView;
	private RelativeLayout			mRlBtnCancel;
	private OnClickListener			mOnClickListener;

	private EditText				mEtDeviceName;
	private RelativeLayout			mRlBtnOk;
	private String					deviceName;

	public UpdateDeviceNameDialog(Activity activity, String deviceName)
	{
		this.activity = activity;
		this.deviceName = deviceName;
		// The overlay view is built once here and kept, so showDialog and dismiss always add and
		// remove this same instance.
		mDialogView = CommonUtils.inflateView(R.layout.dialog_update_device_name);
		findViews(mDialogView);
		initData();
		initListener(mDialogView);
	}

	private void findViews(View view)
	{
		mRlBtnCancel = (RelativeLayout) view.findViewById(R.id.rl_btn_cancel);
		mRlBtnOk = (RelativeLayout) view.findViewById(R.id.rl_btn_ok);
		mEtDeviceName = (EditText) view.findViewById(R.id.et_device_name);
	}

	private void initData()
	{
		mEtDeviceName.setText(deviceName);
	}

	private void initListener(View dialogView)
	{
		// Taps that reach the root, rather than being consumed by the buttons or the text field,
		// remove the overlay without telling the listener.
		dialogView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		// Cancel does not remove the overlay itself; with no listener set the tap has no effect.
		mRlBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (mOnClickListener != null)
				{
					mOnClickListener.cancel();
				}
			}
		});
		mRlBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{

				String deviceName = mEtDeviceName.getText().toString();
				// TextUtils.isEmpty only rejects null or zero length, so a name of just spaces
				// such as " " still reaches the listener.
				if (TextUtils.isEmpty(deviceName))
				{
					ToastUtils.shortToast("设备名称不能为空");
					return;
				}
				if (mOnClickListener != null)
				{
					mOnClickListener.ok(deviceName);
				}
			}
		});
	}

	public void showDialog()
	{
		activity.addContentView(mDialogView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Takes the parent from the view, so it relies on showDialog having attached it first.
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
		void cancel();

		void ok(String deviceName);
	}
}
