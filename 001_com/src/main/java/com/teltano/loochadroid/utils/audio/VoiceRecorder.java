/*
 * Records microphone audio into a temporary file through MediaRecorder and reports progress
 * through a RecorderListener. state is 0 when idle and 1 while recording, and setState notifies
 * only on a change. notifyError sends codes 1 to 4, and startRecording calls stopAll first, so
 * starting again ends any previous recording or playback. getFileDuration measures the last output
 * file with a throwaway MediaPlayer.
 */
package com.teltano.loochadroid.utils.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 录音类
 *
 */
public class VoiceRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    int state = 0;
    RecorderListener listener = null;
    long startTime = 0;
    int duration = 0;
    File outputFile = null;
    MediaRecorder recorder = null;
    MediaPlayer player = null;

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * 获取录音音量
     */
    public int getAmplitude() {
        // state becomes 1 only after the recorder has started, and stopRecording clears the
        // recorder whenever it sets 0, so the recorder is non-null here.
        if (state != 1) return 0;
        return recorder.getMaxAmplitude();
    }

    /**
     * 获取录音状态
     *
     * @return
     */
    public int getState() {
        return state;
    }

    public void startRecording(String output_path, int output_format, String file_suffix, Context context) {
        stopAll();
        File path = new File(output_path);
        if (!path.exists()) {
            path.mkdirs();
        }
        // An unwritable directory is swapped for a fallback under FileUtils.SD_CARD_PATH, which is
        // neither created nor checked here.
        if (!path.canWrite()) {
            path = new File(FileUtils.SD_CARD_PATH + "/sdcard");
        }

        try {
            outputFile = File.createTempFile("voice-" + System.currentTimeMillis(), file_suffix, path);
        } catch (IOException e) {
            e.printStackTrace();
            // Code 1 means the temporary output file could not be created; it is also sent when
            // the player reports an error.
            notifyError(1);
            return;
        }
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } catch (RuntimeException exception) {
            notifyError(4);
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
            setState(0);
            return;
        }

        // MediaRecorder needs the source, format, encoder and output file set in this order before
        // prepare, or it throws IllegalStateException.
        recorder.setOutputFormat(output_format);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(outputFile.getAbsolutePath());

        try {
            recorder.prepare();
        } catch (IOException e) {
            notifyError(2);
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
            setState(0);
            return;
        }
        try {
            recorder.start();
        } catch (RuntimeException e) {
            // A start failure is classed by the audio mode: in-call or communication mode reports
            // 3, anything else 2. The state is still 0 here because stopAll ran at the top.
            final AudioManager audioMngr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            final boolean isInCall = (audioMngr.getMode() == AudioManager.MODE_IN_CALL || audioMngr.getMode() == AudioManager.MODE_IN_COMMUNICATION);
            if (isInCall) {
                notifyError(3);
            } else {
                notifyError(2);
            }
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
            return;
        }
        // Recorded only after start succeeds; stopRecording uses it to compute the duration.
        startTime = System.currentTimeMillis();
        setState(1);
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        try {
            if (recorder == null) {
                return;
            }
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (recorder != null) {
                recorder.release();
            }
            recorder = null;
            // Truncated to whole seconds, e.g. 2,900 ms gives 2. The finally also runs after the
            // early return, so every stopRecording call recomputes duration from the last
            // startTime, including calls from stopAll when nothing is recording.
            duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
            setState(0);

        }
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            setState(0);
        }
    }

    /**
     * 停止录音，播放
     */
    public void stopAll() {
        stopRecording();
        stopPlayback();
    }

    /**
     * Returning true tells MediaPlayer that the error was handled, so onCompletion is not called
     * afterwards.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopAll();
        notifyError(1);
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopAll();
    }

    /**
     * 设置状态
     *
     * @param state
     */
    private void setState(int state) {
        if (state == this.state) return;
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(state);
        }

    }

    /**
     * 通知错误回调
     *
     * @param what
     */
    private void notifyError(int what) {
        if (listener != null) {
            listener.onError2(what);
        }

    }

    /**
     * 播放器获取音频时长
     *
     * @return 秒
     * @throws IllegalStateException
     * @throws IOException
     */
    public int getFileDuration() throws IllegalStateException, IOException {
        // Uses a local player, not the player field, and returns 0 when no recording exists, the
        // file cannot be loaded, or preparing fails. Milliseconds are truncated, e.g. 4,500 ms
        // gives 4.
        MediaPlayer player = null;
        if (outputFile != null) {
            player = new MediaPlayer();
        } else
            return 0;
        try {
            player.setDataSource(outputFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            return 0;
        }

        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            int ds = player.getDuration();
            return ds / 1000;
        } catch (IOException e) {
            // Only an IOException from prepare reaches the listener, as code 4; other failures are
            // just logged, and the finally releases the player on every path.
            notifyError(4);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            player.release();
        }
        return 0;
    }

    /**
     * Needs a prior startRecording that created the temporary file; before that, outputFile is
     * null.
     */
    public String getOutputPath() {
        return outputFile.getAbsolutePath();
    }

    public interface RecorderListener {
        void onStateChanged(int state);

        void onError2(int error);
    }
}
