/*
 * Exercises RecipeActivity and the screens it leads to. Each test opens it through open() with
 * either a whole recipe or a recipe id, then clicks views and reads back text, drawables, toasts,
 * dialogs and started intents through Robolectric shadows. RecipeStepActivity and CommentActivity
 * are built by hand from the intent the click recorded, because Robolectric records started
 * intents instead of launching them. Repositories and favourite observers are reached through
 * getInstance and static calls, so a test that registers an observer removes it in a finally
 * block. Later work is polled with waitFor, and work posted to the main looper is flushed with
 * idle().
 */
package com.cyveren.fitness;

import static com.cyveren.TestSupport.recipe;
import static com.cyveren.TestSupport.startServer;
import static com.cyveren.TestSupport.text;
import static com.cyveren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyveren.helper.user.UserInfo;
import com.cyveren.recipe.bean.RecipeList;
import com.cyveren.recipe.common.FavoriteRecipesManager;
import com.cyveren.recipe.common.ModifyObserver;
import com.cyveren.recipe.repository.AlarmRespository;
import com.cyveren.recipe.repository.IngredientsListRespository;
import com.cyveren.recipe.repository.RecipeRespository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RecipeActivityTest {

	/**
	 * The repositories below are fetched with this same application context, so a test and the
	 * activity it opens read and write the same stored data.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	/**
	 * An Integer value is unboxed into the int overload, which suits the numeric recipe_id extra;
	 * any other value is cast to RecipeList.Recipe, so passing some other type throws
	 * ClassCastException before the activity is built.
	 */
	private static RecipeActivity open(String key, Object value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeActivity.class);
		if (value instanceof Integer) {
			intent.putExtra(key, (Integer) value);
		} else {
			// The recipe goes in through the Serializable overload, which is why the reminder test
			// reads it back with getSerializableExtra.
			intent.putExtra(key, (RecipeList.Recipe) value);
		}
		return Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
	}

	/**
	 * Returns the resource id the shown drawable was inflated from, so a button's state can be
	 * compared against an R.drawable constant instead of against bitmap contents.
	 */
	private static int drawable(RecipeActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsARecipeWithItsStepsAndIngredients() throws Exception {
		RecipeActivity activity = open("recipe", recipe(101));
		assertEquals("凉拌黄瓜", text(activity, R.id.recipe_name));
		assertEquals("小厨娘", text(activity, R.id.recipe_author));
		assertEquals("黄瓜拍碎更入味。", text(activity, R.id.recipe_tips));
		assertEquals("夏天最爽口的一道凉菜。", text(activity, R.id.recipe_description_extend));
		// The image becomes visible only after loading, so visibility is polled; the progress
		// container must then already be hidden.
		waitFor(() -> activity.findViewById(R.id.image).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.progress_container).getVisibility());
		// After free() the view must not be left showing a recycled bitmap, since drawing one
		// fails at render time; a non-bitmap drawable also passes.
		activity.imageView.free();
		Drawable shown = ((ImageView) activity.findViewById(R.id.image)).getDrawable();
		assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().isRecycled());

		ViewGroup steps = activity.findViewById(R.id.recipe_steps);
		// Three steps give three rows. Row 1 shows "2." because the number shown is the index plus
		// one. The connecting line shows under every row but the last, and the last step here also
		// has no image.
		assertEquals(3, steps.getChildCount());
		assertEquals("2.", text(steps.getChildAt(1), R.id.recipe_step_num));
		assertEquals("加蒜末、醋、盐拌匀。", text(steps.getChildAt(1), R.id.recipe_step_content));
		assertEquals(View.VISIBLE, steps.getChildAt(1).findViewById(R.id.recipe_step_line).getVisibility());
		assertEquals(View.GONE, steps.getChildAt(2).findViewById(R.id.recipe_step_line).getVisibility());
		assertEquals(View.GONE, steps.getChildAt(2).findViewById(R.id.recipe_step_image).getVisibility());

		ViewGroup major = activity.findViewById(R.id.recipe_major_table);
		// Ingredients sit two to a row in left and right cells. This recipe fills two rows with
		// the right cell of the second row empty, which shows an odd trailing item leaves the
		// right cell empty.
		assertEquals(2, major.getChildCount());
		View right = major.getChildAt(0).findViewById(R.id.table_layout_right);
		assertEquals("大蒜", text(right, R.id.recipe_table_item_name));
		assertEquals("3瓣", text(right, R.id.recipe_table_item_amount));
		assertEquals(0, ((ViewGroup) major.getChildAt(1).findViewById(R.id.table_layout_right)).getChildCount());
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.recipe_minor_table)).getChildCount());
	}

	@Test
	public void fetchesTheDetailOfARecipeIdAndClosesWhenThatFails() throws Exception {
		// An id instead of a recipe makes the activity fetch the detail itself, so the name is
		// polled instead of read at once.
		RecipeActivity activity = open("recipe_id", 102);
		waitFor(() -> "清蒸鲈鱼".equals(text(activity, R.id.recipe_name)));
		// Both the tips text and its heading are hidden for this recipe, not just the text left
		// blank.
		assertEquals(View.GONE, activity.findViewById(R.id.recipe_tips).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.recipe_tips_title).getVisibility());
		// The latest dialog must have closed once the fetched detail is on screen.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// An id the server cannot answer must end with the activity finishing itself.
		RecipeActivity missing = open("recipe_id", 999);
		waitFor(missing::isFinishing);
	}

	@Test
	public void textSizeMovesBetweenItsEndsAndIsKept() throws Exception {
		RecipeActivity activity = open("recipe", recipe(101));
		Button smaller = activity.findViewById(R.id.title_recipe_btn_reduce);
		Button larger = activity.findViewById(R.id.title_recipe_btn_plus);
		// The size starts at its smallest, so the reduce button begins disabled; four presses
		// reach the largest, which disables plus and enables reduce.
		assertFalse(smaller.isEnabled());
		for (int i = 0; i < 4; i++) {
			larger.performClick();
		}
		assertFalse(larger.isEnabled());
		assertTrue(smaller.isEnabled());
		ViewGroup steps = activity.findViewById(R.id.recipe_steps);
		// At the top size the step text measures 22 pixels, compared with no tolerance.
		assertEquals(22f, ((TextView) steps.getChildAt(0).findViewById(R.id.recipe_step_content)).getTextSize(), 0);

		// A fresh activity for another recipe opens already at 22 with plus disabled, so the
		// chosen size is stored and read back, not kept per activity.
		RecipeActivity next = open("recipe", recipe(103));
		assertFalse(((Button) next.findViewById(R.id.title_recipe_btn_plus)).isEnabled());
		assertEquals(22f, ((TextView) next.findViewById(R.id.recipe_tips)).getTextSize(), 0);
	}

	@Test
	public void aTappedStepOpensAndTheStepsCanBeWalked() throws Exception {
		RecipeActivity activity = open("recipe", recipe(101));
		((ViewGroup) activity.findViewById(R.id.recipe_steps)).getChildAt(1).performClick();
		// Tapping the second step row starts an activity with position 1, the zero-based index of
		// the tapped step.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, started.getIntExtra("position", -1));

		RecipeStepActivity step = Robolectric.buildActivity(RecipeStepActivity.class, started).setup().get();
		// Position 1 of 3 shows as "2/3". Next moves to position 2, the last, which disables next;
		// two presses of prev go 2 to 1 to 0, showing "1/3" and disabling prev.
		assertEquals("2/3", text(step, R.id.step_num));
		assertEquals("加蒜末、醋、盐拌匀。", text(step, R.id.step_content));
		step.findViewById(R.id.step_next).performClick();
		assertEquals("腌十分钟即可。", text(step, R.id.step_content));
		assertFalse(step.findViewById(R.id.step_next).isEnabled());
		step.findViewById(R.id.step_prev).performClick();
		step.findViewById(R.id.step_prev).performClick();
		assertEquals("1/3", text(step, R.id.step_num));
		assertFalse(step.findViewById(R.id.step_prev).isEnabled());
	}

	@Test
	public void favouriteAsksToLogInThenTogglesAndTellsObservers() throws Exception {
		RecipeActivity activity = open("recipe", recipe(101));
		activity.findViewById(R.id.bottom_recipe_favor_cointer).performClick();
		// Without a login the favourite button only sends the user to LoginActivity and stores
		// nothing.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(RecipeRespository.getInstance(app).getRecipe(101));

		UserInfo user = UserInfo.getInstance(app);
		// Setting a user id and saving it is enough for the activity's next click to be treated as
		// logged in, without rebuilding it.
		user.user_id = 7;
		user.save(app);
		final ArrayList<String> heard = new ArrayList<String>();
		ModifyObserver observer = new ModifyObserver() {
			public void onSaved(RecipeList.Recipe recipe) {
				heard.add("saved " + recipe.cook_id);
			}

			public void onDeleted(RecipeList.Recipe recipe) {
				heard.add("deleted " + recipe.cook_id);
			}
		};
		// The observer list is static, so it must be removed in finally; otherwise a failed
		// assertion would leave it registered for later tests.
		FavoriteRecipesManager.addObserver(observer);
		try {
			activity.findViewById(R.id.bottom_recipe_favor_cointer).performClick();
			// Each click flips both the icon and the stored record: the first saves the recipe and
			// shows the focus icon, the second deletes it and restores the normal icon.
			assertEquals(R.drawable.btn_rcp_favor_focus, drawable(activity, R.id.bottom_recipe_favor_img));
			assertEquals("凉拌黄瓜", RecipeRespository.getInstance(app).getRecipe(101).title);
			activity.findViewById(R.id.bottom_recipe_favor_cointer).performClick();
			assertEquals(R.drawable.btn_rcp_favor_normal, drawable(activity, R.id.bottom_recipe_favor_img));
			assertNull(RecipeRespository.getInstance(app).getRecipe(101));
		} finally {
			FavoriteRecipesManager.deleteObserver(observer);
		}
		// Observers hear exactly one event per click and in click order: saved, then deleted.
		assertEquals("[saved 101, deleted 101]", heard.toString());
	}

	@Test
	public void shoppingListToggles() throws Exception {
		RecipeActivity activity = open("recipe", recipe(101));
		activity.findViewById(R.id.bottom_recipe_ingredient_cointer).performClick();
		// The first click adds the ingredients, shows the focus icon and writes the recipe to the
		// shopping-list repository.
		assertEquals("已将所需食材加入购物清单", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_rcp_ingredient_focus, drawable(activity, R.id.bottom_recipe_ingredient_img));
		assertNotNull(IngredientsListRespository.getInstance(app).getRecipe(101));

		// A new activity for the same recipe starts with the focus icon, so the state is read back
		// from the repository at setup; its click then removes the entry.
		RecipeActivity again = open("recipe", recipe(101));
		assertEquals(R.drawable.btn_rcp_ingredient_focus, drawable(again, R.id.bottom_recipe_ingredient_img));
		again.findViewById(R.id.bottom_recipe_ingredient_cointer).performClick();
		assertEquals("已将所需食材从购物清单删除", ShadowToast.getTextOfLatestToast());
		assertNull(IngredientsListRespository.getInstance(app).getRecipe(101));
	}

	@Test
	public void commentsListTheRecipesCommentsOrSayThereAreNone() throws Exception {
		RecipeActivity activity = open("recipe", recipe(101));
		activity.findViewById(R.id.bottom_recipe_comment_cointer).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		// CommentActivity is built from the intent the comment click recorded, so the recipe id it
		// carries is whatever RecipeActivity put there.
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, started).setup().get();
		ListView list = comments.findViewById(R.id.comment_list);
		// The adapter is set only once the comments arrive, so its presence is polled before
		// counting.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Each item is one string: author, then the comment, then the time on a second line.
		assertEquals("阿强：做了一次，很爽口！\n2026-12-01 18:30", list.getAdapter().getItem(0));

		// Recipe 102 has no comments, so the hint text is polled instead of the list.
		CommentActivity none = Robolectric.buildActivity(CommentActivity.class,
				new Intent(app, CommentActivity.class).putExtra("recipe_id", 102)).setup().get();
		waitFor(() -> "还没有评论".equals(text(none, R.id.comment_hint)));
	}

	/**
	 * Opens the share chooser and picks entry item; indexes 0 to 3 map to the services tried in
	 * order below.
	 */
	private static void share(RecipeActivity activity, int item) {
		activity.findViewById(R.id.bottom_recipe_share_cointer).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void sharesToEachService() throws Exception {
		RecipeActivity activity = open("recipe", recipe(101));
		// Sharing starts only after the recipe image is shown, so entry 0 runs against a loaded
		// recipe.
		waitFor(() -> activity.findViewById(R.id.image).getVisibility() == View.VISIBLE);
		share(activity, 0);
		// Entry 0 finishes later and is polled, while entry 1 reports success at once.
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		share(activity, 1);
		assertEquals("分享到人人网成功", ShadowToast.getTextOfLatestToast());

		share(activity, 2);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Entry 2 first asks for authorization; only after the positive button does its success
		// toast appear.
		assertEquals("请先授权", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "分享到QQ空间成功".equals(ShadowToast.getTextOfLatestToast()));

		share(activity, 3);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Entry 3 hands off to an SMS app through ACTION_SENDTO, with a body built from the recipe
		// title and a link to its page.
		assertEquals("咱今晚就吃凉拌黄瓜吧～！http://m.recipes.example/cookbook/101.html", sms.getStringExtra("sms_body"));
	}

	private static void pickMoment(Calendar moment) {
		DatePickerDialog date = null;
		TimePickerDialog time = null;
		// Flushes the looper so the pickers opened by the remind click are shown before the scan.
		shadowOf(Looper.getMainLooper()).idle();
		// Both the date and the time picker must be showing at the same time, since both are
		// picked from this single scan and used without a null check.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof DatePickerDialog && dialog.isShowing()) {
				date = (DatePickerDialog) dialog;
			} else if (dialog instanceof TimePickerDialog && dialog.isShowing()) {
				time = (TimePickerDialog) dialog;
			}
		}
		// Calendar.MONTH is zero-based, which matches what updateDate expects, so the value passes
		// through unchanged.
		date.updateDate(moment.get(Calendar.YEAR), moment.get(Calendar.MONTH), moment.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after each confirm lets the activity react to the choice before the next step.
		shadowOf(Looper.getMainLooper()).idle();
		time.updateTime(moment.get(Calendar.HOUR_OF_DAY), moment.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void remindRefusesAPastMomentAndSetsAnAlarmThatNotifiesOnce() throws Exception {
		RecipeActivity activity = open("recipe", recipe(101));
		activity.findViewById(R.id.bottom_recipe_remind_cointer).performClick();
		Calendar past = Calendar.getInstance();
		past.add(Calendar.DAY_OF_MONTH, -1);
		pickMoment(past);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.remindPoint), shadowOf(again).getMessage().toString());
		// Confirming the refusal leaves both pickers showing again, which is what the second
		// pickMoment call relies on.
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 8);
		tomorrow.set(Calendar.MINUTE, 30);
		tomorrow.set(Calendar.SECOND, 0);
		// The pickers set only the date, hour and minute, so seconds and milliseconds are zeroed
		// to make the expected trigger time match to the millisecond.
		tomorrow.set(Calendar.MILLISECOND, 0);
		pickMoment(tomorrow);
		assertEquals("设置提醒成功", ShadowToast.getTextOfLatestToast());
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(tomorrow.getTimeInMillis(), alarm.triggerAtTime);
		// The alarm is stored as well as scheduled, and exactly one exists at this point.
		assertEquals(1, AlarmRespository.getInstance(app).getAlarms().size());

		// The receiver is called directly with the pending intent's saved intent, standing in for
		// the system firing the alarm.
		new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification's tap intent reopens RecipeActivity with the same recipe, and firing
		// removes the stored alarm, so it notifies only once.
		assertEquals(RecipeActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(101, ((RecipeList.Recipe) opens.getSerializableExtra("recipe")).cook_id);
		assertTrue(AlarmRespository.getInstance(app).getAlarms().isEmpty());
	}
}
