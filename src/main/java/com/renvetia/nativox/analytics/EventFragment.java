/*
 * Fragment base class that reports analytics through the application's shared tracker, and also
 * defines three string constants for subclasses. sendEvent sends a category, action and label as
 * an event hit. Each resume sets the screen name to the runtime subclass's simple name and sends a
 * screen view.
 */
package com.renvetia.nativox.analytics;

import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvetia.nativox.customs.NVApplication;

public class EventFragment extends Fragment {
	public static final String GENERIC = "generic";
	public static final String CART = "cart";
	public static final String LESSONS = "lessons";

	/**
	 * Each call fetches the shared tracker, so NVApplication must already have run onCreate and
	 * stored its context.
	 */
	public void sendEvent(String category, String action, String label) {
		Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);

		t.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.build());
	}

	@Override
	public void onResume() {
		super.onResume();

		Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
		t.setScreenName(getClass().getSimpleName());
		t.send(new HitBuilders.AppViewBuilder().build());
	}
}
