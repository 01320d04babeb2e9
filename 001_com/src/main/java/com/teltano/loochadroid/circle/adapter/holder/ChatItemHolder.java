/*
 * Binds one chat row to one kind of message content: text, image or video thumbnail, voice, music,
 * bonus, task, dynamic emoji or custom emoji. Each content view is inflated from its ViewStub on
 * first use, and then showOnly hides all the others. Every bind method resets the per-row fields
 * (playingUrl, musicFile, bonusUser, userId) or sets the ones it needs, so that onClick acts on
 * what a recycled row shows now. Voice progress is polled by Runnables reposted on progressHandler
 * every 300 ms. Music progress is driven by handler message 0, resent every second until a later
 * bind removes it.
 */
package com.teltano.loochadroid.circle.adapter.holder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.cache.CircleMessageAttach;
import com.teltano.loochadroid.circle.common.MentionParser;
import com.teltano.loochadroid.circle.taskitem.TaskItemHolder;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.media.ActVideoPlayer;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.Logger2;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtil;
import com.teltano.loochadroid.utils.SystemUtil;

public class ChatItemHolder implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Lets the caller take over image clicks; returning false falls back to opening the file in
	 * the gallery.
	 */
	public static interface MediaClickHandler {
		/**
		 * @return true: clicked; otherwise: not clicked
		 */
		public boolean onFileClick(SyncFile syncFile, View view);
	}

	/**
	 * Shared by all holders and read from dimens on the first image bind; 0 means not read yet.
	 */
	private static int maxImageHeight;
	private static int minImageHeight;

	private int layoutMode = 0;

	private Context context;

	private View itemView;
	private View itemGroup;
	private TextView textView; // 文本
	private View bonusGroup; // 红包
	private TextView bonusContent;
	private TextView bonusAlert;
	private View taskView; // 任务

	// 聊天图片视图组
	private View imageGroup;
	private LoadableImageView thumbImage;
	private View videoPlayIcon;

	// 聊天的语音
	private View voiceGroup;
	private ProgressBar voicePrepareProgress;
	private ImageView voiceIcon;
	private TextView voiceTips;

	// 聊天音频
	private View musicGroup;
	private TextView musicTips;
	private ProgressBar musicPrepareProgress;// 准备中
	private ImageView musicIcon;
	private TextView musicNotify;
	private SeekBar musicSeek;
	private LoadableImageView dynamicEmoji; // 动态表情
	private LoadableImageView customEmoji; // 自定义表情

	private MediaClickHandler mediaClickHandler;
	/**
	 * Voice file of the bound voice message; every other bind sets it to null, so a click on the
	 * voice icon then does nothing.
	 */
	String playingUrl;
	private SyncFile musicFile;
	/**
	 * File opened when the image group is clicked; only bindImage sets it.
	 */
	private SyncFile thumbFile;
	private CacheUser bonusUser;
	/**
	 * Attachment used by the bonus, task and custom emoji clicks to build their intents.
	 */
	private CircleMessageAttach content;

	private String enterpriseId;
	private String userId;

	/**
	 * Pair of drawable ids for the play and pause states; the no-argument form picks the old icon
	 * set.
	 */
	public static class PlayIconStyle {
		public int playRes, pauseRes;

		public PlayIconStyle() {
			this(false);
		}

		public PlayIconStyle(boolean isNewStyle) {
			this(isNewStyle ? R.drawable.ic_new_audio_player_play : R.drawable.ic_message_item_voice_play_my_space, isNewStyle ? R.drawable.ic_new_audio_player_pause : R.drawable.ic_message_item_voice_stop_my_space);
		}

		public PlayIconStyle(int playRes, int pauseRes) {
			this.playRes = playRes;
			this.pauseRes = pauseRes;
		}
	}

	public ChatItemHolder(Context context, View view, MediaClickHandler mediaClickHandler) {
		this.context = context;
		itemView = view;
		// The row view must contain R.id.id_item_group, since every bind calls setItemVisible on
		// it.
		itemGroup = view.findViewById(R.id.id_item_group);
		this.mediaClickHandler = mediaClickHandler;
	}

	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}

	public void setItemVisible(boolean isVisible) {
		itemGroup.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		// Stops any animation left on the recycled row view from an earlier use.
		itemView.clearAnimation();
	}

	private void ensureTextStub() {
		// A ViewStub leaves the hierarchy once inflated, so the null check on the field is what
		// keeps a second bind from looking up a stub that is no longer there.
		if (textView == null) {
			ViewStub stub = (ViewStub) itemGroup.findViewById(R.id.id_chat_stub_text);
            stub.setLayoutResource(R.layout.chat_inflate_text);
			textView = (TextView) stub.inflate();
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private void ensureImageStub() {
		if (imageGroup == null) {
			ViewStub stub = (ViewStub) itemGroup.findViewById(R.id.id_chat_stub_image);
            stub.setLayoutResource(R.layout.chat_inflate_image);
			imageGroup = stub.inflate();
			thumbImage = (LoadableImageView) imageGroup.findViewById(R.id.id_message_thumb);
			videoPlayIcon = imageGroup.findViewById(R.id.id_video_play);
			// onClick recognises this group by R.id.id_thumb_group, so the inflated layout's root
			// must carry that id.
			imageGroup.setOnClickListener(this);
			imageGroup.setOnLongClickListener(this);
		}
	}

	private void ensureVoiceStub() {
		if (voiceGroup == null) {
			ViewStub stub = (ViewStub) itemGroup.findViewById(R.id.id_chat_stub_voice);
            stub.setLayoutResource(R.layout.circle_chat_inflate_voice);
			voiceGroup = stub.inflate();
			voicePrepareProgress = (ProgressBar) voiceGroup.findViewById(R.id.id_prepare_progress);
			voiceIcon = (ImageView) voiceGroup.findViewById(R.id.id_voice_icon);
			voiceTips = (TextView) voiceGroup.findViewById(R.id.id_voice_tips);
			voiceIcon.setOnClickListener(this);
			voiceIcon.setOnLongClickListener(this);
		}
	}

	private void ensureMusicStub() {
		if (musicGroup == null) {
			ViewStub stub = (ViewStub) itemGroup.findViewById(R.id.id_chat_stub_music);
            stub.setLayoutResource(R.layout.chat_inflate_music);
			musicGroup = stub.inflate();
			musicTips = (TextView) musicGroup.findViewById(R.id.id_music_tips);
			musicPrepareProgress = (ProgressBar) musicGroup.findViewById(R.id.id_music_prepare_progress);
			musicIcon = (ImageView) musicGroup.findViewById(R.id.id_music_icon);
			musicNotify = (TextView) musicGroup.findViewById(R.id.id_music_notify);
			musicSeek = (SeekBar) musicGroup.findViewById(R.id.id_music_seek);
			musicIcon.setOnClickListener(this);
			musicIcon.setOnLongClickListener(this);
			// Only onStopTrackingTouch acts, seeking once the user lets go of the bar.
			musicSeek.setOnSeekBarChangeListener(this);
		}
	}

	private void ensureDynamicEmojiStub() {
		if (dynamicEmoji == null) {
			ViewStub stub = (ViewStub) itemGroup.findViewById(R.id.id_chat_stub_dynmaic_emoji);
            stub.setLayoutResource(R.layout.layout_inflate_dynamic_emoji);
			dynamicEmoji = (LoadableImageView) stub.inflate();
		}
	}

	private void ensureCustomEmojiStub() {
		if (customEmoji == null) {
			ViewStub stub = (ViewStub) itemGroup.findViewById(R.id.id_chat_stub_custom_emoji);
            stub.setLayoutResource(R.layout.layout_inflate_custom_emoji);
			customEmoji = (LoadableImageView) stub.inflate();
			customEmoji.setOnClickListener(this);
			customEmoji.setOnLongClickListener(this);
		}
	}

	/**
	 * 红包
	 */
	private void ensureBonusStub() {
		if (bonusGroup == null) {
			ViewStub stub = (ViewStub) itemGroup.findViewById(R.id.id_chat_stub_bonus);
			stub.setLayoutResource(R.layout.chat_inflate_bonus);
			bonusGroup = stub.inflate();
			bonusContent = (TextView) bonusGroup.findViewById(R.id.id_message_content);
			bonusAlert = (TextView) bonusGroup.findViewById(R.id.id_message_alert);
			// 点击查看红包详细信息
			bonusGroup.setOnClickListener(this);
		}
	}

	/**
	 * 任务红包
	 */
	private void ensureTaskStub() {
		if (taskView == null) {
			ViewStub stub = (ViewStub) itemGroup.findViewById(R.id.id_chat_stub_task);
			stub.setLayoutResource(R.layout.layout_content_for_chat_task_list);
			taskView = stub.inflate();
			// onClick matches this view by R.id.id_task_group.
			taskView.setOnClickListener(this);
		}
	}

	/**
	 * Stubs that were never inflated leave their fields null and are skipped; every inflated
	 * content view other than the given one is set to GONE.
	 */
	private void showOnly(View view) {
		if (textView != null) {
			textView.setVisibility(view == textView ? View.VISIBLE : View.GONE);
		}
		if (imageGroup != null) {
			imageGroup.setVisibility(view == imageGroup ? View.VISIBLE : View.GONE);
		}
		if (voiceGroup != null) {
			voiceGroup.setVisibility(view == voiceGroup ? View.VISIBLE : View.GONE);
		}
		if (musicGroup != null) {
			musicGroup.setVisibility(view == musicGroup ? View.VISIBLE : View.GONE);
		}
		if (dynamicEmoji != null) {
			dynamicEmoji.setVisibility(view == dynamicEmoji ? View.VISIBLE : View.GONE);
		}
		if (customEmoji != null) {
			customEmoji.setVisibility(view == customEmoji ? View.VISIBLE : View.GONE);
		}
		if (bonusGroup != null) {
			bonusGroup.setVisibility(view == bonusGroup ? View.VISIBLE : View.GONE);
		}
		if (taskView != null) {
			taskView.setVisibility(view == taskView ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 绑定文本
	 */
	public void bindText(String text) {
		setItemVisible(true);
		ensureTextStub();
		showOnly(textView);
		this.playingUrl = null;
		musicFile = null;
		bonusUser = null;
		userId = null;

		SpannableString spannableString = null;
		// With mentions, the parser's plain string replaces the text and its spans are passed on.
		if ((spannableString = MentionParser.parseMentions(text)) != null) {
			text = spannableString.toString();
		}
		spannableString = TextFormatUtil.format(spannableString, text, context);
		// Link clicking is on only while the text has mentions or links, so it is set again on
		// each bind of a recycled row.
		textView.setMovementMethod(spannableString.getSpans(0, spannableString.length(), ClickableSpan.class).length > 0
				? LinkMovementMethod.getInstance() : null);

		// The span is set even without mentions or links, since TextFormatUtil.format is always
		// called first.
		this.textView.setText(spannableString);
	}

	/**
	 * 绑定图片
	 */
	public void bindImage(SyncFile file, String path, boolean hasVideo, int width, int height) {
		setItemVisible(true);
		ensureImageStub();
		showOnly(imageGroup);
		this.playingUrl = null;
		this.musicFile = null;
		bonusUser = null;
		userId = null;
		// Kept for onClick, which decides from the file's type whether to open a video player or
		// the gallery.
		thumbFile = file;

		// With no size given, the layout params keep whatever size the previous bind of this
		// recycled row set.
		if (width > 0 && height > 0) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.thumbImage.getLayoutParams();
			if (layoutParams != null) {
				// Width and height are capped by the max dimen (height scaled by the aspect
				// ratio), then raised to the min dimen the same way; e.g. 800x600 with a max of
				// 400 and a min of 100 gives a ratio of 0.75, width min(800,400)=400, height
				// min(600,300)=300, and the floors of 100 and 75 leave 400x300.
				float ratio = (height * 1.0f) / width;

				if (maxImageHeight == 0) {
					maxImageHeight = context.getResources().getDimensionPixelSize(R.dimen.max_image_height);
				}
				int maxHeight = (int) (maxImageHeight * ratio);
				if (minImageHeight == 0) {
					minImageHeight = context.getResources().getDimensionPixelSize(R.dimen.min_image_height);
				}
				int minHeight = (int) (minImageHeight * ratio);

				layoutParams.width = Math.min(width, maxImageHeight);
				layoutParams.height = Math.min(height, maxHeight);

				layoutParams.width = Math.max(layoutParams.width, minImageHeight);
				layoutParams.height = Math.max(layoutParams.height, minHeight);
			}
		}
		thumbImage.load(path);
		// The play overlay marks thumbnails that stand for a video.
		videoPlayIcon.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
	}

	/**
	 * 绑定语音
	 */
	public void bindVoice(String filePath, String duration) {
		setItemVisible(true);
		ensureVoiceStub();
		showOnly(voiceGroup);
		musicFile = null;
		bonusUser = null;
		userId = null;
		this.playingUrl = filePath;
		try {
			// With an empty duration the icon and tips keep whatever the row showed before.
			if (!TextUtils.isEmpty(duration)) {
				voiceIcon.setImageResource(iconStyle.playRes);
				voiceIcon.setVisibility(View.VISIBLE);
				if (voiceTips != null) {
					voiceTips.setText(context.getString(R.string.message_voice_desc, duration));
				}
			}
			String playingUrl = AudioPlayer.getInstance().getUrl();
			// If the player is already on this file, polling restarts so that a rebound row picks
			// up the current play or prepare state.
			if (!TextUtils.isEmpty(playingUrl) && this.playingUrl.equals(playingUrl)) {
				this.progressHandler.post(voiceProgressUpdater);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绑定音频
	 */
	public void bindMusic(String name, String duration, MusicService.State state, MusicService.Locale type, CacheFile cacheFile, SyncFile playingFile) {
		setItemVisible(true);
		ensureMusicStub();
		showOnly(musicGroup);
		this.playingUrl = null;
		bonusUser = null;
		userId = null;
		musicFile = playingFile;
		// Reset first; the code below switches to pause only when this row is the one playing.
		musicIcon.setImageResource(musicStyle.playRes);

		musicTips.setText(name);
		if (!TextUtils.isEmpty(duration)) {
			// Duration is taken in milliseconds and passed on in seconds; e.g. "185000" is
			// formatted from 185.
			musicNotify.setText(MusicService.formatTime(ConvertUtil.stringToLong(duration) / 1000));
		} else
			musicNotify.setText("");

		musicGroup.setVisibility(View.VISIBLE);

		// The do/while(false) is a block that can be left with break when either file is missing,
		// leaving isSame false.
		boolean isSame = false;
		do {
			if (cacheFile == null || playingFile == null) {
				break;
			}
			// A file without a server id is matched by the hash of a CacheFile built from its
			// local uri and must be a LOCAL play; a server file is matched by file_id and must be
			// a SERVER play. Both cases also need the same messageId.
			if (TextUtils.isEmpty(playingFile.file_id)) {
				CacheFile newCacheFile = new CacheFile(playingFile.local_uri, playingFile);
				isSame = (type == MusicService.Locale.LOCAL && newCacheFile.hashCode() == cacheFile.hashCode() && playingFile.messageId.equals(cacheFile.syncFile.messageId));
			} else {
				isSame = (type == MusicService.Locale.SERVER && playingFile.file_id.equals(cacheFile.syncFile.file_id) && playingFile.messageId.equals(cacheFile.syncFile.messageId));
			}
		} while (false);

		if (isSame && state != MusicService.State.STOP) {
			// The tag ties the seek bar to this message, so onStopTrackingTouch seeks only while
			// the service is on the same message.
			musicSeek.setTag(playingFile.messageId);
			int icon = 0;
			int background = musicStyle.backgroundRes;
			if (state == MusicService.State.PLAY) {
				icon = musicStyle.pauseRes;
				// Starts the once-a-second loop in handleMessage, which carries the seek bar in
				// the message.
				progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0, musicSeek), 1000);
			} else if (state == MusicService.State.PAUSE) {
				icon = musicStyle.playRes;
				if (progressHandler.hasMessages(0)) {
					progressHandler.removeMessages(0);
				}
			} else if (state == MusicService.State.PREPARE) {
				progressHandler.post(new Runnable() {

					@Override
					public void run() {
						updateMusicIcon(0, android.R.color.transparent);
					}

				});
			}
			updateMusicIcon(icon, background);
		} else {
			musicSeek.setTag(null);
			updateMusicIcon(musicStyle.playRes, musicStyle.backgroundRes);
			musicSeek.setProgress(0);
			// Stops any update loop left from when this recycled row showed the playing track.
			if (progressHandler.hasMessages(0)) {
				progressHandler.removeMessages(0);
			}
		}

	}

	/**
	 * 显示红包
	 */
	public void bindBonus(boolean isSend, String content, CircleMessageAttach circleMessageAttach, CacheUser cacheUser) {
		setItemVisible(true);
		ensureBonusStub();
		showOnly(bonusGroup);
		this.playingUrl = null;
		musicFile = null;
		bonusUser = cacheUser;
		this.content = circleMessageAttach;
		userId = null;
		bonusContent.setText(content);
		bonusAlert.setText(R.string.bonus_get);
		// The background is picked by the isSend flag: true gives the income drawable, false the
		// send-out one.
		bonusGroup.setBackgroundResource(isSend ? R.drawable.ic_chat_income_bonus_bg : R.drawable.ic_chat_send_out_bonus_bg);
	}

	/**
	 * 显示任务红包
	 */
	public void bindTask(CircleMessageAttach circleMessageAttach, String enterpriseId) {
		setItemVisible(true);
		ensureTaskStub();
		showOnly(taskView);
		this.playingUrl = null;
		musicFile = null;
		userId = null;
		this.content = circleMessageAttach;
		this.enterpriseId = enterpriseId;
		// A new TaskItemHolder wraps the same taskView on each bind and just fills its fields.
		TaskItemHolder taskItemHolder = new TaskItemHolder(context, taskView);
		taskItemHolder.setContent(circleMessageAttach.m);
		taskItemHolder.setTaskNum(String.valueOf(circleMessageAttach.attachCount));
		// The price string is parsed to a long before formatting as an amount.
		taskItemHolder.setPay(StringUtil.formatAmount(ConvertUtil.stringToLong(circleMessageAttach.attachPrice)));
	}

	/**
	 * 显示动态表情
	 */
	public void bindDynamicEmoji(String path, String cachePath, int width, int height) {
		setItemVisible(true);
		ensureDynamicEmojiStub();
		showOnly(dynamicEmoji);
		this.playingUrl = null;
		musicFile = null;
		bonusUser = null;
		userId = null;
		// If either size is 0, the previous layout size of the recycled view is kept.
		if (width != 0 && height != 0) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dynamicEmoji.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = width;
				layoutParams.height = height;
			}
		}
		dynamicEmoji.load(path, cachePath);
	}

	/**
	 * 显示自定义表情，最长边不超过 300
	 */
	public void bindCustomEmoji(CircleMessageAttach circleMessageAttach, String userId) {
		setItemVisible(true);
		ensureCustomEmojiStub();
		showOnly(customEmoji);
		this.playingUrl = null;
		musicFile = null;
		bonusUser = null;
		this.content = circleMessageAttach;
		this.userId = userId;
		int width = ConvertUtil.stringToInt(circleMessageAttach.width);
		int height = ConvertUtil.stringToInt(circleMessageAttach.height);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) customEmoji.getLayoutParams();
		if (layoutParams != null) {
			// The longer side is scaled to 300 and the other side keeps the ratio; e.g. 600x400
			// becomes 300x200, and 300x900 becomes 100x300. A missing size gives a 300x300 box.
			if (width != 0 && height != 0) {
				if (width > 300.0f || height > 300.0f) {
					if (width > height) {
						height = (int) (height * (300.0f / width));
						width = (int) 300.0f;
					} else {
						width = (int) (300.0f / height * width);
						height = (int) 300.0f;
					}
				}
				layoutParams.width = width;
				layoutParams.height = height;
			} else {
				layoutParams.width = (int) 300.0f;
				layoutParams.height = (int) 300.0f;
			}
		}
		// The same src is also the base of the cache path, with ".jpg" appended.
		customEmoji.load(circleMessageAttach.src, circleMessageAttach.src + ".jpg");
	}

	// Music
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					MusicService musicService = MusicService.getInstance();
					musicNotify.setText(musicService.getPositionText());
					// The message object is the seek bar given by bindMusic; without it only the
					// time text is updated.
					if (msg.obj != null) {
						((ProgressBar) msg.obj).setProgress(musicService.getProgress());
					}
					// Reposts itself every second; only the removeMessages(0) calls in bindMusic
					// end the loop.
					progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0, msg.obj), 1000);
				}
			}
		}
	};

	/**
	 * A value of 0 leaves that resource unchanged, which lets callers update only the icon or only
	 * the background.
	 */
	void updateMusicIcon(int icon, int background) {
		if (icon != 0)
			musicIcon.setImageResource(icon);
		if (background != 0) {
			musicIcon.setBackgroundResource(background);
		}
	}

	// voice
	PlayIconStyle iconStyle = new PlayIconStyle();
	/**
	 * true selects the new play and pause icons with a transparent background.
	 */
	private MusicIconStyle musicStyle = new MusicIconStyle(true);

	/**
	 * Polls the shared AudioPlayer; if it is on another file or idle, the row is reset. States 2
	 * and 4 repost this check every 300 ms, states 1 and 3 reset the row, and any other state ends
	 * polling without a change.
	 */
	private Runnable voiceProgressUpdater = new Runnable() {

		@Override
		public void run() {
			String playingUrl = AudioPlayer.getInstance().getUrl();
			// endsWith lets the player's URL hold a longer form of the same path than the one
			// bound to this row.
			if (TextUtils.isEmpty(playingUrl) || TextUtils.isEmpty(ChatItemHolder.this.playingUrl) || !playingUrl.endsWith(ChatItemHolder.this.playingUrl)) {
				progressHandler.post(resetVoiceRunnable);
				return;
			}
			int state = AudioPlayer.getInstance().getState();
			if (state == 1 || state == 3) {
				progressHandler.post(resetVoiceRunnable);
			} else if (state == 2) {
				progressHandler.post(voicePrepareRunnable);
				progressHandler.postDelayed(this, 300);
			} else if (state == 4) {
				progressHandler.post(voiceProgressRunnable);
				progressHandler.postDelayed(this, 300);
			}
		}
	};

	Runnable resetVoiceRunnable = new Runnable() {

		@Override
		public void run() {
			if (voicePrepareProgress != null) {
				voicePrepareProgress.setVisibility(View.GONE);
			}
			voiceIcon.setImageResource(iconStyle.playRes);
		}
	};
	Runnable voiceProgressRunnable = new Runnable() {

		@Override
		public void run() {
			voiceIcon.setImageResource(iconStyle.pauseRes);
			int duration = AudioPlayer.getInstance().getDuration();
			int currentPos = AudioPlayer.getInstance().getCurrentPosition();
			Logger2.log("tester", new Object[] { "current position:", currentPos, "; duration:", duration });
			if (voicePrepareProgress != null) {
				voicePrepareProgress.setVisibility(View.VISIBLE);
				voicePrepareProgress.setIndeterminate(false);
				// Position is scaled to the bar's max; e.g. 3000 of 12000 ms with a max of 100
				// gives 25.
				voicePrepareProgress.setProgress(currentPos * voicePrepareProgress.getMax() / duration);
			}
		}
	};
	Runnable voicePrepareRunnable = new Runnable() {

		@Override
		public void run() {
			if (voicePrepareProgress != null) {
				voicePrepareProgress.setVisibility(View.VISIBLE);
				voicePrepareProgress.setIndeterminate(true);
			}
		}
	};

	/**
	 * Adds a background drawable for the music icon; with auto true it uses the new icons and a
	 * transparent background, otherwise the campus icons and their play/pause background.
	 */
	public static class MusicIconStyle extends PlayIconStyle {

		public int backgroundRes;

		public MusicIconStyle(boolean auto) {
			this(auto ? R.drawable.ic_new_audio_player_play : R.drawable.icon_campus_music_play,

			auto ? R.drawable.ic_new_audio_player_pause : R.drawable.icon_campus_music_pause,

			auto ? R.drawable.transparent : R.drawable.bg_campus_music_playorpause);
		}

		public MusicIconStyle(int play, int pause, int background) {
			super(play, pause);
			backgroundRes = background;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_voice_icon) {
			if (!TextUtils.isEmpty(playingUrl)) {
				// Polling starts right after play so that the icon and progress follow the
				// player's state.
				AudioPlayer.getInstance().play(playingUrl, context);
				progressHandler.post(voiceProgressUpdater);
			}
		} else if (v.getId() == R.id.id_music_icon) {
			if (musicFile != null) {
				// Playback itself is left to MusicService; the icon changes when the adapter
				// rebinds the row with the new state.
				MusicService.getInstance().play(musicFile, true);
			}
		} else if (v.getId() == R.id.id_thumb_group) {
			SyncFile syncFile = this.thumbFile;
			if (syncFile != null) {
				int type = ConvertUtil.stringToInt(syncFile.type);
				// Type 5 opens the video player on the file's uri and type 3 opens the image; any
				// other type is ignored.
				if (type == 5) {
					if (!TextUtils.isEmpty(syncFile.uri)) {
						try {
							Intent intent = new Intent(context, ActVideoPlayer.class);
							intent.setDataAndType(Uri.parse(syncFile.uri), "video/*");
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							SystemUtil.scheduleToast(context.getString(R.string.video_err), 0, 1);
						}
					}
				} else if (type == 3) {
					// The caller's handler gets the click first, and the gallery opens only if
					// there is no handler or it returns false.
					if (mediaClickHandler == null || !mediaClickHandler.onFileClick(syncFile, v)) {
						GalleryLauncher.openSyncFile(context, syncFile, false, v);
					}
				}
			}
		} else if (v.getId() == R.id.id_bonus_group) {
			// 点击获取红包的详细内容
			if (!NetworkUtils.isNetworkConnected(context)) {
				SystemUtil.showToast(context.getResources().getString(R.string.network_error_try_later));
				return;
			}
			if (content != null) {
				Intent intent = new Intent(context, AppDelegate.getInstance().getPayActivity());
				// The bonus id comes from the attachment and the user from the one given to
				// bindBonus.
				intent.putExtra("bonus_id", content.id);
				intent.putExtra("cache_user", bonusUser);
				context.startActivity(intent);
			}
		} else if (v.getId() == R.id.id_task_group) {
			if (content != null) {
				Intent intent = new Intent(context, AppDelegate.getInstance().getAboutActivity());
				intent.putExtra("enterprise_id", enterpriseId);
				intent.putExtra("task_id", content.id);
				context.startActivity(intent);
			}
		} else if (v.getId() == R.id.id_custom_emoji) {
			// Requires the user id set by bindCustomEmoji; other binds do not set it, so a stale
			// row will not open the screen.
			if (content != null && !TextUtils.isEmpty(userId)) {
				Intent intent = new Intent(context, AppDelegate.getInstance().getRankActivity());
				intent.putExtra("cacheContent", content);
				intent.putExtra("userId", userId);
				context.startActivity(intent);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Forwards a long press on any inner view to the row group's own long-click handling, and
		// returns true so the inner view does not handle it too.
		itemGroup.performLongClick();
		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks only when the bar's tag, set by bindMusic, matches the message the service is
		// playing; the bar's progress is passed as the percent.
		if (MusicService.getInstance() != null && seekBar.getTag() != null && seekBar.getTag().toString().equals(MusicService.getInstance().getCurrentMessageId())) {
			MusicService.getInstance().seekToPercent(seekBar.getProgress());
		}
	}

}
