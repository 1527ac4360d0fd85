/*
 * Feedback screen where the user types a note of at most 50 characters, shown by a length/50
 * counter, and sends it to the server. A successful send shows a toast and closes the screen; a
 * failed send shows a toast and keeps the text so it can be sent again.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.CommitCommentAdviceResult;
import com.gc.gamemonitor.parent.protocol.http.CommitCommentAdviceProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.ToastUtils;

public class AdviceActivity extends BaseActivity {

	private ImageView mIvBack;
	private EditText mEtAdvice;
	private FrameLayout mFlCommit;
	private TextView mTvAdviceWordcount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		findViews();
		initListener();
	}

	private void findViews() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mEtAdvice = (EditText) findViewById(R.id.et_advice);
		mFlCommit = (FrameLayout) findViewById(R.id.fl_commit);
		mTvAdviceWordcount = (TextView) findViewById(R.id.tv_advice_wordcount);
	}

	private void initListener() {
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mFlCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = mEtAdvice.getText().toString();
				// Empty text is blocked with a toast before any request is made.
				if(TextUtils.isEmpty(comment)){
					ToastUtils.shortToast("内容不能为空");
				}else {
					CommitCommentAdviceProtocol commitCommentAdviceProtocol = new CommitCommentAdviceProtocol(comment);
					commitCommentAdviceProtocol.execute(new BaseHttpProtocol.IResultExecutor<CommitCommentAdviceResult>() {
						@Override
						public void execute(CommitCommentAdviceResult dataBean, int code) {
							ToastUtils.shortToast("提交成功");
							finish();
						}

						@Override
						public void executeResultError(String errorResult,  int code) {
							ToastUtils.shortToast("提交失败");
						}


					});
				}
			}
		});

		mEtAdvice.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int length = s.length();
				// Text longer than 50 characters is cut to its first 50. That setText runs this
				// watcher again with length 50, which takes the else branch and writes "50/50"
				// once more.
				if(length > 50){
					mEtAdvice.setText(s.subSequence(0, 50));
					mTvAdviceWordcount.setText("50/50");
				}else {
					mTvAdviceWordcount.setText(length + "/50");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}
}
