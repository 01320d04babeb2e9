/*
 * Binds one chat message row to its views, one message kind at a time. Each kind has its own
 * ViewStub, which is inflated on first need and kept, and showOnlyView then hides every other
 * inflated kind. The bind methods store the message data that later clicks need (contents,
 * voiceFile, musicFile, messageId, senderUser and others) and clear most of what belongs to other
 * kinds, so a recycled row does not act on an earlier message. onClick picks a branch by the
 * clicked view's id and uses that stored state to open screens, start audio, show the gift dialog
 * or start a delete task. Voice and music progress are redrawn by runnables and a handler that
 * poll the AudioPlayer and MusicService singletons.
 */
package com.teltano.loochadroid.ui.adapter.holder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.campuscloud.CampusApplication;
import com.teltano.loochadroid.campuscloud.appui.ActAcquireRedPacket;
import com.teltano.loochadroid.campuscloud.appui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDouble;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCustomEmojiDetail;
import com.teltano.loochadroid.campuscloud.appui.ActOncePhotoDetail;
import com.teltano.loochadroid.campuscloud.appui.ActPayForAnotherDetailOfStore;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActStoreConfirmGift;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.appui.ActWeLocation;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.service.GpChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityGift;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.framework.ServerContentParser;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.FallInLoveCardContent;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.GossipFile;
import com.teltano.loochadroid.model.server.LiveContent;
import com.teltano.loochadroid.model.server.Locate;
import com.teltano.loochadroid.model.server.MAttach;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.MallOrder;
import com.teltano.loochadroid.model.server.SFLevel;
import com.teltano.loochadroid.model.server.SFTask;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.PMAppInfo;
import com.teltano.loochadroid.model.server.campus.PMShareMessageInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActSunflowerPlanHome;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.ChatGiftView;
import com.teltano.loochadroid.ui.view.DrawProgressView;
import com.teltano.loochadroid.util.AtMentionUtils;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.TextFormatUtil;

import java.io.File;
import java.io.Serializable;
import java.net.ConnectException;

/**
 * Chat message holder
 */
public class ChatMessageHolder implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,View.OnLongClickListener
{
	public static boolean sEnabled = false;

	/**
	 * Both bounds are 61.8% of the screen width, so the largest image box is square. For example,
	 * a 1080 px wide screen gives 667 for each (1080 * 0.618 = 667.44, truncated). applyImageSize
	 * uses the height as the cap for tall images and the width as the cap for wide ones.
	 */
	public static final int sLargeImageWidth = (int) (LoochaApplication.getScreenWidth() * 0.618f);

	public static final int sLargeImageHeight = (int)(LoochaApplication.getScreenWidth() * 0.618f);

	/**
	 * These are read from dimension resources on the first snapchat bind and then shared by every
	 * holder because they are static. A value of 0 means the resource has not been read yet.
	 */
	private static int maxImageHeight;
	private static int minImageHeight;

	/**
	 * Set only by bindTextMessage; it is public so the owner of the holder can read which user the
	 * text row belongs to.
	 */
	public String textUserId;
	/**
	 * Remembers the voice uri whose icon was last reset to the play icon. Rebinding the same clip
	 * then leaves the icon alone, and the progress runnables keep control of it while that clip
	 * plays.
	 */
	private String lastVoiceUri;
	/**
	 * Uri of the voice clip this row plays, or null for rows of any other kind. onClick and
	 * voiceProgressUpdater compare it with the AudioPlayer url to tell whether this row's clip is
	 * the one playing.
	 */
	String currentVoiceUri;
	/**
	 * From here to customEmojiUserId, the fields hold the data of the message last bound, for use
	 * in onClick. Most bind methods null the ones their kind does not use, so a click on a
	 * recycled row reads only its current message.
	 */
	private SyncFile voiceFile;
	private SyncFile musicFile;
	private MContents contents;
	/**
	 * Set by bindAttachImageMessage and nulled by bindGossipImageMessage. The snapchat click
	 * branch reads attach only when contents is null.
	 */
	private MAttach attach;
	private GoodsItem giftItem;
	private String messageId;
	private String myUserId;
	/**
	 * Written only by the snapchat bind, and passed on as "other_user" when the snapchat image is
	 * opened.
	 */
	private String otherUserId;
	/**
	 * The sender passed on to the red packet and order screens. Both bindBonusMessage and
	 * bindOrderMessage set it, and most other binds null it.
	 */
	private CacheUser senderUser;
	private Serializable customEmojiContent;
	private String customEmojiUserId;

	/**
	 * Each view field stays null until its stub is inflated. showOnlyView skips the null ones, so
	 * a kind that was never shown in this row costs no views.
	 */
	private TextView textMessageView;

	private View imageLayout;
	private LoadableImageView imageThumb;
	private View imageVideoPlay;
	private ImageView imageCover;

	private RelativeLayout voiceContainer;
	private View voiceLayout;
	private DrawProgressView voiceProgress;
	private ImageView voiceIcon;
	private TextView voiceTips;
	private ImageView voiceCover;
	private ImageView voiceUnreadDot;
	private View voiceBackground;

	private View musicLayout;
	private TextView musicTips;
	private ProgressBar musicPrepareProgress;
	private ImageView musicIcon;
	private TextView musicNotify;
	private SeekBar musicSeek;

	private View shareLayout;
	private TextView shareTitle;
	private LoadableImageView shareBigImage;
	private ImageView shareVideoPlay;
	private LoadableImageView shareThumb;
	private TextView shareDesc;
	private TextView shareGoto;
	private RelativeLayout shareLoadPhoto;
	private TextView shareFunctionTitle;

	private LoadableImageView dynamicEmoji;
	private LoadableImageView customEmoji;

	private View sunFlowerLayout;
	private SimpleLoadableImageView sunFlowerImage0;
	private SimpleLoadableImageView sunFlowerImage1;
	private SimpleLoadableImageView sunFlowerImage2;
	private SimpleLoadableImageView sunFlowerImage3;
	private TextView sunFlowerTip;

	private View locationLayout;
	private LoadableImageView locationThumb;
	private TextView locationAddress;

	private View groupNewUserLayout;
	private LoadableImageView groupNewUserAvatar;

	private View snapchatLayout;
	private LoadableImageView snapchatThumb;
	private TextView snapchatInfo;
	private View snapchatInfoArea;

	private View bonusLayout;
	private TextView bonusContent;
	private TextView bonusAlert;

	private View orderLayout;
	private LoadableImageView orderThumb;
	private TextView orderDesc;
	private TextView orderGoto;

	private View liveShareLayout;
	private View liveShareGroup;
	private ImageView liveShareIcon;
	private TextView liveShareState;
	private TextView liveShareTitle;
	private TextView liveShareDesc;
	private LoadableImageView liveShareBigImage;

	private View fallInLoveLayout;
	private View fallInLoveGroup;
	private LoadableImageView fallInLoveImage;
	private TextView fallInLoveName;
	private TextView fallInLoveSchool;
	private TextView fallInLoveDistance;
	private TextView fallInLoveTag;
	private ImageView fallInLoveCover;

	/**
	 * onClick opens the snapchat image only while this is 0.
	 */
	private int itemPosition = 0;

	private View giftLayout;
	private LoadableImageView giftThumb;
	private TextView giftDesc;
	private TextView giftLabel;
	private TextView giftTitle;
	private CacheUser currentUser;
	/**
	 * Chosen by bindGiftMessage; it decides both the label text and whether the gift dialog's
	 * second button opens the gift screen.
	 */
	private boolean isReceivedGift;

	private View itemView;
	private View itemGroup;
	private ChatItemListener itemListener;
	private Context context;

	/**
	 * Package-private and not final, unlike musicIcons; the voice runnables switch the voice icon
	 * between its playIcon and pauseIcon.
	 */
	MessageItemHolder.VoiceStyle voiceIcons = new MessageItemHolder.VoiceStyle();
	private MessageItemHolder.MusicStyle musicIcons = new MessageItemHolder.MusicStyle(true);

	/**
	 * Only the context, the row view and its item group are set up here; every content view is
	 * created later by the inflate methods. All stubs are looked up under itemGroup, so they must
	 * be its descendants. The listener may be null, and the places that call it check for that.
	 */
	public ChatMessageHolder(Context context, View itemView, ChatItemListener listener){
		this.context = context;
		this.itemView = itemView;
		itemGroup = itemView.findViewById(R.id.id_item_group);
		itemListener = listener;
	}

	/**
	 * 设置item的位置
	 * @param position
	 */
	public void setItemPosition(int position){
		// The position is read back in the snapchat branch of onClick, which opens the image only
		// for position 0.
		itemPosition = position;
	}

	/**
	 * 设置item是否可见
	 * @param visiable
	 */
	public void setItemVisible(boolean visiable) {
		// clearAnimation drops the fade-and-shrink that a snapchat bind may have started with
		// fillAfter set. Every bind method calls this first, so a recycled row does not stay faded
		// or scaled to 70% when it is reused.
		itemGroup.setVisibility(visiable?View.VISIBLE:View.GONE);
		itemView.clearAnimation();
	}

	/**
	 * 关于使用ViewStub的说明：
	 * 首先，检查是否使用了ViewStub，如果使用了，则显示出来（inflate），显示之后即可得到真实布局的View实例，会在ViewStub树上移除
	 * 如果是一次性的inflate，则为了避免null pointer exception，最好使用缓存
	 */
	private void inflateTextStub(){

		// After inflate() the ViewStub is removed from the tree, so a second findViewById for the
		// stub id would return null. The null check on the cached view makes sure inflation runs
		// only once per holder. The movement method set here is set again on every
		// bindTextMessage.
		if (textMessageView == null){
			ViewStub viewStub = (ViewStub)itemGroup.findViewById(R.id.id_chat_stub_text);
			viewStub.setLayoutResource(R.layout.chat_inflate_text);
			textMessageView = (TextView)viewStub.inflate();
			textMessageView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private void inflateImageStub(){

		// The whole image layout takes the click and long click; a long press is passed on to the
		// item group by onLongClick.
		if (imageLayout == null){
			ViewStub viewStub = (ViewStub)itemGroup.findViewById(R.id.id_chat_stub_image);
			viewStub.setLayoutResource(R.layout.chat_inflate_image);
			imageLayout = viewStub.inflate();
			imageThumb = (LoadableImageView)imageLayout.findViewById(R.id.id_message_thumb);
			imageVideoPlay = imageLayout.findViewById(com.teltano.loochadroid.R.id.id_video_play);
			imageCover = (ImageView)imageLayout.findViewById(R.id.id_cover);
			imageLayout.setOnClickListener(this);
			imageLayout.setOnLongClickListener(this);
		}
	}

	private void inflateGiftStub(){

		// The gift layout takes clicks only, so a long press on it does not reach onLongClick and
		// is not passed on to the item group.
		if (giftLayout == null){
			ViewStub viewStub = (ViewStub)itemGroup.findViewById(R.id.id_chat_stub_new_gift);
			viewStub.setLayoutResource(R.layout.chat_inflate_gift);
			giftLayout = viewStub.inflate();
			giftThumb = (LoadableImageView) giftLayout.findViewById(R.id.id_share_thumb);
			giftDesc = (TextView) giftLayout.findViewById(R.id.id_share_desc);
			giftTitle = (TextView) giftLayout.findViewById(R.id.id_share_title);
			giftLabel = (TextView) giftLayout.findViewById(R.id.id_label);
			giftLayout.setOnClickListener(this);
		}
	}

	private void inflateVoiceStub(){

		// Both the container and the icon take clicks, and onClick handles id_voice_icon and
		// id_temp the same way, so a tap anywhere on the bubble plays the clip.
		if (voiceLayout == null){
			ViewStub viewStub = (ViewStub)itemGroup.findViewById(R.id.id_chat_stub_voice);
			viewStub.setLayoutResource(R.layout.chat_inflate_voice);
			voiceLayout = viewStub.inflate();
			voiceProgress = (DrawProgressView)voiceLayout.findViewById(R.id.id_prepare_progress);
			voiceIcon = (ImageView)voiceLayout.findViewById(R.id.id_voice_icon);
			voiceTips = (TextView)voiceLayout.findViewById(R.id.id_voice_tips);
			voiceCover = (ImageView)voiceLayout.findViewById(R.id.id_cover);
			voiceBackground = voiceLayout.findViewById(R.id.background);
			voiceContainer = (RelativeLayout)voiceLayout.findViewById(R.id.id_temp);
			voiceUnreadDot = (ImageView) voiceLayout.findViewById(R.id.id_chat_voice_dot);
			voiceContainer.setOnClickListener(this);
			voiceContainer.setOnLongClickListener(this);
			voiceIcon.setOnClickListener(this);
			voiceIcon.setOnLongClickListener(this);
		}
	}

	private void inflateMusicStub(){

		// The seek bar reports to this holder; only onStopTrackingTouch acts, so seeking happens
		// when the finger is lifted, not while it drags.
		if (musicLayout == null){
			ViewStub viewStub = (ViewStub)itemGroup.findViewById(R.id.id_chat_stub_music);
			viewStub.setLayoutResource(R.layout.chat_inflate_music);
			musicLayout = viewStub.inflate();

			musicTips = (TextView)musicLayout.findViewById(R.id.id_music_tips);
			musicPrepareProgress = (ProgressBar)musicLayout.findViewById(R.id.id_music_prepare_progress);
			musicIcon = (ImageView)musicLayout.findViewById(R.id.id_music_icon);
			musicNotify = (TextView)musicLayout.findViewById(R.id.id_music_notify);
			musicSeek = (SeekBar)musicLayout.findViewById(R.id.id_music_seek);

			musicIcon.setOnClickListener(this);
			musicIcon.setOnLongClickListener(this);
			musicSeek.setOnSeekBarChangeListener(this);
		}
	}

	private void inflateShareStub(){

		if (shareLayout == null){
			ViewStub viewStub = (ViewStub)itemGroup.findViewById(R.id.id_chat_stub_share);
			viewStub.setLayoutResource(R.layout.chat_inflate_share);
			shareLayout = viewStub.inflate();
			shareTitle = (TextView)shareLayout.findViewById(R.id.id_share_title);
			shareBigImage = (LoadableImageView)shareLayout.findViewById(R.id.id_share_big);
			shareVideoPlay = (ImageView)shareLayout.findViewById(R.id.id_video_play_musk);
			shareThumb = (LoadableImageView)shareLayout.findViewById(R.id.id_share_thumb);
			shareDesc = (TextView) shareLayout.findViewById(R.id.id_share_desc);
			shareGoto = (TextView) shareLayout.findViewById(R.id.id_share_goto);
			shareLoadPhoto = (RelativeLayout) shareLayout.findViewById(R.id.load_photo);
			shareFunctionTitle = (TextView)shareLayout.findViewById(R.id.id_function_title);

			shareLayout.setOnClickListener(this);
			shareLayout.setOnLongClickListener(this);
		}
	}

	private void inflateDynamicEmojiStub(){

		// The inflated stub root is itself the LoadableImageView. No listener is set on it, so a
		// dynamic emoji takes no clicks.
		if (dynamicEmoji == null){
			ViewStub viewStub = (ViewStub)itemGroup.findViewById(R.id.id_chat_stub_dynmaic_emoji);
			viewStub.setLayoutResource(R.layout.layout_inflate_dynamic_emoji);
			dynamicEmoji = (LoadableImageView)viewStub.inflate();
		}
	}

	private void inflateCustomEmojiStub(){

		if (customEmoji == null){
			ViewStub viewStub = (ViewStub)itemGroup.findViewById(R.id.id_chat_stub_custom_emoji);
			viewStub.setLayoutResource(R.layout.layout_inflate_custom_emoji);
			customEmoji = (LoadableImageView)viewStub.inflate();

			customEmoji.setOnClickListener(this);
			customEmoji.setOnLongClickListener(this);
		}
	}

	private void inflateSnapchatStub(){

		// Clicks go to the info strip over the image, not to the image itself. That strip is the
		// id onClick matches for the snapchat branch.
		if (snapchatLayout == null){
			ViewStub viewStub = (ViewStub)itemGroup.findViewById(R.id.id_chat_stub_snapchat_img);
			viewStub.setLayoutResource(R.layout.chat_inflate_snapchat_image);
			snapchatLayout = viewStub.inflate();

			snapchatThumb = (LoadableImageView)snapchatLayout.findViewById(R.id.id_message_snapchat_thumb);
			snapchatInfoArea = snapchatLayout.findViewById(R.id.id_message_snapchat_info_area);
			snapchatInfo = (TextView)snapchatLayout.findViewById(R.id.id_message_snapchat_info);

			snapchatInfoArea.setOnClickListener(this);
			snapchatInfoArea.setOnLongClickListener(this);
		}
	}

	private void inflateLocationStub(){

		// Only the map thumbnail takes clicks; the address text does not.
		if (locationLayout == null){
			ViewStub viewStub = (ViewStub)itemGroup.findViewById(R.id.id_chat_stub_location);
			viewStub.setLayoutResource(R.layout.chat_inflate_location);
			locationLayout = viewStub.inflate();
			locationAddress = (TextView)locationLayout.findViewById(R.id.id_location_address);
			locationThumb = (LoadableImageView)locationLayout.findViewById(R.id.id_location_thumb);
			locationThumb.setOnClickListener(this);
			locationThumb.setOnLongClickListener(this);
		}
	}

	/**
	 * Unlike the other stub methods, this one also binds data: it sets the user as a view tag. The
	 * group-new-user branch of onClick reads the user back from that tag rather than from a field.
	 */
	private void bindGroupNewUserView(CacheUser cacheUser,boolean isUserMessage){


		if (groupNewUserLayout == null){
			ViewStub viewStub = (ViewStub)itemGroup.findViewById(R.id.id_chat_stub_group_new_user);
			viewStub.setLayoutResource(R.layout.chat_inflate_group_new_user);
			groupNewUserLayout = viewStub.inflate();
			groupNewUserAvatar = (LoadableImageView)groupNewUserLayout.findViewById(R.id.id_group_new_user_avatar);
			groupNewUserLayout.setOnClickListener(this);
			groupNewUserLayout.setOnLongClickListener(this);

		}
		// The tag is written on every call, not only on first inflation, so a recycled row always
		// carries the current user.
		groupNewUserLayout.setTag(R.id.id_key,cacheUser);
	}

	private void inflateBonusStub(){

		if (bonusLayout == null){
			ViewStub viewStub = (ViewStub)itemGroup.findViewById(R.id.id_chat_stub_bonus);
			viewStub.setLayoutResource(R.layout.chat_inflate_bonus);
			bonusLayout = viewStub.inflate();
			bonusContent = (TextView)bonusLayout.findViewById(R.id.id_message_content);
			// This id comes from the com.teltano.loochadroid.vr R class rather than the college
			// one that the other lookups here use.
			bonusAlert = (TextView)bonusLayout.findViewById(com.teltano.loochadroid.vr.R.id.id_message_alert);
			bonusLayout.setOnClickListener(this);
		}
	}

	private void inflateOrderStub(){

		if (orderLayout == null){
			ViewStub viewStub = (ViewStub)itemGroup.findViewById(R.id.id_chat_stub_order);
			viewStub.setLayoutResource(R.layout.chat_inflate_order);
			orderLayout = viewStub.inflate();
			orderThumb = (LoadableImageView)orderLayout.findViewById(R.id.id_order_thumb);
			orderDesc = (TextView)orderLayout.findViewById(R.id.id_order_desc);
			orderGoto = (TextView)orderLayout.findViewById(R.id.id_order_goto);
			orderLayout.setOnClickListener(this);
		}
	}

	/**
	 * Click and long click are set on the inner share group, not on the outer layout.
	 */
	private void inflateLiveShareStub(){

		if (liveShareLayout == null){
			ViewStub viewStub = (ViewStub)itemGroup.findViewById(R.id.id_chat_stub_live_share);
			viewStub.setLayoutResource(R.layout.chat_inflate_live_share);
			liveShareLayout = viewStub.inflate();
			liveShareGroup = liveShareLayout.findViewById(R.id.id_share_group);
			liveShareTitle= (TextView)liveShareLayout.findViewById(R.id.id_share_title);
			liveShareDesc = (TextView) liveShareLayout.findViewById(R.id.id_share_desc);
			liveShareState = (TextView) liveShareLayout.findViewById(R.id.id_share_state);
			liveShareBigImage = (LoadableImageView)liveShareLayout.findViewById(R.id.id_share_big);
			liveShareIcon = (ImageView)liveShareLayout.findViewById(R.id.id_icon);

			liveShareGroup.setOnClickListener(this);
			liveShareGroup.setOnLongClickListener(this);
		}
	}

	/**
	 * The click listener is set on the inner group here. bindFallInLoveMessage later sets its own
	 * listener on the outer layout.
	 */
	private void inflateFallInLoveStub(){

		if (fallInLoveLayout == null){
			ViewStub viewStub = (ViewStub)itemGroup.findViewById(R.id.id_chat_stub_fallinlove_card);
			viewStub.setLayoutResource(R.layout.chat_inflate_fallinlove_card);
			fallInLoveLayout = viewStub.inflate();
			fallInLoveGroup = fallInLoveLayout.findViewById(R.id.id_share_group);
			fallInLoveImage = (LoadableImageView)fallInLoveLayout.findViewById(com.teltano.loochadroid.vr.R.id.id_image);
			fallInLoveName= (TextView)fallInLoveLayout.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
			fallInLoveSchool = (TextView) fallInLoveLayout.findViewById(R.id.id_school);
			fallInLoveDistance = (TextView)fallInLoveLayout.findViewById(R.id.id_distance);
			fallInLoveTag = (TextView)fallInLoveLayout.findViewById(R.id.id_tag_name);
			fallInLoveCover = (ImageView)fallInLoveLayout.findViewById(R.id.id_cover);

			fallInLoveGroup.setOnClickListener(this);
		}
	}

	/**
	 * 使用某一个View
	 * @param view
	 */
	private void showOnlyView(View view){
		// Every inflated kind is shown only when it is the view passed in, and every other kind is
		// hidden with GONE. Stubs never inflated stay in the tree as invisible ViewStubs. Passing
		// null hides every kind. The inflate call must come before this, so that the kind being
		// bound is already non-null and gets shown.
		if (textMessageView != null){
			textMessageView.setVisibility(view==textMessageView?View.VISIBLE:View.GONE);
		}
		if (imageLayout != null){
			imageLayout.setVisibility(view==imageLayout?View.VISIBLE:View.GONE);
		}
		if (voiceLayout != null){
			voiceLayout.setVisibility(view==voiceLayout?View.VISIBLE:View.GONE);
		}
		if (musicLayout != null){
			musicLayout.setVisibility(view==musicLayout?View.VISIBLE:View.GONE);
		}
		if (shareLayout != null){
			shareLayout.setVisibility(view==shareLayout?View.VISIBLE:View.GONE);
		}
		if (dynamicEmoji != null){
			dynamicEmoji.setVisibility(view==dynamicEmoji?View.VISIBLE:View.GONE);
		}
		if (locationLayout != null){
			locationLayout.setVisibility(view==locationLayout?View.VISIBLE:View.GONE);
		}
		if (groupNewUserLayout!=null){
			groupNewUserLayout.setVisibility(view==groupNewUserLayout?View.VISIBLE:View.GONE);
		}
		if (snapchatLayout!=null){
			snapchatLayout.setVisibility(view==snapchatLayout?View.VISIBLE:View.GONE);
		}
		if (bonusLayout!=null){
			bonusLayout.setVisibility(view==bonusLayout?View.VISIBLE:View.GONE);
		}
		if (orderLayout!=null){
			orderLayout.setVisibility(view==orderLayout?View.VISIBLE:View.GONE);
		}
		if (liveShareLayout!=null){
			liveShareLayout.setVisibility(view==liveShareLayout?View.VISIBLE:View.GONE);
		}
		if (giftLayout!=null){
			giftLayout.setVisibility(view==giftLayout?View.VISIBLE:View.GONE);
		}
		if (fallInLoveLayout!=null){
			fallInLoveLayout.setVisibility(view==fallInLoveLayout?View.VISIBLE:View.GONE);
		}
		if(customEmoji != null){
			customEmoji.setVisibility(view == customEmoji ? View.VISIBLE : View.GONE);
		}
		if(sunFlowerLayout != null){
			sunFlowerLayout.setVisibility(view == sunFlowerLayout ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The text row needs no click state, so every stored click field is cleared here. Only
	 * textUserId and currentUser are kept.
	 */
	public void bindTextMessage(String text, int mType, String userId,CacheUser cacheUser) {
		setItemVisible(true);
		inflateTextStub();
		showOnlyView(textMessageView);

		currentVoiceUri = null;

		musicFile = null;
		contents = null;
		voiceFile = null;
		messageId = null;
		myUserId = null;
		senderUser = null;
		customEmojiContent = null;
		customEmojiUserId = null;
		textUserId = userId;
		currentUser = cacheUser;
		// parse text
		SpannableString spannableUserName = AtMentionUtils
				.parseMentions(text);
		// When mentions are found, the plain text of the parsed string replaces the input and both
		// go to the formatter.
		if (spannableUserName != null) {
			text = spannableUserName.toString();
		}


		// Both the mention spans (null when none were found) and the plain text go to the
		// formatter, which builds the spannable that is shown.
		SpannableString spannableString = TextFormatUtil
				.format(
						spannableUserName, text, context, true);
		// Link clicking is on only while the text has mentions or links, so it is set again on
		// each bind of a recycled row.
		textMessageView.setMovementMethod(spannableString.getSpans(0, spannableString.length(), ClickableSpan.class).length > 0
				? LinkMovementMethod.getInstance() : null);

		textMessageView.setText(spannableString);
	}

	public void bindGiftMessage(boolean isReceivedGift, MContents contents,CacheUser cacheUser) {
		setItemVisible(true);
		inflateGiftStub();
		showOnlyView(giftLayout);
		currentUser = cacheUser;
		this.contents = contents;
		this.isReceivedGift = isReceivedGift;
		// When cacheUser is null, neither the label nor the title is written in this bind.
		if(cacheUser != null){
			if (isReceivedGift) {
				giftLabel.setText(R.string.str_chat_get_gift);
				if (!TextUtils.isEmpty(cacheUser.name)) {
					giftTitle.setText(context.getResources().getString(R.string.str_chat_gift_title, cacheUser.name));
				} else {
					// A received gift whose sender has an empty name still gets the title format,
					// filled with an empty string.
					giftTitle.setText(context.getResources().getString(R.string.str_chat_gift_title, ""));
				}
			} else {
				giftLabel.setText(R.string.enter_see_gift);
				// For a gift the user sent, the login user's name fills the title. When that name
				// is empty, the title is not written in this bind.
				if (!TextUtils.isEmpty(LoochaCookie.getLoginUser().name)) {
					giftTitle.setText(context.getResources().getString(R.string.str_chat_gift_title, LoochaCookie.getLoginUser().name));
				}
			}
		}

		// The description comes from the content of type 0. When that content is missing, the
		// exception is caught and the description is left as it was.
		try {
			String message = contents.getMContentByType(0).getMessage();
			giftDesc.setText(message);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A gift that cannot be read leaves no gift from an earlier bind for showGiftDialog.
		giftItem = null;
		try {
			// The gift's object data from the content of type 55 is parsed into a GoodsItem. The
			// thumbnail is loaded only when the item has a src. A failure leaves giftItem null,
			// and showGiftDialog then falls back to empty strings.
			String giftObjectData = contents.getMContentByType(
					55).getObject_data();
			giftItem = ConvertUtil.parseObjectData(giftObjectData, GoodsItem.class);
			if (!TextUtils.isEmpty(giftItem.src)) {
				giftThumb.load(giftItem.src);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void bindImageMessage(boolean isReceivedMessage,String messageUri,boolean isVideo,MContents contents,int width,int height){
		setItemVisible(true);
		inflateImageStub();
		showOnlyView(imageLayout);

		currentVoiceUri = null;

		musicFile = null;
		voiceFile = null;
		messageId = null;
		myUserId = null;
		senderUser = null;
		customEmojiContent = null;
		customEmojiUserId = null;

		this.contents = contents;

		// Videos get a fixed 200 x 150 dp centre-cropped box whatever size is passed in. Still
		// images are sized from their width and height.
		if (isVideo){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageThumb.getLayoutParams();
			if (params != null){
				params.width = ConvertUtil.convertDpToPixel(200);
				params.height = ConvertUtil.convertDpToPixel(150);
			}
			imageThumb.setScaleResize(LoadableImageView.ScaleResize.CENTER_CROP);
		}else{
			applyImageSize(width, height);
		}

		imageThumb.load(messageUri);
		imageVideoPlay.setVisibility(isVideo?View.VISIBLE:View.GONE);
		// The cover drawable depends on which side the message is on: the left one for received
		// messages, the right one for sent ones.
		int imCoverResId = isReceivedMessage?R.drawable.icon_left_image_bg:R.drawable.icon_right_image_bg;
		imageCover.setBackgroundResource(imCoverResId);
	}

	/**
	 * Worked examples on a 1080 px screen, where both bounds are 667: a 400x1000 image has ratio
	 * 0.4, so it gets TOP_LEFT_CROP and a box of max(0.4, 0.618) * 667 = 412 by 667. A 1600x900
	 * image has ratio 1.78, capped to 1.618123, giving 667 by 667 / 1.618 = 412. A square image
	 * gets 667 by 667. A zero height with a positive width gives an infinite ratio, which takes
	 * the wide branch: 667 by 412.
	 */
	private void applyImageSize(int imageWidth,int imageHeight){
		float ratio = imageWidth*1.0f/imageHeight;
		imageThumb.setScaleResize(ratio<0.618f? LoadableImageView.ScaleResize.TOP_LEFT_CROP: LoadableImageView.ScaleResize.CENTER_CROP);
		imageThumb.setImageSize(LoadableImageView.ImageSize.CUSTOM);
		int[] realSize = new int[2];

		if (ratio<=1.0f){
			realSize[0] = (int) (Math.max(ratio, 0.618f) * sLargeImageHeight);
			realSize[1] = sLargeImageHeight;
		}else{
			// Capping the ratio keeps very wide images at least width / 1.618 tall. Without it a
			// 4000x100 panorama would get a box only 16 px high.
			ratio = Math.min(ratio,1.618123f);
			realSize[0] = sLargeImageWidth;
			realSize[1] = (int) (sLargeImageWidth / ratio);
		}

		// The layout params are changed in place. The size is recomputed on every bind because a
		// recycled row may hold a previous image's size.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageThumb.getLayoutParams();
		if (params != null){
			params.width = realSize[0];
			params.height = realSize[1];
		}
	}

	public void bindVoiceMessage(boolean isReceivedMessage,final SyncFile voiceSyncFile){
		setItemVisible(true);
		inflateVoiceStub();
		showOnlyView(voiceLayout);

		musicFile = null;
		contents = null;
		messageId = null;
		myUserId = null;
		customEmojiContent = null;
		customEmojiUserId = null;
		senderUser = null;
		// The dot shows whenever unreadVoice is non-zero. Playing the clip from onClick hides it
		// at once, without waiting for a rebind.
		if (voiceSyncFile.unreadVoice == 0){
			voiceUnreadDot.setVisibility(View.GONE);
		}else {
			voiceUnreadDot.setVisibility(View.VISIBLE);
		}

		if (voiceSyncFile != null){
			voiceFile = voiceSyncFile;
			// The local copy is preferred when its path is set and the file exists on disk;
			// otherwise the remote uri is played.
			String voiceUri =
					(voiceSyncFile.local_uri != null && new File(voiceSyncFile.local_uri).exists())?voiceSyncFile.local_uri:voiceSyncFile.uri;
			currentVoiceUri = voiceUri;
			String voiceDesc = null;
			int duration = 0;
			try {
				// The duration comes from the meta_data JSON. When parsing throws, duration stays
				// 0, the icon and tips are left as they were, and the bubble takes its minimum
				// width.
				FileMetaData metaData = JsonUtil.getObject(voiceSyncFile.meta_data, FileMetaData.class);
				voiceDesc = String.valueOf(metaData.duration);
				duration = (int) metaData.duration;
				if (!TextUtils.isEmpty(voiceDesc)){
					// The icon is reset to play only when this row now shows a different clip from
					// last time. A rebind of the clip that is playing keeps the pause icon the
					// runnables set.
					if (!TextUtils.equals(lastVoiceUri, currentVoiceUri)){
						voiceIcon.setImageResource(voiceIcons.playIcon);
						lastVoiceUri = currentVoiceUri;
					}
					voiceIcon.setVisibility(View.VISIBLE);
					if (voiceTips != null) voiceTips.setText(context.getString(R.string.message_voice_desc,voiceDesc));
				}
				// If the player already holds this exact clip, polling restarts so that a recycled
				// row picks up the live progress.
				String uri = AudioPlayer.getInstance().getUrl();
				if (!TextUtils.isEmpty(uri)){
					if (currentVoiceUri.equals(uri)){
						uiHandler.post(voiceProgressUpdater);
					}
				}
			}catch(Exception exception){
				exception.printStackTrace();
			}
			int coverBg = isReceivedMessage?R.drawable.icon_left_image_bg:R.drawable.icon_right_image_bg;
			voiceCover.setBackgroundResource(coverBg);
			int bg = isReceivedMessage?R.color.color_chat_voice_bg_receive:com.teltano.loochadroid.vr.R.color.white;
			voiceBackground.setBackgroundResource(bg);
			// The widest bubble is the screen width minus 46 dp on each side and 100 px more. For
			// example, on a 1080 px screen at density 3: 1080 - 276 - 100 = 704.
			int realSize = CampusApplication.getScreenWidth()-ConvertUtil.convertDpToPixel(46)*2-100;

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) voiceContainer.getLayoutParams();
			// Widths grow linearly from 75 dp at 0 seconds to the full width at 60 seconds. In the
			// example above, 75 dp is 225 px, and a 30 s clip gets 225 + 0.5 * (704 - 225) = 464
			// px. Clips longer than 60 s all get the full 704.
			if (duration > 60){
				params.width = realSize;
			}else{
				float min = ConvertUtil.convertDpToPixel(75);
				params.width = (int)(min+duration*1.0f/60*(realSize-ConvertUtil.convertDpToPixel(75)));
			}
			voiceContainer.setLayoutParams(params);
		}
	}

	public void bindMusicMessage(String title, long size, MusicService.State state, MusicService.Locale locale, CacheFile cacheFile, SyncFile musicSyncFile) {
		setItemVisible(true);
		inflateMusicStub();
		showOnlyView(musicLayout);

		currentVoiceUri = null;
		contents = null;
		voiceFile = null;
		messageId = null;
		myUserId = null;
		customEmojiUserId = null;
		customEmojiContent = null;
		senderUser = null;

		musicFile = musicSyncFile;
		musicIcon.setImageResource(musicIcons.playIcon);
		// Only the literal ".mp3" text is removed from the title; other extensions stay.
		musicTips.setText(title.replace(".mp3", ""));
		if (size > 0){
			musicNotify.setText(FileUtils.getFileLengthLabel(size));
		}else{
			musicNotify.setText("");
		}
		FileMetaData metaData = JsonUtil.getObject(musicSyncFile.meta_data, FileMetaData.class);
		if (metaData != null){
			// Live position text is shown only when this file is the service's current file and
			// playback is not stopped. metaData.duration is divided by 1000 before formatTime; for
			// example, 185000 becomes 185.
			if (TextUtils.equals(musicSyncFile.file_id, MusicService.getInstance().getCurrentFileId()) && MusicService.getInstance().getState() != MusicService.State.STOP){
				musicNotify.setText(MusicService.getInstance().getPositionText()+"/"+MusicService.formatTime(metaData.duration / 1000));
			}else {
				musicNotify.setText("0:00/" + MusicService.formatTime(metaData.duration / 1000));
			}
		}else{
			musicNotify.setText("");
		}

		musicLayout.setVisibility(View.VISIBLE);
		boolean current = false;

		// Local files, which have no file_id, match when the service's locale is LOCAL and a
		// CacheFile built from the local uri has the same hashCode as the playing one. Server
		// files need the SERVER locale and equal file_id and messageId, so the same track shared
		// in two messages lights up only the one being played.
		if (cacheFile != null && musicSyncFile != null){
			if (TextUtils.isEmpty(musicSyncFile.file_id)){
				CacheFile match = new CacheFile(musicSyncFile.local_uri,musicSyncFile);
				current = locale == MusicService.Locale.LOCAL && match.hashCode() == cacheFile.hashCode();
			}else{
				current = locale == MusicService.Locale.SERVER && musicSyncFile.file_id.equals(cacheFile.syncFile.file_id)
						&& musicSyncFile.messageId.equals(cacheFile.syncFile.messageId);
			}
		}

		if (current && state != MusicService.State.STOP){
			// Tagging the seek bar with the message id lets onStopTrackingTouch seek only when
			// this bar belongs to the message the service is playing.
			musicSeek.setTag(musicSyncFile.messageId);
			int iconResId = 0;
			int backgroundResId = musicIcons.backgroundRes;
			// PLAY shows pause and starts the one-second tick that carries this seek bar. PAUSE
			// shows play and cancels pending ticks. PREPARE leaves iconResId at 0, so the call
			// below changes only the background. The posted runnable runs after this method
			// returns, so its transparent background is the one that stays.
			if (state == MusicService.State.PLAY){
				iconResId = musicIcons.pauseIcon;
				uiHandler.sendMessageDelayed(uiHandler.obtainMessage(0, musicSeek), 1000L);
			}else if (state == MusicService.State.PAUSE){
				iconResId = musicIcons.playIcon;
				if (uiHandler.hasMessages(0)){
					uiHandler.removeMessages(0);
				}
			}else if (state == MusicService.State.PREPARE){
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						setMusicIcons(0, android.R.color.transparent);
					}
				});
			}
			setMusicIcons(iconResId, backgroundResId);
		}
		else{
			musicSeek.setTag(null);
			setMusicIcons(musicIcons.playIcon, musicIcons.backgroundRes);
			musicSeek.setProgress(0);
			if (uiHandler.hasMessages(0)){
				uiHandler.removeMessages(0);
			}
		}
	}

	/**
	 * A resource id of 0 means that part stays as it is. This is what lets the PREPARE case change
	 * the background while leaving the icon alone.
	 */
	void setMusicIcons(int iconResId, int backgroundResId) {
		if (iconResId != 0) {
			musicIcon.setImageResource(iconResId);
		}

		if (backgroundResId != 0) {
			musicIcon.setBackgroundResource(backgroundResId);
		}
	}

	/**
	 * contents must be stored before the shared bind, which reads it to find the attached file.
	 * The return value tells the caller whether the goto label is showing.
	 */
	public boolean bindShareMessage(String title,String link,String desc,String goTo,MContents contents){
		this.contents = contents;
		return bindShareContent(title, link, desc, goTo);
	}

	/**
	 * The attached file of content type 7 picks the layout. Types 4 and 6 use the small thumbnail
	 * and fall back to the music icon. Type 5 uses the big image with a play mark. Any other type,
	 * a missing file or an exception leaves success false, and the generic thumbnail fallback
	 * below is used.
	 */
	private boolean bindShareContent(String title, String link, String desc, String goTo) {
		boolean isShowGoto = false;
		setItemVisible(true);
		inflateShareStub();
		showOnlyView(shareLayout);

		currentVoiceUri = null;

		musicFile = null;
		voiceFile = null;
		messageId = null;
		myUserId = null;
		senderUser = null;
		customEmojiContent = null;
		customEmojiUserId = null;

		boolean success = false;
		if (contents != null){
			try{
				SyncFile file = (SyncFile) contents.getMContentByType(7).getBase();
				int type = ConvertUtil.stringToInt(file.type);
				if (type == 4){
					shareThumb.setVisibility(View.VISIBLE);
					shareBigImage.setVisibility(View.GONE);
					shareLoadPhoto.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(link)){
						shareThumb.load(link);
					}
					else{
						shareThumb.setImageResource(R.drawable.icon_share_music_new);
					}
					if (TextUtils.isEmpty(desc)){
						// With no description given, type 4 falls back to the file name and type 6
						// to the voice tip string.
						desc = file.name;
					}
					success = true;
				}
				else if (type == 6){
					shareThumb.setVisibility(View.VISIBLE);
					shareBigImage.setVisibility(View.GONE);
					shareLoadPhoto.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(link)){
						shareThumb.load(link);
					}
					else{
						shareThumb.setImageResource(R.drawable.icon_share_music_new);
					}
					if (TextUtils.isEmpty(desc)){
						desc = LoochaApplication.getInstance().getString(R.string.str_voice_tip);
					}
					success = true;
				}
				else if (type == 5){
					shareBigImage.setVisibility(View.VISIBLE);
					shareVideoPlay.setVisibility(View.VISIBLE);
					shareLoadPhoto.setVisibility(View.VISIBLE);
					shareThumb.setVisibility(View.GONE);
					// For type 5 the description given also becomes the function title over the
					// big image. Without one, the file name is used as the description and the
					// title is hidden.
					if (TextUtils.isEmpty(desc)){
						desc = file.name;
						shareFunctionTitle.setVisibility(View.GONE);
					} else {
						shareFunctionTitle.setVisibility(View.VISIBLE);
						shareFunctionTitle.setText(desc);
					}
					if (!TextUtils.isEmpty(link)){
						shareBigImage.load(link);
					} else {
						shareBigImage.load(file.uri);
					}
					success = true;
				}

			}catch(Exception e){
				e.printStackTrace();
				shareThumb.setVisibility(View.GONE);
				shareBigImage.setVisibility(View.GONE);
				shareLoadPhoto.setVisibility(View.GONE);
			}
		}
		if (!success){
			shareThumb.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(link)){
				shareThumb.load(link);
			}else{
				shareThumb.setImageResource(R.drawable.icon_share_normal_new);
			}
			shareBigImage.setVisibility(View.GONE);
			shareLoadPhoto.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(desc)){
			// The 8 dp left padding separates the text from the thumbnail only when the thumbnail
			// sits beside it.
			if (shareThumb.getVisibility() == View.VISIBLE){
				shareDesc.setPadding(ConvertUtil.convertDpToPixel(8), 0, 0, 0);
			} else {
				shareDesc.setPadding(0, 0, 0, 0);
			}
			shareDesc.setVisibility(View.VISIBLE);
			shareDesc.setText(TextFormatUtil.format(desc, context, true));
			// The check is strictly greater than API 16, so getMaxLines is called only from API 17
			// on. The setter is skipped when the value is already 3.
			if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){
				if (shareDesc.getMaxLines()!=3){
					shareDesc.setMaxLines(3);
				}
			}
			// The description is drawn grey under a title and black when it stands alone.
			shareDesc.setTextColor(TextUtils.isEmpty(title)?Color.BLACK:Color.parseColor("#7e7e7e"));
		} else if (contents != null) {
			MContent fileContent = contents.getMContentByType(12);
			if (fileContent != null){
				String fileDesc = fileContent.getMessage();
				if (!TextUtils.isEmpty(fileDesc)){
					shareDesc.setText(fileDesc);
				}else {
					shareDesc.setVisibility(View.GONE);
					shareBigImage.setVisibility(View.VISIBLE);
					shareVideoPlay.setVisibility(View.INVISIBLE);
					shareLoadPhoto.setVisibility(View.VISIBLE);
					shareThumb.setVisibility(View.GONE);
					shareFunctionTitle.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(link)){
						shareBigImage.load(link);
					} else {
						shareBigImage.setImageResource(R.drawable.icon_share_normal_new);
					}
				}
			}else {
				shareDesc.setVisibility(View.GONE);
				shareBigImage.setVisibility(View.VISIBLE);
				shareVideoPlay.setVisibility(View.INVISIBLE);
				shareLoadPhoto.setVisibility(View.VISIBLE);
				shareThumb.setVisibility(View.GONE);
				shareFunctionTitle.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(link)){
					shareBigImage.load(link);
				} else {
					shareBigImage.setImageResource(R.drawable.icon_share_normal_new);
				}
			}
		} else {
			shareDesc.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(goTo)){
			shareGoto.setVisibility(View.VISIBLE);
			shareGoto.setText(goTo);
			isShowGoto = true;
		}else{
			shareGoto.setVisibility(View.GONE);
		}
		return isShowGoto;
	}

	/**
	 * The size is applied only when both sides are non-zero; otherwise the box keeps the layout
	 * params of whatever this view showed before.
	 */
	public void bindDynamicEmojiMessage(String emojiUri,String emojiOriginal,int emojiWidth,int emojiHeight){
		setItemVisible(true);
		inflateDynamicEmojiStub();
		showOnlyView(dynamicEmoji);

		currentVoiceUri = null;

		musicFile = null;
		contents = null;
		voiceFile = null;
		messageId = null;
		myUserId = null;
		senderUser = null;
		customEmojiContent = null;
		customEmojiUserId = null;
		if (emojiWidth!=0&&emojiHeight!=0){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dynamicEmoji.getLayoutParams();
			if (params != null){
				params.width = emojiWidth;
				params.height = emojiHeight;
			}
		}

		dynamicEmoji.load(emojiUri,emojiOriginal);
	}

	/**
	 * The content may be an Emoji or an MAttach, and both carry width, height and src as strings.
	 * For any other type the method returns after showing an empty emoji view, but with
	 * customEmojiContent already stored, so a click still opens the detail screen.
	 */
	public void bindCustomEmojiMessage(Serializable content, String userId){
		setItemVisible(true);
		inflateCustomEmojiStub();
		showOnlyView(customEmoji);

		currentVoiceUri = null;

		musicFile = null;
		contents = null;
		voiceFile = null;
		messageId = null;
		myUserId = null;
		senderUser = null;
		customEmojiContent = content;
		customEmojiUserId = userId;

		int customEmojiWidth = 0;
		int customEmojiHeight = 0;
		String emojiUri = null;
		if (content instanceof Emoji){
			Emoji emoji = (Emoji) content;
			customEmojiWidth = ConvertUtil.stringToInt(emoji.width);
			customEmojiHeight = ConvertUtil.stringToInt(emoji.height);
			emojiUri = emoji.src;
		} else if (content instanceof MAttach){
			MAttach attach = (MAttach) content;
			customEmojiWidth = ConvertUtil.stringToInt(attach.width);
			customEmojiHeight = ConvertUtil.stringToInt(attach.height);
			emojiUri = attach.src;
		} else {
			return ;
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customEmoji.getLayoutParams();
		int maxLength = 300;
		if (params != null){

			// Sizes are only scaled down, keeping the aspect ratio, so the longer side is at most
			// 300. For example, 600x400 becomes 300 by 400 * 0.5 = 200, and 200x900 becomes 200 *
			// (300 / 900) = 66 by 300. Sizes of 300 or less are kept, and an unknown size (either
			// side 0) gets 300x300.
			if (customEmojiWidth != 0 && customEmojiHeight != 0) {
				if (customEmojiWidth > maxLength || customEmojiHeight > maxLength) {
					if (customEmojiWidth > customEmojiHeight) {
						customEmojiHeight = (int)(customEmojiHeight * (maxLength * 1.0F / customEmojiWidth));
						customEmojiWidth = maxLength;
					} else {
						customEmojiWidth = (int)(customEmojiWidth * (maxLength * 1.0F / customEmojiHeight));
						customEmojiHeight = maxLength;
					}
				}
				params.width = customEmojiWidth;
				params.height = customEmojiHeight;
			} else {
				params.width = maxLength;
				params.height = maxLength;
			}
		}

		// The second argument is the same uri with ".jpg" added.
		customEmoji.load(emojiUri, emojiUri + ".jpg");
	}

	public void bindLocationMessage(String address,String locationThumb,MContents contentsData){
		setItemVisible(true);
		inflateLocationStub();
		showOnlyView(locationLayout);

		currentVoiceUri = null;

		musicFile = null;
		voiceFile = null;
		messageId = null;
		myUserId = null;
		// The contents are kept because the thumbnail click reads the coordinates, address and
		// user from them.
		contents = contentsData;
		senderUser = null;
		customEmojiContent = null;
		customEmojiUserId = null;

		this.locationThumb.load(locationThumb);
		locationAddress.setText(address);
	}

	public void bindNewUserMessage(CacheUser cacheUser,boolean isUserMessage){
		setItemVisible(true);
		bindGroupNewUserView(cacheUser, isUserMessage);
		showOnlyView(groupNewUserLayout);

		currentVoiceUri = null;

		musicFile = null;
		voiceFile = null;
		messageId = null;
		myUserId = null;
		contents = null;
		senderUser = null;
		customEmojiContent = null;
		customEmojiUserId = null;
		// cacheUser must not be null, since its avatar is read here and it was already used as the
		// view tag.
		this.groupNewUserAvatar.load(cacheUser.avatar);
	}

	/**
	 * Nothing is bound unless the contents hold a type 67 entry with a GossipFile. In that case
	 * the row keeps its previous kind and data. The login user's id is used as myUserId, and the
	 * fuzzy url is used as the image.
	 */
	public void bindGossipImageMessage(String messageId, String userId, MContents contents) {
		MContent content = contents.getMContentByType(67);
		if (content != null) {
			GossipFile gossipFile = (GossipFile) content.getBase();
			if (gossipFile != null) {
				this.contents = contents;
				// contents is set and attach is cleared, and the snapchat click branch reads
				// contents first, so these two assignments decide which source it uses.
				this.attach = null;
				bindSnapchatImageMessage(gossipFile.fuzzyUrl, gossipFile.width, gossipFile.height, messageId, LoochaCookie.getLoochaUserId(), userId);
			}
		}
	}

	public void bindAttachImageMessage(String messageId, String myUserId, MAttach attachImage, String otherUserId){
		// The image link is chosen in this order: attach.link if set; otherwise src with ".jpg"
		// added when src is not a media file; otherwise src as it is. onClick picks the link by
		// the same rule.
		String link = attachImage.src;
		if (!TextUtils.isEmpty(attachImage.link)){
			link = attachImage.link;
		} else {
			if (!TextUtils.isEmpty(attachImage.src) && !FileUtils.isMediaFile(attachImage.src)){
				link = attachImage.src + ".jpg";
			}
		}

		this.contents = null;
		this.attach = attachImage;
		bindSnapchatImageMessage(link, ConvertUtil.stringToInt(attachImage.width), ConvertUtil.stringToInt(attachImage.height), messageId, myUserId, otherUserId);
	}

	private void bindSnapchatImageMessage(String imageLink, int width, int height, String messageId, String myUserId, String otherUserId){
		setItemVisible(true);
		inflateSnapchatStub();
		showOnlyView(snapchatLayout);

		currentVoiceUri = null;
		musicFile = null;
		voiceFile = null;
		senderUser = null;
		customEmojiContent = null;
		customEmojiUserId = null;

		// Worked example with a max dimension of 600 px and a min of 200 px. ratio = height /
		// width. A 1200x800 image has ratio 0.667 and becomes min(1200, 600) = 600 by min(800,
		// 400) = 400. A 100x50 image has ratio 0.5 and becomes max(100, 200) = 200 by max(50, 100)
		// = 100. The limits are scaled by the ratio, so the aspect ratio is kept at both ends.
		if (width > 0f && height > 0f){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) snapchatThumb.getLayoutParams();
			if (params != null){
				float ratio = height * 1.0f / width;
				if (maxImageHeight == 0) {
					maxImageHeight = context.getResources().getDimensionPixelSize(com.teltano.loochadroid.R.dimen.max_image_height);
				}
				int fixedMaxImageHeight = (int) (maxImageHeight * ratio);
				if (minImageHeight == 0) {
					minImageHeight = context.getResources().getDimensionPixelSize(com.teltano.loochadroid.R.dimen.min_image_height);
				}
				int fixedMinImageHeight = (int) (minImageHeight * ratio);
				params.width = Math.min(width, maxImageHeight);
				params.height = Math.min(height, fixedMaxImageHeight);
				params.width = Math.max(params.width, minImageHeight);
				params.height = Math.max(params.height, fixedMinImageHeight);
			}
		}

		// These ids are stored for onClick, which passes them on to the image screen.
		this.messageId = messageId;
		this.myUserId = myUserId;
		this.otherUserId = otherUserId;
		// A non-empty link shows the thumbnail with the load prompt, no compound drawable and a
		// translucent strip. An empty link means there is nothing left to show, so the whole row
		// fades out over 400 ms and shrinks to 70% around its centre over 200 ms. fillAfter keeps
		// that end state until the next bind clears it.
		if (!TextUtils.isEmpty(imageLink)) {
			snapchatThumb.load(imageLink);
			snapchatInfo.setText(R.string.click_to_load_photo);
			snapchatInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			snapchatInfoArea.setBackgroundColor(context.getResources().getColor(com.teltano.loochadroid.R.color.five_translucent));
		} else {
			AnimationSet animationSet = new AnimationSet(context, null);
			animationSet.setFillAfter(true);
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
			alpha.setDuration(400);
			alpha.setFillAfter(true);
			animationSet.addAnimation(alpha);
			ScaleAnimation scale = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(200);
			scale.setFillAfter(true);
			animationSet.addAnimation(scale);
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The position is read from the item view's id_position tag and unboxed, so
					// that tag must hold an Integer whenever this animation runs.
					if (itemListener != null) itemListener.onItemAnimationStart((Integer)itemView.getTag(R.id.id_position));
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The end callback comes 50 ms after the animation ends. Inside the runnable,
					// messageId and myUserId are this method's parameters, which hide the fields,
					// so the listener gets this bind's ids even if the holder has been rebound
					// since.
					if (itemListener != null) uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							itemListener.onItemAnimationEnd(messageId,myUserId);
						}
					}, 50);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			itemView.startAnimation(animationSet);
		}
	}

	public void bindSunFlowerLevel(SFLevel sfLevel, String content, MContents contents) {
		setItemVisible(true);
		inflateSunFlowerStub();
		showOnlyView(sunFlowerLayout);
		// All four slots are hidden first, so a level with fewer tasks does not show images left
		// over from a previous bind.
		sunFlowerImage3.setVisibility(View.GONE);
		sunFlowerImage2.setVisibility(View.GONE);
		sunFlowerImage1.setVisibility(View.GONE);
		sunFlowerImage0.setVisibility(View.GONE);
		// Up to the first four tasks are shown in order. A null task leaves its slot hidden, and
		// tasks after the fourth are ignored.
		if (sfLevel != null && sfLevel.tasks != null) {
			int size = sfLevel.tasks.size();
			if (size > 0) {
				SFTask task = sfLevel.tasks.get(0);
				if (task != null) {
					sunFlowerImage0.load(task.img);
					sunFlowerImage0.setVisibility(View.VISIBLE);
				}
				if (size > 1) {
					task = sfLevel.tasks.get(1);
					if (task != null) {
						sunFlowerImage1.load(task.img);
						sunFlowerImage1.setVisibility(View.VISIBLE);
					}
					if (size > 2) {
						task = sfLevel.tasks.get(2);
						if (task != null) {
							sunFlowerImage2.load(task.img);
							sunFlowerImage2.setVisibility(View.VISIBLE);
						}
						if (size > 3) {
							task = sfLevel.tasks.get(3);
							if (task != null) {
								sunFlowerImage3.load(task.img);
								sunFlowerImage3.setVisibility(View.VISIBLE);
							}
						}
					}
				}

			}
		}
		// An empty content falls back to the level-up string.
		sunFlowerTip.setText(TextUtils.isEmpty(content) ? context.getString(com.teltano.loochadroid.R.string.str_sun_flower_level_up) : content);
	}

	private void inflateSunFlowerStub() {
		if (sunFlowerLayout == null) {
			ViewStub viewStub = (ViewStub) itemGroup.findViewById(R.id.id_sun_flower_pm);
			viewStub.setLayoutResource(R.layout.layout_sun_flower_pm);
			sunFlowerLayout = viewStub.inflate();
			sunFlowerImage0 = (SimpleLoadableImageView) sunFlowerLayout.findViewById(R.id.id_sun_flower_0);
			sunFlowerImage1 = (SimpleLoadableImageView) sunFlowerLayout.findViewById(R.id.id_sun_flower_1);
			sunFlowerImage2 = (SimpleLoadableImageView) sunFlowerLayout.findViewById(R.id.id_sun_flower_2);
			sunFlowerImage3 = (SimpleLoadableImageView) sunFlowerLayout.findViewById(R.id.id_sun_flower_3);
			sunFlowerTip = (TextView) sunFlowerLayout.findViewById(R.id.id_sun_flower_tip);
			sunFlowerLayout.setOnClickListener(this);
		}
	}


	public void bindBonusMessage(boolean isReceivedMessage,String content,final MContents contents,CacheUser senderCache){
		setItemVisible(true);
		inflateBonusStub();
		showOnlyView(bonusLayout);

		currentVoiceUri = null;

		musicFile = null;
		voiceFile = null;
		customEmojiContent = null;
		customEmojiUserId = null;

		this.contents = contents;
		this.senderUser = senderCache;
		bonusContent.setText(content);
		// The status is the message of content type 63, so a bonus message must carry that entry
		// or this call throws.
		int status = ConvertUtil.stringToInt(contents.getMContentByType(63).getMessage());
		if (status==1){
			bonusAlert.setText(R.string.bonus_get);
		}else{
			bonusAlert.setText(R.string.look_bonus);
		}
		// Received messages use the sender's name and sent ones use the login user's name. Both
		// fall back to an empty string when the user or the name is missing.
		if (isReceivedMessage){
			String name = "";
			if (senderCache!=null&&senderCache.name!=null){
				name = senderCache.name;
			}
			bonusContent.setText(context.getString(R.string.str_send_bonus,name));
		}
		else{
			User user = LoochaCookie.getLoginUser();
			String name = "";
			if (user!=null&&user.name!=null){
				name = user.name;
			}
			bonusContent.setText(context.getString(R.string.str_send_bonus,name));
		}
		bonusAlert.setText(content);
		// The background depends on the direction: the income drawable for received messages, the
		// send-out one for sent messages.
		int backgroundResId = isReceivedMessage?R.drawable.ic_chat_income_bonus_bg:R.drawable.ic_chat_send_out_bonus_bg;
		bonusLayout.setBackgroundResource(backgroundResId);
	}

	public void bindOrderMessage(MContents contents,CacheUser cacheUser){
		setItemVisible(true);
		inflateOrderStub();
		showOnlyView(orderLayout);

		currentVoiceUri = null;

		musicFile = null;
		voiceFile = null;
		customEmojiContent = null;
		customEmojiUserId = null;

		this.contents = contents;
		this.senderUser = cacheUser;

		// The order comes from content type 68. Order type 2 gets the pay label and every other
		// type the gift label, the same split the order click uses to choose a screen.
		MContent orderContent = contents.getMContentByType(68);
		if (orderContent != null) {
			MallOrder mallOrder = (MallOrder) orderContent.getBase();
			if (mallOrder != null) {
				orderThumb.load(mallOrder.icon);
				orderDesc.setText(mallOrder.desc);
				if (mallOrder.type == 2) {
					orderGoto.setText(R.string.goto_pay_order);
				} else {
					orderGoto.setText(R.string.goto_get_gift);
				}
			}
		}
	}

	public void bindLiveShareMessage(MContents contents) {
		setItemVisible(true);
		inflateLiveShareStub();
		showOnlyView(liveShareLayout);
		this.contents = contents;
		// The object data of content type 73 is parsed into a LiveContent. The contents must hold
		// that entry, since its data is read without a null check.
		MContent content = contents.getMContentByType(73);
		LiveContent liveContent = (LiveContent) new ServerContentParser().parseBaseContent(73, content.getObject_data());
		if (liveContent != null){
			// The big image and the small icon are shown or hidden together, depending on whether
			// the live content has an icon.
			if (!TextUtils.isEmpty(liveContent.icon)){
				liveShareBigImage.setVisibility(View.VISIBLE);
				liveShareIcon.setVisibility(View.VISIBLE);
				liveShareBigImage.load(liveContent.icon);
			} else {
				liveShareBigImage.setVisibility(View.GONE);
				liveShareIcon.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(liveContent.title)) {
				liveShareTitle.setVisibility(View.VISIBLE);
				liveShareTitle.setText(liveContent.title);
			} else {
				liveShareTitle.setVisibility(View.GONE);
			}
			// The description is hidden when it is empty or equals one of "1", "2", "4", "8", "16"
			// or "32". Otherwise it is shown with a colon added.
			if (!TextUtils.isEmpty(liveContent.desc) && !TextUtils.equals(liveContent.desc,String.valueOf(2))
					&& !TextUtils.equals(liveContent.desc,String.valueOf(1)) && !TextUtils.equals(liveContent.desc,String.valueOf(4))
					&& !TextUtils.equals(liveContent.desc,String.valueOf(8)) && !TextUtils.equals(liveContent.desc,String.valueOf(16))
					&& !TextUtils.equals(liveContent.desc,String.valueOf(32))) {
				liveShareDesc.setVisibility(View.VISIBLE);
				liveShareDesc.setText(liveContent.desc+":");
			} else {
				liveShareDesc.setVisibility(View.GONE);
			}
		}
	}

	public void bindFallInLoveMessage(MContents contents,boolean isLeft) {
		setItemVisible(true);
		inflateFallInLoveStub();
		showOnlyView(fallInLoveLayout);
		this.contents = contents;
		// The card is JSON in the object data of content type 75. A parse failure leaves card
		// null, and then only the cover drawable is updated.
		MContent content = contents.getMContentByType(75);
		FallInLoveCardContent card = null;
		try{
			card = JsonUtil.getObject(content.getObject_data(), FallInLoveCardContent.class);
		}catch (Exception e){
			e.printStackTrace();
		}
		if (card != null){
			// A missing card id becomes "0" and is passed as the profile's user id.
			String id = TextUtils.isEmpty(card.id)?"0":card.id;
			// This local context is the application instance and hides the field, so the click
			// listener below has to write ChatMessageHolder.this.context to launch from the
			// holder's own context.
			Context context = LoochaApplication.getInstance();
			fallInLoveImage.load(card.avatar);
			// The name is cut to a width of 14 units with the one-char-and-dots suffix. The age is
			// appended only when getAgeInYears returns a positive value.
			String checkedName = CommonTextUtils.truncateByWidth(card.name, 14, context.getString(com.teltano.loochadroid.R.string.one_char_with_three_dot), false);
			int age = DateUtil.getAgeInYears(String.valueOf(ConvertUtil.returnLong(card.birthday)));
			fallInLoveName.setText(age > 0 ? context.getString(R.string.str_name_with_age, checkedName, String.valueOf(age)) : checkedName);
			fallInLoveSchool.setText(card.schoolName);
			// The school gets 6 ems when a distance sits beside it and 15 ems when it has the line
			// to itself.
			if (!TextUtils.isEmpty(card.distance)) {
				fallInLoveSchool.setMaxEms(6);
				fallInLoveDistance.setVisibility(View.VISIBLE);
				fallInLoveDistance.setText(ConvertUtil.getDistanceString(ConvertUtil.stringToDouble(card.distance)));
			} else {
				fallInLoveSchool.setMaxEms(15);
				fallInLoveDistance.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(card.tags)) {
				fallInLoveTag.setText(card.tags);
				fallInLoveTag.setVisibility(View.VISIBLE);
			} else {
				fallInLoveTag.setVisibility(View.GONE);
			}
			final String imageUrl = card.avatar;
			final String userId = id;
			// A new listener replaces any earlier one on the layout at each bind with a card, so
			// it captures this card's avatar and id. It passes the avatar's screen position and
			// size so that the profile screen can start its opening animation from the image.
			fallInLoveLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(ChatMessageHolder.this.context,ActSimpleProfile.class);
					int[] location = new int[2];
					fallInLoveImage.getLocationOnScreen(location);
					intent.putExtra("scaleStartX",location[0]);
					intent.putExtra("scaleStartY",location[1]);
					intent.putExtra("scaleStartViewWidth",fallInLoveImage.getWidth());
					intent.putExtra("scaleStartViewHeight",fallInLoveImage.getHeight());
					intent.putExtra("startAnimation",true);
					intent.putExtra("imageUrl",imageUrl);
					CacheUser cacheUser = new CacheUser();
					cacheUser.userId = userId;
					intent.putExtra("cache_user",cacheUser);
					CampusActivityManager.launchIntent(ChatMessageHolder.this.context, intent);
				}
			});
		}

		int coverBg = isLeft?R.drawable.icon_left_image_bg:R.drawable.icon_right_image_bg;
		fallInLoveCover.setBackgroundResource(coverBg);
	}

	/**
	 * The share stub is inflated here too, so the background can be set before or after the share
	 * content is bound.
	 */
	public void setShareBackground(int resId) {
		inflateShareStub();
		shareGoto.setBackgroundResource(resId);
	}

	@Override
	public void onClick(View v) {
		// Playing needs both currentVoiceUri and voiceFile, and only bindVoiceMessage sets them.
		// Before the clip starts, the message's cache entry is removed in the personal message
		// processor, refreshed in the space message processor and removed from the group chat
		// presenter. Polling then starts at once, and the unread dot is hidden without waiting for
		// a rebind.
		if (v.getId() == R.id.id_voice_icon || v.getId() == R.id.id_temp) {
			if (!TextUtils.isEmpty(currentVoiceUri) && voiceFile != null){
				PersonalMessageProcessor personalMessageProcessor = ProcessorFactory.getProcessor(PersonalMessageProcessor.class);
				personalMessageProcessor.removeMessageCache(voiceFile.messageId);
				SpaceMessageBaseProcessor spaceMessageProcessor = ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class);
				spaceMessageProcessor.refreshMessage(voiceFile.messageId);
				GpChatPresenter gpChatPresenter = ProcessorFactory.getProcessor(GpChatPresenter.class);
				gpChatPresenter.removeGpChat(voiceFile.messageId);
				AudioPlayer.getInstance().play(currentVoiceUri, context);
				AudioPlayer.getInstance().setTitleAndSubtitle(voiceFile.file_id,voiceFile.messageId);
				uiHandler.post(voiceProgressUpdater);
				voiceUnreadDot.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.id_music_icon){
			if (musicFile != null){
				// Playback is handed to MusicService. The row's icons change only on a later bind,
				// which reads the service's state.
				MusicService.getInstance().play(musicFile, true);
			}
		} else if (v.getId() == R.id.id_share_group){
			// open url or attach
			if (contents != null && contents.contentList != null && !contents.contentList.isEmpty()){
				String url = null;
				String linkUrl = null;
				PMShareMessageInfo shareMessageInfo =null;
				PMAppInfo appInfo = null;
				String title = "";
				for (MContent extContent : contents.contentList) {
					int type = ConvertUtil.stringToInt(extContent.getType());
					int item = ConvertUtil.stringToInt(extContent.getItem());
					if (type == 54) {
						shareMessageInfo = (PMShareMessageInfo) extContent.getBase();
						continue;
					} else if (type == 53) {
						url = extContent.getMessage();
						continue;
					} else if (type == 59) {
						linkUrl = extContent.getMessage();
						continue;
					} else if (type == 12) {
						title = extContent.getMessage();
						continue;
					}else if (type == 27 && item == 3) {
						String id = extContent.getMessage();
						if(!TextUtils.isEmpty(id)) {
							new DeleteMessageTask().execute(2,new String[]{id});
							return;
						}
					} else if (type == 43){
						appInfo = (PMAppInfo) extContent.getBase();
					}
				}

				if(shareMessageInfo != null) {
					openShareMessage(shareMessageInfo, url, title);
				} else if (linkUrl != null) {
					LoochaNavigation.openUrl(context, linkUrl);
				} else if (appInfo != null){
					Intent intent = new Intent(context,ActWebView.class);
					intent.putExtra("title",appInfo.name);
					intent.putExtra("intent_url",appInfo.link);
					CampusActivityManager.launchIntent(context,intent);
				} else if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(context,ActWebView.class);
					intent.putExtra("title",title);
					intent.putExtra("intent_url",url);
					CampusActivityManager.launchIntent(context,intent);
				}
			}

		} else if (v.getId() == R.id.id_thumb_group){
			// Each type 7 file is handled in order. Videos (type 5) play through GalleryLauncher,
			// and a toast is shown when no activity can play them. Type 3 files go to the listener
			// first and are opened by GalleryLauncher only when there is no listener or it returns
			// false.
			if (contents != null){
				for (MContent contentCache : contents.contentList) {
					if (String.valueOf(7).equals(contentCache.getType())) {
						SyncFile file = (SyncFile) contentCache.getBase();
						if (file != null) {
							int type = ConvertUtil.stringToInt(file.type);
							if (type == 5){
								if (!TextUtils.isEmpty(file.uri)){
									try{
										GalleryLauncher.playVideo(context,Uri.parse(file.uri),file.sub_uri,false);
									}catch(ActivityNotFoundException e){
										ApplicationUtil.showToast(context.getString(com.teltano.loochadroid.R.string.video_err), 0, 1);
									}
								}
								continue;
							}else if (type == 3){
								if (itemListener == null || !itemListener.handleFileClick(file,v)){
									GalleryLauncher.openSyncFile(context,file,false,v);
								}
							}
						}
					}
				}
			}
		} else if (v.getId() == R.id.id_location_thumb){
			if (contents != null){
				// Opening the map needs both the Locate of type 46 and the type 0 message, which
				// is the address. The type 20 user is optional and is added only when present.
				MContent locateContent = contents.getMContentByType(46);
				if (locateContent != null) {
					Intent intent = new Intent(context, ActWeLocation.class);
					MContent contentCache = contents.getMContentByType(20);
					Locate locate = (Locate) locateContent.getBase();
					MContent messageContent = contents.getMContentByType(0);
					if (locate != null && messageContent != null) {
						if (contentCache != null && contentCache.getBase() != null) {
							UserEntity user = (UserEntity) contentCache.getBase();
							CacheUser cacheUser = new CacheUser(user);
							intent.putExtra("cache_user", cacheUser);
						}
						intent.putExtra("latitude", locate.lat);
						intent.putExtra("longitude", locate.lng);
						intent.putExtra("address", messageContent.getMessage());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						CampusActivityManager.launchIntent(context, intent);
					}
				}
			}
		}else if (v.getId()==R.id.id_group_new_user){
			Object data =v.getTag(R.id.id_key);
			if (data!=null&&data instanceof CacheUser){
				CacheUser user = (CacheUser)data;
				Intent intent = new Intent();
				// Tapping the user's own avatar opens their own space; any other user opens the
				// simple profile with that user passed along.
				if (TextUtils.equals(LoochaCookie.getLoochaUserId(),user.getUserId())){
					intent.setClass(context,ActUserSpace.class);
				}else{
					intent.setClass(context,ActSimpleProfile.class);
					intent.putExtra("cache_user",user);
				}
				CampusActivityManager.launchIntent(context, intent);
			}
		}else if (v.getId()==R.id.id_message_snapchat_info_area){
			// The size is held as boxed Integers, so null means neither source was found. A
			// missing link shows the already-viewed toast instead, which also covers contents
			// without a type 67 entry. The Y position has the status bar height taken off before
			// it is passed to the image screen.
			if (itemPosition == 0) {
				String link = null;
				Integer width = null;
				Integer height = null;
				boolean type = true;
				if (contents != null) { // 阅后即焚图片
					MContent content = contents.getMContentByType(67);
					if (content != null) { // 新阅后即焚
						GossipFile gossipFile = (GossipFile) content.getBase();
						if (gossipFile != null) {
							width = gossipFile.width;
							height = gossipFile.height;
							link = gossipFile.fuzzyUrl;
						}
					}
					type = false;
				} else if (attach != null) { // 阅后即焚图片
					link = attach.src;
					if (!TextUtils.isEmpty(attach.link)) {
						link = attach.link;
					} else {
						if (!TextUtils.isEmpty(attach.src) && !FileUtils.isMediaFile(attach.src)){
							link = attach.src + ".jpg";
						}
					}
					width = ConvertUtil.stringToInt(attach.width);
					height = ConvertUtil.stringToInt(attach.height);
					type = true;
				}
				if (!TextUtils.isEmpty(link) && width != null && height != null) {
					Intent intent = new Intent(context,ActOncePhotoDetail.class);
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					int statusHeight = ApplicationUtil.getStatusBarHeight(context);
					Bundle bundle = new Bundle();
					bundle.putInt("originViewX",location[0]);
					bundle.putInt("originViewY",location[1]-statusHeight);
					bundle.putInt("originViewWidth",v.getWidth());
					bundle.putInt("originViewHeight",v.getHeight());
					bundle.putInt("statusHeight", statusHeight);
					bundle.putString("message_id",messageId);
					bundle.putString("my_user_id",myUserId);
					bundle.putInt("width", width);
					bundle.putInt("height", height);
					bundle.putString("thumb", link);
					bundle.putBoolean("type", type);
					bundle.putString("other_user", otherUserId);
					intent.putExtras(bundle);
					CampusActivityManager.launchIntent(context,intent);
				} else if (TextUtils.isEmpty(link)) {
					ApplicationUtil.showToast(context.getString(R.string.already_view_snapchat_img), 0, 1);
				}
			}
		}else if (v.getId()==R.id.id_bonus_group){
			// The network check comes first, so nothing is opened offline. The bonus id is the
			// item of the type 63 entry.
			if (!NetworkUtils.isNetworkConnected(context)) {
				ToastHelper.showToast(context, com.teltano.loochadroid.vr.R.string.network_error_try_later, 0);
				return;
			}
			MContent bonusContent = contents.getMContentByType(63);
			if (bonusContent!=null){
				Intent intent = new Intent(context,ActAcquireRedPacket.class);
				intent.putExtra("bonus_id",bonusContent.getItem());
				intent.putExtra("cache_user",senderUser);
				CampusActivityManager.launchIntent(context,intent);
			}
		}else if (v.getId()==R.id.id_order_group) {
			MContent orderContent = contents.getMContentByType(68);
			if (orderContent != null) {
				MallOrder mallOrder = (MallOrder) orderContent.getBase();
				if (mallOrder != null) {
					Intent intent = new Intent();
					// Order type 2 opens the pay-for-another screen with the pre-order id. Any
					// other type opens gift confirmation with the order id and the sender's id
					// (senderUser must be set) and, when present, the voice uri from the type 7
					// object data and the type 0 message text.
					if (mallOrder.type == 2) {
						intent.setClass(context, ActPayForAnotherDetailOfStore.class);
						intent.putExtra("preOrderId", mallOrder.orderId);
					} else {
						intent.setClass(context, ActStoreConfirmGift.class);
						intent.putExtra("order_id", mallOrder.orderId);
						intent.putExtra("other_id", senderUser.userId);
						MContent mContent = contents.getMContentByType(7);
						if (mContent != null) {
							SyncFile syncFile = JsonUtil.getObject(mContent.getObject_data(), SyncFile.class);
							if (syncFile != null) {
								intent.putExtra("voice_url", syncFile.uri);
							}
						}
						MContent messageContent = contents.getMContentByType(0);
						if (messageContent != null){
							intent.putExtra("message_content", messageContent.getMessage());
						}
					}
					CampusActivityManager.launchIntent(context, intent);
				}
			}
		}else if (v.getId() == R.id.id_chat_gift_layout){
			showGiftDialog();
		} else if (v.getId() == com.teltano.loochadroid.R.id.id_custom_emoji){
			// Both the content and the user id must be present. Unlike the other branches, this
			// one launches through context.startActivity directly.
			if(customEmojiContent != null && !TextUtils.isEmpty(customEmojiUserId)){
				Intent intent = new Intent(context, ActCustomEmojiDetail.class);
				intent.putExtra("cacheContent", customEmojiContent);
				intent.putExtra("userId", customEmojiUserId);
				context.startActivity(intent);
			}
		} else if (v.getId() == R.id.id_sun_flower_pm_content) {
			Intent intent = new Intent(context, ActSunflowerPlanHome.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Without a parsed gift, the dialog gets empty strings for the name and url. Both buttons
	 * dismiss the dialog. Only for a received gift does the second button then open the gift
	 * screen with the sender stored by bindGiftMessage.
	 */
	private void showGiftDialog() {
		String giftName = "";
		String giftUrl = "";
		if (giftItem != null) {
			giftName = giftItem.name;
			giftUrl = giftItem.src;
		}
		ChatGiftView giftView = new ChatGiftView(context);
		giftView.bindGift(giftUrl, giftName, isReceivedGift);
		final CustomDialog dialog = new CustomDialog.Builder(context).setCustomView(giftView).build();
		View giftCanel = giftView.findViewById(R.id.id_bet_btn_1);
		View giftMake = giftView.findViewById(R.id.id_bet_btn_2);

		giftCanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		giftMake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isReceivedGift) {
					Intent intent = new Intent(context,ActCampusCommdityGift.class);
					intent.putExtra("cache_user", currentUser);
					CampusActivityManager.launchIntent(context,intent);
				}
			}
		});

		dialog.show();
	}

	/**
	 * The task is a static nested class, so it holds no reference to the holder and reports its
	 * result through the application context.
	 */
	static class DeleteMessageTask extends AsyncTasks.LoochaAsyncTask{
		@Override
		protected Object doInBackground(Object... params) {
			return deleteMessage((String[])params);
		}

		@Override
		protected void onPostExecute(Object values) {
			showDeleteResult((Integer) values);
		}

		/**
		 * Result codes: 0 when the conversation was deleted, -2 on a connect failure, and -1 on
		 * the other HTTP errors.
		 */
		protected Integer deleteMessage(String ... ids){
			try {
				PersonalMessageProcessor messageProcessor = ProcessorFactory.getProcessor(PersonalMessageProcessor.class);
				messageProcessor.deleteConversation(ids[0]);
				return 0;
			} catch (ConnectException e) {
				e.printStackTrace();
				return -2;
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (HttpRequestStatusException e) {
				e.printStackTrace();
			}
			return -1;
		}

		/**
		 * A toast is shown only for 0 and -2; a result of -1 shows nothing.
		 */
		protected void showDeleteResult(Integer result){
			int tip = 0;
			switch (result){
				case -2:
					tip = com.teltano.loochadroid.vr.R.string.network_error_try_later;
					break;
				case 0:
					tip = com.teltano.loochadroid.R.string.string_pms_despise;
					break;
				default:
					break;
			}
			if (tip != 0){
				ToastHelper.showToast(LoochaApplication.getInstance(), tip, 0);
			}
		}

	}


	/**
	 * A long press on any inner view is passed on to the item group, so the item group's
	 * long-click listener runs if one is set. Returning true consumes the event, so no click
	 * follows it.
	 */
	@Override
	public boolean onLongClick(View v) {
		itemGroup.performLongClick();
		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The seek happens only when the bar's tag matches the message the service is playing.
		// Bars of other rows have a null or different tag and do nothing. The bar's progress is
		// passed to seekToPercent.
		if (MusicService.getInstance() != null && seekBar.getTag() != null && seekBar.getTag().toString().equals(MusicService.getInstance().getCurrentMessageId())){
			MusicService.getInstance().seekToPercent(seekBar.getProgress());
		}
	}

	/**
	 * Routes are tried in order. An empty message id opens the url in a web view. Information
	 * types or a true news flag open the info detail. Types 15, 17/18, 13 and 4000 each have a
	 * screen of their own. Any other message with a url opens the space detail. Type 14 opens the
	 * space detail with the poll title, and the rest open the common detail with type_detail 0 and
	 * all ids.
	 */
	private void openShareMessage(PMShareMessageInfo info,String url, String title){
		// case 1 : open web view
		String messageId = info.message_id;
		String spaceType = info.space_type;
		String messageType = info.message_type;
		String ownerId = info.space_owner_id;
		if(TextUtils.isEmpty(messageId)) {
			Intent intent = new Intent(context,ActWebView.class);
			intent.putExtra("title",title);
			intent.putExtra("intent_url",url);
			CampusActivityManager.launchIntent(context,intent);
		}
		// case 2 : open "news"
		else if (CacheSpaceMessage.isInformationType(ConvertUtil.stringToInt(messageType)) || ConvertUtil.stringToBoolean(info.news_flag)){
			Intent intent = new Intent(context, ActCampusContentInfoDetail.class);
			intent.putExtra("infoId",messageId);
			CampusActivityManager.launchIntent(context,intent);
		}
		// case 3 : open topic detail "thread"
		else if (String.valueOf(15).equals(messageType)){
			Intent intent = new Intent(context,ActCommonDetail.class);
			intent.putExtra("message_id",messageId);
			intent.putExtra("_from",10);
			intent.putExtra("type_detail",1);
			CampusActivityManager.launchIntent(context,intent);
		}
		// case 4: open topic detail "topic" or "activity"
		else if (String.valueOf(17).equals(messageType)||String.valueOf(18).equals(messageType)){
			Intent intent = new Intent(context,ActCommonDetail.class);
			intent.putExtra("message_id",messageId);
			intent.putExtra("_from",10);
			intent.putExtra("type_detail",3);
			CampusActivityManager.launchIntent(context,intent);
		}
		//case : highlight
		else if (String.valueOf(13).equals(messageType)){
			Intent intent = new Intent(context,ActCampusSpaceDouble.class);
			intent.putExtra("message_id",messageId);
			CampusActivityManager.launchIntent(context,intent);
		}else if(String.valueOf(4000).equals(messageType)){
			Intent intent = new Intent(context,ActCampusSpaceChallenge.class);
			intent.putExtra("message_id",messageId);
			CampusActivityManager.launchIntent(context,intent);
		}
		// case 5 : open "campus space detail"
		else if (!TextUtils.isEmpty(url)){
			LoochaNavigation.openSpaceDetail(context, messageId, ownerId, url);
		}
		// case 6 : campus space detail (thread info and thread)
		else if (String.valueOf(0).equals(spaceType)&&(String.valueOf(17).equals(messageType)||String.valueOf(18).equals(messageType))){
			Intent intent = new Intent(context,ActCommonDetail.class);
			intent.putExtra("message_id",messageId);
			intent.putExtra("type_detail",3);
			CampusActivityManager.launchIntent(context,intent);
		}
		// case 7 : campus space detail (thread)
		else if (String.valueOf(0).equals(spaceType) && String.valueOf(15).equals(messageType)){
			Intent intent = new Intent(context,ActCommonDetail.class);
			intent.putExtra("message_id",messageId);
			intent.putExtra("type_detail",1);
			CampusActivityManager.launchIntent(context,intent);
		}
		// case 8 : campus space detail (other)
		else{
			Intent intent = new Intent();
			//campus space detail poll detail.
			if (String.valueOf(14).equals(messageType)) {
				intent.setClass(context,ActCampusSpaceDetail.class);
				intent.putExtra("title",context.getString(R.string.message_boll));
			}else{
				intent.setClass(context,ActCommonDetail.class);
				intent.putExtra("type_detail",0);
			}
			intent.putExtra("owner_id",ownerId);
			intent.putExtra("message_id",messageId);
			intent.putExtra("space_type",spaceType);
			intent.putExtra("message_type",messageType);
			CampusActivityManager.launchIntent(context,intent);
		}
	}

	/**
	 * The handler is made with the no-argument constructor, so it runs on the looper of the thread
	 * that creates the holder. The music tick and all voice runnables post to it, which keeps
	 * every view update on that one thread. Only what 0 is handled.
	 */
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 0:{
					MusicService service = MusicService.getInstance();
					// A progress of 0 shows "0:00" as the position, next to the service's duration
					// text.
					if (service.getProgress() == 0){
						musicNotify.setText("0:00"+"/"+service.getDurationText());
					}else{
						musicNotify.setText(service.getPositionText()+"/"+service.getDurationText());
					}
					// The message object is the seek bar passed in from bindMusicMessage. It is
					// cast to ProgressBar, its parent class, to set the progress.
					if (msg.obj != null){
						((ProgressBar)msg.obj).setProgress(service.getProgress());
					}
					// The tick reposts itself every 1000 ms with the same seek bar. It stops when
					// removeMessages(0) is called, which happens when bindMusicMessage sees the
					// track paused or not current, or once the label leaves its window (its
					// screen gone).
					if (musicNotify.getWindowToken() != null) {
						uiHandler.sendMessageDelayed(uiHandler.obtainMessage(0, msg.obj), 1000);
					}
					break;
				}
				default:{
					break;
				}
			}
		}
	};


	/**
	 * This row's clip is playing when the player url ends with currentVoiceUri. States 1 and 3
	 * show the idle look and stop polling. State 4 shows progress and polls again in 300 ms. State
	 * 2 shows the reset bar and also polls again. Any other state posts nothing, so polling stops
	 * with the views unchanged.
	 */
	private Runnable voiceProgressUpdater = new Runnable() {
		@Override
		public void run() {
			String url = AudioPlayer.getInstance().getUrl();
			boolean success = !TextUtils.isEmpty(url)&&!TextUtils.isEmpty(currentVoiceUri)&&url.endsWith(currentVoiceUri);
			if (success){
				int state = AudioPlayer.getInstance().getState();
				if (state==1||state==3){
					uiHandler.post(voiceIdleRunnable);
				}else if (state==4){
					uiHandler.post(voiceLoadingRunnable);
					uiHandler.postDelayed(this,300);
				}else if (state==2){
					uiHandler.post(voicePausedRunnable);
					uiHandler.postDelayed(this,300);
				}
			}else{
				uiHandler.post(voiceIdleRunnable);
			}

		}
	};

	/**
	 * The bar is hidden and reset, and the icon goes back to play.
	 */
	Runnable voiceIdleRunnable = new Runnable() {
		@Override
		public void run() {
			if (voiceProgress!=null){
				voiceProgress.setVisibility(View.GONE);
				voiceProgress.reset();
			}
			voiceIcon.setImageResource(voiceIcons.playIcon);
		}
	};

	/**
	 * Example with max 100, position 1500 and duration 6000: 100 * 1500 / 6000 = 25. A duration of
	 * 0 with a position between 1 and 3999 gives an infinite ratio and sets 100. At position 0 the
	 * ratio is NaN, the first test fails, and the duration > 0 guard skips the update.
	 */
	Runnable voiceLoadingRunnable = new Runnable() {
		@Override
		public void run() {
			voiceIcon.setImageResource(voiceIcons.pauseIcon);
			int currentDuration = AudioPlayer.getInstance().getCurrentPosition();
			int duration = AudioPlayer.getInstance().getDuration();
			if (voiceProgress!=null){
				voiceProgress.setVisibility(View.VISIBLE);

				// When over 90% of the clip has played and the current position is below 4000,
				// the bar is set straight to 100.
				if (currentDuration*1.0f/duration>0.9&&currentDuration<4000){
					voiceProgress.setProgress(100);
				}else{
					// Progress is only raised, never lowered, so the bar does not jump back
					// between polls. The value is the played share of max, in integer arithmetic.
					if (duration>0&&voiceProgress.getProgress()<=voiceProgress.getMax()*currentDuration/duration){
						voiceProgress.setProgress(voiceProgress.getMax()*currentDuration/duration);
					}
				}
			}
		}
	};

	/**
	 * Only the bar is shown and reset; the icon keeps whatever it had.
	 */
	Runnable voicePausedRunnable = new Runnable() {
		@Override
		public void run() {
			if (voiceProgress!=null){
				voiceProgress.setVisibility(View.VISIBLE);
				voiceProgress.reset();
			}
		}
	};

	/**
	 * onItemAnimationStart gets the row position read from the item view's tag. onItemAnimationEnd
	 * comes 50 ms after the snapchat fade ends, with the message and user ids of that bind.
	 * handleFileClick is offered type 3 files first, and returning true stops the default gallery
	 * open.
	 */
	public static interface ChatItemListener{
		/**
		 * 开始动画
		 * @param position
		 */
		public void onItemAnimationStart(int position);

		/**
		 * 动画结束
		 * */
		public void onItemAnimationEnd(String messageId,String userId);

		/**
		 *
		 * @param file
		 * @return 是否已处理
		 */
		public boolean handleFileClick(SyncFile file, View view);
	}
}
