/*
 * Helpers for logout, signature and text hashing, a Facebook sign-out and integer checks. logOut
 * clears the app's preferences but keeps selected settings. It then removes cached categories and,
 * once that listener fires, sends the user to ActivityLogin. The overloads only fill in the
 * toLogin and toRegister flags.
 */
package com.renvetia.nativox.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.facebook.Session;
import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityLogin;
import com.renvetia.nativox.managers.NVDownloadManager;
import com.renvetia.nativox.managers.NVPreferencesManager;

import java.security.MessageDigest;

public class Utils {

	public final static float[] prizes = {0,2.69f,5.38f,8.07f,8.99f,11.68f,14.37f,17.06f,17.98f,20.67f,23.36f,26.05f,24.99f};
	public static void logOut(final Activity from, final boolean toLogin,  final boolean toRegister) {
		// The progress dialog cannot be cancelled and is dismissed only in the removeCategories
		// callback.
		final ProgressDialog progressDialog = new ProgressDialog(from);
		progressDialog.setMessage(from.getResources().getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();
		facebookLogout(from);
		NVDownloadManager.getInstance().deleteAllVideos();
		// These settings are read before the clear and written back after it, so they survive
		// logout (the email only for "remember me"). The tutorial flag is forced to true.
		boolean isUserReminded = NVPreferencesManager.isUserReminded();
		String email = NVPreferencesManager.getUserEmail();
		boolean isActived = NVPreferencesManager.isAlarActived();
		String id_session = NVPreferencesManager.getID();
		boolean isScheduledAlarm = NVPreferencesManager.isScheduledAlarms();
		String day_alarms = NVPreferencesManager.getDaysAlarms();
		String time_alarm = NVPreferencesManager.getHourAlarms();
		// The clear also drops the stored user id, token and remaining time, none of which are
		// written back.
		NVPreferencesManager.getEditor().clear().apply();
		NVPreferencesManager.getEditor().putBoolean(NVPreferencesManager.USER_REMINDED, isUserReminded).apply();
		if (isUserReminded) NVPreferencesManager.setUserEmail(email);
		NVPreferencesManager.getEditor().putBoolean(NVPreferencesManager.USER_VIEWED_TUTORIAL, true).apply();
		NVPreferencesManager.getEditor().putBoolean(NVPreferencesManager.ALARM_ACTIVED, isActived).apply();
		NVPreferencesManager.setID(id_session);
		NVPreferencesManager.setScheduledAlarms(isScheduledAlarm);
		NVPreferencesManager.setDaysAlarms(day_alarms); 
		NVPreferencesManager.setHourAlarms(time_alarm);
		
		// The screen change waits for this callback, so navigation happens only after the
		// categories are removed.
		NVPreferencesManager.removeCategories(new NVPreferencesManager.NVListener() {

			@Override
			public void onTaskEnd(Object object) {
				progressDialog.dismiss();
				Intent intent = new Intent(from, ActivityLogin.class);
				intent.putExtra("toLogin", toLogin);
				intent.putExtra("toRegister", toRegister);
				// CLEAR_TOP finishes any activities above an existing ActivityLogin in the task,
				// and from.finish closes the calling screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				from.startActivity(intent);
				from.finish();
			}
		});
	} 
	
	public static void logOut(final Activity from, final boolean toLogin) {
		logOut(from, toLogin, false);
	}
	
	/**
	 * register always passes toLogin as false.
	 */
	public static void register(final Activity from, final boolean toRegister) {
		logOut(from, false, toRegister);
	}
	
	public static void logOut(final Activity from) {
		logOut(from, false, false);
	}

	/**
	 * Obtiene el hashkey
	 * 
	 * @return hashKey
	 */
	public static String getHashKey(Context context) {

		String key = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Every signature is hashed, but key keeps only the last one. If the package lookup
			// fails, the result stays "".
			for (Signature signature : info.signatures) {
				// "SHA" is the standard algorithm alias for SHA-1.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT ends the output with a newline.
				key = new String(Base64.encode(md.digest(), Base64.DEFAULT));
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return key;

	}

	/**
	 * Returns the 40-character lowercase hex SHA-1 of the text's UTF-8 bytes, for example "abc"
	 * gives a9993e364706816aba3e25717850c26c9cd0d89d. It returns "" if hashing throws.
	 */
	public static String sha1(String plaintext) {
		MessageDigest m;
		String hashSHA1 = "";
		try {
			m = MessageDigest.getInstance("SHA-1");
			byte[] bytes = plaintext.getBytes("UTF-8");
			m.update(bytes, 0, bytes.length);
			hashSHA1 = bytesToHex(m.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hashSHA1.toLowerCase();
	}

	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// Masking with 0xFF undoes sign extension, so a byte of -1 becomes 255 and produces
			// "FF". Without it, v >>> 4 would overflow the 16-entry table.
			int v = bytes[j] & 0xFF;
			// The high nibble comes first, so 0x0A produces "0A".
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Logout from the facebook session
	 */
	public static void facebookLogout(Context context) {
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} else {
			// With no active session, one is created for this context, made active and closed at
			// once, which clears any cached token.
			session = new Session(context);
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}

	}

	/**
	 * Verify if the String is an valid integer
	 * 
	 * @param str
	 * @return true if is number, false otherwise
	 */
	public static boolean isInteger(String str) {
		boolean isInt = false;

		try {
			// parseInt accepts an optional sign and rejects decimals and values outside int range.
			// So "-12" is true, while "1.5" and "2147483648" are false, and null throws
			// NumberFormatException, giving false.
			Integer.parseInt(str);
			isInt = true;
		} catch (NumberFormatException nfe) {
			isInt = false;
		}

		return isInt;
	}
}
