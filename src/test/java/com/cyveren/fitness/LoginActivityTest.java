/*
 * Logs in against the stub server. An empty password gives a prompt toast, and a wrong one gives
 * an error toast and leaves the user logged out. The right one finishes the screen and stores the
 * user's nickname.
 */
package com.cyveren.fitness;

import static com.cyveren.TestSupport.startServer;
import static com.cyveren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyveren.helper.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private static void logIn(LoginActivity activity, String name, String password) {
		((EditText) activity.findViewById(R.id.login_name)).setText(name);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login_button).performClick();
	}

	@Test
	public void signsInAgainstTheSiteAndRefusesWrongOrEmptyFields() throws Exception {
		startServer();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(activity, "chef", "");
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

		logIn(activity, "chef", "wrong");
		// A wrong login does not finish the screen, so the test waits for the error toast instead.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertFalse(UserInfo.getInstance(activity).hasLogin());

		// The login runs on another thread, so the test waits until the screen finishes before
		// reading the stored user.
		logIn(activity, "chef", "cook123");
		waitFor(activity::isFinishing);
		assertTrue(UserInfo.getInstance(activity).hasLogin());
		assertEquals("小厨娘", UserInfo.getInstance(activity).nick);
	}
}
