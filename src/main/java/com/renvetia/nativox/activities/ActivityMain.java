/*
 * Hosts the main screen in a FragmentMain and keeps account state in step with the server.
 * onCreate sends users who are neither anonymous nor logged in to ActivityLogin. Otherwise it sets
 * up billing, the main fragment and EventBus registration, and schedules two daily alarms for
 * PingRemainTimeService while a stored flag is unset. Each onResume fetches user data and raises
 * the stored remaining time when the server reports more. Bus events restart an activity on
 * network or malformed-JSON errors, and onDestroy releases billing, unregisters from the bus and
 * clears the anonymous flag.
 */
package com.renvetia.nativox.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.parse.ParseAnalytics;
import com.renvetia.nativox.HandlerError.NativoxErrors;
import com.renvetia.nativox.HandlerError.NativoxEvents;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.fragments.FragmentMain;
import com.renvetia.nativox.fragments.FragmentRegister;
import com.renvetia.nativox.managers.BillingProcessorManager;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.managers.ShoppingCartManager;
import com.renvetia.nativox.models.UserData;
import com.renvetia.nativox.network.NVRESTClient;
import com.renvetia.nativox.services.PingRemainTimeService;
import com.renvetia.nativox.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityMain extends FragmentActivity {

    /**
     * Tab positions for selectTab, which forwards them to FragmentMain.setCurrentItem.
     */
    public static final int HOME = 0, PROFILE = 1, COURSES = 2, CART = 3;

    private FragmentMain fragmentMain;
    /**
     * Delivers NativoxEvents and NativoxErrors posts to the onEvent methods below while this
     * activity is registered.
     */
    private EventBus bus = EventBus.getDefault();

    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume for a stored user id, so returning to the app refreshes the
        // remaining time. The server value can only raise the local one: with 300 stored and 500
        // from the server, 500 is stored; with 200 from the server, 300 stays.
        if(NVPreferencesManager.getUserId()!= null){
            NVRESTClient.getService().getUserData(NVPreferencesManager.getUserId(), NVPreferencesManager.getToken(), new Callback<JsonObject>() {
                @Override
                public void success(JsonObject jsonObject, Response response) {
                    JsonElement array  = jsonObject.get("info_usuario");
                    Gson gson = new Gson();
                    UserData user = gson.fromJson(array,UserData.class);
                    if(NVPreferencesManager.getRemainTime()<user.getTiempoRestante()){
                        // Waits until no other writer holds the updateRemainTime flag, then holds
                        // the flag and the shared lock while writing, so updates of the remaining
                        // time from different places do not interleave.
                        while(NVPreferencesManager.updateRemainTime){
                            try{
                                Thread.sleep(100);
                            }catch(InterruptedException e){
                                e.printStackTrace();
                            }
                        }
                        synchronized (NVPreferencesManager.lock_remain_time) {
                            NVPreferencesManager.updateRemainTime = true;
                            NVPreferencesManager.setRemainTime(user.getTiempoRestante());
                            NVPreferencesManager.updateRemainTime = false;
                        }
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    System.out.println("Error");
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting starts before anything else, including the redirect, so failures during
        // setup are reported.
        Fabric.with(this, new Crashlytics());

        // Neither anonymous nor logged in means there is no usable account, so control passes to
        // ActivityLogin and this activity finishes without setting its layout or registering on
        // the bus.
        if (!NVPreferencesManager.isUserAnonymous() && !NVPreferencesManager.isUserLogged()) {
            startActivity(new Intent(this, ActivityLogin.class));

            finish();
        } else {
            NVApplication.setFragmentManager(getSupportFragmentManager());
            // Billing is bound here and released in onDestroy; onActivityResult relies on it to
            // handle purchase results.
            BillingProcessorManager.getInstance().initializeBilling(this, ShoppingCartManager.LICENSE_KEY);

            getWindow().setBackgroundDrawableResource(R.drawable.activity_background);
            setContentView(R.layout.activity_main);

            // Only on phones set Orientation to portrait
            if (!ViewUtils.isTablet(this)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Only a fresh start creates fragmentMain. After recreation the field takes the
            // restored fragment.
            if (savedInstanceState == null) {
                // containsKey is checked because getInt returns 0 for a missing key, which could
                // not be told apart from an explicit value of 0.
                if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("tab_option")) {
                    fragmentMain = FragmentMain.newInstance(getIntent().getExtras().getInt("tab_option"));
                } else {
                    fragmentMain = FragmentMain.newInstance();
                }

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container_main, fragmentMain, "fragmentMain")
                        .commit();

            } else {
                // The tag must match the one used in add above, or fragmentMain stays null and
                // selectTab does nothing.
                fragmentMain = (FragmentMain) getSupportFragmentManager().findFragmentByTag("fragmentMain");
            }
            bus.register(this);

            ParseAnalytics.trackAppOpened(getIntent());

            // The stored flag keeps the alarms from being rescheduled on every launch.
            if(!NVPreferencesManager.isAlarActived()){
                alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
                Intent intentUpadteUserTime = new Intent(this, PingRemainTimeService.class);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                // Only the hour changes, so the first trigger is today at 13 with the current
                // minutes and seconds; if that time has already passed the alarm fires right away
                // and then roughly once a day.
                cal.set(Calendar.HOUR_OF_DAY, 13);
                NVPreferencesManager.setAlarmActived(true);
                // Request codes 0 and 1 make two distinct PendingIntents for the same service
                // intent; with equal codes the second alarm would replace the first.
                alarmIntent = PendingIntent.getService(this, 0, intentUpadteUserTime, 0);
                // Cancelling first drops any alarm registered with this PendingIntent before it is
                // set again; RTC alarms do not wake the device.
                alarmManager.cancel(alarmIntent);
                alarmManager.setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);


                Calendar cal2 = Calendar.getInstance();
                cal2.setTimeInMillis(System.currentTimeMillis());
                // The second alarm follows the same rule at hour 19.
                cal2.set(Calendar.HOUR_OF_DAY, 19);
                NVPreferencesManager.setAlarmActived(true);
                PendingIntent alarmIntent2 = PendingIntent.getService(this, 1, intentUpadteUserTime, 0);
                alarmManager.cancel(alarmIntent2);
                alarmManager.setInexactRepeating(AlarmManager.RTC, cal2.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets each result first; only results it does not handle reach the default
        // handling.
        if (!BillingProcessorManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The anonymous marker is removed when this activity is destroyed, so anonymous use lasts
        // only for this activity's life; the tutorial is marked as viewed for every user.
        if (NVPreferencesManager.isUserAnonymous()) {
            NVPreferencesManager.getEditor().remove("anonymous").apply();
        }
        NVPreferencesManager.getEditor().putBoolean("user_viewed_tutorial", true).apply();

        BillingProcessorManager.getInstance().releaseBilling();

        bus.unregister(this);
    }

    /**
     * Does nothing while fragmentMain is null, for example after onCreate redirected to login.
     */
    public void selectTab(int position) {
        if (fragmentMain != null) {
            fragmentMain.setCurrentItem(position);
        }
    }

    /**
     * Shows FragmentRegister in the main container through pushFragment, so Back returns to the
     * previous fragment.
     */
    public void toLogin(View v) {
        pushFragment(FragmentRegister.newInstance());
    }

    //******************** EVENTS *****************//

    public void onEvent(NativoxEvents.ResetActivity event) {
        // Starts a new instance of the event activity's class, not that object itself, then posts
        // a network-problem toast to the UI thread from a short-lived thread.
        Intent intent = new Intent(this,event.getActivity().getClass());
        startActivity(intent);

        new Thread(){

            public void run() {
                ActivityMain.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Toast.makeText(ActivityMain.this, "Sorry, There is some problem with the network", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }.start();
    }

    public void onEvent(NativoxErrors.ErrorJsonMalformed event) {
        // The back-stack entry count is used as an index into the fragment list; with an empty
        // back stack index 0 is checked. The restart happens only when that fragment is a
        // FragmentMain: the malformed counter is raised, this activity finishes and a fresh
        // ActivityMain is started.
        int backStack = getSupportFragmentManager().getBackStackEntryCount();
        if (getSupportFragmentManager().getFragments().get(backStack) instanceof FragmentMain) {
            NVPreferencesManager.setTriesMalformed(NVPreferencesManager.getTriesMalformed() + 1);
            ActivityMain.this.finish();
            Intent intent = new Intent(this, ActivityMain.class);
            startActivity(intent);
            new Thread(){
                public void run() {

                    ActivityMain.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(ActivityMain.this, ActivityMain.this.getResources().getString(R.string.error_json_malformed_x_tries), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }.start();

        }
    }

    //******************** EVENTS *****************//

    private void pushFragment(Fragment fragment) {
        // Replaces the container's current fragment and adds the transaction to the back stack, so
        // Back reverses it; the same fade runs on enter, exit and both pop directions.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.container_main, fragment)
                .addToBackStack(null)
                .commit();
    }
}
