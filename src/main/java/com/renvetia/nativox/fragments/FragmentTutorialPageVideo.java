/*
 * Plays the tutorial video in a VideoView with a custom media controller, choosing a Spanish or
 * English file from the device language, and offers a button that switches the host activity to
 * the courses tab. Whether it was playing and the playback position are saved in
 * onSaveInstanceState, restored in onViewCreated, and applied in onPrepared once the video is
 * ready. When the page is hidden from the user, setUserVisibleHint records whether it was playing
 * and pauses it, and that flag is what a later save writes out.
 */
package com.renvetia.nativox.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVFragment;
import com.renvetia.nativox.customs.NVMediaController;

import java.util.Locale;

public class FragmentTutorialPageVideo extends NVFragment {

    public static FragmentTutorialPageVideo newInstance() {
        return new FragmentTutorialPageVideo();
    }

    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_tutorial_page_video, null, false);
    }

    private Button buttonGoToCourses;
    private VideoView videoView;
    private NVMediaController mediaController;
    /**
     * Restored from saved state and replayed by onPrepared; also updated when the page is hidden.
     */
    private boolean isPlaying;
    private int currentPosition;
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On a fresh start both keep their defaults, false and 0, so the video opens at the
        // beginning without playing.
        if(savedInstanceState != null) {
            isPlaying = savedInstanceState.getBoolean("isPlaying");
            currentPosition = savedInstanceState.getInt("currentPosition");
        }

        final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress_video);
        // The spinner stays until the video is prepared or fails.
        progressBar.setVisibility(View.VISIBLE);

        buttonGoToCourses = (Button)view.findViewById(R.id.button_go_to_courses);
        buttonGoToCourses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the event, then casts the host to ActivityMain to switch to the courses
                // tab, so this page needs that activity as its host.
                Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("Tutorial")
                        .setAction("Push")
                        .setLabel("go to courses")
                        .build());
                ((ActivityMain)getActivity()).selectTab(ActivityMain.COURSES);
            }
        });

        videoView = (VideoView) view.findViewById(R.id.tutorial_page_video);
        // Preparation is asynchronous and onPrepared runs after this method returns, so
        // mediaController, assigned at the end below, is set by the time it is used.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                // Example: saved at 42000 ms while playing, the video seeks to 42 s and starts;
                // saved while paused, it seeks and waits.
                videoView.seekTo(currentPosition);
                if(isPlaying)
                    videoView.start();
                mediaController.showMediaController(0);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinds so that a replay starts from the beginning.
                videoView.seekTo(0);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressBar.setVisibility(View.GONE);
                // Returning false leaves the error to VideoView's default handling once the
                // spinner is hidden.
                return false;
            }
        });

        // Any language code other than "es" gets the English file.
        if(Locale.getDefault().getLanguage().equals("es"))
            videoView.setVideoPath("http://media.example/videos/tutorial/tutorial_1280.mp4");
        else
            videoView.setVideoPath("http://media.example/videos/tutorial/tutorial_en_1280.mp4");

        mediaController = (NVMediaController)view.findViewById(R.id.media_controller);
        mediaController.initMediaController(getActivity(), videoView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // videoView is null until the view exists. Only hiding acts here: it captures the playing
        // state, pauses and shows the controller; becoming visible does nothing.
        if(videoView != null && !isVisibleToUser) {
            isPlaying = videoView.isPlaying();
            videoView.pause();
            mediaController.showMediaController(0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A hidden page keeps the state recorded when it was hidden; the visible one saves its own.
        if(videoView != null && getUserVisibleHint())
            isPlaying = videoView.isPlaying();
        outState.putBoolean("isPlaying", isPlaying);
        // Position is read live from the view, or 0 if the view was never created.
        outState.putInt("currentPosition", videoView != null ? videoView.getCurrentPosition() : 0);
        super.onSaveInstanceState(outState);
    }
}
