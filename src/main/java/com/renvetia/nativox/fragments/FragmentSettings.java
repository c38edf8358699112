/*
 * Settings screen for the app language, the show-text option and the alarm calendar. A change to
 * the language or to show-text is saved in NVPreferencesManager, logged to the analytics tracker
 * and sent to the server by update_user_options, which builds one schedule string from the stored
 * alarm days and hour. A language change also reloads the categories through refresh. The calendar
 * row opens FragmentDialogCalendar with this fragment as its listener, and onPushBack copies the
 * alarm state back into the switch when that screen returns.
 */
package com.renvetia.nativox.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.network.NVRESTClient;

import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentSettings extends NVFragment implements FragmentDialogCalendar.OnBackPushFragment {

    private Switch switchCalendar;
    private Switch switch_show;
    private RelativeLayout calendarLayout;
    private Button buttonRefresh;
    private Button buttonLogout;
    /**
     * Makes the spinner skip the selection callback it fires when it is set up; the flag starts
     * true and is set back to true before the calendar screen opens.
     */
    private boolean first_time = true;

    public static FragmentSettings newInstance() {
        return new FragmentSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //----------------------
        // Inicialización lista drop-down Idiomas
        //----------------------
        final String[] idiomas = getActivity().getResources().getStringArray(R.array.idiomas_array);
        Spinner lista_idiomas=(Spinner)view.findViewById(R.id.spinner_language);
        ArrayAdapter<String> adapterIdiomas =
                new ArrayAdapter<String>(getActivity(), R.layout.layout_spinner, idiomas);
        lista_idiomas.setAdapter(adapterIdiomas);
        // Preselects the stored language, whose index has to match the order of idiomas_array.
        lista_idiomas.setSelection(NVPreferencesManager.getLanguageInt());
        lista_idiomas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The language is changed, saved and logged only when the position really differs
                // and this is not the setup callback. After a change, categories are reloaded.
                if (position != NVPreferencesManager.getLanguageInt() && !first_time) {
                    NVPreferencesManager.setLanguage(position);
                    Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("Settings")
                            .setAction("Change language: " + NVPreferencesManager.getLanguage())
                            .build());
                    update_user_options();
                    refresh();
                }
                // Cleared after every callback, so only the first callback after setup, or after
                // opening the calendar, is ignored.
                first_time = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        switchCalendar = (Switch)view.findViewById(R.id.settings_switch_calendar);
        switch_show = (Switch) view.findViewById(R.id.settings_switch_show_text);
        calendarLayout = (RelativeLayout)view.findViewById(R.id.calendar_layout_calendar);

        switchCalendar.setChecked(NVPreferencesManager.isScheduledAlarms());
        switch_show.setChecked(NVPreferencesManager.canShowSentence());

        switch_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
               // The event reads canShowSentence before setcanShowSentence stores the new value,
               // so it carries the previous setting.
               t.send(new HitBuilders.EventBuilder()
                       .setCategory("Settings")
                       .setAction("Switch show text: " + NVPreferencesManager.canShowSentence().toString())
                       .build());
               NVPreferencesManager.setcanShowSentence(isChecked);
               update_user_options();
           }
        });

        // Kept so that the inner click listener can register this fragment, not the listener
        // itself, with the calendar dialog.
        final FragmentSettings m_fragment = this;


        calendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentDialogCalendar calendarF = FragmentDialogCalendar.newInstance();
                calendarF.setListener(m_fragment);
                pushBackStack(calendarF);
                // Setting the flag again makes the next spinner selection callback be ignored,
                // like the initial one.
                first_time = true;
            }
        });
    }

    @Override
    public void onPushBack() {
        // Called when the calendar screen goes back; the alarms may have changed there, so the
        // switch is synced from preferences.
        switchCalendar.setChecked(NVPreferencesManager.isScheduledAlarms());
    }

    /**
     * Sends the show-text flag, the schedule and the ISO language to the server; both callbacks
     * are empty, so the result is neither reported nor retried.
     */
    public void update_user_options() {
        //Send update to server
        String week = " ";
        if(NVPreferencesManager.getDaysAlarms().length()>0) {
            // Alarm days are stored as Calendar day numbers joined by "-"; each one maps to a
            // single letter followed by a comma. A part that is not numeric makes parseInt throw.
            for (String day : NVPreferencesManager.getDaysAlarms().split("-")) {
                int dia = Integer.parseInt(day);
                if (Calendar.MONDAY == dia) {
                    week += "L";
                } else if (Calendar.TUESDAY == dia) {
                    week += "M";
                } else if (Calendar.WEDNESDAY == dia) {
                    week += "X";
                } else if (Calendar.THURSDAY == dia) {
                    week += "J";
                } else if (Calendar.FRIDAY == dia) {
                    week += "V";
                } else if (Calendar.SATURDAY == dia) {
                    week += "S";
                } else if (Calendar.SUNDAY == dia) {
                    week += "D";
                }
                week += ",";
            }
        }

        // Example: days "2-4" (Monday, Wednesday) and hour "08 : 30" build " L,X,", which the cut
        // shortens to " L,X"; the schedule sent is then " L,X 08:30". With no days, week stays " "
        // and the cut leaves "", so only " " plus the hour is sent.
        NVRESTClient.getService().usuario_guardar_opciones(
                NVPreferencesManager.canShowSentence(),
                week.substring(0, week.length()-1) + " "+ NVPreferencesManager.getHourAlarms().replace(" ", ""),
                NVPreferencesManager.getISOLanguage(),
                new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        // nothing
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // nothing
                    }
                });
    }

    /**
     * Reloads the categories behind a progress dialog that cannot be cancelled and is dismissed
     * when the listener runs; an error is shown as a toast.
     */
    public void refresh() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        NVPreferencesManager.resetCategories(new NVPreferencesManager.NVPreferencesListener() {
            @Override
            public void onGetCategories(List<Category> categories, Error error) {
                progressDialog.dismiss();
                if (error != null) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
