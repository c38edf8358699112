/*
 * Reschedules alarms when a broadcast arrives: two daily alarms start PingRemainTimeService around
 * 13:00 and 19:00, then one weekly alarm per saved weekday starts RunNativoxService at the saved
 * time. Saved days are a dash-separated list of Calendar day-of-week numbers and the time is
 * "hour:minute".
 */
package com.renvetia.nativox.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.services.PingRemainTimeService;
import com.renvetia.nativox.services.RunNativoxService;

import java.util.Calendar;

public class NativoxBootReciever extends BroadcastReceiver {

    public NativoxBootReciever() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        dailyAlarms(context);
        String days = NVPreferencesManager.getDaysAlarms();
        String time = NVPreferencesManager.getHourAlarms();
        // Both saved strings must be non-empty; e.g. days "2-4" and time "08:30" give hour 8,
        // minute 30 and alarms for Monday and Wednesday. A time with no colon or a non-numeric day
        // throws here.
        if (lengthOk(days.length(), time.length())) {
            int hour, minute;
            hour = Integer.parseInt(time.split(":")[0].trim());
            minute = Integer.parseInt(time.split(":")[1].trim());
            if (!days.isEmpty()) {
                for(String s: days.split("-")){
                    int day = Integer.parseInt(s);
                    user_alarm(context, day, hour, minute);
                }
            }
        }
    }
    private boolean lengthOk(int days,int time){
        if(days <= 0 || time <= 0)return false;
        return true;
    }
    private void user_alarm(Context context, int day, int hour, int minute) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Only day, hour and minute are set, so seconds keep their current value. A time already
        // past this week is first due next week.
        cal.set(Calendar.DAY_OF_WEEK,day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        if (cal.getTimeInMillis() < System.currentTimeMillis())
            cal.add(Calendar.WEEK_OF_YEAR, 1);

        // Repeats weekly on the chosen day and time
        Intent intentUpadteUserTime = new Intent(context, RunNativoxService.class);
        intentUpadteUserTime.putExtra("Day", day);
        // Using the day as request code keeps one PendingIntent per weekday, so rescheduling a day
        // replaces its earlier alarm instead of adding another.
        PendingIntent alarmIntent = PendingIntent.getService(context, day, intentUpadteUserTime, 0);

        // RTC does not wake a sleeping device; the alarm is delivered when it next wakes.
        alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, alarmIntent);
    }
    private void dailyAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        Intent intentUpadteUserTime = new Intent(context, PingRemainTimeService.class);

        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(System.currentTimeMillis());
        // Only the hour is set, so minutes and seconds keep their current values, and unlike
        // user_alarm no past-time check is made.
        cal.set(Calendar.HOUR_OF_DAY, 13);
        NVPreferencesManager.setAlarmActived(true);

        // Request code 0 for the 13:00 alarm; user_alarm targets another service, so its day codes
        // do not collide with these.
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, intentUpadteUserTime, 0);

        alarmManager.setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
        Intent intentUpadteUserTime2 = new Intent(context, PingRemainTimeService.class);

        Calendar cal2 = Calendar.getInstance();

        cal2.setTimeInMillis(System.currentTimeMillis());
        cal2.set(Calendar.HOUR_OF_DAY, 19);
        NVPreferencesManager.setAlarmActived(true);

        // Distinct request code so this alarm does not replace the 13:00 one
        PendingIntent alarmIntent2 = PendingIntent.getService(context, 1, intentUpadteUserTime2, 0);
        alarmManager.setInexactRepeating(AlarmManager.RTC, cal2.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent2);

    }

}
