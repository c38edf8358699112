package com.renvetia.nativox.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.interfaces.DialogCallback;

/**
 * Prompts the user to rate the app in Google Play.
 */
public class AppRater {
	/**
	 * These are resolved when the class loads, so NVApplication must already hold its context
	 * before AppRater is first touched.
	 */
	private final static String APP_TITLE = NVApplication.getAppContext().getString(R.string.app_name); // App
																											// Name
	private final static String APP_PNAME = NVApplication.getAppContext().getPackageName();// Package
																											// Name

	// The number of days that must elapse before a prompt to review the app.
	// Always prompt on the first launch of the app.
	private final static int VAR_DAYS_UNTIL_PROMPT = 1;
	/**
	 * Zero makes the launch-count check always pass.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 0;
	// Preference variables.
	private final static String FILE_PREFERENCE_NAME = "apprater";
	private final static String PARAM_DATE_LAUNCH = "date_firstlaunch";
	private final static String PARAM_LAUNCH_COUNT = "launch_count";
	private final static String PARAM_DAYS_UNTIL_PROMPT = "days_until_prompt";
	private final static String PARAM_SHOW = "donotshowagain";
	private static DialogCallback dialogCallback = null;

	public static void app_launched(Context mContext) {
		app_launched(mContext, null);
	}

	public static void app_launched(Context mContext, DialogCallback callback) {
		dialogCallback = callback;
		// Do not run if they opt to not be bothered multiple times.
		SharedPreferences prefs = mContext.getSharedPreferences(FILE_PREFERENCE_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(PARAM_SHOW, false)) {
			return;
		}

		// Get shared preferences.
		SharedPreferences.Editor editor = prefs.edit();
		// The stored interval starts at 0, so the first launch prompts at once. After a prompt it
		// becomes VAR_DAYS_UNTIL_PROMPT.
		int days_until_prompt = prefs.getInt(PARAM_DAYS_UNTIL_PROMPT, 0);

		// Increment launch counter.
		long launch_count = prefs.getLong(PARAM_LAUNCH_COUNT, 0);
		launch_count++;
		editor.putLong(PARAM_LAUNCH_COUNT, launch_count);

		// Get date of first launch.
		Long date_firstLaunch = prefs.getLong(PARAM_DATE_LAUNCH, 0);
		// A value of 0 means the first launch has not been recorded yet.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong(PARAM_DATE_LAUNCH, date_firstLaunch);
		}

		// Wait for a minimum number of days until the user is prompted.
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// One day is 86,400,000 ms. The product is int arithmetic, so it fits up to 24 days
			// and overflows from 25 days.
			if (System.currentTimeMillis() >= date_firstLaunch + (days_until_prompt * 24 * 60 * 60 * 1000)) {
				editor.putInt(PARAM_DAYS_UNTIL_PROMPT, VAR_DAYS_UNTIL_PROMPT);
				// The new interval is saved before the dialog opens. The same editor is then
				// handed to the dialog buttons.
				editor.apply();

				showRateDialog(mContext, editor);
			}
		}

		editor.apply();
	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				// Button roles are swapped against their names: negative is "Rate" and positive is
				// "No thanks", matching the builder below.
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					// Rate clicked.
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME));
					try {
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No app store on the device: the dialog just closes.
					}
					// dialogCallback is static, so the callback passed to the most recent app_launched
					// call receives the result.
					if (AppRater.dialogCallback != null)
						AppRater.dialogCallback.callPositive();
					break;

				case DialogInterface.BUTTON_NEUTRAL:
					// Remind me later clicked.
					if (editor != null) {
						// "Later" restarts the day count from now.
						Long date_firstLaunch = System.currentTimeMillis();
						editor.putLong(PARAM_DATE_LAUNCH, date_firstLaunch);
						editor.apply();
					}
					if (AppRater.dialogCallback != null)
						AppRater.dialogCallback.callNeutral();
					break;

				case DialogInterface.BUTTON_POSITIVE:
					// No thanks clicked.
					if (editor != null) {
						// With this flag set, app_launched returns early on every later launch.
						editor.putBoolean(PARAM_SHOW, true);
						editor.apply();
					}
					if (AppRater.dialogCallback != null)
						AppRater.dialogCallback.callNegative();
					break;
				}
			}
		};

		builder.setTitle(NVApplication.getAppContext().getResources().getString(R.string.rate_app_message_Rate_option) + " " + APP_TITLE)
				.setCancelable(false)
				.setMessage(NVApplication.getAppContext().getResources().getString(R.string.rate_app_message_dialog).replace("APP_TITLE", APP_TITLE))
				.setNeutralButton(NVApplication.getAppContext().getResources().getString(R.string.rate_app_message_Later_option), dialogClickListener)
				.setPositiveButton(NVApplication.getAppContext().getResources().getString(R.string.rate_app_message_No_option), dialogClickListener)
				.setNegativeButton(NVApplication.getAppContext().getResources().getString(R.string.rate_app_message_Rate_option), dialogClickListener).show();

	}

}
