/*
 * Combines a TelecomPrgressBar with a rate label and a speed-up button, all inflated from one
 * layout. The wanted rate is kept in currentRate. The bar calls updateRateFromProgress on each
 * frame with the lit fraction, and the label shows currentRate scaled by that fraction, so the
 * number counts along with the ticks. Taps on the speed-up button go to the SpeedUpListener if one
 * is set.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.utils.ConvertUtil;

public class TelecomProgressView extends FrameLayout implements View.OnClickListener {

    private TelecomPrgressBar progressBar;
    private TextView currentRateView;
    private TextView speedUpView;
    private SpeedUpListener eventListener;

    /**
     * The value the label moves toward; setSpeedRate and setProgressAnimated both set it before
     * the bar redraws.
     */
    private int currentRate;

    public TelecomProgressView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TelecomProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TelecomProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_telecom_progress_view, this, true);
        progressBar = (TelecomPrgressBar) findViewById(R.id.id_progress);
        currentRateView = (TextView) findViewById(R.id.id_current_rate);
        speedUpView = (TextView) findViewById(R.id.id_speed_up);
        // Registered before any progress is set, so each frame of the bar rewrites the label.
        progressBar.setProgressUpdataListener(this::updateRateFromProgress);
        speedUpView.setOnClickListener(this);
        currentRate = 0;
        // The label reads 0 until a rate is set.
        setCurrentRate(currentRate);
    }

    void updateRateFromProgress(float progress) {
        // With currentRate 80 and setProgressAnimated(80) the bar targets 39 ticks. At 20 lit
        // ticks the fraction is 20/39 ≈ 0.513, so the label shows 41 after truncation; at 39 ticks
        // it shows 80.
        setCurrentRate((int) (currentRate * progress));
    }

    public void setEventListener(SpeedUpListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setSpeedRate(int rate) {
        // rate * 100 / 100 gives rate back while the product fits in an int; the same number
        // serves as the label value and as the bar's percent.
        int percent = rate * 100 / 100;
        currentRate = percent;
        setCurrentRate(rate);
        // setProgress jumps the bar, and its next draw reports fraction 1, so the label is written
        // again with the same currentRate.
        setPorgress(rate);
    }

    public void setProgressAnimated(int percent) {
        int rate = percent * 100 / 100;
        currentRate = rate;
        // The label is not set here; it follows the bar's frames from the tick count the bar
        // currently shows.
        progressBar.setProgressAnimated(percent);
    }

    public void setHasSpeedUp(boolean visible) {
        // GONE removes the button from layout instead of leaving empty space.
        speedUpView.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setPorgress(int percent) {
        progressBar.setProgress(percent);
    }

    private void setCurrentRate(int rate) {
        String _rate = getResources().getString(R.string.str_current_telecom_rate, String.valueOf(rate));
        SpannableString spannableString = new SpannableString(_rate);
        // All characters but the last are drawn at 50dp and the final character at 15dp, so the
        // formatted string must hold at least one character.
        spannableString.setSpan(new AbsoluteSizeSpan(ConvertUtil.convertDpToPixel(50.0F)), 0, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(ConvertUtil.convertDpToPixel(15.0F)), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentRateView.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        // The id check passes only taps on the speed-up button to the listener.
        if (v.getId() == R.id.id_speed_up) {
            if (eventListener != null) {
                eventListener.speedUp();
            }
        }
    }

    //监听加速活动
    public interface SpeedUpListener {
        void speedUp();
    }
}
