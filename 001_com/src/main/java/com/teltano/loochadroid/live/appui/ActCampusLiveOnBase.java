/*
 * Runs the live-room screen. onCreate builds the layout, finds the views in initViews, then takes
 * the room presenter from LivePresenterProvider and registers the silence-looker and comment
 * presenters as its sub-presenters. The presenter drives the screen through the LiveRoomView
 * callbacks (showChats, showChat, showBonus, showGiftResult and others), and user actions go back
 * to it through click, touch and comment-view listeners. Much of the behaviour depends on the host
 * flag, the hook methods isStreaming, isPaused, createPresenter and getPublishLayoutRes, the
 * surface hooks, and the recommend dialog created on first use. initViews must run before the
 * presenter is wired, because it creates the views the sub-presenters come from.
 */
package com.teltano.loochadroid.live.appui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheLiveGift;
import com.teltano.loochadroid.campuscloud.CampusApplication;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.ui.control.SilenceLookerSelectView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.helper.LivePresenterProvider;
import com.teltano.loochadroid.live.model.server.VideoBonus;
import com.teltano.loochadroid.live.model.server.VideoChat;
import com.teltano.loochadroid.live.model.server.VideoRoom;
import com.teltano.loochadroid.live.mvp.presenter.LiveRoomPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveRoomView;
import com.teltano.loochadroid.live.mvp.view.ScreenLiveAnimView;
import com.teltano.loochadroid.live.mvp.view.impl.LiveCommentView;
import com.teltano.loochadroid.live.mvp.view.impl.LiveGiftShowView;
import com.teltano.loochadroid.live.mvp.view.impl.MediaPrepareView;
import com.teltano.loochadroid.live.mvp.view.impl.MutilHumanView;
import com.teltano.loochadroid.live.mvp.view.impl.RecommendLiveDialog;
import com.teltano.loochadroid.live.mvp.view.impl.WinningDialog;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.LiveSurfaceView;
import com.teltano.loochadroid.ui.view.LovingHeartView;
import com.teltano.loochadroid.ui.view.WaveView;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.LiveUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 观看直播
 */
public class ActCampusLiveOnBase extends ActSlidingBase<LiveRoomPresenter<LiveRoomView>> implements
        View.OnClickListener, View.OnTouchListener, LiveRoomView, LiveCommentView.LiveActionListener,
        LovingHeartView.HeartCountListener {
    private static final String TAG = ActCampusLiveOnBase.class.getSimpleName();
    LoadableImageView avatarImage;
    TextView nameText;
    TextView countText;
    TextView attentionText;
    TextView onlineCountText;
    TextView contributionText;
    View ownerContributionView;
    ListView commentListView;
    CommentAdapter commentAdapter;
    LiveGiftShowView giftShowView;
    MediaPrepareView mediaPrepareView;
    protected SurfaceTexture surfaceTexture;
    View guideBgView;
    LoadableImageView mainImage;
    View comeAcrossCover;
    TextView currentRateText;

    protected ViewStub liveViewStub;
    ImageView onceBackButton;


    protected ViewStub waveClickStub;
    protected LoadableImageView waveClickImage;
    protected WaveView waveView;
    protected TextView waveTimeText;
    protected Animation waveDownAnim;
    protected Animation waveUpAnim;
    protected WinningDialog winningDialog;

    protected ScreenLiveAnimView screenLiveAnimView;

    /**
     * Set by requestExit on its first host call, so a second request finishes the activity instead
     * of calling the presenter again.
     */
    protected boolean exitRequested;
    /**
     * Built on the first back press that shows it, then reused; its cancelable flag is fixed at
     * build time.
     */
    protected CustomDialog exitDialog;
    private SilenceLookerSelectView silenceLookerSelectView;
    private LovingHeartView lovingHeartView;
    /**
     * The platform's scaled touch slop, read in initViews. onTouchEvent uses it to tell a real
     * horizontal drag from jitter.
     */
    private int touchSlop;

    /**
     * Stored by showGiftResult and read later by showCoverImage, so a subclass can show the cover
     * again without the URL being passed in.
     */
    private String coverUrl;

    {
        // The instance initializer runs before any constructor body and gives the final
        // swipeThreshold below its only value, 100 px, and turns sliding on. Assigning a field
        // declared further down is legal here because it is a plain assignment.
        swipeThreshold = 100;
        slideEnabled = true;
    }

    /**
     * Horizontal distance in pixels that separates a short drag from a full swipe when
     * onTouchEvent decides where the content layout snaps.
     */
    private final int swipeThreshold;
    /**
     * On ACTION_DOWN both hold the press x. Each ACTION_MOVE then overwrites downX with the latest
     * x, while currentX keeps the start. At release, downX - currentX is therefore the total
     * finger travel, and a positive value means the finger moved right.
     */
    int downX, currentX;
    protected RecommendLiveDialog recommendDialog;
    ViewGroup contentLayout;
    LiveCommentView commentView;
    MutilHumanView humanView;
    RelativeLayout lineLayout;
    private boolean slideEnabled;
    /**
     * initViews sets this to true through setHost. It decides isPlaying, the exit flow, whether
     * the cover image shows, and who may click comment names.
     */
    boolean host = false;
    protected LiveSurfaceView surfaceView = null;


    /**
     * Created while the activity is constructed, so delayed runnables such as the wave hide and
     * the firstLoad reset run on that thread's looper.
     */
    protected Handler handler = new Handler();

    /**
     * Stays true until five seconds after the first showChats call. Until then new chats do not
     * auto-scroll the list.
     */
    private boolean firstLoad = true;

    /**
     * Subclass hook for the body layout. onCreate calls it before initViews so every findViewById
     * there resolves against this layout.
     */
    protected void initLayout() {
        setBodyLayout(R.layout.layout_live_on);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        initLayout();
        initViews();
        LiveRoomPresenter mPresenter = createPresenter();
        setPresenter(mPresenter);
        getPresenter().addSubPresenter(silenceLookerSelectView.getPresenter());
        getPresenter().addSubPresenter(commentView.getPresenter());
        commentView.setSendGiftListener(getPresenter());
        giftShowView.setOnGiftAnimationListener(getPresenter());
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Inflates the wave-click group the first time it is needed, then hides it for a null or
     * disabled bonus. Otherwise it applies the bonus image and colour and passes the parsed times
     * to showTimeRange, which decides visibility.
     */
    @Override
    public void showBonus(VideoBonus bonus) {
        //show wave click group
        if (isStreaming()) {
            // The stub is inflated only once. After that, setVisibility on the stub applies to the
            // inflated view, which is how later calls show and hide the group.
            if (waveClickStub == null) {
                waveClickStub = (ViewStub) findViewById(R.id.id_livewave_click_group);
                waveClickStub.setLayoutResource(R.layout.layout_livewave_click_stub);
                View view = waveClickStub.inflate();
                if (view != null) {
                    waveClickImage = (LoadableImageView) view.findViewById(R.id.id_livewave_click_image);
                    waveView = (WaveView) view.findViewById(R.id.id_livewave_click_wave);
                    waveTimeText = (TextView) view.findViewById(R.id.id_livewave_click_time);
                    waveClickImage.setOnTouchListener(this);
                    // With fill-after set, the pressed and released transforms stay in place after
                    // each animation ends instead of jumping back.
                    waveDownAnim = AnimationUtils.loadAnimation(this, R.anim.anim_livewave_click_down);
                    waveDownAnim.setFillAfter(true);
                    waveUpAnim = AnimationUtils.loadAnimation(this, R.anim.anim_livewave_click_up);
                    waveUpAnim.setFillAfter(true);
                }
            }
            if (bonus == null || !bonus.enable()) {
                waveClickStub.setVisibility(View.GONE);
                return;
            }
            waveClickImage.load(bonus.img);
            // This default is kept when bonus.color is empty or fails to parse; Color.parseColor
            // throws IllegalArgumentException on bad input, and the catch swallows it.
            int color = Color.parseColor("#fffc00");
            try {
                if (!TextUtils.isEmpty(bonus.color))
                    color = Color.parseColor(bonus.color);
            } catch (Exception e) {
                e.printStackTrace();
            }
            waveView.setColor(color);
            // The bonus carries its times as strings. They are converted here and compared against
            // the current time in showTimeRange.
            long startTime = ConvertUtil.stringToLong(bonus.startTime);
            long endTime = ConvertUtil.stringToLong(bonus.endTime);
            long showTime = ConvertUtil.stringToLong(bonus.showTime);
            showTimeRange(startTime, endTime, showTime, bonus.isShowCountdown());
        }
    }

    /**
     * Decides the wave group from the current time. Before showTime the group is hidden. From
     * showTime on it is visible, and with the countdown on it shows time-to-start before
     * startTime, hides the label between start and end, and after endTime shows the end label and
     * hides the group one second later. Example: showTime 1000, startTime 5000, now 2500 gives a
     * 2.5 s "start" label. It does nothing until showBonus has inflated the stub.
     */
    @Override
    public void showTimeRange(final long startTime, long endTime, long showTime, boolean showCountdown) {
        if (isStreaming()) {
            //show wave click group
            if (waveClickStub != null) {
                // The current time comes from SntpTimeService rather than the device clock.
                long currentTime = SntpTimeService.getInstance().getCurrentTime();
                if (currentTime >= showTime) {
                    if (showCountdown) {
                        if (startTime > currentTime) {
                            long spanTime = startTime - currentTime;
                            // A remaining span under one second is shown as a fixed one-second
                            // label rather than formatted.
                            if (spanTime >= DateUtils.SECOND_IN_MILLIS) {
                                waveTimeText.setText(getString(R.string.str_livewave_time_start, DateUtil.formatDurationLocalized(spanTime)));
                            } else {
                                waveTimeText.setText(getString(R.string.str_livewave_time_start, getString(com.teltano.loochadroid.R.string.format_duration_second, String.valueOf(1))));
                            }
                            waveTimeText.setVisibility(View.VISIBLE);
                        } else {
                            if (currentTime > endTime) {
                                waveTimeText.setText(getString(R.string.str_livewave_time_end));
                                waveTimeText.setVisibility(View.VISIBLE);
                                // The delay keeps the end label on screen for one second before
                                // the whole group disappears.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        waveClickStub.setVisibility(View.GONE);
                                    }
                                }, 1000);
                            } else {
                                waveTimeText.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        waveTimeText.setVisibility(View.GONE);
                    }
                    waveClickStub.setVisibility(View.VISIBLE);
                } else {
                    waveClickStub.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the message in a WinningDialog created on first use and reused afterwards. A touch
     * outside does not dismiss it.
     */
    @Override
    public void showToast(String message) {
        if (winningDialog == null) {
            winningDialog = new WinningDialog(this);
            winningDialog.setCanceledOnTouchOutside(false);
        }
        winningDialog.setMessage(message);
        winningDialog.show();
    }

    /**
     * showBonus and showTimeRange do nothing unless this returns true; this base version always
     * returns true.
     */
    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public void stopPlayer() {

    }


    /**
     * A press on the wave image starts the wave and the press-down animation. Release or cancel
     * stops the wave, plays the release animation and asks the presenter to showViewers. Returning
     * true for this image claims the whole gesture, which is needed for the UP event to arrive
     * after DOWN; touches on any other view return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean onTouch = false;
        if (v.getId() == R.id.id_livewave_click_image) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    waveView.startWave();
                    waveClickImage.clearAnimation();
                    waveClickImage.startAnimation(waveDownAnim);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    waveView.stopWave();
                    waveClickImage.clearAnimation();
                    waveClickImage.startAnimation(waveUpAnim);
                    getPresenter().showViewers();
                    break;
            }
            onTouch = true;
        }
        return onTouch;
    }

    /**
     * Reports the host flag, which is read when the exit dialog is built and when comment name
     * colours are chosen.
     */
    @Override
    public boolean isPlaying() {
        return host;
    }


    /**
     * Default presenter comes from the LivePresenterProvider singleton; subclasses can return
     * another.
     */
    protected LiveRoomPresenter<LiveRoomView> createPresenter() {
        return LivePresenterProvider.getInstance().getRoomPresenter();
    }

    /**
     * onSurfaceReady is called when the texture becomes available, after surfaceTexture is stored.
     * The return value of shouldReleaseSurface becomes onSurfaceTextureDestroyed's answer; false
     * means TextureView will not release the SurfaceTexture itself.
     */
    protected void onSurfaceReady () {}
    protected boolean shouldReleaseSurface() { return false; }

    /**
     * Finds the views and wires their listeners. The publish stub is inflated before the surface
     * view lookup, and that lookup may return null, hence the check. setHost runs only after the
     * views it touches exist.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initViews() {
        lineLayout = (RelativeLayout) findViewById(com.teltano.loochadroid.R.id.id_temp_line1);

        liveViewStub = (ViewStub) findViewById(R.id.id_live_view_stub);

        inflatePublishView();

        surfaceView = (LiveSurfaceView) findViewById(com.teltano.loochadroid.vr.R.id.id_content);
        if (surfaceView != null) {
            surfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    surfaceTexture = surface;
                    onSurfaceReady();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    // Size changes are passed to the surface view as its new display size.
                    surfaceView.setDisplayChanged(new Point(width, height));
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return shouldReleaseSurface();
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        }
        mainImage = (LoadableImageView) findViewById(R.id.id_main_image);
        comeAcrossCover = findViewById(R.id.id_come_across_cover);
        guideBgView = findViewById(R.id.id_guid_bg);
        // The guide background is forced to the full screen size taken from CampusApplication,
        // whatever the layout declared.
        ViewGroup.LayoutParams lp = guideBgView.getLayoutParams();
        CampusApplication app = CampusApplication.getInstance();
        lp.height = app.getScreenHeight();
        lp.width = app.getScreenWidth();
        guideBgView.setLayoutParams(lp);
        humanView = (MutilHumanView) findViewById(R.id.id_live_mutilhuman);
        commentView = (LiveCommentView) findViewById(R.id.id_live_commentview);
        giftShowView = (LiveGiftShowView) findViewById(R.id.id_name_region);
        avatarImage = (LoadableImageView) findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
        nameText = (TextView) findViewById(com.teltano.loochadroid.vr.R.id.id_name);
        countText = (TextView) findViewById(com.teltano.loochadroid.vr.R.id.id_count);
        attentionText = (TextView) findViewById(R.id.id_attention);
        ownerContributionView = findViewById(R.id.id_live_owner_contribution);
        contributionText = (TextView) findViewById(R.id.id_contribution);
        ownerContributionView.setOnClickListener(this);
        onlineCountText = (TextView) findViewById(R.id.id_live_online_count);
        commentListView = (ListView) findViewById(R.id.id_list_view);
        contentLayout = (ViewGroup) findViewById(R.id.id_cover_layout);
        currentRateText = (TextView) findViewById(R.id.id_current_rate);

        onceBackButton = (ImageView) findViewById(com.teltano.loochadroid.college.R.id.id_once_back);
        onceBackButton.setOnClickListener(this);
        onceBackButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The rate text is only left visible in debug builds.
        if (!LoochaApplication.IS_DEBUG && currentRateText != null) {
            currentRateText.setVisibility(View.GONE);
        }

        attentionText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        onlineCountText.setOnClickListener(this);
        humanView.setOnClickListener(this);
        commentView.setListener(this);
        // Both objects are created here because onCreate attaches the silence-looker presenter
        // right after initViews returns.
        silenceLookerSelectView = new SilenceLookerSelectView(this);
        commentAdapter = new CommentAdapter(this);
        commentListView.setAdapter(commentAdapter);
        // Pressing the comment list hides the keyboard and panels. When isPaused() is true,
        // releasing adds a heart; that is the same condition under which lovingHeartView is
        // assigned below. Returning false lets the list still scroll.
        commentListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                    commentView.hidePanels();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isPaused()) {
                        lovingHeartView.addHeart(true);
                    }
                }
                return false;
            }
        });

        // Must follow the lookups above, since setHost touches commentView,
        // silenceLookerSelectView and attentionText.
        setHost(true);
        // Treats layout changes as keyboard changes. If the bottom edge moved down, the keyboard
        // is assumed closed and the overlay controls come back. If the bottom is above screen
        // height plus LoochaCookie.getPenalty() minus 100 dp, they are hidden. Example: height
        // 1920, penalty 0 and 100 dp = 300 px give a limit of 1620, so a bottom of 1000 hides
        // them.
        contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {


            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom > oldBottom) {
                    hideKeyboard();
                    commentView.hidePanels();
                    onceBackButton.setVisibility(View.VISIBLE);
                    lineLayout.setVisibility(View.VISIBLE);
                    if (humanView.getVisibility() == View.INVISIBLE) {
                        humanView.setVisibility(View.VISIBLE);
                    }
                    if (onlineCountText.getVisibility() == View.INVISIBLE) {
                        onlineCountText.setVisibility(View.VISIBLE);
                    }
                } else if(bottom < CampusApplication.getInstance().getScreenHeight() + LoochaCookie.getPenalty() - ConvertUtil.convertDpToPixel(100F)){
                    lineLayout.setVisibility(View.INVISIBLE);
                    humanView.setVisibility(View.INVISIBLE);
                    onceBackButton.setVisibility(View.INVISIBLE);
                    onlineCountText.setVisibility(View.INVISIBLE);
                }
            }
        });
        contentLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mediaPrepareView = (MediaPrepareView) findViewById(R.id.id_live_on_media_loading);
        // The heart view is only set up for hosts or paused playback; every other use checks it
        // for null or sits behind the same isPaused() test.
        if (host || isPaused()) {
            lovingHeartView = (LovingHeartView) findViewById(R.id.id_live_light);
            lovingHeartView.setVisibility(View.VISIBLE);
            lovingHeartView.setListener(this);
        }

        screenLiveAnimView = (ScreenLiveAnimView) findViewById(R.id.id_screen_live_anim);

        touchSlop = ViewConfiguration.get(this).
                getScaledTouchSlop();
        LiveUtils.init();
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    /**
     * Forwards the target count and interval to the heart view when it exists, and otherwise does
     * nothing.
     */
    @Override
    public void showProgress(long totalTime, int progress) {
        if (lovingHeartView != null) {
            lovingHeartView.setTargetNum(progress);
            lovingHeartView.setTimeInterval(totalTime);
        }
    }



    /**
     * The stub's layout comes from getPublishLayoutRes, so a subclass changes the publish area by
     * overriding that method.
     */
    private void inflatePublishView() {
        if (liveViewStub != null) {
            liveViewStub.setLayoutResource(getPublishLayoutRes());
            liveViewStub.inflate();
        }
    }


    @Override
    public void onCapture() {

    }


    @Override
    public void onFlashToggle() {

    }

    /**
     * The comment view's share action is routed to the presenter's unfollowAnchor.
     */
    @Override
    public void onShare() {
        getPresenter().unfollowAnchor();
    }


    /**
     * Ignored while the media view reports it is still preparing.
     */
    @Override
    public void onSetting() {
        if (!mediaPrepareView.isPreparing()) {
            getPresenter().sendGift();
        }
    }

    @Override
    public void onBack() {
        this.finish();
    }

    @Override
    public void onBeautyToggle(boolean beautyOn) {

    }


    protected int getPublishLayoutRes() {
        return R.layout.layout_live_publish_contain;
    }


    /**
     * The back button is hidden while the gift panel is open and shown again when the panel
     * closes.
     */
    @Override
    public void onGiftPanelHide() {
        onceBackButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGiftPanelShow() {
        onceBackButton.setVisibility(View.INVISIBLE);
    }

    public void hideMediaLoading() {
        mediaPrepareView.stopAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A zero count is skipped, as is everything when no heart view was set up.
     */
    @Override
    public void setBonusCount(int donateGiftNum) {
        if (lovingHeartView != null && donateGiftNum != 0) {
            lovingHeartView.scheduleHearts(donateGiftNum);
        }
    }

    @Override
    public MediaStreamingManager getStreamingManager () {
        return null;
    }
    @Override
    public String getLiveRoomId() {
        return getPresenter().getRoomId();
    }

    /**
     * For a host, the first request calls followAnchor and marks the request as made. A later
     * request, or any request from a non-host, finishes the activity.
     */
    protected void requestExit() {
        if (host && !exitRequested) {
            getPresenter().followAnchor();
            exitRequested = true;
        } else {
            finish();
        }
    }

    /**
     * Back first closes any open comment panel. Otherwise it shows the leave-room confirmation
     * unless it is already showing; because && binds tighter than ||, the test is true when the
     * dialog is absent or built but hidden. Confirming calls onBack, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        StatisticsAgentUtil.onEvent(this, "E_39_2_11");
        if (commentView.isPanelShown()) {
            commentView.hidePanels();
        } else if (exitDialog != null && !exitDialog.isShowing() || exitDialog == null) {
            if (exitDialog == null) {
                exitDialog = new CustomDialog.Builder(this)
                        .setTextContentRes(R.string.sure_to_leave_live_room)
                        .setPositiveButtonRes(com.teltano.loochadroid.vr.R.string.string_campus_confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBack();
                                    }
                                })
                        .setNegativeButtonRes(R.string.string_campus_cancel, null)
                        .setCancelable(!isPlaying())
                        .build();
            }
            exitDialog.show();
        }
    }

    /**
     * Routes header and overlay clicks to the presenter. For the avatar, the room stored by
     * showRoom is bound only when its owner is not the signed-in user, and nothing happens when no
     * room was stored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_live_mutilhuman:
            case R.id.id_live_online_count:
                hideKeyboard();
                getPresenter().sendGift();
                break;
            case com.teltano.loochadroid.vr.R.id.id_avatar:
                VideoRoom roomValue = (VideoRoom) v.getTag(R.id.id_cache_data);
                if (roomValue != null) {
                    if (!TextUtils.equals(LoochaCookie.getLoochaUserId(), roomValue.user.getId()))
                        getPresenter().bindRoom(roomValue);
                }
                break;
            case R.id.id_attention:
                StatisticsAgentUtil.onEvent(ActCampusLiveOnBase.this, "E_39_2_6");
                getPresenter().showGiftPanel();
                break;
            case R.id.id_live_owner_contribution:
                getPresenter().reportRoom();
                break;
            case R.id.id_once_back:
                StatisticsAgentUtil.onEvent(ActCampusLiveOnBase.this, "E_39_2_10");
                hideKeyboard();
                onBack();
                break;
        }
    }

    /**
     * First rewrites the viewer count as its own parsed value when it parses to a non-negative
     * number. Then the attention text fades out over 200 ms and its width shrinks to zero over 500
     * ms. On releases below Honeycomb it is simply removed.
     */
    @Override
    public void showLoading() {
        int count = ConvertUtil.stringToInt(countText.getText().toString(), -1);
        if (count >= 0) {
            countText.setText(String.valueOf(count));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final AlphaAnimation aa = new AlphaAnimation(1f, 0f);
            aa.setDuration(200L);
            final int width = attentionText.getLayoutParams().width;
            final ValueAnimator aniWidth = ValueAnimator.ofFloat(0f, 90f);
            aniWidth.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams layoutParams = attentionText.getLayoutParams();
                    // The animated value runs from 0 to 90 and is scaled to a fraction of the
                    // starting width. Example: width 180 at value 45 gives 180 - 45 / 90 * 180 =
                    // 90.
                    layoutParams.width = (int) (width - ((Float) animation.getAnimatedValue()) / 90 * width);
                    attentionText.setLayoutParams(layoutParams);
                }
            });
            aniWidth.setDuration(500L);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationEnd(Animation animation) {
                    aniWidth.start();
                    // The fade has no fill-after, so the view would pop back at full alpha;
                    // setting it invisible keeps it hidden once the width animation starts.
                    attentionText.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            attentionText.startAnimation(aa);
        } else {
            attentionText.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoading() {
        commentView.hideKissAndGift();
    }

    @Override
    public void showGifts(List<CacheLiveGift> gifts, CacheLiveGift kiss) {
        commentView.setGifts(gifts, false);
        commentView.setKissTag(kiss);
    }

    /**
     * Passes the host state to the comment view and the silence-looker view, and shows the
     * attention text only for non-hosts.
     */
    public void setHost(boolean host) {
        this.host = host;

        commentView.setHost(host);
        silenceLookerSelectView.setLiveState(host);

        if (host) {
            attentionText.setVisibility(View.GONE);
        } else {
            attentionText.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Handles touches no child consumed. Down and up do the same keyboard and heart handling as
     * the comment list. When sliding is on, horizontal drags move contentLayout: a negative
     * scrollX shifts it right, a right swipe of at least swipeThreshold snaps it fully off to
     * -screenWidth, and a left swipe of that size or shorter drags snap it back. The event is
     * always passed on to super.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
            commentView.hidePanels();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isPaused()) {
                lovingHeartView.addHeart(true);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && slideEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    currentX = (int) event.getX();
                    // A new gesture from the resting or a left-of-origin position starts from
                    // exactly zero.
                    if (contentLayout.getScrollX() >= 0) {
                        contentLayout.scrollTo(0, 0);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    ValueAnimator va = null;
                    // This branch handles a short drag, under swipeThreshold in both directions,
                    // which mostly snaps back to where the content was. Example: from 0, a 50 px
                    // right drag (slop 24) animates back to 0.
                    if (currentX - downX < swipeThreshold && downX - currentX < swipeThreshold) {
                        if (downX - currentX > touchSlop) {
                            if (contentLayout.getScrollX() <= -CampusApplication.getInstance().getScreenWidth()) {
                                va = ValueAnimator.ofInt(contentLayout.getScrollX(), -CampusApplication.getInstance().getScreenWidth());
                            } else if (contentLayout.getScrollX() > -CampusApplication.getInstance().getScreenWidth()
                                    && contentLayout.getScrollX() <= 0) {
                                va = ValueAnimator.ofInt(contentLayout.getScrollX(), 0);
                            }
                        } else {
                            if (contentLayout.getScrollX() >= -CampusApplication.getInstance().getScreenWidth()
                                    && contentLayout.getScrollX() < -touchSlop) {
                                va = ValueAnimator.ofInt(contentLayout.getScrollX(), -CampusApplication.getInstance().getScreenWidth());
                            } else if (contentLayout.getScrollX() >= 0
                                    && contentLayout.getScrollX() < CampusApplication.getInstance().getScreenWidth()) {
                            }
                        }
                    } else {
                        // This branch handles a full swipe. Moving right past the slop sends the
                        // content to -screenWidth, and moving left brings it back to 0. Example:
                        // width 1080, a 300 px right swipe leaves scrollX at -300, which then
                        // animates to -1080 over 250 ms.
                        if (downX - currentX > touchSlop) {
                            if (contentLayout.getScrollX() <= -CampusApplication.getInstance().getScreenWidth()) {
                                va = ValueAnimator.ofInt(contentLayout.getScrollX(), -CampusApplication.getInstance().getScreenWidth());
                            } else if (contentLayout.getScrollX() <= 0) {
                                if (contentLayout.getScrollX() > -CampusApplication.getInstance().getScreenWidth()) {
                                    va = ValueAnimator.ofInt(contentLayout.getScrollX(), -CampusApplication.getInstance().getScreenWidth());
                                }
                            }
                        } else {
                            if (contentLayout.getScrollX() >= -CampusApplication.getInstance().getScreenWidth() && contentLayout.getScrollX() < 0) {
                                va = ValueAnimator.ofInt(contentLayout.getScrollX(), 0);
                            } else if (contentLayout.getScrollX() >= 0) {
                            }
                        }
                    }
                    if (va != null) {
                        va.setDuration(250);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                contentLayout.scrollTo((Integer) animation.getAnimatedValue(), 0);
                            }
                        });
                        va.start();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // dx is the distance since the previous sample, because downX is overwritten
                    // at the end of every move.
                    int dx = (int) (event.getX() - downX);
                    if (contentLayout.getScrollX() <= 0) {
                        // The content may only move right of its origin. A drag that would push
                        // scrollX to touchSlop or more resets it to 0, and only moves that keep it
                        // negative are applied.
                        if (contentLayout.getScrollX() - dx >= touchSlop) {
                            contentLayout.scrollTo(0, 0);
                        } else if (contentLayout.getScrollX() - dx < 0) {
                            contentLayout.scrollBy(-dx, 0);
                        }
                    }
                    downX = (int) event.getX();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * After the first five seconds, each batch scrolls the list to its newest entry. Every call
     * during the first five seconds posts another delayed reset, and all of them set the same
     * false value.
     */
    @Override
    public void showChats(List<VideoChat> chats, boolean newMessage) {
        commentAdapter.addComments(chats, newMessage);
        if(!firstLoad){
            if(commentAdapter.getCount() > 0){
                commentListView.smoothScrollToPosition(commentAdapter.getCount() - 1);
            }
        }else{
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstLoad = false;
                }
            }, 5000);
        }
    }

    @Override
    public void showRoomInfo(String avatar, String name, String url) {
    }

    @Override
    public void showCover(Uri uri) {

    }

    /**
     * true shows the attention text. false marks the stored room's favorState as 1 and hides the
     * text.
     */
    @Override
    public void setMuted(boolean follow) {
        if (follow) {
            attentionText.setVisibility(View.VISIBLE);
        } else {
            VideoRoom roomValue = (VideoRoom) avatarImage.getTag(R.id.id_cache_data);
            if (roomValue != null) {
                roomValue.favorState = 1;
            }
            attentionText.setVisibility(View.GONE);
        }
    }

    /**
     * Chats with no user are ignored. A gift shows with the key userId_giftId and uses the cached
     * bitmap for the gift id when there is one, otherwise the gift URL. Gifts flagged for the
     * full-screen animation also go to the presenter's onCoverChanged.
     */
    @Override
    public void showChat(VideoChat chat) {
        UserInfo user = chat.user;
        if (user != null) {
            Bitmap bitmap = BitmapUtils.getCachedBitmap(chat.giftId);
            if (bitmap != null) {
                giftShowView.addGiftWithImage(user.getId() + "_" + chat.giftId, String.valueOf(chat.sendNum), user.avatar, bitmap, getString(R.string.str_live_send_gift_to, user.name, chat.giftName));
            } else {
                giftShowView.addGift(user.getId() + "_" + chat.giftId, String.valueOf(chat.sendNum), user.avatar, chat.giftUrl, getString(R.string.str_live_send_gift_to, user.name, chat.giftName));
            }

            if(chat.isScreenLiveAnim()){
                getPresenter().onCoverChanged(chat.giftId);
            }
        }
    }

    @Override
    public SilenceLookerSelectView getSilenceLookerView() {
        return silenceLookerSelectView;
    }

    /**
     * Only sets the no-data title on the shared recommend dialog without showing it. showError and
     * showRoomList share the same dialog and show it when it is hidden.
     */
    @Override
    public void showTitle(String title) {
        if (recommendDialog == null) {
            recommendDialog = new RecommendLiveDialog(ActCampusLiveOnBase.this);
            recommendDialog.setCanceledOnTouchOutside(true);
        }
        recommendDialog.setNoDataMessage(true, title);
    }

    @Override
    public void showError(String message) {
        if (recommendDialog == null) {
            recommendDialog = new RecommendLiveDialog(ActCampusLiveOnBase.this);
            recommendDialog.setCanceledOnTouchOutside(true);
        }
        recommendDialog.showInfoMessage(message);
        if (!recommendDialog.isShowing()) {
            recommendDialog.show();
        }
    }

    @Override
    public boolean isRecommendDialogShowing() {
        return recommendDialog != null && recommendDialog.isShowing();
    }

    @Override
    public void showUsers(List<UserInfo> list) {
        if (list != null) {
            humanView.setUsers(list);
        }
    }

    /**
     * Writes the value into the online count text; zero or negative values leave the old text.
     */
    @Override
    public void showDuration(long value) {
        if (value > 0) {
            onlineCountText.setText(value + "\n" + "online");
        }
    }

    @Override
    public SeekBar getSeekBar() {
        return null;
    }

    @Override
    public void showPlayUrl(String url) {

    }

    @Override
    public void showStatus(String text) {

    }

    /**
     * Negative counts are ignored.
     */
    @Override
    public void setViewerCount(int count) {
        if (count >= 0) {
            countText.setText(String.valueOf(count));
        }
    }

    @Override
    public void showRoomList(String type, String title, List<VideoRoom> data) {
        if (recommendDialog == null) {
            recommendDialog = new RecommendLiveDialog(ActCampusLiveOnBase.this);
            recommendDialog.setCanceledOnTouchOutside(true);
        }
        recommendDialog.showRoomInfo(type, title);
        recommendDialog.showRecommendRooms(data);
        if (!recommendDialog.isShowing()) {
            recommendDialog.show();
        }
    }

    /**
     * The room is stored as the avatar's tag, where onClick and setMuted read it, and its id is
     * passed to the silence-looker presenter's kickUser.
     */
    @Override
    public void showRoom(VideoRoom value) {
        avatarImage.setTag(R.id.id_cache_data, value);
        if (silenceLookerSelectView != null) {
            silenceLookerSelectView.getPresenter().kickUser(String.valueOf(value.id));
        }
    }

    /**
     * Updates the header. Empty avatar or name leaves the old value, and an online count below 1
     * leaves the old text. The cover URL is always stored; non-hosts see the cover image and hosts
     * have it hidden.
     */
    @Override
    public void showGiftResult(String avatar, String name, int online, String coverUrl) {
        if (!TextUtils.isEmpty(avatar)) {
            avatarImage.load(avatar);
        }
        this.coverUrl = coverUrl;
        if (!host) {
            showCoverImage();
        } else {
            hideCoverImage();
        }
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        }

        if (online >= 1) {
            onlineCountText.setText(online + "\n" + "online");
        }
    }

    /**
     * An empty stored URL leaves both views as they are.
     */
    protected void showCoverImage() {
        if (!TextUtils.isEmpty(coverUrl)) {
            mainImage.setVisibility(View.VISIBLE);
            comeAcrossCover.setVisibility(View.VISIBLE);
            mainImage.load(coverUrl);
        }
    }

    protected void hideCoverImage() {
        mainImage.setVisibility(View.GONE);
        comeAcrossCover.setVisibility(View.GONE);
    }

    @Override
    public Object getExtra() {
        return null;
    }

    @Override
    public void setFollowed(boolean following) {

    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Detaches the gift animation listener, frees the loading frames and cancels scheduled hearts
     * before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        giftShowView.setOnGiftAnimationListener(null);
        mediaPrepareView.recycleFrames();
        if(lovingHeartView != null) {
            lovingHeartView.cancelHearts();
        }
        screenLiveAnimView.release();
        super.onDestroy();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /** The room is full screen (setFullScreen): its own head and back button, not the frame's title. */
    @Override
    protected boolean showsDefaultTitle() {
        return false;
    }

    /**
     * Caches the message TextView of each recycled comment row.
     */
    static class CommentViewHolder {
        TextView messageView;
    }

    /**
     * Keeps the comment list shown in the chat ListView. Consecutive equal chats collapse into one
     * row with a counter, the list is capped at 200 rows, and a click on a row can pass its author
     * to the presenter.
     */
    private class CommentAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<VideoChat> comments;

        public CommentAdapter(Context context) {
            this.context = context;
            comments = new ArrayList<>();
        }

        /**
         * Synchronized so batches are applied whole. A null or empty batch changes nothing and
         * sends no notification. newMessage false replaces the list. The incoming chat objects
         * have their num overwritten. Example: last row "hi" with num 1 and the batch [hi, hi, yo]
         * give "hi" num 3, then "yo" with num 1.
         */
        public synchronized void addComments(List<VideoChat> validComments, boolean newMessage) {
            if (validComments != null && !validComments.isEmpty()) {
                if (!newMessage) {
                    comments.clear();
                }
                for (VideoChat chat : validComments) {
                    if (!comments.isEmpty()) {
                        VideoChat last = comments.get(comments.size() - 1);
                        if (last.equals(chat)) {
                            last.num = String.valueOf(ConvertUtil.stringToInt(last.num) + 1);
                        } else {
                            chat.num = String.valueOf(1);
                            comments.add(chat);
                        }
                    } else {
                        chat.num = String.valueOf(1);
                        comments.add(chat);
                    }
                }
                // Once the list passes 200 entries, head entries are dropped until 200 remain.
                // Example: 198 entries plus 5 distinct new chats gives 203, and 3 head removals
                // leave 200.
                if (comments.size() > 200) {
                    while (comments.size() > 200) {
                        comments.remove(0);
                    }
                }

                // Chats with enter "2" and an otherId name a user whose rows are then all removed;
                // this runs after the cap, so the list can end up below 200.
                List<String> remove = new ArrayList<>();
                for (VideoChat chat : validComments) {
                    if (TextUtils.equals(chat.enter, String.valueOf(2)) && !TextUtils.isEmpty(chat.otherId)) {
                        remove.add(chat.otherId);
                    }
                }
                if (!remove.isEmpty()) {
                    Iterator<VideoChat> iterator = comments.iterator();
                    while (iterator.hasNext()) {
                        VideoChat chat = iterator.next();
                        if (chat != null && chat.user != null && remove.contains(chat.user.getId())) {
                            iterator.remove();
                        }
                    }
                }

                notifyDataSetChanged();
            }
        }

        @Override

        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through the view holder. A row shows the signed-in user as the local "me"
         * string, and the name colour comes from totalMoney / 100: above 0 and under 10 blue, 10
         * to under 100 green, 100 or more red. Example: totalMoney "2500" gives 25.0, so green.
         * Rows with flag 1 are instead blue when paused, or the state colour when playing.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_live_comment_item, null);
                viewHolder = new CommentViewHolder();
                viewHolder.messageView = (TextView) convertView.findViewById(R.id.id_message);
                convertView.setTag(viewHolder);
                viewHolder.messageView.setOnClickListener(this);
            } else {
                viewHolder = (CommentViewHolder) convertView.getTag();
            }
            VideoChat chat = (VideoChat) getItem(position);
            if (chat != null) {
                if (chat.user != null) {
                    String name = chat.user.name;
                    if (TextUtils.equals(chat.user.id, LoochaCookie.getLoochaUserId())) {
                        name = getResources().getString(com.teltano.loochadroid.R.string.str_me);
                    }
                    int nameColor = com.teltano.loochadroid.vr.R.color.white;
                    if (!TextUtils.isEmpty(name)) {
                        float spend = ConvertUtil.stringToInt(chat.totalMoney) * 1f / 100;
                        if (spend > 0 && spend < 10) {
                            nameColor = R.color.color_live_blue;
                        } else if (spend >= 10 && spend < 100) {
                            nameColor = R.color.color_live_green;
                        } else if (spend >= 100) {
                            nameColor = R.color.color_live_red;
                        }
                        if (chat.flag == 1) {
                            if (isPaused()) {
                                nameColor = R.color.color_live_blue;
                            } else if (isPlaying()) {
                                nameColor = R.color.color_live_state_pre;
                            }
                        }
                    }
                    // Rows with a positive gift id are built as gift lines. enter "3" shows name,
                    // colon and message; other rows show the gift text. A " xN" suffix is added
                    // once the merged count exceeds 1, and the first name.length() characters are
                    // coloured.
                    if (ConvertUtil.stringToLong(chat.giftId) > 0) {
                        String wordPrefix;
                        String word;
                        if (TextUtils.isEmpty(name)) {
                            wordPrefix = chat.giftName;
                        } else {
                            wordPrefix = name + getResources().getString(R.string.str_live_gift_word) + chat.giftName + "  ";
                        }
                        if (TextUtils.equals(chat.enter, "3")) {
                            word = name + getResources().getString(R.string.colon) + chat.message;
                        } else {
                            word = wordPrefix;
                        }

                        String count = ConvertUtil.stringToInt(chat.num) > 1 ? " x" + chat.num : "";
                        SpannableString text = TextFormatUtil.getGiftSpannable(context, chat.giftId, word, true, count);
                        if (!TextUtils.isEmpty(name)) {
                            text.setSpan(new ForegroundColorSpan(context.getResources().getColor(nameColor)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        viewHolder.messageView.setText(text);
                    } else {
                        // Plain rows use a space after the name for enter "1" and a colon
                        // otherwise. enter "2" rows show only the message and are not coloured.
                        // Newlines are removed before formatting.
                        String suffix = TextUtils.equals(chat.enter, String.valueOf(1)) ? " " : getResources().getString(R.string.colon);
                        String comment = TextUtils.isEmpty(name) ? chat.message : name + suffix + chat.message;
                        if (TextUtils.equals(chat.enter, String.valueOf(2))) {
                            comment = chat.message;
                        }
                        SpannableString text = TextFormatUtil.format(comment.replace("\n", ""), context);
                        if (!TextUtils.isEmpty(name) && !TextUtils.equals(chat.enter, String.valueOf(2))) {
                            text.setSpan(new ForegroundColorSpan(context.getResources().getColor(nameColor)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                        viewHolder.messageView.setText(text);
                    }
                } else {
                    SpannableString text = TextFormatUtil.format(chat.message.replace("\n", ""), context);
                    viewHolder.messageView.setText(text);
                }

                // The author is stored on the text view so onClick can read it back.
                viewHolder.messageView.setTag(R.id.cache_element, chat.user);
            }
            return convertView;
        }

        /**
         * Only a host, or the ad version, can click a comment author through to the presenter's
         * onTitleChanged; rows without a user or user id do nothing.
         */
        @Override
        public void onClick(View v) {
            UserInfo user = (UserInfo) v.getTag(R.id.cache_element);
            if ((host || LoochaNavigation.isAdVersion()) && user != null && user.id != null) {
                getPresenter().onTitleChanged(user.id);
            }
        }
    }

    @Override
    public void showUserInfo(String url, String name) {
    }

    /**
     * Heart counts from the heart view are passed to the presenter's onGiftSelected.
     */
    @Override
    public void onHeartCount(int count) {
        getPresenter().onGiftSelected(count);
    }

    @Override
    public void showCountdown(String time) {
        contributionText.setText(time);
    }

    /**
     * When the screen animation view cannot load the requested animation, the text is shown
     * through the presenter instead.
     */
    @Override
    public void showNotice(String animType, int count, String animStr) {
        boolean hasAnim = screenLiveAnimView.loadAnimation(animType, count);
        if (!hasAnim) {
            getPresenter().showMessage(animStr);
        }
    }

    @Override
    public void refreshGifts() {
        commentView.refreshGifts();
    }

    @Override
    public void resetPlayer() {
        commentView.clearGifts();
    }

    @Override
    public void onMirror() {
    }

}
