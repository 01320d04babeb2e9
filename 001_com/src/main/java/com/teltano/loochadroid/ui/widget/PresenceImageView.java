package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teltano.loochadroid.net.PushToTalkPresence;

import java.util.Observable;
import java.util.Observer;

/**
 * The corner mark of an avatar. Given a user, it shows while that user is online and follows the
 * presence changes; when it shows the user's level it stays shown.
 */
public class PresenceImageView extends ImageView implements Observer {

    private String userId;
    private boolean showLevel;

    public PresenceImageView(Context context) {
        super(context);
    }

    public PresenceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PresenceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShowLevel(boolean showLevel) {
        this.showLevel = showLevel;
        updatePresence();
    }

    public void setUserId(String userId) {
        this.userId = userId;
        updatePresence();
    }

    private void updatePresence() {
        if (userId != null) {
            setVisibility(showLevel || PushToTalkPresence.getInstance().isOnline(userId) ? VISIBLE : GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        post(new Runnable() {
            @Override
            public void run() {
                updatePresence();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PushToTalkPresence.getInstance().addObserver(this);
        updatePresence();
    }

    @Override
    protected void onDetachedFromWindow() {
        PushToTalkPresence.getInstance().deleteObserver(this);
        super.onDetachedFromWindow();
    }
}
