/*
 * Captures microphone audio as 8 kHz mono 16-bit PCM and writes it to a file, and also holds an
 * AudioTrack on the same audio session. init must run before startRecording. startRecording starts
 * a worker thread that reads samples until stopRecording stops the recorder. release frees both
 * objects, so the next init recreates them. Samples are stored as raw little-endian bytes with no
 * header.
 */
package com.zenlafen.guards.sensing;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {

    AudioRecord recorder;
    short[] readBuffer;
    private short[] playBuffer;
    private AudioTrack track;
    File outputFile;

    private static AudioRecorder instance;

    public static AudioRecorder getInstance(){
        if(instance == null) instance = new AudioRecorder();
        return instance;
    }

    /**
     * Returns the shared instance so calls can chain off getInstance(). The objects are built only
     * when either of them is missing.
     */
    public AudioRecorder init(){
        if(recorder == null || track == null){
            try {
                int bufferSize = AudioRecord.getMinBufferSize(8000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                // getMinBufferSize counts bytes, but this array holds that many shorts. For
                // example, a 640-byte minimum gives 640 shorts, or 1280 bytes, which matches the
                // bufferSize*2 bytes requested for the recorder below.
                readBuffer = new short[bufferSize];

                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        8000,AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,bufferSize*2);

                // The echo canceler and noise suppressor attach to the recorder's session id. Each
                // is created only when the device reports it available.
                if(isEchoCancelerAvailable()) {
                    AcousticEchoCanceler canceler = AcousticEchoCanceler.create(recorder.getAudioSessionId());
                    canceler.setEnabled(true);
                }

                if(isNoiseSuppressorAvailable()) {
                    NoiseSuppressor suppressor = NoiseSuppressor.create(recorder.getAudioSessionId());
                    suppressor.setEnabled(true);
                }

                int playBufferSize = AudioTrack.getMinBufferSize(8000,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                playBuffer = new short[playBufferSize];
                // The track is created with the recorder's session id, so recording and playback
                // share one audio session.
                track = new AudioTrack(AudioManager.STREAM_MUSIC,
                        8000,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        playBufferSize,
                        AudioTrack.MODE_STREAM,
                        recorder.getAudioSessionId());
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException is only printed, and any field not yet assigned
                // stays null.
                e.printStackTrace();
            }
        }
        return instance;
    }

    @SuppressLint("NewApi")
    private static boolean isEchoCancelerAvailable() {
        return AcousticEchoCanceler.isAvailable();
    }

    @SuppressLint("NewApi")
    private static boolean isNoiseSuppressorAvailable() {
        return NoiseSuppressor.isAvailable();
    }

    public void release(){
        if(recorder != null){
            recorder.release();
            recorder = null;
        }
        if(track != null){
            track.release();
            track = null;
        }
    }

    public void startRecording(String path){
        outputFile = new File(path);
        // This changes the priority of the thread that calls startRecording.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // The worker keeps its own reference, so release() clearing the field cannot break its loop.
        final AudioRecord record = recorder;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This needs init to have run first. Otherwise record is null and the worker
                    // fails.
                    record.startRecording();
                    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
                    // The loop ends when stopRecording stops the recorder from another thread. A
                    // negative read result is an error code and writes nothing for that pass.
                    while (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        int size = record.read(readBuffer, 0, readBuffer.length);
                        for (int i = 0; i < size; i++) {
                            out.write(shortToBytes(readBuffer[i]));
                        }
                    }
                    // Flushing and closing after the loop is what gets the last buffered samples
                    // onto disk.
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Little-endian, low byte first. For example, 0x1234 gives [0x34, 0x12], and -2 gives [0xFE,
     * 0xFF] because >>= keeps the sign.
     */
    public byte[] shortToBytes(short s) {
        byte[] buffer = new byte[2];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) (s & 0xff);
            s >>= 8;
        }
        return buffer;

    }

    /**
     * Only stops capture, which ends the worker loop. The recorder stays allocated for another
     * startRecording until release.
     */
    public void stopRecording(){
        if(recorder != null) {
            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
            }
        }
    }
}
