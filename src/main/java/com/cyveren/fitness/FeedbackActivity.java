/*
 * Sends the user's feedback to the web API. Empty text stops with a toast; otherwise a progress
 * dialog stays up until the answer, which arrives off the UI thread. Success thanks the user and
 * closes the screen, while failure keeps it open with the text for another try.
 */
package com.cyveren.fitness;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.Tools;
import com.cyveren.recipe.common.Common;
import com.cyveren.webapi.bean.Bean;

/**
 * Sends what the user writes to the recipe site.
 */
public class FeedbackActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_feedback);
		initTitleBar("帮助反馈");
		findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so text of spaces alone counts as empty.
				send(((EditText) findViewById(R.id.feedback_text)).getText().toString().trim());
			}
		});
	}

	private void send(String content) {
		if (Tools.isEmptyString(content)) {
			Toast.makeText(context, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		Common.showProgress(context, "发送中", "请稍候...");
		WebAPI.sendFeedback(context, content).startTrans(new Protocol.OnJsonProtocolResult(Bean.class) {
			@Override
			public void onResult(Bean bean) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Common.dismissProgress();
						Toast.makeText(context, "感谢您的反馈", Toast.LENGTH_SHORT).show();
						// The answer bean has nothing to read, so reaching onResult is itself the
						// success.
						finish();
					}
				});
			}

			@Override
			public void onException(Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Common.dismissProgress();
						Toast.makeText(context, "网络状况不好", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	@Override
	public void free() {
	}
}
