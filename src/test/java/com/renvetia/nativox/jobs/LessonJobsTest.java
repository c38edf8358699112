/*
 * Drives the lesson screen end to end under Robolectric, from opening a course through playback,
 * recording and scoring, the typing game, statistics, the timer and the cart. Each test logs in
 * with AppTestCase's logIn, makes the first course of the first category current in
 * NVPreferencesManager and builds ActivityLesson. It then fires the callbacks that the WebView,
 * VideoView and MediaPlayer would fire on a device, and steps the main looper. The helpers must
 * run in order: openLesson, then loadVideo or playToTheEnd, then recordAndScore, which needs
 * feedMicrophone to have set a microphone source. Preferences, the cart and the statics on
 * TimerService and ActivityLesson persist between tests, so the @Before and @After hooks reset the
 * timer intent and the microphone.
 */
package com.renvetia.nativox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.renvetia.nativox.AppTestCase;
import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityLesson;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.customs.NestedExpandableListView;
import com.renvetia.nativox.fragments.FragmentDialogAddTranslation;
import com.renvetia.nativox.fragments.FragmentDialogRemoveAds;
import com.renvetia.nativox.fragments.FragmentFirstTime;
import com.renvetia.nativox.fragments.FragmentRemainingTime;
import com.renvetia.nativox.fragments.PLAdInterstitial;
import com.renvetia.nativox.managers.AudioCaptureManager;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.managers.ShoppingCartManager;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.models.Course;
import com.renvetia.nativox.models.Lesson;
import com.renvetia.nativox.models.Media;
import com.renvetia.nativox.models.Section;
import com.renvetia.nativox.network.NVRESTConverter;
import com.renvetia.nativox.services.TimerService;
import com.renvetia.nativox.utils.AppRater;
import com.renvetia.nativox.views.CircleProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class LessonJobsTest extends AppTestCase {

    @Before
    public void resetLessonStatics() throws Exception {
        // Clears the static intent before each test, so no test starts with an intent left over
        // from an earlier one.
        setStatic(TimerService.class, "intent", null);
    }

    /** Logs in, loads the catalogue through the app and taps play on the first course as FragmentCourses does. */
    private static ActivityController<ActivityLesson> openLesson(String email) throws Exception {
        // Needs a fresh login per test, because each test keys its server data on its own account.
        logIn(email);
        return startLesson();
    }

    private static ActivityController<ActivityLesson> startLesson() throws Exception {
        // The course must be current before the activity is built, because setup() runs create,
        // start and resume at once and the screen opens on this course.
        NVPreferencesManager.setCurrentCourse(((Category) getCategories().get(0)).getCourses().get(0));
        return Robolectric.buildActivity(ActivityLesson.class).setup();
    }

    private static WebView lines(ActivityLesson lesson) {
        // The last URL loaded here tells the tests which media is current, for example one that
        // contains "id_video=602&" after a single press of next.
        return (WebView) lesson.findViewById(R.id.web_view_lines);
    }

    @Test
    public void playOpensTheDrawerAndTheFirstMediaNotPassed() throws Exception {
        ActivityController<ActivityLesson> controller = openLesson("lesson@example.com");
        ActivityLesson lesson = controller.get();
        // The trailing "&" keeps id 601 from matching a longer id such as 6010.
        assertTrue(shadowOf(lines(lesson)).getLastLoadedUrl().contains("video_linea_full_size?id_video=601&"));
        ExpandableListView drawer = lesson.findViewById(R.id.navigation_drawer);
        // The drawer has one group per lesson of the current course.
        assertEquals(NVPreferencesManager.getCurrentCourse().getLessons().size(), drawer.getExpandableListAdapter().getGroupCount());
        // The row is built straight from the adapter with no view to recycle, so the assertions
        // read the binding of child 0 in group 0 without a layout pass.
        View row = drawer.getExpandableListAdapter().getChildView(0, 0, false, null, drawer);
        // A media that has not been scored shows a 0% mark, a tick, and no cart icon.
        assertEquals("0%", ((TextView) row.findViewById(R.id.panel_text2)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_tick).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.image_cart).getVisibility());
        AlertDialog slow = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lesson.getString(R.string.network_dialog_message_low_speed), shadowOf(slow).getMessage().toString());
        // The first open also shows the first-time fragment, and the reopen below checks that it
        // does not come back.
        assertTrue(lesson.getSupportFragmentManager().findFragmentByTag("fragmentAnonymous") instanceof FragmentFirstTime);
        // The first activity is torn down fully so that the second one is built from the saved
        // state alone.
        controller.pause().stop().destroy();
        ActivityLesson again = Robolectric.buildActivity(ActivityLesson.class).setup().get();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("fragmentAnonymous"));
    }

    @Test
    public void withNoTimeLeftALockedMediaShowsTheRemainingTimeDialog() throws Exception {
        ActivityLesson lesson = openLesson("gate@example.com").get();
        // With 5 seconds left, next still moves on, from 601 to 602.
        NVPreferencesManager.setRemainTime(5);
        lesson.findViewById(R.id.button_next_lesson).performClick();
        assertTrue(shadowOf(lines(lesson)).getLastLoadedUrl().contains("id_video=602&"));
        // With no time left, next must not change the media: the URL stays at 602 and the
        // remaining-time dialog appears instead.
        NVPreferencesManager.setRemainTime(0);
        lesson.findViewById(R.id.button_next_lesson).performClick();
        // The dialog is shown through a fragment transaction, which is applied only when pending
        // transactions are executed.
        lesson.getSupportFragmentManager().executePendingTransactions();
        assertTrue(lesson.getSupportFragmentManager().findFragmentByTag("fragmentRemainTime") instanceof FragmentRemainingTime);
        assertTrue(shadowOf(lines(lesson)).getLastLoadedUrl().contains("id_video=602&"));
        ExpandableListView drawer = lesson.findViewById(R.id.navigation_drawer);
        // Child 2 (the third media of the first lesson) is locked and shows the cart, while child
        // 0 stays free.
        View locked = drawer.getExpandableListAdapter().getChildView(0, 2, false, null, drawer);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.image_cart).getVisibility());
        View free = drawer.getExpandableListAdapter().getChildView(0, 0, false, null, drawer);
        assertEquals(View.GONE, free.findViewById(R.id.image_cart).getVisibility());
    }

    /** Reports the lines page as loaded, as the WebView would, and waits for the video to reach the VideoView. */
    private static VideoView loadVideo(ActivityLesson lesson) throws Exception {
        WebView web = lines(lesson);
        // Robolectric's WebView never finishes a page by itself, so the test calls the client's
        // onPageFinished with the URL that was last loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        VideoView video = lesson.findViewById(R.id.video_view_lesson);
        // The video URI is set only after the download finishes off the main thread, so the helper
        // polls until it appears.
        waitFor(() -> shadowOf(video).getVideoURIString() != null);
        return video;
    }

    @Test
    public void theLoadedPageDownloadsTheVideoOnceAndPlaysIt() throws Exception {
        ActivityController<ActivityLesson> controller = openLesson("video@example.com");
        ActivityLesson lesson = controller.get();
        VideoView video = loadVideo(lesson);
        // The download is saved in the app's files directory under a name built from the media id
        // 601.
        File file = new File(lesson.getFilesDir(), "robolectric601.mp4");
        assertEquals(Uri.fromFile(file).toString(), shadowOf(video).getVideoURIString());
        // The whole download must be on disk and the progress bar full before playback.
        assertEquals(16384, file.length());
        assertEquals(100, ((ProgressBar) lesson.findViewById(R.id.progress_bar_video)).getProgress());
        // Preparing with a fresh MediaPlayer is what enables the play panel.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(lesson.findViewById(R.id.panel_action_play).isEnabled());
        lesson.findViewById(R.id.panel_action_play).performClick();
        assertTrue(video.isPlaying());
        controller.pause().stop().destroy();

        // Replacing the file with a single byte makes a second download visible: if the reopened
        // activity fetched the video again, the length would no longer be 1.
        Files.write(file.toPath(), new byte[]{1});
        ActivityLesson again = Robolectric.buildActivity(ActivityLesson.class).setup().get();
        WebView web = lines(again);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(Uri.fromFile(file).toString(), shadowOf((VideoView) again.findViewById(R.id.video_view_lesson)).getVideoURIString());
        // The one-byte file is still there, so the existing file was reused without a new
        // download.
        assertEquals(1, file.length());
    }

    @Test
    public void aFailedDownloadDisablesThePanelsAndDeletesTheFiles() throws Exception {
        ActivityLesson lesson = openLesson("novideo@example.com").get();
        // The first media's video now points at a path that cannot be downloaded, so the load
        // fails.
        NVPreferencesManager.getCurrentCourse().getLessons().get(0).getSections().get(0).getMedias().get(0).setVideo("http://media.example/videos/missing");
        // A file planted for media 602 shows whether the failure deletes downloaded files and not
        // only the one for the current media.
        File old = new File(lesson.getFilesDir(), "robolectric602.mp4");
        Files.write(old.toPath(), new byte[]{1});
        WebView web = lines(lesson);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The clean-up runs in the background, so the test waits until the planted file is gone.
        waitFor(() -> !old.exists());
        // After the failure the loading view is hidden, play is disabled, and no URI is handed to
        // the VideoView.
        assertEquals(View.GONE, lesson.findViewById(R.id.view_loading).getVisibility());
        assertFalse(lesson.findViewById(R.id.panel_action_play).isEnabled());
        assertNull(shadowOf((VideoView) lesson.findViewById(R.id.video_view_lesson)).getVideoURIString());
    }

    /** Feeds the microphone a loud tone, so the stand-in scores real samples. */
    private static void feedMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int n;
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Writes 16-bit little-endian samples two bytes at a time, and the bound stops
                // before a lone trailing byte when sizeInBytes is odd.
                for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2) {
                    // The amplitude of 8000 out of 32767 gives a loud signal, and because n
                    // carries over between reads, the sine wave continues unbroken across buffers
                    // (one period is about 31 samples).
                    short v = (short) (8000 * Math.sin(n++ / 5.0));
                    audioData[i] = (byte) v;
                    audioData[i + 1] = (byte) (v >> 8);
                }
                try {
                    // The short sleep paces the reads like a real device, so a recording that
                    // lasts a given wall time captures a bounded number of buffers.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, so the recording thread can still see that it
                    // was interrupted.
                    Thread.currentThread().interrupt();
                }
                // Reports the whole requested size as read, even though the loop writes nothing to
                // an odd last byte.
                return sizeInBytes;
            }
        });
    }

    @After
    public void silenceMicrophone() {
        // Removes the tone, so tests that never call feedMicrophone do not inherit a source.
        ShadowAudioRecord.clearSource();
    }

    /** Loads, prepares and plays the current media to its end, as the learner does before recording. */
    private static MediaPlayer playToTheEnd(ActivityLesson lesson) throws Exception {
        VideoView video = loadVideo(lesson);
        // The same player goes to both onPrepared and onCompletion and is returned, so later
        // volume assertions read the player that the activity keeps.
        MediaPlayer player = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        lesson.findViewById(R.id.panel_action_play).performClick();
        // Ending playback is what enables recording and, in the game test, the keyboard button.
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        return player;
    }

    /** Record: the countdown, the recording while the video plays, the video's end, and the score. */
    private static void recordAndScore(ActivityLesson lesson, MediaPlayer player) throws Exception {
        VideoView video = lesson.findViewById(R.id.video_view_lesson);
        // The video is paused before recording, as it would be after reaching its end.
        video.pause();
        lesson.findViewById(R.id.panel_action_record).performClick();
        // Recording mutes the video player to a left volume of 0.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        // Four seconds of main-looper time let the pre-recording countdown finish.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        // Recording starts alongside the video, so the test waits for the video to play again.
        waitFor(video::isPlaying);
        // Gives the recording thread real time to read some buffers of the tone before the video
        // ends.
        Thread.sleep(200);
        // The end of the video ends the recording and starts the scoring.
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        TextView score = lesson.findViewById(R.id.text_punctuation);
        // Scoring finishes in the background, so the test waits until the score text is visible
        // and starts with the localized punctuation label.
        waitFor(() -> score.getVisibility() == View.VISIBLE && score.getText().toString().startsWith(lesson.getString(R.string.punctuation)));
    }

    private static Media firstMedia() {
        // The media the lesson opens on, whose id is 601.
        return NVPreferencesManager.getCurrentCourse().getLessons().get(0).getSections().get(0).getMedias().get(0);
    }

    @Test
    public void aRecordingIsScoredAndTheMarkKept() throws Exception {
        feedMicrophone();
        ActivityLesson lesson = openLesson("record@example.com").get();
        MediaPlayer player = playToTheEnd(lesson);
        assertTrue(lesson.findViewById(R.id.panel_action_record).isEnabled());
        recordAndScore(lesson, player);
        TextView score = lesson.findViewById(R.id.text_punctuation);
        // The score shows the stored mark followed by "%", so the displayed number and the saved
        // mark must agree.
        assertTrue(score.getText().toString().contains(" " + firstMedia().getMark() + "%"));
        // The loud tone must score above 50.
        assertTrue(firstMedia().getMark() > 50);
        // A single scored media is enough to lift the course percentage from "0%".
        assertNotEquals("0%", ((TextView) lesson.findViewById(R.id.textview_porcetaje_curso)).getText().toString());
        assertTrue(lesson.findViewById(R.id.panel_action_translation).isEnabled());
        lesson.getSupportFragmentManager().executePendingTransactions();
        // Scoring adds a fragment tagged "webview"; executing the pending transactions makes it
        // findable.
        assertNotNull(lesson.getSupportFragmentManager().findFragmentByTag("webview"));

        // ShadowMediaPlayer has to be told the duration of the recorded file (1000 ms) before it
        // can play it back.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AudioCaptureManager.getInstance().getAudioFile().getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        lesson.findViewById(R.id.panel_action_test).performClick();
        // Playing the recording back lowers the video to a volume of 0.2 and plays the video along
        // with it.
        assertEquals(0.2f, shadowOf(player).getLeftVolume(), 0f);
        assertTrue(((VideoView) lesson.findViewById(R.id.video_view_lesson)).isPlaying());
    }

    @Test
    public void pressingTestAfterSwitchingMediaBeforeItsVideoIsPreparedReplaysTheRecording() throws Exception {
        feedMicrophone();
        ActivityLesson lesson = openLesson("switch@example.com").get();
        recordAndScore(lesson, playToTheEnd(lesson));
        // Moves to the next media without loading or preparing its video.
        lesson.findViewById(R.id.button_next_lesson).performClick();
        // Test stays enabled after the switch, because a recording exists from the previous media.
        assertTrue(lesson.findViewById(R.id.panel_action_test).isEnabled());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AudioCaptureManager.getInstance().getAudioFile().getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        lesson.findViewById(R.id.panel_action_test).performClick();
        // The only effect checked is that the lines page is sent exactly this javascript URL.
        assertEquals("javascript:{clearInterval(crono_2); clean_canvas(); start_linea();}", shadowOf(lines(lesson)).getLastLoadedUrl());
    }

    @Test
    public void leavingDuringTheCountdownStartsNoRecording() throws Exception {
        feedMicrophone();
        ActivityController<ActivityLesson> controller = openLesson("countdown@example.com");
        playToTheEnd(controller.get());
        // Starts the countdown, and the activity is then destroyed before the four seconds are up.
        controller.get().findViewById(R.id.panel_action_record).performClick();
        controller.pause().stop().destroy();
        // Runs past the end of the countdown, with a short real wait after it, so a recording that
        // started late would be seen.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertFalse(AudioCaptureManager.isRecording);
    }

    @Test
    public void theTranslationIsShownOrCanBeAdded() throws Exception {
        ActivityLesson lesson = openLesson("translation@example.com").get();
        TextView translation = lesson.findViewById(R.id.text_translation);
        lesson.findViewById(R.id.panel_action_translation).performClick();
        // The first media has a translation, so it is shown and the add button stays hidden.
        assertEquals(firstMedia().getTranslation(), translation.getText().toString());
        assertEquals(View.GONE, lesson.findViewById(R.id.button_add_translation).getVisibility());
        // Four presses of next go from 601 to 605, a media with no translation.
        for (int i = 0; i < 4; i++) lesson.findViewById(R.id.button_next_lesson).performClick();
        assertTrue(shadowOf(lines(lesson)).getLastLoadedUrl().contains("id_video=605&"));
        lesson.findViewById(R.id.panel_action_translation).performClick();
        // The "not available" text has its LANGUAGE placeholder replaced by the user's language.
        assertEquals(lesson.getString(R.string.translation_not_aviable).replace("LANGUAGE", NVPreferencesManager.getLanguage()), translation.getText().toString());
        lesson.findViewById(R.id.button_add_translation).performClick();
        lesson.getSupportFragmentManager().executePendingTransactions();
        DialogFragment add = null;
        // The add dialog is found by its type among all the fragments instead of by a tag.
        for (Fragment f : lesson.getSupportFragmentManager().getFragments()) if (f instanceof FragmentDialogAddTranslation) add = (DialogFragment) f;
        ((EditText) add.getView().findViewById(R.id.text_new_translation)).setText("Veamos la siguiente pregunta.");
        add.getView().findViewById(R.id.button_translation_save).performClick();
        TextView reply = add.getView().findViewById(R.id.text_language_translation);
        // The server reply replaces the text in the dialog, so the test waits for it.
        waitFor(() -> "Thanks for your help".equals(reply.getText().toString()));
    }

    @Test
    public void typingTheSentenceCompletesTheGameAndShowsItNextTime() throws Exception {
        ActivityLesson lesson = openLesson("game@example.com").get();
        MediaPlayer player = playToTheEnd(lesson);
        // The keyboard button appears only after the video has been played to the end.
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.button_keyboard).getVisibility());
        lesson.findViewById(R.id.button_keyboard).performClick();
        lesson.getSupportFragmentManager().executePendingTransactions();
        DialogFragment game = (DialogFragment) lesson.getSupportFragmentManager().findFragmentByTag("Game");
        // Running the main looper lets the game dialog lay out its keys, so their positions and
        // sizes are known.
        shadowOf(Looper.getMainLooper()).idle();
        // Touches go to the dialog window's decor view, since the key locations below are in
        // window coordinates.
        View screen = game.getDialog().getWindow().getDecorView(), keys = game.getView();
        // Taps each key where it is drawn, so a key outside the dialog's window is never pressed.
        for (char c : firstMedia().getSentence().toUpperCase().toCharArray()) {
            // Only letters have keys; spaces and punctuation in the sentence are skipped.
            if (!Character.isLetter(c)) continue;
            // Keys are tagged with their upper-case letter, which is why the sentence is
            // upper-cased first.
            View key = keys.findViewWithTag(String.valueOf(c));
            int[] at = new int[2];
            key.getLocationInWindow(at);
            // Aims at the centre of the key, for example at (130, 45) for a key drawn at (100, 30)
            // that is 60 by 30.
            float x = at[0] + key.getWidth() / 2f, y = at[1] + key.getHeight() / 2f;
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            // Each tap is processed before the next, so the letters arrive in the order of the
            // sentence.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Completing the sentence dismisses the game, shows the subtitle, and records the video as
        // correct.
        assertNull(lesson.getSupportFragmentManager().findFragmentByTag("Game"));
        TextView subtitle = lesson.findViewById(R.id.text_subtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertTrue(NVPreferencesManager.isVideoCorrect(firstMedia().getVideoId()));

        lesson.findViewById(R.id.panel_action_play).performClick();
        // Playing again hides the subtitle until the video ends.
        assertEquals(View.GONE, subtitle.getVisibility());
        shadowOf((VideoView) lesson.findViewById(R.id.video_view_lesson)).getOnCompletionListener().onCompletion(player);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        // Once the game has been solved, the end of the video shows the sentence and no longer
        // offers the keyboard.
        assertEquals(firstMedia().getSentence(), subtitle.getText().toString());
        assertEquals(View.GONE, lesson.findViewById(R.id.button_keyboard).getVisibility());
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void theGameDrawsItsKeysAndBlanksAtADensityNotListed() throws Exception {
        ActivityLesson lesson = openLesson("dpi@example.com").get();
        playToTheEnd(lesson);
        lesson.findViewById(R.id.button_keyboard).performClick();
        lesson.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        View game = lesson.getSupportFragmentManager().findFragmentByTag("Game").getView();
        // Non-zero sizes show that the key for "L" and the first cell of the first row of blanks
        // were given real dimensions at this density.
        assertTrue(game.findViewWithTag("L").getWidth() > 0);
        assertTrue(((TableRow) ((TableLayout) game.findViewById(R.id.panel)).getChildAt(0)).getChildAt(0).getHeight() > 0);
    }

    private static float[] statistics(ActivityLesson lesson) throws Exception {
        lesson.findViewById(R.id.button_statistics_nativox).performClick();
        lesson.getSupportFragmentManager().executePendingTransactions();
        // Lets work posted within two seconds of main-looper time run before the values are read.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Dialog dialog = ((DialogFragment) lesson.getSupportFragmentManager().findFragmentByTag("Statistics")).getDialog();
        // The progress value is read through reflection from the private field "progress" of each
        // CircleProgressBar.
        Field progress = CircleProgressBar.class.getDeclaredField("progress");
        progress.setAccessible(true);
        float[] values = new float[3];
        // The order of the returned values is course progress, percentage completed, and average
        // mark.
        int[] ids = {R.id.progressBar_progreso_curso, R.id.progressBa_porcentaje_completado, R.id.progressBa_nota_media};
        for (int i = 0; i < 3; i++) values[i] = progress.getFloat(dialog.findViewById(ids[i]));
        return values;
    }

    @Test
    public void statisticsShowTheLastScoreAndThenTheCourseStats() throws Exception {
        feedMicrophone();
        ActivityController<ActivityLesson> controller = openLesson("stats@example.com");
        ActivityLesson lesson = controller.get();
        recordAndScore(lesson, playToTheEnd(lesson));
        int mark = firstMedia().getMark();
        int videos = 0;
        for (Lesson l : NVPreferencesManager.getCurrentCourse().getLessons())
            for (Section s : l.getSections()) videos += s.getMedias().size();
        float[] afterScore = statistics(lesson);
        assertEquals((float) mark / videos, afterScore[0], 0.01f);
        // With only one scored media, the average mark equals that mark.
        assertEquals((float) mark, afterScore[2], 0.01f);
        controller.pause().stop().destroy();

        final boolean[] reloaded = {false};
        // Reloads the catalogue, so that the reopened activity has to get its figures from what
        // was saved and not from objects in memory.
        NVPreferencesManager.resetCategories((categories, error) -> reloaded[0] = true);
        waitFor(() -> reloaded[0]);
        ActivityLesson again = Robolectric.buildActivity(ActivityLesson.class).setup().get();
        // The course percentage is the progress truncated to an int followed by "%", so a progress
        // of 2.7 is shown as "2%".
        assertEquals((int) afterScore[0] + "%", ((TextView) again.findViewById(R.id.textview_porcetaje_curso)).getText().toString());
        float[] atOpen = statistics(again);
        for (int i = 0; i < 3; i++) assertEquals(afterScore[i], atOpen[i], 0.01f);
    }

    @Test
    public void theTimerCountsDownAndEveryFiveMinutesShowsTheRemoveAdsDialog() throws Exception {
        logIn("timer@example.com");
        NVPreferencesManager.setRemainTime(100);
        ActivityLesson lesson = startLesson().get();
        // Opening the lesson replaces the 100 with 900, so the test waits for that before going
        // on.
        waitFor(() -> NVPreferencesManager.getRemainTime() == 900);
        // The lesson starts TimerService, but Robolectric does not run it, so the test runs it
        // itself below using the same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TimerService.class.getName(), started.getComponent().getClassName());
        // At 301 seconds, the next tick takes the time down to 300, a multiple of five minutes.
        NVPreferencesManager.setRemainTime(301);
        // The interstitial is kept, so the test can check that a new one is made when the dialog
        // shows.
        PLAdInterstitial ad = ActivityLesson.interstitial;
        ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
        try {
            waitFor(() -> lesson.getSupportFragmentManager().findFragmentByTag(FragmentDialogRemoveAds.class.getName()) != null);
            // The time has gone down by between 1 and 10 seconds while the test waited.
            assertTrue(NVPreferencesManager.getRemainTime() <= 300 && NVPreferencesManager.getRemainTime() > 290);
            assertNotSame(ad, ActivityLesson.interstitial);
        } finally {
            // The service is destroyed even when an assertion fails, so it cannot keep ticking
            // into later tests.
            timer.destroy();
        }
    }

    @Test
    public void theRemainingTimeDialogCountsDownAndPutsTheCourseInTheCart() throws Exception {
        ActivityLesson lesson = openLesson("clock@example.com").get();
        NVPreferencesManager.setRemainTime(125);
        lesson.findViewById(R.id.button_time_nativox).performClick();
        lesson.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) lesson.getSupportFragmentManager().findFragmentByTag("fragmentRemainTime")).getDialog();
        TextView clock = dialog.findViewById(R.id.textview_total_time);
        // Remaining time is shown as mm:ss, so 125 seconds is "02:05".
        assertEquals("02:05", clock.getText().toString());
        NVPreferencesManager.setRemainTime(124);
        // The dialog refreshes from the stored time, so setting 124 changes the clock to "02:04"
        // without any other input.
        waitFor(() -> "02:04".equals(clock.getText().toString()));
        dialog.findViewById(R.id.button_time_current_course).performClick();
        assertEquals(1, ShoppingCartManager.getPurchaseItems().size());
        // The current-course button puts exactly the current course in the cart.
        assertEquals(NVPreferencesManager.getCurrentCourse(), ShoppingCartManager.getPurchaseItems().get(0));
        Intent main = shadowOf(lesson).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        // Then ActivityMain is opened on tab 3 and the lesson finishes.
        assertEquals(3, main.getIntExtra("tab_option", -1));
        assertTrue(lesson.isFinishing());
    }

    @Test
    public void nextPreviousAndTheDrawer() throws Exception {
        ActivityLesson lesson = openLesson("nav@example.com").get();
        ExpandableListView drawer = lesson.findViewById(R.id.navigation_drawer);
        // Turns (group 0, child 2) into a flat list position and clicks it, which selects the
        // third media, 603.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 0);
        assertTrue(shadowOf(lines(lesson)).getLastLoadedUrl().contains("id_video=603&"));
        // The drawer click also marks that media as current in the model.
        assertTrue(NVPreferencesManager.getCurrentCourse().getLessons().get(0).getSections().get(0).getMedias().get(2).isCurrent());
        lesson.findViewById(R.id.button_previous_lesson).performClick();
        assertTrue(shadowOf(lines(lesson)).getLastLoadedUrl().contains("id_video=602&"));
        assertTrue(lesson.findViewById(R.id.button_previous_lesson).isEnabled());
        lesson.findViewById(R.id.button_previous_lesson).performClick();
        assertTrue(shadowOf(lines(lesson)).getLastLoadedUrl().contains("id_video=601&"));
        // Previous is disabled on the first media, 601.
        assertFalse(lesson.findViewById(R.id.button_previous_lesson).isEnabled());
    }

    @Test
    public void aClickInALessonsSectionListNamesThatLesson() throws Exception {
        ActivityLesson lesson = openLesson("sections@example.com").get();
        // Three presses of next go from 601 to 604, which is where the section list for the lesson
        // is inspected.
        for (int i = 0; i < 3; i++) lesson.findViewById(R.id.button_next_lesson).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView drawer = lesson.findViewById(R.id.navigation_drawer);
        ExpandableListView sections = null;
        // The sections of a lesson are a nested ExpandableListView inside the drawer, so the test
        // searches the drawer's children for it.
        for (int i = 0; i < drawer.getChildCount(); i++) if (drawer.getChildAt(i) instanceof NestedExpandableListView) sections = (ExpandableListView) drawer.getChildAt(i);
        int[] clicked = {-1};
        // Replaces the adapter's child listener with one that records the first argument, the
        // outer lesson index.
        lesson.getAdapterLessons().setOnChildClickListener((outer, group, child, view, item) -> clicked[0] = outer);
        sections.performItemClick(null, sections.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        // A click in the nested list must report 1, the index of the lesson that owns that section
        // list.
        assertEquals(1, clicked[0]);
    }

    @Test
    public void theFifthScoreAsksToRateTheApp() throws Exception {
        feedMicrophone();
        ActivityLesson lesson = openLesson("rater@example.com").get();
        MediaPlayer player = playToTheEnd(lesson);
        String title = lesson.getString(R.string.rate_app_message_Rate_option) + " " + lesson.getString(R.string.app_name);
        // The same media is scored four times without the rate dialog appearing.
        for (int i = 0; i < 4; i++) recordAndScore(lesson, player);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Either there is no dialog at all, or the latest one is not the rating dialog.
        assertTrue(before == null || !title.equals(shadowOf(before).getTitle().toString()));
        recordAndScore(lesson, player);
        // The fifth score shows the dialog titled with the rate option and the app name.
        assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void rateOnADeviceWithoutAnAppStoreClosesTheDialog() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // With checkActivities on, Robolectric throws when an intent has no activity to handle it,
        // which is the case on a device without an app store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppRater.showRateDialog(activity, null);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // After the negative button is pressed and the looper is run, the dialog is no longer
        // showing.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rate.isShowing());
    }

    @Test
    public void aReplyThatIsNotJsonRestartsTheLesson() throws Exception {
        logIn("malformed@example.com");
        // ActivityMain exists, so that it can be the one that starts the new lesson.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ActivityLesson lesson = startLesson().get();
        try {
            // A body that is not JSON makes the converter throw RetrofitError, which is expected
            // and ignored; what the test checks are the side effects.
            new NVRESTConverter().fromBody(new TypedByteArray("text/html", "<b>Warning</b>: mysql".getBytes()), JsonObject.class);
        } catch (RetrofitError expected) {
        }
        // The lesson finishes, main starts a new ActivityLesson, and the count of malformed
        // replies goes up to 1.
        assertTrue(lesson.isFinishing());
        assertEquals(ActivityLesson.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, NVPreferencesManager.getTriesMalformed());
    }

    @Test
    public void aCourseWithEveryMediaPassedOpensAtItsFirstMedia() throws Exception {
        logIn("passed@example.com");
        Course course = ((Category) getCategories().get(0)).getCourses().get(0);
        // A mark of 80 on every media of the course counts as all of them passed.
        for (Lesson l : course.getLessons()) for (Section s : l.getSections()) for (Media m : s.getMedias()) m.setMark(80);
        NVPreferencesManager.setCurrentCourse(course);
        ActivityLesson lesson = Robolectric.buildActivity(ActivityLesson.class).setup().get();
        // Even so, the lesson opens at the first media, 601.
        assertTrue(shadowOf(lines(lesson)).getLastLoadedUrl().contains("id_video=601&"));
    }

    @Test
    public void thePackAndAllCoursesButtonsFillTheCart() throws Exception {
        ActivityLesson lesson = openLesson("pack@example.com").get();
        lesson.findViewById(R.id.button_time_nativox).performClick();
        lesson.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) lesson.getSupportFragmentManager().findFragmentByTag("fragmentRemainTime")).getDialog();
        dialog.findViewById(R.id.button_time_pack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Course> pack = ((Category) getCategories().get(0)).getCourses();
        // The pack button fills the cart with the courses of the first category, in the same
        // order.
        assertEquals(pack, ShoppingCartManager.getPurchaseItems());
        // The cart is emptied between the two buttons, so the second count includes only what the
        // all-courses button adds.
        ShoppingCartManager.removeAllProducts();
        dialog.findViewById(R.id.button_time_all_courses).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int all = 0;
        for (Object c : getCategories()) all += ((Category) c).getCourses().size();
        // The all-courses button adds one item for each course in every category.
        assertEquals(all, ShoppingCartManager.getPurchaseItems().size());
        assertEquals(3, shadowOf(lesson).getNextStartedActivity().getIntExtra("tab_option", -1));
    }

    private static List<?> getCategories() throws Exception {
        // The one-element array holds the result, because a lambda can only assign into an
        // effectively final holder.
        final List<?>[] loaded = {null};
        NVPreferencesManager.getCategories((categories, error) -> loaded[0] = categories);
        // Categories arrive through a callback, so the helper waits; a null result keeps the wait
        // going, and the error is not read.
        waitFor(() -> loaded[0] != null);
        return loaded[0];
    }
}
