/*
 * Shows a borderless, untitled first-time dialog whose header greets the user by first name. It
 * also holds helpers that reopen the main activity on its cart tab and format the remaining time
 * as mm:ss.
 */
package com.renvetia.nativox.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.customs.NVDialogFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;

public class FragmentFirstTime extends NVDialogFragment {

	public static FragmentFirstTime newInstance() {
		FragmentFirstTime frag = new FragmentFirstTime();
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_first_time);

		TextView textFirstTimeHeader = (TextView) dialog.findViewById(R.id.textview_first_time_header);
		// Replaces USER_NAME with the text before the first space of the stored user name, so a
		// two-word name yields only its first word.
		textFirstTimeHeader.setText(getActivity().getResources().getString(R.string.first_time_message_header).replace("USER_NAME", NVPreferencesManager.getUserName().split(" ")[0]));

		return dialog;
	}

	private void toCart(){
		Intent i = new Intent(getActivity(), ActivityMain.class);
		// CLEAR_TOP together with the tab_option extra brings the main activity forward on its
		// cart tab, and the current activity is then finished.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Bundle b = new Bundle();
		b.putInt("tab_option", ActivityMain.CART);
		i.putExtras(b);

		startActivity(i);
		getActivity().finish();
	}

	/**
	 * Formats the stored remaining seconds as zero-padded mm:ss, so 125 gives 02:05; a negative
	 * seconds part is clamped to 0, so -5 gives 00:00.
	 */
	private String CurrentTime()
	{
		int total = NVPreferencesManager.getRemainTime();

		int min = total/60;
		int sec = (total - (min*60));

		if(sec<0){
			sec = 0;
		}

		String ret_min = "";
		String ret_sec = "";
		if(min<10){
			ret_min = "0"+min;
		} else {
			ret_min = ""+min;
		}

		if(sec<10){
			ret_sec = "0"+sec;
		} else {
			ret_sec = ""+sec;
		}

		return ret_min+":"+ret_sec;
	}

}
