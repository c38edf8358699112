/*
 * Drives the download manager through getVideoUri and its listener, then checks the file left in
 * the app's files directory. A successful HTTPS download must report that file's Uri and have the
 * full size. A failed download must report an Error and leave no file behind.
 */
package com.renvetia.nativox.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.renvetia.nativox.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class NVDownloadManagerTest extends AppTestCase {

    /** Asks for a video and waits for its file or its error. */
    private static Object getVideo(String url, String id) throws Exception {
        // A one-element array lets the anonymous listener store its outcome in a final local. It
        // holds either a Uri or an Error, so any non-null value means the request finished.
        Object[] result = {null};
        NVDownloadManager.getInstance().getVideoUri(url, id, new NVDownloadManager.OnVideoUriListener() {
            // Progress reports are ignored because they do not end the wait.
            public void onVideoDownloadProgress(float progress) {
            }

            public void onVideoUri(Uri videoUri) {
                result[0] = videoUri;
            }

            public void onVideoError(Error error) {
                result[0] = error;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void aVideoAlreadyOnHttpsDownloads() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "robolectric700.mp4");
        assertEquals(Uri.fromFile(file), getVideo("https://media.example/videos/700.mp4", "700"));
        // 16384 bytes shows the whole body was written, not just the first part.
        assertEquals(16384, file.length());
    }

    @Test
    public void aFailedDownloadLeavesNoFileToBeTakenForTheVideo() throws Exception {
        assertTrue(getVideo("http://media.example/videos/missing", "701") instanceof Error);
        // A partial file under this name could later be mistaken for a downloaded video, so it
        // must not exist after the error.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "robolectric701.mp4").exists());
    }
}
