/*
 * Renders the header of a two-sided message, with a publisher on the left and a challenger on the
 * right. Each side shows an image, avatar, name, constellation, sex icon, voice clip and text.
 * setData hands the message to the base class and then to bindMessage, which runs five binders in
 * turn; each binder re-checks for nulls and skips whatever part is missing. Long texts are cut to
 * two lines after layout by setEllipsizeText, which also routes taps on the text and its "more"
 * view to onClick, where the full text is read back from the view's tag. Photo taps take the
 * message from the presenter created in initViews, not from the bound views.
 */
package com.teltano.loochadroid.college.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.model.Constellation;
import com.teltano.loochadroid.campuscloud.appui.ActSpaceDoublePickup;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpaceMessagePresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.SpaceMessagePresenterImpl;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.download.ChallengeImageView;
import com.teltano.loochadroid.ui.view.VoicePlayerView;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.utils.DensityUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts both as the detail head and as the SpaceMessageView that its own presenter is typed to
 * drive, so presenter callbacks such as onPrepare land here.
 */
public class SpaceMessageDetailHeadViewForDouble extends DetailHeadBase<CacheSpaceMessage, SpaceMessagePresenter<CacheSpaceMessage, SpaceMessageView<CacheSpaceMessage>>> implements View.OnClickListener, SpaceMessageView<CacheSpaceMessage> {

    /**
     * Child views are looked up once in initViews: the publisher side uses the layout's
     * left/champion ids and the challenger side uses the right/challenger ids.
     */
    ChallengeImageView challengeImage;
    UserAvatarView publisherAvatar;
    TextView publisherName;
    TextView publisherConstellation;
    UserAvatarView challengerAvatar;
    TextView challengerName;
    TextView challengerConstellation;
    VoicePlayerView publisherVoice;
    VoicePlayerView challengerVoice;
    TextView publisherMessage;
    TextView challengerMessage;
    TextView preferButton;
    TextView commentButton;
    TextView shareButton;
    /**
     * publisherMore maps to id_more and challengerMore to id_more_test, and onClick matches on
     * those same ids.
     */
    TextView publisherMore;
    TextView challengerMore;

    /**
     * Every constructor ends in initViews, so the children exist whichever constructor the layout
     * inflater picks.
     */
    public SpaceMessageDetailHeadViewForDouble(Context context) {
        super(context);
        initViews();
    }

    public SpaceMessageDetailHeadViewForDouble(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SpaceMessageDetailHeadViewForDouble(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflates with this view as root, so the findViewById calls search the newly added children.
     * Only the image gets a click listener here; the text and "more" views get one later, in
     * setEllipsizeText, and only when their text is shortened.
     */
    public void initViews() {
        inflate(getContext(), R.layout.layout_space_message_detail_head_for_double, this);
        challengeImage = (ChallengeImageView) findViewById(R.id.id_space_double_image_content);
        publisherAvatar = (UserAvatarView) findViewById(R.id.id_space_message_item_avatar_left);
        publisherName = (TextView) findViewById(R.id.id_space_message_item_name_left);
        publisherConstellation = (TextView) findViewById(R.id.id_space_message_item_constellation_left);
        challengerAvatar = (UserAvatarView) findViewById(R.id.id_space_message_item_avatar_right);
        challengerName = (TextView) findViewById(R.id.id_space_message_item_name_right);
        challengerConstellation = (TextView) findViewById(R.id.id_space_message_item_constellation_right);
        publisherVoice = (VoicePlayerView) findViewById(R.id.id_message_item_champion_voice_group);
        challengerVoice = (VoicePlayerView) findViewById(R.id.id_message_item_challenger_voice_group);
        publisherMessage = (TextView) findViewById(R.id.id_campus_champion_message);
        // A LinkMovementMethod is needed for the clickable spans built by MentionParser to react
        // to taps; the challenger text gets the same.
        publisherMessage.setMovementMethod(LinkMovementMethod.getInstance());
        challengerMessage = (TextView) findViewById(R.id.id_campus_challenger_message);
        challengerMessage.setMovementMethod(LinkMovementMethod.getInstance());
        preferButton = (TextView) findViewById(R.id.id_button_prefer);
        commentButton = (TextView) findViewById(R.id.id_button_comment);
        shareButton = (TextView) findViewById(R.id.id_button_share);
        publisherMore = (TextView) findViewById(R.id.id_more);
        challengerMore = (TextView) findViewById(R.id.id_more_test);

        // Image taps reach onClick, which dispatches on the clicked view's id.
        challengeImage.setOnClickListener(this);
        setPresenter(new SpaceMessagePresenterImpl());
    }

    /**
     * A null message binds nothing, so the views keep whatever they showed before. The order
     * matters only in that each binder reads the same message independently.
     */
    public void bindMessage(CacheSpaceMessage spaceMessage) {
        if (spaceMessage != null) {
            bindImages(spaceMessage);
            bindUserInfo(spaceMessage);
            bindVoices(spaceMessage);
            bindTexts(spaceMessage);
            bindRealtimeInfo(spaceMessage);
        }
    }

    /**
     * The left image is the first photo thumbnail when photo_count is above zero, otherwise the
     * first video thumbnail, and width and height come from that same thumbnail. The right image
     * follows the same rule on pkContent and stays null when there is no pkContent. For example,
     * photo_count 0 gives video_thumb_1_url with its video width and height.
     */
    private void bindImages(CacheSpaceMessage spaceMessage) {
        if (spaceMessage != null) {
            SpaceContent content = spaceMessage.getMessage_content();
            if (content != null) {
                String leftImg = null;
                String rightImg = null;
                int width = 0;
                int height = 0;
                if (content.getPhoto_count() > 0) {
                    leftImg = content.thumb_1_url;
                    width = content.getThumb_1_w();
                    height = content.getThumb_1_h();
                } else {
                    leftImg = content.video_thumb_1_url;
                    width = content.getVideo_thumb_1_w();
                    height = content.getVideo_thumb_1_h();
                }
                SpaceContent.PkContent pkContent = content.pkContent;
                if (pkContent != null) {
                    if (pkContent.getPhoto_count() > 0) {
                        rightImg = pkContent.thumb_1_url;
                    } else {
                        rightImg = pkContent.video_thumb_1_url;
                    }
                }
                // The size comes only from the publisher's thumbnail; the challenger image is
                // given no size of its own.
                challengeImage.setImageSize(width, height);
                challengeImage.setImageUrls(leftImg, rightImg);
            }
        }
    }

    /**
     * Nothing is bound unless both the publisher and pkInfo are present. The constellation is
     * first looked up by its parsed index. Only when that lookup returns null, and the birthday is
     * not "0", is it derived from the parsed birthday date. A non-numeric constellation throws
     * before the birthday is tried, so no label is set. An empty constellation skips both paths.
     */
    private void bindUserInfo(CacheSpaceMessage spaceMessage) {
        if (spaceMessage != null) {
            CachePublisher publisherInfo = spaceMessage.getPublisher();
            if (publisherInfo != null) {
                CacheSpaceMessage.PkInfo pkInfo = spaceMessage.pkInfo;
                if (pkInfo != null) {
                    CacheUser cacheUser = publisherInfo.getCacheUser();
                    publisherAvatar.setAvatar(publisherInfo.publisher_avatar);
                    publisherAvatar.setCacheUser(cacheUser);
                    publisherName.setText(cacheUser.getDisplayName());
                    CacheSpaceMessage.ExtraInfo extra = spaceMessage.extraInfo;
                    if (extra != null&&!TextUtils.isEmpty(extra.constellation)) {
                        Constellation cst = null;
                        try {
                            cst = Constellation.fromIndex(Integer.parseInt(extra.constellation));
                            if (cst == null&&!"0".equals(spaceMessage.extraInfo.birthday)) {
                                cst = Constellation.fromTimeMillis(DensityUtil.parseDate(spaceMessage.extraInfo.birthday));
                            }
                            if (cst != null) {
                                // The constellation icon is drawn to the left of its name.
                                publisherConstellation.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(cst.getIconRes()), null, null, null);
                                publisherConstellation.setText(cst.getName());
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // A sex of "1" puts the boy icon to the right of the name, "2" puts the girl
                    // icon there, and any other number clears the drawables. A non-numeric value
                    // is ignored and leaves the current drawables unchanged.
                    if (extra != null && !TextUtils.isEmpty(extra.sex)) {
                        try {
                            switch (Integer.parseInt(extra.sex)) {
                                case 1:
                                    publisherName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_boy_blue, 0);
                                    break;
                                case 2:
                                    publisherName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_girl_red, 0);
                                    break;
                                default:
                                    publisherName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    break;
                            }
                        } catch (NumberFormatException e) {

                        }
                    }
                    // The challenger side is filled only when challengeId is non-empty. Its
                    // CacheUser is built from the pkInfo id, name and avatar rather than taken
                    // from the message.
                    if (!TextUtils.isEmpty(pkInfo.challengeId)) {
                        CacheUser challenger = new CacheUser(pkInfo.challengeId, pkInfo.challengeName, pkInfo.challengeAvatar);
                        challengerAvatar.setAvatar(pkInfo.challengeAvatar);
                        challengerAvatar.setCacheUser(challenger);
                        challengerName.setText(challenger.getDisplayName());
                        if (!TextUtils.isEmpty(pkInfo.constellation)) {
                            Constellation cst = null;
                            try {
                                cst = Constellation.fromIndex(Integer.parseInt(pkInfo.constellation));
                                // The constellation fallback is the same as for the publisher, but
                                // it reads the birthday from pkInfo.
                                if (cst == null&&!"0".equals(spaceMessage.pkInfo.birthday)) {
                                    cst = Constellation.fromTimeMillis(DensityUtil.parseDate(spaceMessage.pkInfo.birthday));
                                }
                                if (cst != null) {
                                    challengerConstellation.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(cst.getIconRes()), null, null, null);
                                    challengerConstellation.setText(cst.getName());
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!TextUtils.isEmpty(pkInfo.sex)) {
                            try {
                                switch (Integer.parseInt(pkInfo.sex)) {
                                    case 1:
                                        challengerName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_boy_blue, 0);
                                        break;
                                    case 2:
                                        challengerName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_girl_red, 0);
                                        break;
                                    default:
                                        challengerName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                        break;
                                }
                            } catch (NumberFormatException e) {

                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * The publisher player is made visible as soon as voice_url is non-empty. It is only given a
     * file and loaded when getPublisherSyncFiles(6) returns at least one file, and then only the
     * first is used. This method never sets either player to GONE.
     */
    private void bindVoices(CacheSpaceMessage spaceMessage) {
        if (spaceMessage != null) {
            SpaceContent content = spaceMessage.getMessage_content();
            if (content != null) {
                CachePublisher publisherInfo = spaceMessage.getPublisher();
                if (publisherInfo != null) {
                    if (!TextUtils.isEmpty(content.voice_url)) {
                        publisherVoice.setVisibility(VISIBLE);
                        List<SyncFile> syncFiles = spaceMessage.getPublisherSyncFiles(6);
                        if (syncFiles != null && !syncFiles.isEmpty()) {
                            // The player id joins "uuid", the message id and the publisher id. For
                            // example, message 42 and publisher 7 give "uuid427".
                            publisherVoice.setPlayerUUID("uuid" + spaceMessage.getMessage_id() + publisherInfo.publisher_id);
                            publisherVoice.getPresenter().setVoiceFile(spaceMessage.getMessage_id(), syncFiles.get(0));
                            publisherVoice.getPresenter().loadVoice();
                        }
                    }
                    SpaceContent.PkContent pkContent = content.pkContent;
                    CacheSpaceMessage.PkInfo pkInfo = spaceMessage.pkInfo;
                    // The challenger player needs all four of these: pkInfo, pkContent, a
                    // challengeId and a voice_url.
                    if (pkInfo != null && pkContent != null && !TextUtils.isEmpty(pkInfo.challengeId) && !TextUtils.isEmpty(pkContent.voice_url)) {
                        challengerVoice.setVisibility(VISIBLE);
                        List<SyncFile> syncFiles = spaceMessage.getChallengerSyncFiles(6);
                        if (syncFiles != null && !syncFiles.isEmpty()) {
                            // The challenger player id uses challengeId in place of the publisher
                            // id.
                            challengerVoice.setPlayerUUID("uuid" + spaceMessage.getMessage_id() + pkInfo.challengeId);
                            challengerVoice.getPresenter().setVoiceFile(spaceMessage.getMessage_id(), syncFiles.get(0));
                            challengerVoice.getPresenter().loadVoice();
                        }
                    }

                }
            }
        }
    }

    /**
     * The full text is stored as the tag on both the message view and its "more" view before
     * ellipsizing, because onClick later reads the tag to open the full text.
     */
    private void bindTexts(CacheSpaceMessage spaceMessage) {
        if (spaceMessage != null) {
            SpaceContent content = spaceMessage.getMessage_content();
            if (content != null) {
                CachePublisher publisherInfo = spaceMessage.getPublisher();
                if (publisherInfo != null) {
                    if (!TextUtils.isEmpty(content.text_message)) {
                        publisherMessage.setTag(content.text_message);
                        publisherMore.setTag(content.text_message);
                        // The text is limited to 2 lines, with the publisherMore view as its
                        // overflow link.
                        setEllipsizeText(publisherMessage, content.text_message, 2, publisherMore);
                        publisherMessage.setVisibility(VISIBLE);
                    } else {
                        publisherMessage.setVisibility(GONE);
                    }
                    SpaceContent.PkContent pkContent = content.pkContent;
                    CacheSpaceMessage.PkInfo pkInfo = spaceMessage.pkInfo;
                    // The challenger text is shown only when pkInfo, pkContent, a challengeId and
                    // a non-empty text are all present; otherwise it is hidden.
                    if (pkInfo != null && pkContent != null && !TextUtils.isEmpty(pkInfo.challengeId) && !TextUtils.isEmpty(pkContent.text_message)) {
                        challengerMessage.setTag(pkContent.text_message);
                        challengerMore.setTag(pkContent.text_message);
                        setEllipsizeText(challengerMessage, pkContent.text_message, 2, challengerMore);

                        challengerMessage.setVisibility(VISIBLE);
                    } else {
                        challengerMessage.setVisibility(GONE);
                    }
                }

            }
        }
    }

    /**
     * Each counter label is a string resource, a space and the count. For example, a commended
     * message with 5 likes shows the haspraised text followed by " 5".
     */
    private void bindRealtimeInfo(CacheSpaceMessage message) {
        if (message != null) {
            CacheRealtimeInfo realtimeInfo = message.getRealtime_info();
            if (realtimeInfo != null) {
                // Once commended, the like button stops taking clicks and shows the liked icon.
                // The other branch makes it clickable again but does not reset the icon.
                if (realtimeInfo.isCommended()) {
                    preferButton.setClickable(false);
                    preferButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
                    preferButton.setText(getContext().getString(R.string.haspraised) + " " + realtimeInfo.getCommended_count());
                } else {
                    preferButton.setClickable(true);
                    preferButton.setText(getContext().getString(R.string.praised) + " " + realtimeInfo.getCommended_count());

                }
                commentButton.setText(getContext().getString(R.string.comment) + " " + realtimeInfo.getComment_count());
                if (realtimeInfo.isShared()) {
                    shareButton.setText(getContext().getString(R.string.hasshared) + " " + realtimeInfo.getShare_count());
                } else {
                    shareButton.setText(getContext().getString(R.string.share) + " " + realtimeInfo.getShare_count());
                }
            }
        }
    }

    @Override
    public void setData(CacheSpaceMessage cacheSpaceMessage, boolean showHeadView) {
        // The base class receives the data first, and then the views are filled from the same
        // message.
        super.setData(cacheSpaceMessage, showHeadView);
        bindMessage(cacheSpaceMessage);
    }

    @Override
    public void onClick(View v) {
        // The ids -1001 and -1002 open the publisher's and the challenger's photos. The four text
        // ids open ActSpaceDoublePickup. The three buttons call base-class methods.
        switch (v.getId()) {
            case -1001:
                downloadPublisherPhotos();
                break;
            case -1002:
                downloadChallengerPhotos();
                break;
            case R.id.id_more_test:
            case R.id.id_campus_champion_message:
            case R.id.id_campus_challenger_message:
            case R.id.id_more:
                Intent intent = new Intent(getContext(), ActSpaceDoublePickup.class);
                // The tag cast relies on bindTexts having stored the full text as a String on both
                // the text and "more" views.
                intent.putExtra("content", (String) v.getTag());
                getContext().startActivity(intent);
                break;
            case R.id.id_button_prefer:
                resetAndLoad();
                break;
            case R.id.id_button_comment:
                loadData();
                break;
            case R.id.id_button_share:
                selectPage(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrepare() {
        // The requesting text stays on the like button until bindRealtimeInfo sets the label
        // again.
        preferButton.setText(R.string.requesting);
    }

    /**
     * Opens the gallery only when the publisher has photos and getPublisherSyncFiles(3) returns
     * some files. Each returned file is stamped with the message id before the gallery opens at
     * position 0.
     */
    private void downloadPublisherPhotos() {
        CacheSpaceMessage spaceMessage = getPresenter().getData();
        if (spaceMessage != null) {
            SpaceContent content = spaceMessage.getMessage_content();
            if (content != null && content.getPhoto_count() > 0) {
                List<SyncFile> syncFiles = spaceMessage.getPublisherSyncFiles(3);
                if (syncFiles != null && !syncFiles.isEmpty()) {
                    for (SyncFile syncFile : syncFiles) {
                        syncFile.messageId = spaceMessage.getMessage_id();
                    }
                    GalleryLauncher.openSyncFileList(syncFiles, getContext(), 0, null);
                }
            }
        }
    }

    /**
     * Mirrors downloadPublisherPhotos, but checks pkContent's photo count and uses
     * getChallengerSyncFiles(3).
     */
    private void downloadChallengerPhotos() {
        CacheSpaceMessage spaceMessage = getPresenter().getData();
        if (spaceMessage != null) {
            SpaceContent content = spaceMessage.getMessage_content();
            if (content != null) {
                SpaceContent.PkContent pkContent = content.pkContent;
                if (pkContent != null && pkContent.getPhoto_count() > 0) {
                    List<SyncFile> syncFiles = spaceMessage.getChallengerSyncFiles(3);
                    if (syncFiles != null && !syncFiles.isEmpty()) {
                        for (SyncFile syncFile : syncFiles) {
                            syncFile.messageId = spaceMessage.getMessage_id();
                        }
                        GalleryLauncher.openSyncFileList(syncFiles, getContext(), 0, null);
                    }
                }
            }
        }
    }

    /**
     * 设置省略文字
     */
    public void setEllipsizeText(final TextView target, final String text, final int lines, final TextView more) {
        // The work is deferred to a global layout callback because the target's width is 0 until
        // it has been laid out.
        ViewTreeObserver vto = target.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()  {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                int totalWidth = target.getWidth();
                // If the width is still 0 at the first callback, no text is set, and the listener
                // is removed anyway below.
                if(totalWidth>0){
                    TextPaint mTextPaint = target.getPaint();
                    int paddingLeft = target.getPaddingLeft();
                    int paddingRight = target.getPaddingRight();
                    int fontSize = (int) mTextPaint.getTextSize();
                    // The budget is the content width times the line count, minus one font size of
                    // room for the ellipsis. For example, width 600 with 20 padding on each side
                    // gives 560; at 2 lines that is 1120, and a text size of 40 leaves 1080 px.
                    int width = totalWidth - paddingLeft - paddingRight;
                    int totoalSize = width * lines;
                    String ellipsizeText = (String) TextUtils.ellipsize(text, mTextPaint,
                            totoalSize - fontSize, TextUtils.TruncateAt.END);
                    // A result ending in "…" or "..." is treated as shortened. This includes a
                    // text that already ended with "..." on its own.
                    if(ellipsizeText.endsWith("…")||ellipsizeText.endsWith("...")){
                        // These patterns match a mention cut at the end, written as "@", a name,
                        // "(", digits and then the ellipsis: the first two match before ")" and
                        // the last two just after it. The name may not contain '(', '|', '^' or
                        // '@'.
                        Pattern emojiPattern = Pattern.compile("\\@([^\\(|^\\@]+)\\(([0-9]+)…$");
                        Pattern emojiPattern1 = Pattern.compile("\\@([^\\(|^\\@]+)\\(([0-9]+)\\.\\.\\.$");
                        Pattern emojiPattern2 = Pattern.compile("\\@([^\\(|^\\@]+)\\(([0-9]+)\\)…$");
                        Pattern emojiPattern3 = Pattern.compile("\\@([^\\(|^\\@]+)\\(([0-9]+)\\)\\.\\.\\.$");
                        Matcher matcher = emojiPattern.matcher(ellipsizeText);
                        Matcher matcher1 = emojiPattern1.matcher(ellipsizeText);
                        Matcher matcher2 = emojiPattern2.matcher(ellipsizeText);
                        Matcher matcher3 = emojiPattern3.matcher(ellipsizeText);

                        if(matcher.find()){
                            // The bracket was cut off, so it is closed again: "hi @Tom(123…"
                            // becomes "hi @Tom(123) …". The cut is made at the last ellipsis in
                            // the text.
                            int index = ellipsizeText.lastIndexOf("…");
                            String substring = ellipsizeText.substring(0, index);
                            ellipsizeText = substring + ") …";
                        }else if(matcher1.find()){
                            int index = ellipsizeText.lastIndexOf("...");
                            String substring = ellipsizeText.substring(0, index);
                            ellipsizeText = substring + ") ...";
                        }else if(matcher2.find()){
                            int index = ellipsizeText.lastIndexOf("…");
                            String substring = ellipsizeText.substring(0, index);
                            ellipsizeText = substring + " …";
                        }else if(matcher3.find()){
                            int index = ellipsizeText.lastIndexOf("...");
                            String substring = ellipsizeText.substring(0, index);
                            ellipsizeText = substring + " ...";
                        }

                        // When shortened, the "more" view is shown, and both it and the text open
                        // the full text through onClick.
                        more.setVisibility(VISIBLE);
                        // MentionParser may return null, in which case the plain string is shown.
                        SpannableString spannableString = MentionParser.toSpannable(ellipsizeText);
                        if (spannableString != null) {
                            target.setText(spannableString);
                        }else{
                            target.setText(ellipsizeText);
                        }
                        target.setOnClickListener(SpaceMessageDetailHeadViewForDouble.this);
                        more.setOnClickListener(SpaceMessageDetailHeadViewForDouble.this);
                    }else{
                        // When the text fits, "more" is hidden and both listeners are cleared, so
                        // taps no longer open the full text.
                        more.setVisibility(GONE);
                        SpannableString spannableString = MentionParser.toSpannable(text);
                        if (spannableString != null) {
                            target.setText(spannableString);
                        }else{
                            target.setText(text);
                        }

                        target.setOnClickListener(null);
                        more.setOnClickListener(null);
                    }

                }
                // removeOnGlobalLayoutListener exists from API 16 onward, and older versions use
                // the earlier name. Removing the listener on the first callback makes each
                // setEllipsizeText call run only once.
                if (Build.VERSION.SDK_INT >= 16)  {
                    target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else   {
                    target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }
}
