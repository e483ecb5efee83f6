/*
 * Tests SettingActivity: its title-bar about dialog, the rows that start other screens, the
 * recommended-apps grid, the login row, and the three share-service checkboxes. startedBy() clicks
 * a view and returns the short name of the activity that click would start. answer() presses a
 * button on the latest alert dialog and flushes the main looper, so state changes made in response
 * are in place before the next assertion. Where a result must survive, the test builds a new
 * SettingActivity and reads the state from that.
 */
package com.cyveren.fitness;

import static com.cyveren.TestSupport.startServer;
import static com.cyveren.TestSupport.text;
import static com.cyveren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;

import com.cyveren.helper.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private static String startedBy(SettingActivity activity, int id) {
		activity.findViewById(id).performClick();
		// The short class name takes the ".Name" form because the started activity sits in the
		// app's own package.
		return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs work the dialog button posted, so assertions see its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensItsScreensAndShowsTheRecommendedApps() throws Exception {
		startServer();
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((ViewGroup) activity.findViewById(R.id.title_bar_right_container)).getChildAt(0).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.about_title), shadowOf(about).getTitle().toString());

		assertEquals(".RemindActivity", startedBy(activity, R.id.setting_layout_remind));
		assertEquals(".FeedbackActivity", startedBy(activity, R.id.setting_layout_feedback));
		assertEquals(".MoreAppsActivity", startedBy(activity, R.id.setting_btn_tools_more));

		// The tools grid is the first child of its container; its four entries appear after
		// setup(), so the count is polled.
		GridView tools = (GridView) ((ViewGroup) activity.findViewById(R.id.setting_layout_tools_mine)).getChildAt(0);
		waitFor(() -> tools.getChildCount() == 4);
		assertEquals("天气小站", text(tools.getChildAt(0), R.id.app_name));
		assertEquals("喝水提醒", text(tools.getChildAt(3), R.id.app_name));
		tools.getChildAt(3).findViewById(R.id.app_image).performClick();
		// Tapping an icon opens a dialog titled with that entry's name, as on the more-apps
		// screen.
		assertEquals("喝水提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void theLoginRowLogsInAndOut() throws Exception {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("登录", text(activity, R.id.setting_text_login));
		assertEquals(".LoginActivity", startedBy(activity, R.id.setting_layout_login));

		UserInfo user = UserInfo.getInstance(activity);
		user.user_id = 7;
		user.nick = "小厨娘";
		user.save(activity);
		// A new activity is built so its setup reads the user just saved and shows the nickname
		// and the logout label.
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("小厨娘", text(activity, R.id.setting_text_username));
		assertEquals("登出", text(activity, R.id.setting_text_login));
		activity.findViewById(R.id.setting_layout_login).performClick();
		// Logging out needs the confirmation; after it the login state is cleared and the row goes
		// back to the login label without rebuilding the activity.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(UserInfo.getInstance(activity).hasLogin());
		assertEquals("登录", text(activity, R.id.setting_text_login));
		assertNotEquals("小厨娘", text(activity, R.id.setting_text_username));
	}

	@Test
	public void eachShareServiceAuthorizesAndRevokesOnlyWhenConfirmed() throws Exception {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		for (int id : new int[] { R.id.setting_checkbox_sina, R.id.setting_checkbox_renren, R.id.setting_checkbox_qq }) {
			CheckBox box = activity.findViewById(id);
			assertFalse(box.isChecked());
			// Checking a box authorizes at once, with no dialog.
			box.performClick();
			assertTrue(box.isChecked());

			box.performClick();
			// Unchecking asks first: the negative button keeps the box checked, the positive one
			// clears it.
			answer(DialogInterface.BUTTON_NEGATIVE);
			assertTrue(box.isChecked());

			box.performClick();
			answer(DialogInterface.BUTTON_POSITIVE);
			assertFalse(box.isChecked());
			// The fresh activity shows the box unchecked, so the revocation is stored; the loop
			// then looks up the next box in this new activity.
			activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
			assertFalse(((CheckBox) activity.findViewById(id)).isChecked());
		}
	}
}
