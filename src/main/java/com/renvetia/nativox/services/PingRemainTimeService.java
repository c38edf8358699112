/*
 * A background service that syncs the remaining time with the server. When a user id is stored, it
 * prepares a "tiempo" notification and requests that user's data over REST. On success, updateTime
 * copies the server's remaining time into preferences and fires the notification, but only when
 * the server value is both higher than the local one and above 1, and no course is purchased.
 * Without a user id it only sends a ping and ignores the reply. It coordinates with TimerService
 * through NVPreferencesManager's updateRemainTime flag and lock_remain_time.
 */
package com.renvetia.nativox.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.models.Course;
import com.renvetia.nativox.models.UserData;
import com.renvetia.nativox.network.NVRESTClient;
import com.renvetia.nativox.notifications.NativoxNotifications;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PingRemainTimeService extends IntentService {
	/**
	 * A non-null value means a start was requested and neither stopServicer nor onDestroy has run
	 * since.
	 */
	private static Intent intent = null;
	private int hora_a_min = 60;
	private int min_a_seg = 60;
	private int seg_a_mlseg = 1000;
	private int time = 1 * min_a_seg * seg_a_mlseg;

	public PingRemainTimeService() {
		super("Ping Time");
	}

	public static void startActionRunTimer(Context context) {
		// The static intent acts as a guard, so the service is started only while the field is
		// null: until the service is stopped or destroyed.
		if (intent == null) {
			intent = new Intent(context, PingRemainTimeService.class);
			context.startService(intent);
		}
	}

	/**
	 * Builds a fresh intent naming this service class, so stopping works even though the stored
	 * intent came from another context. Clearing the field lets startActionRunTimer start it
	 * again.
	 */
	public static void stopServicer(Context context) {
		if (intent != null) {
			intent = new Intent(context, PingRemainTimeService.class);
			context.stopService(intent);
			intent = null;
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (NVPreferencesManager.getUserId() != null)
		{
			NativoxNotifications.initNotification("tiempo");
			// The result arrives in the callback, so updateTime runs after onHandleIntent may
			// already have returned.
			NVRESTClient.getService().getUserData(NVPreferencesManager.getUserId(), NVPreferencesManager.getToken(), new Callback<JsonObject>() {
	
				@Override
				public void success(JsonObject jsonObject, Response response) {
					updateTime(jsonObject);
				}
	
				@Override
				public void failure(RetrofitError error) {
					System.out.println("Error");
				}
			});
		}else
			NVRESTClient.getService().ping(new Callback<JsonObject>() {
				
				@Override
				public void success(JsonObject jsonObject, Response response) {
					
				}
				
				@Override
				public void failure(RetrofitError error) {
					
				}
			});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resetting the guard lets the next startActionRunTimer call start the service again.
		intent = null;
	}
	
	public void updateTime(JsonObject jsonObject){
		// The one-element array lets the anonymous listener set a flag that a captured local could
		// not. The return inside the loop leaves only onGetCategories, not updateTime.
		final boolean[] isPurcahsed = {false};
		//Validates if is purchased to no update remain time
		NVPreferencesManager.getCategories(new NVPreferencesManager.NVPreferencesListener() {
			@Override
			public void onGetCategories(List<Category> categories, Error error) {

				if (categories != null){
					for (Category category : categories) {
						if (category != null){
							for (Course c : category.getCourses()) {
								if(c.isPurchased()){
									isPurcahsed[0] = true;
									return;
								}
							}
						}
					}
				}
			}
		});
		
		if(isPurcahsed[0])
			return;
		
		JsonElement userInfo = jsonObject.get("info_usuario");
		// For example, local 120 and server 300 stores 300. Local 300 and server 120 changes
		// nothing, and neither does a server value of 0 or 1.
		UserData ud = new Gson().fromJson(userInfo, UserData.class);
		//If the time has updet by the user or is 0 not propagate the change
		if (NVPreferencesManager.getRemainTime() < ud.getTiempoRestante() && ud.getTiempoRestante() > 1)
		{
			// The loop polls every 100 ms until TimerService clears the flag. The write then
			// raises the flag itself, so the timer loop waits in its turn.
			while (NVPreferencesManager.updateRemainTime)
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			synchronized (NVPreferencesManager.lock_remain_time) {
				NVPreferencesManager.updateRemainTime = true;
				NVPreferencesManager.setRemainTime(ud.getTiempoRestante());
				NVPreferencesManager.updateRemainTime = false;
			}
			NativoxNotifications.throwNotificaction();
		}
		
	}
}
