/*
 * Runs a dialog that either shows a tips panel or an avatar editor, and leads the user from tips,
 * to picking a picture, to handing the picked path to the presenter. The host must forward its
 * activity results to handleActivityResult. That call stores the control's changePath, which
 * onClick later requires before it will submit. The send button acts in three stages: first it
 * switches from tips to the editor, then it warns while no picture is chosen, and finally it
 * dismisses and calls the presenter.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.mvp.presenter.BlockPresenter;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.vr.R;

import java.lang.ref.WeakReference;

public class AvatarUploadDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View contentView;
    private ImageView cancelButton;

    private TextView uploadTips;
    private View avatarEditor;
    private AvatarEditableControl avatarControl;
    private ImageView avatarCover;
    private TextView thumbTips;
    private TextView sendButton;

    /**
     * Held weakly so the dialog does not keep the presenter alive; if it has been collected,
     * sending only dismisses.
     */
    private WeakReference<BlockPresenter> presenterRef;
    /**
     * Stays null until a handled activity result supplies a path; the send button checks it before
     * submitting.
     */
    private String changePath;

    public AvatarUploadDialog(Context context, BlockPresenter presenter) {
        super(context, R.style.CustomDialog);
        this.context = context;
        presenterRef = new WeakReference<>(presenter);
        contentView = LayoutInflater.from(this.context).inflate(com.teltano.loochadroid.college.R.layout.layout_for_none_avatar, null);
        cancelButton = (ImageView) contentView.findViewById(R.id.id_cancel);

        uploadTips = (TextView) contentView.findViewById(com.teltano.loochadroid.college.R.id.id_upload_tips);
        avatarEditor = contentView.findViewById(com.teltano.loochadroid.college.R.id.id_avatar_editor);
        avatarControl = (AvatarEditableControl) contentView.findViewById(com.teltano.loochadroid.college.R.id.id_head_image);
        avatarCover = (ImageView) contentView.findViewById(com.teltano.loochadroid.college.R.id.id_avatar_cover);
        thumbTips = (TextView) contentView.findViewById(com.teltano.loochadroid.college.R.id.id_thumb_tips);
        sendButton = (TextView) contentView.findViewById(com.teltano.loochadroid.college.R.id.id_send);

        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        setContentView(contentView);
    }

    /**
     * Switches to the tips mode by hiding the editor; an empty or null tips string keeps whatever
     * text the layout already shows.
     */
    public void showUploadTips(String tips) {
        uploadTips.setVisibility(View.VISIBLE);
        avatarEditor.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(tips))
            uploadTips.setText(tips);
    }

    /**
     * An empty avatar, or one starting with "/avatar/" (for example "/avatar/x"), counts as having
     * no custom picture and only shows the upload prompt. Any other value is loaded unblurred and
     * labelled as an exchange.
     */
    public void showAvatar(String avatar) {
        uploadTips.setVisibility(View.GONE);
        avatarEditor.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(avatar) || avatar.startsWith("/avatar/")) {
            thumbTips.setText(com.teltano.loochadroid.college.R.string.upload_avatar);
        } else {
            avatarControl.setBlur(0f);
            avatarControl.load(avatar);
            avatarCover.setImageResource(R.drawable.transparent);
            thumbTips.setText(com.teltano.loochadroid.college.R.string.exchange_avatar);
        }
    }

    /**
     * Only RESULT_OK with request code 5 or 1 is handled; other results leave the dialog and
     * changePath untouched.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && (requestCode == 5 ||
                requestCode == 1)) {
            if (avatarControl != null) {
                avatarControl.setBlur(2f);
                // The control handles the picked image first, so getChangePath below reads the
                // path that this result produced.
                avatarControl.onActivityResult(requestCode, resultCode, data);
                avatarCover.setImageResource(R.drawable.transparent);
                thumbTips.setText(com.teltano.loochadroid.college.R.string.exchange_avatar);
                changePath = avatarControl.getChangePath();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_cancel) {
            dismiss();
        } else if (v.getId() == com.teltano.loochadroid.college.R.id.id_send) {
            // If the editor is hidden, the press only switches into editor mode, with an empty
            // avatar so the upload prompt shows.
            if (avatarEditor.getVisibility() != View.VISIBLE) {
                showAvatar("");
            } else if (TextUtils.isEmpty(changePath)) {
                ToastHelper.showToastWithDuration(context, com.teltano.loochadroid.college.R.string.template_activity_sign_select_picture, Toast.LENGTH_SHORT, 1);
            } else {
                // Dismisses before calling the presenter, so the dialog closes even when the
                // reference has been cleared.
                dismiss();
                if (presenterRef != null && presenterRef.get() != null) {
                    presenterRef.get().blockUser(changePath);
                }
            }
        }
    }
}
