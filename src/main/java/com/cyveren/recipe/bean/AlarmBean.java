package com.cyveren.recipe.bean;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A reminder to cook a recipe at a moment; requestCode is its own, one per alarm.
 */
public class AlarmBean implements Serializable {

	public RecipeList.Recipe recipe;
	public int requestCode;
	public Calendar calendar;

	public static AlarmBean crateNew(Context context, RecipeList.Recipe recipe, Calendar calendar) {
		SharedPreferences prefs = context.getSharedPreferences("alarm", Context.MODE_PRIVATE);
		AlarmBean alarm = new AlarmBean();
		alarm.recipe = recipe;
		alarm.requestCode = prefs.getInt("next_request_code", 1);
		alarm.calendar = (Calendar) calendar.clone();
		prefs.edit().putInt("next_request_code", alarm.requestCode + 1).commit();
		return alarm;
	}
}
