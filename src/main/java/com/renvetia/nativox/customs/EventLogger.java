/*
 * Receives the analytics library's log output and writes every level through Log.e, using the
 * level name as the tag.
 */
package com.renvetia.nativox.customs;

import android.util.Log;

import com.google.android.gms.analytics.Logger;

public class EventLogger implements Logger {
	@Override
	public void error(Exception exception) {
		// Adding the value to "" turns a null argument into the text "null" instead of failing.
		Log.e("exception", "" + exception);
	}

	@Override
	public int getLogLevel() {
		// The reported level is always 0, and setLogLevel below ignores its argument.
		return 0;
	}

	@Override
	public void error(String message) {
		Log.e("error", "" + message);
	}

	@Override
	public void info(String message) {
		Log.e("info", "" + message);
	}

	@Override
	public void setLogLevel(int level) {

	}

	@Override
	public void verbose(String message) {
		Log.e("verbose", "" + message);
	}

	@Override
	public void warn(String message) {
		Log.e("warn", "" + message);
	}
}
