/*
 * Hosts a set of account pages, chosen by type numbers 0 to 8, one at a time inside a single
 * container. The "type" extra picks the first page. After that, setStatus, which the view
 * interface exposes and the back button also calls, maps a type number to a freshly built page
 * around the shared presenter. It also updates the title and progress bar and hands the page to
 * switchView for an animated swap. Presenter callbacks from SchoolNewsView are forwarded to the
 * current page, most of them only when that page is the type they are meant for. If the screen is
 * destroyed while logged in and the device-changed flag is set, the flag is cleared and the
 * new-device screen is opened.
 */
package com.teltano.loochadroid.campuscloud;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.appui.view.AccountBaseView;
import com.teltano.loochadroid.campuscloud.appui.view.BindPhoneView;
import com.teltano.loochadroid.campuscloud.appui.view.ForgetPwdView;
import com.teltano.loochadroid.campuscloud.appui.view.FastRegisterView;
import com.teltano.loochadroid.campuscloud.appui.view.GuiderStepOneView;
import com.teltano.loochadroid.campuscloud.appui.view.LoginView;
import com.teltano.loochadroid.campuscloud.appui.view.ProfileCompletionView;
import com.teltano.loochadroid.campuscloud.appui.view.RegisterView;
import com.teltano.loochadroid.campuscloud.appui.view.SchoolSelectView;
import com.teltano.loochadroid.campuscloud.appui.view.ThirdLoginView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.LoginBindPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TypedPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SchoolNewsView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewDevice;
import com.teltano.loochadroid.model.server.campus.SchoolNew;
import com.teltano.loochadroid.model.server.campus.UserVerify;
import com.teltano.loochadroid.ui.controls.KeyboardListenRelativeLayout;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.List;

public class ActCampusRegisterAndLogin extends ActSlidingBase<TypedPresenter<SchoolNewsView>>
        implements View.OnClickListener, SchoolNewsView {

    /**
     * Shared by every page that setStatus creates. Each new page gets this same instance, so
     * switching pages keeps the presenter's state.
     */
    TypedPresenter presenter;
    RelativeLayout loginRegisterLayout;
    RelativeLayout titleLayout;
    LoadableImageView storedAvatar;
    TextView storedName;
    TextView nameView;
    /**
     * Page now attached to loginRegisterLayout; null until the first setStatus. showNoData,
     * showRetry and showMessage dereference it without a null check, so they must only arrive once
     * a page is shown.
     */
    AccountBaseView currentView;
    ProgressBar progressBar;
    KeyboardListenRelativeLayout keyboardLayout;

    /**
     * Set when register or fast register is opened while login is the current page, and nothing
     * here clears it. Once set, the back button on a non-login page returns to login, and switches
     * from register to login flip downwards.
     */
    boolean cameFromLogin = false;
    /** Set once the screen has been stopped. */
    boolean stopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_activity_bottom_flip_in, 0);
        setBodyLayout(R.layout.layout_login_register);

        setFullScreen(true);
        // Without a "type" extra, the login page (0) is shown.
        int type = 0;
        if (getIntent() != null && getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }
        initViews(type);

        adjustBodyForStatusBar();
        // This must follow initViews. setVerify only acts when the current page is
        // FastRegisterView, which setStatus(6) has just made it.
        if (type == 6) {
            setVerify((UserVerify) getIntent().getSerializableExtra("cache_element"));
        }
    }

    private void initViews(int type) {

        keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.login_page);
        // Only state code -3 scrolls the form's ScrollView down to the login_auto_scroll_height
        // offset; any other code leaves the scroll position alone.
        keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.OnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(ScrollView vRoot, int keyCode) {
                switch (keyCode) {
                    case -3:
                        if (vRoot != null) {
                            vRoot.scrollTo(0, getResources().getDimensionPixelSize(R.dimen.login_auto_scroll_height));
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        presenter = new LoginBindPresenter();
        setPresenter(presenter);
        loginRegisterLayout = (RelativeLayout) findViewById(R.id.id_loocha_login_register_layout);
        titleLayout = (RelativeLayout) findViewById(R.id.id_campus_title_area);

        // Touching the content area hides the keyboard. Returning false lets the touch continue to
        // other handlers.
        loginRegisterLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        titleLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        storedAvatar = (LoadableImageView) findViewById(R.id.id_stored_avatar);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        storedName = (TextView) findViewById(R.id.id_stored_name);
        nameView = (TextView) findViewById(R.id.id_name);
        findViewById(R.id.id_close).setOnClickListener(this);
        findViewById(R.id.id_back).setOnClickListener(this);

        // All three start hidden; showBackLayout then makes nameView visible again before the
        // first page is set.
        nameView.setVisibility(View.GONE);
        storedAvatar.setVisibility(View.GONE);
        storedName.setVisibility(View.GONE);

        // This must come before setStatus. It fixes the title at 40 dp and hides the close button,
        // so the animateTitleBar call inside setStatus keeps that height (newHeight equals
        // params.height) and only fades the title in.
        showBackLayout();
        setStatus(type);
    }

    @Override
    public String getPageName() {
        return "P_30_1";
    }

    /**
     * Maps a type to a page: 0 LoginView, 1 RegisterView, 2 ThirdLoginView, 3
     * ProfileCompletionView, 4 BindPhoneView, 5 ForgetPwdView, 6 FastRegisterView, 7
     * GuiderStepOneView, 8 SchoolSelectView. Any other number does nothing. If the current page is
     * already of the requested type, it returns without rebuilding. Otherwise a new page object is
     * built each time, so a page type that is shown again starts fresh.
     */
    @Override
    public void setStatus(int type) {
        {
            AccountBaseView<TypedPresenter, CacheStudent> view = null;
            if (type == 0) {// login
                if (currentView instanceof LoginView)
                    return;
                view = new LoginView(this, presenter);
                nameView.setText(R.string.login);
                animateTitleBar();
                // Progress values per page: register 33, school select 66, profile completion 100,
                // and every other page 0. For example, going from register to school select to
                // profile completion fills the bar 33, then 66, then 100.
                animateProgress(0);
            } else if (type == 1) {// register
                if (currentView instanceof RegisterView)
                    return;
                // Records that registration was reached from login; this later decides what the
                // back button does and which way the animation runs.
                if (currentView instanceof LoginView){
                    cameFromLogin = true;
                }
                view = new RegisterView(this, presenter);
                nameView.setText(R.string.register);
                animateTitleBar();
                animateProgress(33);
            } else if (type == 2) {// third login
                if (currentView instanceof ThirdLoginView)
                    return;
                // nameView text is not changed here, so the title left by the previous page stays.
                view = new ThirdLoginView(this, presenter);
                animateTitleBar();
                animateProgress(0);
            } else if (type == 3) {
                if (currentView instanceof ProfileCompletionView) {
                    return;
                }
                view = new ProfileCompletionView(this, presenter);
                nameView.setText(R.string.personal_info);
                animateTitleBar();
                animateProgress(100);
            } else if (type == 4) {
                if (currentView instanceof BindPhoneView) {
                    return;
                }
                view = new BindPhoneView(this, presenter);
                nameView.setText(R.string.bind_phone);
                animateTitleBar();
                animateProgress(0);
            } else if (type == 5) {
                if (currentView instanceof ForgetPwdView) {
                    return;
                }
                view = new ForgetPwdView(this, presenter);
                animateTitleBar();
                nameView.setText(R.string.str_register_find_pw);
                animateProgress(0);
            } else if (type == 6) {
                if (currentView instanceof FastRegisterView) {
                    return;
                }
                if (currentView instanceof LoginView){
                    cameFromLogin = true;
                }
                view = new FastRegisterView(this, presenter);
                nameView.setText(R.string.fast_register_title);
                animateTitleBar();
                animateProgress(0);
            } else if (type == 7) {
                if (currentView instanceof GuiderStepOneView) {
                    return;
                }
                view = new GuiderStepOneView(this, presenter);
                nameView.setText(R.string.complete_profile);
                animateTitleBar();
                animateProgress(0);
            } else if (type == 8) {
                if (currentView instanceof SchoolSelectView) {
                    return;
                }
                view = new SchoolSelectView(this, presenter);
                nameView.setText(R.string.complete_profile);
                animateTitleBar();
                animateProgress(66);
            }
            if (view != null) {
                // setLoginIView is called after switchView, once the login page is already
                // current.
                switchView(view);
                if (view instanceof LoginView) {
                    ((LoginView) view).setLoginIView(this);
                }
            }
        }
    }

    /**
     * On API 11 and later, animates the bar from its current value to the target over 500 ms;
     * below that, it jumps straight there. For example, going from 33 to 66, the animator sets
     * intermediate integers between them during those 500 ms.
     */
    void animateProgress(int progress) {
        int from = progressBar.getProgress();
        if (Build.VERSION.SDK_INT >= 11) {
            ValueAnimator progressAnimator = ValueAnimator.ofInt(from, progress);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @TargetApi(11)
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int progress = (Integer) animator.getAnimatedValue();
                    progressBar.setProgress(progress);
                }
            });
            progressAnimator.setDuration(500);
            progressAnimator.start();
        } else {
            progressBar.setProgress(progress);
        }
    }

    void showBackLayout() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        // Title height is 40 dp converted to pixels for the current screen density.
        params.height = ConvertUtil.convertDpToPixel(40.0F);
        titleLayout.setLayoutParams(params);

        storedAvatar.setVisibility(View.GONE);
        storedName.setVisibility(View.GONE);
        findViewById(R.id.id_close).setVisibility(View.GONE);
        findViewById(R.id.id_back).setVisibility(View.VISIBLE);
        nameView.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    void animateTitleBar() {

        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        int newHeight;
        // Height is halved only while the close button is visible; for example, an 80 px title
        // with close shown animates to 40 px. This method hides close at its end, so later calls
        // keep the height unchanged.
        if (findViewById(R.id.id_close).getVisibility() == View.VISIBLE) {
            newHeight = params.height / 2;
        } else {
            newHeight = params.height;
        }

        if (Build.VERSION.SDK_INT >= 11) {
            ValueAnimator heightAnimator = ValueAnimator.ofInt(params.height, newHeight);
            heightAnimator.setDuration(500);
            heightAnimator.setInterpolator(new LinearInterpolator());
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame writes the animated height into the same params and reassigns
                    // them, so the title is laid out again.
                    params.height = (Integer) valueAnimator.getAnimatedValue();
                    titleLayout.setLayoutParams(params);
                }
            });
            heightAnimator.start();

            // The title fades in over the same 500 ms, starting slowly and speeding up.
            AlphaAnimation showAnimation = new AlphaAnimation(0f, 1f);
            showAnimation.setDuration(500);
            showAnimation.setInterpolator(new AccelerateInterpolator());
            nameView.startAnimation(showAnimation);
        } else {
            params.height = newHeight;
            titleLayout.setLayoutParams(params);
        }

        storedAvatar.setVisibility(View.GONE);
        storedName.setVisibility(View.GONE);
        findViewById(R.id.id_close).setVisibility(View.GONE);
        findViewById(R.id.id_back).setVisibility(View.VISIBLE);
        nameView.setVisibility(View.VISIBLE);

    }

    @Override
    public void setStudent(CacheStudent student) {
        // A null student changes nothing, not even the current page's element.
        if (student != null) {
            // On the register and profile pages, the stored avatar becomes clickable (see onClick)
            // and shows an add-avatar placeholder when the student has no avatar. On other pages
            // it is not clickable.
            if (currentView instanceof ProfileCompletionView || currentView instanceof RegisterView) {
                storedAvatar.setOnClickListener(this);
                // TextUtils.isEmpty counts both null and "" as empty.
                if (TextUtils.isEmpty(student.avatar)) {
                    storedAvatar.restore();
                    storedAvatar.setImageResource(R.drawable.ic_add_avatar);
                    if (currentView instanceof LoginView) {
                        ((LoginView) currentView).setAvatar(R.drawable.ic_login_launcher);
                    }
                    storedName.setText(R.string.login);
                } else {
                    storedAvatar.load(student.avatar);
                    if (currentView instanceof LoginView) {
                        ((LoginView) currentView).setAvatar(student.avatar);
                    }
                    if (currentView instanceof RegisterView) {
                        ((RegisterView) currentView).setAvater(student.avatar);
                    } else if (currentView instanceof ProfileCompletionView) {
                        ((ProfileCompletionView) currentView).setAvater(student.avatar);
                    }

                    storedName.setText(R.string.login);
                }

            } else {
                storedAvatar.setOnClickListener(null);
                String avatar = student.avatar;
                String name = student.name;

                // The launcher icon is shown only when both avatar and name are empty; a name
                // alone is enough to try loading the avatar.
                if (TextUtils.isEmpty(avatar) && TextUtils.isEmpty(name)) {
                    storedAvatar.restore();
                    storedAvatar.setImageResource(R.drawable.ic_launcher);
                    if (currentView instanceof LoginView) {
                        ((LoginView) currentView).setAvatar(R.drawable.ic_login_launcher);
                    }
                    storedName.setText(R.string.login);
                } else {
                    if (currentView instanceof LoginView) {
                        ((LoginView) currentView).setAvatar(avatar);
                    }

                    storedAvatar.load(avatar);
                    storedName.setText(R.string.login);
                }
            }

            if (currentView != null) {
                // The current page receives the student after the header has been updated.
                currentView.setElement(student);
            }
        }
    }

    @Override
    public void showNoData() {
        // These presenter callbacks are reused per page: no data releases the page, retry resets
        // it, and a message is handed to the page through setValidateCode.
        currentView.release();
    }

    @Override
    public void showRetry() {
        currentView.reset();
    }

    @Override
    public void showMessage(String message) {
        currentView.setValidateCode(message);
    }

    @Override
    public void showMessageWithTitle(String title, String message) {
        // School-select callbacks act only when that page is current; on any other page they are
        // dropped.
        if (currentView instanceof SchoolSelectView) {
            ((SchoolSelectView) currentView).selectSchool(title, message);
        }
    }

    @Override
    public void hideRetry() {
        if(currentView instanceof SchoolSelectView){
            ((SchoolSelectView)currentView).showSearchResult();
        }
    }

    @Override
    public void showOptions() {
        if (currentView instanceof SchoolSelectView) {
            ((SchoolSelectView) currentView).showSearchTitle();
        }
    }

    @Override
    public void hideOptions() {
        if (currentView instanceof SchoolSelectView) {
            ((SchoolSelectView) currentView).hideSearchPanels();
        }
    }

    @Override
    public void showSchoolNews(List<SchoolNew> news, boolean empty) {
        if (currentView instanceof SchoolSelectView) {
            ((SchoolSelectView) currentView).showSchools(news, empty);
        }

    }

    @Override
    public void appendSchoolNews(List<SchoolNew> news, boolean empty) {
        if (currentView instanceof SchoolSelectView) {
            ((SchoolSelectView) currentView).showSearchSchools(news, empty);
        }

    }




    @Override
    public void setVerify(UserVerify verify) {
        if (currentView instanceof FastRegisterView) {
            ((FastRegisterView) currentView).setFastRegisterInfo(verify);
        }
    }

    @Override
    public void setTabIndex(int index) {
        // The index is passed to the register page's showErrorHint and is ignored on other pages.
        if (currentView instanceof RegisterView) {
            ((RegisterView) currentView).showErrorHint(index);
        }
    }

    @Override
    public void setRefreshing(boolean enabled) {
        if (currentView != null) {
            // setRefreshing(false) disables the current page's button, and true enables it again.
            currentView.setButtonEnable(enabled);
        }
        // the answer is in: the layer that the login's submit showed over the form goes
        if (enabled) {
            hideLoadingView();
        }
    }

    @Override
    public int getCurrentTab() {
        // Login maps to 0, register to 1, and anything else to -1, including having no page yet,
        // since instanceof is false for null.
        return currentView instanceof LoginView ? 0 : currentView instanceof RegisterView ? 1 : -1;
    }

    /**
     * Swaps in a page. On the first call it is just added. Later, it is added above the old page,
     * both are animated, and the old page is removed 50 ms after its exit animation ends.
     */
    public void switchView(final AccountBaseView view) {
        final AccountBaseView previous = currentView;
        if (currentView != null) {
            loginRegisterLayout.addView(view);
            Animation animationIn;
            Animation animationOut;

            // Going back from a register page to login flips downwards, otherwise upwards
            if (cameFromLogin &&
                    (currentView instanceof RegisterView || currentView instanceof FastRegisterView)
                    && (view instanceof LoginView)) {
                // This downward pair is used only when cameFromLogin is set and a register or fast
                // register page gives way to login. Every other switch starts from the upward pair
                // below.
                animationIn = AnimationUtils.loadAnimation(this, R.anim.anim_view_top_flip_in);
                animationOut = AnimationUtils.loadAnimation(this, R.anim.anim_view_bottom_flip_out);
            } else {
                animationIn = AnimationUtils.loadAnimation(this, R.anim.anim_view_bottom_flip_in);
                animationOut = AnimationUtils.loadAnimation(this, R.anim.anim_view_top_flip_out);
            }

            // Profile and school pages slide in horizontally
            if ((view instanceof ProfileCompletionView
                    || view instanceof SchoolSelectView)
                    && !(currentView instanceof ProfileCompletionView)) {
                // Horizontal slides override the vertical choice. For example, going from school
                // select to profile completion matches the first branch and slides in from the
                // right. Going from profile completion to school select fails that branch because
                // the current page is profile completion, so the second branch slides in from the
                // left.
                animationIn = AnimationUtils.loadAnimation(this, R.anim.anim_view_right_flip_in);
                animationOut = AnimationUtils.loadAnimation(this, R.anim.anim_view_left_flip_out);
            } else if (currentView instanceof SchoolSelectView
                    || currentView instanceof ProfileCompletionView) {
                animationIn = AnimationUtils.loadAnimation(this, R.anim.anim_view_left_flip_in);
                animationOut = AnimationUtils.loadAnimation(this, R.anim.anim_view_right_flip_out);
            }

            view.startAnimation(animationIn);
            // Keeps the old page in its end state until it is removed, so it does not reappear
            // during the 50 ms delay.
            animationOut.setFillAfter(true);
            animationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    loginRegisterLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loginRegisterLayout.removeView(previous);
                            // presenter.onPause runs on arriving at school select only through an
                            // animated switch, not when school select is the first page shown.
                            if (view instanceof SchoolSelectView) {
                                getPresenter().onPause();
                            }
                            if (view instanceof RegisterView) {
                                // Arriving at register hides the keyboard once the old page is
                                // gone.
                                hideKeyboard();
                            }
                        }
                    }, 50);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            previous.startAnimation(animationOut);
        } else {
            loginRegisterLayout.addView(view);
        }
        // Updated at once, so calls made during the transition already see the new page.
        currentView = view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Boolean.TRUE.equals is false when deviceChanged is null. The flag is cleared before
        // launching, so the new-device screen opens once per change.
        if (LoochaCookie.isLoggedIn() && Boolean.TRUE.equals(LoochaCookie.deviceChanged)) {
            LoochaCookie.deviceChanged = false;
            CampusActivityManager.launchIntent(this, new Intent(this, ActCampusNewDevice.class));
        }
    }

    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
        // The exit animation is set after super.finish, mirroring the bottom flip in from
        // onCreate.
        overridePendingTransition(0, R.anim.anim_activity_bottom_flip_out);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_close) {
            onBackPressed();
        } else if (v.getId() == R.id.id_back) {
            hideKeyboard();
            // On profile completion, back does not call setStatus here. It sets the presenter's
            // title to the entered register name and enables tab 8, the same number setStatus uses
            // for school select.
            if (currentView instanceof ProfileCompletionView) {
                getPresenter().setTitle(((ProfileCompletionView) currentView).getRegisterName());
                getPresenter().setTabEnabled(8, true);
            } else if (currentView instanceof ForgetPwdView) {
                // Back from password recovery always returns to the login page.
                setStatus(0);
            } else if (cameFromLogin){
                // After coming from login, back leaves the screen only from the login page; from
                // any other page it returns to login.
                if(currentView instanceof LoginView){
                    onBackPressed();
                }else{
                    setStatus(0);
                }
            } else {
                onBackPressed();
            }
        } else if (v.getId() == R.id.id_stored_avatar) {
            // Only register and profile completion log an event, matching the only pages where
            // setStudent attaches this listener.
            if(currentView instanceof RegisterView){
                StatisticsAgentUtil.onEvent(this, "E_30_1_1");
            }else   if(currentView instanceof ProfileCompletionView){
                StatisticsAgentUtil.onEvent(this,"E_30_2_1");
            }
            MediaPicker.openImageSelectAspect(
                    this, 1, 1, 1, 5);
        }
    }

}
