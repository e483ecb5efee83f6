/*
 * Turns a fired alarm broadcast into a status-bar notification. It reads the Calendar and
 * AlarmBean serialized into the intent and builds a reminder text around the bean's recipe title.
 * It attaches a pending intent that opens RecipeActivity with that recipe and posts the
 * notification under the bean's requestCode. It then deletes the alarm from AlarmRespository, so
 * the alarm is not kept after it has fired.
 */
package com.cyveren.fitness;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyveren.recipe.bean.AlarmBean;
import com.cyveren.recipe.repository.AlarmRespository;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar calendar = (Calendar) intent.getSerializableExtra("calendar");
        // Both extras must be present in the broadcast, because the code dereferences calendar and
        // alarmBean without checks.
        AlarmBean alarmBean = (AlarmBean) intent.getSerializableExtra("alarmBean");
        StringBuilder sb = new StringBuilder();
        sb.append("还记得说好要做");
        sb.append(alarmBean.recipe.title);
        sb.append("嘛？");
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, sb.toString(), calendar.getTimeInMillis());
        Intent startIntent = new Intent(context, RecipeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("recipe", alarmBean.recipe);
        startIntent.putExtras(bundle);
        // requestCode serves as both the PendingIntent request code and the notification id, so
        // alarms with different codes get separate intents and notifications.
        PendingIntent pIntent = PendingIntent.getActivity(context, alarmBean.requestCode, startIntent, 0);
        notification.setLatestEventInfo(context, "豆果美食提醒", sb.toString(), pIntent);
        // Auto-cancel removes the notification once the user taps it, and the default sound plays
        // when it is posted.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND; // 提示声音
        mNotificationManager.notify(alarmBean.requestCode, notification);
        // The stored alarm is removed only after notify, so it is cleared once it has been shown.
        AlarmRespository.getInstance(context).deleteAlarm(alarmBean);
    }
}
