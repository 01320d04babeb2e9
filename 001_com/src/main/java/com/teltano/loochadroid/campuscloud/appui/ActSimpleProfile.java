/*
 * Shows a user's short profile page, with an optional zoom-in entry animation driven by Intent
 * extras. onCreate binds the views, installs a UserProfilePresenter and either plays the animation
 * or shows the page directly. The presenter then fills the page through the UserProfileView
 * callbacks. setCacheUser stores the cacheUser field, and most later callbacks, the popup actions
 * and the click handlers read that field, so it must be set first. Clicks and popup actions are
 * turned into presenter calls, and some of them first check whether a campus admin must complete
 * their profile. The inner PhotoPagerAdapter pages the photo URLs passed to setPhotoUrls and opens
 * the gallery when a page is tapped.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.CampusApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VisitorActionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.UserProfilePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.VisitorPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.UserProfileView;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.PersonalityTag;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.BlockListProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.LevelView;
import com.teltano.loochadroid.ui.controls.SimpleViewPager;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.TagCloudView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Generic parameter ties the sliding base to a presenter typed for UserProfileView; the activity
 * is also the click listener for every area wired in bindViews.
 */
public class ActSimpleProfile extends ActSlidingBase<VisitorActionPresenter<UserProfileView>> implements View.OnClickListener, UserProfileView {
    private TextView sendText;
    private TextView addText;
    private TextView heartDistanceText;
    private View profileSendArea;
    private View profileAddArea;
    private View profileHeartDistanceArea;
    private ViewGroup regionLayout;
    private CropLoadableImageView avatarView;
    private TextView nameText;
    private TextView ageText;
    private LevelView levelView;
    private TextView praiseText;
    private TextView loveText;
    private TextView giftText;
    private TextView remindText;
    /**
     * Profile shown on this page; null until setCacheUser accepts a user, and reused rather than
     * replaced when a later call brings the same userId.
     */
    private CacheUser cacheUser;
    private TextView schoolText;
    private View signArea;
    private TextView signatureText;
    private TextView birthText;
    private View albumsArea;
    private LoadableImageView photoThree;
    private LoadableImageView photoTwo;
    private LoadableImageView photoOne;
    private View praiseArea;
    private View loveArea;
    private View giftArea;
    private View remindArea;
    private View hometownTitle;
    private TextView hometownText;
    private View facultyTitle;
    private TextView facultyText;
    private View intakeTitle;
    private TextView intakeText;
    private View intakeDivider;
    private View hometownDivider;
    private View facultyDivider;
    private View liveArea;
    private TextView liveStateText;
    private SimpleImageView defaultPhotoView;
    private SimpleViewPager photoPager;
    private TagCloudView tagCloudView;
    private TextView photoCountText;
    private PhotoPagerAdapter photoAdapter;

    /**
     * 动画效果用到的放大图片
     */
    private SimpleLoadableImageView loadingImage;
    private View realLoadingView;// 动画结束后，不使用loadingImage，换上真正要显示的profile image

    /**
     * 动画开始位置（被点击的view在全屏下对应的起始绝对位置）
     */
    private int scaleStartX=0, scaleStartY=0;
    /**
     * All four start values come from Intent extras and fall back to 200 when missing.
     */
    private int scaleStartViewWidth=0,scaleStartViewHeight=0;// 被点击view在全屏下对应的起始绝对宽度、高度
    private View animationLayout;// persona所有的内容，动画效果用
    private View bounceLayout;// 动画有个反弹效果要用到

    /**
     * Bound to the main looper, so the delayed re-enable posted in bindViews runs on the UI
     * thread.
     */
    private Handler mainHandler=new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_simple_profile);
        bindViews();
        // Presenter is installed after bindViews, so view fields are ready by the time presenter
        // callbacks reach them.
        setPresenter( new UserProfilePresenter() );
        setSlidingEnabled(true, false);

        // 获取动画参数，并开始处理
        Intent intent=getIntent();
        // A missing Intent or a false or absent "startAnimation" extra skips the animation and
        // sizes the cover at once; getEnterAnimations reads the same extra with the same default.
        if(intent!=null && intent.getBooleanExtra("startAnimation", false)){
            playEntryAnimation(intent);
        }else{// 不启动动画
            showRealLoadingImage();
        }
    }

    @Override
    public boolean isTranslucentWindow() {
        return true;
    }

    /**
     * 点击来源view的动画效果
     *
     * 1)先将图片放大到全屏，同时将该图片移动到左上角0,0位置；
     *   (即同时不断放大从而不断左移的效果)
     *   注：若要同时放大移动则需要先组合再应用(AnimationSet)；
     *
     * 2)然后隐藏该放大图，显示背后真正的实际内容；
     *
     * 3)最后将背后的实际内容从底部反弹至正常显示位置；
     */
    private void playEntryAnimation(Intent intent){
        // 初始状态：
        dismissDataLoadingView();// 0、去除加载对话框
        // INVISIBLE rather than GONE keeps the hidden views laid out, so the drop and bounce
        // animations work on views that already have their size.
        realLoadingView.setVisibility(View.INVISIBLE);// 1、背后实际内容全部隐藏
        regionLayout.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.VISIBLE);// 2、放大图预先设置成VISIBLE

        // 3、获取动画参数并加载图片
        scaleStartX=intent.getIntExtra("scaleStartX", 200);
        // Values are absolute pixel offsets in screen coordinates, used as the start of the
        // translate step below.
        scaleStartY=intent.getIntExtra("scaleStartY", 200);
        scaleStartViewWidth=intent.getIntExtra("scaleStartViewWidth", 200);
        scaleStartViewHeight=intent.getIntExtra("scaleStartViewHeight", 200);
        String imageUrl=intent.getStringExtra("imageUrl");

        // With no URL the zoom still runs on whatever loadingImage already shows.
        if(!TextUtils.isEmpty(imageUrl)){
            loadingImage.load(imageUrl);
        }

        // 第一步：放大到全屏+移动图片至左上角0,0：
        float scaleStartXPercentage=scaleStartViewWidth*1.0f/LoochaApplication.getScreenWidth();
        // Scale starts at the tapped view's width over the screen width on both axes, e.g. 270 /
        // 1080 = 0.25, growing to 1; AnimationSet(true) makes both child animations share the
        // accelerate interpolator and the 330 ms duration set on the set.
        final AnimationSet scale_trans_animationSet=new AnimationSet(true);
        scale_trans_animationSet.addAnimation(new ScaleAnimation(scaleStartXPercentage, 1f, scaleStartXPercentage, 1f));
        scale_trans_animationSet.setInterpolator(new AccelerateInterpolator());
        scale_trans_animationSet.setDuration(330);

        // Moves the image from the tapped view's position (scaleStartX, scaleStartY) to 0,0 while
        // it scales, so the enlarged copy ends covering the screen from the top-left corner.
        scale_trans_animationSet.addAnimation(new TranslateAnimation(TranslateAnimation.ABSOLUTE, scaleStartX, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, scaleStartY, TranslateAnimation.ABSOLUTE, 0));
        // This zoom and the drop of animationLayout below are started in the same call, so both
        // 330 ms animations run at the same time.
        loadingImage.startAnimation(scale_trans_animationSet);
        scale_trans_animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {// 第一步动画完成后，不再使用放大图并去除
                setAnimationRunning(false);
                showRealLoadingImage();
            }
            public void onAnimationRepeat(Animation animation) {
            }
        });

		// 第二步：显示背后内容：先从下方200dp处移入，完成后启动反弹动画如下：
        final int initTop=LoochaApplication.getScreenHeight()-ConvertUtil.convertDpToPixel(200);
        TranslateAnimation animationDown = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, LoochaApplication.getScreenHeight()-initTop, TranslateAnimation.ABSOLUTE, 0);
        animationDown.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {// 第二步动画完成后，进行反弹显示
                regionLayout.setVisibility(View.VISIBLE);
                playBounceAnimation();// 自动开始反弹效果：
            }
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationDown.setDuration(330);
        animationDown.setInterpolator(new AccelerateInterpolator());
        animationLayout.startAnimation(animationDown);
    }

    /**反弹动画
     */
    private void playBounceAnimation(){
        // Y runs from -0.30 of bounceLayout's own height down to 0, e.g. a 1000 px layout starts
        // 300 px higher and settles with a decelerating 330 ms slide.
        TranslateAnimation animationUp = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -0.30f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animationUp.setInterpolator(new DecelerateInterpolator());
        animationUp.setDuration(330);

        bounceLayout.startAnimation(animationUp);
    }

    /**显示真正的loading图
     */
    private void showRealLoadingImage(){
        // 封面图为满屏的正方形
        RelativeLayout.LayoutParams vp =
                (RelativeLayout.LayoutParams)photoPager.getLayoutParams();
        // Width and height both use the screen width, which keeps the pager square whether it is
        // reached from onCreate or after the zoom ends.
        vp.width = CampusApplication.getInstance().getScreenWidth();
        vp.height = CampusApplication.getInstance().getScreenWidth();
        photoPager.setLayoutParams(vp);

        // Swaps the zoom copy for the real cover; after this loadingImage stays INVISIBLE for the
        // rest of the page's life.
        realLoadingView.setVisibility(View.VISIBLE);// 真正的loading图显示，并关闭loadingImage控件
        loadingImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public String getPageId() {
        return "P_12_5";
    }

    @Override
    public int getThemeResId() {
        return android.R.style.Theme_Translucent_NoTitleBar;
    }

    /**
     * Adds the four admin popup entries only in the ad version; each id is handled in
     * onItemSelected by running the matching AdminAction command.
     */
    private void addAdminActions() {
        if (LoochaNavigation.isAdVersion()) {
            addPopupIconItem(R.id.id_delete_user
                    , getString(AdminAction.ACCOUNT_FORBID.getStringResource()), 0, 0);
            addPopupIconItem(R.id.id_user_forbid
                    , getString(AdminAction.USER_FORBID.getStringResource()), 0, 0);
            addPopupIconItem(R.id.id_function_forbid
                    , getString(AdminAction.FUNCTION_FORBID.getStringResource()), 0, 0);
            addPopupIconItem(R.id.id_user_view
                    , getString(AdminAction.USER_VIEW.getStringResource()), 0, 0);
        }
    }

    /**
     * Looks up every view once, wires click listeners, and sets the starting texts and clickable
     * states before any presenter data arrives.
     */
    private void bindViews() {
        this.avatarView = (CropLoadableImageView) findViewById(R.id.id_avatar);
        this.nameText = (TextView) findViewById(R.id.id_name);
        this.ageText = (TextView) findViewById(R.id.id_age);
        this.levelView = (LevelView) findViewById(R.id.id_level);
        this.praiseText = (TextView) findViewById(R.id.id_praise);
        this.loveText = (TextView) findViewById(R.id.id_love);
        this.giftText = (TextView) findViewById(R.id.id_gift);
        this.remindText = (TextView) findViewById(R.id.id_remind);
        this.praiseArea = this.findViewById(R.id.id_praise_area);
        this.loveArea = this.findViewById(R.id.id_love_area);
        this.giftArea = this.findViewById(R.id.id_gift_area);
        this.remindArea = this.findViewById(R.id.id_remind_area);
        this.hometownTitle = findViewById(R.id.id_hometown_title);
        this.hometownText = (TextView) findViewById(R.id.id_hometown);
        this.facultyTitle = findViewById(R.id.id_faculty_title);
        this.facultyText = (TextView) findViewById(R.id.id_faculty);
        this.intakeTitle = findViewById(R.id.id_intake_title);
        this.intakeText = (TextView) findViewById(R.id.id_intake);
        this.intakeDivider = findViewById(R.id.id_intake_divider);
        this.hometownDivider = findViewById(R.id.id_hometown_divider);
        this.facultyDivider = findViewById(R.id.id_faculty_divider);
        this.schoolText = (TextView) findViewById(R.id.id_school);
        this.signArea = findViewById(R.id.id_sign);
        this.signatureText = (TextView) findViewById(R.id.id_signature);
        this.birthText = (TextView) findViewById(R.id.id_birth_item);
        this.albumsArea = findViewById(R.id.id_albums);
        this.photoThree = (LoadableImageView) findViewById(R.id.id_photo_3);
        this.photoTwo = (LoadableImageView) findViewById(R.id.id_photo_2);
        this.photoOne = (LoadableImageView) findViewById(R.id.id_photo_1);
        this.sendText = (TextView) findViewById( R.id.id_send );
        this.addText = (TextView) findViewById( R.id.id_add );
        this.heartDistanceText = (TextView) findViewById( R.id.id_heart_distance );
        this.profileSendArea = findViewById( R.id.id_profile_send );
        this.profileAddArea = findViewById( R.id.id_profile_add );
        this.profileHeartDistanceArea = findViewById( R.id.id_profile_heart_distance );
        this.defaultPhotoView = (SimpleImageView) findViewById( R.id.id_profile_default_photo);
        // Thumbnails show this placeholder until showPhotos loads their URLs; slots without a
        // photo are hidden there instead.
        photoOne.setDefaultImage( R.drawable.ic_thumb_loading_default);
        photoTwo.setDefaultImage( R.drawable.ic_thumb_loading_default);
        photoThree.setDefaultImage( R.drawable.ic_thumb_loading_default);
        this.tagCloudView = (TagCloudView) findViewById( R.id.id_tags );
        this.photoPager = (SimpleViewPager) findViewById(R.id.id_view_pager);
        // Adapter starts with an empty URL list, so the pager has no pages until setPhotoUrls
        // runs.
        this.photoAdapter = new PhotoPagerAdapter( this );
        this.photoPager.setAdapter( photoAdapter );
        this.photoCountText = (TextView) findViewById( R.id.id_photo_count );
        /**动画参数Intent相关
         */
        this.animationLayout=findViewById( R.id.id_simpleprofile_animation_layout);// 全部动画的内容
        this.bounceLayout=findViewById(R.id.id_simpleprofile_bounce_layout);// 内容反弹
        this.realLoadingView=findViewById(R.id.id_simpleprofile_real_loading_image);// 正式的loading图
        this.loadingImage=(SimpleLoadableImageView) findViewById(R.id.id_simpleprofile_loading_image);// 由loadingImage预先加载图片，放大到全屏的效果

        this.liveArea = findViewById(R.id.id_live);
        this.liveStateText = (TextView) findViewById(R.id.id_live_state);
        // Attaching a click listener makes a view clickable, which is why the setClickable(false)
        // calls below must come after these listeners.
        this.liveArea.setOnClickListener(this);
        this.praiseArea.setOnClickListener(this);
        this.loveArea.setOnClickListener(this);
        this.giftArea.setOnClickListener(this);
        this.signArea.setOnClickListener(this);
        this.albumsArea.setOnClickListener(this);
        this.remindArea.setOnClickListener(this);

        this.sendText.setOnClickListener(this);
        this.addText.setOnClickListener(this);
        this.heartDistanceText.setOnClickListener(this);

        // Photos, praise, love, gift, signature and avatar start disabled; showStudent,
        // setRealtimeInfo and the loading callbacks turn them back on once data is present.
        this.photoThree.setClickable(false);
        this.photoTwo.setClickable(false);
        this.photoOne.setClickable(false);
        this.praiseArea.setClickable(false);
        this.loveArea.setClickable(false);
        this.giftArea.setClickable(false);
        this.avatarView.setOnClickListener(null);
        this.avatarView.setClickable(false);
        this.signArea.setClickable(false); // 先初始化是不可点击

        // Starting labels show a count of 0 until setRealtimeInfo replaces them with the real
        // counts.
        this.loveText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_love, 0, 0);
        this.loveText.setText( getString( R.string.realtime_love) + " (0)");
        this.praiseText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_boast, 0, 0);
        this.praiseText.setText( getString( R.string.realtime_praise) + " (0)");
        this.giftText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_gift, 0, 0);
        this.giftText.setText( getString( R.string.to_send_gift) + " (0)");
        this.remindText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_remind_unselect, 0, 0);
        this.remindText.setText(getString( R.string.vibration_remind));

        // Only the direct children of id_region_0 are disabled here; deeper descendants keep their
        // own clickable state.
        this.regionLayout = (ViewGroup) findViewById( R.id.id_region_0 );
        //第一次给控件设置clickable参数
        for(int i = 0;i < regionLayout.getChildCount();i++){
            regionLayout.getChildAt(i).setClickable(false);
        }

        //800ms之后点击控件可用
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 800 ms after bindViews whether or not the entry animation plays; that
                // covers the 330 ms drop plus the 330 ms bounce, 660 ms in total.
                for(int i = 0;i < regionLayout.getChildCount();i++){
                    regionLayout.getChildAt(i).setClickable(true);
                }
            }
        },800);

    }

    @Override
    public void setCacheUser( CacheUser user) {
    	// A null user or one with an empty id closes the page at once; otherwise the blocked flag
    	// is looked up in the block list before anything is shown.
    	if(user != null && !TextUtils.isEmpty( user.getUserId())){
    		user.setUserBlocked(ProcessorFactory.getProcessor(BlockListProcessor.class).isUserBlocked( user.getUserId()));
            // Same user again: only name and avatar are refreshed, and friendRecordId is filled
            // only when the stored one is empty, so an existing record id is never overwritten.
            if(cacheUser != null && TextUtils.equals(cacheUser.userId, user.userId)){
                cacheUser.update( user.name, user.avatar );
                if(TextUtils.isEmpty(cacheUser.friendRecordId)){
                    cacheUser.friendRecordId = user.friendRecordId;
                }
            }else{
                cacheUser = user ;
            }
			// The admin check reads the stored cacheUser, while the avatar loaded in the other
			// branch comes from the incoming user.
			if(LoochaCookie.isAdminCampus(cacheUser.userId)){
				avatarView.setImageResource(R.drawable.ic_launcher_admin);
			}else {
                avatarView.load( user.avatar );
            }
            String alias = user.getAlias();
            // When the alias is non-empty and differs from the name, the text becomes the name
            // truncated at 14 units plus the display name in brackets; otherwise the display name
            // alone is shown.
            if(!TextUtils.isEmpty(alias) && !TextUtils.equals(user.name,alias)) {
                nameText.setText(CommonTextUtils.truncateByWidth(user.name, 14
                        , LoochaApplication.getInstance().getString(R.string.one_char_with_three_dot), false) + "(" + user.getDisplayName() + ")");
            }else{
                nameText.setText(user.getDisplayName());
            }
            LoochaNavigation.setVerifyNameText(nameText,user.getUserId());
			// Both calls read and write cacheUser, so they must follow the assignment above;
			// addActionMenu uses cacheUser.friendRecordId as merged there.
			updateRelationUi(user.relation, user.isOfficial);
			addActionMenu(user.relation, user.isOfficial, user.userBlocked);
			// Starts the presenter's work for this user id only after the header, relation buttons
			// and menu are in place.
			getPresenter().openLink( user.getUserId());
    	}else{
    		finish();
    	}
	}

    @Override
    public void setFollowed(boolean isFollowed) {
        // Ignored until setCacheUser has stored a user; the flag goes into userBlocked and picks
        // which block entry is added.
        if(cacheUser != null){
            cacheUser.setUserBlocked(isFollowed);
            // true adds the enable-message entry with the unblock icon, false the ignore-message
            // entry with the block icon, both under id_block.
            if(isFollowed){
                addPopupIconItem(R.id.id_block, getString( R.string.enable_message ), R.drawable.ic_unblock, 0 );
        	}else{
                addPopupIconItem(R.id.id_block, getString( R.string.ignore_message ), R.drawable.ic_block, 0 );
        	}
        }
    }

	public void updateRelationUi( final int relation,boolean isOfficial) {
        // Stores the relation on cacheUser first, since the send and add click handlers branch on
        // cacheUser.relation; needs cacheUser to be non-null.
        cacheUser.relation = relation;
        // Logged-out viewers always see both buttons; the relation and official checks apply only
        // to logged-in viewers.
        if( !LoochaCookie.isLoggedIn() ){
            this.profileSendArea.setVisibility(View.VISIBLE);
            this.sendText.setText(R.string.pickup_ta);
            this.profileAddArea.setVisibility(View.VISIBLE);
            this.addText.setText(R.string.option_menu_add);
        }else{
            this.profileSendArea.setVisibility(View.GONE);
            this.profileAddArea.setVisibility(View.GONE);
            // Relation 2 shows both buttons, 3 and 4 show only send with the message text, and any
            // other value leaves both hidden.
            switch (relation) {
                case 2:
                    this.profileSendArea.setVisibility(View.VISIBLE);
                    this.sendText.setText(R.string.pickup_ta);
                    this.profileAddArea.setVisibility(View.VISIBLE);
                    this.addText.setText(R.string.option_menu_add);
                    break;
                case 3:
                    this.profileSendArea.setVisibility(View.VISIBLE);
                    this.sendText.setText(R.string.option_menu_send_msg);
                    break;
                case 4:
                    this.profileSendArea.setVisibility(View.VISIBLE);
                    this.sendText.setText(R.string.option_menu_send_msg);
                    break;
                default:
                    break;
            }
            //官方账号不可加圈
            if(isOfficial){
                // Official accounts keep the send button but never show add, even for relation 2.
                this.profileAddArea.setVisibility(View.GONE);
            }
        }
    }

	private void addActionMenu( final int relation,boolean isOfficial,boolean userBlocked ) {
        // Popup items are cleared first, so repeated setCacheUser calls rebuild the menu instead
        // of stacking entries.
        this.clearPopupItems();
        // Official users and logged-out viewers get no user entries; only the admin entries below
        // can appear for them.
        if( !isOfficial && LoochaCookie.isLoggedIn() ){
            // Relation 3 or 4 gets the alias entry instead of the block toggle; other relations
            // get the toggle chosen by userBlocked.
            if( relation == 3 || relation == 4){
                this.addPopupIconItem( R.id.id_modify, getString( R.string.change_alias ), R.drawable.ic_modify, 0 );
            }else if( userBlocked ){
                this.addPopupIconItem(R.id.id_block, getString( R.string.enable_message ), R.drawable.ic_unblock, 0 );
            }else{
                this.addPopupIconItem(R.id.id_block, getString( R.string.ignore_message ), R.drawable.ic_block, 0 );
            }
            // Delete-friend needs both a friend record id and relation 3 or 4; e.g. relation 3
            // with an empty friendRecordId shows no delete entry.
            if( !TextUtils.isEmpty( cacheUser.friendRecordId ) && ( relation == 3 || relation == 4 ) ){
                this.addPopupIconItem( R.id.id_delete, getString( R.string.delete_friend ), R.drawable.ic_delete, 0 );
            }
            this.addPopupIconItem( R.id.id_complaints, getString( R.string.complaints ), R.drawable.ic_complaint, 0 );
        }
        // Admin entries are added last, so they appear after the user entries when both exist.
        addAdminActions();
    }

    @Override
    public void onItemSelected(int actionId) {
        // When logged in as a campus admin whose profile needs completing, every action opens profile
        // completion instead of running. The same check guards the add and remind clicks.
        if (LoochaCookie.isLoggedIn() && LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()) {
            CampusActivityManager.openProfileCompletion();
        } else {
            // Each popup id maps to one presenter call or admin command; ids not listed here do
            // nothing.
            switch (actionId) {
                case R.id.id_block:
                    this.getPresenter().hideMenu();
                    break;
                case R.id.id_complaints:
                    this.getPresenter().refreshContacts();
                    break;
                case R.id.id_delete:
                    Friend friend = cacheUser.getFriend();
                    // Relation 4 marks the Friend for close-friend deletion before it goes to the
                    // presenter; other relations pass it unchanged.
                    if(cacheUser.relation == 4) {
                        friend.setDeleteCloseFriend(true);
                    }
                    getPresenter().removeFriend(friend);
                    break;
                case R.id.id_modify:
                    getPresenter().openFriend(cacheUser.getFriend());
                    break;
                case R.id.id_delete_user:
                    // Each admin command gets a fresh Intent carrying the current cacheUser, this
                    // activity, and null as the last argument.
                    AdminAction.ACCOUNT_FORBID.getAdminCommand().execute( buildResultIntent(), this, null);
                    break;
                case R.id.id_user_forbid:
                    AdminAction.USER_FORBID.getAdminCommand().execute( buildResultIntent(), this, null);
                    break;
                case R.id.id_function_forbid:
                    AdminAction.FUNCTION_FORBID.getAdminCommand().execute( buildResultIntent(), this, null);
                    break;
                case R.id.id_user_view:
                    AdminAction.USER_VIEW.getAdminCommand().execute( buildResultIntent(), this, null);
                    break;
                case R.id.id_delete_group_member:
                    this.getPresenter().scrollToTop();
                    return;
            }
        }
    }

    private Intent buildResultIntent() {
        // Wraps the current cacheUser under the "cache_user" key for the admin commands in
        // onItemSelected.
        Intent data = new Intent();
        data.putExtra("cache_user", cacheUser );
        return data;
    }

    @Override
    public void setUserAlias(String alias) {
        // An empty alias leaves the name as is; a non-empty one replaces the whole text, including
        // any bracketed display name set by setCacheUser.
        if(!TextUtils.isEmpty(alias)) {
            nameText.setText(alias);
        }
    }

    @Override
    public void showStudent( final CacheStudent student) {
        //显示性别
        int gender=student.gender;
        // Gender 1 and 2 store their icon under id_drawable_right and rerun setVerifyNameText;
        // other values leave the name view unchanged. Needs cacheUser to be set already.
        if (gender == 1) {
            nameText.setTag(R.id.id_drawable_right, getResources().getDrawable(R.drawable.ic_boy_blue));
            LoochaNavigation.setVerifyNameText(nameText,cacheUser.getUserId());
        } else if (gender == 2) {
            nameText.setTag(R.id.id_drawable_right, getResources().getDrawable(R.drawable.ic_girl_red));
            LoochaNavigation.setVerifyNameText(nameText,cacheUser.getUserId());
        }
        levelView.setLevelWithoutIcon( student.getLevel() );
        schoolText.setText(student.school);
        // The signature area is clickable only when there is a signature; with none it shows the
        // placeholder text and ignores taps.
        if(!TextUtils.isEmpty(student.signature)){
            signArea.setClickable(true);
            signatureText.setText(student.signature);
        } else {
            signArea.setClickable(false);
            signatureText.setText(getString( R.string.str_no_signature ));
        }
        StringBuilder constellationBuilder = new StringBuilder();

        // The birth line is built from up to two parts: the date when the birthday is above 0, and
        // the constellation name when present, joined by str_const_blank only when both exist;
        // with neither it ends up empty.
        if ( 0L < student.getBirthday()) {
            constellationBuilder.append(DateUtil.formatDateOnly(student.getBirthday()));
        }

        String constellationText = null;
        if(student.constellation != null) {
            constellationText = student.constellation.getName();
        }
        if(!TextUtils.isEmpty(constellationText)){
            if(constellationBuilder.length() > 0) {
                constellationBuilder.append(getString( R.string.str_const_blank));
            }
            constellationBuilder.append( constellationText);
        }
        birthText.setText( constellationBuilder.toString());

        // Age is written only for a positive birthday; otherwise ageText keeps whatever it showed
        // before.
        if(student.getBirthday()>0){
            ageText.setText( getString( R.string.str_spread_age, String.valueOf( DateUtil.getAgeInYears(String.valueOf(student.getBirthday())))));
        }

        // Each section below hides its title, text and divider together when all of its fields are
        // empty, and shows all three otherwise.
        boolean provinceNull = TextUtils.isEmpty( student.birth_province);
        boolean cityNull = TextUtils.isEmpty(student.birth_city);
        boolean facultyNull = TextUtils.isEmpty(student.faculty);
        boolean schoolClassNull = TextUtils.isEmpty(student.school_class);
        boolean yearNull = TextUtils.isEmpty(student.school_year);

        if( provinceNull && cityNull ){
            hometownTitle.setVisibility(View.GONE);
            hometownText.setVisibility(View.GONE);
            hometownDivider.setVisibility(View.GONE);
        }else{
            hometownTitle.setVisibility(View.VISIBLE);
            hometownText.setVisibility(View.VISIBLE);
            hometownDivider.setVisibility(View.VISIBLE);
            // Missing parts become empty strings around a single space, e.g. a city alone gives "
            // city" with a leading space.
            hometownText.setText( (provinceNull?"":student.birth_province) + " " + (cityNull?"":student.birth_city) );
        }

        if( facultyNull && schoolClassNull ){
            facultyTitle.setVisibility(View.GONE);
            facultyText.setVisibility(View.GONE);
            facultyDivider.setVisibility(View.GONE);
        }else{
            facultyTitle.setVisibility(View.VISIBLE);
            facultyText.setVisibility(View.VISIBLE);
            facultyDivider.setVisibility(View.VISIBLE);
            facultyText.setText( (facultyNull?"":student.faculty) + " " + (schoolClassNull?"":student.school_class));
        }

        // Intake depends on school_year alone and is formatted with the year_suffix string.
        if( !yearNull ){
            intakeTitle.setVisibility(View.VISIBLE);
            intakeText.setVisibility(View.VISIBLE);
            intakeDivider.setVisibility(View.VISIBLE);
            intakeText.setText(getString( R.string.year_suffix, student.school_year));
        }else{
            intakeTitle.setVisibility(View.GONE);
            intakeText.setVisibility(View.GONE);
            intakeDivider.setVisibility(View.GONE);
        }

        // Replaces the avatar click listener on each call; the listener keeps this student, so
        // later taps use the last student shown.
        avatarView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                //普通用户判断
                if ((!CommonTextUtils.isBlank(student.avatar)
                        && !CommonTextUtils.isBlank(student.savatar))
						&& !LoochaCookie.isAdminCampus(student.user_id)) {
                    // Builds a single-item list where uri and local_uri are the savatar value and
                    // sub_uri is the avatar value, then hands it to the presenter with the tapped
                    // view.
                    ArrayList<SyncFile> avatarFiles = new ArrayList<SyncFile>();
                    SyncFile avatar = new SyncFile();
                    avatar.uri = student.savatar;
                    avatar.sub_uri = student.avatar;
                    avatar.local_uri = student.savatar;
                    avatar.type = String.valueOf( 3 );
                    avatarFiles.add( avatar );
                    getPresenter().shareFiles( avatarFiles, v );
                }
            }
        });
    }

    @Override
    public void setRealtimeInfo(final CacheStudent student) {
        // A null student is ignored; otherwise realtimeInfo is read without a null check, so it
        // must be present.
        if (student != null) {
            this.loveArea.setClickable( true );
            // A relationId above 0 shows the dismiss-love label and filled icon; in both branches
            // the count comes from relationed_count via stringToInt.
            if( ConvertUtil.stringToInt(student.realtimeInfo.relationId) > 0 ){
                this.loveText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_loved, 0, 0);
                this.loveText.setText(getString(R.string.dismiss_love) + " (" + ConvertUtil.stringToInt(student.realtimeInfo.relationed_count) + ")");
            }else{
                this.loveText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_love, 0, 0);
                this.loveText.setText(getString(R.string.realtime_love) + " (" + ConvertUtil.stringToInt(student.realtimeInfo.relationed_count) + ")");
            }

            // Praise stays disabled once it has been given and shows the has-praise label;
            // otherwise it is enabled with the normal label.
            boolean praiseFlag = ConvertUtil.stringToBoolean(student.realtimeInfo.praise_flag);
            this.praiseArea.setClickable(!praiseFlag);
            if (praiseFlag) {
                this.praiseArea.setClickable( false );
                this.praiseText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_boasted, 0, 0);
                this.praiseText.setText(getString( R.string.realtime_has_praise) + " (" + ConvertUtil.stringToInt(student.realtimeInfo.praise_count) + ")");
            } else {
                this.praiseText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_boast, 0, 0);
                this.praiseText.setText(getString( R.string.realtime_praise) + " (" + ConvertUtil.stringToInt(student.realtimeInfo.praise_count) + ")");
            }
            // Gift is always enabled here, showing gift_count.
            this.giftArea.setClickable( true );
            this.giftText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_gift, 0, 0);
            this.giftText.setText(getString(R.string.to_send_gift) + " (" + ConvertUtil.stringToInt(student.realtimeInfo.gift_count) + ")");

            if( !TextUtils.isEmpty(""+student.getLevel()) ){
                levelView.setLevelWithoutIcon(student.getLevel());
            }

            // Refreshes the remind button for this user before the live section is worked out.
            showStatus(student.user_id);
            Long liveRoomId = student.realtimeInfo.liveRoomId;
            Integer liveRoomState = student.realtimeInfo.liveRoomState;
            // The live area appears only when both the room id and the state are non-null and the
            // state is 1, 2, 4 or 8; any other state hides it.
            if (liveRoomId != null && liveRoomState != null) {
                liveArea.setVisibility(View.VISIBLE);
                // 1 shows the playing label, 2 the preview label, and 4 or 8 the replay label,
                // each with its own icon and text color.
                switch (liveRoomState) {
                    case 1:
                        this.liveStateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_new_liveon, 0
                                , R.drawable.ic_main_live_more, 0);
                        this.liveStateText.setText(R.string.str_live_playOn);
                        this.liveStateText.setTextColor(getResources().getColor(R.color.color_main_percent));
                        break;
                    case 2:
                        this.liveStateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_new_pre, 0
                                , R.drawable.ic_main_live_more, 0);
                        this.liveStateText.setText(R.string.str_campus_live_pre);
                        this.liveStateText.setTextColor(getResources().getColor(R.color.color_live_state_pre));
                        break;
                    case 4:
                    case 8:
                        this.liveStateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_new_replay, 0
                                , R.drawable.ic_main_live_more, 0);
                        this.liveStateText.setText(R.string.str_campus_live_replay);
                        this.liveStateText.setTextColor(getResources().getColor(R.color.color_live_state_replay));
                        break;
                    default:
                        liveArea.setVisibility(View.GONE);
                        break;
                }
            } else {
                liveArea.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showStatus(String user_id) {
        // The remind button shows selected when a visitor record exists for this id, and
        // unselected when the lookup returns null.
        if( ProcessorFactory.getProcessor( VisitorPresenter.class ).getCacheVisitor( user_id ) == null ){
            this.remindText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_remind_unselect, 0, 0);
            this.remindText.setText(getString( R.string.vibration_remind));
        }else {
            this.remindText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_remind_select, 0, 0);
            this.remindText.setText(getString( R.string.vibration_remind_already));
        }
    }

    @Override
    public void showPhotos(List<CachePhoto> photos) {

        // All three slots are hidden first, so a null list or one with fewer photos leaves the
        // rest hidden.
        photoThree.setVisibility(View.INVISIBLE);
        photoTwo.setVisibility( View.INVISIBLE);
        photoOne.setVisibility( View.INVISIBLE);
        if( photos != null ){
            // Cases fall through on purpose: 5 photos give min 3, so slots three, two and one all
            // load; 2 photos load slots two and one; an empty list matches no case.
            switch( Math.min( photos.size(), 3 ) ){
                case 3:
                {
                    // A photo without message content leaves its slot hidden even when the list is
                    // long enough.
                    CachePhoto.PhotoContent photoContent = photos.get( 2 ).getMessage_content();
                    if( photoContent != null ){
                        photoThree.setVisibility( View.VISIBLE );
                        photoThree.load( photoContent.thumb_1_url);
                    }
                }
                case 2:
                {
                    CachePhoto.PhotoContent photoContent = photos.get( 1 ).getMessage_content();
                    if( photoContent != null ){
                        photoTwo.setVisibility( View.VISIBLE );
                        photoTwo.load( photoContent.thumb_1_url);
                    }
                }
                case 1:
                {
                    CachePhoto.PhotoContent photoContent = photos.get( 0 ).getMessage_content();
                    if( photoContent != null ){
                        photoOne.setVisibility( View.VISIBLE );
                        photoOne.load( photoContent.thumb_1_url);
                    }
                }
            }
        }
    }

    @Override
    public void onClick( View v ) {
        // With no cacheUser every click is ignored, including the areas enabled after 800 ms.
        if ( cacheUser != null) {
        	// 先查询一次该用户的访客记录，结果不使用
        	ProcessorFactory.getProcessor( VisitorPresenter.class ).getCacheVisitor( cacheUser.getUserId() );

            // The ChatFriend is built before the switch, since the send and signature cases both
            // use it.
            ChatFriend friend = cacheUser.getChatFriend();
            switch ( v.getId() ) {
                case R.id.id_live:
                    this.getPresenter().exitEdit();
                    break;
                case R.id.id_heart_distance:
                    StatisticsAgentUtil.onEvent(this, "E_12_5_10");
                    getPresenter().followUser(cacheUser);
                    break;
                case R.id.id_send:
					StatisticsAgentUtil.onEvent(this, "E_12_5_5");
					// Relation 2 logs the extra event and calls deleteChat; any other relation
					// calls openChat with the same friend.
					if(cacheUser.relation==2) {
                        StatisticsAgentUtil.onEvent(this, "E_12_5_8");
                        getPresenter().deleteChat(friend);
					}else{
                        getPresenter().openChat(friend);
					}
                    break;
                case R.id.id_add:
                    if (LoochaCookie.isLoggedIn() && LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()) {
                        CampusActivityManager.openProfileCompletion();
                    } else {
                        // Behind the same admin profile gate as onItemSelected; relation 2 logs
                        // E_12_5_7 and calls openUser, other relations log E_12_5_6 and call
                        // cancelEdit.
                        if(cacheUser.relation == 2){
                            StatisticsAgentUtil.onEvent(this, "E_12_5_7");
                            getPresenter().openUser(cacheUser);
                        }else{
                            StatisticsAgentUtil.onEvent(this, "E_12_5_6");
                            getPresenter().cancelEdit();
                        }

                    }
                    break;
                case R.id.id_gift_area:
                    StatisticsAgentUtil.onEvent(this, "E_12_5_4");
                    // Gift taps log their event and pass the whole cacheUser to the presenter.
                    this.getPresenter().blockUser(cacheUser);
                    break;
                case R.id.id_love_area:
                    StatisticsAgentUtil.onEvent(this, "E_12_5_2");
                    // Stays disabled until showTagsLoading or setRealtimeInfo makes it clickable
                    // again, so repeated taps cannot toggle twice.
                    this.loveArea.setClickable(false);
                    this.getPresenter().clearAll();
                    break;
                case R.id.id_praise_area:
                    StatisticsAgentUtil.onEvent(this, "E_12_5_3");
                    // Same guard for praise, re-enabled by showRealtimeLoading or setRealtimeInfo.
                    v.setClickable(false);
                    this.getPresenter().praise();
                    break;
                case R.id.id_remind_area:
                    if (LoochaCookie.isLoggedIn() && LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()) {
                        CampusActivityManager.openProfileCompletion();
                    } else {
                        StatisticsAgentUtil.onEvent( this, "E_12_5_1" );
                        getPresenter().markRead();
                    }
                    break;
                // Album taps log E_12_5_9 and go straight to the presenter; the thumbnails
                // themselves stay non-clickable.
                case R.id.id_albums:
                    StatisticsAgentUtil.onEvent(this, "E_12_5_9");
                    getPresenter().openPhotoWall();
                    break;
                case R.id.id_sign:
                    getPresenter().muteChat( friend );
                    break;
            }
        }
    }

    @Override
    public void showTagsLoading() {
        // Only the clickable state changes; the love label and icon stay as setRealtimeInfo left
        // them.
        this.loveArea.setClickable( true );
    }

    @Override
    public void showRealtimeLoading() {
        // Only the clickable state changes; the praise label and icon stay as setRealtimeInfo left
        // them.
        this.praiseArea.setClickable( true );
    }

    @Override
    public void showPhotoCount(int photoCount) {
        // Adds the text-only menu entry only when a user is set and the count is exactly 0.
        if(cacheUser != null && photoCount == 0 ){
            addPopupTextItem(R.id.id_delete_group_member, getString( R.string.simple_profile_delete_group_member ));
        }
    }

    @Override
    public void showTagCount(int tagCount) {
        // The text is set on every call, and tagCount is passed straight to setVisibility.
        heartDistanceText.setText( R.string.heart_beat_distance);
        profileHeartDistanceArea.setVisibility( tagCount );
    }

    @Override
    public void showPhotosLoading() {
        // Returns RESULT_OK with "fstate" set to false and closes the page.
        Intent intent = new Intent();
        intent.putExtra("fstate",false);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void setTags(List<PersonalityTag> tags) {
        tagCloudView.setTags( tags );
    }

    class PhotoPagerAdapter extends PagerAdapter implements View.OnClickListener {
        /**
         * Context used to inflate the page layouts.
         */
        Context context;
        List<String> photoUrls;
        /**
         * Drawables of pages that finished loading, saved when a page is destroyed and reused on
         * its next instantiation, keyed weakly by the page view.
         */
        Map<View, Drawable> drawableCache = new WeakHashMap<View, Drawable>();
        /**
         * Inflated page views by position, kept after destroyItem so a page that comes back reuses
         * its view and holder.
         */
        private SparseArray<View> viewCache = new SparseArray<View>();

        public PhotoPagerAdapter( Context context ) {
            this.context = context;
            photoUrls = new ArrayList<String>();
        }

        /**
         * Copies the given URLs into the adapter's own list; null clears it, and
         * notifyDataSetChanged makes the pager re-read the count.
         */
        public void setUrls( List<String> urls ){
            photoUrls.clear();
            if( urls != null ){
                photoUrls.addAll( urls );
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the view cached for this position; a new one is inflated only the first time
            // the position is shown.
            View view = viewCache.get(position);
            PhotoViewHolder holder;
            if (view == null) {
                // Inflated without a parent; the container adds it below with MATCH_PARENT in both
                // directions.
                view = LayoutInflater.from( context ).inflate(R.layout.layout_sight_in_love_item, null);
                holder = new PhotoViewHolder();
                holder.thumbView = (SimpleLoadableImageView) view.findViewById(R.id.id_sight_in_love);
                holder.thumbView.setOnClickListener( this );
                holder.thumbView.setDefaultImage( R.drawable.bg_profile_default_photo );
                holder.thumbView.setBrokenImage( R.drawable.bg_profile_default_photo );
                view.setTag(holder);
            } else {
                holder = (PhotoViewHolder) view.getTag();
            }

            try {
                if( holder.thumbView != null ){
                    // restore runs before a new image is applied, and a saved drawable is used
                    // instead of loading the URL again.
                    holder.thumbView.restore();
                    Drawable drawable = drawableCache.get( view );
                    if( drawable != null ){
                        holder.thumbView.setImageDrawable( drawable );
                    }else{
                        holder.thumbView.load(photoUrls.get( position) );
                    }
                    // Stores the page position on the image so onClick can open the gallery at the
                    // tapped photo.
                    holder.thumbView.setTag( R.id.id_position, position );
                }
            } catch (Throwable e) {
                // Errors while filling the page are only printed; the view is still cached and
                // added to the container.
                e.printStackTrace();
            }
            viewCache.put(position, view);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Looks the view up by position instead of using the object passed in.
            View view = viewCache.get(position);
            if( view != null ){
                PhotoViewHolder holder = (PhotoViewHolder) view.getTag();
                if( holder != null ){
                    SimpleLoadableImageView thumb = holder.thumbView;
                    // A drawable is saved only when the load finished successfully, so a failed or
                    // pending load is loaded again next time.
                    if( thumb != null && thumb.isSuccess() ){
                        Drawable drawable = ((PhotoViewHolder)view.getTag()).thumbView.getDrawable();
                        if( drawable != null ){
                            drawableCache.put( view, drawable );
                        }
                    }
                }
            }
            // The view is removed from the container but stays in viewCache for reuse.
            if( view != null ){
                container.removeView(view);
            }
        }

        @Override
        public void onClick( View v ) {
            if( v.getId() == R.id.id_sight_in_love ){
                // Passes a copy of the URL list, so later setUrls calls do not change the list the
                // gallery got.
                ArrayList<String> urls = new ArrayList<String>();
                urls.addAll( photoUrls );
                GalleryLauncher.startGallery(LoochaApplication.getInstance(), v, null,
                        urls, ConvertUtil.returnInt((Integer) v.getTag( R.id.id_position )), 0, true);
            }
        }

        /**
         * Holds the image view of one inflated page, stored as that page's tag.
         */
        class PhotoViewHolder{
            SimpleLoadableImageView thumbView;
        }
    }

    @Override
    public void setPhotoUrls( List<String> urls ) {
        photoAdapter.setUrls( urls );
        // A null list counts as 0 photos.
        int photoCount = urls==null?0:urls.size();
        // With photos the count badge is shown and the default cover hidden; with none the badge
        // is hidden and the default cover shown.
        if( photoCount > 0 ){
            photoCountText.setText( String.valueOf( photoCount ) );
            photoCountText.setVisibility( View.VISIBLE );
            defaultPhotoView.setVisibility(View.GONE);
        }else{
            photoCountText.setVisibility( View.GONE );
            defaultPhotoView.setVisibility(View.VISIBLE);
        }
    }

    /**带入场动画启动时返回{0, 0}，否则使用默认值
     */
    @Override
    protected int[] getEnterAnimations() {
        // Checks the same "startAnimation" extra as onCreate, so the custom entry animation and
        // the base transition never both apply.
        return getIntent().getBooleanExtra("startAnimation", false)?new int[]{0, 0}:super.getEnterAnimations();
    }
}
