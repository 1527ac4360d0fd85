/*
 * Layout that drops focus from a remembered EditText as soon as a touch passes through it. Other
 * code stores that EditText in the static focusEditText; each intercepted event clears its focus
 * and the field, and default interception then follows.
 */
package com.gc.gamemonitor.parent.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ListenClickLinearLayout extends LinearLayout {

	public static EditText focusEditText = null;

	public ListenClickLinearLayout(Context context) {
		super(context);
	}

	public ListenClickLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListenClickLinearLayout(Context context, AttributeSet attrs,
								   int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(focusEditText!=null){
			focusEditText.clearFocus();
			focusEditText=null;
		}

		// Returns the LinearLayout default, so the touch still reaches the children.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The screen goes: the static field lets go of its EditText, and so of the screen.
		if (focusEditText != null && focusEditText.getRootView() == getRootView()) {
			focusEditText = null;
		}
	}

}
