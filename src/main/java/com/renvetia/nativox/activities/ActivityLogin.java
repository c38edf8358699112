/*
 * Hosts the login screen and turns an opened Facebook session into an app login. A
 * UiLifecycleHelper wraps the Facebook session, and each lifecycle callback forwards to it; its
 * status callback calls onSessionStateChange, which, on an opened session, fetches the Graph "/me"
 * user and passes it to loginFacebook. loginFacebook sends the user's id, email, name and access
 * token to the app server through NVRESTClient. A successful reply is stored in
 * NVPreferencesManager and categories are loaded, and only then does ActivityMain start and this
 * activity finish. On start it also shows a server-down dialog when a stored flag is set.
 */
package com.renvetia.nativox.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.parse.ParsePush;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.fragments.FragmentTryOut;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.network.NVRESTClient;
import com.renvetia.nativox.utils.Utils;
import com.renvetia.nativox.utils.ViewUtils;

import java.util.List;

import retrofit.RetrofitError;

public class ActivityLogin extends FragmentActivity {

    /**
     * Created in onCreate with the status callback; the lifecycle methods below each forward to it
     * so the Facebook session state is kept and restored with this activity.
     */
    private UiLifecycleHelper uiHelper;

    /**
     * Receives Facebook session state changes and hands them to onSessionStateChange, which acts
     * only on opened states.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.drawable.activity_background);
        setContentView(R.layout.activity_login);

        // Only on phones set Orientation to portrait
        if (!ViewUtils.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The helper gets savedInstanceState so it can restore the session after the activity is
        // recreated.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        // After recreation the container already holds its restored fragment, so the try-out
        // fragment is added only when the container is empty; adding it again would stack a second
        // copy.
        if (getSupportFragmentManager().findFragmentById(R.id.container_login) == null) {
            boolean toLogin=false;
            boolean toRegister=false;
            //If the activity start with login or register screens
            if(getIntent().getExtras()!=null){
               toLogin =  getIntent().getExtras().getBoolean("toLogin");
                toRegister = getIntent().getExtras().getBoolean("toRegister");
            }

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container_login, FragmentTryOut.newInstance(toLogin,toRegister), "fragmentTryOut")
                    .commit();
        }

        //Server down dialog
        if(NVPreferencesManager.getServerDownError()){
            // The flag is cleared before the dialog is built, so the message shows once per stored
            // error and not again when onCreate runs after rotation.
            NVPreferencesManager.setServerDownError(false);
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setMessage(getResources().getString(R.string.error_server_down_message))
                    .setPositiveButton(R.string.error_server_down_button_mesage, new DialogInterface.OnClickListener() {
                        // The button records a "Dialog Conection Error" analytics event labelled
                        // Anonymous, then opens a fixed web address with ACTION_VIEW.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //GOTO Twitter
                            Uri uri = Uri.parse("http://twitter.com/example_app ");
                            Intent msgIntent = new Intent(Intent.ACTION_VIEW, uri);
                            Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("Dialog Conection Error")
                                    .setAction("Push to information")
                                    .setLabel("Anonymous")
                                    .build());
                            startActivity(msgIntent);
                        }
                    });
            AlertDialog alert = build.create();
            alert.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Any state that reports isOpened starts a new user fetch; closed or failed states and the
     * exception are ignored.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            getFacebookUser();
        }
    }

    /**
     * Shows a non-cancellable progress dialog while the Graph "/me" object for the active session
     * is requested. The callback dismisses the dialog before it checks the response, then either
     * passes the graph object to loginFacebook or shows the error text.
     */
    private void getFacebookUser() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Request(Session.getActiveSession(), "/me", null, HttpMethod.GET, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                progressDialog.dismiss();

                if (response.getError() == null) {
                    loginFacebook(response.getGraphObject());
                } else {
                    Toast.makeText(NVApplication.getAppContext(), response.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }).executeAsync();
    }

    /**
     * Sends the Facebook identity to the app server and, on success, stores the returned session.
     * The Graph "name" value is passed for two parameters. "email" may be absent, in which case
     * null is sent.
     */
    private void loginFacebook(GraphObject graphObject) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        String email ;
        if (graphObject.getProperty("email") != null) {
            email = graphObject.getProperty("email").toString();
        } else {
            email = null;
        }

        // A final copy is needed because the anonymous callback below reads the email after this
        // method has returned.
        final String userEmail = email;

        NVRESTClient.getService().loginFacebook(
                graphObject.getProperty("id").toString(),
                email,
                graphObject.getProperty("name").toString(),
                graphObject.getProperty("name").toString(),
                Session.getActiveSession().getAccessToken(),
                NVPreferencesManager.getISOLanguage(),
                new retrofit.Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject jsonObject, retrofit.client.Response response) {
                        // The token, user id, name and remaining time come from the server
                        // response; the login is recorded as coming from Facebook.
                        NVPreferencesManager.getEditor()
                                .putString("token", jsonObject.get("token").getAsString())
                                .putString("user_id", jsonObject.get("id_usuario").getAsString())
                                .putString("user_name", jsonObject.get("nombre").getAsString())
                                .putInt("user_logged_from", NVPreferencesManager.LoggedFrom.LOGGED_FROM_FACEBOOK)
                                .putInt("remain_time", jsonObject.get("tiempo_restante").getAsInt())
                                .apply();

                        // The email is written separately and only when Facebook returned one, so
                        // a missing email leaves any stored value untouched.
                        if (userEmail != null) {
                            NVPreferencesManager.getEditor().putString("user_email", userEmail).apply();
                        }
                        // ActivityMain starts only when the category load reports no error;
                        // otherwise the user stays here with a toast, while the server login
                        // written above remains stored.
                        NVPreferencesManager.getCategories(new NVPreferencesManager.NVPreferencesListener() {
                            @Override
                            public void onGetCategories(List<Category> categories, Error error) {
                                // The malformed-JSON counter that ActivityMain raises is reset on
                                // every completed load, whether or not the load failed.
                                NVPreferencesManager.setTriesMalformed(0);
                                progressDialog.dismiss();

                                if (error == null) {
                                    Intent intent = new Intent(ActivityLogin.this, ActivityMain.class);
                                    // With CLEAR_TOP, an ActivityMain already in the task is
                                    // reused with the activities above it closed, instead of a
                                    // second copy being stacked; finish then removes this screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    finish();
                                } else {
                                    Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // The push subscription and its analytics event run only while the stored
                        // flag is unset; the flag is set afterwards, so later logins skip this
                        // block. This block runs right after the category request starts and does
                        // not wait for it.
                        if(!NVPreferencesManager.getSubscribed("subscribed_app_usuario_ha_logueado")){
                            ParsePush.subscribeInBackground(NVApplication.getAppContext().getResources().getString(R.string.app_usuario_ha_logueado));
                            Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("Login")
                                    .setAction("Subscribe")
                                    .setLabel(NVApplication.getAppContext().getResources().getString(R.string.app_usuario_ha_logueado))
                                    .build());
                            NVPreferencesManager.setSubscribed("subscribed_app_usuario_ha_logueado", true);
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On server failure the Facebook side is logged out through Utils, and
                        // nothing from this login is written to preferences.
                        Utils.facebookLogout(ActivityLogin.this);
                        progressDialog.dismiss();
                        Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Pops the top back-stack entry and returns to the fragment shown before it; with an empty
     * back stack nothing changes.
     */
    public void skipTutorial(View v) {
        getSupportFragmentManager().popBackStack();
    }
}
