/*
 * Shows a course as an expandable drawer list, with lessons as groups, beside a FragmentLesson
 * that plays the chosen media. onResume flattens the course into medias, picks the first media not
 * yet passed and shows it if the user may view it. Drawer clicks, previousMedia and nextMedia all
 * go through prepareNewMedia, which applies the same access check and keeps the models' expanded
 * and current flags in step with the list. The activity also starts and stops TimerService, raises
 * the stored remaining time from the server, and finishes itself on a malformed-JSON event from
 * EventBus.
 */
package com.renvetia.nativox.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvetia.nativox.HandlerError.NativoxErrors;
import com.renvetia.nativox.HandlerError.NativoxEvents;
import com.renvetia.nativox.R;
import com.renvetia.nativox.adapters.AdapterLessons;
import com.renvetia.nativox.fragments.FragmentAnonymous;
import com.renvetia.nativox.fragments.FragmentDialogCalendar;
import com.renvetia.nativox.fragments.FragmentDialogRemoveAds;
import com.renvetia.nativox.fragments.FragmentLesson;
import com.renvetia.nativox.fragments.FragmentRemainingTime;
import com.renvetia.nativox.fragments.FragmentSugestRegistration;
import com.renvetia.nativox.fragments.PLAdInterstitial;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Course;
import com.renvetia.nativox.models.Lesson;
import com.renvetia.nativox.models.Media;
import com.renvetia.nativox.models.Section;
import com.renvetia.nativox.models.UserData;
import com.renvetia.nativox.network.NVRESTClient;
import com.renvetia.nativox.services.TimerService;
import com.renvetia.nativox.utils.Connectivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityLesson extends FragmentActivity implements FragmentDialogCalendar.OnBackPushFragment {

    private Course course;
    private AdapterLessons adapterLessons;
    private DrawerLayout drawerLayout;
    private FragmentLesson fragmentLesson;
    private ExpandableListView expandableListView;
    /**
     * Group of the lesson currently expanded. It starts at 0 and is changed only in onGroupExpand,
     * which uses it to collapse the group being left.
     */
    private int groupExpanded;
    /**
     * Media shown in fragmentLesson. It survives onResume, so prepareData picks a new one only
     * while this is still null.
     */
    private Media currentMedia;
    /**
     * Every media of the course in lesson, section, media order, rebuilt by prepareData. Its
     * indices drive previous/next navigation and the enabling of the navigation buttons.
     */
    private ArrayList<Media> medias;
    /**
     * Holds the most recently created instance and is reassigned on every onCreate; onDestroy
     * clears it if it still holds that instance.
     */
    public static ActivityLesson lessonInstance;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so onEvent is delivered
     * only between the two.
     */
    private EventBus bus = EventBus.getDefault();
    /**
     * Shared by every instance and created only once, with the first ActivityLesson passed as its
     * context.
     */
    public static PLAdInterstitial interstitial = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.activity_background);
        setContentView(R.layout.activity_lesson);
        // When TimerService calls show_dialog on this callback, the remove-ads dialog is shown on
        // this activity's fragment manager.
        TimerService.addCallback(new TimerService.TimerCallback() {
            @Override
            public void show_dialog() {
                FragmentDialogRemoveAds.newInstance().show(getSupportFragmentManager(), FragmentDialogRemoveAds.class.getName());
            }
        });
        lessonInstance = this;

        if(interstitial == null) {
            interstitial = new PLAdInterstitial(this,"ca-app-pub-0000000000000000/0000000000");
        }

        // fragmentLesson must be found under this id; every later call uses it without a null
        // check.
        fragmentLesson = (FragmentLesson) getSupportFragmentManager().findFragmentById(R.id.fragment_lesson);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        expandableListView = (ExpandableListView) findViewById(R.id.navigation_drawer);
        course = NVPreferencesManager.getCurrentCourse();
        adapterLessons = new AdapterLessons(this, course, expandableListView);
        // A child click first tries to switch to the clicked media, then passes "lessons", "Select
        // lesson" and the media's unlock and resume values to fragmentLesson.sendEvent.
        adapterLessons.setOnChildClickListener(new AdapterLessons.onChildClickListener() {
            @Override
            public void onChildClick(int groupParentPosition, int groupPosition, int positionMedia, View view, Object object){
                prepareNewMedia((Media) object);
                fragmentLesson.sendEvent("lessons", "Select lesson", ((Media) object).getUnlock() + " - " + ((Media) object).getResume());
            }
        });
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only groups other than the expanded one toggle, so clicking the lesson already
                // open leaves it open.
                if (groupExpanded != groupPosition) {
                    parent.smoothScrollToPosition(groupPosition);
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                    } else {
                        parent.expandGroup(groupPosition);
                    }
                }
                // Returning true consumes the click, so the list's own expand or collapse never
                // runs.
                return true;
            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a new group first collapses the old one and clears its expanded flag,
                // so at most one lesson stays open.
                if (groupExpanded != groupPosition) {
                    course.getLessons().get(groupExpanded).setExpanded(false);
                    expandableListView.collapseGroup(groupExpanded);
                }
                // Reads groupExpanded before it is reassigned, so this resets the sections of the
                // group being left, or of the same group when it is expanded again.
                List<Section> sections = course.getLessons().get(groupExpanded).getSections();
                for (Section section : sections) {
                    section.setExpanded(false);
                }
                course.getLessons().get(groupPosition).setExpanded(true);
                groupExpanded = groupPosition;
            }
        });
        expandableListView.setAdapter(adapterLessons);
        medias = new ArrayList<>();

        // On a slow or missing connection, shows a dialog whose only button simply dismisses it.
        if (!Connectivity.isConnectedFastBool(this)) {
            AlertDialog.Builder networkDialog = new AlertDialog.Builder(this);
            DialogInterface.OnClickListener dialogInterface = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            };
            String message = getResources().getString(R.string.network_dialog_message_low_speed);
            // A result of 0 from isConnectedFast swaps the low-speed message for the no-network
            // one.
            if (Connectivity.isConnectedFast(this) == 0) {
                message = getResources().getString(R.string.network_dialog_message_no_network);
            }
            networkDialog.setTitle(getResources().getString(R.string.network_dialog_title)).setCancelable(true).setMessage(message).setPositiveButton(getResources().getString(R.string.network_dialog_accept_button), dialogInterface).show();
        }
        bus.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list flags, the access check and the shown media are
        // refreshed each time the activity returns.
        prepareData();

        // The timer runs only for a registered user on a course that has not been bought.
        if (!NVPreferencesManager.getCurrentCourse().isPurchased() && !NVPreferencesManager.isUserAnonymous()) {
            TimerService.startActionRunTimer(this);
        }
        if(NVPreferencesManager.getUserId() != null) {
            NVRESTClient.getService().getUserData(NVPreferencesManager.getUserId(), NVPreferencesManager.getToken(), new Callback<JsonObject>() {
                @Override
                public void success(JsonObject response, Response response2) {
                    // The user's details sit under the "info_usuario" member, which Gson maps to
                    // UserData.
                    JsonElement json = response.get("info_usuario");
                    Gson gson = new Gson();
                    UserData userData = gson.fromJson(json, UserData.class);
                    // The stored remaining time is only raised to the server's value, never
                    // lowered. For example, local 120 and server 300 store 300, while local 300
                    // and server 120 leave 300.
                    if (NVPreferencesManager.getRemainTime() < userData.getTiempoRestante()) {
                        // Waits in 100 ms steps while updateRemainTime is set, then sets the flag
                        // itself around the write, inside lock_remain_time.
                        while (NVPreferencesManager.updateRemainTime) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        synchronized (NVPreferencesManager.lock_remain_time) {
                            NVPreferencesManager.updateRemainTime = true;
                            NVPreferencesManager.setRemainTime(userData.getTiempoRestante());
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
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer started in onResume and saves the categories before the activity goes
        // away.
        TimerService.stopTimer(this);

        NVPreferencesManager.saveCategories();

        // Clears the static reference only if a newer instance has not already replaced it.
        if (lessonInstance == this) lessonInstance = null;

        bus.unregister(this);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public AdapterLessons getAdapterLessons() {
        return adapterLessons;
    }

    /**
     * Rebuilds medias and resets each media's positions and current flag, then shows currentMedia
     * if access allows it. currentMedia becomes the first media with a mark below 69, but only
     * when none is held yet; for example, marks 80, 69 and 40 pick the third media. The course
     * must hold at least one media, because the fallback reads medias.get(0).
     */
    private void prepareData() {
        medias.clear();
        for (int i = 0; i < course.getLessons().size(); i++) {
            Lesson lesson = course.getLessons().get(i);
            for (int j = 0; j < lesson.getSections().size(); j++) {
                Section section = lesson.getSections().get(j);
                for (int k = 0; k < section.getMedias().size(); k++) {
                    Media media = section.getMedias().get(k);
                    media.setLessonPosition(i);
                    media.setSectionPosition(j);
                    media.setCurrent(false);
                    // Lesson and section flags are reset inside the media loop, so a section with
                    // no media, or a lesson with no sections, keeps its old flag.
                    course.getLessons().get(i).setExpanded(false);
                    course.getLessons().get(i).getSections().get(j).setExpanded(false);

                    // A mark of 69 or more counts as passed and is skipped here.
                    if (currentMedia == null && (!(media.getMark() >= 69))) {
                        currentMedia = media;
                    }
                    medias.add(media);
                }
            }
        }
        // A course with every media passed opens at its first media.
        if (currentMedia == null) currentMedia = medias.get(0);

        if (adapterLessons != null) {
            // The media is shown when it is free, time remains or the course is bought. Otherwise
            // a registered user gets the remaining-time dialog, an anonymous user gets the
            // anonymous dialog, and no media is marked current.
            if (currentMedia.isFree() || NVPreferencesManager.getRemainTime() > 0 || course.isPurchased()) {
                expandableListView.expandGroup(currentMedia.getLessonPosition(), true);
                currentMedia.setCurrent(true);
                course.getLessons().get(currentMedia.getLessonPosition()).setExpanded(true);
                course.getLessons().get(currentMedia.getLessonPosition()).getSections().get(currentMedia.getSectionPosition()).setExpanded(true);
                fragmentLesson.setMedia(currentMedia);
                adapterLessons.notifyDataSetChanged();
            } else if (!NVPreferencesManager.isUserAnonymous()) {
                FragmentRemainingTime.newInstance(NVPreferencesManager.getCurrentCourse().getTitle(), NVPreferencesManager.getCurrentCateogy()).show(getSupportFragmentManager(), "fragmentRemainTime");
            } else {
                FragmentAnonymous.newInstance().show(getSupportFragmentManager(), "fragmentAnonymous");
            }
        }
    }

    /**
     * Switches to newMedia only if it differs from currentMedia, passes the same access check as
     * prepareData and has a video. The drawer is closed at the end in every case, including when
     * nothing changes.
     */
    private void prepareNewMedia(Media newMedia) {
        if (!currentMedia.equals(newMedia)) {

            if (newMedia.isFree() || NVPreferencesManager.getRemainTime() > 0 || course.isPurchased()) {
                if (newMedia.getVideo() != null) {
                    // indexOf gives -1 when newMedia is not in medias.
                    int currentMediaPosition = medias.indexOf(newMedia);

                    // The third media in the flat list prompts an anonymous user to register, and
                    // the switch still goes ahead.
                    if (currentMediaPosition == 2 && NVPreferencesManager.isUserAnonymous()) {
                        FragmentSugestRegistration.newInstance(getResources().getString(R.string.user_is_suggested)).show(getSupportFragmentManager(), "fragmentAnonymous");
                    }

                    int prevMediaPosition = (currentMediaPosition - 1);
                    Media prevMedia = null;

                    if (prevMediaPosition >= 0) {
                        prevMedia = medias.get(prevMediaPosition);
                    }
                    // The switch goes ahead when there is no previous media, or when the media is
                    // free or the user is logged in. There is no previous media when newMedia is
                    // first (index 0 gives -1) or not found (index -1 gives -2). Otherwise nothing
                    // changes.
                    if (prevMedia == null || (newMedia.isFree() || NVPreferencesManager.isUserLogged())) {
                        // Collapses the old lesson and all its sections before moving the current
                        // flag, so only the new lesson and section stay marked expanded.
                        course.getLessons().get(currentMedia.getLessonPosition()).setExpanded(false);
                        List<Section> sections = course.getLessons().get(currentMedia.getLessonPosition()).getSections();

                        for (Section section : sections) {
                            section.setExpanded(false);
                        }
                        currentMedia.setCurrent(false);
                        currentMedia = newMedia;
                        currentMedia.setCurrent(true);
                        course.getLessons().get(currentMedia.getLessonPosition()).setExpanded(true);
                        course.getLessons().get(currentMedia.getLessonPosition()).getSections().get(currentMedia.getSectionPosition()).setExpanded(true);
                        adapterLessons.notifyDataSetChanged();
                        fragmentLesson.setMedia(currentMedia);
                        drawerLayout.closeDrawer(GravityCompat.START);

                        // Enables both buttons, then disables the one that would step past an end:
                        // index 0 disables previous, and the last index disables next.
                        fragmentLesson.getButtonPreviousLesson().setEnabled(true);
                        fragmentLesson.getButtonNextLesson().setEnabled(true);
                        if (currentMediaPosition == 0) {
                            fragmentLesson.getButtonPreviousLesson().setEnabled(false);
                        } else if (currentMediaPosition >= medias.size() - 1) {
                            fragmentLesson.getButtonNextLesson().setEnabled(false);
                        }
                    }
                } else {
                    // A media without a video is never made current; the user only sees this
                    // toast.
                    Toast.makeText(this, getResources().getString(R.string.video_not_available), Toast.LENGTH_SHORT).show();
                }
            } else if (!NVPreferencesManager.isUserAnonymous()) {
                FragmentRemainingTime.newInstance(NVPreferencesManager.getCurrentCourse().getTitle(), NVPreferencesManager.getCurrentCateogy()).show(getSupportFragmentManager(), "fragmentRemainTime");
            } else {
                FragmentAnonymous.newInstance().show(getSupportFragmentManager(), "fragmentAnonymous");
            }
        }

        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Steps to the media before currentMedia and does nothing at index 0. previousLesson is read
     * before prepareNewMedia can replace currentMedia, so the groups swap only when the switch
     * crossed into another lesson; a refused switch leaves them alone. The drawer is reopened
     * afterwards, since prepareNewMedia closes it.
     */
    public void previousMedia() {
        int previousLesson = currentMedia.getLessonPosition();
        int currentMediaPosition = medias.indexOf(currentMedia);
        currentMediaPosition--;
        if (currentMediaPosition >= 0) {
            Media newMedia = medias.get(currentMediaPosition);
            prepareNewMedia(newMedia);
            if (previousLesson != currentMedia.getLessonPosition()) {
                expandableListView.collapseGroup(previousLesson);
                expandableListView.expandGroup(currentMedia.getLessonPosition(), true);
            }
            adapterLessons.notifyDataSetChanged();
            if (drawerLayout != null) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Same steps as previousMedia, but one media forward, doing nothing at the last index.
     */
    public void nextMedia() {
        int previousLesson = currentMedia.getLessonPosition();
        int currentMediaPosition = medias.indexOf(currentMedia);
        currentMediaPosition++;
        if (currentMediaPosition <= medias.size() - 1) {
            Media newMedia = medias.get(currentMediaPosition);
            prepareNewMedia(newMedia);
            if (previousLesson != currentMedia.getLessonPosition()) {
                expandableListView.collapseGroup(previousLesson);
                expandableListView.expandGroup(currentMedia.getLessonPosition(), true);
            }
            adapterLessons.notifyDataSetChanged();
            if (drawerLayout != null) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Locks the drawer closed so it cannot be swiped open; enableDrawerLayout undoes this.
     */
    public void disableDrawerLayout() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void enableDrawerLayout() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Scrolls the list when view's bottom edge falls below the window's visible height. For
     * example, a frame height of 1800 with top 1700 and height 200 gives 1900 > 1800, so the list
     * scrolls by 200 pixels over a zero duration.
     */
    private void scrollToShow(View view) {
        if (view != null) {
            Rect statusBarFrame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(statusBarFrame);
            Rect rect = new Rect();

            view.getGlobalVisibleRect(rect);
            if (rect.top + rect.height() > statusBarFrame.height()) {
                expandableListView.smoothScrollBy(rect.height(), 0);
            }
        }
    }

    /**
     * Delivered by EventBus while this activity is registered. It posts a ResetActivity carrying
     * this activity, then closes it.
     */
    public void onEvent(NativoxErrors.ErrorJsonMalformed error) {
        bus.post(new NativoxEvents.ResetActivity(this));
        finish();
    }

    /**
     * Called by FragmentDialogCalendar through OnBackPushFragment, and closes this activity.
     */
    @Override
    public void onPushBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity at once when alarms are already scheduled; otherwise it shows
        // the calendar dialog and does not consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(NVPreferencesManager.isScheduledAlarms()) {
                finish();
                return true;
            }else {
                FragmentDialogCalendar dialogCalendar = FragmentDialogCalendar.newInstance();
                dialogCalendar.show(getSupportFragmentManager(),"DialogCalendar");
            }
        }
        return false;
    }
}
