/*
 * A dialog for answering a join-group notice with agree, refuse or ignore. onCreate hides the
 * add-friend button region, shows the join-group button region and routes its three buttons to
 * this dialog's onClick. showResponse stores the notice, message, group name and reason and then
 * shows the dialog. onStart reads those fields, so a notice must be stored first or
 * notice.getAvatar() throws. Each of the three buttons records its choice in response and
 * dismisses. The caller reads the outcome back through getResponse, getNotice and getReason.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.picasso.BitmapCallback;

public class JoinGroupResponseDialog extends AddFriendWithVoiceDialog {
    /**
     * DEFAULT stays in place until one of the three join-group buttons is pressed. showResponse
     * does not reset it.
     */
    private Response response = Response.DEFAULT;
    private Button refuseButton;
    private Button agreeButton;
    private Button ignoreButton;
    private String groupName;
    private String message;
    private Notice notice;
    private String reason;

    public JoinGroupResponseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // INVISIBLE hides the add-friend buttons but keeps their space in the layout, unlike GONE.
        findViewById(R.id.id_add_friend_button_region).setVisibility(View.INVISIBLE);
        findViewById(R.id.id_join_group_response_button_region).setVisibility(View.VISIBLE);
        ignoreButton = (Button) findViewById(R.id.id_join_group_ignore_bt);
        ignoreButton.setOnClickListener(this);
        ignoreButton.setVisibility(View.VISIBLE);
        agreeButton = (Button) findViewById(R.id.id_join_group_agree_bt);
        agreeButton.setOnClickListener(this);
        refuseButton = (Button) this.findViewById(R.id.id_join_group_refuse_bt);
        refuseButton.setOnClickListener(this);
        voiceGroup.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sendButton.setText(getContext().getString(R.string.group_examine_accept));
        cancelButton.setText(getContext().getString(R.string.group_examine_refuse));
        // The ignore button is made visible again on every start, not only in onCreate.
        ignoreButton.setVisibility(View.VISIBLE);
        // The request message is shown as read-only text, with input disabled.
        messageInput.setText(message);
        messageInput.setEnabled(false);
        voiceButton.setVisibility(View.INVISIBLE);
        avatarView.loadWithCallback(notice.getAvatar(), new BitmapCallback() {

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                avatarView.onSuccess(url, bitmap);
            }
        });
        // The requester's user name and the group name fill the two format arguments of
        // group_join_response.
        nameView.setText(getContext().getString(R.string.group_join_response, notice.getUser_name(), groupName));
    }

    public void showResponse(Notice notice, String message, String groupName, String reason) {
        this.notice = notice;
        this.message = message;
        this.groupName = groupName;
        // reason is only stored and handed back through getReason. Nothing in this dialog displays
        // it.
        this.reason = reason;
        super.show();
    }

    public Response getResponse() {
        return response;
    }

    public String getReason() {
        return reason;
    }

    public Notice getNotice() {
        return notice;
    }

    @Override
    public void onClick(View v) {
        // Only the three join-group button IDs are handled here. Any other view ID falls through
        // to the parent's onClick.
        switch (v.getId()) {
            case R.id.id_join_group_ignore_bt:
                response = Response.IGNORE;
                dismiss();
                break;
            case R.id.id_join_group_refuse_bt:
                response = Response.REFUSE;
                dismiss();
                break;
            case R.id.id_join_group_agree_bt:
                response = Response.AGREE;
                dismiss();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * The choice made in the dialog. DEFAULT means none of the three buttons was pressed.
     */
    public enum Response {
        AGREE,
        REFUSE,
        IGNORE,
        DEFAULT;
    }
}
