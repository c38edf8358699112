/*
 * Classifies the active network into the integer levels declared below. The levels rise from
 * NOT_CONNECTED (0) to WIFI (6), so callers can compare them numerically. The context-taking
 * methods fetch the active NetworkInfo and handle the null or disconnected cases. The
 * type-and-subtype methods do the mapping itself.
 */
package com.renvetia.nativox.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Connectivity {
	public final static int NOT_CONNECTED = 0;
	public final static int LOW_SPEED = 1;
	public final static int _2G = 2;
	public final static int _3G = 3;
	public final static int _4G = 4;
	public final static int HIGH_SPEED = 5;
	public final static int WIFI = 6;

	/**
	 * Get the network info
	 */
	public static NetworkInfo getNetworkInfo(Context context) {
		// getActiveNetworkInfo returns null when no network is active, and every caller in this
		// class checks for that.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo networkInfo = Connectivity.getNetworkInfo(context);
		return (networkInfo != null && networkInfo.isConnected());
	}

	public static boolean isConnectedWifi(Context context) {
		NetworkInfo networkInfo = Connectivity.getNetworkInfo(context);
		return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isConnectedMobile(Context context) {

		NetworkInfo networkInfo = Connectivity.getNetworkInfo(context);
		return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	public static boolean isConnectedFastBool(Context context) {
		NetworkInfo networkInfo = Connectivity.getNetworkInfo(context);
		return (networkInfo != null && networkInfo.isConnected() && Connectivity.isConnectionFastBool(networkInfo.getType(), networkInfo.getSubtype()));
	}

	/**
	 * A missing or disconnected network returns 0 without looking at the type.
	 */
	public static int isConnectedFast(Context context) {
		NetworkInfo networkInfo = Connectivity.getNetworkInfo(context);
		if (networkInfo == null || !networkInfo.isConnected())
			return Connectivity.NOT_CONNECTED;
		return Connectivity.isConnectionFast(networkInfo.getType(), networkInfo.getSubtype());
	}

	public static boolean isConnectionFastBool(int type, int subType) {
		// Only HSPAP (4), LTE (5) and WiFi (6) pass. The 3G subtypes return 3 and fail the test.
		return _4G <= Connectivity.isConnectionFast(type, subType);
	}

	public static int isConnectionFast(int type, int subType) {
		// Connected types other than WiFi or mobile, such as Ethernet, fall to the final return
		// and count as NOT_CONNECTED.
		if (type == ConnectivityManager.TYPE_WIFI) {
			return WIFI;
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			// Only these subtypes get a specific level, and every other mobile subtype falls
			// through to LOW_SPEED.
			switch (subType) {
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return LOW_SPEED;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return _3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return HIGH_SPEED;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return _4G;
			}
			// Any other mobile subtype counts as low speed
			return LOW_SPEED;
		}
		return NOT_CONNECTED;
	}
}
