/*
 * A single shared instance owns one WAV file, record.wav in the files directory, which each
 * recording overwrites. startRecord starts a thread that runs record. That method reserves a
 * 44-byte header, streams microphone reads into the file while capture is set, then seeks back and
 * fills in the header once the data length is known. stopRecord clears capture and joins that
 * thread, so the file is complete when it returns. playAudio then plays the same file with a fresh
 * MediaPlayer.
 */
package com.renvetia.nativox.managers;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.renvetia.nativox.customs.NVApplication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the learner's voice from the microphone as 16-bit mono PCM into a WAV file in the app's
 * files directory, and plays it back.
 */
public class AudioCaptureManager {
    /**
     * Samples per second. At 2 bytes per mono sample this is 32000 bytes of audio per second.
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * Canonical PCM WAV header size: a 12-byte RIFF chunk, a 24-byte fmt chunk and an 8-byte data
     * chunk header.
     */
    private static final int HEADER_SIZE = 44;

    /**
     * True from the moment the microphone really delivers until stopRecord returns.
     */
    public static volatile boolean isRecording = false;

    /**
     * Created eagerly when the class loads, so the constructor needs NVApplication's context to be
     * available by then.
     */
    private static AudioCaptureManager ourInstance = new AudioCaptureManager();

    public static AudioCaptureManager getInstance() {
        return ourInstance;
    }

    private File audioFile;
    private Thread recordThread;
    /**
     * Volatile so the record thread sees the false written by stopRecord and leaves its read loop.
     */
    private volatile boolean capture;
    /**
     * Held so the previous player can be released before the next playback starts.
     */
    private MediaPlayer mediaPlayer;

    private AudioCaptureManager() {
        audioFile = new File(NVApplication.getAppContext().getFilesDir(), "record.wav");
    }

    public File getAudioFile() {
        return audioFile;
    }

    /**
     * Captures on a background thread until stopRecord.
     */
    public void startRecord() {
        capture = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        });
        recordThread.start();
    }

    /**
     * Returns once the WAV file is complete. Does nothing when no recording runs.
     */
    public void stopRecord() {
        // Cleared before join: the loop ends after its current read returns, and join waits for
        // the header to be written.
        capture = false;
        if (recordThread != null) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Cleared so a second stopRecord skips the join.
            recordThread = null;
        }
        isRecording = false;
    }

    public void playAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioFile.getAbsolutePath());
            // Synchronous prepare on the local file. An IOException is only logged, and nothing
            // plays.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void record() {
        // Smallest buffer AudioRecord accepts for these settings; each read returns at most this
        // many bytes.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        try {
            RandomAccessFile out = new RandomAccessFile(audioFile, "rw");
            // Truncates the previous take, so a shorter recording leaves no old bytes behind it.
            out.setLength(0);
            // The header is written last, when the data size is known.
            out.write(new byte[HEADER_SIZE]);
            byte[] buffer = new byte[bufferSize];
            audioRecord.startRecording();
            // Set only after startRecording, so it turns true once capture is actually running.
            isRecording = true;
            while (capture) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // Only positive counts are written; zero and negative error codes are skipped.
                if (read > 0) out.write(buffer, 0, read);
            }
            audioRecord.stop();
            // The data size is the file length minus the reserved header. For example, 2 s of
            // audio is 64000 bytes, giving a 64044-byte file.
            writeHeader(out, (int) out.length() - HEADER_SIZE);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Frees the microphone whether the loop ended normally or through an IOException.
            audioRecord.release();
        }
    }

    private void writeHeader(RandomAccessFile out, int dataSize) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus dataSize, which is the file length minus 8. The fmt chunk is 16
        // bytes: format 1 (PCM), 1 channel, 16000 Hz, byte rate 16000 × 2 = 32000, block align 2,
        // 16 bits.
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        // Overwrites the zeroed placeholder written at the start of record.
        out.seek(0);
        out.write(header.array());
    }
}
