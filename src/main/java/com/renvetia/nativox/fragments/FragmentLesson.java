/*
 * Runs one lesson screen in a fixed chain: setMedia stores the Media and calls prepareWebView, the
 * page load ends in prepareVideo, the fetched URI goes to the VideoView, and onPrepared enables
 * the Play panel. From there the four panels move lessonState between Play, Record, Test and
 * Translation. The VideoView's completion listener reads that state to decide what to enable or
 * reveal next. In Record, a countdown starts audio capture and the clip together. When the clip
 * ends, the recording is uploaded, and the returned score updates the punctuation text, the
 * animated mark bar and the course statistics. setMedia reads views built in onCreateView, so it
 * must be called only after the view exists.
 */
package com.renvetia.nativox.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.parse.ParsePush;
import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityLesson;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVFragment;
import com.renvetia.nativox.customs.RoundedLinearLayout;
import com.renvetia.nativox.game.GameQuiz;
import com.renvetia.nativox.managers.AudioCaptureManager;
import com.renvetia.nativox.managers.NVDownloadManager;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Media;
import com.renvetia.nativox.models.Stats;
import com.renvetia.nativox.network.NVRESTClient;
import com.renvetia.nativox.utils.AppRater;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Lesson screen fragment; it is itself the click listener of the drawer button only, and every
 * other control gets its own anonymous listener inside onCreateView.
 */
public class FragmentLesson extends NVFragment implements View.OnClickListener{

    /**
     * Three countdown strings; onTick picks one of them from the seconds left, so the array order
     * runs from the last second shown to the first.
     */
    private static int[] countDownResources = {R.string.countdown_1, R.string.countdown_2, R.string.countdown_3};
    //=============================================================================================
    // type
    //=============================================================================================
    private interface EvaluateAudioListener {
        /**
         * Receives the server's evaluation JSON, either straight from a fresh upload reply or from
         * the cached evaluatedAudioData when the same recording is evaluated again.
         */
        void onEvaluateAudio(JsonObject data);
    }

    /**
     * Current mode of the screen; the completion listener branches on it, and Record also blocks
     * lesson navigation and tap-to-play on the video.
     */
    private enum LessonState {
        Idle,
        Play,
        Record,
        Test,
        Translation
    }

    //=============================================================================================
    // statics methods
    //=============================================================================================
    public static FragmentLesson newInstance() {
        // Takes no arguments; the Media arrives later through setMedia, once the view exists.
        return new FragmentLesson();
    }

    //=============================================================================================
    // members
    //=============================================================================================
    private boolean observed = false;
    /**
     * Set in onDestroy so the background thread that waits for recording to begin does not post
     * video or page work after the fragment is gone.
     */
    private boolean endProgram = false;
    /**
     * Idle matches none of the completion branches, so a clip that ends before any panel or
     * onPrepared sets a state changes nothing.
     */
    private LessonState lessonState = LessonState.Idle;
    //media
    private Media media;
    /**
     * Cached evaluation of the latest recording; the Play and Record panels clear it, so the next
     * Record completion uploads anew instead of reusing an old score.
     */
    private JsonObject evaluatedAudioData;
    /**
     * True while an upload is in flight, so a second call to evaluateAudio during that time sends
     * no duplicate request.
     */
    private boolean evaluatingAudio;
    //views
    private View viewLoading;
    private RoundedLinearLayout panelPlay;
    private RoundedLinearLayout panelRecord;
    private RoundedLinearLayout panelTest;
    private RoundedLinearLayout panelTranslation;
    private ProgressBar progressBar;
    private ProgressBar progressBarTest;
    private VideoView videoView;
    private TextView textViewPunctuation;
    private TextView textViewCountDown;
    private TextView textViewTranslation;
    private TextView textViewSubtitles;
    /**
     * Its text must stay in the form "N%", because evaluateAudio parses the old value back out of
     * it to choose a colour.
     */
    private TextView textview_porcentaje_curso;
    private WebView webView;
    private ImageButton buttonPreviousLesson;
    private ImageButton buttonNextLesson;
    private ImageButton buttonDrawer;
    private ImageButton buttonEye;
    private ImageButton buttonKeyboard;
    private ImageButton buttonClock;
    private ImageButton buttonRegister;
    private ImageButton buttonStatistics;
    private ImageButton buttonAddTranslation;
    //countdown
    private CountDownTimer countDownTimer;
    //player
    private MediaPlayer mediaPlayer;
    //statistics
    private float progreso_curso=0.0f;
    /**
     * These three values feed FragmentStatistics; they stay 0 until course stats are read in
     * onCreateView or an evaluation reply brings stats_curso.
     */
    private float porcentaje_completado=0.0f;
    private float nota_media=0.0f;

    /**
     * Shows the stored mark of the current media; setMedia sets it directly and bar_animation
     * steps it after each evaluation.
     */
    private ProgressBar progressBar_mark=null;

    //records
    private int counterRecords = 0;

    //handler
    private Handler mHandler = new Handler();
    //=============================================================================================
    // System callbacks
    //=============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The screen is kept awake for the whole lesson, since playback and recording run without
        // the user touching it.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //view
        View view = inflater.inflate(R.layout.fragment_lesson, container, false);

        //textview porcentaje de conseguido
        textview_porcentaje_curso = (TextView) view.findViewById(R.id.textview_porcetaje_curso);
        // White is the neutral colour; after an evaluation it turns red or green when the
        // rounded-down percentage falls or rises.
        textview_porcentaje_curso.setTextColor(getActivity().getResources().getColor(android.R.color.white));

        //button drawer
        buttonDrawer = (ImageButton) view.findViewById(R.id.button_drawer);
        // The fragment's own onClick toggles the navigation drawer.
        buttonDrawer.setOnClickListener(this);

        buttonAddTranslation = (ImageButton) view.findViewById(R.id.button_add_translation);
        // Hidden until the Translation panel finds an empty translation for the current media.
        buttonAddTranslation.setVisibility(View.GONE);
        buttonAddTranslation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);

                // Send client information
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Fragment Lesson")
                        .setAction("Button Add Translation")
                        .build());

                // Reads the current media, so setMedia must already have run before this button
                // can be used.
                FragmentDialogAddTranslation.newInstance(media.getVideoId(), media.getSentence()).show(getFragmentManager(), getClass().getName());
            }
        });


        //button clock
        buttonClock = (ImageButton) view.findViewById(R.id.button_time_nativox);
        buttonClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Mandando datos de analytics
                Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);

                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Lesson")
                        .setAction("Button Clock")
                        .build());

                // Opens the remaining-time dialog for the current course title and category from
                // preferences.
                FragmentRemainingTime.newInstance(NVPreferencesManager.getCurrentCourse().getTitle(), NVPreferencesManager.getCurrentCateogy()).show(getActivity().getSupportFragmentManager(), "fragmentRemainTime");

            }
        });


        //button register

        buttonRegister = (ImageButton) view.findViewById(R.id.button_register);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Mandando datos de analytics
                Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);

                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Lesson")
                        .setAction("Button Resgister")
                        .build());

                FragmentSugestRegistration.newInstance(getResources().getString(R.string.user_is_suggested)).show(getFragmentManager(),"fragmentAnonymous");
            }
        });

        //button statistics

        buttonStatistics = (ImageButton) view.findViewById(R.id.button_statistics_nativox);

        // Anonymous users get neither the statistics button nor the percentage; other users see
        // "0%" here until the stats below or an evaluation replace it.
        if(NVPreferencesManager.isUserAnonymous()){
            buttonStatistics.setVisibility(View.GONE);
            textview_porcentaje_curso.setVisibility(View.GONE);
        }
        else {
            textview_porcentaje_curso.setVisibility(View.VISIBLE);
            // progreso_curso is still its initial 0 at this point, so the text starts as "0%".
            textview_porcentaje_curso.setText((int)progreso_curso + "%");
        }

        textview_porcentaje_curso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Lesson")
                        .setAction("Button Estadisticas")
                        .setLabel("Mirando estadisticas")
                        .build());
                // Same statistics dialog as the statistics button, fed with whatever values the
                // fragment holds at the moment of the tap.
                FragmentStatistics.newInstance(progreso_curso,porcentaje_completado,nota_media).show(getActivity().getSupportFragmentManager(),"TextView_Statistics");
            }
        });
        buttonStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Lesson")
                        .setAction("Button Estadisticas")
                        .setLabel("Mirando estadisticas")
                        .build());
                FragmentStatistics.newInstance(progreso_curso,porcentaje_completado,nota_media).show(getActivity().getSupportFragmentManager(),"Statistics");
            }
        });




        // Eye, keyboard, subtitle, score, translation and countdown all start hidden; the
        // completion of a Play reveals the eye and keyboard or the subtitle.
        buttonEye = (ImageButton) view.findViewById(R.id.eye_that_see_all);
        buttonEye.setVisibility(View.GONE);

        buttonKeyboard = (ImageButton) view.findViewById(R.id.button_keyboard);
        buttonKeyboard.setVisibility(View.GONE);

        textViewSubtitles = (TextView) view.findViewById(R.id.text_subtitle);
        textViewSubtitles.setVisibility(View.GONE);

        textViewPunctuation = (TextView) view.findViewById(R.id.text_punctuation);
        textViewPunctuation.setVisibility(View.GONE);

        textViewTranslation = (TextView) view.findViewById(R.id.text_translation);
        textViewTranslation.setVisibility(View.GONE);

        textViewCountDown = (TextView) view.findViewById(R.id.text_view_countdown);
        textViewCountDown.setVisibility(View.GONE);

        buttonEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonEye.setVisibility(View.GONE);
                buttonKeyboard.setVisibility(View.GONE);
                textViewSubtitles.setVisibility(View.VISIBLE);
                // Marks the sentence as seen for this clip, so later Play completions show the
                // subtitle directly; onPrepared resets this to false for each new video.
                observed = true;

                // Mandando datos de analytics
                Tracker tracker = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);

                // Send client information
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Lesson")
                        .setAction("See sentence")
                        .setLabel("")
                        .build());
            }
        });

        buttonKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quiz dialog is shown with the current sentence and video id, and its
                // callbacks come through a static listener set just after.
                GameQuiz.newInstance(media.getSentence(), media.getVideoId()).show(getActivity().getSupportFragmentManager(), "Game");
                // playVideo replays the clip from the start at full volume, and finishGamme
                // reveals the subtitle and hides both hint buttons.
                GameQuiz.listener = new GameQuiz.GameListener() {
                    @Override
                    public void playVideo() {
                        // The volume may have been left at 0 by Record or at 0.2 by Test, so it is
                        // restored before replaying.
                        if (mediaPlayer != null) mediaPlayer.setVolume(1, 1);
                        videoView.seekTo(0);
                        videoView.start();
                    }

                    @Override
                    public void finishGamme() {
                        textViewSubtitles.setVisibility(View.VISIBLE);
                        buttonEye.setVisibility(View.GONE);
                        buttonKeyboard.setVisibility(View.GONE);
                    }
                };

                buttonEye.setVisibility(View.GONE);

                // Mandando datos de analytics
                Tracker tracker = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);

                // Send client information
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Lesson")
                        .setAction("Iniciar Scrabble")
                        .setLabel("")
                        .build());
            }
        });

        // loading
        viewLoading = view.findViewById(R.id.view_loading);
        // setMedia and prepareVideo show this overlay, and the video URI callback or a video error
        // hides it again.
        viewLoading.setVisibility(View.GONE);

        // loading test
        progressBarTest = (ProgressBar) view.findViewById(R.id.progress_test);
        progressBarTest.setVisibility(View.GONE);

        // progressBar
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_video);
        // Tints the download progress bar with the play colour; prepareVideo fills it from 0 to
        // 100.
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.play), PorterDuff.Mode.SRC_IN);

        // VideoView
        videoView = (VideoView) view.findViewById(R.id.video_view_lesson);
        // The video stays transparent until onPrepared sets alpha back to 1.
        videoView.setAlpha(0.0f);

        //ProgressBar mark

        progressBar_mark = (ProgressBar) view.findViewById(R.id.progressBar_horizontal_nota);





        // Any playback error shows the retry/exit dialog and wipes every cached video, so the next
        // attempt downloads afresh.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                ErrorDialog();


                //si hay un error con el video, borramos todos los videos
                NVDownloadManager.getInstance().deleteAllVideos();

                // Returning true reports the error as handled, so MediaPlayer does not go on to
                // call the completion listener.
                return true;
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A tap on the video restarts it like the Play panel, but only once onPrepared has
                // stored a player and never during Record.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN && mediaPlayer != null)
                    if(getLessonState() != LessonState.Record) panelPlay.callOnClick();
                // Returning false leaves the touch unconsumed for the VideoView's own handling.
                return false;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {



                // The worker thread only posts to mHandler, so the layout change itself runs on
                // the main thread after the current layout pass.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The mark bar is stretched to the video's current width so the
                                // two line up.
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar_mark.getLayoutParams();
                                params.width = videoView.getWidth();
                                progressBar_mark.setVisibility(View.VISIBLE);
                                progressBar_mark.setLayoutParams(params);
                            }
                        });
                    }
                }).start();



                // Kept so the panels can change playback volume; setMedia clears it, and the null
                // checks elsewhere skip volume changes until the next prepare.
                FragmentLesson.this.mediaPlayer = mediaPlayer;
                setLessonState(LessonState.Play);

                // video no observado, por defecto
                observed = false;

                // enable buttons
                panelPlay.setEnabled(true);
                // Only Play is usable on a fresh clip; Record, Test and Translation open one by
                // one as each stage completes.
                panelRecord.setEnabled(false);
                panelTest.setEnabled(false);
                panelTranslation.setEnabled(false);

                // Cargar animacion
                android.view.animation.Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink_panel);
                // The blink animation points the user at the Play panel first.
                panelPlay.startAnimation(animation);

                // mostrar video
                videoView.setAlpha(1.0f);
                // Starting and pausing at once leaves the clip loaded at its beginning, waiting
                // for the Play panel.
                videoView.start();
                videoView.pause();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Runs when a clip ends; what happens next depends on which panel started the
                // playback.
                clearPanelsAnimations();

                if (lessonState == LessonState.Play) {
                    buttonAddTranslation.setVisibility(View.GONE);
                    panelPlay.setEnabled(true);
                    panelRecord.setEnabled(true);

                    // The eye and keyboard hints appear only if the sentence was not seen, the
                    // video is not yet marked correct, and preferences allow the sentence;
                    // otherwise the subtitle shows at once.
                    if (!observed && !NVPreferencesManager.isVideoCorrect(media.getVideoId())) {
                        if (NVPreferencesManager.canShowSentence()) {
                            buttonEye.setVisibility(View.VISIBLE);
                            buttonKeyboard.setVisibility(View.VISIBLE);
                        }
                    } else {
                        textViewSubtitles.setVisibility(View.VISIBLE);
                    }

                    android.view.animation.Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink_panel);
                    panelRecord.setAnimation(animation);

                    // Counts finished plays; evaluateAudioEnd needs both this count and the test
                    // count to reach 4 before it subscribes the push channel.
                    NVPreferencesManager.setVideosPlayed(NVPreferencesManager.getVideosPlayed() + 1);

                    textViewSubtitles.setText(media.getSentence());

                } else if (lessonState == LessonState.Record) {
                    // In Record the end of the clip also ends the capture, so the recording spans
                    // the clip from the countdown's end to its last frame.
                    AudioCaptureManager.getInstance().stopRecord();
                    buttonAddTranslation.setVisibility(View.GONE);
                    buttonDrawer.setEnabled(true);
                    ((ActivityLesson) getActivity()).enableDrawerLayout();

                    panelPlay.setEnabled(true);
                    panelRecord.setEnabled(true);
                    panelTest.setEnabled(true);



                    // Uploads the capture, or reuses the cached result, and hands the JSON to
                    // evaluateAudioEnd on the main thread.
                    evaluateAudio(new EvaluateAudioListener() {
                        @Override
                        public void onEvaluateAudio(JsonObject jsonObject) {
                            evaluateAudioEnd(jsonObject);
                        }
                    });
                } else if (lessonState == LessonState.Test) {
                    buttonAddTranslation.setVisibility(View.GONE);
                    panelPlay.setEnabled(true);
                    panelRecord.setEnabled(true);
                    panelTest.setEnabled(true);
                    // The page function clean_canvas clears the drawn line after the test
                    // playback.
                    webView.loadUrl("javascript:clean_canvas()");
                } else if (lessonState == LessonState.Translation) {
                    panelPlay.setEnabled(true);
                    panelRecord.setEnabled(true);
                    panelTest.setEnabled(true);
                    panelTranslation.setEnabled(true);
                }
            }
        });

        // countDown tiemr
        countDownTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Each tick fades the new number in over the same second.
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(1000);
                textViewCountDown.setAnimation(animation);

                textViewCountDown.setVisibility(View.VISIBLE);
                // Ticks fall near 4000, 3000 and 2000 ms left, giving seconds 4, 3 and 2, indexes
                // 2, 1 and 0, so the display runs countdown_3, countdown_2, countdown_1.
                int seconds = Math.round(millisUntilFinished / 1000.0f);
                int mid = seconds - 1;
                // The clamps keep the index within countDownResources; the last tick, about 1000 ms
                // left, keeps countdown_1.
                textViewCountDown.setText(countDownResources[Math.max(0, Math.min(mid - 1, countDownResources.length - 1))]);
            }

            @Override
            public void onFinish() {
                textViewCountDown.setVisibility(View.GONE);
                // Capture is requested first, then a worker thread polls the static isRecording
                // flag so the clip starts only once audio is really being captured.
                AudioCaptureManager.getInstance().startRecord();

                // esperar a que el audio comience
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // esperar a que comience la grabacion
                        while (!AudioCaptureManager.isRecording) {
                            // Polls every 10 ms; an interrupt is only printed, and the loop keeps
                            // waiting.
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // After onDestroy the thread exits without touching the activity, which
                        // may no longer exist.
                        if (!endProgram) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    videoView.start();
                                    webView.loadUrl("javascript:start_linea()");
                                }
                            });
                        }
                    }
                }).start();
            }
        };
        // web
        webView = (WebView) view.findViewById(R.id.web_view_lines);
        // The page is a transparent overlay drawn over the video, used only for the line
        // animation.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch is consumed, so the page cannot be scrolled or clicked.
                return true;
            }
        });

        // Exposes the page to a JavaScript object named Android; its one method, callback, has an
        // empty body.
        webView.addJavascriptInterface(new JavaScriptInterface(), "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every finished page load starts the video fetch, so each prepareWebView call
                // also leads to a new video.
                prepareVideo();
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // JavaScript must be on for the later loadUrl("javascript:...") calls to run the page's
        // clean_canvas, start_linea and crono_2.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //panel play
        panelPlay = (RoundedLinearLayout) view.findViewById(R.id.panel_action_play);
        panelPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play resets the screen: it clears the results and hints, unlocks the drawer, and
                // leaves only Play enabled until the clip completes.
                panelPlay.clearAnimation();

                buttonAddTranslation.setVisibility(View.GONE);

                setLessonState(LessonState.Play);
                buttonPreviousLesson.clearAnimation();
                buttonNextLesson.clearAnimation();
                // Dropping the cached evaluation makes the next recording upload instead of
                // replaying an old score.
                evaluatedAudioData = null;
                textViewPunctuation.setVisibility(View.GONE);
                textViewTranslation.setVisibility(View.GONE);
                progressBarTest.setVisibility(View.GONE);
                textViewSubtitles.setVisibility(View.GONE);
                buttonEye.setVisibility(View.GONE);
                buttonKeyboard.setVisibility(View.GONE);
                buttonDrawer.setEnabled(true);
                ((ActivityLesson) getActivity()).enableDrawerLayout();

                panelRecord.setEnabled(false);
                panelTest.setEnabled(false);
                panelTranslation.setEnabled(false);

                // The player is null before onPrepared, so the volume change is skipped until
                // then.
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(1, 1);
                }



                videoView.seekTo(0);
                videoView.start();
                // Stops the page's interval named crono_2, clears the canvas, and restarts the
                // line in step with the clip from zero.
                webView.loadUrl("javascript:{clearInterval(crono_2); clean_canvas(); start_linea();}");

                sendEvent("lessons", "Button play", "");
            }
        });

        // panel record
        panelRecord = (RoundedLinearLayout) view.findViewById(R.id.panel_action_record);
        panelRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Record locks every panel, the drawer and lesson navigation; only the Record
                // branch of the completion listener unlocks them.
                setLessonState(LessonState.Record);
                panelRecord.clearAnimation();
                buttonAddTranslation.setVisibility(View.GONE);
                evaluatedAudioData = null;
                textViewPunctuation.setVisibility(View.GONE);
                textViewTranslation.setVisibility(View.GONE);
                textViewSubtitles.setVisibility(View.GONE);
                buttonEye.setVisibility(View.GONE);
                buttonKeyboard.setVisibility(View.GONE);
                progressBarTest.setVisibility(View.GONE);
                buttonDrawer.setEnabled(false);
                ((ActivityLesson) getActivity()).disableDrawerLayout();

                panelPlay.setEnabled(false);
                panelRecord.setEnabled(false);
                panelTest.setEnabled(false);
                panelTranslation.setEnabled(false);

                if (mediaPlayer != null) {
                    // The clip plays silent while the microphone records.
                    mediaPlayer.setVolume(0, 0);
                }
                webView.loadUrl("javascript:clean_canvas()");
                // The timer's onFinish begins the capture and then the clip; the canvas was
                // cleared just before.
                countDownTimer.start();

                sendEvent("lessons", "Button record", "");
            }
        });

        // panel test
        panelTest = (RoundedLinearLayout) view.findViewById(R.id.panel_action_test);
        panelTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                panelTest.clearAnimation();
                setLessonState(LessonState.Test);
                buttonAddTranslation.setVisibility(View.GONE);
                textViewPunctuation.setVisibility(View.GONE);
                textViewTranslation.setVisibility(View.GONE);
                textViewSubtitles.setVisibility(View.GONE);
                buttonEye.setVisibility(View.GONE);
                buttonKeyboard.setVisibility(View.GONE);
                // Test plays the clip at 20% volume together with the user's own recording from
                // playAudio.
                if (mediaPlayer != null) mediaPlayer.setVolume(0.2f, 0.2f);
                AudioCaptureManager.getInstance().playAudio();

                videoView.start();
                webView.loadUrl("javascript:{clearInterval(crono_2); clean_canvas(); start_linea();}");

                sendEvent("lessons", "Button test", "");
            }
        });

        // panel translate
        panelTranslation = (RoundedLinearLayout) view.findViewById(R.id.panel_action_translation);
        panelTranslation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Translation shows the sentence along with its translation; the translation
                // itself comes from the media.
                setLessonState(LessonState.Translation);
                panelTranslation.clearAnimation();
                progressBarTest.setVisibility(View.GONE);
                textViewPunctuation.setVisibility(View.GONE);
                textViewTranslation.setVisibility(View.VISIBLE);
                textViewSubtitles.setVisibility(View.VISIBLE);
                textViewSubtitles.setText(media.getSentence());

                // An empty translation shows a red notice with the user's language in place of
                // "LANGUAGE" and offers the add-translation dialog.
                if (media.getTranslation().length() == 0) {
                    textViewTranslation.setTextColor(Color.RED);
                    textViewTranslation.setText(getActivity().getResources().getString(R.string.translation_not_aviable));
                    textViewTranslation.setText(textViewTranslation.getText().toString().replace("LANGUAGE", NVPreferencesManager.getLanguage()));
                    buttonAddTranslation.setVisibility(View.VISIBLE);
                }
                else {
                    textViewTranslation.setText(media.getTranslation());
                }

                sendEvent("lessons", "Button translation", "");
            }
        });

        // button previous lesson
        buttonPreviousLesson = (ImageButton) view.findViewById(R.id.button_previous_lesson);
        buttonPreviousLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // previousLesson does nothing while recording, so the analytics event is sent even
                // when no navigation happens.
                previousLesson();

                sendEvent("lessons", "Button previous lesson", "");
            }
        });

        // button next lesson
        buttonNextLesson = (ImageButton) view.findViewById(R.id.button_next_lesson);
        buttonNextLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextLesson();

                sendEvent("lessons", "Button next lesson", "");
            }
        });

        // disable items
        panelPlay.setEnabled(false);
        panelRecord.setEnabled(false);
        panelTest.setEnabled(false);
        panelTranslation.setEnabled(false);

        //estadisticas si existen

        if(NVPreferencesManager.getCurrentCourse().getStats() != null && !NVPreferencesManager.isUserAnonymous()) {

            // Stored course stats replace the zero defaults and the "0%" text for signed-in users.
            Stats stats = NVPreferencesManager.getCurrentCourse().getStats();
            progreso_curso = stats.getProgresoD();
            porcentaje_completado = stats.getCompletado();
            nota_media = stats.getMedia();

            textview_porcentaje_curso.setVisibility(View.VISIBLE);
            textview_porcentaje_curso.setText((int)progreso_curso+"%");
        }

        //boton reloj, cuando ya es premium desaparece
        if(NVPreferencesManager.getCurrentCourse().isPurchased() && !NVPreferencesManager.isUserAnonymous()){
            buttonClock.setVisibility(View.GONE);
        }


        //usuario anonimo: sin reloj y con boton de registro
        if(NVPreferencesManager.isUserAnonymous()){
            buttonClock.setVisibility(View.GONE);
            buttonRegister.setVisibility(View.VISIBLE);
        }
        else buttonRegister.setVisibility(View.GONE);

        // The first-time dialog is shown once; the flag is cleared right after it is shown.
        if(NVPreferencesManager.isFirstTime() && !NVPreferencesManager.isUserAnonymous()){
            FragmentFirstTime.newInstance().show(getActivity().getSupportFragmentManager(),"fragmentAnonymous");
            NVPreferencesManager.setFirstTime(false);
        }


        return view;
    }

    /**
     * Stops all panel blinks; the completion listener calls this before it starts the next panel's
     * blink.
     */
    public void clearPanelsAnimations() {
        panelPlay.clearAnimation();
        panelRecord.clearAnimation();
        panelTest.clearAnimation();
        panelTranslation.clearAnimation();
    }

    @Override
    public void onDestroy() {
        // onDestroy sets endProgram, cancels a countdown still pending, and stops any capture that
        // is still running.
        super.onDestroy();
        endProgram = true;
        // The timer is made with the view, so a lesson destroyed without one has none.
        if (countDownTimer != null) countDownTimer.cancel();
        AudioCaptureManager.getInstance().stopRecord();
    }

    @Override
    public void onClick(View view) {
        // Handles the drawer button only: it closes the start drawer when open and opens it
        // otherwise.
        DrawerLayout drawerLayout = ((ActivityLesson) getActivity()).getDrawerLayout();

        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            drawerLayout.openDrawer(GravityCompat.START);
    }

    //=============================================================================================
    // another methods of FragmentLesson
    //=============================================================================================

    public void setMedia(Media media) {
        // Swaps the lesson media; viewLoading, progressBar and progressBar_mark are used without
        // checks, so onCreateView must have run first.
        this.media = media;
        viewLoading.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        // The bar jumps straight to the stored mark; bar_animation is used only after a new score
        // arrives.
        progressBar_mark.setProgress(media.getMark());
        progressBar_mark.setVisibility(View.VISIBLE);


        // Playback is stopped and the player cleared before the new page and video load; the page
        // finishing in onPageFinished triggers prepareVideo.
        if (videoView != null) {
            videoView.stopPlayback();
            mediaPlayer = null;

            // prepare WebView
            prepareWebView();
        }
    }

    /**
     * Read by the video touch handler and by lesson navigation to block them during Record.
     */
    public LessonState getLessonState() {
        return lessonState;
    }

    /**
     * Only stores the state; the panels change their own views around it.
     */
    public void setLessonState(LessonState lessonState) {
        this.lessonState = lessonState;
    }

    private void prepareVideo() {
        viewLoading.setVisibility(View.VISIBLE);
        // The download manager answers through three callbacks: the URI when the video is ready,
        // progress on the way, or an error.
        NVDownloadManager.getInstance().getVideoUri(media.getVideo(), media.getVideoId(), new NVDownloadManager.OnVideoUriListener() {
            @Override
            public void onVideoUri(Uri uri) {
                videoView.setVideoURI(uri);
                textViewPunctuation.setVisibility(View.GONE);
                textViewTranslation.setVisibility(View.GONE);
                viewLoading.setVisibility(View.GONE);
                buttonEye.setVisibility(View.GONE);
                buttonKeyboard.setVisibility(View.GONE);
                textViewSubtitles.setVisibility(View.GONE);
            }

            @Override
            public void onVideoDownloadProgress(float progress) {
                // Progress runs 0 to 1 and the bar 0 to 100, so 0.42 shows 42.
                progressBar.setProgress((int) (progress * 100));
            }

            @Override
            public void onVideoError(Error error) {
                // On a failed download every panel stays disabled and the video cache is wiped, so
                // the lesson cannot continue until new media is set.
                viewLoading.setVisibility(View.GONE);
                panelPlay.setEnabled(false);
                panelRecord.setEnabled(false);
                panelTest.setEnabled(false);
                panelTranslation.setEnabled(false);

                //borramos todos los videos descargados
                NVDownloadManager.getInstance().deleteAllVideos();

            }
        });
    }

    /**
     * Retry finishes this activity and opens a fresh ActivityLesson, while exit only finishes the
     * activity.
     */
    public void ErrorDialog()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getResources().getString(R.string.error_video_player)).
        setPositiveButton(R.string.button_error_video_player_try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivity().finish();
                        Intent mIntent = new Intent(getActivity(), ActivityLesson.class);
                        startActivity(mIntent);
                    }
                })
                .setNegativeButton(R.string.button_error_video_player_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivity().finish();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();



    }

    /**
     * Builds the line page address from the video id, OS, device language, device id, session, app
     * version and API segment, then loads it.
     */
    private void prepareWebView() {
        if (webView != null) {

            String url = null;
            String packageName = NVApplication.getAppContext().getPackageName();
            String language = Locale.getDefault().getLanguage();

            String android_id = Settings.Secure.getString(NVApplication.getAppContext().getContentResolver(),Settings.Secure.ANDROID_ID);
            PackageInfo pinfo = null;
            try {

                pinfo = NVApplication.getAppContext().getPackageManager().getPackageInfo(packageName,0);
                url = "https://lessons.example/index.php/"+NVPreferencesManager.getAPI()+"/video_linea_full_size?id_video=" + media.getVideoId() + "&os=android&lang=" + language+"&device_id="+(android_id)+"&id_session="+NVPreferencesManager.getID()+"&version="+pinfo.versionName;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            // The remaining time is sent when it is at least 0; a value of 0 is sent once and then
            // set to -1, so later loads omit the t parameter.
            if(NVPreferencesManager.getRemainTime() >= 0)
                url+= "&t=" + NVPreferencesManager.getRemainTime();

            if(NVPreferencesManager.getRemainTime() == 0) NVPreferencesManager.setRemainTime(-1);


            // Signed-in users also get their user id and session token in the query.
            if(!NVPreferencesManager.isUserAnonymous()){
                url += "&id_usuario=" + NVPreferencesManager.getUserId() + "&token=" +NVPreferencesManager.getToken();
            }
            webView.loadUrl(url);
        }
    }

    private void evaluateAudio(final EvaluateAudioListener evaluateAudioListener) {
        // The progress spinner shows for every call; evaluateAudioEnd hides it once a result
        // reaches it.
        progressBarTest.setVisibility(View.VISIBLE);
        // A missing cache with no upload pending starts an upload; a cached result goes straight
        // to the listener; an upload still pending does nothing more.
        if (evaluatedAudioData == null && !evaluatingAudio) {
            evaluatingAudio = true;
            // The capture file goes up as audio/wav with the video id, user id and remaining time;
            // Retrofit calls success or failure back on the main thread.
            NVRESTClient.getService().evaluateAudio(media.getVideoId(), NVPreferencesManager.getUserId(), new TypedFile("audio/wav", AudioCaptureManager.getInstance().getAudioFile()),NVPreferencesManager.getRemainTime(), new Callback<JsonObject>() {
                @Override
                public void success(JsonObject jsonObject, Response response) {
                    evaluatedAudioData = jsonObject;

                    evaluatingAudio = false;
                    // The listener runs before the stats parsing below, so the score appears first
                    // and the statistics update after.
                    if (evaluateAudioListener != null) evaluateAudioListener.onEvaluateAudio(evaluatedAudioData);
                    String mensaje;
                    JsonElement stats_curso;

                    // "mensaje" and "stats_curso" are optional: a missing message becomes an empty
                    // string, and missing stats skip the statistics update.
                    if(!evaluatedAudioData.has("mensaje")) {
                        mensaje = "";
                    }else {
                        mensaje = evaluatedAudioData.get("mensaje").getAsString();
                    }
                    if(!evaluatedAudioData.has("stats_curso")) {
                        stats_curso=null;
                    }else {
                        stats_curso= evaluatedAudioData.get("stats_curso");

                    }

                    //TextView estadisticas
                    if(stats_curso != null && stats_curso.isJsonObject()){
                        // The three stat fields are read unguarded once stats_curso is an object;
                        // the first one becomes the shown course percentage.
                        double progreso = stats_curso.getAsJsonObject().get("nota_media_ultima_per_video_y_total_videos").getAsDouble();
                        double completado = stats_curso.getAsJsonObject().get("porcentaje_completado").getAsDouble();
                        double media = stats_curso.getAsJsonObject().get("nota_media_ultima_per_video").getAsDouble();

                        // The old percentage is read back from the text; for example, "45%"
                        // followed by a progreso of 47.8 gives 47, which is shown in green.
                        int ant_progreso = Integer.parseInt(textview_porcentaje_curso.getText().toString().replace("%",""));
                        int act_progreso = (int)progreso;

                        textview_porcentaje_curso.setText(act_progreso+"%");
                        if(ant_progreso>act_progreso){

                            textview_porcentaje_curso.setTextColor(getActivity().getResources().getColor(android.R.color.holo_red_light));
                        }
                        else if(ant_progreso<act_progreso){
                            textview_porcentaje_curso.setTextColor(getActivity().getResources().getColor(android.R.color.holo_green_light));
                        }
                        else{
                            textview_porcentaje_curso.setTextColor(getActivity().getResources().getColor(android.R.color.white));
                        }

                        textview_porcentaje_curso.setVisibility(View.VISIBLE);
                        buttonStatistics.setVisibility(View.VISIBLE);

                        // Kept for the statistics dialog so it opens with the latest values.
                        progreso_curso = (float)progreso;
                        porcentaje_completado = (float)completado;
                        nota_media = (float)media;


                    }
                    // A non-empty message from the server is shown as web content in a dialog.
                    if(!mensaje.isEmpty()){
                        FragmentWebView.newInstanceContent(mensaje).show(getFragmentManager(),"webview");
                    }

                }
                @Override
                public void failure(RetrofitError error) {
                    // The flag is cleared so a later completion can try the upload again; the
                    // failure message is shown as a short toast.
                    evaluatingAudio = false;
                    //mostrar mensaje de error
                    Toast.makeText(NVApplication.getAppContext(),error.getMessage(),Toast.LENGTH_SHORT).show();
                }
            });
        } else if (evaluatedAudioData != null && evaluateAudioListener != null) {
            // A repeated completion with a cached result reuses the cached score without a new
            // request.
            evaluateAudioListener.onEvaluateAudio(evaluatedAudioData);
        }
    }

    /**
     * Turns the server reply into the visible outcome: an "error" key shows that text only, and
     * any other reply counts the test and applies the score.
     */
    private void evaluateAudioEnd(JsonObject data) {

        textViewPunctuation.setVisibility(View.VISIBLE);
        String comentario = "";
        if (!data.has("error")) {

            // The counter is tested before it is incremented, so the rating prompt is first
            // reached on the fifth scored recording and then on each one after.
            if(counterRecords > 3) AppRater.app_launched(getActivity());

            NVPreferencesManager.setTestDoIt(NVPreferencesManager.getTestDoIt() + 1);
            // After at least 4 tests and 4 plays, the push channel is subscribed once; the saved
            // flag stops it from repeating.
            if(NVPreferencesManager.getTestDoIt() >= 4 && NVPreferencesManager.getVideosPlayed()>=4){
                if(!NVPreferencesManager.getSubscribed("subscribed_app_usuario_ha_provado")){
                    // Both calls subscribe to the same string resource, read once through the
                    // application context and once through the activity.
                    ParsePush.subscribeInBackground(NVApplication.getAppContext().getResources().getString(R.string.app_usuario_ha_probado));
                    ParsePush.subscribeInBackground(getActivity().getResources().getString(R.string.app_usuario_ha_probado));

                    //mandar a tracker
                    Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("Lesson")
                            .setAction("Subscribe")
                            .setLabel(NVApplication.getAppContext().getResources().getString(R.string.app_usuario_ha_probado))
                            .build());

                    NVPreferencesManager.setSubscribed("subscribed_app_usuario_ha_provado",true);
                }
            }



            // Counts only successful evaluations in this fragment's life; it feeds the rating
            // check above on the next success.
            counterRecords++;
            webView.loadUrl("javascript:clean_canvas()");

            // "puntuacion" is read without a check, so a reply without "error" is expected to
            // carry an integer score.
            int mark = data.get("puntuacion").getAsInt();
            if(data.has("comentario"))
                comentario = data.get("comentario").getAsString();
            textViewPunctuation.setText(getResources().getString(R.string.punctuation) + " " + mark + "%" + "\n" +comentario);
            // The bar moves down when the new score is lower, for example old 60 and new 45 give
            // -1; equal scores give +1 with no steps.
            int encrease = 1;
            if (media.getMark() > mark) encrease = -1;

            progressBar_mark.setVisibility(View.VISIBLE);
            // Animates from the stored mark to the new one before the stored mark is overwritten
            // just below.
            bar_animation(media.getMark(),mark,encrease);

            // The new score replaces the media's mark, and the activity's lesson list is refreshed
            // to show it.
            media.setMark(mark);

            ((ActivityLesson)getActivity()).getAdapterLessons().notifyDataSetChanged();
            android.view.animation.Animation animation_panel = AnimationUtils.loadAnimation(getActivity(), R.anim.blink_panel);

            // Leaving Record for Test re-enables lesson navigation and tap-to-play; Translation
            // now opens with a blink.
            setLessonState(LessonState.Test);
            panelTranslation.setEnabled(true);

            // The next-lesson button blinks to invite moving on; nextLesson clears that blink.
            android.view.animation.Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
            buttonNextLesson.setAnimation(animation);
            panelTranslation.startAnimation(animation_panel);

        } else {
            textViewPunctuation.setText("Error: " + data.get("error").getAsString());
        }

        progressBarTest.setVisibility(View.GONE);
    }

    /**
     * Steps the mark bar from ini_progres toward end_progress on a worker thread, posting each
     * value to the main thread; increase must point toward the end.
     */
    public void	bar_animation(final int ini_progres,final int end_progress,final int increase){
        new Thread(new Runnable() {
            @Override
            public void run() {

                float time_inc;
                float current_time = 0;

                // Equal values mean no animation, which also keeps the division below from
                // dividing by zero.
                if(end_progress-ini_progres != 0) {

                    // Integer division spreads the whole run over about one second; 60 to 45 gives
                    // 1000 / 15 = 66 ms per step, about 990 ms in all.
                    time_inc = 1000 / (Math.abs(end_progress-ini_progres));

                    // The loop posts values from ini_progres up to one step before end_progress,
                    // and stops when i reaches the end.
                    for (int i=ini_progres;i != end_progress; i = i + increase) {

                        // current_time stays 0, so the easing below returns b, and each post
                        // carries i itself.
                        final float progress = quadratic_easy_in_out(current_time, i, time_inc, 1000);

                        final int auxi = i;

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The bar takes the smaller of the eased value and i, which here
                                // is always i.
                                if((int)progress>auxi)progressBar_mark.setProgress(auxi);
                                else progressBar_mark.setProgress((int)progress);


                            }
                        });

                        try {
                            Thread.sleep((int) time_inc);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }
        }).start();


    }

    /**
     * Quadratic ease-in-out: t is elapsed time, b the start, c the change and d the duration; the
     * output rises slowly, speeds up and slows again.
     */
    public float quadratic_easy_in_out(float t, float b, float c, float d) {
        // Time is scaled so each half of the duration spans 0 to 1; for d = 1000, t = 250 becomes
        // 0.5, giving b + c/8.
        t /= d / 2f;
        if (t < 1f) return c / 2f * t * t + b;
        --t;
        // In the second half the curve slows down; at t = d the scaled t is 1 after the decrement,
        // which returns b + c.
        return -c / 2f * (t * (t - 2) - 1) + b;
    }


    private void previousLesson() {
        // Moving to another lesson is refused while recording, so the capture and the unlocking in
        // the completion listener stay tied to the same clip.
        if (getLessonState() != LessonState.Record) {
            buttonPreviousLesson.clearAnimation();
            ((ActivityLesson) getActivity()).previousMedia();
        }
    }

    private void nextLesson() {
        // Same Record guard as previousLesson; the activity picks the next media and then calls
        // setMedia.
        if (getLessonState() != LessonState.Record) {
            buttonNextLesson.clearAnimation();
            ((ActivityLesson) getActivity()).nextMedia();
        }
    }

    /**
     * Gives the activity the navigation buttons so it can change them from outside the fragment.
     */
    public ImageButton getButtonPreviousLesson() {
        return buttonPreviousLesson;
    }

    public ImageButton getButtonNextLesson() {
        return buttonNextLesson;
    }

    //=============================================================================================
    // classes
    //=============================================================================================
    private class JavaScriptInterface {
        /**
         * The annotation is what lets the page call this method through the Android object; the
         * startTime it receives is not used.
         */
        @JavascriptInterface
        public void callback(String startTime) {
        }
    }
}
