/*
 * Builds and drives the screen for one video channel: a player with cover image and schedule
 * details, a bottom chat input, and a pager of chat, member and schedule pages, all kept in step
 * with the schedule and with player events. setChannel must come before initView, which creates
 * the schedule and member controls, the shared pager adapter and the player, and registers a
 * handler with the libvlc EventHandler. refreshChannelInfo is the hub. It runs on schedule data
 * changes, on player stop events and from a timer. It picks the first unfinished schedule entry,
 * sets cover, title, countdown and play button from it, and reposts itself for that entry's next
 * boundary. The host activity forwards lifecycle calls to the onXxxView methods and orientation
 * changes to onConfigurationChanged and setLandscape.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusVideoChannel;
import com.teltano.loochadroid.model.server.video.Channel;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.service.MusicNotificationManager;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.ui.adapter.ChatAdapter;
import com.teltano.loochadroid.ui.adapter.ControlPagerAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.adapter.MainControlViewPager;
import com.teltano.loochadroid.ui.adapter.MemberAdapter;
import com.teltano.loochadroid.ui.adapter.VideoScheduleAdapter;
import com.teltano.loochadroid.ui.dialog.ImageActionDialog;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;
import com.teltano.loochadroid.ui.controls.sends.GroupMessageEditControl;
import com.teltano.loochadroid.ui.controls.sends.GroupMessageEditControlLandVideo;
import com.teltano.loochadroid.ui.widget.CampusVideoPlayerWidget;
import com.teltano.loochadroid.util.OrientationUtil;
import com.teltano.loochadroid.util.UrlUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.DateUtil;

import org.videolan.libvlc.EventHandler;

/**
 * Implements PlayerCallback so onPlayerStateChanged can show a new-message badge on the player
 * while the landscape chat panel is hidden.
 */
public class VideoChannelControl extends android.widget.RelativeLayout implements GroupProcessor.PlayerCallback {

    private static final String TAG = VideoChannelControl.class.getSimpleName();
    private Channel channel;
    private Boolean videoAreaHidden;
    private View videoArea;
    private BigLoadableImageView coverImage;
    private LinearLayout portraitArea;
    private LinearLayout nameArea;
    private LinearLayout landscapeArea;
    private TextView titleView;
    private TextView descView;
    private View backButton;
    private View playButton;
    private CampusVideoPlayerWidget playerWidget;
    private RadioButton chatLandRadio;
    private RadioButton memberLandRadio;
    private View memberTab;
    private View scheduleTab;
    private View chatTab;
    private View chatIndicator;
    private View memberIndicator;
    private View scheduleIndicator;
    private TextView timeView;
    private TextView statusView;
    private ImageView detailButton;
    /**
     * Flipped by toggleDetails; true while title, description and possibly the alarm button are
     * shown over the video.
     */
    private boolean detailsShown = false;
    private String videoName;
    /**
     * Start time in milliseconds of the entry chosen by the last refreshChannelInfo, or null when
     * none was found; the alarm button schedules against it.
     */
    private Long alarmTime;
    private TextView waitingTimeView;
    private TextView waitingSuffixView;
    private View waitingArea;
    /**
     * True from a play-start event until a stop event; while true refreshChannelInfo hides cover,
     * waiting area and play button, and countdownTask ends its chain.
     */
    private boolean scheduleRunning = false;
    private GroupMessageEditControl chatControl;
    /**
     * Whether the landscape chat panel is shown; starts true and is flipped by the player's
     * message button, and while false onPlayerStateChanged shows a badge.
     */
    private boolean chatToggled = true;
    private MainControlViewPager pager;
    private MainControlViewPager landPager;
    private VideoPagerAdapter pagerAdapter;
    /**
     * Last selected page, shared by both pagers so a rotation can reopen the same tab; it is
     * clamped on rotation because landscape has two pages and portrait three.
     */
    private int currentPage = 0;
    private boolean enterFromNotification = false;
    /**
     * Makes sure pauseMusic is called only on the first play-start event this view receives.
     */
    private boolean musicStarted = false;
    // Reacts to player events posted by libvlc
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Logger.debug("event", msg.getData().getInt("event") + "");
            // Code 260 is treated as playback start; 261, 262 and 265 all return the view to the
            // not-playing state; any other code is only logged.
            switch (msg.getData().getInt("event")) {
                case 260:
                    onPlayStarted();
                    if (!musicStarted) {
                        musicStarted = true;
                        // Failures are printed and swallowed so a music-service problem cannot
                        // stop the play-start handling; musicStarted is already true, so no retry
                        // happens.
                        try {
                            MusicNotificationManager.getInstance().pauseMusic();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 261:
                case 262:
                case 265:
                    setNotPlaying();
                    break;
            }
        }
    };

    private boolean canPlay = false;
    private boolean isLive = false;
    /**
     * Step in milliseconds both for the countdown delay and for each decrement, so the displayed
     * value tracks real time.
     */
    private static long tickIntervalMs = 1000L;
    /**
     * Milliseconds shown in the waiting area: time until start for an upcoming entry, or time
     * until end for one already running.
     */
    private long remainingMs = 0;
    // Counts the shown remaining time down once per tick
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The check runs before the decrement; with 2500 ms left, successive ticks set 1500,
            // 500 and -500, and the tick after that hides the area and stops.
            if (remainingMs < 0 || scheduleRunning) {
                waitingArea.setVisibility(GONE);
                return;
            } else {
                remainingMs -= tickIntervalMs;
                waitingTimeView.setText(DateUtil.formatHhMmSs(remainingMs));
            }
            // The task reposts itself, so each post starts a chain; refreshChannelInfo removes
            // pending callbacks before posting so two chains never run together.
            postDelayed(countdownTask, tickIntervalMs);
        }
    };
    private ChannelMemberControl memberControl;
    private MemberAdapter memberAdapter;
    private String ownerId;
    private VideoScheduleControl scheduleControl;
    private VideoScheduleAdapter scheduleAdapter;
    private ImageButton alarmButton;
    private Runnable updateCoverTask = new Runnable() {

        @Override
        public void run() {
            updateCoverVisibility();
        }
    };
    /**
     * Posted by refreshChannelInfo for the next schedule boundary; it reloads the schedule and
     * then recomputes the channel info from the adapter's current data.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshSchedule();
            refreshChannelInfo();
        }
    };
    private View.OnClickListener alarmClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Does nothing when no entry was found; an entry whose start has passed only gets a
            // toast.
            if (alarmTime != null) {
                long now = System.currentTimeMillis();
                if (alarmTime > now) {
                    Intent intent = new Intent();
                    // The broadcast action is the package name plus ".moviealert"; the video name
                    // and the whole channel travel as extras for the receiver.
                    intent.setAction(getContext().getPackageName() + ".moviealert");
                    intent.putExtra("com.teltano.loochadroid.campuscloud.VideoName", videoName);
                    Logger.debug(TAG, "channel : " + channel);
                    intent.putExtra("com.teltano.loochadroid.campuscloud.IntentChannel", channel);
                    // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent with
                    // refreshed extras, so setting the clock for another entry replaces the
                    // earlier alarm rather than adding a second.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP takes wall-clock time and wakes the device when it fires.
                    am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                    Toast.makeText(getContext(), R.string.video_clock_is_set, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.video_has_begun, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    private boolean playerStarted = false;
    /**
     * Given to ImageActionDialog from the play button; the first run configures and starts the
     * player widget, and later runs only call play.
     */
    private Runnable playAction = new Runnable() {
        @Override
        public void run() {
            hideAllPlayerOverlays();
            if (!playerStarted) {
                // The player location is derived from the channel URL through UrlUtils.
                playerWidget.setLocation(UrlUtils.getLocation(channel.getChannel_url()));
                playerWidget.onStart();
                playerWidget.onResume();
                // Shows a warning toast when playback begins without Wi-Fi.
                if (!NetworkUtils.isWifiConnected(AppContext.getContext())) {
                    Toast.makeText(AppContext.getContext(), R.string.video_playing_tips, Toast.LENGTH_LONG).show();
                }
                playerStarted = true;
            }
            playerWidget.play();
        }
    };
    private boolean portrait = true;
    private ImageActionDialog actionDialog;
    private boolean chatInputVisible = true;

    public VideoChannelControl(Context context) {
        super(context);
    }

    public VideoChannelControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Precondition: setChannel has been given a non-null channel, because the schedule control,
     * member control, pager adapter and player all read it here.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(getInflateLayout(), this, true);
        videoArea = findViewById(R.id.id_campus_video_area);
        coverImage = (BigLoadableImageView) findViewById(R.id.id_campus_video_cover);
        // Default and broken images are the same drawable, so a failed cover load looks like no
        // cover.
        coverImage.setDefaultImage(R.drawable.default_video_rec);
        coverImage.setBrokenImage(R.drawable.default_video_rec);
        portraitArea = (LinearLayout) findViewById(R.id.portrait_area);
        nameArea = (LinearLayout) findViewById(R.id.id_campus_video_name_area);
        landscapeArea = (LinearLayout) findViewById(R.id.landscape_area);
        backButton = findViewById(R.id.id_campus_video_player_overlay_back);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.id_campus_video_name);
        descView = (TextView) findViewById(R.id.id_campus_video_desc);
        // Lets a long description scroll inside its own TextView.
        descView.setMovementMethod(new ScrollingMovementMethod());
        alarmButton = (ImageButton) findViewById(R.id.id_campus_video_clock);
        alarmButton.setOnClickListener(alarmClickListener);
        timeView = (TextView) findViewById(R.id.id_campus_video_name_time);
        statusView = (TextView) findViewById(R.id.id_campus_video_status);
        waitingArea = findViewById(R.id.id_campus_video_waiting_time_area);
        waitingTimeView = (TextView) findViewById(R.id.id_campus_video_waiting_time);
        waitingSuffixView = (TextView) findViewById(R.id.id_campus_video_waiting_time_suffix);
        playButton = findViewById(R.id.id_campus_video_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused afterwards, always with
                // playAction.
                if (actionDialog == null) {
                    actionDialog = new ImageActionDialog(getContext(), ImageActionDialog.ActionType.VIDEO_LIB, playAction);
                }
                actionDialog.show();
            }
        });
        detailButton = (ImageView) findViewById(R.id.id_campus_video_detail);
        // The detail button is null-checked here because the layout may not contain it.
        if (detailButton != null) {
            detailButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleDetails();
                }
            });
        }
        // This edit control is built in code and pinned to the bottom of this layout. The same
        // instance becomes the portrait chat page's edit control in createControl and is opened
        // from the landscape chat page.
        chatControl = new GroupMessageEditControl(getContext());
        chatControl.initView();
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // In landscape any focus change tries to show the keyboard; showChatKeyboard acts only
        // when the input is visible and still focused.
        chatControl.getEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!portrait) {
                    showChatKeyboard();
                }
            }
        });
        chatControl.getEditText().setFocusable(true);
        chatControl.getEditText().setFocusableInTouchMode(true);
        addView(chatControl, params);
        chatTab = findViewById(R.id.id_campus_video_channel_chat);
        chatIndicator = findViewById(R.id.id_campus_video_channel_chat_indicator);
        chatLandRadio = (RadioButton) findViewById(R.id.id_campus_video_channel_chat_land);
        memberTab = findViewById(R.id.id_campus_video_channel_member);
        memberIndicator = findViewById(R.id.id_campus_video_channel_member_indicator);
        memberLandRadio = (RadioButton) findViewById(R.id.id_campus_video_channel_member_land);
        scheduleTab = findViewById(R.id.id_campus_video_channel_schedule);
        scheduleIndicator = findViewById(R.id.id_campus_video_channel_schedule_indicator);
        pager = (MainControlViewPager) findViewById(R.id.id_campus_video_vier_pager);
        pager.setDisallowInterceptChildrenTouchEvent(true);
        landPager = (MainControlViewPager) findViewById(R.id.id_campus_video_vier_pager_land);
        landPager.setDisallowInterceptChildrenTouchEvent(true);
        // ownerId must be set before the member control and pager adapter are created, since both
        // take it.
        if (channel != null && channel.getOwner() != null) {
            ownerId = channel.getOwner().getId();
        }
        // The schedule and member controls must exist first: they set scheduleAdapter and
        // memberAdapter, which get observers just below.
        initScheduleControl();
        initMemberControl();
        // The adapter starts in portrait mode with three pages: chat, members, schedule.
        pagerAdapter = new VideoPagerAdapter(getContext(), scheduleControl, memberControl, channel.getGroup_id(), true, ownerId);

        // Any change or invalidation of schedule data recomputes the channel info, which is how
        // loaded entries first reach the screen.
        scheduleAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshChannelInfo();
            }

            @Override
            public void onInvalidated() {
                refreshChannelInfo();
            }
        });

        // The member count observer is registered only for a logged-in user who is not the channel
        // owner.
        if (AccountManager.getUserId() != null && !AccountManager.getUserId().equals(ownerId)) {
            memberAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    updateMemberCount();
                }

                @Override
                public void onInvalidated() {
                    updateMemberCount();
                }
            });
        }

        pager.setAdapter(pagerAdapter);

        chatTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });
        // The landscape radio buttons uncheck each other by hand and tell the adapter the
        // position, because the landscape pager listener only records currentPage.
        chatLandRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                memberLandRadio.setChecked(false);
                landPager.setCurrentItem(0);
                pagerAdapter.setCurrentPosition(0);
            }
        });
        memberTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        memberLandRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chatLandRadio.setChecked(false);
                landPager.setCurrentItem(1);
                pagerAdapter.setCurrentPosition(1);
            }
        });
        scheduleTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(2);
            }
        });
        // In portrait, only the chat page shows its indicator and the chat input; other pages hide
        // the input.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                chatIndicator.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
                if (position == 0) {
                    showChatInput();
                } else {
                    hideChatInput();
                }
                memberIndicator.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
                scheduleIndicator.setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);
                pagerAdapter.setCurrentPosition(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Landscape page changes only record the page, for the next rotation.
        landPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        initPlayer();

        // After 100 ms, selects the chat page and tells the adapter explicitly, so the adapter's
        // position is set even if no page-change callback fires.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (channel != null) {
                    pager.setCurrentItem(0);
                    pagerAdapter.setCurrentPosition(0);
                }
            }
        }, 100);
        // Registered last, once the player and all views exist, because events touch coverImage,
        // playButton and statusView.
        EventHandler.getInstance().addHandler(handler);

    }

    /**
     * Opens the soft keyboard only when the chat input is visible and its text field actually has
     * focus.
     */
    private void showChatKeyboard() {
        final EditText editText = chatControl.getEditText();
        if (chatInputVisible && editText.hasFocus()) {
            chatControl.getInputMethodManager().showSoftInput(editText, 0);
        }
    }

    /**
     * Loading starts here; the observer that turns loaded entries into channel info is attached by
     * initView after this returns.
     */
    private void initScheduleControl() {
        scheduleControl = new VideoScheduleControl(getContext());
        scheduleControl.setChannelId(channel.getId());
        scheduleControl.initControl(getContext());
        scheduleAdapter = scheduleControl.getLoadContentAdapter();
        scheduleControl.startLoad();
    }

    /**
     * The current portrait flag only selects the member list divider.
     */
    private void initMemberControl() {
        memberControl = new ChannelMemberControl(getContext(), portrait);
        memberControl.setChannelId(channel.getId());
        memberControl.setGroupId(channel.getGroup_id());
        memberControl.setOwnerId(ownerId);
        memberControl.initControl(getContext());
        memberAdapter = memberControl.getMemberAdapter();
        memberControl.startLoad();
    }

    /**
     * Detaching and reattaching the same adapter makes the list rebuild its rows, which is used
     * after rotation.
     */
    private void refreshMemberList() {
        memberControl.getListView().setAdapter(null);
        memberControl.getListView().setAdapter(memberAdapter);
    }

    /**
     * The widget is created with the host Activity; its title starts as the channel name until
     * refreshChannelInfo finds an entry title.
     */
    private void initPlayer() {
        playerWidget = (CampusVideoPlayerWidget) findViewById(R.id.id_campus_video_player);
        playerWidget.onCreate((Activity)getContext());
        playerWidget.setTitle(channel.getChannel_name());
        playerWidget.setToggleScreenOrientationWhenSizeClicked(true);
        final View newMessageButton = playerWidget.findViewById(R.id.player_overlay_message_chat);
        if (newMessageButton != null) {
            newMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the landscape chat panel; showing it also clears the
                    // new-message badge.
                    chatToggled = !chatToggled;
                    if (chatToggled) {
                        playerWidget.hideNewMessageBadge();
                    }
                    landscapeArea.setVisibility(chatToggled ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * The running flag is cleared first so the refreshChannelInfo call below brings back the
     * cover, countdown and play button.
     */
    private void setNotPlaying() {
        scheduleRunning = false;
        statusView.setText("");
        resetSchedule();
        refreshChannelInfo();
    }

    /**
     * Shows the playing state and puts the current entry's name in the time line instead of its
     * start time.
     */
    private void onPlayStarted() {
        scheduleRunning = true;
        coverImage.setVisibility(GONE);
        playButton.setVisibility(GONE);
        statusView.setText(getContext().getString(R.string.video_schedule_playing));
        timeView.setText(videoName);
    }

    /**
     * Clears everything drawn over the video just before playback begins.
     */
    private void hideAllPlayerOverlays() {
        coverImage.setVisibility(GONE);
        titleView.setVisibility(GONE);
        backButton.setVisibility(GONE);
        playButton.setVisibility(GONE);
        descView.setVisibility(GONE);
        detailButton.setVisibility(GONE);
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * Uses SNTP time rather than the device clock for every comparison here and for the timer
     * delays it posts.
     */
    private void refreshChannelInfo() {
        long now = SntpTimeService.getInstance().currentTimeMillis();
        Logger.debug(TAG, "fillChannelInfo: now " + DateUtil.formatDateTime(now));
        int index;
        // Find the first schedule entry that has not ended yet
        for (index = 0; index < scheduleAdapter.getCount(); ++index) {
            String title = scheduleAdapter.getTitle(index);
            Long start = scheduleAdapter.getStartTime(index);
            Long end = scheduleAdapter.getEndTime(index);
            if (title != null) {
                Logger.debug(TAG, "fillChannelInfo: candidate " + title + " " + DateUtil.formatDateTime(start) + " - " + DateUtil.formatDateTime(end));
            }
            if (start != null && end != null && end > now) {
                Logger.debug(TAG, "fillChannelInfo: match found");
                break;
            }
        }
        final String title;
        final String imageUrl;
        final String desc;
        final Long start;
        final Long end;
        // All five fields come from the one matched entry, or all are null.
        if (index < scheduleAdapter.getCount()) {
            title = scheduleAdapter.getTitle(index);
            imageUrl = scheduleAdapter.getImageUrl(index);
            start = scheduleAdapter.getStartTime(index);
            end = scheduleAdapter.getEndTime(index);
            desc = scheduleAdapter.getDescription(index);
        } else {
            title = null;
            imageUrl = null;
            desc = null;
            start = null;
            end = null;
        }
        // An entry with an empty title takes the placeholder branch yet keeps its start and end,
        // so the countdown and timer below still use it.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
            playerWidget.setTitle(title);
            coverImage.loadImage(imageUrl);
            coverImage.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            descView.setText(desc);
            // The time line shows the entry title and its start as HH:mm.
            timeView.setText(getContext().getString(R.string.video_schedule_play, title, DateUtil.formatWithPattern(start, "HH:mm")));
        } else {
            // With no titled entry, the player falls back to the channel name, and the cover shows
            // a no-schedule drawable on black.
            playerWidget.setTitle(channel != null ? channel.getChannel_name() : "");
            titleView.setText(R.string.video_schedule_empty);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            coverImage.setImageResource(R.drawable.ic_video_no_next_schedule);
            coverImage.setBackgroundColor(0xFF000000);
            descView.setText("");
            timeView.setText(null);
            if (!portrait) {
                backButton.setVisibility(VISIBLE);
                titleView.setVisibility(VISIBLE);
            }
        }
        // Only while nothing plays does the cover and waiting area come back; which countdown it
        // shows depends on the cases below.
        if (!scheduleRunning) {
            coverImage.setVisibility(VISIBLE);
            waitingArea.setVisibility(VISIBLE);
            if (!portrait) {
                backButton.setVisibility(VISIBLE);
                titleView.setVisibility(VISIBLE);
            }
            // Live mode shows a zero countdown and stops the ticking, since there is no end to
            // count towards.
            if (isLive) {
                canPlay = true;
                playButton.setVisibility(VISIBLE);
                remainingMs = 0;
                waitingTimeView.setText(DateUtil.formatHhMmSs(remainingMs));
                waitingSuffixView.setText(R.string.video_playing_time_suffix);
                removeCallbacks(countdownTask);
            } else if (start != null && start <= now) {
                canPlay = true;
                playButton.setVisibility(VISIBLE);
                remainingMs = end - now;
                waitingTimeView.setText(DateUtil.formatHhMmSs(remainingMs));
                waitingSuffixView.setText(R.string.video_playing_time_suffix);
                removeCallbacks(countdownTask);
                postDelayed(countdownTask, tickIntervalMs);
            } else {
                canPlay = false;
                playButton.setVisibility(GONE);
                if (start != null) {
                    remainingMs = start - now;
                    waitingTimeView.setText(DateUtil.formatHhMmSs(remainingMs));
                    waitingSuffixView.setText(R.string.video_waiting_time_suffix);
                    removeCallbacks(countdownTask);
                    postDelayed(countdownTask, tickIntervalMs);
                } else {
                    waitingArea.setVisibility(GONE);
                }
            }
        } else {
            canPlay = false;
            waitingArea.setVisibility(GONE);
            coverImage.setVisibility(GONE);
            playButton.setVisibility(GONE);
        }
        // Refresh again when the current entry ends or the next one starts
        if (start != null) {
            Handler handler = getHandler();
            if (handler != null) {
                handler.removeCallbacks(refreshTask);
                if (start <= now) {
                    handler.postDelayed(refreshTask, end - now + 1);
                } else {
                    handler.postDelayed(refreshTask, start - now + 1);
                }
            }
        }
        // Stored last from the same entry, so the alarm button and onPlayStarted use the entry
        // just shown.
        alarmTime = start;
        videoName = title;
    }

    /**
     * A zero count is ignored so the activity's label keeps its last value; any exception,
     * including the cast of the context, is printed and swallowed.
     */
    private void updateMemberCount() {
        try {
            if (memberAdapter != null) {
                int count = memberAdapter.getCount();
                if (count != 0) {
                    ((ActCampusVideoChannel) getContext()).setMemberCount(String.valueOf(count));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The alarm button is shown only for an entry still in the future; closing the details brings
     * the play button back only when canPlay is set.
     */
    private void toggleDetails() {
        detailsShown = !detailsShown;
        if (detailsShown) {
            detailButton.setImageResource(R.drawable.ic_video_detail_close);
            playButton.setVisibility(GONE);
            titleView.setVisibility(VISIBLE);
            descView.setVisibility(VISIBLE);
            if (alarmTime != null && alarmTime > System.currentTimeMillis()) {
                alarmButton.setVisibility(VISIBLE);
            }
        } else {
            detailButton.setImageResource(R.drawable.ic_video_detail_expand);
            titleView.setVisibility(GONE);
            descView.setVisibility(GONE);
            alarmButton.setVisibility(GONE);
            if (canPlay) {
                playButton.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Ignored until initView has created the player.
        if (playerWidget == null) {
            return;
        }
        switch (OrientationUtil.getRotation(getContext())) {
            // landscape
            case 1:
            case 3:
                portrait = false;
                // The single adapter moves between pagers. The old pager drops it first so the
                // member and schedule views leave it before being added to the other, since a view
                // can have only one parent.
                pager.setAdapter(null);
                refreshMemberList();
                pagerAdapter.setPortrait(false);
                landPager.setAdapter(pagerAdapter);
                // Landscape has pages 0 and 1 only, so a saved schedule page (2) falls back to
                // chat.
                if (currentPage < 0 || currentPage >= 2) {
                    currentPage = 0;
                }
                landPager.setCurrentItem(currentPage);
                pagerAdapter.setCurrentPosition(currentPage);
                break;
            default:
                portrait = true;
                landPager.setAdapter(null);
                refreshMemberList();
                pagerAdapter.setPortrait(true);
                pager.setAdapter(pagerAdapter);
                // Portrait accepts pages 0 to 2; anything else falls back to chat.
                if (currentPage < 0 || currentPage >= 3) {
                    currentPage = 0;
                }
                pager.setCurrentItem(currentPage);
                pagerAdapter.setCurrentPosition(currentPage);
                break;
        }
    }

    /**
     * Rearranges the layout for the new orientation; onConfigurationChanged separately moves the
     * pager adapter.
     */
    public void setLandscape(boolean isLandscape) {
        portrait = !isLandscape;
        if (isLandscape) {
            hideChatInput();
            portraitArea.setVisibility(GONE);
            nameArea.setVisibility(GONE);
            // The landscape chat panel reopens only if the user left it toggled on.
            if (chatToggled) {
                landscapeArea.setVisibility(VISIBLE);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoArea.setLayoutParams(layoutParams);
            hideChatInput();
            // In landscape the chat input floats unpinned and hides after sending, and
            // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening a full-screen editor.
            RelativeLayout.LayoutParams chatControlLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            chatControl.setLayoutParams(chatControlLayoutParams);
            chatControl.setHideAfterSend(true);
            chatControl.getEditText().setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        } else {
            portraitArea.setVisibility(VISIBLE);
            nameArea.setVisibility(VISIBLE);
            landscapeArea.setVisibility(GONE);
            backButton.setVisibility(GONE);
            titleView.setVisibility(GONE);
            playerWidget.hideNewMessageBadge();
            // In portrait the video area gets its fixed height from a dimension resource, and the
            // chat input is pinned to the bottom and stays after sending.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.video_channel_player_height));
            videoArea.setLayoutParams(layoutParams);
            showChatInput();
            RelativeLayout.LayoutParams chatControlLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            chatControlLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
            chatControl.setLayoutParams(chatControlLayoutParams);
            chatControl.setHideAfterSend(false);
        }
        playerWidget.setLandscape(isLandscape);
    }

    public int getInflateLayout() {
        return R.layout.campus_video_channel;
    }

    /**
     * Restarts the widget only if playAction has started it before.
     */
    public void startPlayback() {
        if (playerStarted && playerWidget != null) {
            playerWidget.onStart();
        }
    }

    /**
     * Reloads the schedule so entries that changed while paused are picked up; the player resumes
     * only if it was started earlier.
     */
    public void onResumeView() {
        refreshSchedule();
        if (pagerAdapter != null) {
            pagerAdapter.onResume();
        }
        if (playerStarted && playerWidget != null) {
            playerWidget.onResume();
        }
    }

    /**
     * Pauses the pager pages and the player whether or not playback was ever started.
     */
    public void onPauseView() {
        if (pagerAdapter != null) {
            pagerAdapter.onPause();
        }
        if (playerWidget != null) {
            playerWidget.onPause();
        }
    }

    public void onStopView() {
        if (playerWidget != null) {
            playerWidget.onStop();
        }
    }

    public void onDestroyView() {
        // The handler is removed first so no libvlc event reaches views being torn down.
        EventHandler.getInstance().removeHandler(handler);
        if (pagerAdapter != null) {
            pagerAdapter.onDestroy();
        }
        if (playerWidget != null) {
            playerWidget.onDestroy();
        }
        if (chatControl != null) {
            chatControl.release();
        }
        if (scheduleControl != null) {
            scheduleControl.onDestroy();
        }
        if (memberControl != null) {
            memberControl.onDestroy();
        }
        // Stops the countdown chain and the pending schedule refresh.
        getHandler().removeCallbacks(countdownTask);
        removeCallbacks(refreshTask);
        remainingMs = 0;
    }

    /**
     * Calls reload on the schedule control; it does nothing before initView has created it.
     */
    private void refreshSchedule() {
        if (scheduleControl != null) {
            scheduleControl.reload();
        }
    }

    /**
     * Calls refresh on the schedule control after playback stops; it does nothing before initView.
     */
    private void resetSchedule() {
        if (scheduleControl != null) {
            scheduleControl.refresh();
        }
    }

    public void refreshMembers() {
        if (memberControl != null) {
            memberControl.refresh();
        }
    }

    public void showChatInput() {
        chatInputVisible = true;
        chatControl.setVisibility(VISIBLE);
    }

    /**
     * Returns whether the input was visible, so a caller can tell if this call hid anything.
     * Clearing focus in landscape triggers showChatKeyboard, which then does nothing because
     * chatInputVisible is already false.
     */
    public boolean hideChatInput() {
        boolean visible = chatInputVisible;
        if (visible) {
            chatInputVisible = false;
            chatControl.setVisibility(GONE);
            chatControl.getEditText().clearFocus();
        }
        return visible;
    }

    private void updateCoverVisibility() {
        if (videoArea != null) {
            videoArea.setVisibility(!videoAreaHidden ? VISIBLE : GONE);
        }
    }

    public CampusVideoPlayerWidget getVideoPlayerWidget() {
        return playerWidget;
    }

    public void setEnterFromNotification(boolean enterFromNotification) {
        this.enterFromNotification = enterFromNotification;
    }

    @Override
    public void onPlayerStateChanged() {
        // Posting makes the badge change run on the UI thread whichever thread calls this
        // callback.
        if (!chatToggled) {
            playerWidget.post(new Runnable() {
                @Override
                public void run() {
                    playerWidget.showNewMessageBadge();
                }
            });
        }
    }

    /**
     * Portrait chat page. It returns false from isEditControlEnabled and receives the shared
     * chatControl through setEditControl in createControl.
     */
    private static class ChannelChatMessageControl extends GroupMessageControl {

        public ChannelChatMessageControl(Context context) {
            super(context);
        }

        public ChannelChatMessageControl(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void initControl(Context context) {
            super.initControl(context);
        }

        @Override
        protected View getEmptyView() {
            return emptyView;
        }

        @Override
        protected boolean isEditControlEnabled() {
            return false;
        }

        @Override
        public int getInflateLayout() {
            return R.layout.layout_video_group_message_control;
        }
    }

    /**
     * Landscape chat page. Its own edit control is set up for landscape and, in createControl,
     * opens the shared chatControl when tapped.
     */
    private static class ChannelChatMessageControlLand extends GroupMessageControl {
        private ChatAdapter chatAdapter;
        private String chatOwnerId;

        public ChannelChatMessageControlLand(Context context) {
            super(context);
        }

        public ChannelChatMessageControlLand(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void initControl(Context context) {
            super.initControl(context);
            getEditControl().setupLandscape();
        }

        @Override
        protected View getEmptyView() {
            return emptyView;
        }

        @Override
        protected boolean isEditControlEnabled() {
            return false;
        }

        @Override
        public LoadContentAdapter getLoadContentAdapter() {
            // Built lazily on first request, so setOwnerId must be called before that;
            // createControl calls it before initControl.
            if (chatAdapter == null) {
                chatAdapter = new ChatAdapter(getContext());
                chatAdapter.setOwnerId(chatOwnerId);
            }
            return chatAdapter;
        }

        @Override
        public int getInflateLayout() {
            return R.layout.layout_group_message_control_land;
        }

        @Override
        protected int getListViewId() {
            return R.id.id_loocha_base_list_land;
        }

        public void setOwnerId(String ownerId) {
            chatOwnerId = ownerId;
        }
    }

    /**
     * Member list for a channel, queried through the channel member provider URIs.
     */
    private static class ChannelMemberControl extends GroupMemberControl {
        private MemberAdapter memberAdapter;
        private String channelId;
        private String ownerId;
        private boolean portrait;

        /**
         * The flag is stored as portrait and only selects the divider drawable.
         */
        public ChannelMemberControl(Context context, boolean packInTabs) {
            super(context);
            this.portrait = packInTabs;
        }

        public ChannelMemberControl(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public int getAsyncQueryToken() {
            return 5111;
        }

        @Override
        public Uri getAsyncQueryUri() {
            return ProviderUris.CHANNEL_MEMBER_URI;
        }

        @Override
        protected int getAsyncUpdateToken() {
            return 5112;
        }

        @Override
        protected Uri getAsyncUpdateUri() {
            return ProviderUris.CHANNEL_MEMBER_UPDATE_URI;
        }

        /**
         * Appends channelId and then ownerId after the arguments the base class adds.
         */
        @Override
        public void buildQueryArgs() {
            super.buildQueryArgs();
            selectionArgs.add(channelId);
            selectionArgs.add(ownerId);
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        @Override
        protected Drawable getDividerDrawable() {
            return portrait ? super.getDividerDrawable() :
                getContext().getResources().getDrawable(R.drawable.sc_video_member_divider);
        }

        @Override
        public LoadContentAdapter getLoadContentAdapter() {
            return getMemberAdapter();
        }

        /**
         * Built lazily, so setOwnerId must come first; initMemberControl sets the owner before
         * initControl.
         */
        public MemberAdapter getMemberAdapter() {
            if (memberAdapter == null) {
                memberAdapter = new MemberAdapter(getContext());
                memberAdapter.setOwnerId(ownerId);
            }
            return memberAdapter;
        }

        @Override
        public boolean isChannelMode() {
            return true;
        }
    }

    /**
     * A non-static inner class, so createControl can reach chatControl, showChatInput and
     * showChatKeyboard. The chat page is created anew each time, while the member and schedule
     * pages reuse the same two controls.
     */
    private class VideoPagerAdapter extends ControlPagerAdapter {

        private String groupId;
        private boolean isPortrait;
        private String ownerId;
        private VideoScheduleControl scheduleControl;
        private ChannelMemberControl memberControl;

        public VideoPagerAdapter(Context context, VideoScheduleControl scheduleControl,
                                 ChannelMemberControl memberControl, String groupId, boolean isPortrait, String ownerId) {
            super(context);
            this.groupId = groupId;
            this.isPortrait = isPortrait;
            this.ownerId = ownerId;
            this.scheduleControl = scheduleControl;
            this.memberControl = memberControl;
        }

        @Override
        public AbstractAsyncControl createControl(int position) {
            AbstractControlPullToRefresh control = null;
            switch (position) {
                case 0:
                    // Portrait chat uses the shared bottom chatControl; landscape chat uses its
                    // own edit control, and tapping it reveals chatControl, focuses it and opens
                    // the keyboard.
                    if (isPortrait) {
                        ChannelChatMessageControl tempControl = new ChannelChatMessageControl(getContext());
                        control = tempControl;
                        tempControl.setSpaceOwnerId(groupId);
                        tempControl.initControl(getContext());
                        tempControl.setEditControl(chatControl);
                    } else {
                        ChannelChatMessageControlLand tempControl = new ChannelChatMessageControlLand(getContext());
                        tempControl.setOwnerId(ownerId);
                        tempControl.setSpaceOwnerId(groupId);
                        tempControl.initControl(getContext());
                        GroupMessageEditControlLandVideo messageEditControlLandVideo = (GroupMessageEditControlLandVideo) tempControl.getEditControl();
                        messageEditControlLandVideo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showChatInput();
                                chatControl.getEditText().requestFocus();
                                showChatKeyboard();
                            }
                        });
                        control = tempControl;
                    }
                    break;
                case 1:
                    control = memberControl;
                    break;
                case 2:
                    control = scheduleControl;
                    break;
            }
            return control;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The chat page is handed to the base class. Member and schedule views are only
            // detached from the container, so the same instances can be added again after a
            // rotation.
            if (position == 0) {
                super.destroyItem(container, position, object);
            } else {
                ((ViewPager) container).removeView(position == 1 ? (View) memberControl : scheduleControl);
            }
        }

        @Override
        public int getCount() {
            // Portrait has three pages; landscape drops the schedule page and keeps chat and
            // members.
            return isPortrait ? 3 : 2;
        }

        public void setPortrait(boolean portrait) {
            this.isPortrait = portrait;
        }
    }
}
