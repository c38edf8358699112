/*
 * Plays the tutorial video full screen, resuming from a stored playback position. The position
 * comes from newInstance and is replaced by the saved state when the view is recreated, and
 * onSaveInstanceState writes the player's current position back. The video URI comes from the
 * download manager, whose progress drives the progress bar. Once the player is prepared, the bar
 * hides, playback seeks to the position and starts.
 */
package com.renvetia.nativox.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVFragment;
import com.renvetia.nativox.managers.NVDownloadManager;

public class FragmentFullScreenVideo extends NVFragment {

    /**
     * Playback position in milliseconds, as VideoView's seekTo expects.
     */
    private int currentPosition;
    private VideoView videoView;

    public FragmentFullScreenVideo() {
        // Required empty public constructor
    }

    public static FragmentFullScreenVideo newInstance() {
        // Starts playback from the beginning.
        return FragmentFullScreenVideo.newInstance(0);
    }

    public static FragmentFullScreenVideo newInstance(int currentPosition) {
        FragmentFullScreenVideo fragment = new FragmentFullScreenVideo();
        fragment.currentPosition = currentPosition;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fullscreen_video, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(savedInstanceState!=null){
            currentPosition = savedInstanceState.getInt("currentPosition");
        }
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_video);
        videoView = (VideoView) view.findViewById(R.id.fullscreen_video);

        videoView.setMediaController(new MediaController(getActivity(), false));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setVisibility(View.GONE);
                // Seeking has to wait until the player is prepared, so a resumed fragment
                // continues where it stopped.
                videoView.seekTo(currentPosition);
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Rewinds to the start when playback ends, without starting it again.
                videoView.seekTo(0);
            }
        });

        // Setting the URI in onVideoUri starts preparation, which ends in onPrepared above.
        NVDownloadManager.getInstance().getVideoUri("http://lessons-host.example/videos/tutorial/tutorial_1280.mp4", "nativox_tutorial_1280p", new NVDownloadManager.OnVideoUriListener() {
            @Override
            public void onVideoUri(Uri videoUri) {
                videoView.setVideoURI(videoUri);
            }

            @Override
            public void onVideoDownloadProgress(float progress) {
                // Progress arrives as a float and is truncated, so 42.7 becomes 42.
                progressBar.setProgress((int) progress);
            }

            @Override
            public void onVideoError(Error error) {
                // On error only the bar is hidden, and no video is set.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Relies on videoView having been assigned in onViewCreated.
        outState.putInt("currentPosition", videoView.getCurrentPosition());
        super.onSaveInstanceState(outState);
    }
}
