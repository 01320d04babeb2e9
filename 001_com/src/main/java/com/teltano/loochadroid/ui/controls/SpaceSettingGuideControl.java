/*
 * Drives a full-screen onboarding dialog whose pages sit in a ViewFlipper: an avatar page first,
 * then a nickname page. show() builds the dialog if needed, inflates fresh views through
 * setupViews, and passes dismissal on to the optional DismissListener. setupViews picks the
 * starting point. If the logged-in user already has an avatar, it either sets endEarly so show()
 * closes the dialog right after showing it, or it flips straight to the nickname page. Button
 * clicks, plus picker results that the host screen must forward to onActivityResult, move through
 * the pages.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.ArrayList;

public class SpaceSettingGuideControl implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private ViewFlipper flipper;
    private AvatarEditableControl avatarControl;
    private Button skipButton;
    private Button submitButton;
    private Button finishButton;
    private EditText nameEdit;
    /**
     * Set only in onActivityResult once a picked file is loaded. The submit button reads it to
     * choose between advancing and reopening the avatar editor.
     */
    private boolean avatarChosen = false;
    private int nameMaxLength = 16;
    /**
     * setupViews runs before the dialog is visible, and dismiss() does nothing on a dialog that is
     * not showing. So the early close is only recorded here and carried out by show() after
     * dialog.show().
     */
    private boolean endEarly = false;

    public SpaceSettingGuideControl(Context context) {
        this.context = context;
    }

    DismissListener dismissListener;

    public interface DismissListener {
        void onDismissed();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * The dialog object is reused until dismiss() clears it, and the dismiss listener is attached
     * again on every call. Views are inflated from the argument context, not from the field.
     */
    public void show(Context context) {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog_fullscreen);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }
            }
        });
        setupViews(context);

        dialog.setContentView(flipper);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Window animations are applied after show(), once the window exists.
        dialog.getWindow().setWindowAnimations(R.style.animation_popup);
        if (endEarly) {
            dismiss();
        }
    }

    /**
     * The reference is cleared only when the dialog was actually showing. After that, the next
     * show() creates a new Dialog instead of reusing the closed one.
     */
    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * Inflates the flipper again on every call, so page position and view state from an earlier
     * show() are not carried over.
     */
    private void setupViews(Context context) {
        endEarly = false;
        flipper = (ViewFlipper) LayoutInflater.from(context).inflate(R.layout.layout_campus_me_setting_guide, null);
        avatarControl = (AvatarEditableControl) flipper.findViewById(R.id.id_icon_avatar);
        submitButton = (Button) flipper.findViewById(R.id.id_button_submit);
        skipButton = (Button) flipper.findViewById(R.id.id_button_skip);
        finishButton = (Button) flipper.findViewById(R.id.id_button_finish);
        nameEdit = (EditText) flipper.findViewById(R.id.id_edit_name);
        nameEdit.setText(LoochaCookie.getLoginUser().name);


        // Starts as the skip label; onActivityResult changes it to the "next" label once an avatar
        // has been picked.
        skipButton.setText(R.string.skip_with_blank);

        avatarControl.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // With an avatar already set, the avatar page is never the one shown.
        if (!CommonTextUtils.isBlank(LoochaCookie.getLoginUser().avatar)) {
            // 无需填写昵称时直接关闭，否则进入昵称页
            if (LoochaCookie.isKnownId(LoochaCookie.getLoochaUserId()) || !TextUtils.isEmpty(LoochaCookie.getLoginUser().name)) {
                endEarly = true;
            } else {
                flipper.showNext();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_icon_avatar:
                openAvatarEditor();
                break;
            // Without a chosen avatar, submit opens the editor again instead of advancing. It
            // applies the same "name not needed" test as setupViews and skip.
            case R.id.id_button_submit: {
                if (avatarChosen) {
                    flipper.setInAnimation(createEnterAnimation());
                    flipper.setOutAnimation(createExitAnimation());
                    if (LoochaCookie.isKnownId(LoochaCookie.getLoochaUserId()) || !TextUtils.isEmpty(LoochaCookie.getLoginUser().name)) {
                        dismiss();
                    } else {
                        flipper.showNext();
                    }
                } else {
                    openAvatarEditor();
                }
            }
            break;
            // Skip advances whether or not an avatar was picked, using the slide animations set
            // just before it.
            case R.id.id_button_skip:
                flipper.setInAnimation(createEnterAnimation());
                flipper.setOutAnimation(createExitAnimation());
                if (LoochaCookie.isKnownId(LoochaCookie.getLoochaUserId()) || !TextUtils.isEmpty(LoochaCookie.getLoginUser().name)) {
                    dismiss();
                } else {
                    flipper.showNext();
                }
                break;
            case R.id.id_button_finish:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Slides the incoming page from one parent width to the right (X 1.0 to 0) over 500 ms. It is
     * paired with the exit animation, which moves the old page from 0 to -1 at the same time, so
     * the two pages travel left together.
     */
    private Animation createEnterAnimation() {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }

    private Animation createExitAnimation() {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }

    private void openAvatarEditor() {
        avatarControl.onClickAvatar(null);
    }

    /**
     * The host must forward its results here. Request codes 1 or 5 with RESULT_OK carry a
     * CacheFile list under "_result_file_list". Request code 61 carries a nickname under "data"
     * and is checked whatever the result code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (resultCode == Activity.RESULT_OK && (requestCode == 1 || requestCode == 5)) {
                // 选择的头像图片返回
                ArrayList<CacheFile> mSelectFiles = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                if (mSelectFiles != null && !mSelectFiles.isEmpty()) {
                    // Only the first file of the list is used; any further files are ignored.
                    CacheFile cacheFile = mSelectFiles.get(0);
                    avatarControl.load(cacheFile.localPath);
                    skipButton.setText(R.string.next);
                    avatarChosen = true;
                }
            } else if (requestCode == 61 && data != null) {
                // 输入的昵称返回
                String nickname = data.getStringExtra("data");
                // A blank nickname leaves the prefilled name untouched.
                if (!CommonTextUtils.isBlank(nickname)) {
                    nameEdit.setText(nickname);
                }
            }
        }
    }
}
