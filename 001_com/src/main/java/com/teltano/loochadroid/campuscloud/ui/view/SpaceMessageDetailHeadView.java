/*
 * Renders the header of a space message's detail screen, which is the publisher's profile line,
 * the image or video, the text, attached audio, a shared original and the like, comment and share
 * buttons. initView inflates the layout, finds the views and installs a
 * SpaceMessageDetailPresenter2. The presenter then drives showSpaceBase, which fills every section
 * from one CacheSpaceMessage. Video, voice, music and shared-original sections sit in ViewStubs
 * and are inflated on first use. Each inflated player's presenter is added as a sub-presenter.
 * Lifecycle callbacks forward resume, pause and destroy to the inline video player once it exists.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.model.Constellation;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceBaseView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpaceMessagePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpaceMessageDetailPresenter2;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;
import com.teltano.loochadroid.ui.view.AudioPlayerView;
import com.teltano.loochadroid.ui.view.VoicePlayerView;
import com.teltano.loochadroid.ui.widget.SimpleVideoPlayerView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.AtMentionUtils;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;

import java.util.List;

/**
 * Header view that fills itself from a CacheSpaceMessage, forwards button taps to its presenter
 * and owns the lazily inflated media players.
 */
public class SpaceMessageDetailHeadView extends DetailHeadBase<CacheSpaceMessage, SpaceMessagePresenter2<CacheSpaceMessage, SpaceBaseView<CacheSpaceMessage>>> implements View.OnClickListener {
    VerifyNameTextView nameText;
    ImageView genderIcon;
    TextView signText;
    TextView ageText;
    TextView schoolText;
    RelativeLayout digMessageArea;
    TextView digMessage;
    RelativeLayout messageTextLayout;
    TextView showToHomeFirst;
    TextView messageText;
    VoicePlayerView voicePlayer;
    AudioPlayerView audioPlayer;
    TextView preferButton, commentButton, shareButton;
    /**
     * Set through setHome. showSpaceBase reads it to show the dig-message area when true and hide
     * it when false.
     */
    boolean isHome;
    /**
     * Set to true the first time showVideo gives the inline player its thumbnail and URL. Later
     * calls on the same view only make the player visible again and never reload it.
     */
    boolean videoLoaded;
    ViewGroup classificationLayout;
    TextView tagText;
    /**
     * Each of these four stubs may be inflated only once, so the matching view field stays null
     * until then and serves as the "already inflated" marker.
     */
    ViewStub simpleVideoViewStub;
    ViewStub musicPlayerStub;
    ViewStub voicePlayerStub;
    ViewStub originalInfoStub;
    RelativeLayout shareLayout;
    RelativeLayout headImageLayout;
    SimpleVideoPlayerView simpleVideoPlayerView;
    BigLoadableImageView headImage;
    ImageView videoPlay;
    RelativeLayout pairBollArea;
    TextView pairBollNumber;
    TextView photoCount;
    //owner info
    RelativeLayout userInfoGroup;
    UserAvatarView avatarView;
    TextView timeText;
    //shareds
    RelativeLayout originalInfoArea;
    VoicePlayerView originalVoicePlayer;
    AudioPlayerView originalAudioPlayer;
    TextView originalMessage;
    RelativeLayout originalMessageGroup;
    TextView originalMessageTime;
    TextView originalForwardCount;
    TextView originalCommentCount;
    TextView originalLoveCount;

    public SpaceMessageDetailHeadView(Context context) {
        super(context);
        initView(context);
    }

    public SpaceMessageDetailHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SpaceMessageDetailHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Called by every constructor. It must finish before any show method runs, because those
     * methods use the views found here without null checks.
     */
    public void initView(Context context) {
        inflate(context, R.layout.layout_space_message_detail_head_view, this);
        simpleVideoViewStub = (ViewStub) findViewById(R.id.id_simple_video_view_stub);
        voicePlayerStub = (ViewStub) findViewById(R.id.id_voice_player_stub);
        musicPlayerStub = (ViewStub) findViewById(R.id.id_music_player_stub);
        originalInfoStub = (ViewStub) findViewById(R.id.id_original_info_stub);
        shareLayout = (RelativeLayout) findViewById(R.id.id_share_layout);
        headImageLayout = (RelativeLayout) findViewById(R.id.id_head_image_layout);
        headImage = (BigLoadableImageView) findViewById(R.id.id_head_image);
        headImage.setUseInRecycleView(true);
        videoPlay = (ImageView) findViewById(R.id.id_video_play);
        pairBollArea = (RelativeLayout) findViewById(R.id.id_pair_boll_area);
        pairBollNumber = (TextView) findViewById(R.id.id_pair_boll_number);
        photoCount = (TextView) findViewById(R.id.id_photo_count);
        userInfoGroup = (RelativeLayout) findViewById(R.id.id_user_info_group);
        avatarView = (UserAvatarView) findViewById(R.id.id_avatar);
        avatarView.setUseNotRecycler(true);
        timeText = (TextView) findViewById(R.id.id_time);
        nameText = (VerifyNameTextView) findViewById(R.id.id_name);
        genderIcon = (ImageView) findViewById(R.id.id_gender);
        signText = (TextView) findViewById(R.id.id_sign);
        ageText = (TextView) findViewById(R.id.id_age);
        schoolText = (TextView) findViewById(R.id.id_school_big);
        digMessageArea = (RelativeLayout) findViewById(R.id.id_dig_message_area);
        digMessage = (TextView) findViewById(R.id.id_dig_message);
        messageTextLayout = (RelativeLayout) findViewById(R.id.id_message_text_layout);
        showToHomeFirst = (TextView) findViewById(R.id.id_show_to_home_first);
        messageText = (TextView) findViewById(R.id.id_message);
        preferButton = (TextView) findViewById(R.id.id_button_prefer);
        commentButton = (TextView) findViewById(R.id.id_button_comment);
        shareButton = (TextView) findViewById(R.id.id_button_share);
        // Lets taps on spans in the message text, such as mentions, act as links instead of plain
        // text.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        classificationLayout = (ViewGroup) findViewById(R.id.id_layout_post_classification);
        tagText = (TextView) findViewById(R.id.id_tag);
        tagText.setOnClickListener(this);
        preferButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        digMessage.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        // The presenter is installed last, after all views are bound. The show methods later
        // register sub-presenters on it through getPresenter().
        setPresenter(new SpaceMessageDetailPresenter2());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The link movement method set in initView can leave the message text focusable. Clearing
        // focusability after an activity result keeps the text from taking focus when the screen
        // returns.
        if (messageText != null) {
            messageText.setFocusable(false);
        }
    }

    /**
     * Fills the shared-original section. It does nothing unless the message, its content and its
     * shareInfo are all non-null. The stub is inflated once, and its two players are registered as
     * sub-presenters at that time. Every later call only refreshes the texts, counts and audio.
     */
    public void showShareInfo(CacheSpaceMessage result) {
        if (result != null) {
            SpaceContent spaceContent = result.getMessage_content();
            if (spaceContent != null) {
                CacheSpaceMessage.ShareInfo shareInfo = result.shareInfo;
                if (shareInfo != null) {
                    if (originalInfoArea == null) {
                        originalInfoStub.inflate();
                        originalInfoArea = (RelativeLayout) findViewById(R.id.id_original_info_area);
                        originalVoicePlayer = (VoicePlayerView) findViewById(R.id.id_comment_content_voice_original);
                        originalAudioPlayer = (AudioPlayerView) findViewById(R.id.id_comment_content_audio_original);
                        originalMessage = (TextView) findViewById(R.id.id_original_message);
                        originalMessageGroup = (RelativeLayout) findViewById(R.id.id_original_message_group);
                        originalMessageTime = (TextView) findViewById(R.id.id_original_message_time);
                        originalForwardCount = (TextView) findViewById(R.id.id_original_message_forward_count);
                        originalCommentCount = (TextView) findViewById(R.id.id_original_message_comment_count);
                        originalLoveCount = (TextView) findViewById(R.id.id_original_message_love_count);
                        originalMessage.setMovementMethod(LinkMovementMethod.getInstance());
                        getPresenter().addSubPresenter(originalVoicePlayer.getPresenter());
                        getPresenter().addSubPresenter(originalAudioPlayer.getPresenter());
                    }
                    // Gives the share block its own background and a margin of 10dp on every side.
                    // For example, where 1dp equals 2px that is 20px. Missing layout params are
                    // replaced with match-parent by wrap-content.
                    shareLayout.setBackgroundResource(R.drawable.bg_share_message);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
                    if (params == null) {
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    }
                    int p = CommonTextUtils.dpToPx(getContext(), 10);
                    params.setMargins(p, p, p, p);
                    shareLayout.setLayoutParams(params);
                    if (shareInfo.isValidShare()) {
                        // For a valid share, the text is a "shared from @name(id) " prefix
                        // followed by the message text. It then goes through parseMentions so that
                        // the @name(id) part becomes a mention span.
                        String shareTxt = getContext().getString(R.string.share_from, "@" + shareInfo.userName + "(" + shareInfo.userId + ") ");
                        if (spaceContent.text_message != null) {
                            shareTxt += spaceContent.text_message;
                        }
                        SpannableString shareSpannable = AtMentionUtils.parseMentions(shareTxt);
                        originalMessage.setText(shareSpannable);
                    } else {
                        originalMessage.setText(R.string.space_message_has_deleted);
                    }
                    // shareInfo.time must parse as a long. If it is missing or not numeric, the
                    // exception is swallowed and the time label is set to an empty string.
                    String time = "";
                    try {
                        time = DateUtil.formatTimeAgo(getContext(), Long.valueOf(shareInfo.time));
                    } catch (Exception e) {
                    }
                    originalMessageTime.setText(time);
                    // Null counts show as "0" instead of empty.
                    originalForwardCount.setText(shareInfo.shareCount == null ? "0" : shareInfo.shareCount);
                    originalCommentCount.setText(shareInfo.commentCount == null ? "0" : shareInfo.commentCount);
                    originalLoveCount.setText(shareInfo.likeCount == null ? "0" : shareInfo.likeCount);
                    // A music attachment takes precedence over a voice URL. Only one of the two
                    // original players is bound per call, and neither is bound when both are
                    // absent.
                    if (spaceContent.getMusic_count() > 0) {
                        originalAudioPlayer.setVisibility(View.VISIBLE);
                        startAudio(result, originalAudioPlayer, 4);
                    } else if (!TextUtils.isEmpty(spaceContent.voice_url)) {
                        originalVoicePlayer.setVisibility(View.VISIBLE);
                        startAudio(result, originalVoicePlayer, 6);
                    }
                }
            }
        }
    }

    /**
     * Shows the inline video player. It assumes showSpaceBase has already inflated
     * simpleVideoPlayerView, because it is dereferenced without a null check. The thumbnail and
     * URL are applied only on the first call, and the URL only when getVideoUri finds one.
     */
    public void showVideo(CacheSpaceMessage result) {
        if (result != null) {
            if (simpleVideoPlayerView.getVisibility() != View.VISIBLE) {
                simpleVideoPlayerView.setVisibility(View.VISIBLE);
            }
            SpaceContent spaceContent = result.getMessage_content();
            if (spaceContent != null) {
                if (!videoLoaded) {
                    videoLoaded = true;
                    simpleVideoPlayerView.setThumbPath(spaceContent.video_thumb_1_url);
                    Uri videoUri = getVideoUri(spaceContent);
                    if (videoUri != null) {
                        simpleVideoPlayerView.setVideoUrl(videoUri);
                    }
                    // The separate play icon is hidden because the inline player takes its place.
                    videoPlay.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Stops the inline player if it has been inflated. Before inflation this does nothing.
     */
    public void stopVideo() {
        if (simpleVideoPlayerView != null) {
            simpleVideoPlayerView.stopPlay(true);
        }
    }

    /** The comment list under the head scrolls: once the head is out of sight its video pauses. */
    public void onListScrolled() {
        // getLocalVisibleRect returns false once no part of this header is on screen. The pause
        // then fires only after the whole header has scrolled away, not while it is partly
        // visible.
        if (simpleVideoPlayerView != null && !getLocalVisibleRect(new android.graphics.Rect())) {
            simpleVideoPlayerView.pause();
        }
    }

    /**
     * Inflates the voice stub on first use and registers the player's presenter as a
     * sub-presenter. It then shows the player and binds the file of type 6 from the message's
     * contents.
     */
    public void showVoice(CacheSpaceMessage result) {
        if (result != null) {
            if (voicePlayer == null) {
                voicePlayerStub.inflate();
                voicePlayer = (VoicePlayerView) findViewById(R.id.id_comment_content_voice);
                getPresenter().addSubPresenter(voicePlayer.getPresenter());
            }
            voicePlayer.setVisibility(View.VISIBLE);
            startAudio(result, voicePlayer, 6);
        }
    }

    /**
     * Same pattern as showVoice for the music player, with the file type 4.
     */
    public void showAudio(CacheSpaceMessage result) {
        if (result != null) {
            if (audioPlayer == null) {
                musicPlayerStub.inflate();
                audioPlayer = (AudioPlayerView) findViewById(R.id.id_comment_content_audio);
                getPresenter().addSubPresenter(audioPlayer.getPresenter());
            }
            audioPlayer.setVisibility(View.VISIBLE);
            startAudio(result, audioPlayer, 4);
        }
    }

    public void setHome(boolean isHome) {
        this.isHome = isHome;
    }

    /**
     * Dispatches taps by view id. The like, dig, share-layout, head-image and tag taps go to the
     * presenter. The comment button refreshes data, the share button shares, and the play icon
     * opens the message stored in its tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_button_prefer:
                getPresenter().like();
                break;
            case R.id.id_button_comment:
                refreshData();
                break;
            case R.id.id_button_share:
                // The share code depends on whether the current message is a pair message. It is
                // 4092 for a pair message and 4095 otherwise.
                shareMessage(getPresenter().current().isPairMessage() ? 4092 : 4095);
                break;
            case R.id.id_dig_message:
                getPresenter().like();
                break;
            case R.id.id_share_layout:
                getPresenter().deleteMessage();
                break;
            case R.id.id_head_image:
                getPresenter().bindActions(v);
                break;
            case R.id.id_video_play:
                // The message arrives through the view tag, which showSpaceBase sets whenever it
                // attaches this listener to the play icon.
                CacheSpaceMessage result = (CacheSpaceMessage) v.getTag();
                playVideo(result);
                break;
            case R.id.id_tag:
                getPresenter().hide();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel() {
        // While a request is outstanding, the prefer button shows the "requesting" text.
        // showSpaceBase replaces it on the next refresh.
        preferButton.setText(R.string.requesting);
    }

    /**
     * Opens the message's video in the gallery player, using the content thumbnail. Nothing
     * happens when the message, its content or the video URI is missing.
     */
    public void playVideo(CacheSpaceMessage spaceMessage) {
        if (spaceMessage != null) {
            SpaceContent content = spaceMessage.getMessage_content();
            if (content != null) {
                Uri videoUri = getVideoUri(content);
                if (videoUri != null) {
                    GalleryLauncher.playVideo(getContext(), videoUri, content.getThumb(), false);
                }
            }
        }
    }

    /**
     * The three lifecycle methods call super first and then forward to the inline player. They do
     * nothing for the player until showSpaceBase has inflated it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (simpleVideoPlayerView != null) {
            simpleVideoPlayerView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (simpleVideoPlayerView != null) {
            simpleVideoPlayerView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (simpleVideoPlayerView != null) {
            simpleVideoPlayerView.release();
        }
    }

    /**
     * Returns the URI of the first attachment whose file type is 5, or null if the content, its
     * contents list or such a file is missing.
     */
    public Uri getVideoUri(SpaceContent spaceContent) {
        Uri result = null;
        if (spaceContent != null) {
            if (spaceContent.getContents() != null) {
                SyncFile file = findSyncFile(spaceContent.getContents(), 5);
                if (file != null) {
                    result = Uri.parse(file.uri);
                }
            }
        }
        return result;
    }

    /**
     * Binds one attachment to a player. It finds the file with the given type, gives the player an
     * id built from the message id, binds the file to the player's presenter and starts that
     * presenter. For example, message id 42 gives the player id "uuid42". Nothing happens if no
     * matching file exists.
     */
    private void startAudio(CacheSpaceMessage spaceMessage, AudioPlayerView playerBoard, int type) {
        SpaceContent spaceContent = spaceMessage.getMessage_content();
        if (spaceContent != null) {
            if (spaceContent.getContents() != null) {
                SyncFile file = findSyncFile(spaceContent.getContents(), type);
                if (file != null) {
                    playerBoard.setPlayerUUID("uuid" + spaceMessage.getMessage_id());
                    playerBoard.getPresenter().bindFile(spaceMessage.getMessage_id(), file);
                    playerBoard.getPresenter().onStart();
                }
            }
        }
    }

    /**
     * Scans the contents in order and returns the first usable match. An entry counts only when
     * its content type is "7" and its JSON object data parses to a SyncFile whose type equals the
     * requested number. For example, entries ["3", "7"→type "4", "7"→type "6"] searched for 6
     * return the third entry. Entries that fail to parse are logged and skipped, and an empty or
     * null list gives null.
     */
    private SyncFile findSyncFile(List<MContent> mContents, int type) {
        if (mContents != null && !mContents.isEmpty()) {
            for (MContent content : mContents) {
                if (TextUtils.equals(content.getType(), String.valueOf(7))) {
                    try {
                        SyncFile file = JsonUtil.toObject(content.getObject_data(), SyncFile.class);
                        if (file != null) {
                            if (TextUtils.equals(file.type, String.valueOf(type))) {
                                return file;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Fills every section of the header from one message and is called again on each refresh.
     * Nothing is drawn for a null message or null content. The order of the steps matters: the
     * player is hidden and then inflated before the media choice, and the text and audio are
     * handled only for non-share messages, because share messages go through showShareInfo.
     */
    @Override
    public void showSpaceBase(CacheSpaceMessage spaceMessage, boolean asyncLoad) {
        if (spaceMessage != null) {
            super.showSpaceBase(spaceMessage, asyncLoad);
            CachePublisher publisher = spaceMessage.getPublisher();
            SpaceContent content = spaceMessage.getMessage_content();
            if (content != null) {
                // Photo posts size the head image from the source photo. Other posts use the first
                // video thumbnail's size.
                int imageWidth = content.getPhoto_count() > 0 ? content.getSrcWidth() : content.getVideo_thumb_1_w();
                int imageHeight = content.getPhoto_count() > 0 ? content.getSrcHeight() : content.getVideo_thumb_1_h();
                // This check runs before the player is hidden below. The head image is forced
                // visible only when no inline video was showing from an earlier call.
                if (simpleVideoPlayerView == null || simpleVideoPlayerView.getVisibility() != View.VISIBLE) {
                    headImageLayout.setVisibility(VISIBLE);
                    headImage.setVisibility(VISIBLE);
                }
                headImage.setLayoutParams(imageWidth, imageHeight);
                if (getContext() instanceof ActCampusSpaceDetail) {
                    ((ActCampusSpaceDetail) getContext()).showSpaceInfo(spaceMessage, getPresenter().name());
                }
                // The inline player starts hidden on every refresh. It is inflated hidden the
                // first time, so that showVideo is the only path that reveals it.
                if (simpleVideoPlayerView != null) {
                    simpleVideoPlayerView.setVisibility(View.GONE);
                }
                if (simpleVideoPlayerView == null) {
                    simpleVideoViewStub.inflate();
                    simpleVideoPlayerView = (SimpleVideoPlayerView) findViewById(R.id.id_simple_video_player);
                    simpleVideoPlayerView.setVisibility(View.GONE);
                }
                // A micro video plays inline. Otherwise a photo post loads the large image with
                // the thumbnail, and a video post shows its thumbnail with the play icon, which
                // opens the video through onClick.
                if (spaceMessage.isMicroVideo()) {
                    showVideo(spaceMessage);
                } else {
                    if (content.getPhoto_count() > 0) {
                        headImage.setVisibility(VISIBLE);
                        headImage.setNoFade();
                        headImage.load(content.large_image, content.getThumb());
                        headImage.setOnClickListener(this);
                    } else if (content.getVideo_count() > 0) {
                        headImage.setVisibility(View.VISIBLE);
                        videoPlay.setVisibility(View.VISIBLE);
                        headImage.load(content.video_thumb_1_url);
                        videoPlay.setOnClickListener(this);
                        videoPlay.setTag(spaceMessage);
                    }
                }
                // The badge and the extra play icon appear only with more than one attachment. For
                // example, one photo and one video (1+1=2) show the play icon over the photo, and
                // three photos and no video show the count badge with "3".
                int photoCount = content.getPhoto_count(), photoVideo = content.getVideo_count();
                this.photoCount.setVisibility(View.GONE);
                if (photoCount + photoVideo > 1) {
                    if (photoCount == 1 && photoVideo == 1) {
                        videoPlay.setVisibility(View.VISIBLE);
                        videoPlay.setOnClickListener(this);
                        videoPlay.setTag(spaceMessage);
                    } else if (photoCount > 1) {
                        this.photoCount.setVisibility(View.VISIBLE);
                        if (photoCount > 0) {
                            this.photoCount.setText(getContext().getString(R.string.multi_photo_count, String.valueOf(photoCount + photoVideo)));
                        } else {
                            this.photoCount.setText(getContext().getString(R.string.multi_photo));
                        }
                    }
                }
                // The publisher block is skipped when there is no publisher. Its cached user is
                // assumed non-null, since getDisplayName is called on it directly.
                if (publisher != null) {
                    CacheUser user = publisher.getCacheUser();
                    avatarView.setCacheUser(user);
                    nameText.setText(user.getDisplayName());
                    LoochaNavigation.setVerifyNameText(nameText, publisher.publisher_id);

                }
                CacheSpaceMessage.ExtraInfo extraInfo = spaceMessage.extraInfo;
                // extraInfo is read without a null check. A sex of "1" gives the blue boy icon,
                // "2" gives the red girl icon, and any other value leaves the icon invisible while
                // still taking up space.
                genderIcon.setVisibility(View.VISIBLE);
                if (TextUtils.equals(extraInfo.sex, String.valueOf(1))) {
                    genderIcon.setImageResource(R.drawable.ic_boy_blue);
                } else if (TextUtils.equals(extraInfo.sex, String.valueOf(2))) {
                    genderIcon.setImageResource(R.drawable.ic_girl_red);
                } else {
                    genderIcon.setVisibility(View.INVISIBLE);
                }
                // The age shows only for a non-empty birthday that gives a positive age. For
                // example, an age of 0 hides the label.
                if (!TextUtils.isEmpty(extraInfo.birthday) && (DateUtil.getAgeInYears(extraInfo.birthday) > 0)) {
                    ageText.setVisibility(VISIBLE);
                    ageText.setText(getContext().getString(R.string.age_year, DateUtil.getAgeInYears(extraInfo.birthday)));
                } else {
                    ageText.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(extraInfo.schoolName)) {
                    schoolText.setVisibility(VISIBLE);
                    schoolText.setText(extraInfo.schoolName);
                } else {
                    schoolText.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(extraInfo.constellation)) {
                    signText.setVisibility(VISIBLE);
                    try {
                        // The constellation field is first read as an index. If no constellation
                        // matches it and the birthday is not "0", the birthday is treated as
                        // milliseconds and converted instead. A non-numeric index is caught, and
                        // no text is set.
                        Constellation constellation = Constellation.fromIndex(Integer.parseInt(extraInfo.constellation));
                        if(constellation == null && !"0".equals(spaceMessage.extraInfo.birthday)){
                            constellation = Constellation.fromTimeMillis(ConvertUtil.stringToLong(spaceMessage.extraInfo.birthday));
                        }
                        if(constellation!=null){
                            signText.setText(constellation.getName());
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                } else {
                    signText.setVisibility(GONE);
                }
                String time = "";
                try {
                    time = DateUtil.formatTimeAgo(this.getContext(), spaceMessage.getCreate_time());
                } catch (Exception e) {
                }
                timeText.setText(time);
                // The dig-message area follows the isHome flag set through setHome.
                digMessageArea.setVisibility(isHome ? View.VISIBLE : View.GONE);
                // Share messages show their original through showShareInfo and skip the text,
                // first-post banner and audio handling below.
                if (spaceMessage.isShareMessage()) {
                    showShareInfo(spaceMessage);
                } else {
                    // Only the lowest bit of extraInfo.flag controls the banner. For example, a
                    // flag of 3 has 3 & 1 = 1, so the banner shows, and a flag of 2 hides it.
                    int showFirstVisibility = (extraInfo.flag & 1) == 1 ? VISIBLE : GONE;
                    if (showFirstVisibility == View.VISIBLE) {
                        // The double-credit string is wrapped in a font tag and placed into the
                        // comment banner's placeholder. Html.fromHtml then turns it into coloured
                        // text.
                        Spanned html = Html.fromHtml(getResources().getString(R.string.str_first_space_message_comment, "<font color=\"#e45950\">" + getResources().getString(R.string.str_double_credit) + "</font>"));
                        showToHomeFirst.setText(html);
                    }
                    showToHomeFirst.setVisibility(showFirstVisibility);
                    // Empty text hides the message view. Mention spans are built first, and
                    // TextFormatUtil formats them. If no span results, the plain text is used, and
                    // null text becomes "".
                    String text = content.text_message;
                    messageText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
                    SpannableString spanner = AtMentionUtils.parseMentions(text);
                    String replace = spanner != null ? spanner.toString() : text;
                    spanner = TextFormatUtil.format(spanner, replace, getContext());
                    if (spanner != null) {
                        messageText.setText(spanner);
                    } else {
                        messageText.setText(replace == null ? "" : replace);
                    }
                    // As in showShareInfo, music wins over voice. With neither present, any
                    // players inflated earlier are hidden so that stale audio from a previous
                    // message does not stay on screen.
                    if (content.getMusic_count() > 0) {
                        showAudio(spaceMessage);
                    } else if (!TextUtils.isEmpty(content.voice_url)) {
                        showVoice(spaceMessage);
                    } else {
                        if (audioPlayer != null) {
                            audioPlayer.setVisibility(View.GONE);
                        }
                        if (voicePlayer != null) {
                            voicePlayer.setVisibility(View.GONE);
                        }
                    }
                }

                // Pair messages show the pair area. The pair number appears only once extraInfo
                // reports the message as paired.
                boolean isPairMessage = spaceMessage.isPairMessage();
                if (isPairMessage) {
                    pairBollArea.setVisibility(View.VISIBLE);
                    if (spaceMessage.extraInfo.isPair()) {
                        pairBollNumber.setVisibility(View.VISIBLE);
                        pairBollNumber.setText(spaceMessage.getPairNumber());
                    }
                } else {
                    pairBollArea.setVisibility(View.GONE);
                }
                // All three button labels are built as a label plus a space plus the count, for
                // example "Comment 5". The whole block is skipped when there is no realtime info.
                CacheRealtimeInfo info = spaceMessage.getRealtime_info();
                if (info != null) {
                    // After the user has liked the message, the prefer button becomes unclickable
                    // and shows the liked icon, so a second like cannot be sent from it.
                    if (info.isCommended()) {
                        preferButton.setClickable(false);
                        preferButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
                        preferButton.setText(getContext().getString(R.string.haspraised) + " " + info.getCommended_count());
                    } else {
                        preferButton.setClickable(true);
                        preferButton.setText(getContext().getString(R.string.praised) + " " + info.getCommended_count());
                    }
                    // For a pair message that is not yet paired, any viewer other than the owner
                    // sees the rush-pair label instead of the comment count. The owner and every
                    // other message type see the count.
                    if (isPairMessage && !spaceMessage.extraInfo.isPair()) {
                        String ownerId = spaceMessage.getOwner_id();
                        if (!LoochaCookie.getLoochaUserId().equals(ownerId)) {
                            commentButton.setText(R.string.rush_pair_boll);
                        } else {
                            commentButton.setText(getContext().getString(R.string.comment) + " " + info.getComment_count());
                        }
                    } else {
                        commentButton.setText(getContext().getString(R.string.comment) + " " + info.getComment_count());
                    }
                    if (info.isShared()) {
                        shareButton.setText(getContext().getString(R.string.hasshared) + " " + info.getShare_count());
                    } else {
                        shareButton.setText(getContext().getString(R.string.share) + " " + info.getShare_count());
                    }
                }
                // The tag row is shown when classifyId is non-null and non-zero, with the
                // classification name as its text.
                if (spaceMessage.classifyId != null && spaceMessage.classifyId != 0) {
                    classificationLayout.setVisibility(View.VISIBLE);
                    tagText.setText(spaceMessage.classsifyName);
                }
            }
        }
    }

    /**
     * Shows or hides the like, comment and share buttons together from one flag.
     */
    @Override
    public void setCommentEnabled(boolean isEnable) {
        preferButton.setVisibility(isEnable ? VISIBLE : GONE);
        commentButton.setVisibility(isEnable ? VISIBLE : GONE);
        shareButton.setVisibility(isEnable ? VISIBLE : GONE);
    }
}
