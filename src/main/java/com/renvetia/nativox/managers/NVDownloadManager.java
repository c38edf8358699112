/*
 * Caches videos as files in the app's private storage and hands out file URIs for them.
 * getVideoUri names each file from the device's ANDROID_ID plus the video id. If that file exists,
 * it returns the URI at once. Otherwise it downloads the video on an AsyncTask that reports
 * progress and the final URI on the main thread. A failed download deletes the partial file and
 * reports an Error instead, while deleteAllVideos clears the whole files directory on a background
 * thread.
 */
package com.renvetia.nativox.managers;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Deals with the download of videos and handles them (save, delete)
 */
public class NVDownloadManager {
    public interface OnVideoUriListener {
        void onVideoDownloadProgress(float progress);

        void onVideoUri(Uri videoUri);

        void onVideoError(Error error);
    }

    private static NVDownloadManager ourInstance = new NVDownloadManager();

    public static NVDownloadManager getInstance() {
        return ourInstance;
    }

    /**
     * Read once when the singleton is built; it prefixes every cached file name.
     */
    private String androidId;

    private NVDownloadManager() {
        androidId = Settings.Secure.getString(NVApplication.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Checks if the video exists as a file, if not it downloads it
     *
     * @param videoPath         the URL for the video
     * @param videoId           the relative id of the video
     * @param onVideoUriListener the listener for the video
     */
    public void getVideoUri(String videoPath, String videoId, OnVideoUriListener onVideoUriListener) {
        // An ANDROID_ID of "a1" and a video id of "42" give the file name "a142.mp4".
        String uniqueVideoId = androidId + videoId + ".mp4";

        // A cache hit calls the listener synchronously on the caller's thread, with no progress
        // events.
        Uri uri = readFile(uniqueVideoId);
        if (uri != null) {
            if (onVideoUriListener != null) {
                onVideoUriListener.onVideoUri(uri);
            }
        } else {
            // Parameter order matters: doInBackground reads the URL from params[0] and the file
            // name from params[1].
            new AsyncTaskVideo(onVideoUriListener).execute(videoPath, uniqueVideoId);
        }
    }

    /**
     * Deletes all the files in the app's private files directory
     */
    public void deleteAllVideos() {
        // Runs off the calling thread; a file that cannot be deleted is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] list = NVApplication.getAppContext().fileList();
                for (int i = 0; i < list.length; i++) {
                    File f = new File(NVApplication.getAppContext().getFilesDir(), list[i]);
                    boolean deleted = f.delete();
                    if (!deleted) {
                        Log.e("FILE", "File " + f + "not deleted!");
                    }
                }
            }
        }).start();
    }

    private class AsyncTaskVideo extends AsyncTask<String, Float, Uri> {
        private OnVideoUriListener onVideoUriListener;

        public AsyncTaskVideo(OnVideoUriListener onVideoUriListener) {
            this.onVideoUriListener = onVideoUriListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Uri doInBackground(String... params) {
            HttpURLConnection con = null;
            FileOutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                String https = params[0].replaceFirst("^http:", "https:");
                URL url = new URL(https);
                con = (HttpURLConnection) url.openConnection();
                con.addRequestProperty("User-Agent", "Mozilla/5.0");

                // MODE_PRIVATE replaces any existing file with that name.
                outputStream = NVApplication.getAppContext().
                        openFileOutput(params[1], Context.MODE_PRIVATE);

                inputStream = con.getInputStream();
                long videoSize = con.getContentLength();
                long videoRead = 0;
                byte[] buffer = new byte[1024];
                int res;
                while ((res = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, res);
                    videoRead += res;
                    // Progress is the fraction read so far, published after each chunk of up to
                    // 1024 bytes. For example, 512000 bytes of a 1024000-byte video give 0.5.
                    publishProgress((float) videoRead / videoSize);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // The file now exists, so readFile returns its URI, which onPostExecute then
                // passes on.
                return readFile(params[1]);
            } catch (final Exception error) {
                // A partial file would later be taken for the cached video.
                NVApplication.getAppContext().deleteFile(params[1]);
                if (onVideoUriListener != null) {
                    // Posted to the main looper because doInBackground runs on a worker thread, so
                    // the listener is called on the main thread like its other callbacks.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // An unknown host is reported with the app's no-network string; any
                            // other error passes its own message.
                            if (error instanceof UnknownHostException) {
                                String e = NVApplication.getAppContext().getResources().getString(R.string.error_no_network);
                                onVideoUriListener.onVideoError(new Error(e));
                            } else {
                                onVideoUriListener.onVideoError(new Error(error.getMessage()));
                            }
                        }
                    });
                }
            } finally {
                try {
                    // On success the streams were already closed above, so these calls cover the
                    // failure path; their close errors are ignored.
                    if (outputStream != null) outputStream.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException ignored) {
                }
                if (con != null) {
                    con.disconnect();
                }

            }
            // Reached only after a failure. onPostExecute ignores a null URI, so the listener gets
            // onVideoError alone.
            return null;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            if (onVideoUriListener != null) {
                onVideoUriListener.onVideoDownloadProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            if (onVideoUriListener != null && uri != null) {
                onVideoUriListener.onVideoUri(uri);
            }
        }
    }

    /**
     * The file's existence alone counts as a cached video, which is why failed downloads delete
     * their file.
     */
    private Uri readFile(String uniqueVideoId) {
        File file = new File(NVApplication.getAppContext().getFilesDir(), uniqueVideoId);
        if (file.exists()) {
            return Uri.fromFile(file);
        }
        return null;
    }
}
