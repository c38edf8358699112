/*
 * Shows a contact form that sends the user's email and message to the server, along with links to
 * the app's social pages and a hidden switch between the test and production API hosts.
 * onViewCreated looks up the views, wires every click handler and pre-fills the email from stored
 * preferences. sendFeedback validates locally, hides the keyboard, shows a progress dialog and
 * posts through the shared REST client, and its callbacks touch the views only while the fragment
 * is still added. The tap counter in count is shared between the developer button handler and
 * DeveloperDialog, which resets it.
 */
package com.renvetia.nativox.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.network.NVRESTClient;

import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentContact extends NVFragment
{
	/**
	 * Kept as fields because sendFeedback, the REST callbacks and dismissKeyboard read or clear
	 * them after onViewCreated has run.
	 */
	private EditText editTextEmail, editTextMessage;
	/**
	 * Number of taps on the developer button, read and raised by its click handler and reset by
	 * DeveloperDialog.
	 */
	private int count = 0;

	public static FragmentContact newInstance() { return new FragmentContact(); }
    
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Inflated without a parent; the returned view becomes the fragment's root.
		return inflater.inflate(R.layout.fragment_contact, null, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		editTextEmail = (EditText) view.findViewById(R.id.editTextEmail);
		editTextMessage = (EditText) view.findViewById(R.id.editTextMessage);
		Button buttonSend = (Button) view.findViewById(R.id.button_send);
        ImageButton buttonFacebook = (ImageButton) view.findViewById(R.id.share_facebook_nativox);
        ImageButton buttonTwitter = (ImageButton) view.findViewById(R.id.share_twitter_nativox);
        Button button_developer  = (Button)view.findViewById(R.id.button_developer_mode);

        // Hidden developer mode: repeated taps open the API selection dialog
        button_developer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // count starts at 0, so toasts begin on the 6th tap ("Click 5"), and
                // the 8th tap opens the dialog. Opening it resets count to 0 and the increment
                // below makes it 1, so seven more taps are needed to open it again.
                if(count >=7){
                    DeveloperDialog();
                }
                if(count>=5) {
                    Toast.makeText(getActivity(), "Click " + count, Toast.LENGTH_SHORT).show();
                }
                count++;

            }
        });
        buttonTwitter.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v)

                                               {

                                               // Sends an analytics event through the app tracker,
                                               // then hands the URL to whichever app handles
                                               // ACTION_VIEW.
                                               Uri twitter = Uri.parse("http://twitter.com/example_app ");
                                               Intent twitterIntent = new Intent(Intent.ACTION_VIEW,twitter);
                                               Tracker tracker  = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
                                               tracker.send(new HitBuilders.EventBuilder().setCategory("Dialog Conection Error").setAction("Push to information").setLabel("Anonymous").build());
                                               startActivity(twitterIntent);
                    }
                                      }

        );
        buttonFacebook.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v)

                                            {

                                                // Same flow as the Twitter button, with the Facebook
                                                // page URL.
                                                Uri facebook = Uri.parse("https://www.facebook.com/pages/Example-App/1000000000000000");
                                                Intent facebookIntent = new Intent(Intent.ACTION_VIEW,facebook);
                                                Tracker tracker  = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
                                                tracker.send(new HitBuilders.EventBuilder().setCategory("Dialog Conection Error").setAction("Push to information").setLabel("Anonymous").build());
                                                startActivity(facebookIntent);
                                            }
                                        }

        );

        buttonSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendFeedback();
			}
		});
		
		// Only an empty field is filled, so text already in the view is not overwritten by the
		// stored address.
		if (editTextEmail.getText().length() == 0) 
			editTextEmail.setText(NVPreferencesManager.getUserEmail());
	
		editTextMessage.requestFocus();
	}

	private void sendFeedback()
	{
		// Returns early when detached, because getResources and getActivity below need an attached
		// fragment.
		if (!isAdded()) return;

		String email = editTextEmail.getText().toString();
		String message = editTextMessage.getText().toString();
		
		Pattern patternEmail = Patterns.EMAIL_ADDRESS;
		
		// Checks run in order: an email rejected by Android's Patterns.EMAIL_ADDRESS shows the
		// invalid-email toast, otherwise an empty message shows the invalid-message toast, and
		// only when both pass is the request sent. A message made only of spaces has a length of
		// at least 1 and passes.
		if (!patternEmail.matcher(email).matches()) 
			Toast.makeText(NVApplication.getAppContext(), getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
		else if (message.length() < 1) 
			Toast.makeText(NVApplication.getAppContext(), getResources().getString(R.string.invalid_message), Toast.LENGTH_SHORT).show();
		else
		{
			dismissKeyboard();
			final ProgressDialog progressDialog = new ProgressDialog(getActivity());
	        progressDialog.setMessage(getResources().getString(R.string.loading));
	        progressDialog.show();
	        
			// The stored user id and token go with the form data; the JSON reply body is never
			// read.
			NVRESTClient.getService().sendFeedback(NVPreferencesManager.getUserId(),
												   NVPreferencesManager.getToken(),
												   email, message, new Callback<JsonObject>() 
			{
				@Override
				public void success(JsonObject jsonObject, Response response) 
				{
					if (!isAdded()) return;
					progressDialog.dismiss();
					// The fields are cleared only once the message has been received.
					editTextEmail.setText("");
					editTextMessage.setText("");
					Toast.makeText(NVApplication.getAppContext(), getResources().getString(R.string.thank_contact), Toast.LENGTH_SHORT).show();
					
					// After a successful send, the main activity switches back to the home tab.
					ActivityMain activityMain = (ActivityMain) getActivity();
					activityMain.selectTab(ActivityMain.HOME);
				}
				
				@Override
				public void failure(RetrofitError error)
				{
					if (!isAdded()) return;
					progressDialog.dismiss();
					// Network failures reach here with an empty message.
					Toast.makeText(NVApplication.getAppContext(), TextUtils.isEmpty(error.getMessage()) ? getResources().getString(R.string.error_server) : error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void dismissKeyboard()
	{
		// Hides the soft keyboard using the window token of each field in turn.
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editTextEmail.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(editTextMessage.getWindowToken(), 0);
	}

    // Lets the user switch between the test and the production API
    public void DeveloperDialog(){

        count = 0;
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());

            build.setMessage(getActivity().getResources().getString(R.string.message_developer_mode))
                .setPositiveButton(R.string.message_developer_mode_si, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Yes stores "api_test" and No stores "api"; either way the shared
                        // client's host becomes the base URL plus the stored value, e.g. ending in
                        // index.php/api_test, so the choice applies at once and stays in
                        // preferences. Closing the dialog without pressing a button changes
                        // nothing.
                        NVPreferencesManager.setAPI("api_test");
                        NVRESTClient.sharedClient.setHostName("https://api.example/index.php/" + NVPreferencesManager.getAPI());
                    }
                })
                .setNegativeButton(R.string.message_developer_mode_no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        NVPreferencesManager.setAPI("api");
                        NVRESTClient.sharedClient.setHostName("https://api.example/index.php/" + NVPreferencesManager.getAPI());
                    }
                });
        AlertDialog dialog = build.create();
        dialog.show();
        }

}
