/*
 * Text variant of the news-send screen: it builds a TextSendView from the fields prepared by
 * ActCampusNewsSend and keeps its stationery in step with the setting dialog. A receiver that
 * lives as long as the activity takes each stationery broadcast and applies its font size, text
 * color and stationery name to the view.
 */
package com.teltano.loochadroid.college.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.ui.controls.TextSendView;
import com.teltano.loochadroid.utils.Logger;

public class ActCampusTextSend extends ActCampusNewsSend {

    private static final String TAG = ActCampusTextSend.class.getSimpleName();

    /**
     * Receives the "com.teltano.Stationery" broadcast that ActCampusTextSendSettingDialog sends
     * on every pick.
     */
    private BroadcastReceiver stationeryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onStationeryReceived(intent);
        }
    };

    @Override
    protected boolean isTitleBarShown() {
        return false;
    }

    @Override
    protected void setupContent() {
        // The null third argument and the dialogType extra, default 0, are passed to the view as
        // given.
        sendView = new TextSendView(this, sendType, null, sendExtra);
        sendView.setUserAvatar(userAvatar);
        sendView.setUserName(userName);
        sendView.setWindowWidth(windowWidth);
        sendView.setSending(sending);
        sendView.setParentId(parentId);
        sendView.setShowTitle(showTitle);
        sendView.attachActivity(this);
        sendView.setDialogType(getIntent().getIntExtra("dialogType", 0));
        setContentControl(sendView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter("com.teltano.Stationery");
        // Paired with the unregister in onDestroy, so the receiver stays active while the activity
        // is in the background and still gets picks made in the dialog on top of it.
        registerReceiver(stationeryReceiver, intentFilter);
    }

    private void onStationeryReceived(Intent intent) {
        Stationery stationery = (Stationery) intent.getSerializableExtra("stationery");
        applyStationery(stationery);
    }

    private void applyStationery(Stationery stationery) {
        // A broadcast without a stationery extra is ignored, so the view keeps its current
        // settings.
        if (stationery != null) {
            sendView.setStationery(stationery);
            Logger.log(TAG, "font size " + stationery.getFontSize() + " color: " + stationery.getTextColor() + " stationery: " + stationery.getName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stationeryReceiver);
    }
}
