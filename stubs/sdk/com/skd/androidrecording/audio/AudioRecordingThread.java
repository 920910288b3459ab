// Stand-in for AndroidRecording's AudioRecordingThread: records the microphone (android.media.AudioRecord,
// 44.1 kHz mono 16-bit, taken in real time) into a WAV file until stopRecording().
package com.skd.androidrecording.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioRecordingThread extends Thread {

    private static final int RATE = 44100;

    private final String fileName;
    private final AudioRecordingHandler handler;
    private volatile boolean recording = true;

    public AudioRecordingThread(String fileName, AudioRecordingHandler handler) {
        this.fileName = fileName;
        this.handler = handler;
    }

    @Override
    public void run() {
        int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            handler.onRecordingError();
            return;
        }
        try (RandomAccessFile out = new RandomAccessFile(fileName, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            byte[] buf = new byte[size];
            long bytes = 0;
            long start = System.currentTimeMillis();
            record.startRecording();
            // This stub never calls onFftDataCapture, whereas AndroidRecording's thread hands the
            // handler FFT data while it records.
            while (recording) {
                if (bytes >= (System.currentTimeMillis() - start) * RATE * 2 / 1000) {
                    Thread.sleep(10);
                } else {
                    int n = record.read(buf, 0, buf.length);
                    out.write(buf, 0, Math.max(n, 0));
                    bytes += Math.max(n, 0);
                }
            }
            record.stop();
            out.seek(0);
            out.write(ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt((int) bytes + 36)
                    .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE)
                    .putInt(RATE * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt((int) bytes).array());
            handler.onRecordSuccess();
        } catch (Exception e) {
            handler.onRecordSaveError();
        } finally {
            record.release();
        }
    }

    public void stopRecording() {
        recording = false;
    }
}
