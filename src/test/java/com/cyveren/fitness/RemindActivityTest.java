/*
 * Tests RemindActivity against alarms written straight into AlarmRespository through remind(). The
 * first test stores three alarms on two days out of time order, then checks that the screen groups
 * them under one heading per day, sorts entries within a day by time, opens a recipe on tap, and
 * deletes an entry through the long-press menu. The second test opens the screen with no alarms
 * stored and expects a toast and an empty layout.
 */
package com.cyveren.fitness;

import static com.cyveren.TestSupport.recipe;
import static com.cyveren.TestSupport.startServer;
import static com.cyveren.TestSupport.text;
import static com.cyveren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.cyveren.lib.util.CalendarHelper;
import com.cyveren.recipe.bean.AlarmBean;
import com.cyveren.recipe.bean.RecipeList;
import com.cyveren.recipe.repository.AlarmRespository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RemindActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Builds an alarm day days from now at hour:00 and saves it. Seconds are left as they are,
	 * which does not matter here because the screen shows only hours and minutes.
	 */
	private AlarmBean remind(int cookId, int day, int hour) throws Exception {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_MONTH, day);
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, 0);
		AlarmBean alarm = AlarmBean.crateNew(app, recipe(cookId), at);
		AlarmRespository.getInstance(app).saveAlarm(alarm);
		return alarm;
	}

	@Test
	public void listsTheAlarmsByDayAndTimeAndDeletesOne() throws Exception {
		startServer();
		remind(103, 2, 9);
		AlarmBean evening = remind(101, 1, 18);
		remind(102, 1, 8);
		RemindActivity activity = Robolectric.buildActivity(RemindActivity.class).setup().get();
		ViewGroup days = activity.findViewById(R.id.remind_layout);
		// Day groups appear after setup(), so their count is polled; the three alarms fall on days
		// 1 and 2, giving two groups.
		waitFor(() -> days.getChildCount() == 2);
		ViewGroup first = (ViewGroup) days.getChildAt(0);
		assertEquals(CalendarHelper.getYearMonthDayString(evening.calendar), text(first, R.id.remind_day));
		// The first group holds its date heading plus the two alarms on day 1, so it has three
		// children.
		assertEquals(3, first.getChildCount());
		assertEquals("清蒸鲈鱼", text(first.getChildAt(1), R.id.remind_text_name));
		// The 08:00 alarm was stored after the 18:00 one but is listed first, so entries are
		// ordered by time, not by insertion.
		assertEquals("08:00", text(first.getChildAt(1), R.id.remind_text_time));
		assertEquals("18:00", text(first.getChildAt(2), R.id.remind_text_time));
		assertEquals("番茄炒蛋", text(days.getChildAt(1), R.id.remind_text_name));

		first.getChildAt(2).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(101, ((RecipeList.Recipe) opened.getSerializableExtra("recipe")).cook_id);

		first.getChildAt(2).performLongClick();
		// Menu item 1 deletes the entry; idle() runs the posted work, after which both the
		// repository and the first group have lost one alarm.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, AlarmRespository.getInstance(app).getAlarms().size());
		assertEquals(2, ((ViewGroup) days.getChildAt(0)).getChildCount());
	}

	@Test
	public void withNoAlarmsItSaysSo() throws Exception {
		RemindActivity activity = Robolectric.buildActivity(RemindActivity.class).setup().get();
		// The toast is polled because the empty list is detected only after setup() returns.
		waitFor(() -> "您还没有设置提醒呢，快去找找想做的菜吧~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.remind_layout)).getChildCount());
	}
}
