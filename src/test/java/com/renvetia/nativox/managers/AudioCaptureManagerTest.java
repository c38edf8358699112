/*
 * Checks that a recording made by the capture manager ends up as a well-formed PCM WAV file. A
 * shadowed microphone fills every read with byte value 1. The test starts the manager, waits for
 * its static isRecording flag, lets about 50 ms of audio build up, stops it, then parses the file
 * the manager reports.
 */
package com.renvetia.nativox.managers;

import com.renvetia.nativox.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvetia.nativox.customs.NVApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

public class AudioCaptureManagerTest extends AppTestCase {

    @After
    public void tearDown() {
        // The audio source is set statically on ShadowAudioRecord, so clearing it here keeps later
        // tests from reading these fake samples.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordingIsAWavFileWithMatchingSizes() throws Exception {
        // The microphone delivers a full buffer of samples with value 0x0101 every 5 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // With every byte set to 1, each 16-bit little-endian sample reads as 0x0101,
                // which is 257. This lets the last-byte check at the end tell real samples from
                // zero padding.
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 1);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Restores the interrupt status so a thread stopped during the sleep can still
                    // see that it was interrupted.
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });

        AudioCaptureManager manager = AudioCaptureManager.getInstance();
        // Stopping first leaves the instance not recording before startRecord, whatever earlier
        // use did.
        manager.stopRecord();
        manager.startRecord();
        // The flag may be set some time after startRecord returns, so this polls at most 400 times
        // at 5 ms, about 2 s.
        for (int i = 0; i < 400 && !AudioCaptureManager.isRecording; i++) {
            Thread.sleep(5);
        }
        assertTrue(AudioCaptureManager.isRecording);
        Thread.sleep(50);
        manager.stopRecord();

        File file = manager.getAudioFile();
        byte[] wav = Files.readAllBytes(file.toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        // The RIFF size excludes the 8 bytes of "RIFF" and the size field itself, so a 1044-byte
        // file must store 1036.
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals("WAVE", new String(wav, 8, 4));
        assertEquals("fmt ", new String(wav, 12, 4));
        // In the 44-byte header, offset 22 holds the channel count (1 means mono) and offset 34
        // holds the bits per sample.
        assertEquals(1, header.getShort(22));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4));
        // A data size of length minus 44 means the header is exactly 44 bytes and nothing follows
        // the samples.
        assertEquals(wav.length - 44, header.getInt(40));
        assertTrue(wav.length > 44);
        assertEquals(1, wav[wav.length - 1]);
        assertTrue(!AudioCaptureManager.isRecording);
    }
}
