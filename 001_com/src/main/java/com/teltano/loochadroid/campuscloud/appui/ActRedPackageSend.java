/*
 * Collects the amount, the recipient count and a message for a red package sent to one person or
 * to a group. The launching intent's "type" extra picks the single or group layout and fixes how
 * many recipients count. In group mode the change button toggles splitMode between a total amount
 * shared out and an amount per person. On send, checkInput validates the fields, and the presenter
 * (a PayPresenterImpl used through the FileView getters) receives the total via setProgress. It
 * reads the message, total, recipient count and split mode back through getFileName, getFileSize,
 * getFileType and getFilePath.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CacheFilePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PayPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.FileView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;

public class ActRedPackageSend extends ActSlidingBase<CacheFilePresenter<FileView>>  implements View.OnClickListener, FileView {
    private EditText countInput;
    private EditText peopleCountInput;
    private EditText messageInput;
    private TextView sendButton;
    private ScrollView scrollView;
    private LinearLayout redPackageLayout;
    private View titleLayout;
    /**
     * Read from the intent extra "type" (default 0). Types 0 and 1 mean a single recipient; 2, 3
     * and 5 use the group layout.
     */
    private int type;
    /**
     * Only true for the group layouts, and only then does switchMode change splitMode; a
     * single-recipient screen always stays at splitMode 0.
     */
    private boolean groupMode;
    /**
     * 0 means the entered amount is the total; 1 means it is per person and is multiplied by the
     * recipient count.
     */
    private int splitMode = 0;
    private  TextView changeButton;
    private TextView moneyTitleText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.WhiteBgTheme);
        onLoadingStateChanged(false,false);

        Intent intent = getIntent();
        if(intent!=null){
            type = intent.getIntExtra("type",0);
           // The body layout must be set here, before the findViewById calls below, or the input
           // views would not exist.
           switch (type){
               case 0:
               case 1:
                   setBodyLayout(R.layout.layout_red_package_send_for_single);
                   break;
               case 2:
               case 3:
               case 5:
                   setBodyLayout(R.layout.layout_red_package_send_for_group);
                   groupMode = true;
                   break;
           }
            String toUserName = intent.getStringExtra("name");
            // The recipient name is cut to a display width of 12 (6 * 2) with the
            // one_char_with_three_dot suffix before it goes into the title line.
            toUserName = CommonTextUtils.truncateByWidth(toUserName,6 * 2,getString(R.string.one_char_with_three_dot),false);
            ((TextView)findViewById(R.id.id_red_package_title)).setText(getString(R.string.str_send_red_packet_to_sb,toUserName));

        }
        setTitleResource(R.string.red_package_send);
        setHeadBackgroundColor(getResources().getColor(R.color.color_red_package_red));
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        setTitleMenuTextColor(Color.WHITE);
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
        // Sets the initial labels and splitMode 0. It must run after changeButton and
        // moneyTitleText are looked up, because group mode dereferences both.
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
        // Extra scroll distance in pixels, derived from 60dp, that the keyboard listener adds
        // below the title group.
        scrollOffset = ConvertUtil.convertDpToPixel(60);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        countInput.requestFocus();
    }
    @Override
    public String getPageName() {
        // Types 0 and 1 share one page name, and 2 and 3 get their own. Any other type, such as 5,
        // keeps the name from the superclass.
        String pageName = super.getPageName();
        if(type == 0) {
            pageName = "P_5_12";
        }else if(type == 1){
            pageName = "P_5_12";
        }else if(type == 3){
            pageName = "P_5_14";
        }else if(type == 2){
            pageName = "P_5_13";
        }
        return pageName;
    }

    @Override
    public void onBackPressed() {
        super.hideKeyboard();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // A tap on the package area only hides the keyboard. The change button flips between the
        // two split modes.
        if(v.getId() == R.id.id_red_package){
            hideKeyboard();
        }else if(v.getId() == R.id.id_send) {
            hideKeyboard();
            if(checkInput()) {
                if (splitMode == 0) {
                    // In mode 0 the parsed amount is sent unchanged. In mode 1 it is multiplied by
                    // the recipient count; for example, 2.00 for 5 people sends five times the
                    // parsed 2.00.
                    getPresenter().setProgress(CommonTextUtils.parseMoneyToCents(countInput.getText().toString()));
                } else {
                    getPresenter().setProgress(CommonTextUtils.parseMoneyToCents(countInput.getText().toString()) * getFileType());
                }
            }
        }else if(v.getId() == R.id.id_red_package_change){
            if(splitMode == 0){
                switchMode(false);
            }else if(splitMode == 1){
                switchMode(true);
            }
        }
    }
    /**
     * Checks run in order and stop at the first failure, each showing its own toast. The parsed
     * amount must be from 1 to 30000 and the recipient count from 1 to 50. In mode 0 the amount
     * must also lie between peopleCount and peopleCount * 30000. In mode 1, amount times count
     * must not exceed 30000; for example, 500 for 3 people gives 1500 and passes, but 20000 for 2
     * gives 40000 and fails.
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
    public int getFileType() {
         if(!(type == 0 || type == 1)){
             if(peopleCountInput!=null){
                 return ConvertUtil.stringToInt(peopleCountInput.getText().toString());
             }else{
                 return 0;
             }
         }else{
             return  1;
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
    public void showFile(CacheFile file) {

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
    public void finish() {
        // The result code depends on the presenter's isPaused state: 103 when it is false and
        // RESULT_OK when it is true.
        if(!getPresenter().isPaused()) {
            setResult(103);
        }else{
            setResult(RESULT_OK);
        }
        super.finish();
    }
    int scrollOffset;
    private ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Compares the root view's height with the scroll view's height. When the keyboard is
            // judged open, it scrolls down past the title group plus scrollOffset; otherwise it
            // scrolls back to the top. It runs on every layout pass of the scroll view.
            int heightDiff = scrollView.getRootView().getHeight() - scrollView.getHeight();
            if (heightDiff > 250) {//高度差大于250 就认为是软键盘弹出
                scrollView.smoothScrollTo(0, titleLayout.getHeight()+scrollOffset);
            }else{
                scrollView.smoothScrollTo(0,0);
            }

        }
    };

    /**
     * true selects mode 0 (total amount) and false selects mode 1 (amount per person). Each mode
     * swaps the HTML tip on the change button and the amount label. It is a no-op outside group
     * mode.
     */
    private void switchMode(boolean buffMode){
        if(groupMode) {
            if (buffMode) {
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
}
