/*
 * Shows the user's saved alarms grouped by calendar day. onCreate builds the layout and title bar
 * on the UI thread. A background thread then loads the alarms from the repository, sorts them and
 * groups them into alarmsByDate, and posts updateReminds back to the UI thread to rebuild the
 * list. Each alarm row opens its recipe on tap. A long press offers viewing or deleting; deleting
 * cancels the alarm's notification, removes it from the repository and reruns update() to redraw.
 */
package com.cyveren.fitness;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveren.fitness.widget.TitleBar;
import com.cyveren.lib.net.ImageCacheProtocol;
import com.cyveren.lib.util.CalendarHelper;
import com.cyveren.recipe.bean.AlarmBean;
import com.cyveren.recipe.bean.RecipeList;
import com.cyveren.recipe.repository.AlarmRespository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class RemindActivity extends BaseActivity {

    private LinearLayout alarmViewContainer;
    /**
     * One inner list per calendar day, in date order, each holding that day's alarms in time
     * order. update() writes it and updateReminds() reads it on the UI thread.
     */
    private ArrayList<ArrayList<AlarmBean>> alarmsByDate = new ArrayList<ArrayList<AlarmBean>>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_remind);
        initUI();
        new Thread() {
            public void run() {
                update();
            }
        }.start();
    }

    private void update() {
        ArrayList<AlarmBean> alarms = AlarmRespository.getInstance(context).getAlarms();
        // Sorts by full date and time first. Collections.sort is stable, so the date-only sort
        // that follows keeps this order among alarms on the same day.
        Collections.sort(alarms, new Comparator<AlarmBean>() {
            @Override
            public int compare(final AlarmBean object1,
                    final AlarmBean object2) {
                return object1.calendar.compareTo(object2.calendar);
            }
        });

        // Orders by day alone. Example: A 18:00, B 09:00, A 08:00 (day A before day B) end up as A
        // 08:00, A 18:00, B 09:00 after the two sorts.
        Collections.sort(alarms, new Comparator<AlarmBean>() {
            @Override
            public int compare(final AlarmBean object1,
                    final AlarmBean object2) {
                return CalendarHelper
                        .compareDate(object1.calendar, object2.calendar);
            }
        });
        // current holds the previous alarm's calendar, so each alarm is compared with the one
        // before it. A new day group starts at the first alarm or whenever the day changes.
        // Example: A 08:00, A 18:00, B 09:00 yield the groups [A 08:00, A 18:00] and [B 09:00].
        Calendar current = null;
        ArrayList<AlarmBean> sameDayAlarm = null;
        // Cleared so that a rerun after a deletion rebuilds the groups instead of appending to the
        // old ones.
        alarmsByDate.clear();
        for (int i = 0; i < alarms.size(); i++) {
            AlarmBean alarm = alarms.get(i);
            if (current == null) {
                current = alarm.calendar;
            }
            if (sameDayAlarm == null || CalendarHelper
                    .compareDate(current, alarm.calendar) != 0) {
                sameDayAlarm = new ArrayList<AlarmBean>();
                alarmsByDate.add(sameDayAlarm);
            }
            sameDayAlarm.add(alarm);
            current = alarm.calendar;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                // With no alarms a toast invites the user to set some. updateReminds still runs,
                // so the container ends up empty.
                if (alarmsByDate.size() == 0) {
                    Toast.makeText(context, "您还没有设置提醒呢，快去找找想做的菜吧~",
                            Toast.LENGTH_LONG).show();
                }
                updateReminds();
            }
        });
    }

    private void initUI() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TextView centerView = (TextView) View.inflate(context,
                R.layout.v_title_text, null);
        centerView.setText(R.string.remind_title);
        titleBar.addCenterView(centerView);
        Button leftView = (Button) View.inflate(context,
                R.layout.v_title_left_button, null);
        titleBar.addLeftView(leftView);
        leftView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finish();
            }
        });
        alarmViewContainer = (LinearLayout) findViewById(R.id.remind_layout);
    }

    private void updateReminds() {
        // Removes the previous rows so each call redraws from alarmsByDate alone.
        alarmViewContainer.removeAllViews();
        for (int i = 0; i < alarmsByDate.size(); i++) {
            LinearLayout dayView = (LinearLayout) View
                    .inflate(this, R.layout.v_remind_day, null);
            ArrayList<AlarmBean> sameDayAlarms = alarmsByDate
                    .get(i);
            for (int j = 0; j < sameDayAlarms.size(); j++) {
                AlarmBean alarm = sameDayAlarms.get(j);
                // A group is created and filled in the same loop step, so it is never empty. Its
                // first alarm therefore always sets the day header, and the rest share that date.
                if (j == 0) {
                    TextView textViewDay = (TextView) dayView
                            .findViewById(R.id.remind_day);
                    textViewDay.setText(
                            CalendarHelper.getYearMonthDayString(alarm.calendar));
                }
                dayView.addView(getDayItemView(alarm));
            }
            alarmViewContainer.addView(dayView);
        }
    }

    /**
     * Builds one alarm row with the recipe title, the alarm time and the recipe photo, which
     * ImageCacheProtocol loads into the image view. Tapping opens RecipeActivity with the recipe
     * under the "recipe" extra; a long press goes to OnAlarmLongClickListener.
     */
    private View getDayItemView(final AlarmBean alarmBean) {
        final RecipeList.Recipe recipe = alarmBean.recipe;
        View timeView = View.inflate(getApplicationContext(),
                R.layout.v_remind_day_item, null);
        TextView name = (TextView) timeView.findViewById(R.id.remind_text_name);
        name.setText(recipe.title);
        TextView time = (TextView) timeView.findViewById(R.id.remind_text_time);
        time.setText(CalendarHelper.getTime(alarmBean.calendar));
        ImageView imageView = (ImageView) timeView
                .findViewById(R.id.remind_image);
        ImageCacheProtocol imgProto = new ImageCacheProtocol(this,
                recipe.photo_path);
        imgProto.startTrans(imageView);
        timeView.setLongClickable(true);
        timeView.setOnLongClickListener(new OnAlarmLongClickListener(alarmBean));
        timeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Intent intent = new Intent(RemindActivity.this,
                        RecipeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("recipe", recipe);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        return timeView;
    }

    /**
     * Holds the alarm for one row and shows a two-item menu on long press. The first item opens
     * the recipe as a tap does; the second deletes the alarm.
     */
    private class OnAlarmLongClickListener implements View.OnLongClickListener {

        private AlarmBean alarm;

        public OnAlarmLongClickListener(final AlarmBean alarm) {
            this.alarm = alarm;
        }

        @Override
        public boolean onLongClick(View v) {
            String[] menuItem = new String[] { "查看", "删除" };
            new AlertDialog.Builder(RemindActivity.this).setTitle("")
                    .setItems(menuItem, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Intent intent = new Intent(RemindActivity.this,
                                        RecipeActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("recipe", alarm.recipe);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else if (which == 1) {
                                // 取消通知
                                NotificationManager mNotificationManager = (NotificationManager) context
                                        .getSystemService(
                                                Context.NOTIFICATION_SERVICE);
                                // The alarm's requestCode serves as the notification id here, so
                                // any notification shown for this alarm is cancelled before the
                                // record itself is deleted.
                                mNotificationManager.cancel(alarm.requestCode);

                                AlarmRespository.getInstance(context)
                                        .deleteAlarm(alarm);
                                // Reloads and regroups everything from the repository so the
                                // deleted row disappears.
                                update();
                            }
                        }
                    }).show();
            // Returning true consumes the long press, so the row's tap listener does not also
            // fire.
            return true;
        }
    }

    @Override
    public void free() {
    }
}
