/*
 * Drives the shopping list screen with two recipes from the stub data already saved. It checks the
 * counts of recipe and ingredient rows and the headings. It checks that a tick is stored and shown
 * again by a new screen, that tapping a recipe opens the recipe screen, and that confirming the
 * clear empties the store and closes the screen.
 */
package com.cyveren.fitness;

import static com.cyveren.TestSupport.recipe;
import static com.cyveren.TestSupport.startServer;
import static com.cyveren.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cyveren.recipe.repository.IngredientsListRespository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IngredientsListActivityTest {

	@Test
	public void listsTheRecipesAndTheirIngredientsKeepsTicksAndEmpties() throws Exception {
		// The server is started so that any request the screen makes has something to answer it.
		startServer();
		Context app = RuntimeEnvironment.getApplication();
		IngredientsListRespository list = IngredientsListRespository.getInstance(app);
		list.saveRecipe(recipe(101));
		list.saveRecipe(recipe(102));
		IngredientsListActivity activity = Robolectric.buildActivity(IngredientsListActivity.class).setup().get();
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.ingredient_recipes_container)).getChildCount());
		assertEquals("这2道菜所需要的主料", text(activity, R.id.ingredient_major_title));
		assertEquals("这2道菜所需要的辅料", text(activity, R.id.ingredient_minor_title));
		ViewGroup major = activity.findViewById(R.id.ingredient_major_container);
		assertEquals(4, major.getChildCount());
		assertEquals(5, ((ViewGroup) activity.findViewById(R.id.ingredient_minor_container)).getChildCount());
		// The fourth major row is recipe 102's first major ingredient, whose tick is checked below
		// through the store.
		assertEquals("鲈鱼", text(major.getChildAt(3), R.id.ingredient_listitem_name));

		((CheckBox) major.getChildAt(3).findViewById(R.id.ingredientlist_checkbox)).performClick();
		assertEquals(1, list.getRecipe(102).major.get(0).checked);
		// A new screen reads the store again, which shows that the tick was saved and not only
		// drawn.
		activity = Robolectric.buildActivity(IngredientsListActivity.class).setup().get();
		major = activity.findViewById(R.id.ingredient_major_container);
		assertTrue(((CheckBox) major.getChildAt(3).findViewById(R.id.ingredientlist_checkbox)).isChecked());

		((ViewGroup) activity.findViewById(R.id.ingredient_recipes_container)).getChildAt(0).performClick();
		assertEquals(".RecipeActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());

		((ViewGroup) activity.findViewById(R.id.title_bar_right_container)).getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the clear before the store and the finishing state are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getRecipes().isEmpty());
		assertTrue(activity.isFinishing());
	}
}
