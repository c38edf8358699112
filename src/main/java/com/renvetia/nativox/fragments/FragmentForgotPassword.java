/*
 * Shows an alert dialog asking for an email address, with OK and Cancel buttons that hide the soft
 * keyboard and then call optional listeners. Focus changes on the email field drive the window's
 * soft input mode, so the keyboard shows while the field is focused. Callers register listeners
 * through the setters before the user presses a button. A null listener means the press only
 * closes the dialog.
 */
package com.renvetia.nativox.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVDialogFragment;

public class FragmentForgotPassword extends NVDialogFragment {

	private OnDialogButtonClickListener onClickPositiveButton;
	private OnDialogButtonClickListener onClickNegativeButton;

	public static FragmentForgotPassword newInstance(){
		return new FragmentForgotPassword();
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_input_email, null, false);
		final EditText editText = (EditText) alertView.findViewById(R.id.editTextEmail);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					// getDialog returns the AlertDialog built below, so its window's keyboard mode
					// follows the field's focus.
					getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}else{
					getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.app_name)
				.setMessage(R.string.forgot_password_message);
		builder.setView(alertView);
		// Add action buttons
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The keyboard is hidden first so it does not stay open after the dialog closes.
				hideKeyboard(editText);
				if(onClickPositiveButton!=null){
					// Passes this fragment and the id of the pressed button, so the listener can
					// reach the dialog it came from.
					onClickPositiveButton.onClick(FragmentForgotPassword.this, id);
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
				hideKeyboard(editText);
				if(onClickNegativeButton!=null){
					onClickNegativeButton.onClick(FragmentForgotPassword.this, id);
				}
			}
		});
		return builder.create();
	}

	public OnDialogButtonClickListener getOnClickPositiveButton() {
		return onClickPositiveButton;
	}

	public void setOnClickPositiveButton(OnDialogButtonClickListener onClickPositiveButton) {
		this.onClickPositiveButton = onClickPositiveButton;
	}

	public OnDialogButtonClickListener getOnClickNegativeButton() {
		return onClickNegativeButton;
	}

	public void setOnClickNegativeButton(
			OnDialogButtonClickListener onClickNegativeButton) {
		this.onClickNegativeButton = onClickNegativeButton;
	}

	/**
	 * Hides the keyboard tied to the field's window token; it uses getActivity, so the fragment
	 * must still be attached.
	 */
	private void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Callback for either button, receiving the dialog fragment and which button was pressed.
	 */
	public interface OnDialogButtonClickListener{
		public void onClick(DialogFragment dialog, int which);
	}
}
