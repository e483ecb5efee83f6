/*
 * Signs in with a name and password. Empty fields stop with a toast; otherwise the web API is
 * asked while a progress dialog is up. The answer, parsed as UserInfo, is saved on the device and
 * the screen closes, while a failure keeps the screen open with a message.
 */
package com.cyveren.fitness;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyveren.helper.user.UserInfo;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.Tools;
import com.cyveren.recipe.common.Common;
import com.cyveren.webapi.bean.Bean;
import com.cyveren.webapi.json.WebAPIException;

/**
 * Signs in to the recipe site; the user signed in is kept in UserInfo, and the screen closes.
 */
public class LoginActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_login);
		initTitleBar("登录");
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed, but the password is sent as typed, spaces included.
				login(((EditText) findViewById(R.id.login_name)).getText().toString().trim(),
						((EditText) findViewById(R.id.login_password)).getText().toString());
			}
		});
	}

	private void login(String name, String password) {
		if (Tools.isEmptyString(name) || Tools.isEmptyString(password)) {
			Toast.makeText(context, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		Common.showProgress(context, "登录中", "请稍候...");
		WebAPI.login(context, name, password).startTrans(new Protocol.OnJsonProtocolResult(UserInfo.class) {
			@Override
			public void onResult(final Bean bean) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// After the dialog is dismissed, the user is saved to the "user"
						// preferences, where UserInfo.getInstance reads user_id and nick back.
						Common.dismissProgress();
						((UserInfo) bean).save(context);
						Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Common.dismissProgress();
						// A WebAPIException carries the site's own "error" text, such as a refused
						// sign-in, so it is shown as it is; any other failure reads as a network
						// problem.
						Toast.makeText(context, e instanceof WebAPIException ? e.getMessage() : "网络状况不好",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	@Override
	public void free() {
	}
}
