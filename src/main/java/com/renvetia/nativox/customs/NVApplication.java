/*
 * Application class that sets up shared state when the process starts. It initializes Parse with
 * keys from resources, stores the application context statically, creates the analytics tracker,
 * and saves an id built from the launch time. Static accessors expose the context, a fragment
 * manager set by other code, a view-type flag and the lazily built trackers.
 */
package com.renvetia.nativox.customs;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.renvetia.nativox.R;
import com.renvetia.nativox.managers.NVPreferencesManager;

import java.util.Date;
import java.util.HashMap;

public class NVApplication extends Application {
	public static int FRAGMENT = 0;
	public static int ACTIVITY = 1;

	/**
	 * Starts as ACTIVITY (1) until setTypeView changes it.
	 */
	private static int typeView = ACTIVITY;
	private static Context context;
	private static FragmentManager fm;

	public enum TrackerName {
		APP_TRACKER
	}

	/**
	 * Holds one tracker per TrackerName, created on first request by getTracker.
	 */
	private static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public static void setTypeView(int type) {
		typeView = type;
	}

	public static int getTypeView() {
		return typeView;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Parse.initialize(this, getResources().getString(R.string.parse_id), getResources().getString(R.string.parse_client_key));

		// The context must be stored before getTracker, because getTracker reads it through
		// getAppContext.
		context = getApplicationContext();

		getTracker(TrackerName.APP_TRACKER);

		Date timestamp = new Date();
		// The id is whole seconds since the epoch, so a launch at 1,500,000,000,123 ms stores
		// "1500000000". It is rewritten on each process start.
		NVPreferencesManager.setID("" + (timestamp.getTime() / 1000));
	}

	public static void setFragmentManager(FragmentManager fragmentManager) {
		fm = fragmentManager;
	}

	public static FragmentManager getFragmentManager() {
		return fm;
	}

	public static Context getAppContext() {
		return context;
	}

	/**
	 * Synchronized, so concurrent first calls still build only one tracker per name, each
	 * configured from the app_tracker XML resource.
	 */
	synchronized public static Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			Tracker t = GoogleAnalytics.getInstance(getAppContext()).newTracker(R.xml.app_tracker);

			mTrackers.put(trackerId, t);
		}

		return mTrackers.get(trackerId);
	}
}
