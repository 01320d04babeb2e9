/*
 * Renders one row of a video list: a NiceVideoPlayer with a cover image and formatted duration,
 * the publisher's avatar and name, and praise, comment and read counts, all filled from a
 * CacheWaterfall in setData. setData also stores that waterfall as a tag on interceptLayout, the
 * only view given the click and long-click listeners. onClick reads the waterfall back to pick a
 * detail screen by message kind, and onLongClick reads it to open an admin action menu, so neither
 * does anything until setData has run. Detaching the row releases the shared player when it is the
 * one currently playing.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.appui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDouble;
import com.teltano.loochadroid.campuscloud.appui.ActCampusWebSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.appui.ActHomeGroupMessageDetail;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.task.UpdateChecker;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;
import com.teltano.loochadroid.nicevideoplayer.TxVideoPlayerController;
import com.teltano.loochadroid.nicevideoplayer.VideoPlayerManager;
import com.teltano.loochadroid.provider.processor.AppUpdateChecker;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.view.InterceptableRelativeLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.ThreadPools;

import java.util.EnumSet;

public class VideoListItem extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
	InterceptableRelativeLayout interceptLayout;
	TextView descriptionView;
	NiceVideoPlayer videoPlayer;
	TxVideoPlayerController playerController;
	CropLoadableImageView avatarView;
	TextView nameView;
	TextView loveCountView;
	TextView commentCountView;
	TextView readCountView;
    String subTitle;
    AdminActionMenu menuDialog;
    public VideoListItem(final Context context) {
        super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.layout_wx_video_list_item,this);
		interceptLayout = (InterceptableRelativeLayout)findViewById(R.id.id_divider_head);
		interceptLayout.setInterceptFlag(false);
		// These three ids are looked up through the vr package's R class while the rest use the
		// college R class. Each must still name a view in layout_wx_video_list_item, because
		// findViewById returns null otherwise and the later calls on the field would fail.
		descriptionView = (TextView) findViewById(com.teltano.loochadroid.vr.R.id.id_description);
		videoPlayer = (NiceVideoPlayer) findViewById(R.id.id_thumb);
        // Each row gets its own controller attached to its own player, so the cover image and
        // duration set in setData belong to this row only.
        playerController = new TxVideoPlayerController(context);
        videoPlayer.setController(playerController);
		videoPlayer.setSinglePlayer(true);
        avatarView = (CropLoadableImageView)findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
		nameView = (TextView) findViewById(com.teltano.loochadroid.vr.R.id.id_name);
		loveCountView = (TextView) findViewById(R.id.id_schoolmate_love_count);
		commentCountView = (TextView) findViewById(R.id.id_schoolmate_comment_count);
		readCountView = (TextView) findViewById(R.id.id_schoolmate_read_count);
		// Both listeners sit on interceptLayout, so the View passed to onClick and onLongClick is
		// that layout, whose id_cache_data tag setData fills.
		interceptLayout.setOnClickListener(this);
		interceptLayout.setOnLongClickListener(this);
    }

    public void setData(CacheWaterfall cacheWaterfall){
        subTitle = cacheWaterfall.getSubTitle();
        // TextUtils.isEmpty treats null and "" alike, so a missing subtitle hides the description.
        descriptionView.setVisibility( TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
        descriptionView.setText(TextFormatUtil.format(subTitle, getContext(), true));
        playerController.setFormatDuration(cacheWaterfall.getFormatDuration());
        // The video URL comes from the waterfall's buffered data and, below, the cover URL comes
        // from its image field; each passes through FileUtils.getDownloadUrlSimple before use.
        String videoUrl = FileUtils.getDownloadUrlSimple(cacheWaterfall.getBufData().video);
        videoPlayer.setDataSource(videoUrl, null);
		// The player's tag holds the info id as a string, the same id the click handlers pass on.
		videoPlayer.setTag(String.valueOf(cacheWaterfall.getInfoId()));

		// Glide decodes the cover as a bitmap and loads it into the controller's cover image view,
		// so the thumbnail shows before playback starts.
		String videoThumbnailUrl = FileUtils.getDownloadUrlSimple(cacheWaterfall.getImage());
		//封面视频
		com.bumptech.glide.Glide.with(getContext()).load(videoThumbnailUrl)
				.asBitmap()
				.into(playerController.getCoverImageView());
		avatarView.load(cacheWaterfall.getPublisher().avatar);
		nameView.setText(cacheWaterfall.getPublisher().name);
		loveCountView.setText(String.valueOf(cacheWaterfall.getPraised()));
		commentCountView.setText(String.valueOf(cacheWaterfall.getComment()));
		readCountView.setText(String.valueOf(cacheWaterfall.getVisitCount()));
        // The whole waterfall is kept under id_cache_data. onClick and showLongClickMenu read it
        // back from the clicked view, and both do nothing when the row was never bound and the tag
        // is null.
        interceptLayout.setTag(R.id.id_cache_data,cacheWaterfall);
    }

	@Override
	public void onClick(View v) {
        CacheWaterfall cacheWaterfall = (CacheWaterfall) v.getTag(R.id.id_cache_data);
		if(cacheWaterfall!=null){
            StatisticsAgentUtil.onEvent(getContext(), "E_13_1_1");
            // When isOldMessageType is false, the item cannot be opened: a toast is shown, an
            // UpdateChecker with STATUS_FORCE runs on the normal thread pool, and no screen is
            // launched.
            if(!cacheWaterfall.isOldMessageType()){
                ToastHelper.showToastWithDuration(getContext(), R.string.str_version_no_support, 0, 1);
                ThreadPools.getNormalInstance().execute(new UpdateChecker(AppUpdateChecker.STATUS_FORCE));
            } else {
                // A blank intent is filled by whichever branch matches. The branches are tested in
                // order and the first true predicate decides; for example, a waterfall for which
                // isNews is true always goes to ActCampusContentInfoDetail, whatever the later
                // checks would say.
                Intent intent = new Intent();
                if(cacheWaterfall.isNews()){
                    LoochaNavigation.showDebugMessage(String.valueOf(cacheWaterfall.getInfoId()));
					StatisticsAgentUtil.onEvent(getContext(), "E_13_1_6");
                    // The news detail receives a CacheNewsContents carrying the id, message type,
                    // image URL and image size.
                    intent.setClass(getContext(), ActCampusContentInfoDetail.class);
                    CacheNewsContents cacheNewsContents = new CacheNewsContents();
                    cacheNewsContents.id = String.valueOf(cacheWaterfall.getInfoId());
                    cacheNewsContents.setMessageType(cacheWaterfall.getMessageType());
                    cacheNewsContents.image_url = cacheWaterfall.getImage();
                    cacheNewsContents.setImage_w(cacheWaterfall.getImageW());
                    cacheNewsContents.setImage_h(cacheWaterfall.getImageH());
                    intent.putExtra("cache_element", cacheNewsContents);
                }else if(cacheWaterfall.isFallInLove()){ // 爱消息
					StatisticsAgentUtil.onEvent(getContext(), "E_13_1_9");
					StatisticManager.getInstance().onBegin(new SimpleStatisticModel("LoveFromHome"));
                    // This branch opens ActNewMain on tab 2 with the owner as friendUserId and
                    // returns at once. Like the live, nearby and schoolmate branches, it never
                    // gets the _v_f, flowId and code extras added at the end.
                    intent = new Intent(getContext(), ActNewMain.class);
                    intent.putExtra("tab_index", 2);
                    intent.putExtra("friendUserId", cacheWaterfall.ownerId);
                    intent.putExtra("need_refresh_page", true);
                    intent.putExtra("from_notice", true);
                    CampusActivityManager.launchIntent(getContext(), intent);
                    return;
                }else if(cacheWaterfall.isGroupMessage()){
                    LoochaNavigation.showDebugMessage(String.valueOf(cacheWaterfall.getInfoId()));

                    // Group messages use ownerId as the message owner, whereas the pk, double and
                    // web branches below use the publisher's userId.
                    intent.setClass(getContext(), ActHomeGroupMessageDetail.class);
                    CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
                    cacheSpaceMessage.setMessage_id(String.valueOf(cacheWaterfall.getInfoId()));
                    cacheSpaceMessage.getMessage_content().setThumb_1_w(cacheWaterfall.getImageW());
                    cacheSpaceMessage.getMessage_content().setThumb_1_h(cacheWaterfall.getImageH());
                    cacheSpaceMessage.setOwner_id(cacheWaterfall.ownerId);
                    cacheSpaceMessage.getMessage_content().thumb_1_url = cacheWaterfall.getImage();
                    intent.putExtra("cache_element", cacheSpaceMessage);
                }else if(cacheWaterfall.isPkMessage()){ // pk动态
					LoochaNavigation.showDebugMessage(String.valueOf(cacheWaterfall.getInfoId()));
					StatisticsAgentUtil.onEvent(getContext(), "E_13_1_8");
					// Builds the same CacheSpaceMessage as the double branch, differing only in
					// the event logged and the target activity; neither branch sets a thumbnail
					// URL.
					CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
					cacheSpaceMessage.setMessage_id(String.valueOf(cacheWaterfall.getInfoId()));
					cacheSpaceMessage.getMessage_content().setThumb_1_w(cacheWaterfall.getImageW());
					cacheSpaceMessage.getMessage_content().setThumb_1_h(cacheWaterfall.getImageH());
					cacheSpaceMessage.setOwner_id(cacheWaterfall.getPublisher().userId);
					intent.setClass(getContext(), ActCampusSpaceChallenge.class);
					intent.putExtra("cache_element", cacheSpaceMessage);
				}else if(cacheWaterfall.isDoubleMessage()){
					LoochaNavigation.showDebugMessage(String.valueOf(cacheWaterfall.getInfoId()));
					CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
					cacheSpaceMessage.setMessage_id(String.valueOf(cacheWaterfall.getInfoId()));
					cacheSpaceMessage.getMessage_content().setThumb_1_w(cacheWaterfall.getImageW());
					cacheSpaceMessage.getMessage_content().setThumb_1_h(cacheWaterfall.getImageH());
					cacheSpaceMessage.setOwner_id(cacheWaterfall.getPublisher().userId);
					intent.setClass(getContext(), ActCampusSpaceDouble.class);
					intent.putExtra("cache_element", cacheSpaceMessage);
                }else if(cacheWaterfall.isLive()){ //直播消息
                    // The live screen receives ownerId as its room_id.
                    intent = new Intent(getContext(), ActCampusLivePre.class);
                    intent.putExtra("room_id", cacheWaterfall.ownerId);
                    CampusActivityManager.launchIntent(getContext(), intent);
                    return;
                }else if(cacheWaterfall.isNearBy()){
                    CacheUser cacheUser = cacheWaterfall.getNearByUser();
                    intent = new Intent(getContext(), ActSimpleProfile.class);
                    intent.putExtra("cache_user", cacheUser);
                    CampusActivityManager.launchIntent(getContext(), intent);
                    return;
                }else if(cacheWaterfall.isWebMessage()){
                    LoochaNavigation.showDebugMessage(String.valueOf(cacheWaterfall.getInfoId()));
                    intent.setClass(getContext(), ActCampusWebSpaceDetail.class);
                    CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
                    cacheSpaceMessage.setMessage_id(String.valueOf(cacheWaterfall.getInfoId()));
                    cacheSpaceMessage.setOwner_id(cacheWaterfall.getPublisher().userId);
                    cacheSpaceMessage.getMessage_content().web_link = cacheWaterfall.getBufData().webLink;
                    intent.putExtra("cache_element", cacheSpaceMessage);
                }else if(cacheWaterfall.isFromSchoolmate()){
					// All message fields are handed to CampusActivityManager.openMessageDetail
					// with the source "wxVideoList", and the method returns before the shared
					// extras are added.
					CampusActivityManager.openMessageDetail(getContext(), cacheWaterfall.getMessageType(), cacheWaterfall.spaceType, String.valueOf(cacheWaterfall.getInfoId()), cacheWaterfall.getPublisher().userId, String.valueOf(cacheWaterfall.getInfoId()), cacheWaterfall.getImage(), cacheWaterfall.getImageW(), cacheWaterfall.getImageH(), cacheWaterfall.getBufData().webLink, -1, cacheWaterfall.getPublisher().userId, false, cacheWaterfall.isSchoolTopic(false), cacheWaterfall.getBufData().activityId, "wxVideoList");
					return;
				}else{
					// Ball messages open ActCampusSpaceDetail with a title. Everything else opens
					// ActCommonDetail and logs E_13_1_1 once more, in addition to the event at the
					// top of this method.
					if(cacheWaterfall.isBallMessage()){
						intent.setClass(getContext(), ActCampusSpaceDetail.class);
					}else{
						StatisticsAgentUtil.onEvent(getContext(), "E_13_1_1");
						intent.setClass(getContext(), ActCommonDetail.class);
					}
					intent.putExtra("is_home_space", true);
					if (cacheWaterfall.isBallMessage()) {
						intent.putExtra("title", getContext().getString(R.string.message_boll));
					}
					LoochaNavigation.showDebugMessage(String.valueOf(cacheWaterfall.getInfoId()));
					CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
					cacheSpaceMessage.setMessage_id(String.valueOf(cacheWaterfall.getInfoId()));
					cacheSpaceMessage.setOwner_id(cacheWaterfall.ownerId);
					SpaceContent spaceContent = cacheSpaceMessage.getMessage_content();
					spaceContent.thumb_1_url = cacheWaterfall.getImage();
					spaceContent.setThumb_1_w(cacheWaterfall.getImageW());
					spaceContent.setThumb_1_h(cacheWaterfall.getImageH());
					intent.putExtra("cache_element", cacheSpaceMessage);
				}
				// These shared extras apply only to the branches that did not return: the source
				// tag, the waterfall id parsed to an int, and the news type as a string.
				intent.putExtra("_v_f", "wxVideoList");
				intent.putExtra("flowId", ConvertUtil.stringToInt(cacheWaterfall.getId()));
				intent.putExtra("code", String.valueOf(cacheWaterfall.getNewsType()));
				CampusActivityManager.launchIntent(getContext(), intent);
            }
		  }
    }

	@Override
	public boolean onLongClick(View v) {
		// The menu is built on the first long click and reused for later ones.
		if ( menuDialog == null ) {
			menuDialog = new AdminActionMenu();
		}
		return showLongClickMenu(v);
	}

	private boolean showLongClickMenu(View v) {
		CacheWaterfall cacheWaterfall = (CacheWaterfall) v.getTag(R.id.id_cache_data);
		// The menu opens only for a bound row, and only when the build is the ad version or the
		// waterfall's checkMenuOption allows it. Otherwise false is returned and the long click is
		// not consumed.
		if  (cacheWaterfall != null && (LoochaNavigation.isAdVersion() || cacheWaterfall.checkMenuOption())) {
			CacheUser user = cacheWaterfall.getPublisher();
			// The CacheSpaceMessage gets the publisher's id, avatar and name copied from the
			// waterfall's CacheUser. It is then sent, with the user and the message id, in the
			// intent the menu receives.
			CacheSpaceMessage message = new CacheSpaceMessage();
			message.setMessage_id(String.valueOf(cacheWaterfall.getInfoId()));
			message.setMessage_type(cacheWaterfall.getMessageType());
			message.setOwner_id(cacheWaterfall.ownerId);
			CachePublisher publisher = message.getPublisher();
			publisher.publisher_id = user.userId;
			publisher.publisher_avatar = user.avatar;
			publisher.publisher_name = user.name;
			Intent intent = new Intent();
			intent.putExtra("cache_element", message);
			intent.putExtra("cache_user", user);
			intent.putExtra("message_id", String.valueOf(cacheWaterfall.getInfoId()));
			// The type extra is the small-classify type that SmallClassify derives from the
			// message type, converted to a string.
			intent.putExtra("type", String.valueOf(SmallClassify.getSmallClassifyType(message.getMessage_type())));

			EnumSet<AdminAction> enumSet;
			// Non-news items get seven moderation actions, plus SCHOOLMATE_SELECT_TYPE when the
			// item is not a web message. News items get fromActions() called with no actions and a
			// null menu option in the show call.
			if (!cacheWaterfall.isNews()) {
				enumSet = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE, AdminAction.USER_FORBID,
						AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID, AdminAction.USER_VIEW,
						AdminAction.REMOVE_SPACE_FROM_HOME, AdminAction.SET_SPACE_TO_HOT);
				if (!cacheWaterfall.isWebMessage()) {
					enumSet.add(AdminAction.SCHOOLMATE_SELECT_TYPE);
				}
			} else {
				enumSet = AdminActionMenu.fromActions();
			}
			menuDialog.show(getContext(), cacheWaterfall.isNews() ? null : cacheWaterfall.getMenuOption(), enumSet, null, intent);
			return true;
		}
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The player manager tracks one current player across rows. It is released only when it is
		// this row's player, so detaching a row never stops playback in another row.
		if(videoPlayer!=null) {
			NiceVideoPlayer niceVideoPlayer = VideoPlayerManager.getInstance().getCurrentPlayer();
			if (niceVideoPlayer == videoPlayer) {
				VideoPlayerManager.getInstance().releaseCurrent();
			}
		}
	}
}
