/*
 * Editor screen for a pair post that needs one photo, text of at least eight characters and a
 * drawn number. The first time submit's checks pass, it opens a dialog instead of sending. In the
 * dialog a number cycles through random values until the user taps it, which fixes a drawn number
 * and enables confirm. Confirm stores that number on the presenter, marks the post confirmed and
 * calls submit again. This time submit reaches the base submit, and the screen finishes. The tap
 * listener, rollRunnable and the dialog callbacks share the handler, isRolling and finalNumber.
 */
package com.teltano.loochadroid.college.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.EditorPresenter;
import com.teltano.loochadroid.college.mvp.view.EditorView;
import com.teltano.loochadroid.ui.controls.campusactivity.ActivitiesDialogUtil;
import com.teltano.loochadroid.ui.controls.campusactivity.ActivityView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.List;
import java.util.Random;

public class ActPairBollEditor extends ActSpaceMessageEditorBase implements View.OnClickListener {

    /**
     * 添加照片
     */
    private TextView addPhotoText;
    /**
     * 照片预览
     */
    private LoadableImageView photoView;
    private ActivityView activityView;
    private ActivitiesDialogUtil.ActivityDialog activityDialog;
    Handler handler;
    /**
     * Despite the name, false means the displayed number is cycling, and true means finalNumber is
     * fixed and shown.
     */
    boolean isRolling = false;
    /**
     * Holds the number the user drew. It is replaced on each tap that stops the cycling.
     */
    int finalNumber = 100;
    TextView numberView;
    /**
     * Only the dialog's confirm sets this. After that, submit skips the dialog and sends.
     */
    boolean isConfirmed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler created on the main thread in onCreate; it drives rollRunnable.
        handler = new Handler();
        setTitleText(R.string.string_pair_boll_edit);
    }

    @Override
    public void bindPresenter(EditorPresenter<EditorView> editorPresenter) {
        // The limit of one picture is set before the presenter goes to the base binding.
        editorPresenter.setMaxImageCount(1);
        super.bindPresenter(editorPresenter);
    }

    @Override
    public void resizeEditor() {
        super.resizeEditor();
        //文字编辑区调高
        textEditor.getLayoutParams().height = StringUtils.dipToPx(this, 140);
    }


    @Override
    protected int getEditorHeight() {
        return 140;
    }

    @Override
    public void inflateStubs(ViewStub cameraStub, ViewStub locationStub, ViewStub audioEditorStub, ViewStub imageEditorStub, ViewStub tagEditorStub) {
        // Only two stubs are used: the photo selector goes into the camera stub and the voice
        // editor into the location stub. The views are then refreshed.
        inflatePhotoEditor(cameraStub);
        inflateVoiceEditor(locationStub);
        refreshEditorViews();
    }

    private void inflatePhotoEditor(ViewStub mViewStub) {
        mViewStub.setLayoutResource(R.layout.layout_pair_boll_editor_photo_selector);
        View view = mViewStub.inflate();
        addPhotoText = (TextView) view.findViewById(R.id.id_pair_boll_add_photo);
        photoView = (LoadableImageView) view.findViewById(R.id.id_pair_boll_photo);
        addPhotoText.setOnClickListener(this);
        photoView.setOnClickListener(this);
    }

    @Override
    public void onSpaceMessage(CacheSpaceMessage message) {

    }

    @Override
    public void showMusic(CacheFile file) {

    }

    @Override
    public void showVideo(CacheFile file) {

    }

    @Override
    public void onFilesChanged(List<CacheFile> files) {
        // Only the first file is shown. A null or empty list leaves the current preview as it is.
        if (files != null && files.isEmpty() == false) {
            CacheFile file = files.get(0);
            addPhotoText.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            photoView.load(file.getLocalUrl());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_pair_boll_add_photo:
            // Both the prompt and the preview open the photo picker, so a photo can be picked
            // again from the preview.
            case R.id.id_pair_boll_photo: {
                //select photo
                getPresenter().pickPhoto();
            }
            break;
            default:
                super.onClick(v);
        }
    }

    /**
     * 照片为一张的验证，还有字符数的验证
     */
    @Override
    public void submit(int sendNoticeResId) {
        //不能为空
        List<CacheFile> pictures = ((EditorPresenter<EditorView>) getPresenter()).getImageFiles();
        // At least one picture is required before the text is checked.
        if (pictures == null || pictures.isEmpty()) {
            ToastUtil.show(this, R.string.please_add_pic, 0, 1);
            return;
        }
        //内容不能为空
        String content = textEditor.getText().toString();
        // Text made only of spaces is rejected here, before the length check.
        if (content == null || StringUtils.isEmpty(content.trim())) {
            ToastUtil.show(this, R.string.pair_boll_no_text, 0, 1);
            return;
        } else if (content.length() < 8) {
            ToastUtil.show(this, R.string.pair_boll_text_unenough, 0, 1);
            return;
        }

        // The first passing submit opens the dialog. The confirm callback sets isConfirmed and
        // calls submit again to reach this branch.
        if (isConfirmed) {
            super.submit(sendNoticeResId);
        } else {
            //弹出对话框
            showNumberDialog();
        }

    }

    private void showNumberDialog() {
        // The dialog and its views are built once and reused on later submits.
        if (activityDialog == null) {
            RelativeLayout activityLayout = new RelativeLayout(this);
            //activityView
            activityView = new ActivityView(this);
            activityView.setBackground(R.drawable.bg_select_pair_number);
            activityLayout.addView(activityView);
            TextView activityMessage = activityView.getMessageView();
            activityMessage.setTextSize(18);
            activityMessage.setTextColor(Color.parseColor("#555555"));
            activityMessage.setGravity(Gravity.CENTER);
            //number Text
            numberView = new TextView(this);
            numberView.setTextColor(Color.WHITE);
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            numberView.setGravity(Gravity.CENTER);
            numberView.setBackgroundResource(R.drawable.bg_pair_number);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.pair_boll_dialog_top);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            activityLayout.addView(numberView, params);
            numberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the first tap while cycling, finalNumber is picked from 1 to
                    // PAIR_NUMBER_RANGE and confirm is enabled. The rollRunnable already posted
                    // then displays that number and stops reposting itself.
                    if (isRolling == false) {
                        isRolling = true;
                        finalNumber = (new Random()).nextInt(CollegeConfig.PAIR_NUMBER_RANGE) + 1;
                        updateConfirmButton(true);
                    } else {
                        // A tap on a fixed number clears pending runs, restarts the cycling and
                        // disables confirm until the next pick.
                        isRolling = false;
                        handler.removeCallbacks(rollRunnable);
                        handler.post(rollRunnable);
                        updateConfirmButton(false);
                    }
                }
            });
            //dialog
            activityDialog = new ActivitiesDialogUtil.ActivityDialog(this);
            activityDialog.setCustomView(activityLayout);
            activityDialog.setPositiveButton(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirm does nothing until a number has been fixed.
                    if (isRolling) {
                        getPresenter().setPairNumber(finalNumber);
                        isConfirmed = true;
                        //提交
                        submit(R.id.id_send);
                        // The screen closes right after the second submit call.
                        finish();
                    }
                }
            });
            activityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // This stops the cycling so rollRunnable does not keep reposting after the
                    // dialog closes.
                    handler.removeCallbacks(rollRunnable);
                }
            });
        }

        // The dialog is shown before updateConfirmButton below, which only acts on a showing
        // dialog.
        activityDialog.show();

        // Font and line-break tags are passed as format arguments to colour and split the reminder
        // text.
        String message = getResources().getString(R.string.pair_boll_number_remind, "<font color=\"#aa240a\">", "</font>", "<br>");
        activityView.setMessage(message);
        // Every opening restarts the cycling with confirm disabled, so a number drawn earlier must
        // be drawn again.
        isRolling = false;
        handler.removeCallbacks(rollRunnable);
        handler.post(rollRunnable);
        updateConfirmButton(false);
    }

    Runnable rollRunnable = new Runnable() {

        @Override
        public void run() {
            if (isRolling) {
                // Once the number is fixed, the runnable shows it and does not repost, which ends
                // the cycle.
                numberView.setText(String.valueOf(finalNumber));
                updateConfirmButton(true);
            } else {
                Random r = new Random();
                // Displayed values run from 1 to 100 and refresh every 100 ms. They are only shown
                // and never stored in finalNumber.
                int number = r.nextInt(100) + 1;
                numberView.setText(String.valueOf(number));
                handler.postDelayed(this, 100L);
            }
        }
    };

    void updateConfirmButton(boolean enabled) {
        // This only acts while the dialog exists and is showing.
        if (activityDialog != null && activityDialog.isShowing()) {
            Button confirmButton = activityDialog.getButton(Dialog.BUTTON_POSITIVE);
            confirmButton.setEnabled(enabled);
        }
    }
}
