/*
 * Turns a button into a countdown control for requesting a code. startCountdown disables the
 * button and schedules a CountdownTask on a java.util.Timer. Each tick computes a label on the
 * timer thread and posts it to a Handler, which sets the text on the handler's thread. When the
 * count drops below the threshold, or cancelCountdown sets stopRequested, the task posts the base
 * text and an "enable" message. The handler then enables the button and cancels the timer. A
 * CountingFinishListener can be set to learn when the count runs out.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.Timer;
import java.util.TimerTask;

public class IdentifyCodeButton extends Button {
    Timer timer;
    Handler handler;
    boolean stopRequested = false;
    
    public IdentifyCodeButton(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    
    public void startCountdown(int second, int step, int threshold, long delay, long interval, String baseText) {
        this.setEnabled(false);
        // A countdown already running is cancelled, so only one timer drives the label at a time.
        if (timer != null) {
            timer.cancel();
        }
        if (handler == null) {
            // The Handler is built without a Looper argument, so it binds to the looper of the
            // thread that first calls startCountdown; that thread must have one.
            initHandler();
        }
        timer = new Timer();
        CountdownTask task = new CountdownTask(second, step, threshold, baseText);
        timer.schedule(task, delay, interval);
    }
    
    public void cancelCountdown() {
        // Takes effect at the next timer tick, not at once; the tick restores the base text and
        // re-enables the button.
        stopRequested = true;
    }
    
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle b = msg.getData();
                if (b != null) {
                    switch (msg.what) {
                        case 0:
                            String txt = b.getString("info");
                            if(!CommonTextUtils.isBlank(txt)){
                                setText(txt);
                                // The short hint string is swapped for the full hint, so a base
                                // text equal to the short hint ends up showing the longer one.
                                if(TextUtils.equals(txt, getResources().getString(R.string.hint_get_identify_short))){
                                    setText(R.string.hint_get_identify);
                                }
                            }
                            break;
                        case 1:
                            boolean enabled = b.getBoolean("enabled");
                            setEnabled(enabled);
                            // Stopping the timer here, on the handler's thread, ends the ticks
                            // after the enable message.
                            timer.cancel();
                            break;
                    }
                }
            }
        };
    }
    
    private class CountdownTask extends TimerTask {
        private int remaining; // 剩余秒数
        private int step;
        private int threshold;
        private String baseText;
        
        public CountdownTask(int seconds, int step, int threshold, String baseText) {
            this.remaining = seconds;
            this.step = step;
            this.threshold = threshold;
            this.baseText = baseText;
        }
        
        @Override
        public void run() {
            // notifyFinished runs on the Timer thread, so a listener that touches views must
            // switch threads itself.
            if (remaining < threshold) {
                notifyFinished();
            }
            // Example with seconds 60, step 1 and threshold 1: the ticks show "(60)" down to
            // "(1)", then remaining is 0, below 1, so the base text returns and the button is
            // enabled.
            if (stopRequested || remaining < threshold) {
                sendEnabled(true);
                sendText(baseText);
                // The flag is reset so that a later countdown is not stopped at its first tick.
                stopRequested = false;
            } else {
                sendText(baseText + "(" + String.valueOf(remaining) + ")");
                remaining -= step;
            }
        }
        
        private void sendText(String txt) {
            Bundle b = new Bundle();
            b.putString("info", txt);
            Message msg = new Message();
            msg.setData(b);
            msg.what = 0;
            handler.sendMessage(msg);
        }
        
        private void sendEnabled(boolean value) {
            Bundle b = new Bundle();
            b.putBoolean("enabled", value);
            Message msg = new Message();
            msg.setData(b);
            msg.what = 1;
            handler.sendMessage(msg);
        }
        
    }
    
    
    public interface CountingFinishListener {
        void onCountingFinished();
    }
    
    private CountingFinishListener finishListener;
    
    void notifyFinished() {
        if (finishListener != null) {
            finishListener.onCountingFinished();
        }
    }
    
    public void setCountingFinishListener(CountingFinishListener listener) {
        finishListener = listener;
    }

}
