/*
 * Checks whether recording works by recording briefly: mono 16-bit PCM at 44100 Hz. The result is
 * 1 only if recording starts and one read returns a non-negative count; every other outcome,
 * including any exception, gives -2. The recorder is released in every case.
 */
package com.renvovel.graceconsultant.player.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 通过试录音检查录音权限
 */
public class CheckAudioPermission {

    private static final int SAMPLE_RATE = 44100;

    /**
     * @return -2 不能录音(没有权限或麦克风被占用)，1 可以录音
     */
    public static int getRecordState() {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBuffer <= 0) {
            return -2;
        }
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuffer);
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return -2;
            }
            // The buffer size is in bytes and each 16-bit sample takes two, so half as many shorts
            // fill it.
            short[] buffer = new short[minBuffer / 2];
            int read = audioRecord.read(buffer, 0, buffer.length);
            audioRecord.stop();
            // read reports failures as negative codes.
            return read < 0 ? -2 : 1;
        } catch (Exception e) {
            return -2;
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
    }
}
