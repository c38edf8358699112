/*
 * Lets the user pick weekdays and a time for a weekly reminder, then schedules it. onCreateView
 * restores the saved days and time from NVPreferencesManager and wires seven day toggles and two
 * NumberPickers. On save it cancels all seven weekday alarms, sets one repeating AlarmManager
 * alarm per checked day that starts RunNativoxService, stores the days and time, and sends them to
 * the server through update_user_options. The checked days live in checked_days and the chosen
 * time in index_hora and index_minutes, all shared by the click handlers. The host is told through
 * OnBackPushFragment when the dialog saves or is destroyed.
 */
package com.renvetia.nativox.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVDialogFragment;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.network.NVRESTClient;
import com.renvetia.nativox.services.RunNativoxService;
import com.renvetia.nativox.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentDialogCalendar extends NVDialogFragment {

    /**
     * These match the "1" and "0" string tags that checked_view writes on each day view and parses
     * back to read its state.
     */
    private final int CHECKED = 1;
    private final int NO_CHECKED = 0;

    /* OnBackPushFragment es una interfaz
 *   para realizar alguna acción en la actividad
 *   cuando se vuelve a apretar un boton en el Fragmento*/
    private OnBackPushFragment mListener = null;

    /**
     * Callback for the host; onPushBack is invoked after a save, from onButtonPressed and from
     * onDestroy.
     */
    public interface OnBackPushFragment {
        public void onPushBack();
    }


    /**
     * From FragmentLifeCycle
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listener given through setListener wins, and the Activity is only adopted when none
        // was set. An Activity that does not implement the interface leaves mListener null, so
        // every call site checks for null.
        if (mListener == null) {
            try {
                mListener = (OnBackPushFragment) activity;
            } catch (ClassCastException e) {
                mListener = null;
            }
        }
    }

    public void setListener(OnBackPushFragment _mListener) {
        mListener = _mListener;
    }

    public static FragmentDialogCalendar newInstance() {
        return new FragmentDialogCalendar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
    }

    /**
     * Holds the Calendar constants of the checked days, in the order they were toggled on;
     * checked_view adds and removes entries, and the save button schedules one alarm per entry.
     */
    ArrayList<Integer> checked_days = new ArrayList<Integer>();
    int days[] = new int[]{Calendar.MONDAY,Calendar.THURSDAY,Calendar.WEDNESDAY,
            Calendar.THURSDAY,Calendar.FRIDAY,Calendar.SATURDAY,Calendar.SUNDAY};
    /**
     * Each serves both as a picker value and as an index into horas or minutos; they stay -1 until
     * onCreateView loads them.
     */
    private int index_hora=-1;
    private int index_minutes =-1;

    private String[] horas=null;
    private String[] minutos=null;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar, container, false);

        TextView monday =(TextView)v.findViewById(R.id.check_text_calendar_monday);
        monday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             checked_view((TextView)v, Calendar.MONDAY);
            }
        });


        TextView tuesday = (TextView)v.findViewById(R.id.check_text_calendar_tuesday);
        tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked_view((TextView)v, Calendar.TUESDAY);
            }
        });

        TextView wednesday = (TextView)v.findViewById(R.id.check_text_calendar_wednesday);
        wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked_view((TextView)v, Calendar.WEDNESDAY);
            }
        });

        TextView thursday = (TextView)v.findViewById(R.id.check_text_calendar_thursday);
        thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked_view((TextView)v, Calendar.THURSDAY);
            }
        });

        TextView friday = (TextView)v.findViewById(R.id.check_text_calendar_friday);
        friday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked_view((TextView)v, Calendar.FRIDAY);
            }
        });


        TextView saturday = (TextView)v.findViewById(R.id.check_text_calendar_saturday);
        saturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked_view((TextView)v, Calendar.SATURDAY);
            }
        });

        TextView sunday = (TextView)v.findViewById(R.id.check_text_calendar_sunday);
        sunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked_view((TextView) v, Calendar.SUNDAY);
            }
        });

        // Saved days are a dash-joined list of Calendar constants, e.g. "2-4" for Monday and
        // Wednesday; an empty string means none.
        String days = NVPreferencesManager.getDaysAlarms();
        if (days.length()>0) {

            String [] d =  days.split("-");

            for (String s : d) {
              int num_day =  Integer.parseInt(s);

              // Restoring goes through the same toggle as a click, so each listed day's view flips
              // to checked and the day is added to checked_days. A value outside the seven
              // constants is ignored, and a non-numeric part throws NumberFormatException.
              switch (num_day){
                  case Calendar.MONDAY:
                      checked_view(monday, Calendar.MONDAY);
                      break;
                  case Calendar.TUESDAY:
                      checked_view(tuesday, Calendar.TUESDAY);
                      break;
                  case Calendar.WEDNESDAY:
                      checked_view(wednesday, Calendar.WEDNESDAY);
                      break;
                  case Calendar.THURSDAY:
                      checked_view(thursday, Calendar.THURSDAY);
                      break;
                  case Calendar.FRIDAY:
                      checked_view(friday, Calendar.FRIDAY);
                      break;
                  case Calendar.SATURDAY:
                      checked_view(saturday, Calendar.SATURDAY);
                      break;
                  case Calendar.SUNDAY:
                      checked_view(sunday, Calendar.SUNDAY);
                      break;

              }
            }

        }





        horas = getActivity().getResources().getStringArray(R.array.array_hour);
        minutos =  getActivity().getResources().getStringArray(R.array.array_minutes);


        // With no saved time the defaults are hour index 19 and minute index 0. The stored form is
        // written by the save button as "h : m", e.g. "19 : 0", so splitting on ':' and trimming
        // gives 19 and 0.
        if (NVPreferencesManager.getHourAlarms().length()==0) {
         index_hora = 19;
         index_minutes = 0;
        }else {
            index_hora = Integer.parseInt(NVPreferencesManager.getHourAlarms().split(":")[0].trim());
            index_minutes = Integer.parseInt(NVPreferencesManager.getHourAlarms().split(":")[1].trim());
        }

        final LinearLayout dialogLayout = (LinearLayout)v.findViewById(R.id.layout_picker);
        LinearLayout timerLayout = (LinearLayout)v.findViewById(R.id.layout_calendar_time);
        // Tapping the time row only reveals the picker panel; button_save_time hides it again.
        timerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialogLayout.setVisibility(View.VISIBLE);
            }
        });
        final TextView tv_time = (TextView)v.findViewById(R.id.text_calendar_time);
        tv_time.setText(horas[index_hora]+ " : "+ minutos[index_minutes]);



        // Picker values are the indexes 0 to 23, and setDisplayedValues shows the matching labels
        // from array_hour, so that array needs an entry for each value in the range.
        final NumberPicker np_hour = (NumberPicker)v.findViewById(R.id.numberpicker_calendar_hour);
        np_hour.setMaxValue(0);
        np_hour.setMaxValue(23);
        np_hour.setValue(index_hora);
        np_hour.setDisplayedValues(horas);
        // Recolours the wheel text to white; if reflection fails, the picker keeps its default
        // colours and the boolean result is ignored.
        setNumberPickerTextColor(np_hour, getActivity().getResources().getColor(android.R.color.white));


        final NumberPicker np_minutes = (NumberPicker)v.findViewById(R.id.numberpicker_calendar_minutes);
        np_minutes.setMinValue(0);
        np_minutes.setMaxValue(59);
        np_minutes.setValue(index_minutes);
        np_minutes.setDisplayedValues(minutos);
        setNumberPickerTextColor(np_minutes, getActivity().getResources().getColor(android.R.color.white));

        Button button_save_time = (Button) v.findViewById(R.id.button_calendar_save_time);
        button_save_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen indexes are kept only in fields here; nothing is persisted until the
                // main save button is pressed.
                index_hora = np_hour.getValue();
                index_minutes= np_minutes.getValue();
                tv_time.setText(horas[index_hora]+ " : "+ minutos[index_minutes]);

                dialogLayout.setVisibility(View.GONE);

            }
        });


        Button bsave = (Button)v.findViewById(R.id.button_calendar_save);
        bsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty selection only shows a toast and the handler carries on, so the alarms
                // are still cancelled and an empty day list is stored.
                if (checked_days.size() <= 0) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_select_one_day), Toast.LENGTH_SHORT).show();
                }


                // si avia alrmas activas entonces se cancelan
                alarm_off();




                String days = "";
                int i = 0;
                // Every weekday alarm was just cancelled, so the flag starts false and alarm_on
                // sets it back to true for each day scheduled; it ends true only if at least one
                // day is checked.
                NVPreferencesManager.setScheduledAlarms(false);
                for(int day : checked_days){

                    // The counter keeps the dash off the first entry: checked days [2, 4] build
                    // "2-4".
                    if (i==0){
                        days += day;
                        i++;
                    }
                    else
                        days += "-"+day;

                    alarm_on(day, index_hora, index_minutes);

                }

                // Preferences are written before update_user_options because that method reads the
                // days and time back from them.
                NVPreferencesManager.setDaysAlarms(days);
                NVPreferencesManager.setHourAlarms(index_hora + " : " + index_minutes);
                update_user_options();

                // The dialog is closed first and the host notified after; onDestroy notifies the
                // host again once the fragment is destroyed.
                getFragmentManager().popBackStack();

                if (mListener != null)
                    mListener.onPushBack();


                if (NVPreferencesManager.isUserAnonymous()) {
                    Utils.register(getActivity(), true);
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_register_calendar), Toast.LENGTH_LONG).show();
                }

                Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Calendar")
                        .setAction("Button Save")
                        .build());
            }

        });
        return v;
    }



    /**
     * Schedules a weekly alarm for one weekday. The Calendar starts at now and is moved to the
     * given weekday, hour and minute of the current week, keeping now's seconds. The request code
     * is the day constant, so each weekday owns a distinct PendingIntent that alarm_off can
     * cancel, and scheduling the same day again replaces its alarm. The interval 1000*60*60*24*7 =
     * 604,800,000 ms is one week and fits in an int. RTC does not wake a sleeping device.
     */
    public void alarm_on(int day, int hour, int minute)
    {

        AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(getActivity().ALARM_SERVICE);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.DAY_OF_WEEK, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        // A day and time already past this week are first due next week
        if (cal.getTimeInMillis() < System.currentTimeMillis())
            cal.add(Calendar.WEEK_OF_YEAR, 1);

        Intent intentUpadteUserTime = new Intent(getActivity(), RunNativoxService.class);
        intentUpadteUserTime.putExtra("Day",day);
        PendingIntent alarmIntent = PendingIntent.getService(getActivity(), day, intentUpadteUserTime, 0);

        alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), 1000*60*60*24*7, alarmIntent);
        NVPreferencesManager.setScheduledAlarms(true);
    }

    /**
     * Cancels the alarm of each of the seven weekdays by rebuilding its PendingIntent with the
     * same service Intent and the day as request code. Intent matching ignores extras, so reusing
     * one Intent with a changed "Day" extra still matches the alarm that alarm_on set.
     */
    public void alarm_off()
    {

        AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(getActivity().ALARM_SERVICE);

        Intent intentUpadteUserTime = new Intent(getActivity(), RunNativoxService.class);
        intentUpadteUserTime.putExtra("Day",Calendar.MONDAY);
        PendingIntent alarmIntent = PendingIntent.getService(getActivity(), Calendar.MONDAY, intentUpadteUserTime, 0);
        alarmManager.cancel(alarmIntent);

        intentUpadteUserTime.putExtra("Day",Calendar.TUESDAY);
        alarmIntent = PendingIntent.getService(getActivity(), Calendar.TUESDAY, intentUpadteUserTime, 0);
        alarmManager.cancel(alarmIntent);


        intentUpadteUserTime.putExtra("Day",Calendar.WEDNESDAY);
        alarmIntent = PendingIntent.getService(getActivity(), Calendar.WEDNESDAY, intentUpadteUserTime, 0);
        alarmManager.cancel(alarmIntent);

        intentUpadteUserTime.putExtra("Day",Calendar.THURSDAY);
         alarmIntent = PendingIntent.getService(getActivity(), Calendar.THURSDAY, intentUpadteUserTime, 0);
        alarmManager.cancel(alarmIntent);

        intentUpadteUserTime.putExtra("Day",Calendar.FRIDAY);
        alarmIntent = PendingIntent.getService(getActivity(), Calendar.FRIDAY, intentUpadteUserTime, 0);
        alarmManager.cancel(alarmIntent);

        intentUpadteUserTime.putExtra("Day",Calendar.SATURDAY);
        alarmIntent = PendingIntent.getService(getActivity(), Calendar.SATURDAY, intentUpadteUserTime, 0);
        alarmManager.cancel(alarmIntent);


        intentUpadteUserTime.putExtra("Day",Calendar.SUNDAY);
        alarmIntent = PendingIntent.getService(getActivity(), Calendar.SUNDAY, intentUpadteUserTime, 0);
        alarmManager.cancel(alarmIntent);



    }

    /**
     * Reaches NumberPicker's private mSelectorWheelPaint field by reflection to recolour the
     * wheel, and also recolours the inner EditText. It returns true after the first EditText child
     * is recoloured. It returns false if there is no EditText child or every attempt hits one of
     * the three caught exceptions, which are only logged.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
    {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);

                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                }
                catch(NoSuchFieldException e){
                    Log.d("setNumberPicker", e.toString());
                }
                catch(IllegalAccessException e){
                    Log.d("setNumberPicker", e.toString());
                }
                catch(IllegalArgumentException e){
                    Log.d("setNumberPicker", e.toString());
                }
            }
        }
        return false;
    }


    /**
     * Toggles one day view between checked and unchecked, using its tag as the state, so the tag
     * must parse as an integer or parseInt throws. Unchecking removes by position via indexOf,
     * because remove(day) with an int would pick remove(int index) and treat the day constant as
     * an index.
     */
    private void checked_view(TextView tv, int day)
    {
        String Checked = (String)tv.getTag();
        int isChecked = Integer.parseInt(Checked);
        if (isChecked==CHECKED) {
            tv.setTextColor(getActivity().getResources().getColor(R.color.play));
            tv.setBackground(getActivity().getResources().getDrawable(R.drawable.no_check_bg));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            tv.setTag("0");
            if (checked_days.contains(day)){
                checked_days.remove(checked_days.indexOf(day));
            }

        }else {
            tv.setTextColor(getActivity().getResources().getColor(android.R.color.white));
            tv.setBackground(getActivity().getResources().getDrawable(R.drawable.check_bg));
            tv.setTag("1");
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            // A day is only added when its tag read unchecked, so while tags and list agree no day
            // is listed twice.
            checked_days.add(day);
        }

    }

    /**
     * Lets the host trigger the same notification as a save, without closing the dialog.
     */
    public void onButtonPressed() {
        if (mListener != null) {
            mListener.onPushBack();
        }
    }

    /**
     * From FragmentLifeCycle
     */
    @Override
    public void onDestroy() {
        // The host is notified on every destroy, including after a save, which already notified it
        // once.
        super.onDestroy();
        if (mListener != null)
            mListener.onPushBack();
    }



    /**
     * Builds the options string for usuario_guardar_opciones from preferences: a leading space,
     * one letter per saved day each followed by a comma, then a space and the stored time with
     * spaces removed. Days "2-4" and time "19 : 0" give " L,X," and the substring drops the last
     * comma, giving " L,X 19:0". With no days, week is just " ", the substring leaves "", and the
     * result is " 19:0". Success and failure of the call are both ignored.
     */
    public void update_user_options(){

        String week = " ";

        if (NVPreferencesManager.getDaysAlarms().length()>0) {

            for (String day : NVPreferencesManager.getDaysAlarms().split("-")) {

                int dia = Integer.parseInt(day);

                if (Calendar.MONDAY == dia) week += "L";
                else if (Calendar.TUESDAY == dia) week += "M";
                else if (Calendar.WEDNESDAY == dia) week += "X";
                else if (Calendar.THURSDAY == dia) week += "J";
                else if (Calendar.FRIDAY == dia) week += "V";
                else if (Calendar.SATURDAY == dia) week += "S";
                else if (Calendar.SUNDAY == dia) week += "D";

                week += ",";
            }

        }


        NVRESTClient.getService().usuario_guardar_opciones(
                NVPreferencesManager.canShowSentence(),
                week.substring(0, week.length()-1) + " "+ NVPreferencesManager.getHourAlarms().replace(" ", ""), NVPreferencesManager.getISOLanguage(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
