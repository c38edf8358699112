/*
 * Offers a free course in return for sharing the user's affiliate link. Anonymous users get a
 * registration suggestion dialog and no data is loaded. Signed-in users trigger a request for
 * their user data behind a non-cancelable progress dialog, and the returned affiliate link is
 * written into an underlined text view. The link text and the three share buttons all lead to
 * shareMedia, which sends the link through a system chooser once the user data has arrived; the
 * buttons log an analytics event first.
 */
package com.renvetia.nativox.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.UserData;
import com.renvetia.nativox.network.NVRESTClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentFreeCourse extends NVFragment {

	/**
	 * Null until the user data request succeeds; shareMedia does nothing while it is null.
	 */
	private UserData user;
	private Button buttonPurchase;
	/**
	 * Passed to the registration suggestion dialog as its close-with-register option.
	 */
	private final static Boolean CLOSE_WITH_REGISTER = true;

	public static FragmentFreeCourse newInstance() {
		return new FragmentFreeCourse();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_free_course,container,false);

		final ImageButton compartirFacebook = (ImageButton) view.findViewById(R.id.share_facebook_nativox);
		final ImageButton compartirTwitter = (ImageButton) view.findViewById(R.id.share_twitter_nativox);
		final ImageButton compartirEmail = (ImageButton) view.findViewById(R.id.share_email_nativox);

		// Tapping the affiliate link shares it without logging an event, unlike the three buttons.
		TextView textView = (TextView) view.findViewById(R.id.enlaceAfiliado);
		textView.setClickable(true);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareMedia();
			}
		});

		compartirFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
				// Each share button logs its own action under the Free Course category, all with
				// the same label string.
				t.send(new HitBuilders.EventBuilder().setCategory("Free Course").setAction("Button compartir facebook").setLabel(NVApplication.getAppContext().getResources().getString(R.string.app_usuario_ha_comprado)).build());
				shareMedia();
			}
		});
		compartirTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder().setCategory("Free Course").setAction("Button compartir twitter").setLabel(NVApplication.getAppContext().getResources().getString(R.string.app_usuario_ha_comprado)).build());
				shareMedia();
			}
		});
		compartirEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder().setCategory("Free Course").setAction("Button compartir email").setLabel(NVApplication.getAppContext().getResources().getString(R.string.app_usuario_ha_comprado)).build());
				shareMedia();
			}
		});
		return view;
	}

	private void shareMedia()
	{
		// The affiliate link is only known once the user data has been loaded
		if(user==null){
			return;
		}
		// ACTION_SEND with text/plain offers the link to any app that accepts plain text.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, user.getEnlaceAfiliado());
		share.putExtra(Intent.EXTRA_SUBJECT, "Nativox");
		startActivity(Intent.createChooser(share, "Share"));
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

		// Anonymous users have no user data to fetch, so they are offered registration instead.
		if(NVPreferencesManager.isUserAnonymous()){
			FragmentSugestRegistration.newInstance(getActivity().getResources().getString(R.string.obtain_free_course), CLOSE_WITH_REGISTER).show(getActivity().getSupportFragmentManager(), "fragmentSugest");
		}
		else{
			final ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.loading));
			// Not cancelable, so the screen stays blocked until the request reports success or
			// failure.
			progressDialog.setCancelable(false);
			progressDialog.show();

			String userId = NVPreferencesManager.getUserId();
			String token = NVPreferencesManager.getToken();

			final Callback<JsonObject> cb = new Callback<JsonObject>()
			{
				@Override
				public void success(JsonObject jsonObject, Response response) {
					// Stops if the fragment is no longer attached, because the code below goes
					// through getActivity.
					if (!isAdded()) return;
					JsonElement userInfo = jsonObject.get("info_usuario");
					// The user object sits under the info_usuario key of the response and Gson
					// maps it into UserData.
					user = new Gson().fromJson(userInfo, UserData.class);
					((TextView) getActivity().findViewById(R.id.enlaceAfiliado)).setText(user.getEnlaceAfiliado());
					TextView text = (TextView) getActivity().findViewById(R.id.enlaceAfiliado);
					// Adds the underline flag while keeping the existing paint flags.
					text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					progressDialog.dismiss();
				}

				@Override
				public void failure(RetrofitError error) {
					if (!isAdded()) return;
					progressDialog.dismiss();
					// Shows the Retrofit error message as a short toast.
					Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			};

			// The call is asynchronous, and the callback above runs when it completes.
			NVRESTClient.getService().getUserData(userId, token, cb);
		}
	}
}
