/*
 * Collects a topic red package: a total or per-person amount, a recipient count, a message, a
 * required picture and an optional voice clip. Sending is gated twice, first by checkInput and
 * then by the presenter's isRunning state, which must be true before the total goes to
 * setProgress. The image and voice choices live in the PayPresenterImpl, not in this activity. The
 * picture is cleared with finishTransfer(null) and shown back through showFile, while the voice
 * clip is built in onDismiss and handed over with showFile. The voice dialog is created once, on
 * first use, and its dismissal is the only point where a recorded clip is picked up.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CacheFilePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PayPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.FileView;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.SpaceVoiceDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.io.File;

/**
 * The annotation marks the screen as needing a logged-in and identified user.
 */
@ActivityConfig(needLogin = true, needIdentification = true)
public class ActRedPackageTopicSend extends ActSlidingBase<CacheFilePresenter<FileView>> implements DialogInterface.OnDismissListener,View.OnClickListener, FileView {
    private EditText countInput;
    private EditText peopleCountInput;
    private EditText messageInput;
    private TextView sendButton;
    private ScrollView scrollView;
    private LinearLayout redPackageLayout;
    private View titleLayout;
    /**
     * 0 means the entered amount is the total; 1 means it is per person and is multiplied by the
     * recipient count. Unlike the single or group send screen, the toggle always applies here.
     */
    private int splitMode = 0;
    private  TextView changeButton;
    private TextView moneyTitleText;
    private LoadableImageView addImageView;
    ImageView addVoiceIcon;
    ImageView cancelImageIcon;
    ImageView cancelVoiceIcon;
    TextView voiceDurationText;
    /**
     * Extra pixels, set from 27dp in onCreate, that the keyboard listener scrolls below the title
     * group.
     */
    int scrollOffset;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.WhiteBgTheme);
        onLoadingStateChanged(false,false);
        setTitleResource(R.string.str_send_red_package_topic);
        setHeadBackgroundColor(getResources().getColor(R.color.color_red_package_red));
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        setTitleMenuTextColor(Color.WHITE);
        setBodyLayout(R.layout.layout_red_package_send_for_topic);
        countInput = (EditText)findViewById(R.id.id_red_package_count);
        peopleCountInput = (EditText)findViewById(R.id.id_red_package_people_count);
        messageInput = (EditText)findViewById(R.id.id_red_package_message);
        sendButton = (TextView)findViewById(R.id.id_send);
        redPackageLayout = (LinearLayout)findViewById(R.id.id_red_package);
        scrollView = (ScrollView)findViewById(R.id.id_red_package_root);
        titleLayout = findViewById(R.id.id_red_package_title_group);
        changeButton = (TextView)findViewById(R.id.id_red_package_change);
        moneyTitleText = (TextView)findViewById(R.id.id_red_package_money_title);
        if(changeButton!=null){
            changeButton.setOnClickListener(this);
        }
        // Must run after changeButton and moneyTitleText are looked up, because switchMode
        // dereferences both here without a group-mode check.
        switchMode(true);

        countInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //最多保留两位小数
                String content = s.toString();
                int index = content.indexOf(".");
                if(index>0){
                    int decimal = content.length()-index-1;
                    if(decimal>2){
                        s.delete(index+3,index+4);
                    }
                }
            }
        });

        sendButton.setOnClickListener(this);
        redPackageLayout.setOnClickListener(this);
        setPresenter(new PayPresenterImpl());
        scrollOffset = ConvertUtil.convertDpToPixel(27);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        countInput.requestFocus();
        addImageView = (LoadableImageView)findViewById(R.id.id_red_package_add_img);
        if(addImageView!=null){
            addImageView.setOnClickListener(this);
        }
        addVoiceIcon = (ImageView)findViewById(R.id.id_red_package_add_voice);
        cancelImageIcon = (ImageView)findViewById(R.id.id_cancel_img);
        cancelVoiceIcon = (ImageView)findViewById(R.id.id_cancel_voice);
        voiceDurationText = (TextView)findViewById(R.id.id_voice_duration);
        // These three icons are used without null checks, so the topic layout must contain them.
        // addImageView is wired only if present.
        addVoiceIcon.setOnClickListener(this);
        cancelImageIcon.setOnClickListener(this);
        cancelVoiceIcon.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.hideKeyboard();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // A tap on the package area only hides the keyboard, and the change button toggles the
        // split mode. The other branches manage the picture and voice attachments held by the
        // presenter.
        if(v.getId() == R.id.id_red_package){
            hideKeyboard();
        }else if(v.getId() == R.id.id_send) {
            if(checkInput()) {
                // Passing checkInput is not enough. If the presenter's isRunning is false, only
                // the please_add_pic toast is shown and nothing is sent.
                if(!getPresenter().isRunning()){
                    ToastHelper.showTextToastWithDuration(this,getString(R.string.please_add_pic),Toast.LENGTH_SHORT, 1);
                }else {
                    if (splitMode == 0) {
                        // Mode 0 sends the parsed amount as the total. Mode 1 sends amount times
                        // recipient count; for example, 1.50 for 4 people sends four times the
                        // parsed 1.50.
                        getPresenter().setProgress(CommonTextUtils.parseMoneyToCents(countInput.getText().toString()));
                    } else {
                        getPresenter().setProgress(CommonTextUtils.parseMoneyToCents(countInput.getText().toString()) * getFileType());
                    }
                }
            }
        }else if (v.getId() == R.id.id_red_package_add_img){
            // Tapping the image slot only calls cancelTransfer on the presenter; the chosen
            // picture comes back later through showFile.
            getPresenter().cancelTransfer();
        }else if(v.getId() == R.id.id_red_package_add_voice){
            showVoiceDialog(4);
        }else if(v.getId() == R.id.id_cancel_img){
            // Clearing the picture hides its cancel icon, resets the presenter with
            // finishTransfer(null) and restores the add-image drawable.
            cancelImageIcon.setVisibility(View.INVISIBLE);
            getPresenter().finishTransfer(null);
            addImageView.setImageResource(R.drawable.ic_add_img);
        }else if(v.getId() == R.id.id_cancel_voice){
            // Clearing the voice clip resets the presenter with showFile(null) and empties the
            // dialog's path and duration. That way the next dismissal of the dialog does not
            // restore the old clip. onDismiss performs the same reset when no clip was recorded.
            cancelVoiceIcon.setVisibility(View.INVISIBLE);
            voiceDurationText.setVisibility(View.INVISIBLE);
            getPresenter().showFile(null);
            if (voiceDialog != null) {
                voiceDialog.setAudioPath(null);
                voiceDialog.setDurationSeconds(0);
            }
            addVoiceIcon.setImageResource(R.drawable.ic_add_voice);
        }else if(v.getId() == R.id.id_red_package_change){
            if(splitMode == 0){
                switchMode(false);
            }else if(splitMode == 1){
                switchMode(true);
            }
        }
    }
    SpaceVoiceDialog voiceDialog;
    /**
     * The dialog is built lazily, once, with this activity as its dismiss listener; later calls
     * only change its mode.
     */
    public void showVoiceDialog(int mode){
        if(voiceDialog==null){
            voiceDialog = new SpaceVoiceDialog(this);
            voiceDialog.setOnDismissListener(this);
        }
        voiceDialog.setMode(mode);
    }
    /**
     * Checks run in order and stop at the first failure, each with its own toast. The parsed
     * amount must be from 1 to 30000 and the count from 1 to 50. Mode 0 also needs peopleCount ≤
     * amount ≤ peopleCount * 30000. Mode 1 needs amount * count ≤ 30000; for example, 1000 for 40
     * people gives 40000 and fails.
     */
    private boolean checkInput(){
        long money = CommonTextUtils.parseMoneyToCents(countInput.getText().toString());
        int peopleCount = getFileType();
        if(money<1){
            ToastHelper.showToastWithDuration(this,R.string.str_eidt_money_sum,Toast.LENGTH_SHORT, 1);
            return false;
        }
        if(money>30000){
            ToastHelper.showToastWithDuration(this,R.string.str_eidt_money_sum_max,Toast.LENGTH_SHORT, 1);
            return false;
        }
        if(peopleCount<1){
            ToastHelper.showToastWithDuration(this,R.string.str_eidt_people_count,Toast.LENGTH_SHORT, 1);
            return false;
        }
        if(peopleCount>50){
            ToastHelper.showToastWithDuration(this,R.string.str_eidt_people_count_max,Toast.LENGTH_SHORT, 1);
            return false;
        }
        if(splitMode == 0) {
            if (money < peopleCount || money > peopleCount * 30000) {
                ToastHelper.showToastWithDuration(this,R.string.str_eidt_money_people_sum,Toast.LENGTH_SHORT,1);
                return false;
            }
        } else if(splitMode == 1){//分裂金额
            if(money*peopleCount<=30000){

            }else{
                ToastHelper.showToastWithDuration(this,R.string.str_eidt_money_people_sum,Toast.LENGTH_SHORT,1);
                return false;
            }
        }
        return true;
    }
    @Override
    public void showFile(CacheFile file) {
        if(file!=null){
            cancelImageIcon.setVisibility(View.VISIBLE);
            addImageView.load(file.getLocalUrl());
        }
    }

    @Override
    public String getFilePath() {
        return splitMode+"";
    }

    @Override
    public int getFileProgress() {
        return 1;
    }

    @Override
    public int getFileType() {
        if(peopleCountInput!=null){
            return ConvertUtil.stringToInt(peopleCountInput.getText().toString());
        }else{
            return 0;
        }
    }

    @Override
    public String getFileName() {
        String content = null;
        if(messageInput!=null){
            content = messageInput.getText().toString();
        }
        if(TextUtils.isEmpty(content)){
            content = getString(R.string.red_package_hint);
        }
        return content;
    }

    @Override
    public long getFileSize() {
        if(splitMode == 0) {
            return CommonTextUtils.parseMoneyToCents(countInput.getText().toString());
        }else{
            return CommonTextUtils.parseMoneyToCents(countInput.getText().toString())*getFileType();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(dialog == voiceDialog){
            String path = voiceDialog.getAudioPath();
            int time = voiceDialog.getDurationSeconds();
            if (!TextUtils.isEmpty(path)) {
                cancelVoiceIcon.setVisibility(View.VISIBLE);
                voiceDurationText.setVisibility(View.VISIBLE);
                addVoiceIcon.setImageResource(R.drawable.ic_voice_added);
                voiceDurationText.setText(DateUtil.formatDurationLocalized(time*1000));
                FileMetaData file = new FileMetaData();
                file.fileSize = new File(path).length();
                file.duration = time;
                CacheFile cacheFile = CacheFile.createLocalCacheFile(path, 6,file);
                getPresenter().showFile(cacheFile);
            } else {
                cancelVoiceIcon.setVisibility(View.INVISIBLE);
                voiceDurationText.setVisibility(View.INVISIBLE);
                getPresenter().showFile(null);
                if (voiceDialog != null) {
                    voiceDialog.setAudioPath(null);
                    voiceDialog.setDurationSeconds(0);
                }
                addVoiceIcon.setImageResource(R.drawable.ic_add_voice);
            }
        }
    }
    @Override
    public void finish() {
        // The result code follows the presenter's isPaused state: 103 when it is false and
        // RESULT_OK when it is true.
        if(!getPresenter().isPaused()) {
            setResult(103);
        }else{
            setResult(RESULT_OK);
        }
        super.finish();
    }
    private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // When the root view is more than 250 pixels taller than the scroll view, the keyboard
            // is judged open. The view then scrolls past the title group plus scrollOffset;
            // otherwise it returns to the top.
            int heightDiff = scrollView.getRootView().getHeight() - scrollView.getHeight();
            if (heightDiff > 250) {//高度差大于250 就认为是软键盘弹出
                scrollView.smoothScrollTo(0, titleLayout.getHeight()+scrollOffset);
            }else{
                scrollView.smoothScrollTo(0,0);
            }

        }
    };

    /**
     * true selects mode 0 (total) and false selects mode 1 (per person). Each mode also swaps the
     * HTML tip on the change button and the amount label.
     */
    private void switchMode(boolean buffMode){
        if(buffMode) {
            changeButton.setText(Html.fromHtml(getResources().getString(R.string.red_package_change_tip_1)));
            moneyTitleText.setText(R.string.red_package_count);
            splitMode = 0;
        } else {
            changeButton.setText(Html.fromHtml(getResources().getString(R.string.red_package_change_tip_2)));
            moneyTitleText.setText(R.string.red_package_count_2);
            splitMode = 1;
        }
    }
}
