/*
 * Shows an encounters start page in two steps. A user who is not female and has no encounters info
 * first picks a wanted gender on a fading-in selection layout; everyone else goes straight to the
 * presenter's loadCurrentUser. Clicks on every registered button go by view id to the
 * EncountersPresenterImpl set in initView. showBeginPage swaps the layouts, looks up the
 * begin-page views and loads the user's avatar. getAvatarControl, getAvatarCover and showUploadTip
 * depend on those lookups, so they only work after showBeginPage has run.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.CurrentUser;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.EncountersView;
import com.teltano.loochadroid.college.mvp.presenter.EncountersPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.EncountersPresenterImpl;
import com.teltano.loochadroid.college.ui.view.OvalScrollerViewPager;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.DensityUtil;

public class EncountersPageView extends BaseLayout<EncountersPresenter<EncountersView>>
        implements View.OnClickListener, EncountersView, OvalScrollerViewPager.MinHeightProvider {

    private View rootView;
    private ViewGroup genderLayout;
    private ViewGroup beginLayout;

    //需要男生\女生
    private ImageView needBoyButton;
    private ImageView needGirlButton;

    //开始流程
    private Button beginProgressButton;
    private ImageView avatarCover;
    private AvatarEditableControl avatarControl;
    private Button changePhotoButton;
    private TextView tipText;
    private ImageView bgImage;

    /**
     * Stored by setGender and returned by getGender; it starts at 0.
     */
    private int gender = 0;

    public EncountersPageView(Context context) {
        super(context);
        initView(context);
    }

    public EncountersPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_encounters_page, this);
        genderLayout = (ViewGroup)findViewById(R.id.layout_select_gender);
        beginLayout = (ViewGroup)findViewById(R.id.layout_encounters_begin);
        setPresenter(new EncountersPresenterImpl<>());

        // The picker buttons and background are looked up only in this branch, so they stay null
        // for users who skip the picker.
        if (!CurrentUser.isFemale() && CurrentUser.getEncountersInfo() == null) {
            genderLayout.setVisibility(View.VISIBLE);
            beginLayout.setVisibility(View.GONE);
            needBoyButton = (ImageView) findViewById(R.id.id_btn_need_boy);
            needGirlButton = (ImageView) findViewById(R.id.id_btn_need_girl);
            needBoyButton.setOnClickListener(this);
            needGirlButton.setOnClickListener(this);
            bgImage= (ImageView) findViewById(R.id.id_bg_encounter);
            setFadeInAnim(needBoyButton);
            setFadeInAnim(needGirlButton);
        }else {
            // This runs during construction, before showBeginPage has looked up the begin-page
            // views.
            getPresenter().loadCurrentUser(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Every listener set in this view routes here, and the presenter tells the buttons apart
        // by id.
        getPresenter().onButtonClick(v.getId());
    }

    private void setFadeInAnim(View v){
        // Fades from fully transparent to opaque over 2000 ms.
        AlphaAnimation animation = new AlphaAnimation(0,1);
        animation.setDuration(2000);
        v.setAnimation(animation);
        animation.start();
    }

    @Override
    public void setGender(int gender){
        this.gender = gender;
    }

    @Override
    public void showBeginPage(){
        genderLayout.setVisibility(View.GONE);
        beginLayout.setVisibility(View.VISIBLE);

        beginProgressButton = (Button) findViewById(R.id.id_begin_progress);
        beginProgressButton.setOnClickListener(this);
        avatarCover = (ImageView) findViewById(R.id.id_avatar_cover);
        avatarControl = (AvatarEditableControl) findViewById(R.id.id_head_image);
        avatarControl.setBlur(2.0f);
        changePhotoButton = (Button) findViewById(R.id.id_change_photo);
        changePhotoButton.setOnClickListener(this);

        tipText = (TextView) findViewById(R.id.id_tv);

        // On screens taller than 854, new params are built from the current ones with a 30dp top
        // margin, and CENTER_HORIZONTAL is added so the cover stays centred.
        if (AppContext.getInstance().getScreenHeight() > 854 && avatarCover != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(avatarCover.getLayoutParams());
            params.setMargins(params.leftMargin, DensityUtil.dpToPx(getContext(), 30), params.rightMargin, params.bottomMargin);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            avatarCover.setLayoutParams(params);
        }

        loadAvatar();
    }

    @Override
    public int getGender() {
        return gender;
    }

    @Override
    public AvatarEditableControl getAvatarControl() {
        return avatarControl;
    }

    public ImageView getAvatarCover() {
        return avatarCover;
    }

    private void loadAvatar(){
        // Starts empty, so with no user record nothing is loaded and the upload tip stays.
        String avatar = "";
        if (CurrentUser.isFemale()) {
            if (CurrentUser.getFemaleUser() != null) {
                avatar = CurrentUser.getFemaleUser().avatar;
            }
        } else {
            if (CurrentUser.getMaleUser() != null) {
                avatar = CurrentUser.getMaleUser().avatar;
            }
        }
        // Paths under /avatar/ are default avatars, not a photo of the user's own
        if (!TextUtils.isEmpty(avatar) && !avatar.startsWith("/avatar/")) {
            // A real photo replaces the tip text with the change-photo button; otherwise both keep
            // their layout visibility.
            avatarControl.load(avatar);
            tipText.setVisibility(View.INVISIBLE);
            changePhotoButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showUploadTip(){
        // Makes the same swap loadAvatar makes for a real photo; both views come from
        // showBeginPage.
        tipText.setVisibility(View.INVISIBLE);
        changePhotoButton.setVisibility(View.VISIBLE);
    }

    @Override
    public int getMinHeight() {
        // 320dp on screens taller than 854 and 290dp otherwise; e.g. at 3x density that is 960px
        // or 870px.
        return AppContext.getInstance().getScreenHeight() > 854 ? DensityUtil.dpToPx(getContext(), 320) : DensityUtil.dpToPx(getContext(), 290);
    }
}
