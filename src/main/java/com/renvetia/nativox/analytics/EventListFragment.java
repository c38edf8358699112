/*
 * List fragment base class with the same analytics behaviour as the other event bases. It sends
 * event hits on request, and on each resume it records a screen view under the subclass's simple
 * name.
 */
package com.renvetia.nativox.analytics;

import android.support.v4.app.ListFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvetia.nativox.customs.NVApplication;

public class EventListFragment extends ListFragment {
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
		// The screen name is set on the shared tracker, so it stays in place for later hits until
		// another screen replaces it.
		t.setScreenName(getClass().getSimpleName());
		t.send(new HitBuilders.AppViewBuilder().build());
	}
}
