/*
 * A service that shows the scheduled study-alarm notification. It does so only when the weekday in
 * the intent's "Day" extra is today and the current time is within five minutes of the stored
 * alarm hour. Starting and stopping use the same static-intent guard as the other services.
 */
package com.renvetia.nativox.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.renvetia.nativox.R;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.notifications.NativoxNotifications;

import java.util.Calendar;

public class RunNativoxService extends IntentService {
	private static Intent intent = null;
	private int hora_a_min = 60;
	private int min_a_seg = 60;
	private int seg_a_mlseg = 1000;
	private int time = 1 * min_a_seg * seg_a_mlseg;

	public RunNativoxService() {
		super("Ping Time");
	}

	public static void startActionRunTimer(Context context) {
		if (intent == null) {
			intent = new Intent(context, RunNativoxService.class);
			context.startService(intent);
		}
	}

	public static void stopServicer(Context context) {
		if (intent != null) {
			intent = new Intent(context, RunNativoxService.class);
			context.stopService(intent);
			intent = null;
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		
		// The stored alarm must look like "08:30", which gives 8 and 30. A value without a colon
		// or with non-digits throws.
		int index_hora = Integer.parseInt(NVPreferencesManager.getHourAlarms().split(":")[0].trim());
		int index_minutes = Integer.parseInt(NVPreferencesManager.getHourAlarms().split(":")[1].trim());
		// This is compared with Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday. The
		// default of -1 never matches.
		int day = intent.getIntExtra("Day",-1);
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		
		
		// The window is ±5 minutes around the alarm, across the hour: an alarm at 08:30 matches
		// 08:25–08:35, and an alarm at 08:58 matches 08:53–09:03.
		int minutes_off = (cal.get(Calendar.HOUR_OF_DAY) - index_hora) * 60 + cal.get(Calendar.MINUTE) - index_minutes;
		// The difference is not wrapped at midnight. An alarm at 23:58 checked at 00:01 gives
		// -1437, which is outside the window.
		boolean correct_minute = minutes_off <= 5 && minutes_off >= -5;
		boolean correct_day = day == cal.get(Calendar.DAY_OF_WEEK);
		
		if (correct_day && correct_minute){
			NativoxNotifications.initNotification(getBaseContext().getResources().getString(R.string.message_alarm_notification),"calendario");
			NativoxNotifications.throwNotificaction();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		intent = null;
	}
}
