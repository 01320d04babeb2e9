/*
 * Renders the head of a PK space message detail: the publisher as champion against the challenger
 * from pkInfo, with thumbnails, avatars, vote results, voice and music players, text messages, a
 * countdown, and support and bet controls. showSpaceBase hands each message to bindMessage.
 * bindMessage first turns pkInfo.pkStatus into pkState, then runs the bind steps that branch on
 * it, and keeps the message in currentMessage for the click handlers. Support clicks record a
 * local vote and open a reused CompeteBetView dialog, whose result comes back through onBetResult
 * to the presenter. A self-reposting CountdownRunnable updates the remaining time each second and,
 * once time is up in an unfinished PK, calls the presenter's prepareAdd; onDestroy removes it.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpaceMessageBetPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpaceMessageActionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.LikeView;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CompeteBetView;
import com.teltano.loochadroid.ui.view.AudioPlayerView;
import com.teltano.loochadroid.ui.view.CustomPureDialog;
import com.teltano.loochadroid.ui.view.VoicePlayerView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.StringUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.io.File;
import java.util.List;

/**
 * Acts as its own click listener, LikeView and bet-result listener. Every child view registered in
 * initView routes through onClick, and the bet dialog's view is given this instance as its
 * listener.
 */
public class SpaceMessageDetailHeadViewForPkView extends DetailHeadBase<CacheSpaceMessage, SpaceMessageActionPresenter<CacheSpaceMessage, LikeView<CacheSpaceMessage>>>
		implements View.OnClickListener, LikeView<CacheSpaceMessage>, CompeteBetView.BetResultListener {

	/**
	 * The avatar views carry the CacheUser for their side as a view tag, set in bindPublishers and
	 * read back in onClick.
	 */
	CropLoadableImageView publisherAvatar;
	CropLoadableImageView challengerAvatar;
	/**
	 * Each thumbnail loads its side's photo URL, or the video thumbnail when there is no photo
	 * URL; clicking it opens that side's photo list.
	 */
	SimpleLoadableImageView championThumb;
	SimpleLoadableImageView challengerThumb;
	TextView publisherName;
	TextView challengerName;
	/**
	 * Support buttons lead to a bet only in state 2. They are set INVISIBLE in states 1 and 3 and
	 * for the publisher or challenger, and GONE once a vote label or a recorded bet is shown.
	 */
	TextView supportLeft;
	TextView supportRight;

	/** R.layout.layout_space_message_detail_head_view_for_pk **/
    TextView challengeButton;
	ImageView pkIcon;
	RelativeLayout finishButton;
	TextView championResult;
	TextView challengerResult;
	TextView championPhotoCount;
	TextView challengerPhotoCount;

	/**
	 * Stays 0 until a message with pkStatus 1, 2 or 3 is bound; any other status keeps the
	 * previous value, and with 0 none of the state branches below apply.
	 */
	int pkState;// 1: waiting for a challenger, 2: in progress, 3: finished
	private View championVideoPlay, challengerVideoPlay;
	private TextView preferChampionButton, preferChallengerButton, betView;
	private View voiceGroup, challengerVoiceGroup, challengerVoiceGroupBg;
	private AudioPlayerView championMusicPlayer;
	private AudioPlayerView challengerMusicPlayer;
	private VoicePlayerView championVoicePlayer, challengerVoicePlayer;
	private View messageGroup, messageDivider;
	private TextView championMessage, challengerMessage;
	TextView remainTimeText;
	private TextView totalScoreText;

	/**
	 * The last non-null message passed to bindMessage. Click handlers, the vote methods, the bet
	 * dialog and onBetResult read it instead of taking a parameter, so it is null before the first
	 * bind.
	 */
	private CacheSpaceMessage currentMessage;
	/**
	 * The only tracked countdown runnable. startCountdown removes it before posting a replacement,
	 * and onDestroy removes it.
	 */
	private Runnable countdownTask;
	/**
	 * The bet view and its dialog are created lazily by createBetDialog and reused; onBetResult
	 * acts only while this dialog is showing.
	 */
	private CompeteBetView competeBetView;
	private CustomPureDialog dialog;

	public SpaceMessageDetailHeadViewForPkView(Context context) {
		super(context);
		initView();
	}

	public SpaceMessageDetailHeadViewForPkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SpaceMessageDetailHeadViewForPkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Inflates the PK head layout into this view and caches every child. It runs from each
	 * constructor, so the presenter is already set before any bind.
	 */
	public void initView() {
		inflate(getContext(), R.layout.layout_space_message_detail_head_view_for_pk, this);
        publisherAvatar = (CropLoadableImageView)findViewById(R.id.id_avatar);
        publisherAvatar.setUseInRecycleView(true);
		challengerAvatar = (CropLoadableImageView)findViewById(R.id.id_apply_avatar);
		challengerAvatar.setUseInRecycleView(true);
		championThumb = (SimpleLoadableImageView)findViewById(R.id.id_avatar_1);
		championThumb.setUseInRecycleView(true);
		challengerThumb = (SimpleLoadableImageView)findViewById(R.id.id_avatar_2);
		challengerThumb.setUseInRecycleView(true);
		publisherName = (TextView)findViewById(R.id.id_name);
		challengerName = (TextView)findViewById(R.id.id_name_0);

        supportLeft = (TextView)findViewById(R.id.support_left);
        supportRight = (TextView)findViewById(R.id.support_right);

        pkIcon = (ImageView)findViewById(R.id.id_pk);
		challengeButton = (TextView)findViewById(R.id.id_challenge);
		finishButton = (RelativeLayout)findViewById(R.id.id_button_finish);
		championResult = (TextView)findViewById(R.id.id_champion_result);
		challengerResult = (TextView)findViewById(R.id.id_challenge_result);
		championPhotoCount = (TextView)findViewById(R.id.id_left_view);
		challengerPhotoCount = (TextView)findViewById(R.id.id_right_view);

		championVideoPlay = findViewById(R.id.id_champion_video_play);
		preferChampionButton = (TextView)findViewById(R.id.id_prefer_champion);
		challengerVideoPlay = findViewById(R.id.id_challenger_video_play);
		preferChallengerButton = (TextView)findViewById(R.id.id_prefer_challenger);
		remainTimeText = (TextView)findViewById(R.id.id_challenge_remain_time);
		totalScoreText = (TextView)findViewById(R.id.id_challenge_bet);
		betView = (TextView)findViewById(R.id.id_challenge_bet_view);
		voiceGroup = findViewById(R.id.id_challenge_voice_group);
		challengerVoiceGroup = findViewById(R.id.id_message_item_challenger_voice_group);
		challengerVoiceGroupBg = findViewById(R.id.id_message_item_challenger_voice_group_bg);
		championVoicePlayer = (VoicePlayerView) findViewById(R.id.id_comment_content_voice_champion);
		challengerVoicePlayer = (VoicePlayerView) findViewById(R.id.id_comment_content_voice_challenge);
		championMusicPlayer = (AudioPlayerView) findViewById(R.id.id_comment_content_music_champion);
		challengerMusicPlayer = (AudioPlayerView) findViewById(R.id.id_comment_content_music_challenge);
		messageGroup = findViewById(R.id.id_campus_challenge_message_group);
		championMessage = (TextView) findViewById(R.id.id_campus_champion_message);
		// LinkMovementMethod lets clickable spans from MentionParser, applied in setRichMessage,
		// respond to taps.
		championMessage.setMovementMethod(LinkMovementMethod.getInstance());
		messageDivider = findViewById(R.id.id_campus_champion_message_divider);
		challengerMessage = (TextView) findViewById(R.id.id_campus_challenger_message);
		challengerMessage.setMovementMethod(LinkMovementMethod.getInstance());

		/** bindListeners **/
		championVideoPlay.setOnClickListener(this);
        challengerVideoPlay.setOnClickListener(this);
		totalScoreText.setOnClickListener(this);
		challengeButton.setOnClickListener(this);
		championThumb.setOnClickListener(this);
		challengerThumb.setOnClickListener(this);
		publisherAvatar.setOnClickListener(this);
		challengerAvatar.setOnClickListener(this);
		supportLeft.setOnClickListener(this);
		supportRight.setOnClickListener(this);

		// The presenter must exist before the first bind, because startCountdown and the click
		// handlers call getPresenter() without checking it.
		setPresenter(new SpaceMessageBetPresenter());
	}

	@Override
	public void showSpaceBase(CacheSpaceMessage spaceInfo, boolean needDownLoadSyncFiles) {
		super.showSpaceBase(spaceInfo, needDownLoadSyncFiles);
		bindMessage(spaceInfo);
	}

	/**
	 * A null message is ignored, which leaves the previous currentMessage and all views as they
	 * were.
	 */
	public void bindMessage(CacheSpaceMessage message) {
		if(message != null){
			this.currentMessage = message;
			// Must run first: bindContent, updateVoteButtons, bindBet and the click handlers all
			// branch on the pkState it sets.
			updatePkState(currentMessage);
			bindContent(currentMessage);
			updateVoteButtons(currentMessage);
			bindPublishers(currentMessage);
			startCountdown(currentMessage);
			bindScore(currentMessage);
			bindBet(currentMessage);
			bindVoice(currentMessage);
			// bindMusic runs after bindVoice and writes the same challenger placeholder views. For
			// a challenger who has voice but no music, the placeholder stays as bindVoice left it.
			bindMusic(currentMessage);
			bindMessages(currentMessage);
			// Runs after all bind steps, so for the publisher or the challenger the support
			// buttons end up hidden after each bind, whatever the earlier steps set.
			if(currentMessage != null && (TextUtils.equals(currentMessage.getOwner_id(), LoochaCookie.getLoochaUserId())
					|| (currentMessage.pkInfo != null && TextUtils.equals(currentMessage.pkInfo.challengeId, LoochaCookie.getLoochaUserId())))) {
				hideSupportButtons();
			}
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the buttons' layout space.
	 */
	private void hideSupportButtons() {
		supportLeft.setVisibility(View.INVISIBLE);
		supportRight.setVisibility(View.INVISIBLE);
	}

	/**
	 * Maps the string pkStatus to pkState. States 1 and 3 also hide the support buttons, matching
	 * onClick, which only opens a bet in state 2.
	 */
	private void updatePkState(CacheSpaceMessage message) {
		if (message != null) {
			CacheSpaceMessage.PkInfo pkInfo = message.pkInfo;
			if (pkInfo != null) {
				if ("1".equals(pkInfo.pkStatus)) {
					pkState = 1;
					hideSupportButtons();
				} else if ("2".equals(pkInfo.pkStatus)) {
					pkState = 2;
				} else if ("3".equals(pkInfo.pkStatus)) {
					pkState = 3;
					hideSupportButtons();
				}
			}
		}
	}

	/**
	 * Binds the champion thumbnail, video marker and photo badge, then picks the centre controls
	 * by pkState. State 1 shows the PK icon and challenge button, and state 2 binds the
	 * challenger. State 3 shows the finish marker when there is no challenger and the challenger
	 * content otherwise.
	 */
	private void bindContent(CacheSpaceMessage message) {
		if (message != null) {
			SpaceContent messageContent = message.getMessage_content();
			if (messageContent != null) {
				CacheSpaceMessage.PkInfo pkInfo = message.pkInfo;
				if (pkInfo != null && message.getPublisher() != null) {
					if (TextUtils.isEmpty(messageContent.thumb_1_url)) {
						championThumb.load(messageContent.video_thumb_1_url);
					} else {
						championThumb.load(messageContent.thumb_1_url);
					}
					// PK发起方的视频个数
					if (messageContent.getVideo_count() > 0) {
						championVideoPlay.setVisibility(View.VISIBLE);
					} else {
						championVideoPlay.setVisibility(View.GONE);
					}
					// PK发起方照片数量
					if (messageContent.getPhoto_count() <= 1) {
						championPhotoCount.setVisibility(View.GONE);
					} else {
						championPhotoCount.setVisibility(View.VISIBLE);
						championPhotoCount.setText(getContext().getString(
								R.string.multi_photo_count,String.valueOf( messageContent.getPhoto_count())));
					}

					if (1 == pkState) {
						pkIcon.setVisibility(View.VISIBLE);
						challengeButton.setVisibility(View.VISIBLE);
						finishButton.setVisibility(View.GONE);
					} else if (2 == pkState) {
						bindChallengerContent(messageContent);
						pkIcon.setVisibility(View.GONE);
						challengeButton.setVisibility(View.GONE);
						finishButton.setVisibility(View.GONE);
					} else if (3 == pkState) {
						pkIcon.setVisibility(View.GONE);
						challengeButton.setVisibility(View.GONE);
						if (TextUtils.isEmpty(pkInfo.challengeId)) {// 无挑战者时显示结束
							finishButton.setVisibility(View.VISIBLE);
						} else {
							bindChallengerContent(messageContent);
							finishButton.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * Follows the same rules as the champion side, but here the photo URL is preferred whenever it
	 * is non-empty. With no pkContent, the challenger views keep whatever they showed before.
	 */
	private void bindChallengerContent(SpaceContent content) {
		if (content != null) {
			SpaceContent.PkContent pkContent = content.pkContent;
			if (pkContent != null) {
				if (!TextUtils.isEmpty(pkContent.thumb_1_url)) {
					challengerThumb.load(pkContent.thumb_1_url);
				} else {
					challengerThumb.load(pkContent.video_thumb_1_url);
				}
				if (pkContent.getVideo_count() > 0) {
					challengerVideoPlay.setVisibility(View.VISIBLE);
				} else {
					challengerVideoPlay.setVisibility(View.GONE);
				}
				if (pkContent.getPhoto_count() <= 1) {
					challengerPhotoCount.setVisibility(View.GONE);
				} else {
					challengerPhotoCount.setVisibility(View.VISIBLE);
					challengerPhotoCount.setText(getContext().getString(R.string.multi_photo_count,
							String.valueOf(pkContent.getPhoto_count())));
				}
			}
		}
	}

	/**
	 * Sets the vote and result controls for the viewer. In state 2 the prefer buttons are set GONE
	 * on every path, but their text, background and enabled state are still prepared; the visible
	 * change is on the support labels. State 3 shows the two vote counts as results.
	 */
	private void updateVoteButtons(CacheSpaceMessage message) {
		if (message != null) {
			SpaceContent content = message.getMessage_content();
			if (content != null) {
				CacheSpaceMessage.PkInfo pkInfo = message.pkInfo;
				if (pkInfo != null) {
					CachePublisher publisher = message.getPublisher();
					if (publisher != null) {
						if(1 == pkState) {
							preferChallengerButton.setVisibility(View.GONE);
							preferChampionButton.setVisibility(View.GONE);
						} else if (2 == pkState) {
							// Only a third party can vote: a challenger must exist and the viewer
							// must be neither the publisher nor the challenger. Any voteId other
							// than the publisher id counts as a challenger vote.
							if(!TextUtils.isEmpty(pkInfo.challengeId)
									&& !publisher.publisher_id.equals(LoochaCookie.getLoochaUserId())
									&& !pkInfo.challengeId.equals(LoochaCookie.getLoochaUserId())) {

								if (!TextUtils.isEmpty(pkInfo.voteId)) {
									// has vote for one side
									if (publisher.publisher_id.equals(pkInfo.voteId)) {
										// has vote for champion
										preferChampionButton.setVisibility(View.GONE);
										preferChampionButton.setBackgroundResource(R.drawable.bg_challenge_prefer_challenger_press);
										preferChampionButton.setText(R.string.young_has_favor);
										preferChampionButton.setEnabled(false);
										preferChallengerButton.setVisibility(View.GONE);
										// The chosen side's support label switches to the voted
										// text, and the other side's support button is removed.
										supportLeft.setText(R.string.young_has_favor);
										supportRight.setVisibility(View.GONE);
									} else {
										// has vote for challenger
										preferChampionButton.setVisibility(View.GONE);
										preferChallengerButton.setVisibility(View.GONE);
										preferChallengerButton.setBackgroundResource(R.drawable.bg_challenge_prefer_champion_press);
										preferChallengerButton.setText(R.string.young_has_favor);
										preferChallengerButton.setEnabled(false);
										supportRight.setText(R.string.young_has_favor);
										supportLeft.setVisibility(View.GONE);
									}
								} else {// not vote yet
									// No vote yet: both buttons are reset to enabled with the
									// prefer_one text, which undoes any voted state set by an
									// earlier bind.
									preferChampionButton.setVisibility(View.GONE);
									preferChampionButton.setBackgroundResource(R.drawable.bg_challenge_prefer_challenger_press);
									preferChampionButton.setText(R.string.prefer_one);
									preferChampionButton.setEnabled(true);
									preferChallengerButton.setVisibility(View.GONE);
									preferChallengerButton.setBackgroundResource(R.drawable.bg_challenge_prefer_champion_press);
									preferChallengerButton.setText(R.string.prefer_one);
									preferChallengerButton.setEnabled(true);
								}
							} else {
								preferChallengerButton.setVisibility(View.GONE);
								preferChampionButton.setVisibility(View.GONE);
							}
						} else if (3 == pkState) {
							if (TextUtils.isEmpty(pkInfo.challengeId)) {
								championResult.setVisibility(View.GONE);
								challengerResult.setVisibility(View.GONE);
							} else {
								championResult.setVisibility(View.VISIBLE);
								challengerResult.setVisibility(View.VISIBLE);

								// Both counts default to 0, and null strings read as 0. If
								// championVoted fails to parse, challengeVoted is never reached
								// and both stay 0; a bad challengeVoted keeps the parsed champion
								// count.
								int champion = 0, challenger = 0;
								try{
									champion = pkInfo.championVoted == null ? 0 : Integer.valueOf(pkInfo.championVoted);
									challenger = pkInfo.challengeVoted == null ? 0 : Integer.valueOf(pkInfo.challengeVoted);
								}catch (Exception e){}
								// Labels cap at 999: "1500" shows as 999+, and "20" shows as 20.
								championResult.setText(champion > 999 ? "999+" : String.valueOf(champion));
								challengerResult.setText(challenger > 999 ? "999+" : String.valueOf(challenger));

								// Ties go to the champion. The winner gets the win background, the
								// win colour and 5dp bottom padding, and the loser gets 10dp; for
								// example, 12 vs 12 and 30 vs 8 both mark the champion as winner.
								if (champion >= challenger) {
									championResult.setBackgroundResource(R.drawable.bg_pk_result_win);
									challengerResult.setBackgroundResource(R.drawable.bg_pk_result_lose);
									championResult.setPadding(0, 0, 0, ConvertUtil.convertDpToPixel(5f));
									championResult.setTextColor(getResources().getColor(R.color.color_pk_win));
									challengerResult.setTextColor(getResources().getColor(R.color.color_pk_fail));
									challengerResult.setPadding(0, 0, 0, ConvertUtil.convertDpToPixel(10f));
								} else {
									championResult.setBackgroundResource(R.drawable.bg_pk_result_lose);
									challengerResult.setBackgroundResource(R.drawable.bg_pk_result_win);
									challengerResult.setPadding(0, 0, 0, ConvertUtil.convertDpToPixel(5f));
									championResult.setPadding(0, 0, 0, ConvertUtil.convertDpToPixel(10f));
									challengerResult.setTextColor(getResources().getColor(R.color.color_pk_win));
									championResult.setTextColor(getResources().getColor(R.color.color_pk_fail));
								}
							}
							preferChallengerButton.setVisibility(View.GONE);
							preferChampionButton.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * Champion data comes from the publisher and challenger data only from pkInfo fields. The
	 * challenger fields are wrapped in a new CacheUser, so both avatar tags are CacheUser objects
	 * for onClick. With no challengeId, the challenger avatar, name and tag are left untouched.
	 */
	private void bindPublishers(CacheSpaceMessage message) {
		if (message != null) {
			CachePublisher publisher = message.getPublisher();
			if (publisher != null) {
				CacheSpaceMessage.PkInfo pkInfo = message.pkInfo;
				if (pkInfo != null) {
					CacheUser publisherUser = publisher.getCacheUser();
					publisherAvatar.load(publisher.publisher_avatar);
					publisherName.setText(publisherUser.getDisplayName());
					publisherAvatar.setTag(publisherUser);
					if(!TextUtils.isEmpty(pkInfo.challengeId)) {
						CacheUser challengerUser = new CacheUser(pkInfo.challengeId,
								pkInfo.challengeName, pkInfo.challengeAvatar);
						challengerAvatar.load(pkInfo.challengeAvatar);
						challengerName.setText(challengerUser.getDisplayName());
						challengerAvatar.setTag(challengerUser);
					}
				}
			}
		}
	}

	/**
	 * Counts down one second per run on this view's message queue. The first run shows the
	 * starting value without subtracting, and later runs subtract 1000 ms. For example, a start of
	 * 2500 shows 2500 ms formatted, then 1500, then 500, and at -500 shows pk_state_over.
	 */
	public class CountdownRunnable implements Runnable {
		private long remainMillis;
		private boolean firstTick = true;

		public CountdownRunnable(long remain) {
			this.remainMillis = remain;
		}

		@Override
		public void run() {
			if(firstTick) {
				firstTick = false;
			} else {
				remainMillis -= 1000;
			}
			if(remainMillis > 0) {
				// Reposts itself before updating the text, so the chain continues until
				// removeCallbacks is called with this instance or the time runs out.
				postDelayed(this, 1000);
				remainTimeText.setText(
						getContext().getString(R.string.announce_result_remain_time, DateUtil.formatHhMmSs(remainMillis)));
			} else {
				remainTimeText.setText(R.string.pk_state_over);
				// When time runs out and the bound state is not 3, the presenter's prepareAdd is
				// called after 2 s. This delayed runnable is separate from countdownTask.
				if(pkState != 3) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							getPresenter().prepareAdd();
						}
					}, 2000);
				}
			}
		}
	}

	/**
	 * Starts only when the presenter reports a fresh detail load, and clears that flag first, so
	 * rebinding without a new load does not restart the timer. A parse failure inside the try,
	 * such as a non-numeric remain, skips the countdown while the flag stays cleared.
	 */
	private void startCountdown(CacheSpaceMessage message) {
		if(getPresenter().isDetailLoaded()) {
			getPresenter().setDetailLoaded(false);
			if(message != null) {
				CacheSpaceMessage.PkInfo pkInfo = message.pkInfo;
				if(pkInfo != null) {
					try {
						long remain = Long.valueOf(pkInfo.remain);
						long endTime = ConvertUtil.stringToLong(pkInfo.endTime, 0);
						// The remain parsed above is replaced by endTime minus now, then clamped
						// between 0 and pkInfo.remain. With remain 60000, an endTime 90 s ahead
						// gives 60000 and one 30 s ahead gives about 30000. An endTime of 0 gives
						// 0, so the first run already shows the over text.
						remain = endTime - System.currentTimeMillis();
						if(remain <= 0) {
							remain = 0;
						} else if(remain > Long.valueOf(pkInfo.remain)) {
							remain = Long.valueOf(pkInfo.remain);
						}
						// Removing the old task first keeps a rebind from running two one-second
						// chains at once.
						if(countdownTask != null) {
							removeCallbacks(countdownTask);
						}
						countdownTask = new CountdownRunnable(remain);
						post(countdownTask);
					} catch (Exception e){}
				}
			}
		}
	}

	/**
	 * Shows totalScore exactly as given; a null pkInfo leaves the previous text.
	 */
	private void bindScore(CacheSpaceMessage message) {
		if(message != null) {
			CacheSpaceMessage.PkInfo pkInfo = message.pkInfo;
			if(pkInfo != null) {
				totalScoreText.setText(pkInfo.totalScore);
			}
		}
	}

	/**
	 * 投注信息的展示
	 */
	private void bindBet(CacheSpaceMessage mesage) {
		if(mesage != null) {
			CacheSpaceMessage.PkInfo pkInfo = mesage.pkInfo;
			if(pkInfo != null) {
				CachePublisher publisher = mesage.getPublisher();
				if(publisher != null) {
							// A recorded bet is shown when betId is non-empty, not "0" and not the
							// current user's id. The bet view then becomes a plain, non-clickable
							// label with a transparent background and no drawables, and both
							// support buttons are removed.
							if (!TextUtils.isEmpty(pkInfo.betId) && !pkInfo.betId.equals(LoochaCookie.getLoochaUserId()) && !"0".equals(pkInfo.betId)) {
								betView.setClickable(false);
								betView.setBackgroundColor(0);
								betView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
								String format = "";
								int start = 0;
								// The green span starts at fixed offset 6 for the champion string
								// or 7 for the challenger string and runs to the end. If betId
								// matches neither side, format stays empty and the span covers
								// nothing.
								if (pkInfo.betId.equals(publisher.publisher_id)) {
									format = getResources().getString(R.string.bet_champion_score, String.valueOf(pkInfo.betScore));
									start = 6;
								} else if (pkInfo.betId.equals(pkInfo.challengeId)) {
									format = getResources().getString(R.string.bet_challenger_score, String.valueOf(pkInfo.betScore));
									start = 7;
								}
								SpannableStringBuilder sb = new SpannableStringBuilder(format);
								sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_text_green)),
										start, format.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

								betView.setText(sb);
                                this.supportLeft.setVisibility(View.GONE);
                                this.supportRight.setVisibility(View.GONE);
							}
							// Separately from the bet label, the bet view is hidden unless the PK
							// is in state 2 with a challenger and the viewer is neither side.
							if(this.pkState != 2 || StringUtil.isEmpty(pkInfo.challengeId) || publisher.publisher_id.equals(LoochaCookie.getLoochaUserId())
									|| pkInfo.challengeId.equals(LoochaCookie.getLoochaUserId())) {
                                betView.setVisibility(View.GONE);
                            }
				}
			}
		}
	}

	/**
	 * Shows the voice group when the champion has a voice URL. The first file from
	 * getPublisherSyncFiles(6) is bound to the champion player under the UUID "uuid" + message id
	 * + publisher id, and the player's presenter is started.
	 */
	private void bindVoice(CacheSpaceMessage mesage) {
		if (null != mesage) {
			SpaceContent messageContent = mesage.getMessage_content();
			if(messageContent != null) {
				CachePublisher publisher = mesage.getPublisher();
				if (publisher != null) {
					if (!TextUtils.isEmpty(messageContent.voice_url)) {
						voiceGroup.setVisibility(VISIBLE);
						championVoicePlayer.setVisibility(VISIBLE);
						List<SyncFile> syncFiles = mesage.getPublisherSyncFiles(6);
						if (syncFiles != null && !syncFiles.isEmpty()) {
							championVoicePlayer.setPlayerUUID("uuid" + mesage.getMessage_id() + publisher.publisher_id);
							championVoicePlayer.getPresenter().bindFile(mesage.getMessage_id(), syncFiles.get(0));
							championVoicePlayer.getPresenter().onStart();
						}
					}

					SpaceContent.PkContent pkContent = messageContent.pkContent;
					CacheSpaceMessage.PkInfo pkInfo = mesage.pkInfo;
					// With a challenger who has a voice URL, the placeholder group and its
					// background hide and the challenger player shows. With no challenger, the
					// placeholder shows and the player hides. A challenger without voice leaves
					// these views unchanged.
					if (pkInfo != null && pkContent != null && !TextUtils.isEmpty(pkInfo.challengeId)) {
						if (!TextUtils.isEmpty(pkContent.voice_url)) {
							challengerVoiceGroup.setVisibility(View.GONE);
							challengerVoiceGroupBg.setVisibility(View.GONE);
							challengerVoicePlayer.setVisibility(VISIBLE);
							List<SyncFile> syncFiles = mesage.getChallengerSyncFiles(6);
							if (syncFiles != null && !syncFiles.isEmpty()) {
								challengerVoicePlayer.setPlayerUUID("uuid" + mesage.getMessage_id() + pkInfo.challengeId);
								challengerVoicePlayer.getPresenter().bindFile(mesage.getMessage_id(), syncFiles.get(0));
								challengerVoicePlayer.getPresenter().onStart();
							}
						}
					} else {
						challengerVoiceGroup.setVisibility(View.VISIBLE);
						challengerVoiceGroupBg.setVisibility(View.VISIBLE);
						challengerVoicePlayer.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Mirrors bindVoice for music, keyed by the music counts and the lists from
	 * getPublisherSyncFiles(4) and getChallengerSyncFiles(4). The player UUID has the same format
	 * as bindVoice for the same side.
	 */
	private void bindMusic(CacheSpaceMessage mesage) {
		if (null != mesage) {
			SpaceContent messageContent = mesage.getMessage_content();
			if(messageContent != null) {
				CachePublisher publisher = mesage.getPublisher();
				if (publisher != null) {
					if (messageContent.getMusic_count() > 0) {
						voiceGroup.setVisibility(VISIBLE);
						championMusicPlayer.setVisibility(VISIBLE);
						List<SyncFile> syncFiles = mesage.getPublisherSyncFiles(4);
						if (syncFiles != null && !syncFiles.isEmpty()) {
							championMusicPlayer.setPlayerUUID("uuid" + mesage.getMessage_id() + publisher.publisher_id);
							championMusicPlayer.getPresenter().bindFile(mesage.getMessage_id(), syncFiles.get(0));
							championMusicPlayer.getPresenter().onStart();
						}
					}

					SpaceContent.PkContent pkContent = messageContent.pkContent;
					CacheSpaceMessage.PkInfo pkInfo = mesage.pkInfo;
					if (pkContent != null && pkInfo != null && !TextUtils.isEmpty(pkInfo.challengeId)) {
						if (pkContent.getMusic_count() > 0) {
							challengerVoiceGroup.setVisibility(View.GONE);
							challengerVoiceGroupBg.setVisibility(View.GONE);
							challengerMusicPlayer.setVisibility(VISIBLE);
							List<SyncFile> syncFiles = mesage.getChallengerSyncFiles(4);
							if (syncFiles != null && !syncFiles.isEmpty()) {
								challengerMusicPlayer.setPlayerUUID("uuid" + mesage.getMessage_id() + pkInfo.challengeId);
								challengerMusicPlayer.getPresenter().bindFile(mesage.getMessage_id(), syncFiles.get(0));
								challengerMusicPlayer.getPresenter().onStart();
							}
						}
					} else {
						challengerVoiceGroup.setVisibility(View.VISIBLE);
						challengerVoiceGroupBg.setVisibility(View.VISIBLE);
						challengerMusicPlayer.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Builds "name [marker] : text" for each side and hands it to setRichMessage, which swaps the
	 * marker for that side's icon. The divider appears only when both sides have text, and the
	 * message group is shown here but never hidden.
	 */
	private void bindMessages(CacheSpaceMessage mesage) {
		if(mesage != null) {
			SpaceContent messageContent = mesage.getMessage_content();
			if(messageContent != null) {
				CachePublisher publisher = mesage.getPublisher();
				if(publisher != null) {
					if (!TextUtils.isEmpty(messageContent.text_message)) {
						messageGroup.setVisibility(VISIBLE);
						championMessage.setVisibility(VISIBLE);
						setRichMessage(publisher.publisher_name
								+ " [champion_logo] : " + messageContent.text_message, championMessage);
					} else {
						championMessage.setVisibility(View.GONE);
					}

					SpaceContent.PkContent pkContent = messageContent.pkContent;
					CacheSpaceMessage.PkInfo pkInfo = mesage.pkInfo;
					if (pkContent != null && pkInfo != null && !TextUtils.isEmpty(pkInfo.challengeId)) {
						if (!TextUtils.isEmpty(pkContent.text_message)) {
							messageGroup.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(messageContent.text_message)) {
								messageDivider.setVisibility(View.VISIBLE);
							}
							challengerMessage.setVisibility(View.VISIBLE);
							setRichMessage(pkInfo.challengeName
									+ " [challenger_logo] : " + pkContent.text_message, challengerMessage);
						} else {
							challengerMessage.setVisibility(View.GONE);
						}
					} else {
						messageDivider.setVisibility(View.GONE);
						challengerMessage.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_avatar:
		case R.id.id_apply_avatar:
            // The tag is the CacheUser that bindPublishers attached for the clicked side.
            CacheUser cacheUser = (CacheUser)v.getTag();
            getPresenter().addMember(cacheUser);
			break;
		case R.id.id_avatar_1:
			showPublisherPhotos(v);
			break;
		case R.id.id_avatar_2:
			showChallengerPhotos(v);
			break;
		case R.id.id_champion_video_play:
			playPublisherVideo();
			break;
		case R.id.id_challenger_video_play:
			playChallengerVideo();
			break;
		case R.id.id_prefer_champion:
			// Both prefer buttons log the same event id before the login check.
			StatisticsAgentUtil.onEvent(getContext(), "E_13_10_1");
			if (!LoochaCookie.isLoggedIn()) {
				CampusActivityManager.startLoginPage(getContext());
			} else {
				votePublisher();
			}
			break;
		case R.id.id_prefer_challenger:
			StatisticsAgentUtil.onEvent(getContext(), "E_13_10_1");
			if (!LoochaCookie.isLoggedIn()) {
				CampusActivityManager.startLoginPage(getContext());
			} else {
				voteChallenger();
			}
			break;
		case R.id.support_left:
			if(!LoochaCookie.isLoggedIn()){
				CampusActivityManager.startLoginPage(getContext());
			}else{
				// Only state 2 with a challenger reaches betting. The vote is applied locally
				// first, then the bet dialog opens preset to side 0 here, or side 1 for
				// support_right, matching the choose values onBetResult maps.
				if (pkState == 3) {
					ToastUtil.show(getContext(), R.string.pk_state_over, 0);
				} else if (pkState == 1 || TextUtils.isEmpty(currentMessage.pkInfo.challengeId)) {
					ToastUtil.show(getContext(), R.string.wait_challenger, 0);
				} else {
					votePublisher();
					CustomPureDialog dialog = createBetDialog(pkState, 0);
					if(dialog != null) {
						dialog.show();
					}
				}
			}
			break;
		case R.id.support_right:
			if(!LoochaCookie.isLoggedIn()){
				CampusActivityManager.startLoginPage(getContext());
			}else{
				if (pkState == 3) {
					ToastUtil.show(getContext(), R.string.pk_state_over, 0);
				} else if (pkState == 1 || TextUtils.isEmpty(currentMessage.pkInfo.challengeId)) {
					ToastUtil.show(getContext(), R.string.wait_challenger, 0);
				} else {
					voteChallenger();
					CustomPureDialog dialog = createBetDialog(pkState, 1);
					if(dialog != null) {
						dialog.show();
					}
				}
			}
			break;
		case R.id.id_challenge:
			if (!LoochaCookie.isLoggedIn()) {
				CampusActivityManager.startLoginPage(getContext());
			} else if(TextUtils.equals(LoochaCookie.getLoochaUserId(), currentMessage.getOwner_id())) {
				ToastUtil.show(getContext(), R.string.challenger_not_owner, 0);
			} else {
				getPresenter().startEdit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the champion's photo list at index 0, but only when photo_count is positive and
	 * getPublisherSyncFiles(3) returns files. Each file is stamped with this message's id before
	 * the gallery receives it.
	 */
	private void showPublisherPhotos(View view) {
		if(currentMessage != null) {
			SpaceContent content = currentMessage.getMessage_content();
			if(content != null && content.getPhoto_count() > 0) {
				List<SyncFile> data = currentMessage.getPublisherSyncFiles(3);
				if(data != null && !data.isEmpty()) {
					for(SyncFile file : data){
						file.messageId = currentMessage.getMessage_id();
					}
					GalleryLauncher.openSyncFileList(data, getContext(), 0, view);
				}
			}
		}
	}

	/**
	 * Same flow for the challenger, except that the photo count gate reads pkContent.
	 */
	private void showChallengerPhotos(View view) {
		if(currentMessage != null) {
			SpaceContent content = currentMessage.getMessage_content();
			if(content != null) {
				SpaceContent.PkContent pkContent = content.pkContent;
				if(pkContent != null && pkContent.getPhoto_count() > 0) {
					List<SyncFile> data = currentMessage.getChallengerSyncFiles(3);
					if(data != null && !data.isEmpty()) {
						for(SyncFile file : data) {
							file.messageId = currentMessage.getMessage_id();
						}
						GalleryLauncher.openSyncFileList(data, getContext(), 0, view);
					}
				}
			}
		}
	}

	/**
	 * Plays the first file of getPublisherSyncFiles(5) through the URI from getSyncFileUri; when
	 * no URI comes back, nothing happens.
	 */
	private void playPublisherVideo() {
		if(currentMessage != null) {
			SpaceContent content = currentMessage.getMessage_content();
			if(content != null && content.getVideo_count() > 0) {
				List<SyncFile> data = currentMessage.getPublisherSyncFiles(5);
				if(data != null && !data.isEmpty()) {
					Uri uri = getSyncFileUri(data.get(0));
					if(uri != null) {
						GalleryLauncher.playVideo(getContext(), uri, content.getThumb(), false);
					}
				}
			}
		}
	}

	/**
	 * Same flow for the challenger, gated by pkContent's video count. The thumbnail passed comes
	 * from the message content, as on the champion side.
	 */
	private void playChallengerVideo() {
		if(currentMessage != null) {
			SpaceContent content = currentMessage.getMessage_content();
			if(content != null) {
				SpaceContent.PkContent pkContent = content.pkContent;
				if(pkContent != null && pkContent.getVideo_count() > 0) {
					List<SyncFile> data = currentMessage.getChallengerSyncFiles(5);
					if(data != null && !data.isEmpty()) {
						Uri uri = getSyncFileUri(data.get(0));
						if(uri != null) {
							GalleryLauncher.playVideo(getContext(), uri, content.getThumb(), false);
						}
					}
				}
			}
		}
	}

	/**
	 * Sets voteId before anything else, so the immediate updateVoteButtons call renders the voted
	 * state. The presenter's removeText then receives the chosen side's id.
	 */
	private void votePublisher() {
		if(currentMessage != null) {
			CachePublisher publisher = currentMessage.getPublisher();
			if (publisher != null) {
				CacheSpaceMessage.PkInfo pkInfo = currentMessage.pkInfo;
				if(pkInfo != null) {
					pkInfo.voteId = publisher.publisher_id;
					updateVoteButtons(currentMessage);
                    getPresenter().removeText(publisher.publisher_id);
				}
			}
		}
	}

	/**
	 * voteId becomes challengeId, which updateVoteButtons treats as a challenger vote because it
	 * differs from the publisher id.
	 */
	private void voteChallenger() {
		if(currentMessage != null) {
			CacheSpaceMessage.PkInfo pkInfo = currentMessage.pkInfo;
			if(pkInfo != null) {
				pkInfo.voteId = pkInfo.challengeId;
				updateVoteButtons(currentMessage);
                getPresenter().removeText(pkInfo.challengeId);
			}
		}
	}

	/**
	 * Acts only while the bet dialog is showing, and dismisses it. On success the bet amount goes
	 * to updateText with a side's id: the publisher in state 1, and in state 2 the publisher for
	 * choose 0 or the challenger for choose 1. Other states and choose values send nothing.
	 */
	@Override
	public void onBetResult(boolean success, int choose, int bet) {
		if(currentMessage != null) {
			CachePublisher publisher = currentMessage.getPublisher();
			if (publisher != null && dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				if (success) {
					if (pkState == 1) {
						getPresenter().updateText(publisher.publisher_id, String.valueOf(bet));
					} else if (pkState == 2) {
						if (choose == 0) {
							getPresenter().updateText(publisher.publisher_id, String.valueOf(bet));
						} else if (choose == 1) {
							CacheSpaceMessage.PkInfo pkInfo = currentMessage.pkInfo;
							if (pkInfo != null) {
								getPresenter().updateText(pkInfo.challengeId, String.valueOf(bet));
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown chain so it does not keep reposting after the view is destroyed.
		removeCallbacks(countdownTask);
	}

	/**
	 * The dialog and its bet view are built once and reused. setNeedChooseBet runs only on first
	 * creation, while resetBet, setBetState and setPlayers run on every call.
	 */
	private CustomPureDialog createBetDialog(int pkState, int defaultFlag) {
		// Returns null unless currentMessage, its publisher and pkInfo all exist; the support
		// click handlers then skip showing a dialog.
		if(currentMessage != null) {
			CachePublisher publisher = currentMessage.getPublisher();
			if(publisher != null) {
				CacheSpaceMessage.PkInfo pkInfo = currentMessage.pkInfo;
				if(pkInfo != null) {
					// Because this block runs once, the pkState passed on later calls has no
					// effect on the bet view.
					if(dialog == null) {
						if(competeBetView == null) {
							competeBetView = new CompeteBetView(getContext());
							competeBetView.setBetState(defaultFlag);
						}
						dialog = new CustomPureDialog.Builder(getContext())
								.addContent(competeBetView).create();
						if (pkState == 1) {
							competeBetView.setNeedChooseBet(false);
						} else if (pkState == 2) {
							competeBetView.setNeedChooseBet(true);
						}
						// Registers this view, a CompeteBetView.BetResultListener, with the bet
						// view.
						competeBetView.setOnDismissListener(this);
					}
					// Runs on every call so a reused dialog starts with a cleared bet, the
					// requested side and the current names and avatars.
					if (competeBetView != null) {
						competeBetView.resetBet();
						competeBetView.setBetState(defaultFlag);
						competeBetView.setPlayers(publisher.publisher_avatar, publisher
										.publisher_name, pkInfo.challengeAvatar,
								pkInfo.challengeName);
					}
					return dialog;
				}
			}
		}
		return null;
	}

	/**
	 * Applies MentionParser spans, falling back to plain text, then covers each marker from its
	 * start up to the next colon with an ImageSpan. In "Ann [champion_logo] : hi" the marker
	 * starts at 4 and the colon sits at 20, so characters 4 to 19 (the marker and its trailing
	 * space) draw as the champion icon. A marker at index 0 is not replaced.
	 */
	private void setRichMessage(String richText, TextView tvMessage) {
		if (!TextUtils.isEmpty(richText) && tvMessage != null) {
			SpannableString spannableString = MentionParser.toSpannable(richText);
			if (spannableString == null) {
				spannableString = new SpannableString(richText);
			}
			int championPosition = richText.indexOf("[champion_logo]");
			if (championPosition > 0) {
				int end = richText.indexOf(":", championPosition);
				spannableString.setSpan(new ImageSpan(getContext(), R.drawable.ic_campus_challenge_champion), championPosition, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			int challengerPosition = richText.indexOf("[challenger_logo]");
			if (challengerPosition > 0) {
				int end = richText.indexOf(":", challengerPosition);
				spannableString.setSpan(new ImageSpan(getContext(), R.drawable.ic_campus_challenge_challenger), challengerPosition, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tvMessage.setText(spannableString);
		}
	}

	/**
	 * Prefers an existing local file, then the remote uri string. A local_uri whose file no longer
	 * exists falls back to uri, and null is returned when neither field gives a URI.
	 */
	public Uri getSyncFileUri(SyncFile syncFile) {
		if (syncFile != null) {
			if(!TextUtils.isEmpty(syncFile.local_uri)) {
				File localFile = new File(syncFile.local_uri);
				if (localFile != null && localFile.exists()) {
					return Uri.fromFile(localFile);
				} else if (!TextUtils.isEmpty(syncFile.uri)) {
					return Uri.parse(syncFile.uri);
				}
			} else if(!TextUtils.isEmpty(syncFile.uri)) {
				return Uri.parse(syncFile.uri);
			}
		}
		return null;
	}
}
