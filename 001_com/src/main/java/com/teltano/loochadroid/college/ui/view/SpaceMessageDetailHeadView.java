/*
 * Fills the header of a space message's detail page from one CacheSpaceMessage: head image or
 * video, author name, avatar and level, post time, text, a music or voice player, a block for a
 * shared original, and counts on the like, comment and share buttons. setDetail drives all of it
 * and calls the show methods for whichever parts the message needs. The video player, both audio
 * players and the original-info block sit in ViewStubs and are inflated only on first use, so
 * later calls reuse the same views. Each inflated player's presenter is added as a child of this
 * view's presenter. Clicks go either to that presenter or to loading methods inherited from
 * DetailHeadBase, and the activity lifecycle callbacks are passed on to the video player.
 */
package com.teltano.loochadroid.college.ui.view;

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
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.mvp.view.MessageView;
import com.teltano.loochadroid.college.mvp.presenter.MessageDetailPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.MessageDetailPresenterImpl;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.media.ActVideoPlayer;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.LevelView;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;
import com.teltano.loochadroid.ui.view.AudioPlayerView;
import com.teltano.loochadroid.ui.view.VoicePlayerView;
import com.teltano.loochadroid.ui.widget.SimpleVideoPlayerView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.util.List;

public class SpaceMessageDetailHeadView extends DetailHeadBase<CacheSpaceMessage, MessageDetailPresenter<CacheSpaceMessage, MessageView<CacheSpaceMessage>>>
		implements View.OnClickListener {

	TextView timeView;
	VerifyNameTextView nameView;
	RelativeLayout digMessageArea;
	TextView digMessage;
	RelativeLayout messageTextLayout;
	TextView homeFirstHint;

	TextView messageText;
	VoicePlayerView voicePlayer;
	AudioPlayerView audioPlayer;
	TextView preferButton;
	TextView commentButton;
	TextView shareButton;
	/**
	 * Set through setHome; setDetail reads it to show or hide the dig area, so setHome must come
	 * before setDetail to take effect.
	 */
	boolean isHome;
	/**
	 * Becomes true once showVideo has given the player its thumbnail and URL, and is never reset,
	 * so a second message shown in this view keeps the first video.
	 */
	boolean videoLoaded;
	/**
	 * Each of the four stubs can be inflated once; the matching view field stays null until then
	 * and is the only sign that inflation has happened.
	 */
	ViewStub videoStub;
	ViewStub musicPlayerStub;
	ViewStub voicePlayerStub;
	ViewStub originalInfoStub;
	RelativeLayout shareLayout;
	RelativeLayout headImageLayout;
	SimpleVideoPlayerView videoPlayer;
	BigLoadableImageView headImage;
	ImageView videoPlayIcon;
	RelativeLayout pairBollArea;
	TextView pairBollNumber;
	TextView photoCount;
	RelativeLayout userInfoGroup;
	UserAvatarView avatarView;
	LevelView levelView;
	TextView titleView;

	RelativeLayout originalInfoArea;
	VoicePlayerView originalVoicePlayer;
	AudioPlayerView originalAudioPlayer;
	TextView originalMessage;
	RelativeLayout originalMessageGroup;
	TextView originalMessageTime;
	TextView originalForwardCount;
	TextView originalCommentCount;
	TextView originalLoveCount;

	/**
	 * All three constructors inflate the layout and bind the views, so every field set in initView
	 * is non-null after construction.
	 */
	public SpaceMessageDetailHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public SpaceMessageDetailHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SpaceMessageDetailHeadView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Binds the always-present views, attaches this view as click listener for the buttons, dig
	 * message and share block, and installs the presenter that getPresenter returns from here on.
	 */
	public void initView(Context context){
		inflate(context, R.layout.layout_space_message_detail_head_view, this);
		videoStub = (ViewStub) findViewById(R.id.id_simple_video_view_stub);
		voicePlayerStub = (ViewStub) findViewById(R.id.id_voice_player_stub);
		musicPlayerStub = (ViewStub) findViewById(R.id.id_music_player_stub);
		originalInfoStub = (ViewStub) findViewById(R.id.id_original_info_stub);
		shareLayout = (RelativeLayout) findViewById(R.id.id_share_layout);
		headImageLayout = (RelativeLayout) findViewById(R.id.id_head_image_layout);
		headImage = (BigLoadableImageView) findViewById(R.id.id_head_image);
		videoPlayIcon = (ImageView)findViewById(R.id.id_video_play);
		pairBollArea = (RelativeLayout)findViewById(R.id.id_pair_boll_area);
		pairBollNumber = (TextView)findViewById(R.id.id_pair_boll_number);
		photoCount = (TextView)findViewById(R.id.id_photo_count);
		userInfoGroup = (RelativeLayout)findViewById(R.id.id_user_info_group);
		avatarView = (UserAvatarView)findViewById(R.id.id_avatar);
		levelView = (LevelView)findViewById(R.id.id_level);
		titleView = (TextView)findViewById(R.id.id_title);

		timeView = (TextView)findViewById(R.id.id_time);
		nameView = (VerifyNameTextView) findViewById(R.id.id_name);
		digMessageArea = (RelativeLayout)findViewById(R.id.id_dig_message_area);
		digMessage = (TextView)findViewById(R.id.id_dig_message);
		messageTextLayout = (RelativeLayout)findViewById(R.id.id_message_text_layout);
		homeFirstHint = (TextView)findViewById(R.id.id_show_to_home_first);

		messageText = (TextView) findViewById(R.id.id_message);
		preferButton = (TextView) findViewById(R.id.id_button_prefer);
		commentButton = (TextView) findViewById(R.id.id_button_comment);
		shareButton = (TextView) findViewById(R.id.id_button_share);

		// Without a movement method, the clickable spans that TextFormatUtil.format puts into the
		// message text would not react to taps.
		messageText.setMovementMethod(LinkMovementMethod.getInstance());

		preferButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		digMessage.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		// The presenter is created here, so initView must run before any method that calls
		// getPresenter.
		setPresenter(new MessageDetailPresenterImpl());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (messageText != null) {
			// Any activity result leaves the message text unfocusable.
			messageText.setFocusable(false);
		}

	}

	/**
	 * Shows the forwarded original under this message; a null message, content or shareInfo leaves
	 * the view unchanged.
	 */
	public void showShareInfo(CacheSpaceMessage message) {
		if(null == message);
		else {
			SpaceContent messageContent = message.getMessage_content();
			if (messageContent == null);
			else {
				CacheSpaceMessage.ShareInfo shareInfo = message.shareInfo;
				if(null == shareInfo);
				else {
					// originalInfoArea doubles as the flag that the stub has been inflated, so the
					// lookups and child presenter registration happen once per view.
					if (originalInfoArea == null) {
						this.originalInfoStub.inflate();
						originalInfoArea = (RelativeLayout) findViewById(R.id.id_original_info_area);
						originalVoicePlayer = (VoicePlayerView) findViewById(R.id.id_comment_content_voice_original);
						originalAudioPlayer = (AudioPlayerView) findViewById(R.id.id_comment_content_audio_original);
						originalMessage = (TextView) findViewById(R.id.id_original_message);
						originalMessageGroup = (RelativeLayout) findViewById(R.id.id_original_message_group);
						originalMessageTime = (TextView) findViewById(R.id.id_original_message_time);
						originalForwardCount = (TextView) findViewById(R.id.id_original_message_forward_count);
						originalCommentCount = (TextView) findViewById(R.id.id_original_message_comment_count);
						originalLoveCount = (TextView) findViewById(R.id.id_original_message_love_count);

						this.originalMessage.setMovementMethod(LinkMovementMethod.getInstance());

						// Registering the original players' presenters with this view's presenter
						// lets them take part in what it does for its children.
						getPresenter().addChildPresenter(originalVoicePlayer.getPresenter());
						getPresenter().addChildPresenter(originalAudioPlayer.getPresenter());
					}
					// The share block gets its own background and a 10 dp margin on each side;
					// existing layout params are reused, and new ones match the parent's width and
					// wrap the content's height.
					shareLayout.setBackgroundResource(R.drawable.bg_share_message);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
					if (layoutParams == null) {
						layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
					}
					int margin = StringUtils.dip2px(getContext(), 10);
					layoutParams.setMargins(margin, margin, margin, margin);
					shareLayout.setLayoutParams(layoutParams);
					if (shareInfo.isValidShare()) {
						// For a user named Ann with id 42 this gives "@Ann(42) ", which share_from
						// wraps, and the message text is appended before MentionParser turns the
						// mention into a span.
						String userName = "@" + shareInfo.userName + "(" + shareInfo.userId +") ";
						String content = getContext().getString(R.string.share_from, userName);
						if (messageContent.text_message != null) {
							content += messageContent.text_message;
						}
						SpannableString sp = MentionParser.toSpannable(content);
						originalMessage.setText(sp);
					} else {
						originalMessage.setText(R.string.space_message_has_deleted);
					}
					// If shareInfo.time is not a number or is null, Long.valueOf throws and the
					// time label is set to the empty string.
					String date = "";
					try {
						date = DateUtil.formatTimeAgo(getContext(), Long.valueOf(shareInfo.time));
					} catch (Exception e) {

					}
					originalMessageTime.setText(date);
					// Missing counts show as "0" instead of leaving the label empty.
					originalForwardCount.setText(shareInfo.shareCount == null ? "0" : shareInfo.shareCount);
					originalCommentCount.setText(shareInfo.commentCount == null ? "0" : shareInfo.commentCount);
					originalLoveCount.setText(shareInfo.likeCount == null ? "0" : shareInfo.likeCount);

					// Music takes precedence over voice; with neither, no original player is made
					// visible.
					if (messageContent.getMusic_count() > 0) {
						originalAudioPlayer.setVisibility(VISIBLE);
						bindAudio(message, originalAudioPlayer, 4);
					} else if (!TextUtils.isEmpty(messageContent.voice_url)) {
						originalVoicePlayer.setVisibility(VISIBLE);
						bindAudio(message, originalVoicePlayer, 6);
					}
				}
			}
		}
	}

	/**
	 * The caller must have inflated videoPlayer first, which setDetail does. Because of
	 * videoLoaded, the thumbnail and URL are set only on the first call for this view instance,
	 * and later calls only make the player visible.
	 */
	public void showVideo(CacheSpaceMessage message) {
		// A null message does nothing; a message without content still makes the player visible.
		if(null == message);
		else {
			if (videoPlayer.getVisibility() != VISIBLE) {
				videoPlayer.setVisibility(VISIBLE);
			}
			SpaceContent messageContent = message.getMessage_content();
			if(messageContent == null);
			else{
			// videoPlayIcon is hidden here because the inline player takes the place of the play
			// icon.
			if(!videoLoaded){
				videoLoaded = true;
				videoPlayer.setThumbPath(messageContent.video_thumb_1_url);
				Uri uri = getVideoUri(messageContent);
				if(uri!=null){
					videoPlayer.setVideoUrl(uri);
				}
				videoPlayIcon.setVisibility(GONE);
			}
		}
		}
	}

	/**
	 * Safe to call before setDetail: with no player inflated it does nothing.
	 */
	public void pauseVideo(){
		if(videoPlayer != null){
			videoPlayer.pause(true);
		}
	}

	/**
	 * Inflates the voice stub on first call only, then shows the player and binds the message's
	 * file of type 6 to it.
	 */
	public void showVoicePlayer(CacheSpaceMessage message) {
		if(null == message);
		else {
			if(voicePlayer == null){
				voicePlayerStub.inflate();
				voicePlayer = (VoicePlayerView) findViewById(R.id.id_comment_content_voice);
				getPresenter().addChildPresenter(voicePlayer.getPresenter());
			}
			voicePlayer.setVisibility(VISIBLE);
			bindAudio(message, voicePlayer, 6);
		}
	}
	
	/**
	 * Same lazy inflation as showVoicePlayer, for the music player, binding the file of type 4.
	 */
	public void showAudioPlayer(CacheSpaceMessage message) {
		if(null == message);
		else {
			if(audioPlayer == null){
				musicPlayerStub.inflate();
				audioPlayer = (AudioPlayerView) findViewById(R.id.id_comment_content_audio);
				getPresenter().addChildPresenter(audioPlayer.getPresenter());
			}
			audioPlayer.setVisibility(VISIBLE);
			bindAudio(message, audioPlayer, 4);
		}
	}

	public void setHome(boolean isHome) {
		this.isHome = isHome;
	}

	@Override
	public void onClick(View view) {
		// The play icon carries its message as a tag, which setDetail sets before it attaches this
		// listener.
		switch (view.getId()){
			case R.id.id_video_play:
				playVideo((CacheSpaceMessage)view.getTag());
				break;
			case R.id.id_head_image:
				getPresenter().showImages();
				break;
			case R.id.id_share_layout:
				getPresenter().showOriginal();
				break;
			case R.id.id_dig_message:
				getPresenter().digMessage();
				break;
			// The prefer button triggers the inherited resetAndLoad, the comment button the
			// inherited loadData.
			case R.id.id_button_prefer:
				resetAndLoad();
				break;
			case R.id.id_button_comment:
				loadData();
				break;
			case R.id.id_button_share:
				// Page 2 is selected when the presenter's publisher reports a pair message, page 0
				// otherwise.
				selectPage(getPresenter().getPublisher().isPairMessage() ? 2 : 0);
				break;
		}
	}

	/**
	 * Called before a request starts; the prefer button shows the requesting text until setDetail
	 * writes the like count back.
	 */
	@Override
	public void onPrepare() {
		preferButton.setText(R.string.requesting);
	}

	public void playVideo(CacheSpaceMessage message){
        if(null == message);
        else {
			SpaceContent messageContent = message.getMessage_content();
			if (messageContent == null);
			else{
				Uri uri = getVideoUri(messageContent);
				if (uri != null) {
					Intent videoIntent = new Intent(getContext(), ActVideoPlayer.class);
					videoIntent.setDataAndType(uri, "video/*");
					getContext().startActivity(videoIntent);
				}
			}
		}
    }

	/**
	 * The video player exists only after the first setDetail, hence the null checks in the three
	 * lifecycle methods.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (videoPlayer != null)
			videoPlayer.resume();

	}

	@Override
	public void onPause() {
		super.onPause();
		if (videoPlayer != null)
			videoPlayer.pause();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (videoPlayer != null) {
			videoPlayer.stopPlay(true);
		}

	}

	/**
	 * Returns the URI of the first attached file of type 5, or null when there is no content, no
	 * content list or no such file.
	 */
	public Uri getVideoUri(SpaceContent content) {
		if (content != null && content.getContents() != null) {
			SyncFile file = findSyncFile(content.getContents(), 5);
			if (file != null) {
				return Uri.parse(file.uri);
			}
		}
		return null;
	}


	/**
	 * The player UUID is "uuid" followed by the message id, so a message id of 10 gives "uuid10";
	 * nothing is bound when the content, its list or a file of the given type is missing.
	 */
	private void bindAudio(CacheSpaceMessage message, AudioPlayerView audioPlayerView, int type) {
		SpaceContent messageContent = message.getMessage_content();
		if (messageContent == null || messageContent.getContents() == null);
		else{
			SyncFile file = findSyncFile(messageContent.getContents(), type);
			if (file != null) {
				audioPlayerView.setPlayerUUID("uuid" + message.getMessage_id());
				// bindFile also readies the player for the file.
				audioPlayerView.getPresenter().bindFile(message.getMessage_id(), file);
			}
		}
	}

	/**
	 * Finds the first file attachment of the given file type.
	 */
	private SyncFile findSyncFile(List<MContent> mContents, int type) {
		if (mContents == null || mContents.isEmpty());
		else{
			for (MContent item : mContents) {
				if (TextUtils.equals(item.getType(), String.valueOf(7))) {
					SyncFile syncFile;
					try {
						syncFile = JsonUtil.getObject(item.getObject_data(), SyncFile.class);
						if (syncFile != null) {
							if (TextUtils.equals(syncFile.type, String.valueOf(type))) {
								return syncFile;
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
	
	@Override
	public void setDetail(CacheSpaceMessage message, boolean isCached) {
		if (message == null);
		else {
			// The base class gets the message before anything here reads the presenter.
			super.setDetail(message, isCached);
			SpaceContent messageContent = message.getMessage_content();
			if (messageContent == null);
			else {
				// Photo dimensions are used when there are photos, otherwise those of the first
				// video thumbnail, and they size the head image in either case.
				int width = messageContent.getPhoto_count() > 0 ? messageContent.getSrcWidth() : messageContent.getVideo_thumb_1_w();
				int height = messageContent.getPhoto_count() > 0 ? messageContent.getSrcHeight() : messageContent.getVideo_thumb_1_h();
				// On the first call videoPlayer is still null, so the head image layout is always
				// shown then; on later calls it is not re-shown while a video is visible.
				if (videoPlayer == null || videoPlayer.getVisibility() != VISIBLE) {
					headImageLayout.setVisibility(VISIBLE);
					headImage.setVisibility(VISIBLE);
				}
				headImage.setLayoutParams(width, height);
				if (!TextUtils.isEmpty(messageContent.large_image)) {
					headImage.load(messageContent.large_image, messageContent.getThumb());
				}
				// A hosting ActCampusSpaceDetail is told about the loaded message together with
				// the presenter's source.
				if (getContext() instanceof ActCampusSpaceDetail) {
					((ActCampusSpaceDetail) getContext()).onSpaceMessageLoaded(message, getPresenter().getSource());
				}

				// The player is hidden first and re-shown by showVideo only for micro videos, so a
				// message without one does not show the previous video.
				if (videoPlayer != null) {
					videoPlayer.setVisibility(GONE);
				}
				if (videoPlayer == null) {
					videoStub.inflate();
					videoPlayer = (SimpleVideoPlayerView) findViewById(R.id.id_simple_video_player);
					videoPlayer.setVisibility(GONE);
				}
				// Only one head branch applies: micro video first, then photos, which open the
				// image viewer on tap, then a plain video, whose play icon starts the full player.
				if (message.isMicroVideo()) {
					showVideo(message);
				} else if (messageContent.getPhoto_count() > 0) {
					headImage.setVisibility(VISIBLE);
					headImage.loadImage(messageContent.large_image);
					headImage.setOnClickListener(this);
				} else if (messageContent.getVideo_count() > 0) {
					headImage.setVisibility(VISIBLE);
					videoPlayIcon.setVisibility(VISIBLE);
					headImage.loadImage(messageContent.video_thumb_1_url);
					videoPlayIcon.setOnClickListener(this);
					videoPlayIcon.setTag(message);
				}

				int photoCountValue = messageContent.getPhoto_count();
				int videoCountValue = messageContent.getVideo_count();
				photoCount.setVisibility(GONE);
				// With 1 photo and 1 video the play icon is shown over the image; with 3 photos
				// and 1 video the label shows the total, 4; a single video with a photo count of 0
				// shows no label.
				if (photoCountValue + videoCountValue > 1) {//多图
					if (photoCountValue == 1 && videoCountValue == 1) {
						videoPlayIcon.setVisibility(VISIBLE);
						videoPlayIcon.setOnClickListener(this);
						videoPlayIcon.setTag(message);
					} else if (photoCountValue > 1) {
						photoCount.setVisibility(VISIBLE);
						if (photoCountValue > 0) {
							photoCount.setText(getContext().getString(R.string.multi_photo_count, String.valueOf(photoCountValue + videoCountValue)));
						} else {
							photoCount.setText(getContext().getString(R.string.multi_photo));
						}
					}
				}

				CachePublisher publisher = message.getPublisher();
				// With no publisher, the avatar, name and verify mark keep their earlier content.
				if (publisher != null) {
					CacheUser cacheUser = publisher.getCacheUser();
					avatarView.setCacheUser(cacheUser);
					nameView.setText(cacheUser.getDisplayName());
					LoochaNavigation.setVerifyNameText(nameView, publisher.publisher_id);
				}

				CacheSpaceMessage.ExtraInfo extraInfo = message.extraInfo;
				// A level that is not a number is skipped, but the honorary title is still set.
				if(extraInfo!=null && !TextUtils.isEmpty(extraInfo.userLevel)) {
					try {
						levelView.setLevel(Integer.valueOf(extraInfo.userLevel));
					} catch (Exception e){}
					titleView.setText(extraInfo.honoraryTitle);
				}

				// A failure while formatting the create time leaves the label empty.
				String date = "";
				try {
					date = DateUtil.formatTimeAgo(getContext(), message.getCreate_time());
				} catch (Exception e) {

				}
				timeView.setText(date);

				// The dig area shows only in home mode, as set by setHome.
				digMessageArea.setVisibility(isHome ? VISIBLE : GONE);

				// A share message shows the original block and skips the text, hint and players
				// below.
				if (message.isShareMessage()) {
					showShareInfo(message);
				} else {
					// The hint shows when the lowest bit of extraInfo.flag is set: a flag of 3
					// shows it, 2 hides it, and a missing extraInfo hides it.
					int homeFirstVisible = extraInfo != null && (extraInfo.flag & 0x00000001) == 0x00000001 ? VISIBLE : GONE;
					if (homeFirstVisible == VISIBLE) {
						Spanned spanned = Html.fromHtml(
								getResources().getString(R.string.str_first_space_message_comment, "<font color=\"#e45950\">" + getResources().getString(R.string.str_double_credit) + "</font>")
						);
						homeFirstHint.setText(spanned);
					}
					homeFirstHint.setVisibility(homeFirstVisible);
					String textMessage = messageContent.text_message;
					// An empty or null text hides the text view, but the text is still set below.
					messageText.setVisibility(TextUtils.isEmpty(textMessage) ? GONE : VISIBLE);
					// When MentionParser returns a span, its plain text replaces the raw text so
					// that TextFormatUtil.format receives both forms of the same text.
					SpannableString sp = MentionParser.toSpannable(textMessage);
					if (sp != null) {
						textMessage = sp.toString();
					}
					sp = TextFormatUtil.format(sp, textMessage, getContext());
					if (sp != null) {
						messageText.setText(sp);
					} else {
						// If formatting gives no span, the plain text is shown, or an empty string
						// for a null text.
						messageText.setText(textMessage == null ? "" : textMessage);
					}
					// Music takes precedence over voice; if neither is present, any players
					// inflated for an earlier message are hidden.
					if (messageContent.getMusic_count() > 0) {
						showAudioPlayer(message);
					} else if (!TextUtils.isEmpty(messageContent.voice_url)) {
						showVoicePlayer(message);
					} else {
						if (audioPlayer != null)
							audioPlayer.setVisibility(GONE);
						if (voicePlayer != null)
							voicePlayer.setVisibility(GONE);
					}
				}

				boolean isPairMessage = message.isPairMessage();
				if (isPairMessage) {
					pairBollArea.setVisibility(VISIBLE);

					// The pair number appears only once extraInfo reports the pair as made;
					// otherwise the area shows without it.
					if(message.extraInfo.isPair()){
						pairBollNumber.setVisibility(VISIBLE);
						pairBollNumber.setText(message.getPairNumber());
					}


				} else {
					pairBollArea.setVisibility(GONE);
				}
				CacheRealtimeInfo realtimeInfo = message.getRealtime_info();
				// Without realtime info the three buttons keep their previous labels, including
				// the requesting text from onPrepare.
				if (realtimeInfo != null) {
					// A message already liked shows the liked icon with the count and stops taking
					// clicks; otherwise it shows the plain label and stays clickable.
					if (realtimeInfo.isCommended()) {
						preferButton.setClickable(false);
						preferButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
						preferButton.setText(getContext().getString(R.string.haspraised) + " " + realtimeInfo.getCommended_count());
					} else {
						preferButton.setClickable(true);
						preferButton.setText(getContext().getString(R.string.praised) + " " + realtimeInfo.getCommended_count());
					}
					// On a pair message not yet paired, a viewer who is not the owner sees the
					// rush label instead of the comment count.
					if (isPairMessage && !message.extraInfo.isPair()
							&& !AccountManager.getUserId().equals(message.getOwner_id())) {
						commentButton.setText(R.string.rush_pair_boll);
					} else {
						commentButton.setText(getContext().getString(R.string.comment) + " " + realtimeInfo.getComment_count());
					}

					// The share label changes wording when the message has been shared, and always
					// ends with the share count.
					if (realtimeInfo.isShared()) {
						shareButton.setText(getContext().getString(R.string.hasshared) + " " + realtimeInfo.getShare_count());
					} else {
						shareButton.setText(getContext().getString(R.string.share) + " " + realtimeInfo.getShare_count());
					}
				}
			}
		}
	}

	@Override
	public void setLoading(boolean loading) {
		preferButton.setVisibility(loading ? VISIBLE : GONE);
		commentButton.setVisibility(loading ? VISIBLE : GONE);
		shareButton.setVisibility(loading ? VISIBLE : GONE);
	}
}
