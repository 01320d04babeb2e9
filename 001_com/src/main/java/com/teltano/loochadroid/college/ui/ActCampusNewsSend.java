package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.model.CacheFile;
import com.teltano.loochadroid.ui.controls.TextSendView;

import java.util.ArrayList;

/**
 * The college news editor: its send view writes the post that its caller sends. The caller's
 * extras (the space, its type, the picked files under "cacheFileList", "sendingImage",
 * "message_id", "title") come back with the result, with what was written.
 */
public class ActCampusNewsSend extends BaseCampusActivity {

    protected TextSendView sendView;
    /** The post's message type ("space_message_type"). */
    protected int sendType;
    /** The caller's extras, handed back with the result. */
    protected Bundle sendExtra;
    protected String userAvatar;
    protected String userName;
    protected int windowWidth;
    /** Whether the post sends pictures ("sendingImage"). */
    protected boolean sending;
    /** The message that the post answers ("message_id"). */
    protected String parentId;
    /** Whether the post has a title ("title" given). */
    protected boolean showTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        sendExtra = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        userAvatar = intent.getStringExtra("user_avater");
        userName = intent.getStringExtra("user_name");
        try {
            sendType = Integer.parseInt(String.valueOf(intent.getStringExtra("space_message_type")));
        } catch (NumberFormatException e) {
            sendType = 0;
        }
        sending = intent.getBooleanExtra("sendingImage", true);
        parentId = intent.getStringExtra("message_id");
        showTitle = intent.hasExtra("title");
        windowWidth = getResources().getDisplayMetrics().widthPixels;
        super.onCreate(savedInstanceState);
    }

    protected boolean isTitleBarShown() {
        return true;
    }

    @Override
    protected boolean hasTitle() {
        return isTitleBarShown();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void setupContent() {
        sendView = new TextSendView(this, sendType, (ArrayList<CacheFile>) getIntent().getSerializableExtra("cacheFileList"), sendExtra);
        sendView.setUserAvatar(userAvatar);
        sendView.setUserName(userName);
        sendView.setWindowWidth(windowWidth);
        sendView.setSending(sending);
        sendView.setParentId(parentId);
        sendView.setShowTitle(showTitle);
        sendView.attachActivity(this);
        setContentControl(sendView);
    }

    /** Shows the send view as the screen's body. */
    protected void setContentControl(View view) {
        setBody(view);
    }
}
