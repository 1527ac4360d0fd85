/*
 * Receives JPush broadcasts and forwards device control commands to the child app. When a pushed
 * message's text is exactly controlDevice or unControlDevice, it re-broadcasts that text under the
 * forwardControlType extra in a receiveControlMsgFromParentApp intent. Other actions and other
 * message texts send nothing.
 */
package com.gc.gamemonitor.parent.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;

public class MessageReceiver extends BroadcastReceiver {
	private static final String FORWARD_CONTROL_TYPE = "forwardControlType";
	public static final String CONTROL_DEVICE = "controlDevice";
	public static final String UN_CONTROL_DEVICE = "unControlDevice";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogKit.v("----------------------MessageReceiver Parent------------------------");
		// The forward intent is built before the action is checked, so it is created even when
		// nothing ends up being sent.
		Intent intentForwardControl = new Intent("receiveControlMsgFromParentApp");
		// 添加匹配广播接收器的分类类别
		intentForwardControl.addCategory("com.gc.gamemonitor.child");
		Bundle bundle = intent.getExtras();
		// getAction() is compared first and the bundle is read only for JPush custom messages, so
		// other JPush actions fall through silently.
		if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
			String cmd = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			if (cmd.equals(CONTROL_DEVICE)) {
				// 设备被管制
				intentForwardControl.putExtra(FORWARD_CONTROL_TYPE, CONTROL_DEVICE);
				// Sends through the shared application context from CommonUtils rather than the
				// context passed to onReceive.
				CommonUtils.getContext().sendBroadcast(intentForwardControl);
			} else if (cmd.equals(UN_CONTROL_DEVICE)) {
				// 设备取消管制
				intentForwardControl.putExtra(FORWARD_CONTROL_TYPE, UN_CONTROL_DEVICE);
				CommonUtils.getContext().sendBroadcast(intentForwardControl);
			}
		}
	}

}
