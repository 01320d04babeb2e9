/*
 * Entry screen for anonymous chat that switches one body between three panes: an introduction, a
 * gender page and a progress pane. Button clicks go to CampusRegisterPresenter2 by view id. The
 * two pane views report back through onIndexChanged: the page sends the chosen gender to register,
 * and the progress pane leads back to the introduction. Colours, avatar frame and button images
 * follow the stored profile's gender. A picked avatar's path is kept both here and on the
 * presenter, so starting a chat can upload it.
 */
package com.teltano.loochadroid.college.appui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.view.AnonymousPageView;
import com.teltano.loochadroid.college.appui.view.AnonymousProgressView;
import com.teltano.loochadroid.campuscloud.mvp.view.PagingView;
import com.teltano.loochadroid.campuscloud.appui.IndexCallback;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MvpPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusRegisterPresenter2;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;

public class ActAnonymousMain extends ActSlidingBase<MvpPresenter<PagingView>>
        implements View.OnClickListener,IndexCallback,PagingView{

    private AnonymousPageView pageView;
    private AnonymousProgressView progressView;
    private View introductionView;
    private ImageView startButton;
    private ImageView loginButton;
    private ImageView exitButton;
    private AvatarEditableControl avatarControl;
    private ImageView avatarCover;

    private int gender = 0;
    private boolean rematch = false;
    private View backgroundView;
    private ImageView noticImage;
    private String avatarPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachPresenter(new CampusRegisterPresenter2());
        setTitleBarHidden(true);
        Intent intent = getIntent();
        // rematch is read only when the extra is present. It prevents the reset to the
        // introduction on the next onResume only.
        if (intent != null && intent.hasExtra("rematch")) {
            rematch = intent.getBooleanExtra("rematch", false);
        }
        setBodyLayout(R.layout.layout_anonymouse_main);
        backgroundView = findViewById(R.id.id_anony_main_backgound);
        avatarControl = (AvatarEditableControl) findViewById(R.id.id_head_image);
        avatarControl.setBlur(2); //设置高斯模糊
        avatarCover = (ImageView) findViewById(R.id.id_avatar_cover);
        noticImage = (ImageView) findViewById(R.id.id_notic_add_img);
        loginButton = (ImageView) findViewById(R.id.id_goto_login);
        exitButton = (ImageView) findViewById(R.id.id_goto_experience);
        loginButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        introductionView = findViewById(R.id.id_introduction);
        startButton = (ImageView) findViewById(R.id.id_start_anonymouse);
        startButton.setOnClickListener(this);
        pageView = (AnonymousPageView) findViewById(R.id.id_anony_page);
        progressView = (AnonymousProgressView) findViewById(R.id.id_anony_progress);
        pageView.setListener(this);
        progressView.setListener(this);
        // The pane views come from the body layout, so their presenters can be added only after
        // setBodyLayout and the lookups above.
        getPresenter().addSubPresenter(pageView.getPresenter());
        getPresenter().addSubPresenter(progressView.getPresenter());
        showIntroduction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged-in users see only the exit button; guests see both login and exit.
        if (AccountManager.isLoggedIn()) {
            loginButton.setVisibility(View.GONE);
            exitButton.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.VISIBLE);
        }
        // A screen resumed on the progress pane goes back to the introduction, except right after
        // a rematch launch. The flag is cleared afterwards so later resumes reset as usual.
        if(!rematch && progressView.getVisibility() == View.VISIBLE){
            showIntroduction();
        }
        rematch = false;
    }

    @Override
    public void onClick(View v) {
        getPresenter().onButtonClick(v.getId());
    }

    @Override
    public void startAnonymousChat() {
        // A guest with no user id is sent to the gender page first. Otherwise, a picked avatar is
        // uploaded through the presenter, and without one the presenter loads the member directly.
        if (!AccountManager.isLoggedIn() && AccountManager.getUserId() == null) {
            pageView.setVisibility(View.VISIBLE);
            introductionView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        } else if(!TextUtils.isEmpty(avatarPath)){
            getPresenter().uploadAvatar(avatarPath);
        } else {
            getPresenter().loadMember(true);
        }
    }

    public void showIntroduction() {
        applyGenderTheme();
        introductionView.setVisibility(View.VISIBLE);
        pageView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        introductionView.setVisibility(View.GONE);
        pageView.setVisibility(View.GONE);
        // Gender is refreshed from the student profile when logged in, or from the GpMember
        // otherwise. If neither is available, the value last stored by setGender or onIndexChanged
        // is kept.
        if(AccountManager.isLoggedIn()) {
            if (AccountManager.getStudentProfile() != null) {
                gender = AccountManager.getStudentProfile().gender;
            }
        }else if(AccountManager.getGpMember() != null){
            gender = AccountManager.getGpMember().gender;
        }
        // Only gender 1 selects the _man resources. Any other value, including the initial 0,
        // selects the _woman colour and button images.
        if(gender == 1) {
            backgroundView.setBackgroundColor(getResources().getColor(R.color.color_anonymouse_main));
            loginButton.setImageResource(R.drawable.bg_anony_main_login_man);
            exitButton.setImageResource(R.drawable.bg_anony_main_exit_man);
        }else{
            backgroundView.setBackgroundColor(getResources().getColor(R.color.color_anonymouse_main_woman));
            loginButton.setImageResource(R.drawable.bg_anony_main_login_woman);
            exitButton.setImageResource(R.drawable.bg_anony_main_exit_woman);
        }
        progressView.setGenderAndStartAnimation(gender);
    }

    @Override
    public void setGender(int gender) {
        // Only stores the value; showProgress may overwrite it from a profile before it is used.
        this.gender = gender;
    }

    @Override
    public void onIndexChanged(int id) {
        switch (id){
            case R.id.id_anony_page:
                // The page pane reports its choice here; the gender is kept for showProgress and
                // sent to the presenter to register.
                gender = pageView.getMyGender();
                getPresenter().registerGender(gender);
                break;
            case R.id.id_anony_progress:
                showIntroduction();
                break;
        }
    }

    private void applyGenderTheme() {
        // With no profile available, gender defaults to 1 and the avatar to "". The switch below
        // handles only 1 and 2, so any other gender leaves the current theme unchanged.
        int gender = 1;
        String avatar = "";
        if(AccountManager.isLoggedIn()) {
            if (AccountManager.getStudentProfile() != null) {
                gender = AccountManager.getStudentProfile().gender;
                avatar = AccountManager.getStudentProfile().avatar;
            }
        }else if(AccountManager.getGpMember() != null){
            gender = AccountManager.getGpMember().gender;
            avatar = AccountManager.getGpMember().avatar;
        }
        switch (gender) {
            case 1:
                backgroundView.setBackgroundColor(getResources().getColor(R.color.color_anonymouse_main));
                avatarControl.setBackgroundResource(R.drawable.bg_anony_avatar_man);
                avatarCover.setBackgroundResource(R.drawable.ic_avatar_cover_man);
                noticImage.setImageResource(R.drawable.ic_notic_img);
                loginButton.setImageResource(R.drawable.bg_anony_main_login_man);
                exitButton.setImageResource(R.drawable.bg_anony_main_exit_man);
                startButton.setImageResource(R.drawable.bg_start_anony_man_select);
                break;
            case 2:
                backgroundView.setBackgroundColor(getResources().getColor(R.color.color_anonymouse_main_woman));
                avatarControl.setBackgroundResource(R.drawable.bg_anony_avatar_woman);
                avatarCover.setBackgroundResource(R.drawable.ic_avatar_cover_women);
                noticImage.setImageResource(R.drawable.ic_notic_img_woman);
                loginButton.setImageResource(R.drawable.bg_anony_main_login_woman);
                exitButton.setImageResource(R.drawable.bg_anony_main_exit_woman);
                startButton.setImageResource(R.drawable.bg_start_anony_woman_select);
                break;
        }
        // A stored avatar is shown only when it is non-empty and does not start with "/avatar/".
        // The cover is then cleared to transparent; otherwise the gender cover stays.
        if(!TextUtils.isEmpty(avatar) && !avatar.startsWith("/avatar/")){
            avatarControl.setAvatarPath(avatar);
            avatarCover.setImageResource(R.drawable.transparent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled pick keeps any earlier avatar
        // path.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request codes 5 and 1 both go to the avatar control. The new path is stored in
            // avatarPath and in the presenter's userAvatar, so startAnonymousChat uploads it
            // instead of loading the member.
            case 5:
            case 1:
                if(avatarControl != null) {
                    avatarControl.onActivityResult(requestCode, resultCode, data);
                    avatarCover.setImageResource(R.drawable.transparent);
                    avatarPath = avatarControl.getChangePath();
                    ((CampusRegisterPresenter2)getPresenter()).userAvatar = avatarPath;
                }
                break;
            default:
                break;
        }
    }
}
