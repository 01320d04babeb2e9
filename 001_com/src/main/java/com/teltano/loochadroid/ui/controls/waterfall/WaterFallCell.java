/*
 * Draws one waterfall feed card directly on a Canvas, and keeps an embedded MicroVideoView as its
 * only child. bindWaterfall stores a CacheWaterfall and its row height, then starts asynchronous
 * loads through two CellImageTarget Glide targets or through an ad provider from AdManager2.
 * onMeasure turns the width and the bound height into the photo, content, footer and delete
 * rectangles. onDraw moves a shared drawY cursor down the card through either the nearby-user
 * layout or the image, description, like-row and profile layout. Touches go to a GestureDetector
 * that records the press point, which onClick then uses to choose the footer action, the delete
 * event or openDetail.
 */
package com.teltano.loochadroid.ui.controls.waterfall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.SystemClock;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.Transformation;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.ad.AdInfo;
import com.teltano.loochadroid.ad.AdInterface;
import com.teltano.loochadroid.ad.AdLoadListener;
import com.teltano.loochadroid.framework.WeakHolder;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.CacheFunnyTest;
import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.appui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusFunnyTest;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDouble;
import com.teltano.loochadroid.campuscloud.appui.ActCampusWebSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.appui.ActHomeGroupMessageDetail;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyUser;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.task.UpdateChecker;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.provider.processor.AppUpdateChecker;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.widget.MicroVideoView;
import com.teltano.loochadroid.util.AdManager2;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.loochadroid.utils.ThreadPools;
import com.teltano.microvideo.MicroVideoManager;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own long-click listener, registered in init. onClick reads touchPosition, which only
 * the gesture listener fills, so a click is resolved against the point of the touch sequence that
 * came before it.
 */
public class WaterFallCell extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * With the default 1, any item whose codeType is 0 counts as click-blocked: the whole card
     * highlights when pressed, and footer taps fall through to openDetail.
     */
    private int clickType = 1;

    /**
     * Currently bound item. It is null until bindWaterfall runs and again after clear(). onDraw
     * and most helpers dereference it without a check, so they must only run while an item is
     * bound.
     */
    private CacheWaterfall waterfall;
    private AdInterface adInterface;
    private Paint mainPaint;
    private Paint pressPaint;
    private Paint shaderPaint;
    private Paint likeTextPaint;
    private Paint countTextPaint;
    private TextPaint tagTextPaint;
    private TextPaint descTextPaint;
    private TextPaint nameTextPaint;
    private TextPaint timeTextPaint;
    /**
     * Icon bitmaps loaded lazily by the getters below. clearBitmaps nulls some of them, so the
     * next getter call reloads them from resources.
     */
    private Bitmap likeBitmap;
    private Bitmap commentBitmap;
    private Bitmap vBitmap;
    private Bitmap verifiedBitmap;
    private Bitmap gifBitmap;
    private Bitmap musicBitmap;
    private Bitmap voiceBitmap;
    private Bitmap doubleBitmap;
    private Bitmap pairBollBitmap;
    private Bitmap bollNumberBgBitmap;
    private Bitmap pkBitmap;
    private Bitmap pkLogBitmap;
    private Bitmap antiBitmap;
    private Bitmap liveBitmap;
    private Bitmap liveLogoBitmap;
    private Bitmap funnyTestCountBitmap;
    private Bitmap bonusBitmap;
    /**
     * Vertical cursor reset to 0 at the start of each onDraw. Each draw step reads it to place
     * itself and then moves it past what it drew.
     */
    private int drawY = 0;

    /**
     * Width comes from the measure spec, but height comes from bindWaterfall, so the card always
     * measures to the height its adapter passed in.
     */
    private int viewWidth;
    private int viewHeight;
    private int minImageHeight;
    private int sidePadding;
    private int itemPadding;
    private int dividePadding;
    private int verticalWidth;
    private int dividerColor;
    private int profileMarginTop;
    private int timeTopMargin;
    private int statusBarHeight;
    private AdminActionMenu menuDialog;

    /**
     * Holds whichever icon a getter loaded last, and in drawLikeRow the icon chosen for the
     * counter.
     */
    private Bitmap currentBitmap;
    private NinePatchDrawable multiPhotoBg;
    /**
     * Copied from the item at bind time. When true, the photo area is twice the view width tall
     * and a tiled strip is painted along its bottom edge.
     */
    private boolean cutted;
    /**
     * Draws the loading state, and also receives the animated GIF load started in bindWaterfall.
     */
    private LoadingImageTarget placeholder;
    private MicroVideoView microVideoView;
    private CellImageTarget pictureTarget;
    private CellImageTarget avatarTarget;

    /**
     * 0 enables the activity type tag and the activity routes in openDetail. 0 or 1 marks the
     * detail screen as opened from the home space.
     */
    private int fromWhere = 0;

    private GestureDetector gestureDetector;
    private boolean pressed;
    /**
     * x and y of the last recorded press, in view coordinates. drawPressHighlight and onClick both
     * hit-test against it.
     */
    private float[] touchPosition = new float[2];
    /**
     * contentRect covers the card above the footer, footerRect is the profile zone at the bottom,
     * deleteRect is the right-hand part of the footer, and fullRect is the whole card. All of them
     * start at the top-left corner and are sized in onMeasure.
     */
    private final Rect contentRect = new Rect(0, 0, 0, 0);
    private final Rect footerRect = new Rect(0, 0, 0, 0);
    private final Rect deleteRect = new Rect(0, 0, 0, 0);
    private final Rect fullRect = new Rect(0, 0, 0, 0);
    private final Rect verifiedRect = new Rect(0, 0, 0, 0);

    /**
     * Photo area at the top of the card. Its height is set in onMeasure from the image aspect
     * ratio.
     */
    private final Rect photoRect = new Rect(0, 0, 0, 0);

    private final Rect avatarRect = new Rect(0, 0, 0, 0);
    private final Rect removeRect = new Rect(0, 0, 0, 0);
    private final Rect removeSrcRect = new Rect(0, 0, 0, 0);
    /**
     * Fixed 90dp square for the centred nearby-user avatar.
     */
    private final Rect nearByAvatarRect = new Rect(0, 0, ConvertUtil.convertDpToPixel(90), ConvertUtil.convertDpToPixel(90));

    Bitmap recommendBitmap; // 附近的人 推荐用户图标
    private TextPaint nearByTextPaint;  // 附近的人 字体画笔
    private Bitmap removeBitmap;    // 删除按钮
    private NinePatchDrawable frameBg;
    /**
     * Cached description layout. It is reset on bind and clear, and rebuilt in drawDescription
     * when its text differs from the current subtitle.
     */
    private StaticLayout descLayout;
    /**
     * Height of the bottom profile zone. Both onMeasure and drawBottomDivider place the footer
     * this far above the bottom edge.
     */
    private int profileZoneHeight;
    private boolean showDelete = false;
    private boolean fromHomeHot = false;// 是否来自校园热点以及主题

    /**
     * 是否显示删除按钮
     */
    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    /**
     * 是否来自校园热点以及主题
     */
    public void setFromHomeHot(boolean fromHomeHot) {
        this.fromHomeHot = fromHomeHot;
    }

    /**
     * Each icon getter follows the same lazy pattern: it decodes the resource on first use, caches
     * it in its field and also stores it in currentBitmap.
     */
    public Bitmap getLikeBitmap() {
        if (likeBitmap == null)
            currentBitmap = likeBitmap = BitmapUtils
                    .loadResourceBitmap(R.drawable.ic_love_new);
        return likeBitmap;
    }

    public Bitmap getAntiBitmap() {
        if (antiBitmap == null)
            currentBitmap = antiBitmap = BitmapUtils
                    .loadResourceBitmap(R.drawable.ic_campus_waterfall_item_anti);
        return antiBitmap;
    }

    public Bitmap getBonusBitmap() {
        if (bonusBitmap == null)
            currentBitmap = bonusBitmap = BitmapUtils
                    .loadResourceBitmap(R.drawable.icon_water_fall_bonus);
        return bonusBitmap;
    }

    public Bitmap getPKLogBitmap() {
        if (pkLogBitmap == null)
            currentBitmap = pkLogBitmap = BitmapUtils
                    .loadResourceBitmap(R.drawable.icon_water_fall_compete);
        return pkLogBitmap;
    }

    public Bitmap getCommentBitmap() {
        if (commentBitmap == null)
            currentBitmap = commentBitmap = BitmapUtils
                    .loadResourceBitmap(R.drawable.ic_comment_new);
        return commentBitmap;
    }

    public Bitmap getVBitmap() {
        if (vBitmap == null)
            currentBitmap = vBitmap = BitmapUtils.loadResourceBitmap(R.drawable.v);
        return vBitmap;
    }

    public Bitmap getVerifyedBitmap() {
        if (verifiedBitmap == null)
            currentBitmap = verifiedBitmap = BitmapUtils.loadResourceBitmap(R.drawable.real_name_avatar_flag);
        return verifiedBitmap;
    }

    public Bitmap getGifBitmap() {
        if (gifBitmap == null)
            currentBitmap = gifBitmap = BitmapUtils.loadResourceBitmap(com.teltano.loochadroid.R.drawable.icon_water_fall_gif);
        return gifBitmap;
    }

    public Bitmap getMusicBitmap() {
        if (musicBitmap == null)
            currentBitmap = musicBitmap = BitmapUtils.loadResourceBitmap(R.drawable.icon_water_fall_music);
        return musicBitmap;
    }

    public Bitmap getVoiceBitmap() {
        if (voiceBitmap == null)
            currentBitmap = voiceBitmap = BitmapUtils.loadResourceBitmap(R.drawable.icon_water_fall_voice);
        return voiceBitmap;
    }

    public Bitmap getDoubleBitmap() {
        if (doubleBitmap == null)
            currentBitmap = doubleBitmap = BitmapUtils.loadResourceBitmap(R.drawable.ic_lover_cupid);
        return doubleBitmap;
    }

    public Bitmap getPairBollBitmap() {
        if (pairBollBitmap == null)
            currentBitmap = pairBollBitmap = BitmapUtils.loadResourceBitmap(R.drawable.ic_pair_boll);
        return pairBollBitmap;
    }

    public Bitmap getBollNumberBgBitmap() {
        if (bollNumberBgBitmap == null)
            currentBitmap = bollNumberBgBitmap = BitmapUtils.loadResourceBitmap(R.drawable.bg_tran_black_round_small);
        return bollNumberBgBitmap;
    }

    public Bitmap getPKBitmap() {
        if (pkBitmap == null)
            currentBitmap = pkBitmap = BitmapUtils.loadResourceBitmap(R.drawable.ic_campus_waterfall_item_pk);
        return pkBitmap;
    }

    public Bitmap getLiveBitmap() {
        if (liveBitmap == null)
            currentBitmap = liveBitmap = BitmapUtils.loadResourceBitmap(R.drawable.ic_campus_waterfall_item_live);
        return liveBitmap;
    }

    public Bitmap getLiveLogoBitmap() {
        if (liveLogoBitmap == null)
            currentBitmap = liveLogoBitmap = BitmapUtils.loadResourceBitmap(R.drawable.ic_campus_waterfall_item_live_logo);
        return liveLogoBitmap;
    }

    public Bitmap getFunnyTestCountBitmap() {
        if (funnyTestCountBitmap == null)
            currentBitmap = funnyTestCountBitmap = BitmapUtils.loadResourceBitmap(R.drawable.ic_home_funny_test_small);
        return funnyTestCountBitmap;
    }

    public WaterFallCell(Context context) {
        super(context);
        init(context);
    }

    public WaterFallCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaterFallCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called by all three constructors. It builds the paints from theme dimensions, reads layout
     * dimensions, creates the two image targets, sizes the avatar, badge and remove-button
     * rectangles, and adds the video child.
     */
    private void init(Context context) {

        setBackgroundColor(Color.WHITE);
        Resources res = getResources();
        int tagTextSize = res.getDimensionPixelSize(com.teltano.loochadroid.R.dimen.theme_dimen_text_tag);
        int lageTextSize = res.getDimensionPixelSize(com.teltano.loochadroid.R.dimen.theme_dimen_text_large);
        int smallTextSize = res.getDimensionPixelSize(com.teltano.loochadroid.R.dimen.theme_dimen_text_smallest);

        placeholder = new LoadingImageTarget(this);
        mainPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        mainPaint.setStyle(Style.FILL);
        mainPaint.setTypeface(Typeface.DEFAULT);

        pressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pressPaint.setColor(getResources().getColor(R.color.ui_touch_black));
        pressPaint.setColor(res.getColor(R.color.ui_touch));
        pressPaint.setStyle(Style.FILL);
        pressPaint.setTypeface(Typeface.DEFAULT);

        shaderPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        shaderPaint.setDither(true);

        tagTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tagTextPaint.setStyle(Style.FILL);
        tagTextPaint.setTypeface(Typeface.DEFAULT);
        tagTextPaint.setColor(res.getColor(android.R.color.white));
        // Tag text is one pixel smaller than the tag dimension, while descriptions use the full
        // size.
        tagTextPaint.setTextSize(tagTextSize - 1);

        descTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        descTextPaint.setStyle(Style.FILL);
        descTextPaint.setTypeface(Typeface.DEFAULT);
        descTextPaint.setColor(res.getColor(R.color.waterfall_desc_color_new));
        descTextPaint.setTextSize(tagTextSize);

        likeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        likeTextPaint.setStyle(Style.FILL);
        likeTextPaint.setTypeface(Typeface.DEFAULT);
        likeTextPaint.setColor(res.getColor(R.color.water_fall_like_text_color));
        likeTextPaint.setTextSize(smallTextSize);

        countTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        countTextPaint.setStyle(Style.FILL);
        countTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        countTextPaint.setColor(0xffffffff);
        countTextPaint.setTextSize(res.getDimensionPixelSize(com.teltano.loochadroid.R.dimen.theme_dimen_text_small));

        nameTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        nameTextPaint.setStyle(Style.FILL);
        nameTextPaint.setTypeface(Typeface.DEFAULT);
        nameTextPaint.setColor(res.getColor(R.color.water_fall_publisher_name_color));
        nameTextPaint.setTextSize(lageTextSize);

        timeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        timeTextPaint.setStyle(Style.FILL);
        timeTextPaint.setTypeface(Typeface.DEFAULT);
        timeTextPaint.setColor(res.getColor(R.color.water_fall_publisher_time_color));
        timeTextPaint.setTextSize(smallTextSize);

        nearByTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        nearByTextPaint.setStyle(Style.FILL);
        nearByTextPaint.setTypeface(Typeface.DEFAULT);

        multiPhotoBg = (NinePatchDrawable) res.getDrawable(R.drawable.bg_multi_photo);
        frameBg = (NinePatchDrawable) res.getDrawable(R.drawable.bg_water_fall_frame);

        dividerColor = res.getColor(R.color.ic_campus_waterfall_item_divider);

        sidePadding = res.getDimensionPixelSize(R.dimen.water_fall_margin_side);
        // minImageHeight and itemPadding read the same dimension, so the minimum photo height
        // equals the spacing between rows.
        minImageHeight = res.getDimensionPixelSize(R.dimen.water_fall_margin);
        itemPadding = res.getDimensionPixelSize(R.dimen.water_fall_margin);
        verticalWidth = res.getDimensionPixelSize(R.dimen.grid_v_width);
        dividePadding = res.getDimensionPixelSize(R.dimen.grid_divide_padding);
        profileMarginTop = res.getDimensionPixelSize(R.dimen.grid_profile_margin_top);
        profileZoneHeight = res.getDimensionPixelSize(R.dimen.grid_profile_zone_height);
        timeTopMargin = res.getDimensionPixelSize(R.dimen.grid_time_top_margin);
        statusBarHeight = res.getDimensionPixelSize(R.dimen.status_height);
        int profileSize = res.getDimensionPixelSize(R.dimen.grid_profile_size);

        // Long press is disabled on the detector, so onLongPress only clears the highlight. The
        // real long click goes through View's own long-click handling to onLongClick.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        gestureDetector.setIsLongpressEnabled(false);

        avatarRect.right = profileSize;
        avatarRect.bottom = profileSize;
        pictureTarget = new CellImageTarget(this, false);
        avatarTarget = new CellImageTarget(this, true);

        this.setLongClickable(true);
        this.setOnLongClickListener(this);
        // The verified badge is a square as wide and tall as the name font's ascent, so it lines
        // up with the title text height.
        Paint.FontMetrics fm = nameTextPaint.getFontMetrics();
        verifiedRect.bottom = (int) Math.abs(fm.ascent);
        verifiedRect.right = (int) Math.abs(fm.ascent);
        // The video view starts invisible, is added as the only child, and shares pictureTarget as
        // its thumbnail, so the still image and the video use one loaded bitmap.
        microVideoView = new MicroVideoView(context);
        microVideoView.setForWaterfall(true);
        microVideoView.setPictureThumb(pictureTarget);
        microVideoView.setVisibility(INVISIBLE);
        addView(microVideoView);
        removeBitmap = BitmapUtils.loadResourceBitmap(R.drawable.ic_remove_item);
        removeSrcRect.right = removeBitmap.getWidth();
        removeSrcRect.bottom = removeBitmap.getHeight();
        // The remove button is a third of the profile size. For example, a 48px profile gives a
        // 16px button, and onMeasure then makes deleteRect 32px wide.
        removeRect.right = profileSize / 3;
        removeRect.bottom = profileSize / 3;
    }

    /**
     * Returns early when the new item has the same id as the bound one, keeping the old height and
     * loads. A different item resets the description, picks an avatar source, starts the picture
     * or ad load, and sets up GIF and micro-video playback.
     */
    public void bindWaterfall(CacheWaterfall waterfall, int height) {
        if (this.waterfall != null && this.waterfall.getId().equals(waterfall.getId()))
            return;
        viewHeight = height;
        this.waterfall = waterfall;
        this.cutted = this.waterfall.isCutted();
        descLayout = null;
        // Returns -1 when the news type has no icon, in which case news items fall through to the
        // later avatar branches.
        int imageId = LoochaNavigation.getTypeIconRes(this.waterfall.getNewsType());
        // The first matching branch chooses the avatar: a nearby user's own avatar, a news type
        // icon, the fall-in-love icon, the funny-test icon, a topic icon (school or other), the
        // admin launcher icon, and otherwise the publisher avatar with a group or face fallback.
        if (waterfall.isNearBy()) {
            String avatar = this.waterfall.getPublisher().avatar;
            avatarTarget.loadUrlWithFallback(avatar, com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
            // The praised count of a nearby item is passed as the gender code for its badge.
            setRecommendGender(waterfall.getPraised());
        } else if (this.waterfall.isNews() && imageId != -1) {
            avatarTarget.loadResource(imageId);
        } else if (this.waterfall.isFallInLove()) {
            avatarTarget.loadResource(R.drawable.ic_fal_love);
        } else if (this.waterfall.isFunnyTest()) {
            avatarTarget.loadResource(R.drawable.ic_home_funny_test);
        } else if (this.waterfall.isTopicMessage()) {
            if (this.waterfall.isSchoolTopic(fromHomeHot))
                avatarTarget.loadResource(R.drawable.ic_waterfall_school);
            else
                avatarTarget.loadResource(R.drawable.select_type_work);
        } else if (LoochaCookie.isAdminCampus(this.waterfall.getPublisher().userId)) {
            avatarTarget.loadResource(com.teltano.loochadroid.R.drawable.ic_launcher_admin);
        } else {
            String avatar = this.waterfall.getPublisher().avatar;
            int ds = this.waterfall.isGroupMessage() ? R.drawable.ic_waterfall_group_default : com.teltano.loochadroid.vr.R.drawable.ic_face_avatar;
            avatarTarget.loadUrlWithFallback(avatar, ds);
        }
        // The owner id, parsed to int with 0 on failure, selects the ad provider. Cached ad info
        // is applied at once. Otherwise loadAd runs with a weakly held callback, and an item with
        // no provider shows its plain image.
        if (this.waterfall.isAdvert()) {
            int userId = ConvertUtil.stringToInt(this.waterfall.ownerId, 0);
            adInterface = AdManager2.getInstance().getAdInstance(userId);
            String sslocation = LoochaCookie.getReportAdvertServerAddress();
            if (adInterface != null) {
                long id = this.waterfall.getInfoId();
                AdInfo adInfo = adInterface.getAdInfo(id);
                if (adInfo == null) {
                    placeholder.release();
                    // The callback carries the owner id so that a late success can still call
                    // applyAdInfo, and a failure can fall back through setDefaultPic.
                    adInterface.loadAd(getContext(), id, 3, LocationInfo.getCachedLocation(), new AdLoadCallback(this, userId), sslocation);
                } else {
                    placeholder.release();
                    applyAdInfo(adInfo, id, userId);
                }
            } else {
                refreshImage();
            }
        } else {
            refreshImage();
        }
        if (this.waterfall.isGif() && !this.waterfall.isVideo()) {
            int gifStaus = LoochaCookie.getGifStatus();
            // Status 2 always animates GIFs, and status 1 animates them only on Wi-Fi. Any other
            // status leaves the still picture in place.
            if (gifStaus == 2 || (gifStaus == 1 && NetworkUtils.isWifiConnected(getContext()))) {
                String glide = this.waterfall.getImage();
                // Drops the last four characters of the image path before building the download
                // URL. For an image value of length n, the URL uses its first n−4 characters. The
                // result is loaded into the placeholder target rather than pictureTarget.
                Glide.with(getContext()).load(FileUtils.getDownloadUrl(glide.substring(0, glide.length() - 4))).into(placeholder);
            }
        }

        // A micro video makes the video view visible and starts it through MicroVideoManager.
        // Other items clear its URL, although clear() is what hides it.
        if (this.waterfall.isMicroVideo()) {
            String url = this.waterfall.getBufData().videoUrl;
            microVideoView.setUrl(url);
            microVideoView.setVisibility(VISIBLE);
            MicroVideoManager.getInstance().loadVideo(microVideoView, url, 1);
        } else {
            microVideoView.setUrl(null);
        }
    }

    /**
     * 给瀑布流设置推荐用户标示图标
     */
    public void setRecommendGender(int userType) {
        if (userType == 2) { // 女
            this.recommendBitmap = BitmapUtils.loadResourceBitmap(R.drawable.ic_recommend_woman);
        } else { // 其他
            this.recommendBitmap = BitmapUtils.loadResourceBitmap(R.drawable.ic_recommend_man);
        }
    }

    /**
     * pictureTarget skips the request when the URL is unchanged, so calling this repeatedly for
     * the same item costs nothing. Releasing the placeholder stops it drawing over the picture.
     */
    public void refreshImage() {
        if (waterfall == null)
            return;
        pictureTarget.loadUrl(waterfall.getImage());
        placeholder.release();
    }

    /**
     * Ignores calls whose infoId no longer matches the bound item, so a late ad failure for a
     * recycled cell does not replace the new item's picture.
     */
    public synchronized void setDefaultPic(long infoId) {
        if (waterfall == null || waterfall.getInfoId() != infoId)
            return;
        pictureTarget.loadUrl(waterfall.getImage());
        placeholder.release();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);

        if (waterfall != null) {
            photoRect.right = viewWidth;
            if (waterfall.isCutted())
                photoRect.bottom = 2 * viewWidth;
            else
                photoRect.bottom = Math.max(minImageHeight, viewWidth * waterfall.getImageH() / waterfall.getImageW());
            contentRect.right = viewWidth;
            if (waterfall.isNearBy()) {
                // Nearby cards use a fixed 42dp footer, matching the divider that drawDivider
                // draws.
                contentRect.bottom = viewHeight - ConvertUtil.convertDpToPixel(42) + 1;
            } else {
                contentRect.bottom = viewHeight - profileZoneHeight + 1;
            }
            footerRect.top = contentRect.bottom + 1;
            footerRect.right = viewWidth;
            footerRect.bottom = viewHeight;
            deleteRect.top = footerRect.top;
            deleteRect.bottom = viewHeight;
            deleteRect.right = viewWidth;
            // The delete hit area is twice the button width, measured from the right edge of the
            // footer.
            deleteRect.left = viewWidth - removeRect.right * 2;
            fullRect.right = viewWidth;
            fullRect.bottom = viewHeight;
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * 返回瀑布流上的描述
     */
    private StaticLayout getDescripionLayout() {
        String description = waterfall.getSubTitle();
        if (waterfall.isGDTAdvert()) {
            if (description != null && description.length() > 20) {
                description = description.substring(0, 20);
            }
        }
        StaticLayout descLayout = null;
        if (!TextUtils.isEmpty(description)) {
            int width = Math.max(50, (viewWidth - 3 * sidePadding) * 2 - 5);
            description = TextUtils.ellipsize(description, descTextPaint, width, TruncateAt.END).toString();
            descLayout = createLayout(description, descTextPaint);
        }
        return descLayout;
    }

    /**
     * A null text gives an empty layout. Otherwise TextFormatUtil formats the text first. The wrap
     * width is the card width minus both side paddings, never under 50px.
     */
    private final StaticLayout createLayout(String text, TextPaint textPaint) {
        return new StaticLayout(text == null ? "" : TextFormatUtil.format(text, getContext(), true), textPaint,
                Math.max(50, viewWidth - 2 * sidePadding), Alignment.ALIGN_NORMAL, 1, 0, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawY = 0;
        if (waterfall.isNearBy()) { // 附近的人
            drawNearByAvatar(canvas); // 头像
            drawNearByName(canvas);   // 姓名
            drawNearByInfo(canvas);   // 附近的人信息
            drawDivider(canvas);      // 画分隔线
            drawBottomHint(canvas);   // 底部提沈
        } else {
            drawImage(canvas);
            if (!waterfall.isAdvert()) {
                drawDescription(canvas);
                if (!waterfall.isFallInLove()) {
                    drawLikeRow(canvas);
                }
            } else if (waterfall.isGDTAdvert()) {
                drawDescription(canvas);
                // Adverts draw no like row. GDT adverts show their description, and other adverts
                // go straight to the divider and profile zone.
                canvas.save();
                canvas.translate(0, statusBarHeight);
                canvas.restore();
                drawY += statusBarHeight;
            }
            drawBottomDivider(canvas);
            drawTextInfo(canvas);
        }
        // The remove button appears only when showDelete is on and the item is not nearby,
        // fall-in-love, live or an advert. drawRemoveButton also hides it on the user's own items.
        if (showDelete && !waterfall.isNearBy() && !waterfall.isFallInLove() && !waterfall.isLive() && !waterfall.isAdvert()) { // 推荐，附近的人，一眼情深，直播，不显示删除按钮
            drawRemoveButton(canvas); // 瀑布流右下角显示一个小圆圈，点击显示删除菜单
        }
        drawPressHighlight(canvas);
        drawFrame(canvas);
    }

    /**
     * 底部提沈
     */
    private void drawBottomHint(Canvas canvas) {
        canvas.save();
        String hint = getResources().getString(R.string.send_chat_with_all);
        nearByTextPaint.setColor(Color.parseColor("#02b8cd"));
        float size = ConvertUtil.convertDpToPixel(14);
        nearByTextPaint.setTextSize(size);
        float textWidth = nearByTextPaint.measureText(hint);
        float x = (viewWidth - textWidth) / 2;
        int endY = viewHeight - drawY - ConvertUtil.convertDpToPixel(14);
        int y = endY / 2;
        canvas.translate(0, viewHeight - y);
        canvas.drawText(hint, x, 0, nearByTextPaint);
        canvas.restore();
    }

    /**
     * 分割线  附近的人
     */
    private void drawDivider(Canvas canvas) {
        canvas.save();
        drawY = viewHeight - ConvertUtil.convertDpToPixel(42) + 1;
        canvas.translate(0, drawY);
        int cc = mainPaint.getColor();
        mainPaint.setColor(dividerColor);
        canvas.drawLine(sidePadding, 0, viewWidth - sidePadding, 1, mainPaint);
        mainPaint.setColor(cc);
        canvas.restore();
    }

    /**
     * 附近的人年龄性别距离和学校信息
     */
    private void drawNearByInfo(Canvas canvas) {
        drawY += ConvertUtil.convertDpToPixel(10) + ConvertUtil.convertDpToPixel(12);
        canvas.save();
        canvas.translate(0, drawY);
        float smallSize = ConvertUtil.convertDpToPixel(12);
        nearByTextPaint.setTextSize(smallSize);
        int recommendWidth = recommendBitmap.getWidth();
        String age = waterfall.getNearByAge();
        String distance = waterfall.getNearByDistance();
        String school = waterfall.getNearBySchool();
        float resWidth = recommendWidth + ConvertUtil.convertDpToPixel(4) + ConvertUtil.convertDpToPixel(9) + nearByTextPaint.measureText(age) + nearByTextPaint.measureText(distance);
        float beginX = (viewWidth - resWidth) / 2;
        float beginY = -recommendBitmap.getHeight() * 2.0f / 3.0f;
        canvas.drawBitmap(recommendBitmap, beginX, beginY, mainPaint);
        beginX += recommendBitmap.getWidth() + ConvertUtil.convertDpToPixel(4);
        // Only the age text takes the gender colour. The distance and school use a fixed grey.
        if (waterfall.isNearByMan()) {
            nearByTextPaint.setColor(Color.parseColor("#75c8f3"));
        } else {
            nearByTextPaint.setColor(Color.parseColor("#ff7373"));
        }
        canvas.drawText(age, beginX, 0, nearByTextPaint);
        float ageWidth = nearByTextPaint.measureText(age);
        beginX += ConvertUtil.convertDpToPixel(9) + ageWidth;
        nearByTextPaint.setColor(Color.parseColor("#aeaeae"));
        canvas.drawText(distance, beginX, 0, nearByTextPaint);
        canvas.translate(0, ConvertUtil.convertDpToPixel(10) + ConvertUtil.convertDpToPixel(12));
        float width = nearByTextPaint.measureText(school);
        float x = (viewWidth - width) / 2;
        canvas.drawText(school, x, 0, nearByTextPaint);
        canvas.restore();
    }

    /**
     * 附近的人姓名
     */
    private void drawNearByName(Canvas canvas) {
        float size = ConvertUtil.convertDpToPixel(15);
        drawY += ConvertUtil.convertDpToPixel(15) * 2;
        canvas.save();
        canvas.translate(0, drawY);
        nearByTextPaint.setTextSize(size);
        nearByTextPaint.setColor(Color.parseColor("#282828"));
        String name = waterfall.getNearByName();
        float width = nearByTextPaint.measureText(name);
        if (width > viewWidth - (sidePadding * 2)) {
            width = viewWidth - (sidePadding * 2);
            name = TextUtils.ellipsize(name, nearByTextPaint, width, TruncateAt.END).toString();
        }
        float x = (viewWidth - width) / 2;
        canvas.drawText(name, x, 0, nearByTextPaint);
        canvas.restore();
    }

    /**
     * 附近的人头像
     */
    private void drawNearByAvatar(Canvas canvas) {
        drawY += ConvertUtil.convertDpToPixel(30);
        float size = ConvertUtil.convertDpToPixel(90);
        int x = (int) ((viewWidth - size) / 2);
        int y = drawY;
        canvas.save();
        canvas.translate(x, y);
        avatarTarget.drawInto(canvas, nearByAvatarRect);
        drawY += nearByAvatarRect.bottom;
        canvas.restore();
    }

    /**
     * 绘制瀑布流点击时灰色背景
     */
    private void drawPressHighlight(Canvas canvas) {
        if (pressed) {
            canvas.drawRect(isClickBlocked() ? fullRect : footerRect.contains((int) touchPosition[0], (int) touchPosition[1]) ? footerRect
                    : contentRect, pressPaint);
        }
    }

    /**
     * Hidden when the item's owner is the logged-in user. Otherwise the button sits in the
     * bottom-right corner, inset by sidePadding on both sides.
     */
    private void drawRemoveButton(Canvas canvas) {
        if (!TextUtils.equals(waterfall.ownerId, LoochaCookie.getLoochaUserId())) {
            canvas.save();
            canvas.translate(viewWidth - sidePadding - removeRect.right, viewHeight - sidePadding - removeRect.bottom);
            canvas.drawBitmap(removeBitmap, removeSrcRect, removeRect, mainPaint);
            canvas.restore();
        }
    }

    /**
     * The nine-patch frame spans the measured bounds and is drawn last, so its border sits over
     * the photo and the press tint.
     */
    private final void drawFrame(Canvas canvas) {
        frameBg.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        frameBg.draw(canvas);
    }

    /**
     * Lays out the profile zone from sidePadding and drawY + profileMarginTop. The avatar goes at
     * the origin and the type tag on the right, and the tag's width is kept clear of the title.
     * The title and time are placed to the right of the avatar.
     */
    private void drawTextInfo(Canvas canvas) {
        canvas.save();
        drawY += profileMarginTop;
        canvas.translate(sidePadding, drawY);
        avatarTarget.drawInto(canvas, avatarRect);//profile
        Rect tagRect = drawTypeTag(canvas);

        if (waterfall.isAdmin() && !waterfall.isTopicMessage() && !waterfall.isFunnyTest() && !waterfall.isFallInLove()) {
            canvas.save();
            // The badge overlaps the avatar's bottom-right corner and sticks out by a quarter of
            // its size. For example, a 40px avatar and a 12px badge give an offset of 31, so the
            // badge spans 31 to 43.
            int temp = avatarRect.width() - verticalWidth + verticalWidth / 4;
            canvas.translate(temp, temp);
            Rect dst2 = new Rect(0, 0, verticalWidth, verticalWidth);
            canvas.drawBitmap(getVBitmap(), null, dst2, mainPaint);
            canvas.restore();
        }
        int left = avatarRect.width() + profileMarginTop;
        // The title baseline sits one description text size plus 10px below the avatar top, so the
        // time line below it stays inside the zone.
        float delta = descTextPaint.getTextSize() + 10;
        canvas.translate(left, delta);//name
        String title = getTitle();
        int tagWidth = 0;
        int tempWidth = Math.max(50, viewWidth - left - 2 * sidePadding - tagRect.width());
        // Known publishers get the verified badge drawn just above the title line. Its width then
        // shifts the title right and shortens the room left for it.
        if (!waterfall.isTopicMessage() && LoochaCookie.isKnownId(waterfall.getPublisher().userId)) {
            Bitmap verBitmap = getVerifyedBitmap();
            tagWidth = verifiedRect.bottom;
            canvas.save();
            canvas.translate(0, -delta + 5);
            canvas.drawBitmap(verBitmap, null, verifiedRect, mainPaint);
            canvas.restore();
        }
        // The title is ellipsized with nameTextPaint metrics, then drawn with descTextPaint, whose
        // size is set to 15dp temporarily and restored afterwards so description layouts keep
        // their size.
        title = TextUtils.ellipsize(title, nameTextPaint, tempWidth - tagWidth - 3, TruncateAt.END).toString();
        float size = descTextPaint.getTextSize();
        descTextPaint.setTextSize(ConvertUtil.convertDpToPixel(15));
        canvas.drawText(title, tagWidth + 3, 0, descTextPaint);
        descTextPaint.setTextSize(size);
        canvas.translate(0, timeTopMargin);//time
        float timeTextSize = timeTextPaint.getTextSize();
        timeTextPaint.setTextSize(ConvertUtil.convertDpToPixel(12));
        // The second line shows a fixed label for fall-in-love items, the subtitle for non-GDT
        // adverts, and the display time for everything else.
        if (waterfall.isFallInLove()) {
            canvas.drawText(getContext().getString(R.string.str_one_eye_deep_love), 0, 0, timeTextPaint);
        } else if (waterfall.isAdvert()) {
            String time = waterfall.getSubTitle();
            if (!TextUtils.isEmpty(time) && !waterfall.isGDTAdvert()) {
                if (showDelete) {
                    // When the remove button can show, its width and an extra padding are taken
                    // from the ad subtitle's width.
                    tempWidth = viewWidth - left - 3 * sidePadding - removeRect.right; // 需要减去删除按钮宽度
                } else {
                    tempWidth = viewWidth - left - 2 * sidePadding;
                }
                time = TextUtils.ellipsize(time, timeTextPaint, tempWidth, TruncateAt.END).toString();
                canvas.drawText(time, 0, 0, timeTextPaint);
            }
        } else {
            canvas.drawText(waterfall.getDisplayTime(), 0, 0, timeTextPaint);
        }
        timeTextPaint.setTextSize(timeTextSize);
        canvas.restore();
    }

    /**
     * The first matching branch names the card. An empty result becomes the anonymous label,
     * except for adverts, which may return null or empty until applyAdInfo fills in the publisher
     * name.
     */
    private String getTitle() {
        String title = null;
        if (waterfall.isFallInLove()) {
            title = getContext().getString(R.string.str_fall_in_love_one_eye);
        } else if (waterfall.isTopicMessage()) {
            title = getContext().getString(R.string.topic);
            if (waterfall.isSchoolTopic(fromHomeHot))
                title = getContext().getString(R.string.str_school_top_topic);
            // From the hot-topics view, a non-empty bufData.video string replaces the topic label
            // as the title.
            if (fromHomeHot && !TextUtils.isEmpty(waterfall.getBufData().video)) {//来自热点主题  且 标题不为空
                title = waterfall.getBufData().video;
            }
        } else if (waterfall.isFunnyTest()) {
            title = getContext().getString(R.string.campus_funny_test);
        } else if (waterfall.isNews()) {
            title = LoochaNavigation.getTypeTitle(waterfall.getNewsType());
        } else if (waterfall.isGroupMessage()) {
            if (waterfall.getPublisher().name != null)
                title = waterfall.getPublisher().name;
        } else {
            title = waterfall.getPublisher().getDisplayName();
        }
        if (TextUtils.isEmpty(title) && !waterfall.isAdvert())
            title = getContext().getString(R.string.anonymous);
        return title;
    }

    /**
     * Returns the tag's size as an empty rect when no tag applies, so drawTextInfo can subtract
     * its width. The first matching condition decides the text and colour, and bit 0 of the new
     * flag outranks the funny-test, group and activity tags.
     */
    public Rect drawTypeTag(Canvas canvas) {
        Rect rect = new Rect();
        String dispTag = null;
        int color = Color.parseColor("#d6d6d6");
        if (waterfall.isAdvert()) {
            dispTag = getResources().getString(R.string.str_waterfall_tui);
            color = Color.parseColor("#d6d6d6");
        } else if (waterfall.isFallInLove()) {
            dispTag = getResources().getString(R.string.str_waterfall_guan);
            color = Color.parseColor("#02b8cd");
        } else if ((waterfall.getNewFlag() & 0x1) == 1) {
            dispTag = getResources().getString(R.string.str_waterfall_new);
            color = Color.parseColor("#eb6877");
        } else if (waterfall.isFunnyTest()) {
            dispTag = getResources().getString(R.string.str_waterfall_test);
            color = Color.parseColor("#5485c6");
        } else if (waterfall.isGroupMessage()) {
            dispTag = getResources().getString(R.string.str_waterfall_group);
            color = Color.parseColor("#32b16c");
        } else if (getFromWhere() == 0 && (waterfall.isActivity() || waterfall.isToptenActivity() || waterfall.isTemplateActivity())) {
            dispTag = getResources().getString(R.string.str_waterfall_activity);
            color = Color.parseColor("#927dc3");
        }
        if (!TextUtils.isEmpty(dispTag)) {
            canvas.save();
            Paint.FontMetrics fm = tagTextPaint.getFontMetrics();
            // Adds 4px of padding on each side of the text and 2px to the font's top-to-bottom
            // height.
            float textWidth = tagTextPaint.measureText(dispTag) + 8;
            float textHeight = Math.abs(fm.top - fm.bottom) + 2;
            float textPos = Math.abs(fm.top) + 1;

            rect.set(0, 0, (int) textWidth, (int) textHeight);
            // The canvas is already shifted by sidePadding, so subtracting twice the padding
            // leaves the tag's right edge one sidePadding from the card edge.
            canvas.translate(viewWidth - (sidePadding * 2) - textWidth, 4.5f);
            int cc = tagTextPaint.getColor();
            tagTextPaint.setColor(color);
            canvas.drawText(dispTag, 4, textPos, tagTextPaint);
            tagTextPaint.setColor(cc);
            canvas.restore();
        }
        return rect;
    }

    /**
     * Sets drawY to viewHeight − profileZoneHeight + 1 whatever was drawn above. This matches
     * contentRect.bottom, so the divider, the highlight boundary and the profile zone all line up.
     */
    private void drawBottomDivider(Canvas canvas) {
        canvas.save();
        drawY = viewHeight - profileZoneHeight + 1;
        if (drawY > viewHeight - profileZoneHeight + 1) {
            drawY = viewHeight - profileZoneHeight + 1;
        } else {
            drawY = viewHeight - profileZoneHeight + 1;
        }
        canvas.translate(0, drawY);
        int cc = mainPaint.getColor();
        mainPaint.setColor(dividerColor);
        canvas.drawLine(sidePadding, 0, viewWidth - sidePadding, 1, mainPaint);
        mainPaint.setColor(cc);
        canvas.restore();
    }

    /**
     * By default shows the like icon and the praised count. PK items show a status text, funny
     * tests a test icon, and live items their status with a live logo. Paint colour and size are
     * saved and restored, and drawY advances by the comment icon height minus 10 plus
     * dividePadding.
     */
    private void drawLikeRow(Canvas canvas) {
        drawY += itemPadding;
        canvas.save();
        canvas.translate(sidePadding, drawY);
        int cc = likeTextPaint.getColor();
        likeTextPaint.setColor(Color.parseColor("#aeaeae"));
        float ts = likeTextPaint.getTextSize();
        likeTextPaint.setTextSize(LoochaApplication.getInstance().getResources()
                .getDimensionPixelSize(com.teltano.loochadroid.R.dimen.theme_dimen_text_small));
        currentBitmap = getLikeBitmap();
        String value = String.valueOf(waterfall.getPraised());
        if (waterfall.isPkMessage()) {
            currentBitmap = getPKBitmap();
            value = waterfall.getPkStatusText();
        } else if (waterfall.isFunnyTest()) {
            currentBitmap = getFunnyTestCountBitmap();
            value = String.valueOf(waterfall.getPraised());
        } else if (waterfall.isLive()) {
            currentBitmap = getLiveLogoBitmap();
            value = waterfall.getLiveStatusText();
        }
        // Live items put the view count on the left and right-align the status text, with its logo
        // 8px to its left. They draw no comment counter.
        if (waterfall.isLive()) {
            canvas.drawText(waterfall.getLiveViewCountText(), 0, statusBarHeight, likeTextPaint);
            likeTextPaint.setColor(Color.parseColor("#02b8cd"));
            float textWidth = likeTextPaint.measureText(value);
            canvas.drawText(value, viewWidth - textWidth - sidePadding * 2, statusBarHeight, likeTextPaint);
            canvas.drawBitmap(currentBitmap, viewWidth - textWidth - sidePadding * 2 - currentBitmap.getWidth() - 8, -10, mainPaint);
            likeTextPaint.setColor(Color.parseColor("#aeaeae"));
        } else {
            // Icons are raised by half the status-bar-height dimension, and text baselines sit
            // that full dimension below the row top, so the icon and its number share a line.
            canvas.drawBitmap(currentBitmap, 0, -statusBarHeight / 2, mainPaint);
            canvas.translate(currentBitmap.getWidth() + sidePadding - 8, 0);
            canvas.drawText(value, 0, statusBarHeight, likeTextPaint);
            canvas.translate(likeTextPaint.measureText(value), 0);
        }
        Bitmap commentBmp = getCommentBitmap();
        if (!waterfall.isLive()) {
            canvas.translate(sidePadding, 0);
            canvas.drawBitmap(commentBmp, 0, -statusBarHeight / 2, mainPaint);
            canvas.translate(commentBmp.getWidth() + sidePadding - 8, 0);
            canvas.drawText(String.valueOf(waterfall.getComment()), 0, statusBarHeight, likeTextPaint);
        }
        canvas.restore();
        drawY = drawY + commentBmp.getHeight() - 10 + dividePadding;
        likeTextPaint.setTextSize(ts);
        likeTextPaint.setColor(cc);
    }

    /**
     * Rebuilds the cached layout when it is missing or its text differs from the subtitle. Nothing
     * is drawn and drawY is untouched when the subtitle is empty.
     */
    private void drawDescription(Canvas canvas) {
        canvas.save();
        if (descLayout == null || !TextUtils.equals(descLayout.getText(), waterfall.getSubTitle()))
            descLayout = getDescripionLayout();
        if (descLayout != null) {
            drawY += itemPadding;
            canvas.translate(sidePadding, drawY);
            descLayout.draw(canvas);
            drawY += descLayout.getHeight();
            //广点通广告更新描述部分位置
            if (waterfall.isGDTAdvert()) {
                // For GDT adverts, any space left between the description and the profile zone,
                // with two top margins counted, is added to drawY.
                int height = getHeight() - (profileZoneHeight + profileMarginTop + drawY + profileMarginTop);
                if (height > 0) {
                    drawY = drawY + height;
                }
            }
        }
        canvas.restore();
    }

    /**
     * Draws the animated placeholder resource if present, otherwise the loaded picture, otherwise
     * the loading state. A centred type icon and an image-count badge go on top, and drawY then
     * moves past the photo height.
     */
    private void drawImage(Canvas canvas) {
        canvas.save();
        boolean drawResource = placeholder.drawResource(canvas, photoRect.right, photoRect.bottom);

        if (!drawResource) {
            if (pictureTarget.drawInto(canvas, photoRect)) {
                // Cut images get a strip one anti-icon tall along the bottom edge, filled by
                // repeating that icon as a shader.
                if (cutted) {
                    Bitmap bmp = getAntiBitmap();
                    int top = bmp.getHeight();
                    canvas.save();
                    shaderPaint.setShader(new BitmapShader(getAntiBitmap(), TileMode.REPEAT,
                            TileMode.REPEAT));
                    canvas.translate(0, photoRect.bottom - top);
                    canvas.drawRect(0, 0, photoRect.right, top, shaderPaint);
                    canvas.restore();
                }
            } else {
                placeholder.drawLoading(canvas, photoRect.right, photoRect.bottom);
            }
        }
        Bitmap bitmap2 = null;
        int top, right;
        // The first match chooses the overlay icon. A micro video shows its thumbnail icon only
        // while the video view is not visible, and the GIF icon is skipped while the animated GIF
        // itself is drawing.
        if (waterfall.isLive()) {
            bitmap2 = getLiveBitmap();
        } else if (waterfall.isBonus()) {
            bitmap2 = getBonusBitmap();
        } else if (waterfall.isMicroVideo()) {
            bitmap2 = microVideoView.getVisibility() != View.VISIBLE ? microVideoView.getVideoBitmap() : null;
        } else if (waterfall.isVideo()) {
            bitmap2 = microVideoView.getVideoBitmap();
        } else if (waterfall.isDoubleMessage()) {
            bitmap2 = getDoubleBitmap();
        } else if (waterfall.isPkMessage()) {
            bitmap2 = getPKLogBitmap();
        } else if (waterfall.isBallMessage()) {
            bitmap2 = getPairBollBitmap();
        } else {
            // For other items, extra type 1 selects the music icon and 2 selects the voice icon.
            int extraType = ConvertUtil.returnInt(waterfall.getBufData().extraType);
            if (extraType == 1) {
                bitmap2 = getMusicBitmap();
            } else if (extraType == 2) {
                bitmap2 = getVoiceBitmap();
            } else if (waterfall.isGif() && !drawResource) {
                bitmap2 = getGifBitmap();
            }
        }
        // The chosen icon is centred on the photo area.
        if (bitmap2 != null) {
            top = bitmap2.getHeight();
            right = bitmap2.getWidth();
            canvas.drawBitmap(bitmap2, (viewWidth - right) / 2f, (photoRect.bottom - top) / 2f, mainPaint);
        } else if (bitmap2 != null) {
            top = bitmap2.getHeight();
            right = bitmap2.getWidth();
            int bottomPadding = cutted ? getAntiBitmap().getHeight() : 5;
            canvas.drawBitmap(bitmap2, viewWidth - right - sidePadding, photoRect.bottom - top - bottomPadding - sidePadding, mainPaint);
        }
        if (!waterfall.isAdvert()) {
            // Items with more than one image get a 35×20dp counter badge in the photo's
            // bottom-right corner. The number is centred horizontally with its baseline 15dp down.
            if (waterfall.getImageCount() > 1) {
                canvas.save();
                canvas.translate(viewWidth - ConvertUtil.convertDpToPixel(35), photoRect.bottom - ConvertUtil.convertDpToPixel(20));
                Drawable bgDrawable = getResources().getDrawable(R.drawable.bg_waterfall_image_count);
                Rect dstRect = new Rect();
                dstRect.set(0, 0, ConvertUtil.convertDpToPixel(35), ConvertUtil.convertDpToPixel(20));
                bgDrawable.setBounds(dstRect);
                bgDrawable.draw(canvas);
                float txtWidth = countTextPaint.measureText(String.valueOf(waterfall.getImageCount()));
                canvas.drawText(String.valueOf(waterfall.getImageCount()), (ConvertUtil.convertDpToPixel(35) - txtWidth) / 2, ConvertUtil.convertDpToPixel(20) - ConvertUtil.convertDpToPixel(10) / 2, countTextPaint);
                canvas.restore();
            }
        }
        canvas.restore();
        drawY += photoRect.bottom;
    }

    /**
     * Synchronized and guarded by the id, so a result for an item that is no longer bound only
     * triggers a redraw. The ad's message, description and title overwrite the item's title,
     * subtitle and publisher name, which the drawing code then shows.
     */
    private synchronized void applyAdInfo(AdInfo adInfo, long id, int userId) {
        if (waterfall.getInfoId() == id) {
            pictureTarget.loadUrl(adInfo.adImgUrl);
            avatarTarget.loadUrlWithFallback(adInfo.iconUrl, com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
            waterfall.setTitle(adInfo.message);
            waterfall.setSubTitle(adInfo.desc);
            waterfall.getPublisher().name = adInfo.title;
            if (adInterface != null)
                adInterface.recordShow(this, id);
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = super.dispatchTouchEvent(ev);
        if (ev.getAction() != MotionEvent.ACTION_CANCEL) {
            ret |= gestureDetector.onTouchEvent(ev);
        } else {
            gestureListener.onScroll(null, null, 0, 0);
        }
        return ret;
    }

    /**
     * A press with an event sets the pressed flag, records the point and redraws. A call with
     * postInvalidate clears the flag and redraws after the tap timeout. For example, onDown turns
     * the tint on, and a quick tap-up then turns it off one tap timeout later.
     */
    void updatePressState(MotionEvent ev, boolean pressed, boolean postInvalidate) {
        if (ev != null && pressed) {
            this.pressed = true;
            postInvalidate();

            touchPosition[0] = ev.getX();
            touchPosition[1] = ev.getY();
        }

        if (!pressed && !this.pressed) {
            this.pressed = false;
            postInvalidate();
        }

        if (postInvalidate) {
            this.pressed = false;
            postInvalidateDelayed(ViewConfiguration.getTapTimeout());
        }
    }

    /**
     * Drops the icons and image targets, destroys the placeholder, detaches the nine-patch
     * callbacks and destroys the ad provider. The cell should not be drawn again after this.
     */
    public void release() {
        clearBitmaps();
        placeholder.onDestroy();
        multiPhotoBg.setCallback(null);
        frameBg.setCallback(null);
        if (adInterface != null) {
            adInterface.onDestroy();
        }
    }

    /**
     * onDown returns true so the detector keeps getting the rest of the gesture. A fling, scroll
     * or long press only clears the press tint.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            updatePressState(null, false, true);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            updatePressState(e, true, false);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int timeOut = ViewConfiguration.getTapTimeout();
            // A tap shorter than the tap timeout keeps the point recorded at down. A longer tap
            // re-records it from the up event before the tint is cleared.
            if ((e.getEventTime() - e.getDownTime()) < timeOut) {
                updatePressState(e, false, true);
            } else {
                updatePressState(e, true, true);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            updatePressState(null, false, true);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            updatePressState(null, false, true);
            return true;
        }

    };

    @Override
    public void onClick(View v) {
        if (waterfall == null)
            return;
        boolean onFooter = footerRect.contains((int) touchPosition[0], (int) touchPosition[1]) && !isClickBlocked();
        boolean onDelete = deleteRect.contains((int) touchPosition[0], (int) touchPosition[1]);
        if (onFooter) {
            if (showDelete && onDelete) {
                postDeleteEvent();
            } else {
                onContentClick();
            }
        } else {
            openDetail(getContext(), getFromWhere());
        }
        if (waterfall.isAdvert()) {
            int userId = ConvertUtil.stringToInt(waterfall.ownerId, 0);
            AdManager2.getInstance().getAdInstance(userId);
        }
    }

    /**
     * 发送消息删除消息
     */
    private void postDeleteEvent() {
        MessageEvent event = new MessageEvent("event_delete_waterfall_view");
        event.logicId = String.valueOf(waterfall.getInfoId());
        EventBus.getDefault().post(event);
    }

    /**
     * Routes footer taps: groups open by owner id, topics open their detail, funny tests open a
     * function page, code types 1, 6 and 7 open the publisher profile, nearby items open the
     * nearby-user list, and anything else opens the type activity.
     */
    private void onContentClick() {
        if (waterfall.isGroupMessage()) {
            if (waterfall.ownerId != null) {
                GroupOpener.openGroupById(getContext(), waterfall.ownerId);
            }
        } else if (waterfall.isTopicMessage()) {
            openDetail(getContext(), getFromWhere());
        } else if (waterfall.isFunnyTest()) {
            LoochaNavigation.openFunctionPage(getContext(), 8);
        } else if (waterfall.codeType == 1 || waterfall.codeType == 6 || waterfall.codeType == 7) {
            openProfile();
        } else if (waterfall.isNearBy()) {
            Intent intent = new Intent(getContext(), ActNearbyUser.class);
            intent.putExtra("is_show_map", false);
            CampusActivityManager.launchIntent(getContext(), intent);
        } else {
            // News uses its type title, and other items use the publisher name as the title of the
            // type screen.
            String title = waterfall.isNews() ? LoochaNavigation.getTypeTitle(waterfall.getNewsType()) : waterfall.getPublisher().name;
            LoochaNavigation.openTypeActivity((Activity) getContext(), waterfall.getNewsType(), title, String.valueOf(waterfall.getMessageType()), false);
        }
    }

    /**
     * Builds a minimal funny-test element from the waterfall's id, owner, cover and bufData
     * fields. It assumes the element's message content is a FunnyTestContent.
     */
    private void openFunnyTest(Context context, CacheWaterfall waterfall) {
        CacheFunnyTest data = new CacheFunnyTest();
        data.setMessage_id(String.valueOf(waterfall.getInfoId()));
        data.setOwner_id(waterfall.ownerId);
        CacheContent cacheContent = data.getCache_content();
        ((CacheFunnyTest.FunnyTestContent) cacheContent.message_content).testId = waterfall.getBufData().activityId;
        ((CacheFunnyTest.FunnyTestContent) cacheContent.message_content).cover = waterfall.getImage();
        ((CacheFunnyTest.FunnyTestContent) cacheContent.message_content).testUrl = waterfall.getBufData().webLink;
        Intent intent = new Intent(context, ActCampusFunnyTest.class);
        intent.putExtra("cache_element", data);
        CampusActivityManager.launchIntent(context, intent);
    }

    /**
     * Does nothing when the publisher has no id. Tapping the logged-in user's own items opens
     * function page 5, and other publishers open the simple profile.
     */
    private void openProfile() {
        if (!TextUtils.isEmpty(waterfall.getPublisher().userId)) {
            if (LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(waterfall.getPublisher().userId)) {//me
                LoochaNavigation.openFunctionPage(getContext(), 5);
            } else {
                Intent intent = new Intent(getContext(), ActSimpleProfile.class);
                intent.putExtra("cache_user", waterfall.getPublisher());
                CampusActivityManager.launchIntent(getContext(), intent);
            }
        }
    }

    /**
     * Items not of an old message type show an unsupported-version toast and run a forced update
     * check on the shared thread pool instead of opening anything. Otherwise the first matching
     * type branch runs. Branches that launch their own screen return. The rest fill the shared
     * intent, which gets the flow id and code extras at the end.
     */
    public void openDetail(final Context context, int fromWhere) {
        StatisticsAgentUtil.onEvent(context, "E_13_1_1");
        if (!waterfall.isOldMessageType()) {
            ToastHelper.showToastWithDuration(context, R.string.str_version_no_support, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
            UpdateChecker updateChecker = new UpdateChecker(AppUpdateChecker.STATUS_FORCE);
            ThreadPools.getNormalInstance().execute(updateChecker);
            return;
        }
        if (waterfall.isFunnyTest()) {
            openFunnyTest(context, waterfall);
            return;
        }
        Intent intent = new Intent();
        if (waterfall.isNews()) {
            LoochaNavigation.showDebugMessage(String.valueOf(waterfall.getInfoId()));
            StatisticsAgentUtil.onEvent(context, "E_13_1_6");
            intent.setClass(context, ActCampusContentInfoDetail.class);
            CacheNewsContents newsData = new CacheNewsContents();
            newsData.id = String.valueOf(waterfall.getInfoId());
            newsData.setMessageType(waterfall.getMessageType());
            newsData.image_url = waterfall.getImage();
            newsData.setImage_w(waterfall.getImageW());
            newsData.setImage_h(waterfall.getImageH());
            intent.putExtra("cache_element", newsData);
        } else if (waterfall.isAdvert()) {
            StatisticsAgentUtil.onEvent(context, "E_13_1_2");
            int adType = ConvertUtil.stringToInt(waterfall.getBufData().adType);
            if (adInterface != null) {
                boolean handled = adInterface.handleClick(this, waterfall.getInfoId());
                if (handled)
                    return;
            }
            if (adType == 1) {
                LoochaNavigation.openUrl(getContext(), waterfall.getBufData().redirect);
                return;
            }
            if (!TextUtils.isEmpty(waterfall.getBufData().webLink)) {
                intent.setClass(context, ActWebView.class);
                intent.putExtra("intent_url", waterfall.getBufData().webLink);
                CampusActivityManager.launchIntent(getContext(), intent);
                return;
            } else {
                LoochaNavigation.openUrl(getContext(), waterfall.getBufData().redirect);
                return;
            }
        } else if (waterfall.isFallInLove()) {
            StatisticsAgentUtil.onEvent(context, "E_13_1_9");
            SimpleStatisticModel model = new SimpleStatisticModel("LoveFromHome");
            StatisticManager.getInstance().onBegin(model);
            Intent in = new Intent(context, ActNewMain.class);
            in.putExtra("tab_index", 2);
            in.putExtra("friendUserId", waterfall.ownerId);
            in.putExtra("need_refresh_page", true);
            in.putExtra("from_notice", true);
            CampusActivityManager.launchIntent(context, in);
            return;
        } else if (waterfall.isGroupMessage()) {
            LoochaNavigation.showDebugMessage(String.valueOf(waterfall.getInfoId()));
            intent.setClass(context, ActHomeGroupMessageDetail.class);
            CacheSpaceMessage spaceData = new CacheSpaceMessage();
            spaceData.setMessage_id(String.valueOf(waterfall.getInfoId()));
            spaceData.getMessage_content().setThumb_1_w(waterfall.getImageW());
            spaceData.getMessage_content().setThumb_1_h(waterfall.getImageH());
            spaceData.setOwner_id(waterfall.ownerId);
            spaceData.getMessage_content().thumb_1_url = waterfall.getImage();
            intent.putExtra("cache_element", spaceData);
        } else if (waterfall.isPkMessage()) {
            LoochaNavigation.showDebugMessage(String.valueOf(waterfall.getInfoId()));
            StatisticsAgentUtil.onEvent(context, "E_13_1_8");
            CacheSpaceMessage spaceData = new CacheSpaceMessage();
            spaceData.setMessage_id(String.valueOf(waterfall.getInfoId()));
            spaceData.getMessage_content().setThumb_1_w(waterfall.getImageW());
            spaceData.getMessage_content().setThumb_1_h(waterfall.getImageH());
            spaceData.setOwner_id(waterfall.getPublisher().userId);
            intent.setClass(context, ActCampusSpaceChallenge.class);
            intent.putExtra("cache_element", spaceData);
        } else if (waterfall.isDoubleMessage()) {
            LoochaNavigation.showDebugMessage(String.valueOf(waterfall.getInfoId()));
            CacheSpaceMessage spaceData = new CacheSpaceMessage();
            spaceData.setMessage_id(String.valueOf(waterfall.getInfoId()));
            spaceData.getMessage_content().setThumb_1_w(waterfall.getImageW());
            spaceData.getMessage_content().setThumb_1_h(waterfall.getImageH());
            spaceData.setOwner_id(waterfall.getPublisher().userId);
            intent.setClass(context, ActCampusSpaceDouble.class);
            intent.putExtra("cache_element", spaceData);
        } else if (waterfall.isLive()) {
            Intent in = new Intent(getContext(), ActCampusLivePre.class);
            in.putExtra("room_id", waterfall.ownerId);
            CampusActivityManager.launchIntent(getContext(), in);
            return;
        } else if (waterfall.isNearBy()) {
            CacheUser user = waterfall.getNearByUser();
            Intent in = new Intent(getContext(), ActSimpleProfile.class);
            in.putExtra("cache_user", user);
            CampusActivityManager.launchIntent(getContext(), in);
            return;
        } else if (fromWhere == 0 && waterfall.isActivity()) {
            openGroup(context, waterfall.ownerId);
            return;
        } else if (fromWhere == 0 && waterfall.isToptenActivity()) {
            return;
        } else if (fromWhere == 0 && waterfall.isTemplateActivity()) {
            String temp = waterfall.getBufData().activityId;
            if (!String.valueOf(0).equals(temp)) {
                openTemplate(context, String.valueOf(waterfall.getPublisher().userId), temp);
            }
            return;
        } else if (waterfall.isWebMessage()) {
            LoochaNavigation.showDebugMessage(String.valueOf(waterfall.getInfoId()));
            intent.setClass(context, ActCampusWebSpaceDetail.class);
            CacheSpaceMessage webSpace = new CacheSpaceMessage();
            webSpace.setMessage_id(String.valueOf(waterfall.getInfoId()));
            webSpace.setOwner_id(waterfall.getPublisher().userId);
            webSpace.getMessage_content().web_link = waterfall.getBufData().webLink;
            intent.putExtra("cache_element", webSpace);
        } else if (waterfall.isFromSchoolmate()) {
            // Schoolmate items open through CampusActivityManager, with a key built from
            // "activity," and the activity id.
            String mKey = "activity," + waterfall.getBufData().activityId;
            CampusActivityManager.openMessageDetail(getContext(), waterfall.getMessageType(), waterfall.spaceType, String.valueOf(waterfall.getInfoId()),
                    waterfall.getPublisher().userId, String.valueOf(waterfall.getInfoId()), waterfall.getImage(), waterfall.getImageW(),
                    waterfall.getImageH(), waterfall.getBufData().webLink, -1, waterfall.getPublisher().userId, false,
                    waterfall.isSchoolTopic(fromHomeHot), waterfall.getBufData().activityId, mKey);
            return;
        } else {
            if (waterfall.isBallMessage()) {
                intent.setClass(context, ActCampusSpaceDetail.class);
            } else {
                StatisticsAgentUtil.onEvent(context, "E_13_1_1");
                intent.setClass(context, ActCommonDetail.class);
            }
            // Ball messages open the space detail with a ball title, and all other items open the
            // common detail. fromWhere 0 or 1 marks the screen as opened from the home space.
            intent.putExtra("is_home_space", fromWhere == 0 || fromWhere == 1);
            if (waterfall.isBallMessage())
                intent.putExtra("title", context.getString(R.string.message_boll));
            LoochaNavigation.showDebugMessage(String.valueOf(waterfall.getInfoId()));
            CacheSpaceMessage spaceData = new CacheSpaceMessage();
            spaceData.setMessage_id(String.valueOf(waterfall.getInfoId()));
            spaceData.setOwner_id(waterfall.ownerId);
            SpaceContent spaceContent = spaceData.getMessage_content();
            spaceContent.thumb_1_url = waterfall.getImage();
            spaceContent.setThumb_1_w(waterfall.getImageW());
            spaceContent.setThumb_1_h(waterfall.getImageH());
            intent.putExtra("cache_element", spaceData);

        }

        // The waterfall id is parsed to an int for flowId, and the news type is sent as a string
        // code.
        intent.putExtra("flowId", ConvertUtil.stringToInt(waterfall.getId()));
        intent.putExtra("code", String.valueOf(waterfall.getNewsType()));
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    /**
     * Cancels both image loads and unbinds the item, so the next bindWaterfall never takes the
     * same-id shortcut. It also hides the video view. onDraw needs a new bind before it runs
     * again.
     */
    public void clear() {
        pictureTarget.clearTarget();
        avatarTarget.clearTarget();
        waterfall = null;
        descLayout = null;
        microVideoView.setVisibility(INVISIBLE);
    }

    /**
     * Holds the cell weakly so a pending ad request does not keep it alive. Results are applied
     * only while the cell still shows the same info id, because recycled cells rebind to other
     * items.
     */
    static class AdLoadCallback implements AdLoadListener {

        WeakHolder<WaterFallCell> cellRef;
        private int adOwnerId;

        public AdLoadCallback(WaterFallCell cell, int adOwnerId) {
            this.cellRef = new WeakHolder<>(cell);
            this.adOwnerId = adOwnerId;
        }

        @Override
        public void onAdLoadSuccess(AdInfo adInfo, long id) {
            if (cellRef.get() != null && cellRef.get().waterfall != null && cellRef.get().waterfall.getInfoId() == id) {
                cellRef.get().applyAdInfo(adInfo, id, adOwnerId);
            }
        }

        /**
         * setDefaultPic makes its own id check. Nulling adInterface for the current item makes
         * openDetail skip the provider's click handling.
         */
        @Override
        public void onAdLoadFail(long id) {
            if (cellRef.get() != null) {
                cellRef.get().setDefaultPic(id);
                if (cellRef.get().waterfall != null && cellRef.get().waterfall.getInfoId() == id)
                    cellRef.get().adInterface = null;
            }
        }
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    /**
     * Java precedence groups this as (clickType 1 and codeType 0) or fall-in-love or advert.
     * Fall-in-love items and adverts are always blocked, whatever the click type.
     */
    private boolean isClickBlocked() {
        return clickType == 1 && waterfall.codeType == 0 || waterfall.isFallInLove() || waterfall.isAdvert();
    }

    public int getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
    }

    /**
     * Drops only some of the cached icons and the two targets' bitmaps. The others stay, and the
     * getters reload the dropped ones on the next draw.
     */
    public void clearBitmaps() {
        likeBitmap = null;
        commentBitmap = null;
        vBitmap = null;
        pictureTarget.clearTarget();
        avatarTarget.clearTarget();
        pkBitmap = null;
        verifiedBitmap = null;
        antiBitmap = null;
    }

    /**
     * A Glide target that keeps the latest bitmap, whether placeholder, error or result, and draws
     * it on request. It holds the view weakly and invalidates it when something changes. Avatar
     * mode turns off the fade-in and the fitted drawing of error images.
     */
    public static class CellImageTarget extends SimpleTarget<Bitmap> {

        public boolean failed;
        private Bitmap bitmap;
        private final WeakReference<View> viewRef;
        private String currentUrl;
        private final Paint paint;

        /**
         * The profile size, used as the square decode size for avatar loads.
         */
        private final int size;
        private long fadeStartTime;
        private final boolean avatarMode;

        public CellImageTarget(View view, boolean avatarMode) {
            viewRef = new WeakReference<View>(view);
            this.avatarMode = avatarMode;
            this.size = view.getResources().getDimensionPixelSize(R.dimen.grid_profile_size);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                    | Paint.DITHER_FLAG);
        }

        private void invalidateView() {
            if (viewRef != null && viewRef.get() != null)
                viewRef.get().invalidate();
        }

        /**
         * Non-avatar results start fully transparent and record the time. drawInto fades them in
         * from there.
         */
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
            if (resource != null) {
                if (!avatarMode) {
                    fadeStartTime = SystemClock.uptimeMillis();
                    paint.setAlpha(0);
                }
                this.bitmap = resource;
                invalidateView();
            }
        }

        public Bitmap getBitmap() {
            return this.bitmap;
        }

        /**
         * Marks the load as failed and shows the error drawable when it is a plain bitmap. Failed
         * non-avatar bitmaps are then fitted instead of stretched.
         */
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            failed = true;
            if (errorDrawable instanceof BitmapDrawable) {
                this.bitmap = ((BitmapDrawable) errorDrawable).getBitmap();
                invalidateView();
            }
        }

        @Override
        public void onLoadStarted(Drawable placeholderDrawable) {
            super.onLoadStarted(placeholderDrawable);
            if (placeholderDrawable instanceof BitmapDrawable) {
                this.bitmap = ((BitmapDrawable) placeholderDrawable).getBitmap();
                invalidateView();
            }
        }

        /**
         * Returns true whenever any bitmap is present, including a placeholder or error image, so
         * the caller only draws its loading state while nothing is held.
         */
        public boolean drawInto(Canvas canvas, Rect dst) {
            boolean loadSuccess = false;
            if (this.bitmap != null) {
                loadSuccess = true;
                // Fits the error image inside dst without enlarging it, and centres it. For
                // example, 100×80 into 360×480 gives ratios 3.6 and 6, capped to 1, so it is drawn
                // at its own size offset by 130, 200.
                if (failed && !avatarMode) {
                    float w = bitmap.getWidth();
                    float h = bitmap.getHeight();
                    float dw = dst.width();
                    float dh = dst.height();
                    float wratio = dw / w, hratio = dh / h;
                    float ratio = Math.min(wratio, hratio);
                    if (ratio > 1)
                        ratio = 1;
                    float dx = (dw - w * ratio) / 2, dy = (dh - h * ratio) / 2;

                    Matrix m = new Matrix();
                    m.postScale(ratio, ratio);
                    m.postTranslate(dx, dy);

                    canvas.drawBitmap(bitmap, m, paint);
                } else {
                    // Alpha equals the milliseconds since the result arrived, capped at 255, so
                    // the fade lasts about a quarter second. For example, at 100ms the alpha is
                    // 100 and the view is invalidated again until it reaches 255.
                    int level = paint.getAlpha();
                    if (level != 255) {
                        level = (int) ((SystemClock.uptimeMillis() - fadeStartTime) * 255 / 255);
                        if (level > 255)
                            level = 255;
                        paint.setAlpha(level);
                    }
                    canvas.drawBitmap(bitmap, null, dst, paint);
                    if (level != 255)
                        invalidateView();
                }
            }
            return loadSuccess;
        }

        /**
         * Always clears and reloads, even for the same resource id, because clearTarget resets
         * currentUrl.
         */
        public void loadResource(int id) {
            clearTarget();
            if (viewRef.get() != null)
                Glide.with(viewRef.get().getContext()).load(Integer.valueOf(id)).asBitmap().into(this);
        }

        /**
         * Glide.clear cancels this target's pending request, so a slow earlier load cannot land
         * after a new one starts. Resetting currentUrl makes the next load run.
         */
        public void clearTarget() {
            this.bitmap = null;
            failed = false;
            currentUrl = null;
            Glide.clear(this);
        }

        /**
         * An unchanged URL is skipped, except that an empty URL with a fallback id reloads the
         * fallback resource. New URLs load as a square of the profile size, with the fallback as
         * placeholder and error image, and with rounded corners.
         */
        public void loadUrlWithFallback(String url, int id) {
            if (!TextUtils.equals(currentUrl, url)) {
                clearTarget();
                currentUrl = url;
                int dimen = viewRef.get().getResources().getDimensionPixelSize(R.dimen.grid_profile_size) / 2;
                if (viewRef.get() != null)
                    Glide.with(viewRef.get().getContext()).load(FileUtils.getDownloadUrl(url)).asBitmap().placeholder(id).error(id)
                            .override(size, size).dontAnimate()
                            .transform(new RoundedCornersTransformation(viewRef.get().getContext(), ConvertUtil.convertDpToPixel(dimen), 0))
                            .into(this);
            } else if (TextUtils.isEmpty(url) && id != 0 && viewRef.get() != null) {
                Glide.with(viewRef.get().getContext()).load(Integer.valueOf(id)).asBitmap().into(this);
            }
        }

        /**
         * Unchanged URLs are skipped. New ones decode at most half the screen size in each
         * dimension, with a fixed load-failure image. Alpha is reset to opaque until a result
         * arrives and starts the fade.
         */
        public void loadUrl(String url) {
            if (!TextUtils.equals(currentUrl, url)) {
                clearTarget();
                currentUrl = url;
                paint.setAlpha(255);
                int halfSW = LoochaApplication.getScreenWidth() / 2;
                int halfSH = LoochaApplication.getScreenHeight() / 2;
                if (viewRef.get() != null)
                    Glide.with(viewRef.get().getContext()).load(FileUtils.getDownloadUrl(url)).asBitmap()
                            .override(halfSW, halfSH).dontAnimate()
                            .error(com.teltano.loochadroid.vr.R.drawable.ic_campus_waterfall_item_load_failure).into(this);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return showMenu(v);
    }

    /**
     * Builds a CacheSpaceMessage from the item and publisher, and passes it with the user, the
     * message id and the classify type as extras. News gets an empty action set. Other items get
     * the base set plus classify, for non-web items, and either set-hot or a hot-removal action,
     * depending on the view.
     */
    public boolean showMenu(final View v) {
        boolean showMenu = canShowMenu();
        if (showMenu) {
            if (menuDialog == null)
                menuDialog = new AdminActionMenu();
            final CacheUser publisher = waterfall.getPublisher();
            CacheSpaceMessage message = new CacheSpaceMessage();
            message.setMessage_id(String.valueOf(waterfall.getInfoId()));
            message.setMessage_type(waterfall.getMessageType());
            message.setOwner_id(waterfall.ownerId);
            CachePublisher messagePublisher = message.getPublisher();
            messagePublisher.publisher_id = publisher.userId;
            messagePublisher.publisher_avatar = publisher.avatar;
            messagePublisher.publisher_name = publisher.name;
            Intent in = new Intent();
            in.putExtra("cache_element", message);
            in.putExtra("cache_user", publisher);
            in.putExtra("message_id", String.valueOf(waterfall.getInfoId()));
            in.putExtra("type", String.valueOf(SmallClassify.getSmallClassifyType(message.getMessage_type())));
            EnumSet<AdminAction> actions;
            if (!waterfall.isNews()) {
                actions = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE, AdminAction.USER_FORBID, AdminAction.ACCOUNT_FORBID,
                        AdminAction.FUNCTION_FORBID, AdminAction.USER_VIEW, AdminAction.REMOVE_SPACE_FROM_HOME);
                if (!waterfall.isWebMessage()) {
                    actions.add(AdminAction.SCHOOLMATE_SELECT_TYPE); // 非链接动态 可以设置分类
                }
                if (!fromHomeHot) {
                    actions.add(AdminAction.SET_SPACE_TO_HOT); // 非校园热点下的瀑布流  可以设置校园热点
                } else if (!waterfall.isNearBy() && !waterfall.isFallInLove() && !waterfall.isLive()) {
                    // For items from the hot view, an activity id equal to one of the three listed
                    // values offers removal from hot. Any other id offers theme-essence removal
                    // and passes that id as classify_id.
                    if (TextUtils.equals(waterfall.getBufData().activityId, "3003")
                            || TextUtils.equals(waterfall.getBufData().activityId, "0")
                            || TextUtils.equals(waterfall.getBufData().activityId, "-1")) {
                        actions.add(AdminAction.DELETE_SPACE_TO_HOT);
                    } else {
                        actions.add(AdminAction.SET_THEME_ESSENCE_REMOVE);
                        in.putExtra("classify_id", waterfall.getBufData().activityId);
                    }
                    in.putExtra("cancel_hot", true);
                }
            } else
                actions = AdminActionMenu.fromActions();
            menuDialog.show(getContext(), waterfall.isNews() ? null : waterfall.getMenuOption(), actions, null, in);
        }
        return showMenu;
    }

    /**
     * In the hot view, live, advert, nearby and fall-in-love items never show the menu. Otherwise
     * an ad build or the item's own menu option check allows it.
     */
    protected boolean canShowMenu() {
        if (fromHomeHot) {
            if (waterfall.isLive() || waterfall.isAdvert() || waterfall.isNearBy() || waterfall.isFallInLove()) {//校园热点，直播，广告，附近的人，一眼深情，不显示菜单
                return false;
            }
        }
        return LoochaNavigation.isAdVersion() || waterfall.checkMenuOption();
    }

    /**
     * An empty group id opens nothing.
     */
    private static void openGroup(Context context, String gid) {
        if (!TextUtils.isEmpty(gid)) {
            Intent intent = new Intent(context, ActCampusYoungPre.class);
            intent.putExtra("group_Id", gid);
            CampusActivityManager.launchIntent(context, intent);
        }
    }

    /**
     * An empty template id opens nothing. The group id extra is always "0".
     */
    private static void openTemplate(Context context, String uid, String tid) {
        if (!TextUtils.isEmpty(tid)) {
            Intent in = new Intent(context, ActCampusTemplatePre.class);
            in.putExtra("_activities_info", tid);
            in.putExtra("from_activity_home", false);
            in.putExtra("userId", uid);
            in.putExtra("group_Id", "0");
            CampusActivityManager.launchIntent(context, in);
        }
    }

}
