package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupDetailContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageActionView;
import com.teltano.loochadroid.ui.controls.GroupMsgView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;

/**
 * Group message screen. It has a strip with the latest space message, a notice button counting
 * unread messages, and a banner that drops in for newly pushed messages.
 */
@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusNewGroupMsg extends ActSlidingBase<GroupDetailContract<SpaceMessageActionView>> implements View.OnClickListener,SpaceMessageActionView{

    private GroupMsgView groupMsgView;
    private View tabLayout;
    private LoadableImageView avatarImage;
    private TextView contentText;
    private View moreView;
    TextView btnNotice;
    TextView newTitleView;
    ImageView profileNewDot;
    ImageView spaceNewDot;
    RelativeLayout pushLayout;
    LoadableImageView pushImage;
    TextView pushTitle;
    TextView pushMessage;
    Handler handler;
    GestureDetector gestureDetector;
    CacheSpaceMessage latestMessage;
    /**
     * Set once and never cleared, so the notice button slides out at most once per activity.
     */
    boolean animatingOut = false;
    /**
     * Both banner flags are cleared together, and only when a hide animation ends. A new show
     * therefore waits until the banner has fully hidden.
     */
    boolean pushShowing = false;
    boolean pushHiding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_group_space);
        setPresenter(new GroupDetailPresenter());
        refreshTitleBar();
        bindViews();
    }

    private void bindViews(){
        btnNotice = (TextView)findViewById(R.id.id_btn_notice_2);
        pushLayout = (RelativeLayout)findViewById(R.id.id_group_push_layout);
        pushImage = (LoadableImageView)findViewById(R.id.id_group_push_image);
        pushTitle = (TextView)findViewById(R.id.id_group_push_title);
        pushMessage = (TextView)findViewById(R.id.id_group_push_message);
        pushLayout.setOnClickListener(this);
        handler = new Handler();
        newTitleView = (TextView)findViewById(R.id.id_group_new_title);
        profileNewDot = (ImageView)findViewById(R.id.id_profile_new);
        spaceNewDot = (ImageView)findViewById(R.id.id_space_new);
        spaceNewDot.setOnClickListener(this);
        profileNewDot.setOnClickListener(this);
        btnNotice.setOnClickListener(this);
        tabLayout = findViewById(R.id.id_tab_layout);
        avatarImage = (LoadableImageView)findViewById(R.id.id_avatar);
        contentText = (TextView)findViewById(R.id.id_text);
        moreView = findViewById(R.id.id_more);
        tabLayout.setOnClickListener(this);
        // The detector is read at touch time, so assigning it below works as long as no touch
        // arrives during bindViews.
        pushLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        gestureDetector = new GestureDetector(this,new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The tag is set by removeSpaceMessage; an untagged banner ignores taps.
                CacheSpaceMessage message = (CacheSpaceMessage)pushLayout.getTag();
                if(message!=null){
                    getPresenter().openMessageDetail(message);
                }
                // Returning true consumes the tap's up event, so the layout's own click listener
                // is not reached for a tap.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // swiping the banner up by at least 8dp hides it right away
                if(e1.getY()-e2.getY()>= ConvertUtil.convertDpToPixel(8)){
                    // This clears everything posted on the shared handler. That includes the
                    // notice button's pending slide-outs, not just the banner's auto-hide.
                    handler.removeCallbacksAndMessages(null);
                    hidePushBanner();
                }
                return false;
            }
        });
    }

    @Override
    public String getPageId() {
        return "P_15_12";
    }

    @Override
    public int getThemeResId() {
        return R.style.GrayBgTheme;
    }

    @Override
    public void showGroup(CacheGroup group) {
        if (group == null) {
            finish();
        } else {
            // The same truncated name is used for the title bar and the in-page title.
            String title = CommonTextUtils.truncateByWidth(group.name, 20,
                    getString(R.string.one_char_with_three_dot), false);
            setTitleText(title);
            addPopupTextItem(R.id.id_profile, getString(R.string.group_profile));
            refreshTitleBar();
            newTitleView.setText(title);
            bindGroupView(group);
        }
    }

    private void showPushBanner(){
        if(!pushShowing){
            pushShowing = true;
            // Slides down from one banner height above its place while fading from half to full
            // opacity over 500 ms.
            TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,1.0f);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(500);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    pushLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The banner stays 3000 ms after settling, so a full show and hide takes about
                    // 4 s unless it is flung away.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hidePushBanner();
                        }
                    },3000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Clearing first stops a running animation before the new one starts.
            pushLayout.clearAnimation();
            pushLayout.startAnimation(animationSet);
        }
    }

    private void hidePushBanner(){
        if(!pushHiding){
            pushHiding = true;
            TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.5f);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(500);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE, not GONE, so the banner keeps its space in the layout.
                    pushLayout.setVisibility(View.INVISIBLE);
                    pushShowing = false;
                    pushHiding = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            pushLayout.clearAnimation();
            pushLayout.startAnimation(animationSet);
        }
    }

    @Override
    public void showSpaceMessage(CacheSpaceMessage spaceMessage) {
        // Image order is photo thumbnail, then video thumbnail, then the music icon for music or
        // voice, else no image. With no content at all, the avatar stays visible with whatever it
        // showed before.
        if(spaceMessage!=null){
            avatarImage.setVisibility(View.VISIBLE);
            String title = null;
            SpaceContent spaceContent = spaceMessage.getMessage_content();
            if(spaceContent!=null){
                title = spaceContent.text_message;
                if(!TextUtils.isEmpty(spaceContent.thumb_1_url)){
                    avatarImage.load(spaceContent.thumb_1_url);
                }else if(!TextUtils.isEmpty(spaceContent.video_thumb_1_url)){
                    avatarImage.load(spaceContent.video_thumb_1_url);
                }else if(spaceContent.getMusic_count()>0){
                    avatarImage.setImageResource(R.drawable.icon_share_music_new);
                }else if(!TextUtils.isEmpty(spaceContent.voice_url)){
                    avatarImage.setImageResource(R.drawable.icon_share_music_new);
                }else{
                    avatarImage.setVisibility(View.GONE);
                }
            }
            // Empty text falls back to a placeholder string.
            title = TextUtils.isEmpty(title)?getString(R.string.str_this_man_lazy):title;
            contentText.setText(TextFormatUtil.format(title, ActCampusNewGroupMsg.this, true));
        }else{
            avatarImage.setVisibility(View.GONE);
            contentText.setText(getString(R.string.str_want_to_say));
        }
    }

    @Override
    public void setTabIndex(final int count) {
        btnNotice.setVisibility(View.VISIBLE);
        // The tag carries the count that a click later reads to scroll.
        btnNotice.setTag(count);
        btnNotice.setText(getResources().getString(R.string.str_new_unread_message, String.valueOf(count)));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 2 s the button slides out if the list already shows enough items for this
                // count.
                if(groupMsgView.hasEnoughVisibleItems(count)){
                    animationOut(btnNotice);
                }
            }
        }, 2000);
        groupMsgView.setScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This holds once the items from the first visible one to the end number at least
                // count, and only while the button is visible. With 50 items and count 5, the
                // first visible position must be 45 or lower. Each qualifying scroll posts another
                // delayed slide-out, and the animatingOut flag turns the extras into no-ops.
                if (groupMsgView.getListView().getCount() - groupMsgView.getListView().getFirstVisiblePosition() >= count && btnNotice.getVisibility() == View.VISIBLE) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animationOut(btnNotice);
                        }
                    }, 1000);
                }
            }
        });
    }

    @Override
    public void removeSpaceMessage(CacheSpaceMessage spaceMessage) {
        // only show the banner for a message that differs from the last one shown
        if(latestMessage==null || !TextUtils.equals(latestMessage.getMessage_id(),spaceMessage.getMessage_id())){
            latestMessage = spaceMessage;
            if(spaceMessage!=null){
                pushImage.setVisibility(View.VISIBLE);
                String title = null;
                SpaceContent spaceContent = spaceMessage.getMessage_content();
                if(spaceContent!=null){
                    title = spaceContent.text_message;
                    if(!TextUtils.isEmpty(spaceContent.thumb_1_url)){
                        pushImage.load(spaceContent.thumb_1_url);
                    }else if(!TextUtils.isEmpty(spaceContent.video_thumb_1_url)){
                        pushImage.load(spaceContent.video_thumb_1_url);
                    }else if(spaceContent.getMusic_count()>0){
                        pushImage.setImageResource(R.drawable.icon_share_music_new);
                    }else if(!TextUtils.isEmpty(spaceContent.voice_url)){
                        pushImage.setImageResource(R.drawable.icon_share_music_new);
                    }else{
                        pushImage.setVisibility(View.GONE);
                    }
                }
                title = TextUtils.isEmpty(title)?getString(R.string.str_this_man_lazy):title;
                pushTitle.setText(TextFormatUtil.format(title, ActCampusNewGroupMsg.this, true));
                // The publisher name is skipped when empty, but the cache content and its
                // publisher must not be null.
                String message = "";
                if(!TextUtils.isEmpty(spaceMessage.getCache_content().publisher.publisher_name)){
                    message+=spaceMessage.getCache_content().publisher.publisher_name;
                }
                // Name and relative time are separated by two tabs; with no name the line starts
                // with the tabs.
                message+="\t\t";
                message+= DateUtil.formatTimeAgo(this,spaceMessage.getCreate_time());
                pushMessage.setText(message);
                pushLayout.setTag(spaceMessage);
                // If a banner is already showing, only its contents and tag change; the animation
                // and its timer are not restarted.
                showPushBanner();
            }
        }
    }

    @Override
    public void onItemSelected(int viewId) {
        if(viewId==R.id.id_profile){
            getPresenter().openGroupDetail();
        }
    }

    private void bindGroupView(CacheGroup group) {
        // Only the first non-null group is bound; later calls retitle the screen but keep this
        // view and its group. setTabIndex and the notice click use groupMsgView without a check,
        // so they need a bound group first.
        if (groupMsgView == null) {
            groupMsgView = (GroupMsgView)findViewById(R.id.id_group_msg_view);
            groupMsgView.setGroup(group);
            if (getPresenter() != null)
                getPresenter().addSubPresenter(groupMsgView.getPresenter());
            groupMsgView.getPresenter().onStart();
            groupMsgView.getPresenter().onResume();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.id_btn_notice_2){
            // Pending slide-out timers and the banner's auto-hide are dropped along with it.
            handler.removeCallbacksAndMessages(null);
            animationOut(btnNotice);

            // Relies on setTabIndex having tagged the button; an untagged button fails unboxing
            // here.
            int count = (Integer)btnNotice.getTag();
            groupMsgView.scrollToPosition2(count);
        }else if(v.getId()==R.id.id_profile_new){
            getPresenter().openGroupDetail();
        }else if(v.getId()==R.id.id_space_new){
            // The space dot acts like a tap on the tab layout.
            getPresenter().onTabClick(R.id.id_tab_layout);
        }else{
            getPresenter().onTabClick(v.getId());
        }
    }

    public void animationOut(final View view) {
        if(!animatingOut){
            animatingOut = true;
            // Slides right by its own width over 500 ms and ends invisible.
            TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(500);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(translateAnimation);
        }
    }
}
