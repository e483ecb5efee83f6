/*
 * Stores alarm beans as JSON in the alarms table under their request codes, so saving a code again
 * replaces its row.
 */
package com.cyveren.recipe.repository;

import android.content.Context;

import com.cyveren.recipe.bean.AlarmBean;

import java.util.ArrayList;

/**
 * The reminders set and not yet fired, each under its request code.
 */
public class AlarmRespository extends JsonRespository<AlarmBean> {

	private AlarmRespository(Context context) {
		super(context, RecipeDBConfig.ALARMS, AlarmBean.class);
	}

	public static AlarmRespository getInstance(Context context) {
		return new AlarmRespository(context);
	}

	public void saveAlarm(AlarmBean alarm) {
		put(alarm.requestCode, alarm);
	}

	public void deleteAlarm(AlarmBean alarm) {
		delete(alarm.requestCode);
	}

	public ArrayList<AlarmBean> getAlarms() {
		// The alarms come in row-id order, which is the order each code was first saved.
		return list("_id", null);
	}
}
