/*
 * Shows a list of rejected cover images one at a time, each with its rejection reason, and offers
 * two buttons. The first button toggles between a compact layout (title, image and a two-line
 * centred reason) and an expanded layout that hides title and image and shows the whole reason
 * left-aligned. The second button steps through the covers and, once the last one is shown, calls
 * the dismiss listener. setData must run before showCurrentCover or any click on the second
 * button, because covers is only assigned there.
 */
package com.teltano.loochadroid.live.mvp.view.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.model.server.AnchorCover;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.List;

public class CampusCoverUploadFailView extends RelativeLayout implements View.OnClickListener {
    TextView titleText;
    TextView reasonText;
    Button primaryButton;
    Button nextButton;
    LoadableImageView coverImage;

    /**
     * One-based position in covers, so the shown element is covers.get(currentIndex - 1); it stays
     * within 1..covers.size().
     */
    int currentIndex=1;
    List<AnchorCover> covers;

    /**
     * Tracks which layout is showing; it is flipped only by the first button and reset by setData.
     */
    boolean expanded = false;
    public interface DismissListener{
        public void onDismiss();
    }
    DismissListener dismissListener;
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public CampusCoverUploadFailView(Context context) {
        super(context);
        initViews(context);
    }

    public CampusCoverUploadFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CampusCoverUploadFailView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Delegates to the two-argument constructor, so defStyleAttr is never applied.
        this(context, attrs);
    }

    void initViews(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_uploadcover_fail,this,true);
        primaryButton = (Button)findViewById(R.id.id_bet_btn_1);
        nextButton = (Button)findViewById(R.id.id_bet_btn_2);
        reasonText = (TextView)findViewById(com.teltano.loochadroid.R.id.id_desc);
        titleText = (TextView)findViewById(com.teltano.loochadroid.vr.R.id.id_title);
        coverImage = (LoadableImageView) findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
        primaryButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Works from its argument rather than the field, so onClick passes the new state before it
     * flips expanded to match.
     */
    private void updateLayout(boolean expanded) {
        titleText.setVisibility(expanded ? View.GONE : View.VISIBLE);
        coverImage.setVisibility(expanded ? View.GONE : View.VISIBLE);
        primaryButton.setText(expanded?R.string.string_campus_return:R.string.informationdetail);
        if(expanded) {
            reasonText.setGravity(Gravity.LEFT);
            reasonText.setMaxLines(Integer.MAX_VALUE);
        } else {
            reasonText.setGravity(Gravity.CENTER_HORIZONTAL);
            reasonText.setMaxLines(2);
        }
    }

    public void setData(List<AnchorCover> data) {
        // A new list always restarts at the first cover in the compact layout.
        this.currentIndex = 1;
        this.covers = data;
        expanded = false;
        updateLayout(false);
        showCurrentCover();
    }
    public void showCurrentCover() {
        // covers must be non-null and hold at least one element, since the first call reads index
        // 0.
        coverImage.load(covers.get(currentIndex-1).imgUrl);
        // An empty or null reason clears the text view.
        if(!TextUtils.isEmpty(covers.get(currentIndex-1).reason))
        reasonText.setText(covers.get(currentIndex-1).reason);
        else
        reasonText.setText("");
        // A single cover gets a fixed label; otherwise the string is formatted with the position
        // and total, e.g. 2 and 5 for the second of five.
        if(1 == covers.size()) {
            nextButton.setText(getContext().getResources().getString(R.string.str_see_all_fail_image));
        } else {
            nextButton.setText(getContext().getResources().getString(R.string.str_live_check_fail_next, currentIndex, covers.size()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_bet_btn_1:
                updateLayout(!expanded);
                expanded = !expanded;
                break;
            case R.id.id_bet_btn_2:
                // With three covers, clicks move 1 to 2 to 3; the next click finds currentIndex
                // equal to size and dismisses instead of advancing.
                if(currentIndex<covers.size()){
                    currentIndex++;
                    showCurrentCover();
                } else if (currentIndex==covers.size()) {
                    // Without a listener, clicking on the last cover has no effect.
                    if(dismissListener!=null) {
                        dismissListener.onDismiss();
                    }
                }
                break;
        }
    }
}
