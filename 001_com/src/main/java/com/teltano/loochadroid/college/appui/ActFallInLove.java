/*
 * Activity that shows a swipeable stack of candidate cards and turns each swipe or button press
 * into a presenter action. The presenter delivers lovers through showLovers, which appends them to
 * the card adapter that SwapFlingView draws. Right exits send code 1, and left exits send code 2,
 * but only when logged in. Loading is bracketed by showLoading and hideLoading; hideLoading plays
 * an exit animation and then calls updateEmptyState to choose between the failure view, the empty
 * view and the cards. A resetLoversIndexAction broadcast clears the stack and reloads it.
 * loadingView and its child views are assigned only in showLoading, and later loading methods read
 * them.
 */
package com.teltano.loochadroid.college.appui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.college.appui.view.CircleWaveView;
import com.teltano.loochadroid.college.appui.view.SightDetailView;
import com.teltano.loochadroid.campuscloud.appui.view.SwapFlingView;
import com.teltano.loochadroid.college.mvp.view.FallInLoveView;
import com.teltano.loochadroid.college.mvp.presenter.FallInLovePresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.FallInLovePresenterImpl2;
import com.teltano.loochadroid.college.ui.adapter.CardAdapter;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.DensityUtil;

import java.util.List;

public class ActFallInLove extends ActSlidingBase<FallInLovePresenter<FallInLoveView>> implements View.OnClickListener, View.OnTouchListener, FallInLoveView {

    SwapFlingView swapView;
    ImageView cancelButton;
    ImageView loveButton;
    ActFallInLove.LoverCardAdapter adapter;
    SightDetailView detailView;
    View campusCover;
    View loadingView;
    LoadableImageView loadingAvatar;
    CircleWaveView waveView1;
    CircleWaveView waveView2;
    CircleWaveView waveView3;
    CircleWaveView waveView4;

    private TextView reloadButton;
    private View emptyGroup;
    private ImageView loverTip;

    private final float overshootTension = 5.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_fall_in_love_main);
        swapView = (SwapFlingView) findViewById(R.id.id_in_love);
        // The 4dp gap is converted to pixels so the spacing looks the same at every screen
        // density.
        swapView.setItemSpace(DensityUtil.dpToPx(4.0f));
        detailView = (SightDetailView)findViewById(R.id.id_sight_detail);

        // The adapter is created before the presenter is attached, so any showLovers call made
        // during attachment has an adapter to append to.
        adapter = new ActFallInLove.LoverCardAdapter(this);
        attachPresenter(new FallInLovePresenterImpl2());

        swapView.setAdapter(adapter);
        swapView.setFlingListener(flingListener);
        swapView.setOnItemClickListener(itemClickListener);

        cancelButton = (ImageView) findViewById(R.id.id_cancel);
        loveButton = (ImageView) findViewById(R.id.id_love);
        cancelButton.setOnClickListener(this);
        loveButton.setOnClickListener(this);
        cancelButton.setOnTouchListener(this);
        loveButton.setOnTouchListener(this);


        emptyGroup =findViewById(R.id.id_empty_group);
        loverTip = (ImageView) findViewById(R.id.id_lover_tip);
        reloadButton = (TextView) findViewById(R.id.id_reload_lovers);
        reloadButton.setOnClickListener(this);



        campusCover = findViewById(R.id.id_campus_cover_local);
        // The first-visit cover hides itself on any touch and returns true, consuming the event so
        // the cards underneath don't react to it.
        campusCover.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                campusCover.setVisibility(View.INVISIBLE);
                return true;
            }
        });
        setTitleResource(R.string.str_fall_in_love_one_eye);
        // The popup item's id is the one handled in onItemSelected.
        addPopupTextItem(R.id.id_setting,this.getString(R.string.str_setting));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.resetLoversIndexAction);
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks.
        registerReceiver(refreshReceiver,intentFilter);
    }

    /**
     * Clears the adapter and sets it on swapView again so the old cards are dropped, then requests
     * a fresh batch with the same flag used when the stack runs empty.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(TextUtils.equals(intent.getAction(),BroadcastActions.resetLoversIndexAction)){
                adapter.clearData();
                swapView.setAdapter(adapter);
                ActFallInLove.this.getPresenter().loadLovers(true);
            }

        }
    };

    @Override
    public void onItemSelected(int featureId) {
        switch (featureId){
            case R.id.id_setting:{
                ActFallInLove.this.getPresenter().openSettings();
                break;
            }
        }
    }

    /**
     * The clicked card view is cast to LoadableImageView, so card layouts must deliver one. The
     * detail view opens only after its image has loaded; otherwise a toast is shown.
     */
    SwapFlingView.ItemClickListener itemClickListener = new SwapFlingView.ItemClickListener() {
        @Override
        public void onItemClicked(int position, Object dataObject, View view) {
            if(((LoadableImageView)view).isImageLoaded()){
                showSightDetail((FirstSightLover)dataObject,(LoadableImageView)view);
            }else{
                ToastUtil.show(ActFallInLove.this,R.string.str_sight_love_load_fail,0,1);
            }

        }
    };

    SwapFlingView.FlingListener flingListener = new SwapFlingView.FlingListener() {
        @Override
        public void onCardRemoved() {
            // When the last card leaves, the loader is asked for a fresh batch and the emptied
            // adapter is set on swapView again.
            if(swapView.getChildCount() == 0) {
                ActFallInLove.this.getPresenter().loadLovers(true);
                adapter.clearData();
                swapView.setAdapter(adapter);
            }
        }

        @Override
        public void onLeftCardExit(Object dataObject) {
            // Left exits are reported only for a logged-in user, while right exits below are
            // always reported.
            if (isLoggedIn()) {
                ActFallInLove.this.getPresenter().sendLoverAction(2,(FirstSightLover)dataObject);
            }
        }

        @Override
        public void onRightCardExit(Object dataObject) {
            ActFallInLove.this.getPresenter().sendLoverAction(1,(FirstSightLover)dataObject);
        }

        @Override
        public void onItemsRunningLow(int itemsInAdapter) {
            // Topping up happens only while cards remain; an empty stack is refilled by
            // onCardRemoved instead.
            if(swapView.getChildCount()>0){
                ActFallInLove.this.getPresenter().loadLovers(false);
            }
        }

        // Shows the right overlay once scrollProgressPercent reaches mRowFrameWidth, and the left
        // overlay once it reaches the negative of that value; otherwise both overlays are hidden
        // and both buttons spring back to scale 1. While a side is active and no decision has been
        // made, that side's button grows to alpha / 8 + 1. For example, alpha 0.8 gives scale 1.1.
        // The check is for API 12 because View.animate() first appears there.
        @Override
        public void onScroll(View selectedView, float scrollProgressPercent, boolean decision, float alpha, int mRowFrameWidth) {
            if (Build.VERSION.SDK_INT >= 12) {
                if (scrollProgressPercent >= mRowFrameWidth) {
                    selectedView.findViewById(R.id.id_card_right).setVisibility(View.VISIBLE);
                    selectedView.findViewById(R.id.id_card_left).setVisibility(View.INVISIBLE);
                    selectedView.findViewById(R.id.id_card_right).setAlpha(alpha);
                    if (decision) {
                        // Once the swipe is decided, the button springs back to normal size with
                        // an overshoot of tension 5 over 200 ms.
                        loveButton.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new OvershootInterpolator(5)).setDuration(200);
                    } else {
                        loveButton.setScaleX(alpha / 8 + 1);
                        loveButton.setScaleY(alpha / 8 + 1);
                    }
                    // The opposite button is reset only if it is still enlarged from an earlier
                    // swipe in the other direction.
                    if (cancelButton.getScaleX() != 1) {
                        cancelButton.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new OvershootInterpolator(5)).setDuration(200);
                    }
                } else if (scrollProgressPercent <= -mRowFrameWidth) {
                    selectedView.findViewById(R.id.id_card_left).setVisibility(View.VISIBLE);
                    selectedView.findViewById(R.id.id_card_right).setVisibility(View.INVISIBLE);
                    selectedView.findViewById(R.id.id_card_left).setAlpha(alpha);
                    if (decision) {
                        cancelButton.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new OvershootInterpolator(5)).setDuration(200);
                    } else {
                        cancelButton.setScaleX(alpha / 8 + 1);
                        cancelButton.setScaleY(alpha / 8 + 1);
                    }
                    if (loveButton.getScaleX() != 1) {
                        loveButton.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new OvershootInterpolator(5)).setDuration(200);
                    }
                } else {
                    selectedView.findViewById(R.id.id_card_left).setVisibility(View.INVISIBLE);
                    selectedView.findViewById(R.id.id_card_right).setVisibility(View.INVISIBLE);
                    loveButton.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new OvershootInterpolator(5)).setDuration(200);
                    cancelButton.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(new OvershootInterpolator(5)).setDuration(200);
                }
            }
        }

        @Override
        public boolean canExit(boolean isRightDirection) {
            // Whether a card may leave in this direction is decided entirely by the presenter.
            return ActFallInLove.this.getPresenter().canOperate(isRightDirection);
        }

        @Override
        public boolean isLoggedIn() {
            return AccountManager.isLoggedIn();
        }

        @Override
        public void requestLogin() {
            // The login page is opened with the presenter's context rather than the activity.
            CampusActivityManager.startLoginPage(ActFallInLove.this.getPresenter().getContext());
        }

        @Override
        public void onLoadStateChanged(int avatarOperate) {
            updateEmptyState(avatarOperate);
        }
    };

    // -1: loading failed, 0: no lovers, 1: lovers available
    @Override
    public void updateEmptyState(int avatarOperate) {
        // Failure (-1) changes the screen only when no cards are left, so a failed top-up keeps
        // the current cards visible. Empty (0) always hides the stack, and 1 restores it. Any
        // other value is ignored.
        switch (avatarOperate){
            case -1:{
                if(swapView.getChildCount() ==0){
                    emptyGroup.setVisibility(View.VISIBLE);
                    loverTip.setImageResource(R.drawable.ic_lovers_no_net);
                    reloadButton.setVisibility(View.VISIBLE);
                    loveButton.setVisibility(View.INVISIBLE);
                    cancelButton.setVisibility(View.INVISIBLE);
                    swapView.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 0:{
                emptyGroup.setVisibility(View.VISIBLE);
                loverTip.setImageResource(R.drawable.ic_lovers_is_null);
                reloadButton.setVisibility(View.INVISIBLE);
                loveButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                swapView.setVisibility(View.INVISIBLE);
                break;
            }
            case 1:{
                emptyGroup.setVisibility(View.INVISIBLE);
                loveButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                swapView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Converts the card's screen position into the detail view's frame by subtracting the status
     * bar height plus 40dp. For example, a card at screen y 300 with a 24px status bar and 40dp
     * equal to 80px gives offsetY 104 and a top of 196. The offset is also passed so the detail
     * view can account for it.
     */
    void showSightDetail(FirstSightLover lover,LoadableImageView view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        int offsetY = ApplicationUtil.getStatusBarHeight(ActFallInLove.this.getPresenter().getContext());
        offsetY += DensityUtil.dpToPx(40.0f);
        detailView.show(position[0],position[1] - offsetY,view.getWidth(),view.getHeight(),offsetY,view,lover);

    }

    /**
     * From API 12 the top card's own listener animates it out to the right; the null check covers
     * an empty stack. Older versions fling the first card directly.
     */
    public void onLoveClicked() {
        if (Build.VERSION.SDK_INT >= 12) {
            if (swapView.getFirstCardListener() != null) {
                swapView.getFirstCardListener().selectRight();
            }
        } else {
            swapView.flingFirstCard(true);
        }
    }

    public void onCancelClicked() {
        if (Build.VERSION.SDK_INT >= 12) {
            if (swapView.getFirstCardListener() != null) {
                swapView.getFirstCardListener().selectLeft();
            }

        } else {
            swapView.flingFirstCard(false);
        }

    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Masking with 0xFF strips the pointer-index bits so multi-touch events still match DOWN
        // and UP. Returning false lets the click listener still receive the press.
        switch ( event.getAction()&0xFF ) {
            case MotionEvent.ACTION_DOWN:
                animateScale(view, 0.8f);
                break;
            case MotionEvent.ACTION_UP:
                animateScale(view, 1.0f);
                break;
        }
        return false;
    }

    /**
     * The button shrinks to 0.8 on press and bounces back to 1.0 on release over 450 ms; below API
     * 12 there is no feedback.
     */
    private void animateScale(View view, float scale) {
        if (Build.VERSION.SDK_INT >= 12) {
            view.animate().scaleX(scale).
                    scaleY(scale).
                    setInterpolator(new BounceInterpolator()).
                    setDuration(450);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_love: {
                onLoveClicked();
                break;
            }
            case R.id.id_cancel: {
                onCancelClicked();
                break;
            }
            case R.id.id_reload_lovers:{
                // The reload button (shown only after a failure) starts a full reload with the
                // same flag used for an empty stack.
                getPresenter().loadLovers(true);
                break;
            }
        }
    }

    @Override
    public void showLovers(List<FirstSightLover> lovers) {
        // New lovers are appended to the existing cards, not replacing them.
        adapter.addData(lovers);
    }

    @Override
    protected void onDestroy() {
        if(refreshReceiver!=null){
            unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    class LoverViewHolder {
        public LoadableImageView avatar;
        public TextView countInfo;
        public TextView name;
        public TextView age;
        public TextView school;
    }

    /**
     * Standard view-holder adapter: an inflated card stores its child views in a tag, and a
     * recycled convertView reuses them.
     */
    class LoverCardAdapter extends CardAdapter<FirstSightLover> {
        Context context;

        public LoverCardAdapter(Context context) {
            super(context);
            this.context = context;

        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {
            LoverViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_fall_in_love_item, parent, false);
                holder = new LoverViewHolder();
                holder.avatar = (LoadableImageView) convertView.findViewById(R.id.id_avatar);
                holder.avatar.setScaleResize(LoadableImageView.ScaleType.CENTER_CROP);
                holder.countInfo = (TextView) convertView.findViewById(R.id.id_count_info);
                holder.name = (TextView) convertView.findViewById(R.id.id_name);
                holder.age = (TextView) convertView.findViewById(R.id.id_lover_age);
                holder.school = (TextView) convertView.findViewById(R.id.id_school);
                convertView.setTag(holder);
            } else {
                holder = (LoverViewHolder) convertView.getTag();
            }
            FirstSightLover current = (FirstSightLover) getItem(position);
            // Must run before mCoverImg and photos are read below.
            current.parserAllPhotoUrls();
            holder.avatar.load(current.mCoverImg.src);
            // The badge shows how many photos the lover has, as filled in by parserAllPhotoUrls.
            holder.countInfo.setText(String.valueOf(current.photos.size()));
            // The name is cut to a width of 12 with the ellipsis string from resources appended.
            String name = CommonTextUtils.truncateByWidth(current.name, 12, ActFallInLove.this.getResources().getString(R.string.one_char_with_three_dot),false);
            holder.name.setText(name);
            int age = DateUtil.getAgeInYears(current.birthday);
            // An age of 0 is treated as unknown, and the age field is removed from the layout.
            if (age != 0) {
                holder.age.setVisibility(View.VISIBLE);
                holder.age.setText(ActFallInLove.this.getString(R.string.age_year,age));
            } else {
                holder.age.setVisibility(View.GONE);
            }
            holder.school.setText(current.schoolName);
            return convertView;
        }
    }

    /**
     * A guest sees the default drawable. A logged-in user sees the configured lover avatar when
     * hasCollege is true and that URL is non-empty (otherwise the image is left unchanged), or
     * their own avatar when hasCollege is false. Nothing happens before showLoading has set
     * loadingAvatar.
     */
    public void loadAvatar(boolean hasCollege){
        if(loadingAvatar!=null){
            if(AccountManager.isLoggedIn()){
                if(hasCollege){
                    if(!TextUtils.isEmpty(CollegeConfig.loverAvatarUrl)){
                        loadingAvatar.load(CollegeConfig.loverAvatarUrl);
                    }
                }else{
                    loadingAvatar.load(AccountManager.getCurrentUser().savatar);
                }

            }else{
                loadingAvatar.setImageResource(R.drawable.ic_load_lovers_default);
            }
        }
    }
    @Override
    public void refreshLoadingAvatar(boolean hasCollege) {
        // The avatar is reloaded only while the loading screen is showing.
        if(loadingView.getVisibility() == View.VISIBLE){
            loadAvatar(hasCollege);
        }
    }

    @Override
    public void showLoading() {
        // The loading views are looked up on every call; this is the only place loadingView and
        // the wave views are assigned.
        loadingView = findViewById(R.id.id_loading);
        loadingAvatar = (LoadableImageView) loadingView.findViewById(R.id.id_lover_load_progress_icon);
        loadAvatar(true);
        waveView1 = (CircleWaveView) loadingView.findViewById(R.id.id_circle_item_1);
        waveView2 = (CircleWaveView) loadingView.findViewById(R.id.id_circle_item_2);
        waveView3 = (CircleWaveView) loadingView.findViewById(R.id.id_circle_item_3);
        waveView4 = (CircleWaveView) loadingView.findViewById(R.id.id_circle_item_4);
        waveView1.start();
        waveView2.start();
        waveView3.start();
        waveView4.start();
        loadingView.setVisibility(View.VISIBLE);
        ImageView progressWheel = (ImageView) findViewById(R.id.id_loading_progress);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_lovers_loading_progress);
        // The progress wheel spins independently of the four wave circles started above.
        progressWheel.startAnimation(animation);
    }

    @Override
    public void hideLoading(final boolean loadLoversFailed) {
        // The loader stays visible for at least one more second before the exit begins. The null
        // checks cover a call made before showLoading ever ran.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (waveView1 != null) {
                    waveView1.stop();
                }
                if (waveView2 != null) {
                    waveView2.stop();
                }
                if (waveView3 != null) {
                    waveView3.stop();
                }
                if (waveView4 != null) {
                    waveView4.stop();
                }
                if (loadingView != null) {
                    // Cards and buttons are hidden so they don't show through the loader while it
                    // animates out; playExitAnimation reveals them again when cards exist.
                    swapView.setVisibility(View.INVISIBLE);
                    loveButton.setVisibility(View.INVISIBLE);
                    cancelButton.setVisibility(View.INVISIBLE);
                    playExitAnimation(loadLoversFailed);
                }

            }
        }, 1000);
    }

    public void playExitAnimation(final boolean loadLoversFailed) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_out_from_up);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before hiding the view so it stays invisible instead of
                // snapping back to its start frame.
                loadingView.clearAnimation();
                loadingView.setVisibility(View.INVISIBLE);
                if (swapView.getChildCount() <= 0) {
                    // With no cards, the failure flag picks the no-network view (-1) or the empty
                    // view (0).
                    if (loadLoversFailed) {
                        updateEmptyState(-1);
                    } else {
                        updateEmptyState(0);
                    }


                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateEmptyState(1);
                            // Each button gets its own Animation instance so the two scale-ups run
                            // separately.
                            Animation animation1 = AnimationUtils.loadAnimation(ActFallInLove.this,R.anim.anim_scale_large_self);
                            Animation animation2 = AnimationUtils.loadAnimation(ActFallInLove.this,R.anim.anim_scale_large_self);
                            swapView.showCards();
                            loveButton.startAnimation(animation1);
                            cancelButton.startAnimation(animation2);
                            // Only on the first visit, the stored flag (keyed with the app version
                            // code) is set to false, the cover is shown, and the in-memory flag is
                            // cleared so the cover doesn't appear again in this session.
                            if (LoochaCookie.firstSightLover) {
                                ApplicationUtil.setBoolean(ActFallInLove.this, "cookie_first_enter_sight_lover" + ApplicationUtil.getVersionCode(ActFallInLove.this), false, "store_first_login");
                                campusCover.setVisibility(View.VISIBLE);
                                LoochaCookie.firstSightLover = false;
                            }
                        }
                    }, 500);

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Everything after this waits for onAnimationEnd, so the empty state and the cards change
        // only once the loader has left.
        loadingView.startAnimation(animation);

    }
}
