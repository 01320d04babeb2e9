/*
 * Renders the header of a two-sided space message: a combined image built from the publisher's and
 * the challenger's content, plus each side's avatar, name, constellation, sex icon, voice clip and
 * text, and the like, comment and share counters. showSpaceBase passes the message to the base
 * class and then to bindMessage, which runs five bind steps in turn; each step skips its part when
 * the message, content, publisher or pkInfo it reads is null. Long texts go through
 * setEllipsizedText, which waits for layout, trims the text to two lines and shows a more button
 * when it was cut. Clicks are sent by view id through onClick, and the presenter's current message
 * feeds the gallery launches and onCancel.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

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
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSpaceDoublePickup;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.model.Constellation;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpaceMessageBasePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CompeteDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ShareView;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.download.ChallengeImageView;
import com.teltano.loochadroid.ui.view.VoicePlayerView;
import com.teltano.loochadroid.util.AtMentionUtils;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpaceMessageDetailHeadViewForDouble extends DetailHeadBase<CacheSpaceMessage, SpaceMessageBasePresenter<CacheSpaceMessage, ShareView<CacheSpaceMessage>>>
		implements View.OnClickListener, ShareView<CacheSpaceMessage> {

	/**
	 * Single image view that receives both sides' thumbnails; it is the only view given this class
	 * as click listener in initViews.
	 */
	ChallengeImageView contentImage;

	/**
	 * Left column shows the publisher, filled from the publisher's CacheUser and the message's
	 * extraInfo.
	 */
	UserAvatarView leftAvatar;
	TextView leftNameView;
	TextView leftConstellationView;

	/**
	 * Right column shows the challenger, filled from pkInfo only when pkInfo.challengeId is
	 * non-empty.
	 */
	UserAvatarView rightAvatar;
	TextView rightNameView;
	TextView rightConstellationView;

	/**
	 * Champion widgets show the publisher's content and challenger widgets show pkContent.
	 */
	VoicePlayerView championVoiceView;
	VoicePlayerView challengerVoiceView;
	TextView championMessageView;
	TextView challengerMessageView;

	/**
	 * The more and more-test buttons get the full texts as tags, so a click on them can pass the
	 * untrimmed text on.
	 */
	TextView preferButton;
	TextView commentButton;
	TextView shareButton;
	TextView moreButton;
	TextView moreTestButton;

	/**
	 * Each constructor inflates and wires the layout right after the super call, so the fields are
	 * set however the view is created.
	 */
	public SpaceMessageDetailHeadViewForDouble(Context context) {
		super(context);
		initViews();
	}

	public SpaceMessageDetailHeadViewForDouble(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SpaceMessageDetailHeadViewForDouble(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}


	/**
	 * Must run before any bind call, because every bind method uses the fields found here without
	 * null checks.
	 */
	public void initViews(){
		inflate(getContext(), R.layout.layout_space_message_detail_head_for_double,this);
		contentImage = (ChallengeImageView) findViewById(R.id.id_space_double_image_content);
		leftAvatar = (UserAvatarView) this.findViewById(R.id.id_space_message_item_avatar_left);
		// Both avatars are marked with setUseNotRecycler(true), since this header is a single view
		// and not a list row.
		leftAvatar.setUseNotRecycler(true);
		leftNameView = (TextView) this.findViewById(R.id.id_space_message_item_name_left);
		leftConstellationView = (TextView) this.findViewById(R.id.id_space_message_item_constellation_left);

		rightAvatar = (UserAvatarView) this.findViewById(R.id.id_space_message_item_avatar_right);
		rightAvatar.setUseNotRecycler(true);
		rightNameView = (TextView) this.findViewById(R.id.id_space_message_item_name_right);
		rightConstellationView = (TextView) this.findViewById(R.id.id_space_message_item_constellation_right);

		championVoiceView = (VoicePlayerView) this.findViewById(R.id.id_message_item_champion_voice_group);
		challengerVoiceView = (VoicePlayerView) this.findViewById(R.id.id_message_item_challenger_voice_group);
		championMessageView = (TextView) this.findViewById(R.id.id_campus_champion_message);
		// LinkMovementMethod lets clickable spans in the text, such as the parsed @mentions,
		// respond to taps.
		championMessageView.setMovementMethod(LinkMovementMethod.getInstance());

		challengerMessageView = (TextView) this.findViewById(R.id.id_campus_challenger_message);
		challengerMessageView.setMovementMethod(LinkMovementMethod.getInstance());

		preferButton = (TextView) this.findViewById(R.id.id_button_prefer);
		commentButton = (TextView) this.findViewById(R.id.id_button_comment);
		shareButton = (TextView)  this.findViewById(R.id.id_button_share);
		moreButton = (TextView) this.findViewById(R.id.id_more);
		moreTestButton = (TextView) this.findViewById(R.id.id_more_test);
		contentImage.setOnClickListener(this);
		// A CompeteDetailPresenter is set at the end of initViews; getPresenter().current()
		// supplies the message used later by onCancel and the photo openers.
		setPresenter(new CompeteDetailPresenter());

	}

	/**
	 * Order of the steps does not matter for the result, since each step writes to its own views;
	 * a null message leaves the whole header unchanged.
	 */
	public void bindMessage(CacheSpaceMessage message) {
		if (message != null) {
			bindContent(message);
			bindPublisher(message);
			bindVoice(message);
			bindText(message);
			bindRealtimeInfo(message);
		}
	}
	/**
	 * The left thumbnail comes from photos when the photo count is above zero and from the video
	 * thumbnail otherwise; the right URL follows the same choice on pkContent and stays null when
	 * there is no pkContent.
	 */
	private void bindContent(CacheSpaceMessage message) {
		if (message != null) {
			SpaceContent spaceContent = message.getMessage_content();
			if (spaceContent != null) {
				String url_one = null;
				int width_one = 0;
				int height_one = 0;
				if (spaceContent.getPhoto_count() > 0) {
					url_one = spaceContent.thumb_1_url;
					width_one = spaceContent.getThumb_1_w();
					height_one = spaceContent.getThumb_1_h();
				} else {
					url_one = spaceContent.video_thumb_1_url;
					width_one = spaceContent.getVideo_thumb_1_w();
					height_one = spaceContent.getVideo_thumb_1_h();
				}
				String url_two = null;
				SpaceContent.PkContent pkContent = spaceContent.pkContent;
				if (pkContent != null) {
					if (pkContent.getPhoto_count() > 0) {
						url_two = pkContent.thumb_1_url;
					} else {
						url_two = pkContent.video_thumb_1_url;
					}
				}
				// Only the first side's width and height size the children, so the layout follows
				// the publisher's thumbnail.
				contentImage.setChildLayoutParams(width_one,height_one);
				contentImage.loadImages(url_one,url_two);
			}
		}
	}
	/**
	 * Nothing is bound unless both the publisher and pkInfo are present, even for the publisher's
	 * own column.
	 */
	private void bindPublisher(CacheSpaceMessage message){
		if(message != null){
			CachePublisher cachePubslisher = message.getPublisher();
			if(cachePubslisher != null){
				CacheSpaceMessage.PkInfo pkInfo = message.pkInfo;
				if(pkInfo != null) {
					CacheUser cacheUser = cachePubslisher.getCacheUser();
					leftAvatar.setAvatar(cachePubslisher.publisher_avatar);
					leftAvatar.setCacheUser(cacheUser);
					leftNameView.setText(cacheUser.getDisplayName());
					CacheSpaceMessage.ExtraInfo extraInfo = message.extraInfo;
					// The constellation is first read as an index; when the index gives no match
					// and the birthday is not "0", it is derived from the birthday in
					// milliseconds. A non-numeric index throws NumberFormatException before that
					// fallback, so the view keeps its earlier text.
					if (extraInfo != null && !TextUtils.isEmpty(extraInfo.constellation)) {
						try {
							Constellation constellation = Constellation.fromIndex(Integer.parseInt(extraInfo.constellation));
							if (constellation == null && !"0".equals(message.extraInfo.birthday)) {
								constellation = Constellation.fromTimeMillis(ConvertUtil.stringToLong(message.extraInfo.birthday));
							}
							if (constellation != null) {
								leftConstellationView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(constellation.getIconRes())
										, null, null, null);
								leftConstellationView.setText(constellation.getName());
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

					// Sex 1 puts the boy icon and 2 the girl icon at the right of the name; any
					// other number clears the drawables, and a non-numeric value leaves them as
					// they were.
					if (extraInfo != null && !TextUtils.isEmpty(extraInfo.sex)) {
						try {
							switch (Integer.parseInt(extraInfo.sex)) {
								case 1:
									leftNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_boy_blue, 0);
									break;
								case 2:
									leftNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_girl_red, 0);
									break;
								default:
									leftNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
									break;
							}
						} catch (NumberFormatException e) { /*ignore*/}
					}
					// An empty challengeId means no challenger has joined, so the whole right
					// column keeps its earlier content.
					if (!TextUtils.isEmpty(pkInfo.challengeId)){
						// A CacheUser is built from pkInfo's id, name and avatar so the right
						// avatar and name use the same display rules as the publisher's.
						CacheUser cacheUser2 = new CacheUser(pkInfo.challengeId,pkInfo.challengeName, pkInfo.challengeAvatar);
						rightAvatar.setAvatar(pkInfo.challengeAvatar);
						rightAvatar.setCacheUser(cacheUser2);
						rightNameView.setText(cacheUser2.getDisplayName());
						// Same index-then-birthday lookup as the left side, but reading pkInfo's
						// constellation and birthday.
						if (!TextUtils.isEmpty(pkInfo.constellation)){
							try {
								Constellation constellation = Constellation.fromIndex(Integer.parseInt(pkInfo.constellation));
								if (constellation == null && !"0".equals(message.pkInfo.birthday)) {
									constellation = Constellation.fromTimeMillis(ConvertUtil
											.stringToLong(message.pkInfo.birthday));
								}
								if (constellation != null) {
									rightConstellationView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(constellation.getIconRes())
											, null, null, null);
									rightConstellationView.setText(constellation.getName());
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}

						// Same sex-to-icon mapping as the left name.
						if (!TextUtils.isEmpty(pkInfo.sex)) {
							try {
								switch (Integer.parseInt(pkInfo.sex)) {
									case 1:
										rightNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_boy_blue, 0);
										break;
									case 2:
										rightNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_girl_red, 0);
										break;
									default:
										rightNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
										break;
								}
							} catch (NumberFormatException e) { /*ignore*/}
						}
					}

				}
			}
		}
	}
	/**
	 * A voice view is made visible as soon as its side has a voice_url, but a file is bound and
	 * started only when the matching sync-file list for 6 is non-empty.
	 */
	private void bindVoice(CacheSpaceMessage message){
		if(message != null){
			SpaceContent spaceContent = message.getMessage_content();
			if(spaceContent != null) {
				CachePublisher cachePubslisher = message.getPublisher();
				if (cachePubslisher != null) {
					if (!TextUtils.isEmpty(spaceContent.voice_url)){
						championVoiceView.setVisibility(View.VISIBLE);
						List<SyncFile> championVoices = message.getPublisherSyncFiles(6);
						if (championVoices != null && !championVoices.isEmpty()){
							// The player UUID joins "uuid", the message id and the side's user id,
							// so the two players in one message get different ids.
							championVoiceView.setPlayerUUID("uuid" + message.getMessage_id() + cachePubslisher.publisher_id);
							championVoiceView.getPresenter().bindFile(message.getMessage_id(), championVoices.get(0));
							championVoiceView.getPresenter().onStart();
						}
					}

					SpaceContent.PkContent pkContent = spaceContent.pkContent;
					CacheSpaceMessage.PkInfo pkInfo = message.pkInfo;
					// The challenger clip needs pkInfo, pkContent, a challengeId and a voice_url;
					// missing any of them leaves the challenger voice view as it was.
					if (pkInfo != null && pkContent!= null && !TextUtils.isEmpty(pkInfo.challengeId)
							&& !TextUtils.isEmpty(pkContent.voice_url)){
						challengerVoiceView.setVisibility(View.VISIBLE);
						List<SyncFile> challengerVoices = message.getChallengerSyncFiles(6);
						if (challengerVoices != null && !challengerVoices.isEmpty()){
							challengerVoiceView.setPlayerUUID("uuid" + message.getMessage_id() + pkInfo.challengeId);
							challengerVoiceView.getPresenter().bindFile(message.getMessage_id(), challengerVoices.get(0));
							challengerVoiceView.getPresenter().onStart();
						}
					}
				}
			}
		}
	}
	/**
	 * Each text view is shown only when its side has text, and hidden otherwise; the text is also
	 * stored as a tag on the view and its more button for onClick.
	 */
	private void bindText(CacheSpaceMessage message){
		if(message != null) {
			SpaceContent spaceContent = message.getMessage_content();
			CachePublisher cachePubslisher = message.getPublisher();
			if (spaceContent != null && cachePubslisher != null) {
				if (!TextUtils.isEmpty(spaceContent.text_message)) {
					championMessageView.setTag(spaceContent.text_message);
					moreButton.setTag(spaceContent.text_message);
					// The text is trimmed to at most 2 lines after layout, and moreButton shows
					// only when a cut was made.
					setEllipsizedText(championMessageView, spaceContent.text_message,2,moreButton);
					championMessageView.setVisibility(View.VISIBLE);
				} else {
					championMessageView.setVisibility(View.GONE);
				}
				SpaceContent.PkContent pkContent = spaceContent.pkContent;
				CacheSpaceMessage.PkInfo pkInfo = message.pkInfo;
				// The challenger text needs pkInfo, pkContent and a challengeId in addition to a
				// non-empty text_message.
				if (pkInfo != null && pkContent != null && !TextUtils.isEmpty(pkInfo.challengeId)
						&& !TextUtils.isEmpty(pkContent.text_message)) {
					challengerMessageView.setTag(pkContent.text_message);
					moreTestButton.setTag(pkContent.text_message);
					setEllipsizedText(challengerMessageView, pkContent.text_message,2,moreTestButton);
					challengerMessageView.setVisibility(View.VISIBLE);
				} else {
					challengerMessageView.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Each counter shows a localized label, a space and the count; for example, 12 likes not given
	 * by the user reads as the praised label followed by " 12".
	 */
	private void bindRealtimeInfo(CacheSpaceMessage message){
		if(message != null){
			CacheRealtimeInfo info = message.getRealtime_info();
			if(info != null){
				// A like already given makes the button unclickable and swaps in the liked icon.
				if(info.isCommended()){
					preferButton.setClickable(false);
					preferButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
					preferButton.setText(getContext().getString(R.string.haspraised) + " " + info.getCommended_count());
				}else{
					preferButton.setClickable(true);
					preferButton.setText(getContext().getString(R.string.praised) + " " + info.getCommended_count());
				}
				commentButton.setText(getContext().getString(R.string.comment)+ " " +info.getComment_count());
				if(info.isShared()){
					shareButton.setText(getContext().getString(R.string.hasshared) + " " + info.getShare_count());
				}else{
					shareButton.setText(getContext().getString(R.string.share) + " " + info.getShare_count());
				}
			}
		}
	}

	/**
	 * The base class handles its part first; the two-sided views are then filled from the same
	 * message.
	 */
	@Override
	public void showSpaceBase(CacheSpaceMessage message,boolean isAnonymous) {
		super.showSpaceBase(message,isAnonymous);
		bindMessage(message);
	}
	@Override
	public void onClick(View v) {
		// The two text views and the two more buttons all open ActSpaceDoublePickup with the
		// untrimmed text taken from the clicked view's tag.
		switch (v.getId()){
			case R.id.id_campus_champion_message:
			case R.id.id_campus_challenger_message:
			case R.id.id_more:
			case R.id.id_more_test:
				Intent intent = new Intent(getContext(), ActSpaceDoublePickup.class);
				intent.putExtra("content", (String)v.getTag());
				CampusActivityManager.launchIntent(getContext(), intent);
				break;
			// Ids -1001 and -1002 are not layout ids; these cases open the publisher's and the
			// challenger's photos.
			case -1001:
				openPublisherPhotos(v);
				break;
			case -1002:
				openChallengerPhotos(v);
				break;
			case R.id.id_button_prefer:
				hideLoading3();
				break;
			case R.id.id_button_comment:
				refreshData();
				break;
			case R.id.id_button_share:
				shareMessage(4092);
				break;
		}
	}
	/**
	 * Re-binds only the counters, from the presenter's current message.
	 */
	@Override
	public void onCancel() {
		bindRealtimeInfo(getPresenter().current());
	}
	/**
	 * Opens the publisher's photo files for 3 only when the content reports at least one photo;
	 * each file gets the message id before the gallery opens at index 0, anchored on the clicked
	 * view.
	 */
	private void openPublisherPhotos(View view){
		CacheSpaceMessage cacheSpaceMessage = getPresenter().current();
		if(cacheSpaceMessage != null){
			SpaceContent spaceContent = cacheSpaceMessage.getMessage_content();
			if(spaceContent != null){
				if (spaceContent.getPhoto_count() > 0) {
					List<SyncFile> syncFiles = cacheSpaceMessage.getPublisherSyncFiles(3);
					if(syncFiles != null && !syncFiles.isEmpty()){
						/*
						 * 为每个文件补上messageId
						 */
						for (Iterator<SyncFile> localIterator = syncFiles.iterator(); localIterator.hasNext();) {
							SyncFile syncFile = localIterator.next();
							syncFile.messageId = cacheSpaceMessage.getMessage_id();
						}
						GalleryLauncher
								.openSyncFileList(syncFiles, getContext(), 0, view);
					}
				}
			}
		}
	}
	/**
	 * Mirrors openPublisherPhotos for the challenger, and also needs pkContent with at least one
	 * photo.
	 */
	private void openChallengerPhotos(View view){
		CacheSpaceMessage cacheSpaceMessage = getPresenter().current();
		if(cacheSpaceMessage != null){
			SpaceContent spaceContent = cacheSpaceMessage.getMessage_content();
			if(spaceContent != null){
				SpaceContent.PkContent pkContent = spaceContent.pkContent;
				if (pkContent != null && pkContent.getPhoto_count() > 0) {
					List<SyncFile> syncFiles = cacheSpaceMessage.getChallengerSyncFiles(3);
					if(syncFiles != null && !syncFiles.isEmpty()){
						/*
						 * 为每个文件补上messageId
						 */
						for (Iterator<SyncFile> localIterator = syncFiles.iterator(); localIterator.hasNext();) {
							SyncFile syncFile = localIterator.next();
							syncFile.messageId = cacheSpaceMessage.getMessage_id();
						}
						GalleryLauncher
								.openSyncFileList(syncFiles, getContext(), 0, view);
					}
				}
			}
		}
	}
	/**
	 * 将文本截断到maxLines行以内，被截断时显示moreButton
	 */
	public void setEllipsizedText(final TextView textView, final String targetString, final int maxLines,final TextView moreButton) {
		// Width is 0 until the view is laid out, so the trimming runs in a global layout callback
		// and not at once.
		ViewTreeObserver vto = textView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				int textViewWidth = textView.getWidth();
				if (textViewWidth > 0) {
					TextPaint paint = textView.getPaint();
					// The room is the inner width times maxLines minus one text size; for example,
					// width 500, padding 10 and 10, 2 lines and 30px text give 480 * 2 - 30 = 930
					// pixels.
					int toAppearWidthForAllText = (textViewWidth - textView.getPaddingRight() - textView.getPaddingLeft()) * maxLines-(int)paint.getTextSize() ;  // leave room for the ellipsis
					CharSequence ellipsize = TextUtils.ellipsize(targetString, paint, toAppearWidthForAllText, TextUtils.TruncateAt.END);
					String string = (String)ellipsize;

					// An ellipsis at the end means TextUtils.ellipsize cut the text.
					if (string.endsWith("…") || string.endsWith("...")) {
						// The four patterns find an @mention cut at the end of the text, in the
						// form "@name(digits" or "@name(digits)" followed by either "…" or "...".
						Pattern p = Pattern.compile("\\@([^\\(|^\\@]+)\\(([0-9]+)…$");
						Pattern p1 = Pattern.compile("\\@([^\\(|^\\@]+)\\(([0-9]+)\\.\\.\\.$");
						Pattern e = Pattern.compile("\\@([^\\(|^\\@]+)\\(([0-9]+)\\)…$");
						Pattern e1 = Pattern.compile("\\@([^\\(|^\\@]+)\\(([0-9]+)\\)\\.\\.\\.$");
						Matcher m = p.matcher(string);
						Matcher m1 = p1.matcher(string);
						Matcher m2 = e.matcher(string);
						Matcher m3 = e1.matcher(string);

						// For "@Tom(123…" the cut mention is closed, giving "@Tom(123) …".
						if(m.find()){
							string = string.substring(0, string.lastIndexOf("…")) + ") …";
						}else if(m1.find()){
							int end = string.length();
							if(string.contains("...")){
								end = string.lastIndexOf("...");
							}
							string = string.substring(0, end);
							string += ") ...";
						}else if (m2.find()) {
							string = string.substring(0, string.lastIndexOf("…")) + " …";
						}else if (m3.find()) {
							int end = string.length();
							if(string.contains("...")) {
								end = string.lastIndexOf("...");
							}
							string = string.substring(0, end);
							string += " ...";
						}
						moreButton.setVisibility(View.VISIBLE);
						/* parse @mentions */
						SpannableString ss = AtMentionUtils.parseMentions(string);
						if(ss != null) {
							textView.setText(ss);
						} else {
							textView.setText(string);
						}
						// Only trimmed texts make the text view and its more button clickable;
						// onClick then opens the full text from their tags.
						textView.setOnClickListener(SpaceMessageDetailHeadViewForDouble.this);
						moreButton.setOnClickListener(SpaceMessageDetailHeadViewForDouble.this);
					} else {
						// The text fits, so the full string is shown and both click listeners are
						// removed, which also clears any listener left from an earlier bind.
						moreButton.setVisibility(View.GONE);
						/* parse @mentions */
						SpannableString ss = AtMentionUtils.parseMentions(targetString);
						if(ss != null) {
							textView.setText(ss);
						} else {
							textView.setText(targetString);
						}
						textView.setOnClickListener(null);
						moreButton.setOnClickListener(null);
					}
				}
				// The listener removes itself after its first callback, so the trimming runs once
				// for each setEllipsizedText call; removeOnGlobalLayoutListener exists from API
				// 16, and older systems use removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}
}
