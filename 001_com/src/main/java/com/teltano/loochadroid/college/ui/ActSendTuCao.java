/*
 * Screen for writing an anonymous post with an optional title, body text, a photo-only gallery and
 * an emoji panel. onCreate binds the views, attaches a TuCaoPresenterImpl and hands it the gallery
 * and emoji presenters. The send menu item reaches submit, which passes the anonymous flag, title,
 * text and picked files to the presenter. setAnonymousMode switches the title, title area and hint
 * between two modes. The emoji toggle, taps on the text and layout size changes keep the emoji
 * panel and the soft keyboard from both staying open. insertFace puts a chosen face into the text
 * as an image span.
 */
package com.teltano.loochadroid.college.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.college.mvp.presenter.TuCaoPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.TuCaoPresenterImpl;
import com.teltano.loochadroid.college.mvp.view.TuCaoView;
import com.teltano.loochadroid.college.ui.view.PhotoVideoGalleryPickerView;
import com.teltano.loochadroid.model.FaceObject;
import com.teltano.loochadroid.ui.controls.sends.EmotionViewPagerPanel;
import com.teltano.loochadroid.ui.view.listener.MediaBarCallback;
import com.teltano.loochadroid.utils.TextFormatUtil;

import java.util.ArrayList;

@ActivityConfig(needLogin = true)
public class ActSendTuCao extends ActSlidingBase<TuCaoPresenter<TuCaoView>> implements View.OnClickListener, TuCaoView, ResizeRelativeLayout.OnSizeChangedListener, MediaBarCallback {

    private EditText titleEdit;
    private EditText textEdit;
    private PhotoVideoGalleryPickerView galleryPicker;
    private CheckBox anonymousCheck;
    private View emojiFrame;
    ImageView emojiToggle;
    EmotionViewPagerPanel emojiPanel;
    /**
     * Its size changes drive onSizeChanged2.
     */
    private ResizeRelativeLayout resizeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_send_tu_cao);

        titleEdit = ((EditText) findViewById(R.id.id_title));
        textEdit = ((EditText) findViewById(R.id.id_text));
        galleryPicker = ((PhotoVideoGalleryPickerView) findViewById(R.id.id_gallery));
        anonymousCheck = (CheckBox) findViewById(R.id.id_anonymous);
        emojiFrame = findViewById(R.id.id_chat_stub_dynmaic_emoji_frame);
        emojiToggle = (ImageView) findViewById(R.id.id_chat_stub_dynmaic_emoji);
        emojiPanel = (EmotionViewPagerPanel) findViewById(R.id.id_emotion_face_panel_viewpager);
        resizeLayout = (ResizeRelativeLayout) findViewById(R.id.id_resize_layout);
        resizeLayout.setOnSizeChangedListener(this);
        emojiPanel.setEmoSelectedListener(this);
        emojiToggle.setOnClickListener(this);
        textEdit.setOnClickListener(this);
        galleryPicker.setPhotoEnabled(true);
        galleryPicker.setVideoEnabled(false);
        galleryPicker.setNoCameraPhoto(false);
        addPopupTextItem(R.id.id_send, getString(R.string.publish));

        // The presenter is attached only after all views exist. It is then linked to the gallery
        // and emoji panel presenters.
        attachPresenter(new TuCaoPresenterImpl());
        getPresenter().setGalleryPresenter(galleryPicker.getPresenter());
        getPresenter().setEmotionPresenter(emojiPanel.getPresenter());
    }

    @Override
    public void submit(int sendNoticeResId) {
        // Only the send id triggers sending; other ids are ignored.
        switch (sendNoticeResId) {
            case R.id.id_send: {
                getPresenter().send(anonymousCheck.isChecked(), titleEdit.getText().toString(), textEdit.getText().toString(), galleryPicker.getFiles());
                break;
            }
        }
    }

    @Override
    public void setAnonymousMode(long mode) {
        View anonymousTitleGroup = findViewById(R.id.id_campus_title_area);
        // Mode 1 shows the title area with the contribute title. Every other value hides the area
        // and uses the tucao title and hint.
        if (mode == 1L) {
            setTitleResource(R.string.confirm_contribute);
            anonymousTitleGroup.setVisibility(View.VISIBLE);
            textEdit.setHint(R.string.str_input_topic_content);
        } else {
            setTitleResource(R.string.str_edit_anonymous_tucao);
            anonymousTitleGroup.setVisibility(View.GONE);
            textEdit.setHint(R.string.str_please_enter_tucao_text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_text:
                // Tapping the text closes the emoji panel and brings up the keyboard.
                hideEmojiPanel();
                break;
            case R.id.id_chat_stub_dynmaic_emoji:
                // The toggle flips between the panel and the keyboard, and swaps its icon to
                // match.
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    hideEmojiPanel();
                } else {
                    showEmojiPanel();
                }
                break;
        }
    }

    public void hideEmojiPanel() {
        emojiPanel.setVisibility(View.GONE);
        showSoftKeyboard(textEdit);
        emojiToggle.setImageResource(R.drawable.ic_tucao_face);
    }

    public void showEmojiPanel() {
        emojiPanel.setVisibility(View.VISIBLE);
        hideKeyboard();
        emojiToggle.setImageResource(R.drawable.ic_tucao_keyboard);
    }


    @Override
    public void onSizeChanged2(int w, int h, int oldw, int oldh) {
        // When the height grows, say from 700 to 1200 pixels, the emoji frame is hidden unless the
        // panel is open. A shorter or equal height shows the frame.
        if (h > oldh) {
            if (emojiPanel.getVisibility() != View.VISIBLE) {
                emojiFrame.setVisibility(View.INVISIBLE);
            }
        } else {
            emojiFrame.setVisibility(View.VISIBLE);
            if (emojiPanel.getVisibility() == View.VISIBLE) {
                // If the layout shrinks while the panel is open, the panel is hidden in a posted
                // task and the toggle icon is reset. This keeps the panel and the keyboard from
                // both taking space.
                emojiPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        emojiPanel.setVisibility(View.GONE);
                        emojiToggle.setImageResource(R.drawable.ic_tucao_face);
                    }
                });
            }
        }
    }

    @Override
    public void insertFace(FaceObject faceObject) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(faceObject.getText());
        // A new drawable from the constant state gives each inserted face its own instance.
        ImageSpan imgSpan = TextFormatUtil.getImageSpan(this, faceObject.getDrawable().getConstantState().newDrawable(), false);
        // The span covers the whole face text, so that text is displayed as the image.
        spanBuilder.setSpan(imgSpan, 0, faceObject.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int selStart = textEdit.getSelectionStart();
        int selEnd = textEdit.getSelectionEnd();
        // Min and max order the bounds because the selection start can lie after its end. With no
        // selection both equal the cursor, and the face is inserted there.
        textEdit.getText().replace(Math.min(selStart, selEnd), Math.max(selStart, selEnd), spanBuilder, 0, spanBuilder.length());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 6 with RESULT_OK is handled here. Any other combination goes to the
        // base.
        if (resultCode == Activity.RESULT_OK && requestCode == 6) {
            ArrayList<CacheFile> result = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
            // Only the first file's local path is used, and the post is then sent with the same
            // fields as submit. A null or empty list does nothing and is not passed to the base.
            if (result != null && !result.isEmpty()) {
                String tmpPath = result.get(0).localPath;
                getPresenter().setImagePath(tmpPath);
                getPresenter().send(anonymousCheck.isChecked(), titleEdit.getText().toString(), textEdit.getText().toString(), galleryPicker.getFiles());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
