/*
 * A join-group request dialog built on the add-friend-with-voice dialog. showRequest stores the
 * user ID, avatar URL and group name and then shows the dialog. onCreate swaps the avatar
 * placeholders for the group image and hides the voice button. onStart writes the stored fields
 * into the views, so showRequest has to be used rather than a plain show(). getUserId returns the
 * stored ID.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.picasso.BitmapCallback;

public class JoinGroupRequestDialog extends AddFriendWithVoiceDialog {
    private String userId;
    private String avatarUrl;
    private String groupName;

    public JoinGroupRequestDialog(Context context) {
        super(context);
    }

    /**
     * The fields are assigned before super.show() because show() runs onCreate on first display
     * and onStart on every display, and both read these fields.
     */
    public void showRequest(String userID, String avatarUrl, String groupName) {
        this.userId = userID;
        this.avatarUrl = avatarUrl;
        this.groupName = groupName;
        super.show();
    }

    @Override
    public void setupHint() {
        // This guard leaves the hint unset while messageInput is still null.
        if (messageInput != null)
            messageInput.setHint(getContext().getResources().getString(R.string.group_request_verify));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // groupName is passed as the format argument of group_join_request.
        nameView.setText(getContext().getString(R.string.group_join_request, groupName));
        avatarView.loadWithCallback(avatarUrl, new BitmapCallback() {

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                // The loaded bitmap is handed back to the same view to display. onError does
                // nothing, so the images set in onCreate are left in place.
                avatarView.onSuccess(url, bitmap);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        avatarView.setDefaultImage(R.drawable.ic_group_default_round);
        avatarView.setBrokenImage(R.drawable.ic_group_default_round);
        avatarView.setImageRotate(0);
        avatarView.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
    }

    public String getUserId() {
        return userId;
    }
}
