/*
 * Dialog fragment base class that reports analytics through the application's shared tracker.
 * sendEvent sends an event hit. Each time a dialog resumes, it sets the screen name to the runtime
 * subclass's simple name and sends a screen view.
 */
package com.renvetia.nativox.analytics;

import android.support.v4.app.DialogFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvetia.nativox.customs.NVApplication;

public class EventDialogFragment extends DialogFragment {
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
		// getClass gives the concrete subclass, so each dialog type is reported under its own
		// name.
		t.setScreenName(getClass().getSimpleName());
		t.send(new HitBuilders.AppViewBuilder().build());
	}
}
