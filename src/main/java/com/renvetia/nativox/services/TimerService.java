/*
 * A countdown service that ticks the stored remaining time down by one about every second. It
 * stops when run turns false or the time reaches 0. Each tick writes under NVPreferencesManager's
 * lock with updateRemainTime raised, so PingRemainTimeService waits rather than writing over it.
 * When the new value is a multiple of 300 and no course is purchased, the service posts to the
 * Handler's thread to show the interstitial ad, create the next one and call the registered
 * TimerCallback.
 */
package com.renvetia.nativox.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.renvetia.nativox.activities.ActivityLesson;
import com.renvetia.nativox.fragments.PLAdInterstitial;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.models.Course;

import java.util.List;

public class TimerService extends IntentService {
	public interface TimerCallback {
		public void show_dialog();
	}
	
	/**
	 * Only one listener is kept: each addCallback call replaces the previous one, and it may be
	 * null.
	 */
	private static TimerCallback listener = null;
	private static Intent intent = null;
	/**
	 * This is volatile because onDestroy writes it on another thread while the runTimer loop on
	 * the worker thread reads it.
	 */
	private volatile boolean run = true;
	/**
	 * The Handler is created when the service object is constructed, so it binds to that thread's
	 * Looper. Services are constructed on the main thread, which lets the posted Runnable touch
	 * UI.
	 */
	private Handler handler = new Handler();;
	public TimerService() {
		super("TimerService");
		
	}

	public static void startActionRunTimer(Context context) {
		if (intent == null) {
			intent = new Intent(context, TimerService.class);
			context.startService(intent);
		}
	}
	
	public static void addCallback(TimerCallback time_listerner){
		listener = time_listerner;
	}

	/**
	 * This is the only place that resets intent. onDestroy leaves it set, so startActionRunTimer
	 * starts the service again only after this has run.
	 */
	public static void stopTimer(Context context) {
		if (intent != null) {
			context.stopService(intent);
			intent = null;
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		runTimer();
	}

	private void runTimer() {
		// If the stored value is 0 or below, the loop never runs.
		int time = NVPreferencesManager.getRemainTime();
		// Cada 5 minutos se muestra la propaganda
		while (run && time > 0) {
			
			while(NVPreferencesManager.updateRemainTime)
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			
			synchronized (NVPreferencesManager.lock_remain_time) {
				
				NVPreferencesManager.updateRemainTime =  true;
				time = NVPreferencesManager.getRemainTime() - 1;
				NVPreferencesManager.setRemainTime(time);
				final boolean[] isPurcahsed = {false};
				//Checks whether any course is purchased to skip the ad
				NVPreferencesManager.getCategories(new NVPreferencesManager.NVPreferencesListener() {
					
					@Override
					public void onGetCategories(List<Category> categories, Error error) {
						if (categories != null)
							for (Category category : categories) {
								if (category != null)
									for (Course c : category.getCourses()) {
										if(c.isPurchased()){
											isPurcahsed[0] = true;
											return;
										}
									}
							}
						
					}
				});
				// For example, starting at 601, the first tick stores 600 and shows an ad, and the
				// next ad comes at 300. The final tick, which reaches 0, also satisfies the test.
				if (time % 300 == 0 && !isPurcahsed[0]){
					handler.post(new Runnable() {
							@Override
							public void run() {
								// The shown interstitial is replaced right away with a new one, so
								// the next break has an ad to display.
								ActivityLesson.interstitial.displayInterstitial();
								ActivityLesson.interstitial = new PLAdInterstitial(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
								if (listener != null)
									listener.show_dialog();
							}
						});
				}
				// The flag is cleared before the one-second sleep, so waiting writers can run
				// during it.
				NVPreferencesManager.updateRemainTime =  false;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
		run = false;

	}

	@Override
	public void onDestroy() {
		run = false;
		super.onDestroy();
	}

}
