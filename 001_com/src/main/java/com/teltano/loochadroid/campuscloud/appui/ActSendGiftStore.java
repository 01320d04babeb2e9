/*
 * Screen for sending a store gift to a friend. The presenter, a StoreOrderPayPresenter, fills it
 * in through showOrder, which sets the product image, description and struck-through old price and
 * new price, and through showUsers, which sets the recipient. The user writes a message and an
 * order remark, sets two checkbox options kept as 0 or 1, and can attach a voice clip through
 * SpaceVoiceDialog. Closing that dialog sets or clears voiceFile. Tapping send needs a recipient
 * to be chosen first; it then shows a loading view and passes all inputs to the presenter's
 * uploadFile. A global layout listener scrolls the form when the soft keyboard seems to be open.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FileUploadPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.StoreOrderPayPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.OrderUserView;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.loochadroid.model.server.campus.StoreProduct;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.SpaceVoiceDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.io.File;
import java.util.List;

@ActivityConfig(needLogin = true)
public class ActSendGiftStore extends ActSlidingBase<FileUploadPresenter2<OrderUserView>> implements DialogInterface.OnDismissListener, View.OnClickListener, OrderUserView {
    private Button sendButton;
    private ViewGroup selectFriendsLayout;
    private EditText giftWordsInput;
    private TextView wordsCountText;
    private EditText orderRemarkInput;
    private CheckBox modelCheck;
    private CheckBox anonymousCheck;
    private ScrollView rootScroll;
    /**
     * 60dp converted to pixels and added to the top section's height when scrolling for the
     * keyboard.
     */
    private int keyboardOffset;
    private ViewGroup topLayout;
    private TextView oldPriceText;
    private TextView friendsText;
    private UserAvatarView avatarView;
    private LoadableImageView giftImage;
    private TextView descText;
    private TextView newPriceText;

    /**
     * 0 or 1 copied from modelCheck on each click and sent to uploadFile; anonymousOption below
     * works the same way with anonymousCheck.
     */
    private int modelOption=0;
    private int anonymousOption=0;
    private ImageView voiceButton;
    ImageView cancelVoiceButton;
    TextView voiceDurationText;
    SpaceVoiceDialog voiceDialog;
    /**
     * Null when no clip is attached; set in onDismiss and cleared by the cancel button.
     */
    private CacheFile voiceFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_send_gift);
        setTheme(R.style.WhiteBgTheme);
        setTitleResource(R.string.send_gift_space);
        setHeadBackgroundColor(getResources().getColor(R.color.red));
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        setTitleMenuTextColor(Color.WHITE);

        sendButton = (Button) findViewById(R.id.id_send_2);
        selectFriendsLayout = (ViewGroup) findViewById(R.id.id_layout_select);
        giftWordsInput = (EditText) findViewById(R.id.id_gift_words);
        wordsCountText = (TextView) findViewById(R.id.id_tv_1);
        voiceButton= (ImageView) findViewById(R.id.id_voice_button);
        orderRemarkInput = (EditText) findViewById(R.id.id_order);
        modelCheck = (CheckBox) findViewById(R.id.id_model);
        anonymousCheck = (CheckBox) findViewById(R.id.id_anoymous);
        rootScroll = (ScrollView) findViewById(R.id.id_root);
        topLayout = (ViewGroup) findViewById(R.id.id_gift_top);
        oldPriceText = (TextView) findViewById(R.id.id_gift_old_price);
        friendsText = (TextView) findViewById(R.id.id_friends);
        avatarView = (UserAvatarView) findViewById(R.id.id_avatar);
        giftImage = (LoadableImageView) findViewById(R.id.id_gift_avatar);
        descText = (TextView) findViewById(R.id.id_gift_desc);
        newPriceText = (TextView) findViewById(R.id.id_gift_new_price);
        cancelVoiceButton= (ImageView) findViewById(R.id.id_cancel_voice);
        voiceDurationText= (TextView) findViewById(R.id.id_voice_duration);

        selectFriendsLayout.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        cancelVoiceButton.setOnClickListener(this);
        modelCheck.setOnClickListener(this);
        anonymousCheck.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        keyboardOffset = ConvertUtil.convertDpToPixel(60.0F);
        // Runs on every layout pass. Example: a root height of 1920 and a scroll height of 1100
        // give a difference of 820, which is over 250, so the view scrolls past the top section
        // plus keyboardOffset to bring the inputs into view; otherwise it scrolls back to the top.
        rootScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // a large height difference means the soft keyboard is shown
                int heightDiff = rootScroll.getRootView().getHeight() - rootScroll.getHeight();
                if (heightDiff > 250) {
                    rootScroll.smoothScrollTo(0, topLayout.getHeight() + keyboardOffset);
                } else {
                    rootScroll.smoothScrollTo(0, 0);
                }
            }
        });
        giftWordsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many of 100 characters remain. Example: 37 typed characters give 63;
                // this watcher only displays the count.
                wordsCountText.setText(getResources().getString(R.string.str_gift_words_tip2, 100 - (s.length())));
            }
        });
        // setFlags replaces all paint flags, so anti-aliasing is set again next to strike-through.
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        setPresenter(new StoreOrderPayPresenter());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_layout_select://添加收货人
                // The tap on the recipient row is handed to the presenter's delete method with the
                // page title; the chosen recipient later arrives through showUsers.
                getPresenter().delete(getString(R.string.send_gift_space));
                break;
            case R.id.id_send_2://确定
                // The recipient check runs before showLoadingView, so a missing recipient gives
                // only a toast and no spinner.
                if (checkFriendsSelected()) {
                    showLoadingView();
                    getPresenter().uploadFile(giftWordsInput.getText().toString(), orderRemarkInput.getText().toString(),
                            modelOption, anonymousOption,voiceFile);
                }
                break;
            case R.id.id_model:
                modelCheck.setChecked(modelCheck.isChecked());
                // By the time the click arrives the checkbox has already toggled itself, so
                // isChecked() is the new state and becomes 1 or 0.
                modelOption = modelCheck.isChecked()?1:0;
                break;
            case R.id.id_voice_button:
                // Passes 4 as the dialog mode.
                showVoiceDialog(4);
                break;
            case R.id.id_cancel_voice:
                // Resets the same fields as the empty-path branch of onDismiss and also clears the
                // dialog's stored path and duration, so reopening it does not bring back the
                // dropped clip.
                cancelVoiceButton.setVisibility(View.INVISIBLE);
                voiceDurationText.setText(R.string.str_upload_voice);
                voiceButton.setImageResource(R.drawable.ic_gift_add_voice);
                voiceFile=null;
                if (voiceDialog != null) {
                    voiceDialog.setAudioPath(null);
                    voiceDialog.setDurationSeconds(0);
                }
                break;
            case R.id.id_anoymous:
                anonymousCheck.setChecked(anonymousCheck.isChecked());
                anonymousOption = anonymousCheck.isChecked()?1:0;
                break;
        }
    }

    private boolean checkFriendsSelected() {
        // A recipient counts as chosen only when friendsText is non-empty, and only showUsers
        // fills it.
        if (TextUtils.isEmpty(friendsText.getText())) {
            ToastHelper.showToastWithDuration(ActSendGiftStore.this, R.string.str_please_select_friends, Toast.LENGTH_SHORT, 1);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void showUsers(List<CacheUser> cacheUsers) {
        // Only the first user is shown, so the list must have at least one entry.
        avatarView.setCacheUser(cacheUsers.get(0));
        friendsText.setText(cacheUsers.get(0).getDisplayName());
    }

    @Override
    public void showOrder(PreOrderInfo orderInfo) {
        StoreProduct sp = orderInfo.product;
        if (sp != null) {
            giftImage.load(sp.icon);
            descText.setText(sp.message);
            if (sp.oldPrice != null) {
                // The unit price is multiplied by the order count before formatting. Example: a
                // price of 1500 and a count of 2 give 3000 for formatCurrency. Each price line is
                // set only when that price is present.
                oldPriceText.setText(getResources().getString(R.string.str_order_price, CommonTextUtils.formatCurrency((long) (sp.oldPrice.intValue() * orderInfo.count))));
            }
            if (sp.price != null) {
                newPriceText.setText(getResources().getString(R.string.str_order_price, CommonTextUtils.formatCurrency((long) (sp.price.intValue()*orderInfo.count))));
            }
        }
    }

    public void showVoiceDialog(int duration) {
        // The dialog is created lazily and kept; registering this activity as its dismiss listener
        // is how a recording reaches onDismiss.
        if (voiceDialog == null) {
            voiceDialog = new SpaceVoiceDialog(this);
            voiceDialog.setOnDismissListener(this);
        }
        voiceDialog.setMode(duration);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the voice dialog is handled here; other dialogs are ignored.
        if (dialog == voiceDialog) {
            String path = voiceDialog.getAudioPath();
            int duration=voiceDialog.getDurationSeconds();
            // A non-empty path means a clip was recorded. Its duration is in seconds and is
            // multiplied by 1000 for formatting, so 12 s becomes 12000. The file size is read from
            // disk and the clip is wrapped with type 6 as voiceFile for uploadFile.
            if (!TextUtils.isEmpty(path)) {
                cancelVoiceButton.setVisibility(View.VISIBLE);
                voiceDurationText.setVisibility(View.VISIBLE);
                voiceButton.setImageResource(R.drawable.ic_gift_voice_done);
                voiceDurationText.setText(DateUtil.formatDurationLocalized(duration * 1000));
                FileMetaData metaData = new FileMetaData();
                metaData.fileSize = new File(path).length();
                metaData.duration = duration;
                voiceFile = CacheFile.createLocalCacheFile(path, 6, metaData);
            } else {
                // With no path, the UI and voiceFile return to the no-voice state, the same as the
                // cancel button.
                cancelVoiceButton.setVisibility(View.INVISIBLE);
                voiceDurationText.setText(R.string.str_upload_voice);
                if (voiceDialog != null) {
                    voiceDialog.setAudioPath(null);
                    voiceDialog.setDurationSeconds(0);
                }
                voiceButton.setImageResource(R.drawable.ic_gift_add_voice);
                voiceFile = null;
            }
        }
    }
}
