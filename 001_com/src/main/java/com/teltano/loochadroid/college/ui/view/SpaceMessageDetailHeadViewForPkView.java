/*
 * Renders the header of a two-sided challenge post and turns taps on it into presenter actions. A
 * message arrives through setData, which hands it to bindMessage; that method first derives
 * pkState from the status string, then runs a fixed sequence of binders that each read the shared
 * pkState and the message to show or hide the left (publisher) and right (challenger) halves. The
 * bound message is kept in currentMessage so click handlers can later open media, cast votes or
 * place bets through the presenter set in init. A self-rescheduling countdown posted on this view
 * shows the time left and asks the presenter to refresh once it runs out.
 */
package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.mvp.view.DetailHeadMvpView;
import com.teltano.loochadroid.college.mvp.presenter.DetailHeadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpaceMessageDetailPresenter;
import com.teltano.loochadroid.media.ActVideoPlayer;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.download.ChallengeImageView;
import com.teltano.loochadroid.ui.dialog.CompeteBetView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.AudioPlayerView;
import com.teltano.loochadroid.ui.view.VoicePlayerView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.util.List;

/**
 * Left side of every pair of views belongs to the message publisher and right side to the
 * challenger named in pkInfo.challengeId. The class is its own click listener, its own MVP view
 * and the listener for bet results from the bet dialog.
 */
public class SpaceMessageDetailHeadViewForPkView extends DetailHeadBase<CacheSpaceMessage, DetailHeadPresenter<CacheSpaceMessage,DetailHeadMvpView<CacheSpaceMessage>>> implements OnClickListener, DetailHeadMvpView<CacheSpaceMessage>, CompeteBetView.BetResultListener {

    private ChallengeImageView challengeImage;
    private View championVideoPlay;
    private TextView imageCountLeft;
    private TextView preferChampion;
    private View championResultGroup;
    private TextView championResult;

    private View challengeChallengerGroup;
    private View challengerVideoPlay;
    private TextView imageCountRight;
    private TextView preferChallenger;
    private View challengerResultGroup;
    private TextView challengerResult;
    private ImageButton waitAcceptButton;
    private View challengeUserInfoGroup;
    private UserAvatarView leftAvatar;
    private TextView leftName;
    private TextView leftConstellation;
    private UserAvatarView rightAvatar;
    private TextView rightName;
    private TextView rightConstellation;
    TextView remainTimeView;
    private TextView challengeScore;
    private View divideLine;
    private View tempLine1;
    private TextView challengeBet;
    private TextView challengeComment;

    private View challengeVoiceGroup;
    private View challengerVoiceGroup;
    private VoicePlayerView championVoicePlayer;
    private VoicePlayerView challengeVoicePlayer;
    private AudioPlayerView championMusicPlayer;
    private AudioPlayerView challengeMusicPlayer;

    private View campusChallengeMessageGroup;
    private TextView campusChampionMessage;
    private View campusChampionMessageDivider;
    private TextView campusChallengerMessage;

    /**
     * Currently posted countdown tick, kept so a new countdown or release() can remove it from the
     * view's message queue before it fires again.
     */
    private Runnable countdownTask;
    /**
     * Last non-null message given to bindMessage; every click handler reads it and does nothing
     * while it is still null.
     */
    private CacheSpaceMessage currentMessage;
    /**
     * Created lazily by createBetDialog and reused for every later bet tap, together with
     * competeBetView below.
     */
    private CustomDialog betDialog;
    private CompeteBetView competeBetView;
    // 1: waiting for a challenger, 2: in progress, 3: finished
    int pkState;

    /**
     * All three constructors run init after the superclass constructor, so the layout and
     * presenter exist no matter how the view is created.
     */
    public SpaceMessageDetailHeadViewForPkView(Context context) {
        super(context);
        init();
    }

    public SpaceMessageDetailHeadViewForPkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpaceMessageDetailHeadViewForPkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout into this view and looks up the child views; every binder and handler
     * depends on these lookups having run, so init must finish before setData is called.
     */
    public void init() {
        inflate(getContext(), R.layout.layout_space_message_detail_head_view_for_pk, this);
        challengeImage = (ChallengeImageView) findViewById(R.id.id_challenge_image_content);
        championVideoPlay = findViewById(R.id.id_champion_video_play);
        imageCountLeft = (TextView) findViewById(R.id.id_layout_image_count_left);
        preferChampion = (TextView) findViewById(R.id.id_prefer_champion);
        championResultGroup = findViewById(R.id.id_champion_result_group);
        championResult = (TextView) findViewById(R.id.id_champion_result);

        challengeChallengerGroup = findViewById(R.id.id_challenge_challenger_group);
        challengerVideoPlay = findViewById(R.id.id_challenger_video_play);
        imageCountRight = (TextView) findViewById(R.id.id_layout_image_count_right);
        preferChallenger = (TextView) findViewById(R.id.id_prefer_challenger);
        challengerResultGroup = findViewById(R.id.id_challenger_result_group);
        challengerResult = (TextView) findViewById(R.id.id_challenger_result);
        waitAcceptButton = (ImageButton) findViewById(R.id.id_challenge_wait_accept);

        challengeUserInfoGroup = findViewById(R.id.id_challenge_user_info_group);
        leftAvatar = (UserAvatarView) findViewById(R.id.id_space_message_item_avatar_left);
        leftName = (TextView) findViewById(R.id.id_space_message_item_name_left);
        leftConstellation = (TextView) findViewById(R.id.id_constellation_left);
        rightAvatar = (UserAvatarView) findViewById(R.id.id_space_message_item_avatar_right);
        rightName = (TextView) findViewById(R.id.id_space_message_item_name_right);
        rightConstellation = (TextView) findViewById(R.id.id_constellation_right);
        remainTimeView = (TextView) findViewById(R.id.id_challenge_remain_time);
        challengeScore = (TextView) findViewById(R.id.id_challenge_score);
        divideLine = (View) findViewById(R.id.id_divide_line);
        tempLine1 = (View) findViewById(R.id.id_temp_line1);
        challengeBet = (TextView) findViewById(R.id.id_challenge_bet);
        challengeComment = (TextView) findViewById(R.id.id_challenge_comment);
        challengeVoiceGroup = findViewById(R.id.id_challenge_voice_group);
        challengerVoiceGroup = findViewById(R.id.id_message_item_challenger_voice_group);

        championVoicePlayer = (VoicePlayerView) findViewById(R.id.id_comment_content_voice_champion);
        championMusicPlayer = (AudioPlayerView) findViewById(R.id.id_comment_content_music_champion);
        challengeVoicePlayer = (VoicePlayerView) findViewById(R.id.id_comment_content_voice_challenge);
        challengeMusicPlayer = (AudioPlayerView) findViewById(R.id.id_comment_content_music_challenge);
        campusChallengeMessageGroup = findViewById(R.id.id_campus_challenge_message_group);
        campusChampionMessage = (TextView) findViewById(R.id.id_campus_champion_message);
        // LinkMovementMethod lets clickable spans in the two message texts react to taps;
        // setLogoText fills these views with parsed spannable text.
        campusChampionMessage.setMovementMethod(LinkMovementMethod.getInstance());
        campusChampionMessageDivider = findViewById(R.id.id_campus_champion_message_divider);
        campusChallengerMessage = (TextView) findViewById(R.id.id_campus_challenger_message);
        campusChallengerMessage.setMovementMethod(LinkMovementMethod.getInstance());


        // Eight child views share onClick, which dispatches on the view id.
        challengeImage.setOnClickListener(this);
        championVideoPlay.setOnClickListener(this);
        preferChampion.setOnClickListener(this);
        challengerVideoPlay.setOnClickListener(this);
        preferChallenger.setOnClickListener(this);
        waitAcceptButton.setOnClickListener(this);
        challengeBet.setOnClickListener(this);
        challengeComment.setOnClickListener(this);

        // The presenter is installed here, so getPresenter() is non-null for the countdown, votes,
        // accept and bets.
        setPresenter(new SpaceMessageDetailPresenter());
    }

    /**
     * Lets the base class handle the item first, then rebinds the whole header from the same
     * message.
     */
    @Override
    public void setData(CacheSpaceMessage item, boolean refresh) {
        super.setData(item,refresh);
        bindMessage(item);
    }

    /**
     * A null message is ignored and the view keeps whatever it showed before. updatePkState must
     * run first because every later binder branches on pkState; bindVoice runs before bindMusic
     * because both set challengerVoiceGroup and the later call wins when it touches it.
     */
    public void bindMessage(CacheSpaceMessage cacheSpaceMessage){
        if(cacheSpaceMessage != null){
            currentMessage = cacheSpaceMessage;
            updatePkState(cacheSpaceMessage);
            bindChallengeImages(cacheSpaceMessage);
            bindPreferAndResult(cacheSpaceMessage);
            bindUsers(cacheSpaceMessage);
            startCountdown(cacheSpaceMessage);
            bindScore(cacheSpaceMessage);
            bindBet(cacheSpaceMessage);
            bindVoice(cacheSpaceMessage);
            bindMusic(cacheSpaceMessage);
            bindTextMessages(cacheSpaceMessage);
        }
    }

    /**
     * Maps the status strings "1", "2" and "3" onto pkState. Any other value, or a missing pkInfo,
     * leaves pkState unchanged, so it keeps the previous message's state, or 0 before any valid
     * status, and the binders' state branches then skip their updates.
     */
    private void updatePkState(CacheSpaceMessage cacheSpaceMessage){
        if(cacheSpaceMessage != null){
            CacheSpaceMessage.PkInfo pk = cacheSpaceMessage.pkInfo;
            if(pk != null){
                if("1".equals(pk.pkStatus)){
                    pkState = 1;
                }else if("2".equals(pk.pkStatus)){
                    pkState = 2;
                }else if("3".equals(pk.pkStatus)){
                    pkState = 3;
                }
            }
        }
    }

    /**
     * Fills the left image, the play badge and the photo count for the publisher, then sets the
     * accept button and right half by state. It does nothing unless content, pkInfo and publisher
     * are all present.
     */
    private void bindChallengeImages(CacheSpaceMessage cacheSpaceMessage) {
        if(cacheSpaceMessage != null){
            SpaceContent spaceContent = (SpaceContent) cacheSpaceMessage.getMessage_content();
            if(spaceContent != null){
                CacheSpaceMessage.PkInfo pkInfo = cacheSpaceMessage.pkInfo;
                if(pkInfo != null){
                    CachePublisher publisher= cacheSpaceMessage.getPublisher();
                    if(publisher != null){
                        // With no photo thumbnail the video thumbnail and its width and height are
                        // used instead. Only the left image sets the image size.
                        if(TextUtils.isEmpty(spaceContent.thumb_1_url)){
                            challengeImage.setImageSize(spaceContent.getVideo_thumb_1_w(),spaceContent.getVideo_thumb_1_h());
                            challengeImage.setLeftImage(spaceContent.video_thumb_1_url);
                        }else{
                            challengeImage.setImageSize(spaceContent.getThumb_1_w(),spaceContent.getThumb_1_h());
                            challengeImage.setLeftImage(spaceContent.thumb_1_url);
                        }

                        if(spaceContent.getVideo_count() > 0){
                            championVideoPlay.setVisibility(View.VISIBLE);
                        }else{
                            championVideoPlay.setVisibility(View.GONE);
                        }
                        // The count label appears only for two or more photos; for example a photo
                        // count of 3 shows multi_photo_count filled with "3", while 0 or 1 hides
                        // it.
                        if(spaceContent.getPhoto_count() <= 1){
                            imageCountLeft.setVisibility(View.GONE);
                        }else{
                            imageCountLeft.setVisibility(View.VISIBLE);
                            imageCountLeft.setText(getContext().getString(R.string.multi_photo_count,String.valueOf(spaceContent.getPhoto_count())));
                        }
                        // State 1 shows only the accept button and hides the challenger half;
                        // state 2 always shows the challenger half; state 3 shows it only when a
                        // challenger exists.
                        if(1 == pkState){
                            waitAcceptButton.setVisibility(View.VISIBLE);
                            // the publisher cannot accept their own challenge
                            if(AccountManager.getUserId().equals(publisher.publisher_id)){
                                waitAcceptButton.setEnabled(false);
                                waitAcceptButton.setClickable(false);
                            }else{
                                waitAcceptButton.setEnabled(true);
                                waitAcceptButton.setClickable(true);
                            }
                            challengeChallengerGroup.setVisibility(View.GONE);
                        }else if(2 == pkState){
                            waitAcceptButton.setVisibility(View.GONE);
                            challengeChallengerGroup.setVisibility(View.VISIBLE);
                            bindChallengerContent(spaceContent);
                        }else if(3 == pkState){
                            // A finished challenge with no challenger id swaps the accept button
                            // to the failed icon and makes it unclickable.
                            if(TextUtils.isEmpty(pkInfo.challengeId)){
                                waitAcceptButton.setVisibility(View.VISIBLE);
                                waitAcceptButton.setImageResource(R.drawable.ic_campus_accept_challenge_failed);
                                waitAcceptButton.setClickable(false);
                                challengeChallengerGroup.setVisibility(View.GONE);
                            }else{
                                waitAcceptButton.setVisibility(View.GONE);
                                challengeChallengerGroup.setVisibility(View.VISIBLE);
                                bindChallengerContent(spaceContent);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds the right image of the challenge view from the challenger's content: photo thumbnail
     * if present, otherwise the video thumbnail. The play badge shows when the challenger has any
     * video, and the count label only for two or more photos; unlike the left side, no image size
     * is set here.
     */
    private void bindChallengerContent(SpaceContent spaceContent){
        if(spaceContent != null){
            SpaceContent.PkContent pkContent = spaceContent.pkContent;
            if(pkContent != null){
                if(!TextUtils.isEmpty(pkContent.thumb_1_url)){
                    challengeImage.setRightImage(pkContent.thumb_1_url);
                }else{
                    challengeImage.setRightImage(pkContent.video_thumb_1_url);
                }
                if(pkContent.getVideo_count() > 0){
                    challengerVideoPlay.setVisibility(View.VISIBLE);
                }else{
                    challengerVideoPlay.setVisibility(View.GONE);
                }
                if(pkContent.getPhoto_count() <= 1){
                    imageCountRight.setVisibility(View.GONE);
                }else{
                    imageCountRight.setVisibility(View.VISIBLE);
                    imageCountRight.setText(getContext().getString(R.string.multi_photo_count,String.valueOf(pkContent.getPhoto_count())));
                }
            }
        }
    }
    /**
     * Chooses between vote buttons (state 2) and vote totals (state 3); state 1 hides both.
     * voteChampion and voteChallenger call this again right after changing pkInfo.voteId, so the
     * buttons update without waiting for the server.
     */
    private void bindPreferAndResult(CacheSpaceMessage cacheSpaceMessage) {
        if(cacheSpaceMessage != null){
            SpaceContent spaceContent = (SpaceContent) cacheSpaceMessage.getMessage_content();
            if(spaceContent != null){
                CacheSpaceMessage.PkInfo pkInfo = cacheSpaceMessage.pkInfo;
                if(pkInfo != null){
                    CachePublisher publisher= cacheSpaceMessage.getPublisher();
                    if(publisher != null){
                        // Before anyone accepts there is nothing to vote on or count, so all four
                        // vote views are hidden.
                        if(1 == pkState){
                            preferChallenger.setVisibility(View.GONE);
                            preferChampion.setVisibility(View.GONE);
                            championResultGroup.setVisibility(View.GONE);
                            challengerResultGroup.setVisibility(View.GONE);
                        }else if(2 == pkState){
                            // the two competitors cannot vote
                            if(TextUtils.isEmpty(pkInfo.challengeId) || publisher.publisher_id.equals(AccountManager.getUserId()) || pkInfo.challengeId.equals(AccountManager.getUserId())){
                                preferChallenger.setVisibility(View.GONE);
                                preferChampion.setVisibility(View.GONE);
                            }else{
                                // An empty voteId means the current user has not voted: both
                                // buttons are shown, enabled and labelled prefer_one.
                                if(TextUtils.isEmpty(pkInfo.voteId)){
                                    preferChampion.setVisibility(View.VISIBLE);
                                    preferChampion.setBackgroundResource(R.drawable.bg_challenge_prefer_challenger_press);
                                    preferChampion.setText(R.string.prefer_one);
                                    preferChampion.setEnabled(true);
                                    preferChallenger.setVisibility(View.VISIBLE);
                                    preferChallenger.setBackgroundResource(R.drawable.bg_challenge_prefer_champion_press);
                                    preferChallenger.setText(R.string.prefer_one);
                                    preferChallenger.setEnabled(true);
                                }else{
                                    // A voteId equal to the publisher id marks the left button as
                                    // favoured and disabled and hides the right one; any other
                                    // non-empty voteId is treated as a vote for the challenger.
                                    if(publisher.publisher_id.equals(pkInfo.voteId)){
                                        preferChampion.setVisibility(View.VISIBLE);
                                        preferChampion.setBackgroundResource(R.drawable.bg_challenge_prefer_challenger_press);
                                        preferChampion.setText(R.string.young_has_favor);
                                        preferChampion.setEnabled(false);
                                        preferChallenger.setVisibility(View.GONE);
                                    }else {
                                        preferChampion.setVisibility(View.GONE);
                                        preferChallenger.setVisibility(View.VISIBLE);
                                        preferChallenger.setBackgroundResource(R.drawable.bg_challenge_prefer_champion_press);
                                        preferChallenger.setText(R.string.young_has_favor);
                                        preferChallenger.setEnabled(false);
                                    }
                                }
                            }
                            championResultGroup.setVisibility(View.GONE);
                            challengerResultGroup.setVisibility(View.GONE);
                        }else if(3 == pkState){
                            preferChallenger.setVisibility(View.GONE);
                            preferChampion.setVisibility(View.GONE);
                            if(StringUtils.isEmpty(pkInfo.challengeId)){
                                championResultGroup.setVisibility(View.GONE);
                                challengerResultGroup.setVisibility(View.GONE);
                            }else{
                                championResultGroup.setVisibility(View.VISIBLE);
                                challengerResultGroup.setVisibility(View.VISIBLE);
                                // Missing counts become 0. A parse failure on the champion count
                                // leaves both at 0, while a failure on the challenger count keeps
                                // the champion count already parsed.
                                int championV = 0;
                                int challengeV = 0;
                                try {
                                    championV = pkInfo.championVoted == null ? 0 : Integer.valueOf(pkInfo.championVoted);
                                    challengeV = pkInfo.challengeVoted == null ? 0 : Integer.valueOf(pkInfo.challengeVoted);
                                }catch (Exception e){}
                                // Counts above 999 display as "999+", so 1000 and 5000 look the
                                // same; the comparison below still uses the real numbers.
                                championResult.setText(championV > 999 ? "999+" : String.valueOf(championV));
                                challengerResult.setText(challengeV > 999 ? "999+" : String.valueOf(challengeV));
                                // the winner side gets the "win" style
                                View leftGroup = championResultGroup;
                                TextView leftResult = championResult;
                                View rightGroup = challengerResultGroup;
                                TextView rightResult = challengerResult;
                                // Only a strictly higher challenger count swaps the roles, so a
                                // tie such as 4 to 4 styles the champion side as the winner.
                                if(championV < challengeV){
                                    leftGroup = challengerResultGroup;
                                    rightGroup = championResultGroup;
                                    leftResult = challengerResult;
                                    rightResult =championResult;
                                }
                                leftGroup.setBackgroundResource(R.drawable.bg_pk_result_win);
                                rightGroup.setBackgroundResource(R.drawable.bg_pk_result_lose);
                                leftResult.setTextColor(getResources().getColor(R.color.color_pk_win));
                                rightResult.setTextColor(getResources().getColor(R.color.color_pk_fail));
                                // Winner text gets a bottom margin of -6dp and loser text -3dp.
                                // The existing LayoutParams objects are changed in place rather
                                // than passed back through setLayoutParams.
                                int leftSize = StringUtils.dpToPx(getContext(),-6);
                                int rightSize = StringUtils.dpToPx(getContext(),-3);
                                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)leftResult.getLayoutParams();
                                lp1.bottomMargin = leftSize;
                                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)rightResult.getLayoutParams();
                                lp2.bottomMargin = rightSize;
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Left side always shows the publisher's avatar and display name. The right side is filled
     * only when a challenger id exists; otherwise the right avatar and name keep their previous
     * content.
     */
    private void bindUsers(CacheSpaceMessage cacheSpaceMessage) {
        if(cacheSpaceMessage != null){
            CachePublisher publisher= cacheSpaceMessage.getPublisher();
            if(publisher != null){
                CacheSpaceMessage.PkInfo pkInfo = cacheSpaceMessage.pkInfo;
                if(pkInfo != null){
                    CacheUser cacheUser=publisher.getCacheUser();
                    leftAvatar.setAvatar(publisher.publisher_avatar);
                    leftAvatar.setCacheUser(cacheUser);
                    leftName.setText(cacheUser.getDisplayName());
                    // The challenger has no cached user here, so a CacheUser is built from the id,
                    // name and avatar stored in pkInfo.
                    if(!TextUtils.isEmpty(pkInfo.challengeId)){
                        CacheUser challengeUser = new CacheUser(pkInfo.challengeId,pkInfo.challengeName,pkInfo.challengeAvatar);
                        rightAvatar.setAvatar(pkInfo.challengeAvatar);
                        rightAvatar.setCacheUser(challengeUser);
                        rightName.setText(challengeUser.getDisplayName());
                    }
                }
            }
        }
    }

    /**
     * Ticks once a second on this view's queue, showing the remaining time and rescheduling itself
     * until the time is used up.
     */
    public class CountdownRunnable implements Runnable {
        private boolean firstTick = true;
        private long remainMillis;

        public CountdownRunnable(long remain) {
            this.remainMillis = remain;
        }

        @Override
        public void run() {
            // The first run shows the starting value unchanged; each later run subtracts one
            // second before displaying.
            if (firstTick) {
                firstTick = false;
            } else {
                remainMillis -= 1000;
            }

            // Trace for a start of 2500 ms: the ticks show 2500, 1500 and 500, then the fourth
            // tick reaches -500 and shows pk_state_over. The next tick is posted before the text
            // is set, so it is queued even if formatting fails.
            if (remainMillis > 0) {
                postDelayed(this, 1000);
                remainTimeView.setText(getContext().getString(R.string.announce_result_remain_time, DateUtil.formatHhMmSs(remainMillis)));
            } else {
                remainTimeView.setText(R.string.pk_state_over);
                if (pkState != 3) {
                    // reload the message once the pk has ended
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getPresenter().refresh();
                        }
                    }, 2*1000);
                }
            }
        }
    }

    /**
     * Starts a countdown only when the presenter's flag is set, and clears the flag at once, even
     * when pkInfo is missing or its remain value cannot be parsed.
     */
    private void startCountdown(CacheSpaceMessage cacheSpaceMessage) {
        DetailHeadPresenter<CacheSpaceMessage,DetailHeadMvpView<CacheSpaceMessage>> presenter = getPresenter();
        if( presenter.needStartCountdown()){
            presenter.setNeedStartCountdown(false);
            if(cacheSpaceMessage != null){
                CacheSpaceMessage.PkInfo pkInfo = cacheSpaceMessage.pkInfo;
                if(pkInfo != null){
                    try {
                        // A null or non-numeric remain throws here before any callback is removed,
                        // so in that case a countdown already running keeps going.
                        long remain = Long.valueOf(pkInfo.remain);
                        // Removing the old tick first keeps only one countdown posted, so the text
                        // is not decremented twice a second.
                        if (countdownTask != null) {
                            removeCallbacks(countdownTask);
                        }
                        countdownTask = new CountdownRunnable(remain);
                        post(countdownTask);
                    }catch (Exception e){}
                }
            }
        }
    }

    /**
     * Writes the totalScore string from pkInfo into the score view without formatting.
     */
    private void bindScore(CacheSpaceMessage cacheSpaceMessage) {
        if(cacheSpaceMessage != null){
            CacheSpaceMessage.PkInfo pkInfo = cacheSpaceMessage.pkInfo;
            if(pkInfo != null){
                challengeScore.setText(pkInfo.totalScore);
            }
        }
    }

    /**
     * Shows an existing bet as coloured text and sets the divider lines. The bet view is turned
     * into plain text only when betId is set, is not the current user and is not "0"; otherwise it
     * keeps its clickable layout state so onClick can open the bet dialog.
     */
    private void bindBet(CacheSpaceMessage cacheSpaceMessage) {
        if(cacheSpaceMessage != null){
            CacheSpaceMessage.PkInfo pkInfo = cacheSpaceMessage.pkInfo;
            if(pkInfo != null){
                CachePublisher publisher= cacheSpaceMessage.getPublisher();
                if(publisher != null){
                    // Clearing clickability, background and drawables makes the bet view read as a
                    // finished label instead of a button.
                    if(!TextUtils.isEmpty(pkInfo.betId) && !pkInfo.betId.equals(AccountManager.getUserId()) && !"0".equals(pkInfo.betId)){
                        challengeBet.setClickable(false);
                        challengeBet.setBackgroundColor(0);
                        challengeBet.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                        String text = "";
                        int start = 0;
                        // The green colour starts at a fixed offset into the formatted resource
                        // string: 6 for the champion text and 7 for the challenger text. The
                        // wording of these resources and the offsets have to stay in step.
                        if(pkInfo.betId.equals(publisher.publisher_id)){
                            text = getResources().getString(R.string.bet_champion_score,String.valueOf(pkInfo.betScore));
                            start = 6;
                        }else if(pkInfo.betId.equals(pkInfo.challengeId)){
                            text = getResources().getString(R.string.bet_challenger_score,String.valueOf(pkInfo.betScore));
                            start = 7;
                        }
                        // If betId matches neither competitor, text stays "" and start stays 0, so
                        // the view ends up with an empty span.
                        SpannableStringBuilder spannableString=new SpannableStringBuilder(text);
                        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_text_green)),start,text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        challengeBet.setText(spannableString);
                    }
                    // tempLine1 appears only in state 2 for a logged-in viewer who is neither
                    // competitor, which matches when the vote buttons are visible; divideLine is
                    // hidden in both branches.
                    if(pkState == 2 && !StringUtils.isEmpty(pkInfo.challengeId) && !publisher.publisher_id.equals(AccountManager.getUserId()) && !pkInfo.challengeId.equals(AccountManager.getUserId())){
                        tempLine1.setVisibility(View.VISIBLE);
                        divideLine.setVisibility(View.GONE);
                    }else{
                        tempLine1.setVisibility(View.GONE);
                        divideLine.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Shows the publisher's voice player when voice_url is set and binds the first file returned
     * by getPublisherSyncFiles(6). For the challenger the placeholder group and the player are
     * toggled against each other.
     */
    private void bindVoice(CacheSpaceMessage cacheSpaceMessage) {
        if(cacheSpaceMessage != null){
            SpaceContent spaceContent = (SpaceContent) cacheSpaceMessage.getMessage_content();
            if(spaceContent != null){
                CachePublisher publisher= cacheSpaceMessage.getPublisher();
                if(publisher != null){
                    if(!TextUtils.isEmpty(spaceContent.voice_url)){
                        challengeVoiceGroup.setVisibility(View.VISIBLE);
                        championVoicePlayer.setVisibility(View.VISIBLE);
                        List<SyncFile> syncFiles = cacheSpaceMessage.getPublisherSyncFiles(6);
                        if(syncFiles!=null && !syncFiles.isEmpty()){
                            // The player id joins "uuid", the message id and the side's user id,
                            // so the two players of one message and players in different messages
                            // get different ids.
                            championVoicePlayer.setPlayerUUID("uuid"+cacheSpaceMessage.getMessage_id()+publisher.publisher_id);
                            championVoicePlayer.getPresenter().bindFile(cacheSpaceMessage.getMessage_id(), syncFiles.get(0));
                            championVoicePlayer.getPresenter().refreshState();
                        }
                    }

                    SpaceContent.PkContent pkContent = spaceContent.pkContent;
                    CacheSpaceMessage.PkInfo pkInfo = cacheSpaceMessage.pkInfo;
                    // With no challenger the placeholder group is shown and the player hidden.
                    // With a challenger but no voice url neither is touched, so bindMusic decides
                    // the group's visibility.
                    if(pkInfo == null || pkContent == null || TextUtils.isEmpty(pkInfo.challengeId)){
                        challengerVoiceGroup.setVisibility(View.VISIBLE);
                        challengeVoicePlayer.setVisibility(View.GONE);
                    }else{
                        if(!TextUtils.isEmpty(pkContent.voice_url)){
                            challengerVoiceGroup.setVisibility(View.GONE);
                            challengeVoicePlayer.setVisibility(View.VISIBLE);
                            List<SyncFile> syncFiles = cacheSpaceMessage.getChallengerSyncFiles(6);
                            if(syncFiles != null && !syncFiles.isEmpty()){
                                challengeVoicePlayer.setPlayerUUID("uuid"+cacheSpaceMessage.getMessage_id()+pkInfo.challengeId);
                                challengeVoicePlayer.getPresenter().bindFile(cacheSpaceMessage.getMessage_id(),syncFiles.get(0));
                                challengeVoicePlayer.getPresenter().refreshState();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same pattern as bindVoice for music, using selector 4 and getMusic_count. It runs after
     * bindVoice, so its writes to challengeVoiceGroup and challengerVoiceGroup override the voice
     * binder's whenever it touches them.
     */
    private void bindMusic(CacheSpaceMessage cacheSpaceMessage) {
        if(cacheSpaceMessage != null){
            SpaceContent spaceContent = (SpaceContent) cacheSpaceMessage.getMessage_content();
            if(spaceContent != null){
                CachePublisher publisher= cacheSpaceMessage.getPublisher();
                if(publisher != null){
                    if(spaceContent.getMusic_count() > 0){
                        challengeVoiceGroup.setVisibility(View.VISIBLE);
                        championMusicPlayer.setVisibility(View.VISIBLE);
                        List<SyncFile> syncFiles = cacheSpaceMessage.getPublisherSyncFiles(4);
                        if(syncFiles!=null && !syncFiles.isEmpty()){
                            championMusicPlayer.setPlayerUUID("uuid"+cacheSpaceMessage.getMessage_id()+publisher.publisher_id);
                            championMusicPlayer.getPresenter().bindFile(cacheSpaceMessage.getMessage_id(), syncFiles.get(0));
                            championMusicPlayer.getPresenter().refreshState();
                        }
                    }

                    SpaceContent.PkContent pkContent = spaceContent.pkContent;
                    CacheSpaceMessage.PkInfo pkInfo = cacheSpaceMessage.pkInfo;
                    if(pkContent == null || pkInfo == null || TextUtils.isEmpty(pkInfo.challengeId)){
                        challengerVoiceGroup.setVisibility(View.VISIBLE);
                        challengeMusicPlayer.setVisibility(View.GONE);
                    }else{
                        if(pkContent.getMusic_count() > 0){
                            challengerVoiceGroup.setVisibility(View.GONE);
                            challengeMusicPlayer.setVisibility(View.VISIBLE);
                            List<SyncFile> syncFiles = cacheSpaceMessage.getChallengerSyncFiles(4);
                            if(syncFiles != null && !syncFiles.isEmpty()){
                                challengeMusicPlayer.setPlayerUUID("uuid"+cacheSpaceMessage.getMessage_id()+pkInfo.challengeId);
                                challengeMusicPlayer.getPresenter().bindFile(cacheSpaceMessage.getMessage_id(), syncFiles.get(0));
                                challengeMusicPlayer.getPresenter().refreshState();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the "name [logo] : text" lines for both sides; setLogoText later swaps each marker
     * for an icon. The group is made visible when either side has text and is not hidden here.
     */
    private void bindTextMessages(CacheSpaceMessage cacheSpaceMessage) {
        if(cacheSpaceMessage != null){
            SpaceContent spaceContent = (SpaceContent) cacheSpaceMessage.getMessage_content();
            if(spaceContent != null){
                CachePublisher publisher= cacheSpaceMessage.getPublisher();
                if(publisher != null){
                    if(TextUtils.isEmpty(spaceContent.text_message)){
                        campusChampionMessage.setVisibility(View.GONE);
                    }else{
                        campusChallengeMessageGroup.setVisibility(View.VISIBLE);
                        campusChampionMessage.setVisibility(View.VISIBLE);
                        // The marker is placed between the name and the colon because setLogoText
                        // replaces the range from the marker up to the next colon.
                        setLogoText(publisher.publisher_name + " [champion_logo] : " + spaceContent.text_message, campusChampionMessage);
                    }
                    SpaceContent.PkContent pkContent = spaceContent.pkContent;
                    CacheSpaceMessage.PkInfo pkInfo = cacheSpaceMessage.pkInfo;
                    if(pkContent == null || pkInfo == null || TextUtils.isEmpty(pkInfo.challengeId)){
                        campusChampionMessageDivider.setVisibility(View.GONE);
                        campusChallengerMessage.setVisibility(View.GONE);
                    }else{
                        if(TextUtils.isEmpty(pkContent.text_message)){
                            campusChallengerMessage.setVisibility(View.GONE);
                        }else{
                            campusChallengeMessageGroup.setVisibility(View.VISIBLE);
                            // The divider appears only when both sides have text, so a single
                            // message has no line beside it.
                            if(!TextUtils.isEmpty(spaceContent.text_message)){
                                campusChampionMessageDivider.setVisibility(View.VISIBLE);
                            }
                            campusChallengerMessage.setVisibility(View.VISIBLE);
                            setLogoText(pkInfo.challengeName + " [challenger_logo] : " + pkContent.text_message, campusChallengerMessage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Vote, accept and bet taps send a logged-out user to the login page instead. Video, comment
     * and image taps need no login.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.id_champion_video_play:playChampionVideo();break;
            case R.id.id_prefer_champion:{
                if(!AccountManager.isLoggedIn()){
                    CampusActivityManager.startLoginPage(getContext());
                }else{
                    voteChampion();
                }
                break;
            }
            case  R.id.id_challenger_video_play:playChallengerVideo();break;
            case R.id.id_prefer_challenger:{
                if(!AccountManager.isLoggedIn()){
                    CampusActivityManager.startLoginPage(getContext());
                }else{
                    voteChallenger();
                }
                break;
            }
            case R.id.id_challenge_wait_accept:{
                if(!AccountManager.isLoggedIn()){
                    CampusActivityManager.startLoginPage(getContext());
                }else{
                    getPresenter().acceptChallenge();
                }
                break;
            }
            case R.id.id_challenge_bet:{
                if(!AccountManager.isLoggedIn()){
                    CampusActivityManager.startLoginPage(getContext());
                }else{
                    // Bets are offered only before the challenge is finished; createBetDialog
                    // returns null when the publisher or pkInfo is missing, and then nothing is
                    // shown.
                    if (pkState != 3) {
                        CustomDialog dialog = createBetDialog(pkState);
                        if (dialog != null) {
                            dialog.show();
                        }
                    }
                }
                break;
            }
            case R.id.id_challenge_comment :showCommentInput();break;
            // ids reported for clicks on the left and right image of the challenge image view
            case -1001: openChampionPhotos();break;
            case -1002:openChallengerPhotos();break;
        }
    }

    /**
     * Opens the publisher's photos in the gallery at index 0, using the files from
     * getPublisherSyncFiles(3), but only when the content reports at least one photo.
     */
    private void openChampionPhotos(){
        if(currentMessage != null){
            SpaceContent spaceContent = (SpaceContent) currentMessage.getMessage_content();
            if(spaceContent != null && spaceContent.getPhoto_count() > 0){
                List<SyncFile> medias = currentMessage.getPublisherSyncFiles(3);
                if(medias != null && !medias.isEmpty()){
                    // Each file is stamped with the message id before the list is passed to the
                    // gallery.
                    for(SyncFile syncFile:medias){
                        syncFile.messageId = currentMessage.getMessage_id();
                    }
                    GalleryLauncher.openSyncFileList(medias, getContext(), 0, null);
                }
            }
        }
    }
    /**
     * Mirror of openChampionPhotos for the challenger: it requires a pkContent with photos and
     * stamps the message id on the files from getChallengerSyncFiles(3).
     */
    private void openChallengerPhotos(){
        if(currentMessage != null){
            SpaceContent spaceContent = (SpaceContent) currentMessage.getMessage_content();
            if(spaceContent != null){
                SpaceContent.PkContent pkContent = spaceContent.pkContent;
                if(pkContent != null && pkContent.getPhoto_count() > 0){
                    List<SyncFile> medias = currentMessage.getChallengerSyncFiles(3);
                    if(medias != null && !medias.isEmpty()){
                        for(SyncFile syncFile:medias){
                            syncFile.messageId = currentMessage.getMessage_id();
                        }
                        GalleryLauncher.openSyncFileList(medias, getContext(), 0, null);
                    }
                }
            }
        }
    }

    private void playChampionVideo(){
        if(currentMessage != null){
            SpaceContent spaceContent = (SpaceContent) currentMessage.getMessage_content();
            if(spaceContent != null && spaceContent.getVideo_count() > 0){
                List<SyncFile> syncFiles = currentMessage.getPublisherSyncFiles(5);
                if(syncFiles != null && !syncFiles.isEmpty()){
                    Uri uri=getSyncFileUri(syncFiles.get(0));
                    if(uri!=null){
                        Intent intent=new Intent(getContext(), ActVideoPlayer.class);
                        intent.setDataAndType(uri, "video/*");
                        getContext().startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Same as playChampionVideo but for the challenger's content and files.
     */
    private void playChallengerVideo(){

        if(currentMessage != null){
            SpaceContent spaceContent = (SpaceContent) currentMessage.getMessage_content();
            if(spaceContent != null){
                SpaceContent.PkContent pkContent = spaceContent.pkContent;
                if(pkContent != null && pkContent.getVideo_count() > 0){
                    List<SyncFile> syncFiles = currentMessage.getChallengerSyncFiles(5);
                    if(syncFiles != null && !syncFiles.isEmpty()){
                        Uri uri=getSyncFileUri(syncFiles.get(0));
                        if(uri!=null){
                            Intent intent=new Intent(getContext(), ActVideoPlayer.class);
                            intent.setDataAndType(uri, "video/*");
                            getContext().startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Records a vote for the publisher and forwards it to the presenter.
     */
    private void voteChampion(){
        if(currentMessage != null){
            CachePublisher publisher = currentMessage.getPublisher();
            if(publisher != null){
                CacheSpaceMessage.PkInfo pkInfo = currentMessage.pkInfo;
                if(pkInfo != null){
                    // voteId is written locally and the buttons rebound before the presenter call,
                    // so the choice shows at once whatever the request's outcome.
                    pkInfo.voteId = publisher.publisher_id;
                    bindPreferAndResult(currentMessage);
                    getPresenter().vote(publisher.publisher_id);
                }
            }
        }
    }

    /**
     * Same as voteChampion but votes for pkInfo.challengeId; no publisher check is needed because
     * the publisher id is not used.
     */
    private void voteChallenger(){
        if(currentMessage != null){

            CacheSpaceMessage.PkInfo pkInfo = currentMessage.pkInfo;
            if(pkInfo != null){
                pkInfo.voteId = pkInfo.challengeId;
                bindPreferAndResult(currentMessage);
                getPresenter().vote(pkInfo.challengeId);
            }
        }
    }

    /**
     * Prefers the local copy: a file URI when local_uri exists on disk, otherwise the parsed
     * remote uri, and null when neither is usable.
     */
    public Uri getSyncFileUri(SyncFile file){
        if(file!=null){
            File temp=new File(file.local_uri);
            if(temp.exists()){
                return Uri.fromFile(temp);
            }else if(!TextUtils.isEmpty(file.uri)){
                return Uri.parse(file.uri);
            }
        }
        return null;
    }
    /**
     * Acts only while the bet dialog is showing, then dismisses it before placing the bet. isBet
     * false just closes the dialog.
     */
    @Override
    public void onBetResult(boolean isBet, int winner, int score) {
        if(currentMessage != null){
            CachePublisher publisher = currentMessage.getPublisher();
            if(publisher != null){
                if(betDialog != null && betDialog.isShowing()){
                    betDialog.dismiss();
                    if (isBet) {
                        // Before a challenger accepts, a bet can only be placed on the publisher,
                        // so winner is ignored.
                        if(pkState == 1){
                            getPresenter().bet(publisher.publisher_id,String.valueOf(score));
                        }else if(pkState == 2){
                            // While running, winner 0 bets on the publisher and 1 on the
                            // challenger; any other value places no bet. The score is sent as a
                            // decimal string.
                            if(winner == 0){
                                getPresenter().bet(publisher.publisher_id,String.valueOf(score));
                            }else if(winner == 1){
                                CacheSpaceMessage.PkInfo pkInfo = currentMessage.pkInfo;
                                if(pkInfo != null){
                                    getPresenter().bet(pkInfo.challengeId,String.valueOf(score));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the pending countdown tick when the view is released so it no longer touches the view.
     */
    @Override
    public void release() {
        super.release();
        removeCallbacks(countdownTask);
    }

    /**
     * Returns the shared bet dialog, or null without a message, publisher or pkInfo. Setup by
     * state happens only when the dialog is first built: state 1 hides the side picker and uses
     * the champion title, state 2 shows the picker.
     */
    private CustomDialog createBetDialog(int state) {
        if(currentMessage != null){
            CachePublisher publisher = currentMessage.getPublisher();
            if(publisher != null){
                CacheSpaceMessage.PkInfo pkInfo = currentMessage.pkInfo;
                if(pkInfo != null){
                    // The dialog is cached; every later call only resets the bet view and
                    // refreshes the competitor names and avatars.
                    if (betDialog == null) {
                        if(competeBetView == null){
                            competeBetView = new CompeteBetView(getContext());
                        }
                        betDialog = new CustomDialog.Builder(getContext())
                                .setHeadBackground(R.drawable.bg_pk_dialog_head)
                                .setTitle(getContext().getString(R.string.bet_now))
                                .setTitleColor(getResources().getColor(R.color.light_black))
                                .setContentView(competeBetView)
                                .setTitleIcon(R.drawable.ic_pk_score_green).create();
                        if(state == 1){
                            competeBetView.setBeterVisibility(View.GONE);
                            competeBetView.setNeedChooseBet(false);
                            betDialog.setTitle(R.string.bet_champion_to_win_title);
                        }else if(state == 2){
                            competeBetView.setBeterVisibility(View.VISIBLE);
                            competeBetView.setNeedChooseBet(true);
                            betDialog.setTitleText(getContext().getString(R.string.bet_now));
                        }
                        // The bet view reports back to onBetResult through this listener.
                        competeBetView.setOnDismissListener(this);
                    }
                    if(competeBetView != null){
                        competeBetView.reset();
                        competeBetView.setCompetitors(publisher.publisher_avatar,publisher.publisher_name,pkInfo.challengeAvatar,pkInfo.challengeName);
                    }
                    return betDialog;
                }
            }
        }
        return null;
    }
    // replaces the [champion_logo] / [challenger_logo] markers with their icons
    private void setLogoText(String content, TextView textView) {
        if(!TextUtils.isEmpty(content) && textView != null){
            // Falls back to a plain SpannableString when the mention parser returns null.
            SpannableString spannableString = MentionParser.toSpannable(content);
            if(spannableString == null){
                spannableString=new SpannableString(content);
            }
            int champion = content.indexOf("[champion_logo]");
            // Trace for "Ann [champion_logo] : hi": the marker starts at 4 and the colon is at 20,
            // so the icon covers characters 4 to 19, the marker plus the space after it. The
            // marker always follows a name and a space, so its index is at least 1.
            if(champion>0){
                int end = content.indexOf(":", champion);
                spannableString.setSpan(new ImageSpan(getContext(), R.drawable.ic_campus_challenge_champion), champion, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int challenger = content.indexOf("[challenger_logo]");
            if(challenger>0){
                int end = content.indexOf(":", challenger);
                spannableString.setSpan(new ImageSpan(getContext(), R.drawable.ic_campus_challenge_challenger), challenger, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannableString);
        }
    }
}
