/*
 * Robolectric tests for the settings, calendar reminder, daily ping, account, contact,
 * developer-switch and tutorial screens reached from ActivityMain. The helpers open the main
 * activity once its /usuario request has gone out, find tab and panel fragments, list the
 * scheduled alarms aimed at a given service class, and fire an alarm by starting and running the
 * service it names. Tests share the static NVRESTClient.sharedClient and the stored preferences.
 * Before an action whose requests they inspect, the tests clear `calls`, so a later `sent(...)`
 * lookup is not answered by an earlier request.
 */
package com.renvetia.nativox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Activity;
import android.app.IntentService;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.VideoView;
import android.webkit.WebView;

import com.renvetia.nativox.AppTestCase;
import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityFullScreenVideo;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.fragments.FragmentContact;
import com.renvetia.nativox.fragments.FragmentMain;
import com.renvetia.nativox.fragments.FragmentProfile;
import com.renvetia.nativox.fragments.FragmentSettings;
import com.renvetia.nativox.fragments.FragmentTutorialPage;
import com.renvetia.nativox.fragments.FragmentTutorialPageVideo;
import com.renvetia.nativox.fragments.FragmentTutorialTab;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.network.NVRESTClient;
import com.renvetia.nativox.network.VVNetwork.WebAppInterface;
import com.renvetia.nativox.services.PingRemainTimeService;
import com.renvetia.nativox.services.RunNativoxService;
import com.renvetia.nativox.services.TimerService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SettingsJobsTest extends AppTestCase {

    /**
     * The REST client is a static shared instance, so the offline host set by the contact test
     * would otherwise carry into every later test.
     */
    @After
    public void resetHost() {
        NVRESTClient.sharedClient.setHostName("https://api.example/index.php/api");
    }

    /**
     * Reads the text of an EditText found by id; an id of any other view type throws
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((EditText) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /**
     * Returns the first child fragment of the given type; when there is none it throws
     * AssertionError, so the test fails with the missing type's name.
     */
    private static <T> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Advances the main looper clock by 300 ms, running posted work and delayed tasks due within
     * that window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }

    /** Opens the tabs for the stored user and lets onResume's /usuario answer land. */
    private ActivityMain openMain() throws Exception {
        return mainController().get();
    }

    /**
     * `setup()` runs the activity from create through resume. The method then waits until the
     * /usuario request has been sent and idles so that the answer's main-thread callbacks run. The
     * controller is returned so tests can recreate or destroy the activity.
     */
    private ActivityController<ActivityMain> mainController() throws Exception {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        waitFor(() -> sent("usuario") != null);
        idle();
        return controller;
    }

    /**
     * The tabs are child fragments of the fragment tagged "fragmentMain", so they are looked up
     * there.
     */
    private static <T> T page(ActivityMain main, Class<T> type) {
        return child(main.getSupportFragmentManager().findFragmentByTag("fragmentMain"), type);
    }

    private static ViewPager tabsPager(ActivityMain main) {
        return main.findViewById(R.id.view_pager_main);
    }

    /** Taps a panel of the profile tab and returns the fragment it pushed. */
    private static Fragment openPanel(ActivityMain main, int panel) {
        ListView list = page(main, FragmentProfile.class).getListView();
        // List positions count header rows, so panel 2 is clicked at position 2 plus the number of
        // headers.
        list.performItemClick(null, panel + list.getHeaderViewsCount(), 0);
        // Commits the pushed panel at once, so `findFragmentById` returns it rather than the
        // fragment it replaces.
        main.getSupportFragmentManager().executePendingTransactions();
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container_main);
    }

    /** Taps the settings' calendar row and returns the view of the calendar it pushed. */
    private static View openCalendar(ActivityMain main, Fragment settings) {
        // Unlike `openPanel`, this does not idle; the calendar view is returned as soon as the
        // transaction is executed.
        settings.getView().findViewById(R.id.calendar_layout_calendar).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container_main).getView();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Keeps each scheduled alarm whose saved intent's component class is the given service; the
     * result is empty when none match.
     */
    private static List<PendingIntent> alarmsFor(Class<?> service) {
        List<PendingIntent> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) found.add(a.operation);
        return found;
    }

    /** Fires an alarm as the system does and runs the service it starts. */
    private static void fire(PendingIntent alarm) throws Exception {
        fire(alarm, null);
    }

    /**
     * `send()` only queues a service start. The loop drains the started-services queue until it
     * reaches the entry equal to the alarm's intent under `filterEquals`, which ignores extras, so
     * earlier starts are skipped. Extras passed in are merged into a copy, replacing same-named
     * keys. The named service class is then built, created and given one start command with flags
     * 0 and start id 1.
     */
    private static void fire(PendingIntent alarm, Intent extras) throws Exception {
        alarm.send();
        Intent started;
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!started.filterEquals(shadowOf(alarm).getSavedIntent()));
        if (extras != null) started = new Intent(started).putExtras(extras);
        Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class), started)
                .create().startCommand(0, 1);
    }

    /**
     * Every notification posted so far, in the order the shadow keeps them.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void settingsLanguageAndShowSentenceAreStoredAndSent() throws Exception {
        logIn("settings@example.com");
        ActivityMain main = openMain();
        FragmentSettings settings = (FragmentSettings) openPanel(main, 2);
        calls.clear();
        Spinner languages = settings.getView().findViewById(R.id.spinner_language);
        languages.setSelection(3);
        waitFor(() -> sent("cursos") != null && sent("usuario_guardar_opciones") != null);
        assertEquals(3, NVPreferencesManager.getLanguageInt());
        assertTrue(sent("usuario_guardar_opciones").contains("lang=de"));
        assertTrue(sent("cursos").contains("lang=de"));
        calls.clear();
        ((Switch) settings.getView().findViewById(R.id.settings_switch_show_text)).setChecked(false);
        // Turning off the show-text switch triggers a new options save, which is expected to carry
        // `ver_frase=false`.
        waitFor(() -> sent("usuario_guardar_opciones") != null);
        assertFalse(NVPreferencesManager.canShowSentence());
        assertTrue(sent("usuario_guardar_opciones").contains("ver_frase=false"));
    }

    @Test
    public void calendarArmsAWeeklyReminderThatNotifiesAtItsTime() throws Exception {
        logIn("calendar@example.com");
        ActivityMain main = openMain();
        FragmentSettings settings = (FragmentSettings) openPanel(main, 2);
        View calendar = openCalendar(main, settings);
        int[] dayViews = {R.id.check_text_calendar_sunday, R.id.check_text_calendar_monday, R.id.check_text_calendar_tuesday,
                R.id.check_text_calendar_wednesday, R.id.check_text_calendar_thursday, R.id.check_text_calendar_friday, R.id.check_text_calendar_saturday};
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        int day = today.get(Calendar.DAY_OF_WEEK);
        calendar.findViewById(dayViews[day - 1]).performClick();
        calendar.findViewById(R.id.layout_calendar_time).performClick();
        ((NumberPicker) calendar.findViewById(R.id.numberpicker_calendar_hour)).setValue(today.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) calendar.findViewById(R.id.numberpicker_calendar_minutes)).setValue(today.get(Calendar.MINUTE));
        // The time picker is confirmed first, then the whole calendar is saved.
        calendar.findViewById(R.id.button_calendar_save_time).performClick();
        calendar.findViewById(R.id.button_calendar_save).performClick();
        waitFor(() -> sent("usuario_guardar_opciones") != null);
        idle();
        assertTrue(NVPreferencesManager.isScheduledAlarms());
        assertEquals(String.valueOf(day), NVPreferencesManager.getDaysAlarms());
        assertTrue(((Switch) settings.getView().findViewById(R.id.settings_switch_calendar)).isChecked());
        List<PendingIntent> reminders = alarmsFor(RunNativoxService.class);
        // One chosen day must give exactly one reminder, and its request code is the day number (4
        // on a Wednesday).
        assertEquals(1, reminders.size());
        assertEquals(day, shadowOf(reminders.get(0)).getRequestCode());
        // Android copies the Intent when alarm_off first makes this PendingIntent; Robolectric keeps the object,
        // whose "Day" alarm_off then overwrites, so the extra it was made with is given back here.
        fire(reminders.get(0), new Intent().putExtra("Day", day));
        // Firing the reminder must both show the alarm message and send a ping of type
        // `calendario`.
        waitFor(() -> notifications().size() == 1 && sent("ping_notificacion") != null);
        assertEquals(app().getString(R.string.message_alarm_notification), shadowOf(notifications().get(0)).getContentText().toString());
        assertTrue(sent("ping_notificacion").contains("tipo_notificacion=calendario"));
    }

    @Test
    public void calendarSaveWithNoDayShowsItsMessage() throws Exception {
        logIn("noday@example.com");
        ActivityMain main = openMain();
        openCalendar(main, openPanel(main, 2)).findViewById(R.id.button_calendar_save).performClick();
        assertEquals(app().getString(R.string.no_select_one_day), ShadowToast.getTextOfLatestToast());
        assertTrue(alarmsFor(RunNativoxService.class).isEmpty());
    }

    @Test
    public void calendarTimeAlreadyPastThisWeekIsFirstDueNextWeek() throws Exception {
        logIn("pastday@example.com");
        ActivityMain main = openMain();
        View calendar = openCalendar(main, openPanel(main, 2));
        calendar.findViewById(R.id.check_text_calendar_sunday).performClick();
        calendar.findViewById(R.id.layout_calendar_time).performClick();
        ((NumberPicker) calendar.findViewById(R.id.numberpicker_calendar_hour)).setValue(0);
        ((NumberPicker) calendar.findViewById(R.id.numberpicker_calendar_minutes)).setValue(0);
        calendar.findViewById(R.id.button_calendar_save_time).performClick();
        long now = System.currentTimeMillis();
        calendar.findViewById(R.id.button_calendar_save).performClick();
        assertEquals(1, alarmsFor(RunNativoxService.class).size());
        // Only the alarms whose operation is one of the reminder PendingIntents are checked.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms())
            if (alarmsFor(RunNativoxService.class).contains(a.operation)) assertTrue(a.getTriggerAtMs() >= now);
    }

    @Test
    public void bootRearmsTheDailyPingsAndEveryWeeklyReminder() throws Exception {
        logIn("boot@example.com");
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        int day = today.get(Calendar.DAY_OF_WEEK), other = day % 7 + 1;
        NVPreferencesManager.getEditor().putString("days_alarms", other + "-" + day)
                .putString("hour_alarms", today.get(Calendar.HOUR_OF_DAY) + " : " + today.get(Calendar.MINUTE)).commit();
        // After the boot broadcast, the test expects two daily ping alarms, the alarm flag set,
        // and one reminder per stored day.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(2, alarmsFor(PingRemainTimeService.class).size());
        assertTrue(NVPreferencesManager.isAlarActived());
        List<PendingIntent> reminders = alarmsFor(RunNativoxService.class);
        assertEquals(2, reminders.size());
        for (PendingIntent reminder : reminders) fire(reminder);
        // Both reminders are fired, and the wait ends once exactly one notification is shown; that
        // notification must carry the alarm message.
        waitFor(() -> notifications().size() == 1);
        assertEquals(app().getString(R.string.message_alarm_notification), shadowOf(notifications().get(0)).getContentText().toString());
    }

    @Test
    public void dailyPingGrantsTheServerTimeAndNotifies() throws Exception {
        logIn("ping@example.com");
        openMain();
        List<PendingIntent> pings = alarmsFor(PingRemainTimeService.class);
        assertEquals(2, pings.size());
        NVPreferencesManager.getEditor().putInt("remain_time", 100).commit();
        fire(pings.get(0));
        waitFor(() -> notifications().size() == 1 && sent("ping_notificacion") != null);
        assertEquals(900, NVPreferencesManager.getRemainTime());
        assertTrue(sent("ping_notificacion").contains("tipo_notificacion=tiempo"));
        Intent opens = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void dailyPingWithNoUserOnlyPings() throws Exception {
        // With no user logged in, the service is started directly. It is expected to send only the
        // ping, with no /usuario request and no notification.
        Robolectric.buildService(PingRemainTimeService.class, new Intent(app(), PingRemainTimeService.class)).create().startCommand(0, 1);
        waitFor(() -> sent("ping") != null);
        assertTrue(notifications().isEmpty() && sent("usuario") == null);
    }

    /** Asks for the reminder check as a caller would; tells whether the service was started. */
    private static boolean reminderCheckStarts() {
        // Clears earlier starts, so the peek sees only a start made by this call.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        RunNativoxService.startActionRunTimer(app());
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
    }

    @Test
    public void theReminderCheckStartsAgainOnceItRanOrWasStopped() throws Exception {
        // Resets the service's static `intent` field, so the first check does not depend on what
        // earlier tests left there.
        setStatic(RunNativoxService.class, "intent", null);
        NVPreferencesManager.getEditor().putString("hour_alarms", "08:30").commit();
        // The check must start the service three times: at first, after a run that ended in
        // destroy, and after `stopServicer`.
        assertTrue(reminderCheckStarts());
        Robolectric.buildService(RunNativoxService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1).destroy();
        assertTrue(reminderCheckStarts());
        RunNativoxService.stopServicer(app());
        assertTrue(reminderCheckStarts());
    }

    /** Destroys the service as the system does once it stopped; tells whether its worker thread ended. */
    private static boolean workerEnds(ServiceController<? extends IntentService> service) throws Exception {
        // IntentService keeps its worker looper in the private field `mServiceLooper`; its thread
        // is the worker. After destroy, the method waits up to 5 seconds and reports whether that
        // thread has ended.
        Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        Thread worker = ((Looper) looper.get(service.get())).getThread();
        service.destroy();
        worker.join(5000);
        return !worker.isAlive();
    }

    @Test
    public void theReminderPingAndTimerServicesEndTheirWorkerWhenDestroyed() throws Exception {
        // Only the reminder service is also given a start command; the ping and timer services are
        // only created before they are destroyed.
        NVPreferencesManager.getEditor().putString("hour_alarms", "08:30").commit();
        assertTrue(workerEnds(Robolectric.buildService(RunNativoxService.class).create().startCommand(0, 1)));
        assertTrue(workerEnds(Robolectric.buildService(PingRemainTimeService.class).create()));
        assertTrue(workerEnds(Robolectric.buildService(TimerService.class).create()));
    }

    @Test
    public void accountRefreshesAndChangesEmailNameAndPassword() throws Exception {
        logIn("account@example.com");
        NVPreferencesManager.getEditor().putString("user_email", "account@example.com").putInt("user_logged_from", 2).commit();
        ActivityMain main = openMain();
        View form = openPanel(main, 3).getView();
        assertEquals("account@example.com", text(form, R.id.editTextEmail));
        calls.clear();
        form.findViewById(R.id.button_refresh).performClick();
        waitFor(() -> "Carga Correcta".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(sent("cursos"));
        type(form, R.id.editTextEmail, "renamed@example.com");
        type(form, R.id.editTextUserName, "Renamed");
        type(form, R.id.editTextNewPassword, "nueva123");
        type(form, R.id.editTextConfirmPassword, "nueva123");
        form.findViewById(R.id.button_save).performClick();
        waitFor(() -> app().getString(R.string.settings_change_correctly).equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertTrue(sent("usuario_editar").contains("nuevo_correo=renamed@example.com&nuevo_nombre=Renamed&nuevo_password=nueva123"));
        assertEquals("renamed@example.com", NVPreferencesManager.getUserEmail());
        assertEquals("Renamed", NVPreferencesManager.getUserName());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_main) instanceof FragmentMain);
    }

    @Test
    public void accountRefreshAnsweredAfterTheScreenTurnedEndsQuietly() throws Exception {
        logIn("turning@example.com");
        ActivityController<ActivityMain> controller = mainController();
        View form = openPanel(controller.get(), 3).getView();
        Object before = getStatic(NVPreferencesManager.class, "categories");
        form.findViewById(R.id.button_refresh).performClick();
        controller.recreate();
        // The fetched catalogue is stored on another thread, which then hands it to the old screen.
        waitFor(() -> { try { return getStatic(NVPreferencesManager.class, "categories") != before; } catch (Exception e) { throw new AssertionError(e); } });
        Thread.sleep(100);
        idle();
        controller.pause().stop().destroy();
    }

    @Test
    public void accountChangeAnsweredAfterTheUserLeftIsKept() throws Exception {
        logIn("leaving@example.com");
        NVPreferencesManager.getEditor().putString("user_email", "leaving@example.com").putInt("user_logged_from", 2).commit();
        ActivityController<ActivityMain> controller = mainController();
        View form = openPanel(controller.get(), 3).getView();
        type(form, R.id.editTextUserName, "Leaving");
        type(form, R.id.editTextNewPassword, "nueva123");
        type(form, R.id.editTextConfirmPassword, "nueva123");
        form.findViewById(R.id.button_save).performClick();
        ShadowDialog.getLatestDialog().cancel();
        controller.pause().stop().destroy();
        waitFor(() -> app().getString(R.string.settings_change_correctly).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Leaving", NVPreferencesManager.getUserName());
    }

    @Test
    public void accountChecksPasswordsAndSendsNoneForFacebookUsers() throws Exception {
        logIn("facebook@example.com");
        NVPreferencesManager.getEditor().putString("user_email", "facebook@example.com").commit();
        ActivityMain main = openMain();
        View form = openPanel(main, 3).getView();
        type(form, R.id.editTextNewPassword, "nueva123");
        type(form, R.id.editTextConfirmPassword, "otra1234");
        form.findViewById(R.id.button_save).performClick();
        assertEquals(app().getString(R.string.passwords_not_match), ShadowToast.getTextOfLatestToast());
        NVPreferencesManager.getEditor().putInt("user_logged_from", 1).commit();
        main.getSupportFragmentManager().popBackStackImmediate();
        form = openPanel(main, 3).getView();
        assertEquals(View.GONE, form.findViewById(R.id.editTextNewPassword).getVisibility());
        form.findViewById(R.id.button_save).performClick();
        waitFor(() -> sent("usuario_editar") != null);
        assertFalse(sent("usuario_editar").contains("nuevo_password"));
    }

    @Test
    public void contactMessageIsPostedThankedAndBackToTheFirstTab() throws Exception {
        logIn("contact@example.com");
        NVPreferencesManager.getEditor().putString("user_email", "contact@example.com").commit();
        ActivityMain main = openMain();
        tabsPager(main).setCurrentItem(4);
        View form = page(main, FragmentContact.class).getView();
        assertEquals("contact@example.com", text(form, R.id.editTextEmail));
        type(form, R.id.editTextMessage, "Me gusta la app");
        form.findViewById(R.id.button_send).performClick();
        waitFor(() -> app().getString(R.string.thank_contact).equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertTrue(sent("contacto").contains("correo=contact@example.com&mensaje=Me gusta la app"));
        assertEquals(0, tabsPager(main).getCurrentItem());
    }

    @Test
    public void contactKeepsARefusedOrFailedMessage() throws Exception {
        logIn("refused@example.com");
        ActivityMain main = openMain();
        View form = page(main, FragmentContact.class).getView();
        type(form, R.id.editTextEmail, "refused@");
        type(form, R.id.editTextMessage, "Un mensaje largo");
        form.findViewById(R.id.button_send).performClick();
        assertEquals(app().getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertEquals("Un mensaje largo", text(form, R.id.editTextMessage));
        type(form, R.id.editTextEmail, "refused@example.com");
        NVRESTClient.sharedClient.setHostName("https://offline.example/index.php/api");
        form.findViewById(R.id.button_send).performClick();
        waitFor(() -> app().getString(R.string.error_server).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Un mensaje largo", text(form, R.id.editTextMessage));
    }

    @Test
    public void contactAnswerAfterLeavingIsDropped() throws Exception {
        logIn("gone@example.com");
        ActivityController<ActivityMain> controller = mainController();
        View form = page(controller.get(), FragmentContact.class).getView();
        type(form, R.id.editTextEmail, "gone@example.com");
        type(form, R.id.editTextMessage, "Adiós");
        form.findViewById(R.id.button_send).performClick();
        controller.pause().stop().destroy();
        waitFor(() -> sent("contacto") != null);
        Thread.sleep(300);
        idle();
    }

    @Test
    public void developerSwitchMovesTheBackendPath() throws Exception {
        logIn("developer@example.com");
        ActivityMain main = openMain();
        View form = page(main, FragmentContact.class).getView();
        for (int i = 0; i < 8; i++) form.findViewById(R.id.button_developer_mode).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("api_test", NVPreferencesManager.getAPI());
        type(form, R.id.editTextEmail, "developer@example.com");
        type(form, R.id.editTextMessage, "prueba");
        form.findViewById(R.id.button_send).performClick();
        waitFor(() -> sent("contacto") != null);
        assertTrue(sent("contacto").startsWith("/index.php/api_test/contacto?"));
        // Seven more taps bring the dialog back, and declining it restores the `api` path.
        for (int i = 0; i < 7; i++) form.findViewById(R.id.button_developer_mode).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("api", NVPreferencesManager.getAPI());
        // Cleared so that the next lookup finds the second contact request, not the first one.
        calls.clear();
        type(form, R.id.editTextEmail, "developer@example.com");
        type(form, R.id.editTextMessage, "prueba");
        form.findViewById(R.id.button_send).performClick();
        waitFor(() -> sent("contacto") != null);
        assertTrue(sent("contacto").startsWith("/index.php/api/contacto?"));
    }

    @Test
    public void tutorialTabBridgePagesVideoAndFullScreen() throws Exception {
        logIn("tutorial@example.com");
        ActivityMain main = openMain();
        tabsPager(main).setCurrentItem(1);
        idle();
        FragmentTutorialTab tab = page(main, FragmentTutorialTab.class);
        ViewPager pages = tab.getView().findViewById(R.id.view_pager_tutorial);
        WebView web = tab.getView().findViewById(R.id.webview_sale);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://lessons-host.example/ini/app_sales?os=android&width="));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        WebAppInterface bridge = (WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        bridge.go_to_tutorial();
        waitFor(() -> pages.getCurrentItem() == 1);
        child(tab, FragmentTutorialPage.class).getView().performClick();
        assertEquals(2, pages.getCurrentItem());
        pages.setCurrentItem(5);
        idle();
        View videoPage = child(tab, FragmentTutorialPageVideo.class).getView();
        VideoView video = videoPage.findViewById(R.id.tutorial_page_video);
        assertEquals("http://media.example/videos/tutorial/tutorial_en_1280.mp4", shadowOf(video).getVideoPath());
        videoPage.findViewById(R.id.play).performClick();
        assertTrue(video.isPlaying());
        video.seekTo(4200);
        videoPage.findViewById(R.id.fullscreen).performClick();
        assertFalse(video.isPlaying());
        Activity full = followStartedActivity(main);
        assertEquals(ActivityFullScreenVideo.class, full.getClass());
        VideoView fullVideo = full.findViewById(R.id.fullscreen_video);
        waitFor(() -> shadowOf(fullVideo).getVideoURIString() != null);
        assertTrue(new File(app().getFilesDir(), "robolectricnativox_tutorial_1280p.mp4").length() > 0);
        // The shadow VideoView only keeps the prepared listener, so the test calls it by hand, as
        // the player would once ready.
        shadowOf(fullVideo).getOnPreparedListener().onPrepared(null);
        assertEquals(4200, fullVideo.getCurrentPosition());
        assertTrue(fullVideo.isPlaying());
        bridge.go_to_courses();
        waitFor(() -> tabsPager(main).getCurrentItem() == 2);
    }

    @Test
    public void tutorialVideoPlayingWhenRotatedPlaysOn() throws Exception {
        logIn("rotate@example.com");
        ActivityController<ActivityMain> controller = mainController();
        tabsPager(controller.get()).setCurrentItem(1);
        idle();
        ((ViewPager) page(controller.get(), FragmentTutorialTab.class).getView().findViewById(R.id.view_pager_tutorial)).setCurrentItem(5);
        idle();
        child(page(controller.get(), FragmentTutorialTab.class), FragmentTutorialPageVideo.class).getView().findViewById(R.id.play).performClick();
        controller.recreate();
        idle();
        VideoView video = child(page(controller.get(), FragmentTutorialTab.class), FragmentTutorialPageVideo.class).getView().findViewById(R.id.tutorial_page_video);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
    }
}
