/*
 * Runs the anonymous-chat entry screen, which shows one of three panels at a time: an
 * introduction, a gender page view and a matching progress view. onCreate wires the views and
 * attaches the page and progress views' own presenters as sub-presenters of a
 * CampusRegisterPresenter2. Launching with enter_page "anonymous_progress_page" opens straight on
 * the progress panel; any other launch opens on the introduction. Button clicks go to the
 * presenter by view id. The PagingView callbacks (showNoMore, refreshPage, scrollToPage) and the
 * IndexCallback onIndexChanged switch panels and share the gender, avatarPath, rematch and
 * fromProgress fields.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.AnonymousPageView;
import com.teltano.loochadroid.campuscloud.appui.view.AnonymousProgressView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MvpPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusRegisterPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.PagingView;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;

/**
 * 匿名聊天首页
 */
public class ActAnonymousMain extends ActSlidingBase<MvpPresenter<PagingView>> implements View.OnClickListener, IndexCallback,PagingView {

    private View backgroundView;
    private AvatarEditableControl avatarControl;
    private ImageView avatarCoverView;
    private ImageView noticeImage;
    private ImageView loginButton;
    private ImageView exitButton;
    private ImageView startButton;
    private View introView;
    /**
     * Gender code used for theming: refreshPage treats 1 as the male palette and every other
     * value, including this default 0, as the female one.
     */
    private int gender = 0;
    private AnonymousPageView pageView;
    private AnonymousProgressView progressView;
    /**
     * Read from the launch intent and cleared at the end of each onResume, so it only suppresses
     * the panel reset on the first resume.
     */
    private boolean rematch = false;
    /**
     * Stays null until an avatar is picked in onActivityResult; showNoMore uses it to choose
     * between loading the member and uploading the avatar.
     */
    private String avatarPath = null;
    private String enterPage = null;
    /**
     * True only when the activity was opened directly on the progress panel; it makes the end of
     * progress close the activity instead of returning to the introduction.
     */
    private boolean fromProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before getPresenter() is used below and before the cast in
        // onActivityResult.
        setPresenter2(new CampusRegisterPresenter2());
        hideHead();
        Intent intent = getIntent();
        if(intent!=null&&intent.hasExtra("rematch")){
            rematch = intent.getBooleanExtra("rematch",false);
        }
        setBodyLayout(R.layout.layout_anonymouse_main);
        backgroundView = findViewById(R.id.id_anony_main_backgound);
        avatarControl = (AvatarEditableControl) findViewById(R.id.id_head_image);
        // The avatar is drawn unrounded and blurred with radius 2f, as a backdrop behind the cover
        // image.
        avatarControl.setNeedRound(false);
        avatarControl.setBlur(2f);
        avatarCoverView = (ImageView) findViewById(R.id.id_avatar_cover);
        noticeImage = (ImageView) findViewById(R.id.id_notic_add_img);
        loginButton = (ImageView) findViewById(R.id.id_goto_login);
        exitButton = (ImageView) findViewById(R.id.id_goto_experience);
        loginButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        introView = findViewById(R.id.id_introduction);
        startButton = (ImageView) findViewById(R.id.id_start_anonymouse);
        startButton.setOnClickListener(this);
        pageView = (AnonymousPageView) findViewById(R.id.id_anony_page);
        progressView = (AnonymousProgressView) findViewById(R.id.id_anony_progress);
        pageView.setListener(this);
        progressView.setListener(this);
        // The page and progress views each bring their own presenter, which is registered here
        // under the activity's presenter.
        getPresenter().addSubPresenter(pageView.getPresenter());
        getPresenter().addSubPresenter(progressView.getPresenter());
        if(intent!=null&&intent.hasExtra("enter_page")){
            enterPage = intent.getStringExtra("enter_page");
            // The gender extra defaults to 0 and is only a fallback: refreshPage overwrites it
            // from the logged-in or guest user when one exists.
            gender = intent.getIntExtra("gender",0);
        }
        // The constant is on the left so a missing extra (null enterPage) falls through to the
        // introduction.
        if("anonymous_progress_page".equals(enterPage)){
            refreshPage();
            fromProgress = true;
        }else{
            showIntroduction();
        }
    }

    @Override
    public String getPageId() {
        return "P_15_25";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged-in users get no login button; the exit button is visible in both states.
        if(LoochaCookie.isLoggedIn()){
            loginButton.setVisibility(View.GONE);
            exitButton.setVisibility(View.VISIBLE);
        }else{
            loginButton.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.VISIBLE);
        }
        // Coming back while the progress panel is showing resets to the introduction, except on a
        // rematch launch (first resume only) or when the activity was opened directly on the
        // progress panel.
        if(!rematch&&progressView.getVisibility()==View.VISIBLE&&!fromProgress){
            showIntroduction();
        }
        // Cleared so that later resumes do apply the reset above.
        rematch = false;
    }

    @Override
    public void onClick(View v) {
        // Every registered button (login, exit, start) is handled by the presenter, which receives
        // only the view id.
        getPresenter().onButtonClick(v.getId());
    }

    @Override
    public void showNoMore() {
        // Matching needs a logged-in user or a guest account; otherwise the page view is shown,
        // and its completion submits the chosen gender in onIndexChanged.
        if(LoochaCookie.isLoggedIn()||LoochaCookie.getAnonymousMember()!=null){
            // With no picked avatar the member is loaded directly; otherwise the avatar at
            // avatarPath is uploaded first.
            if(TextUtils.isEmpty(avatarPath)){
                getPresenter().loadMember(true);
            }else{
                getPresenter().uploadAvatar(avatarPath);
            }
        }else{
            pageView.setVisibility(View.VISIBLE);
            introView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        }
    }

    public void showIntroduction() {
        // Re-themes the introduction from the current user before showing it.
        updateIntroduction();
        introView.setVisibility(View.VISIBLE);
        pageView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void refreshPage() {
        // Shows the progress panel. The gender comes from the user record when there is one,
        // otherwise from the current field.
        progressView.setVisibility(View.VISIBLE);
        introView.setVisibility(View.GONE);
        pageView.setVisibility(View.GONE);
        if(LoochaCookie.isLoggedIn()){
            if(LoochaCookie.getLoginUser()!=null){
                gender = LoochaCookie.getLoginUser().gender;
            }
        }else{
            if(LoochaCookie.getAnonymousMember()!=null){
                gender = LoochaCookie.getAnonymousMember().gender;
            }
        }
        // Only 1 picks the male colours; for example, a guest with gender 2, or no user and the
        // default 0, gets the female palette.
        if(gender==1){
            backgroundView.setBackgroundColor(getResources().getColor(R.color.color_anonymouse_main));
            loginButton.setImageResource(R.drawable.bg_anony_main_login_man);
            exitButton.setImageResource(R.drawable.bg_anony_main_exit_man);
        }else{
            backgroundView.setBackgroundColor(getResources().getColor(R.color.color_anonymouse_main_woman));
            loginButton.setImageResource(R.drawable.bg_anony_main_login_woman);
            exitButton.setImageResource(R.drawable.bg_anony_main_exit_woman);
        }
        // The animation starts only after gender has been resolved and the page themed.
        progressView.setGenderAndStartAnimation(gender);
    }

    @Override
    public void scrollToPage(int gender) {
        // Only stores the gender; nothing is redrawn until refreshPage or onIndexChanged uses it.
        this.gender = gender;
    }

    @Override
    public void onIndexChanged(int viewId) {
        switch (viewId){
            case R.id.id_anony_page:
                // Stored before submitting so a later refreshPage has it as a fallback when no
                // user record is available.
                this.gender = pageView.getMyGender();
                getPresenter().registerGender(this.gender);
                break;
            case R.id.id_anony_progress:
                // The progress panel finished. If the activity was opened straight onto it, the
                // activity closes; otherwise it goes back to the introduction.
                if(fromProgress){
                    finish();
                }else{
                    showIntroduction();
                }
                break;
        }
    }

    private void updateIntroduction() {
        // Without a logged-in user or a guest, the defaults give the male theme and no avatar.
        int gender_temp = 1;
        String avatar_temp = "";
        if(LoochaCookie.isLoggedIn()){
            if(LoochaCookie.getLoginUser()!=null){
                gender_temp = LoochaCookie.getLoginUser().gender;
                avatar_temp = LoochaCookie.getLoginUser().avatar;
            }
        }else{
            if(LoochaCookie.getAnonymousMember()!=null){
                gender_temp = LoochaCookie.getAnonymousMember().gender;
                avatar_temp = LoochaCookie.getAnonymousMember().avatar;
            }
        }
        // Unlike refreshPage, only 1 and 2 re-theme here; any other value leaves the drawables as
        // they are.
        switch (gender_temp){
            case 1:
                backgroundView.setBackgroundColor(getResources().getColor(R.color.color_anonymouse_main));
                avatarControl.setBackgroundResource(R.drawable.bg_anony_avatar_man);
                avatarCoverView.setBackgroundResource(R.drawable.ic_avatar_cover_man);
                noticeImage.setImageResource(R.drawable.ic_notic_img);
                loginButton.setImageResource(R.drawable.bg_anony_main_login_man);
                exitButton.setImageResource(R.drawable.bg_anony_main_exit_man);
                startButton.setImageResource(R.drawable.bg_start_anony_man_select);
                break;
            case 2:
                backgroundView.setBackgroundColor(getResources().getColor(R.color.color_anonymouse_main_woman));
                avatarControl.setBackgroundResource(R.drawable.bg_anony_avatar_woman);
                avatarCoverView.setBackgroundResource(R.drawable.ic_avatar_cover_women);
                noticeImage.setImageResource(R.drawable.ic_notic_img_woman);
                loginButton.setImageResource(R.drawable.bg_anony_main_login_woman);
                exitButton.setImageResource(R.drawable.bg_anony_main_exit_woman);
                startButton.setImageResource(R.drawable.bg_start_anony_woman_select);
                break;
            default:
                break;
        }
        // A remote avatar is loaded only when it is non-empty and does not start with "/avatar/";
        // in that case the gender cover is cleared so the photo shows through.
        if(!TextUtils.isEmpty(avatar_temp)&&!avatar_temp.startsWith("/avatar/")){
            avatarControl.load(avatar_temp);
            avatarCoverView.setImageResource(R.drawable.transparent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            // Request codes 5 and 1 are both handled as avatar picks; other codes and results that
            // are not RESULT_OK are ignored.
            if (requestCode == 5 ||requestCode == 1) { // 选择头像
                if(this.avatarControl != null) {
                    avatarControl.onActivityResult(requestCode, resultCode, data);
                    avatarCoverView.setImageResource(R.drawable.transparent);
                    // The picked path is kept for showNoMore and also handed to the
                    // presenter; the cast below holds because onCreate installs a
                    // CampusRegisterPresenter2.
                    avatarPath = avatarControl.getChangePath();
                    ((CampusRegisterPresenter2)getPresenter()).userAvatar = avatarPath;
                }
            }
        }
    }
}
