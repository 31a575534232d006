package com.vallalor.emergency.DTMF.recognizer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Listens to the microphone while switched on and recognises DTMF keys in it (Goertzel filters on
 * the eight DTMF frequencies, one block of samples at a time). Each key pressed is reported once,
 * on the main thread, to the DialKeyListener.
 */
public class Controller {
    private static final String TAG = "RecordTask";

    private static final int SAMPLE_RATE = 8000;
    /**
     * 205 samples at 8 kHz (about 26 ms) keep the eight frequencies in separate filter bins.
     */
    private static final int BLOCK_SIZE = 205;
    private static final double[] ROW_FREQUENCIES = {697, 770, 852, 941};
    private static final double[] COLUMN_FREQUENCIES = {1209, 1336, 1477, 1633};
    private static final char[][] KEYS = {
            {'1', '2', '3', 'A'},
            {'4', '5', '6', 'B'},
            {'7', '8', '9', 'C'},
            {'*', '0', '#', 'D'},
    };
    /**
     * The strongest row and column tone must each be this many times stronger than the others of
     * their group, and together hold this share of the block's energy.
     */
    private static final double MIN_DOMINANCE = 4.0;
    private static final double MIN_TONE_SHARE = 0.5;
    /**
     * Mean square of a block below this (16-bit samples) is silence.
     */
    private static final double MIN_BLOCK_ENERGY = 1000.0;
    /**
     * A key counts once it is heard in this many blocks in a row.
     */
    private static final int MIN_BLOCKS_PER_KEY = 2;

    private final Handler mHandler;
    private DialKeyListener mDialKeyListener;
    private RecordThread mRecordThread;

    public Controller(Context context) {
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    public void setOnDialKeyListener(DialKeyListener dialKeyListener) {
        this.mDialKeyListener = dialKeyListener;
    }

    /**
     * true starts listening (if not listening yet), false stops it.
     */
    public synchronized void changeState(boolean started) {
        if (started) {
            if (mRecordThread == null) {
                mRecordThread = new RecordThread();
                mRecordThread.start();
            }
        } else if (mRecordThread != null) {
            mRecordThread.finish();
            mRecordThread = null;
        }
    }

    private void onKey(final char key) {
        Log.i(TAG, "recognized key: " + key);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DialKeyListener listener = mDialKeyListener;
                if (listener != null) {
                    listener.onRecognizedKey(key);
                }
            }
        });
    }

    /**
     * The key of one block of samples, or 0 when it holds no clear DTMF tone.
     */
    static char recognize(short[] samples, int count) {
        double energy = 0;
        for (int i = 0; i < count; i++) {
            energy += (double) samples[i] * samples[i];
        }
        if (count == 0 || energy / count < MIN_BLOCK_ENERGY) {
            return 0;
        }
        double[] rows = new double[ROW_FREQUENCIES.length];
        double[] columns = new double[COLUMN_FREQUENCIES.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = goertzel(samples, count, ROW_FREQUENCIES[i]);
        }
        for (int i = 0; i < columns.length; i++) {
            columns[i] = goertzel(samples, count, COLUMN_FREQUENCIES[i]);
        }
        int row = dominant(rows);
        int column = dominant(columns);
        if (row < 0 || column < 0) {
            return 0;
        }
        // A pure tone of amplitude a gives a Goertzel power of (a*N/2)^2 and a block energy of
        // a^2*N/2, so the share of a tone is power * 2 / (N * energy).
        double toneShare = (rows[row] + columns[column]) * 2 / (count * energy);
        return toneShare >= MIN_TONE_SHARE ? KEYS[row][column] : 0;
    }

    private static int dominant(double[] powers) {
        int best = 0;
        for (int i = 1; i < powers.length; i++) {
            if (powers[i] > powers[best]) {
                best = i;
            }
        }
        for (int i = 0; i < powers.length; i++) {
            if (i != best && powers[i] * MIN_DOMINANCE > powers[best]) {
                return -1;
            }
        }
        return best;
    }

    private static double goertzel(short[] samples, int count, double frequency) {
        double coefficient = 2 * Math.cos(2 * Math.PI * frequency / SAMPLE_RATE);
        double s1 = 0;
        double s2 = 0;
        for (int i = 0; i < count; i++) {
            double s0 = samples[i] + coefficient * s1 - s2;
            s2 = s1;
            s1 = s0;
        }
        return s1 * s1 + s2 * s2 - coefficient * s1 * s2;
    }

    private class RecordThread extends Thread {
        private volatile boolean mRunning = true;

        RecordThread() {
            super("DTMF-RecordTask");
        }

        void finish() {
            mRunning = false;
        }

        @Override
        public void run() {
            int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            int bufferSize = Math.max(minBufferSize, BLOCK_SIZE * 2 * 4);
            AudioRecord audioRecord;
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            } catch (RuntimeException e) {
                Log.e(TAG, "can not open the microphone", e);
                return;
            }
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "microphone not initialized");
                audioRecord.release();
                return;
            }
            short[] block = new short[BLOCK_SIZE];
            char lastKey = 0;
            char candidate = 0;
            int candidateBlocks = 0;
            try {
                audioRecord.startRecording();
                while (mRunning) {
                    int read = 0;
                    while (mRunning && read < BLOCK_SIZE) {
                        int n = audioRecord.read(block, read, BLOCK_SIZE - read);
                        if (n < 0) {
                            Log.e(TAG, "read failed: " + n);
                            return;
                        }
                        read += n;
                    }
                    if (!mRunning) {
                        break;
                    }
                    char key = recognize(block, read);
                    if (key == candidate) {
                        candidateBlocks++;
                    } else {
                        candidate = key;
                        candidateBlocks = 1;
                    }
                    if (candidateBlocks >= MIN_BLOCKS_PER_KEY && candidate != lastKey) {
                        lastKey = candidate;
                        if (candidate != 0) {
                            onKey(candidate);
                        }
                    }
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "recording failed", e);
            } finally {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                    // never started
                }
                audioRecord.release();
            }
        }
    }

    public interface DialKeyListener {
        void onRecognizedKey(char key);
    }
}
