/*
 * Feeds a RecyclerView with speak messages read from a cursor, picks a row layout for each
 * message, and splices advert rows into the same item list. setCursor swaps the cursor, then
 * either places hot adverts at once or marks them pending until setHotAdverts supplies the pool,
 * and may also request one extra ad placed at a server-configured position. Hot adverts are loaded
 * one at a time: each insertion attempt calls insertHotAdverts again, which asks for the next one
 * while at least 12 items lie past the last advert slot. Binding takes the message from getItem
 * and tags the clickable views with it under R.id.cache_element, so the holder's click, double-tap
 * and long-press handlers, the delete filter dialog and the admin menu can recover it. Music
 * playback state pushed through onStateChanged is stored in fields and handed to audio rows on
 * their next bind.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.ad.AdInfo;
import com.teltano.loochadroid.ad.AdInterface;
import com.teltano.loochadroid.ad.AdLoadListener;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.loochadroid.cachebean.CacheIngoreHotMessage;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SayMediaContent;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.view.AdvertGDTNativeView;
import com.teltano.loochadroid.campuscloud.appui.view.AlBabaAdvertView;
import com.teltano.loochadroid.campuscloud.mvp.service.HotMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.FilterMessage;
import com.teltano.loochadroid.model.server.campus.SayMedia;
import com.teltano.loochadroid.model.server.campus.SayPhoto;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.actions.CommandManager;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.CampusHomeFilterView;
import com.teltano.loochadroid.ui.view.CustomPureDialog;
import com.teltano.loochadroid.ui.view.InterceptableRelativeLayout;
import com.teltano.loochadroid.ui.view.MainPageRecommendView;
import com.teltano.loochadroid.ui.view.NineGridView;
import com.teltano.loochadroid.util.AdManager2;
import com.teltano.loochadroid.util.AtMentionUtils;
import com.teltano.loochadroid.util.AudioMessageController;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;
import com.teltano.mvp.presenter.IPresenter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

/**
 * List indices used with getItems() differ from adapter positions by one when a header view is
 * present, which is why each notifyItemInserted call below adds 1 in that case.
 */
public class AdapterRecommendInfoNew extends BaseCursorRecyclerViewAdapter implements MusicService.MusicStateChangeListener {

	/**
	 * Set only by showMessageMenu, to the message whose menu was last opened.
	 */
	CacheSpeakMessage selectedMessage;
    /**
     * Compared with 1 in showMessageMenu to decide whether top and essence toggles go into the
     * plain menu id list.
     */
    int role;
    /**
     * Held weakly so the adapter does not keep the presenter reachable; shouldShowDoubleTap skips
     * the request when get() returns null.
     */
    WeakReference<IPresenter> presenterRef;

	/**
	 * These three values come from onStateChanged and are passed unchanged to each audio player
	 * bind.
	 */
	protected MusicService.State musicState;
	protected MusicService.Locale musicLocale;
	protected CacheFile musicFile;
	/**
	 * Handed to each holder on bind; without it a click does nothing beyond advert reporting, and
	 * its showHotArea() decides whether status icons are shown.
	 */
	private AdapterRecommendInfo.OnMessageActionListener jumpListener;
	/**
	 * Row built for the ad requested with the fixed instance id 515; kept so a cache reload can
	 * put the same object back without a new request.
	 */
	private CacheSpeakMessage alibabaMessage;
	/**
	 * Told about third-party advert rows as they are bound.
	 */
	private AdvertCallback advertCallback;

	/**
	 * When set, message tags are shown and the admin menu switches to its hot and tag branches.
	 */
	private boolean showTag = false;
	/**
	 * Initial visibility of both delete buttons in every holder that has them.
	 */
	boolean canDelete = false;
	/**
	 * Written into each ignore record built by submitFilter; the value "100" changes whether the
	 * classify id is recorded there.
	 */
	String filterFlag = "";
	boolean showFromTag = true;
	/**
	 * Adds the cancel_hot flag to the admin menu intent and, with showTag, the hot-specific
	 * actions.
	 */
	boolean hotMode = false;
	LayoutInflater inflater;
	/**
	 * Pool that hot adverts are drawn from at random; replaced as a whole by setHotAdverts.
	 */
	private List<CacheHotAdvert> hotAdverts;
	/**
	 * Item index after which the next hot advert is placed: an insertion at index p moves it to p
	 * + 12, and setCursor resets it to 0 for non-cached data.
	 */
	private int lastAdvertPosition=0;
	/**
	 * True when setCursor found the advert pool empty; setHotAdverts consumes it and starts the
	 * insertion then.
	 */
	private boolean pendingAdvert = false;
	/**
	 * Set when the 515 ad callback inserts its row so a second success callback for the same load
	 * cannot add another; reset on each fresh load.
	 */
	private boolean alibabaInserted = false;
	/**
	 * Limits the show record and state upload in the 515 row bind to once per fresh load, although
	 * the row can be bound many times.
	 */
	private boolean alibabaShown = false;
	/**
	 * Selects which of the two fixed strings "8" or "18" goes into each advert report and track
	 * call.
	 */
	private boolean fromCampus = false;

	@Override
	public boolean onItemLongClick(CacheElement element, Integer position) {
		// The cast assumes the base adapter only hands over elements built by createElement.
		CacheSpeakMessage item = (CacheSpeakMessage) element;
        return showMessageMenu(item,position);
	}

	@Override
	public CacheElement createElement(Cursor cursor) {
		// Called by the base adapter to turn the current cursor row into a list element.
		return cursorToMessage(cursor);
	}


	/**
	 * Hot advert rows keyed by the getItems() index they were inserted at; kept across cache
	 * reloads so insertHotAdverts can put them back at the same indices.
	 */
	private SparseArray<CacheSpeakMessage> insertedAdverts;

	/**
	 * Uses the field defaults: canDelete false, an empty filterFlag and showFromTag true.
	 */
	public AdapterRecommendInfoNew(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);

		hotAdverts = new ArrayList<>();
		insertedAdverts = new SparseArray<>();

	}

	public AdapterRecommendInfoNew(
			Context context, boolean canDelete,
			String filterFlag, boolean showFromTag) {
		super(context);
		this.canDelete = canDelete;
		// filterFlag is later copied into ignore records and cache updates by submitFilter.
		this.filterFlag = filterFlag;
		this.showFromTag = showFromTag;

		inflater = LayoutInflater.from(context);

		hotAdverts = new ArrayList<>();
		insertedAdverts = new SparseArray<>();

	}

	/**
	 * Only changes the "8"/"18" value sent with advert reports.
	 */
	public void setFromCampus(boolean fromCampus) {
		this.fromCampus = fromCampus;
	}

	public void setJumpListener(AdapterRecommendInfo.OnMessageActionListener listener) {
		this.jumpListener = listener;
	}

    /**
     * A null list just empties the pool; advert rows already in the list stay where they are.
     */
    public void setHotAdverts(List<CacheHotAdvert> datas) {
        hotAdverts.clear();
        if (datas != null)
            hotAdverts.addAll(datas);
        // the cursor was bound before any advert was available: insert them now
        if(pendingAdvert){
            pendingAdvert = false;
            // With first set, stored adverts are put back before the count check decides on a new
            // request.
            insertHotAdverts(getItemCount(), true);
        }
    }

    /**
     * size is the current item count. With first set, stored adverts whose key still fits inside
     * the item list are re-added; in both cases lastAdvertPosition is raised to the largest stored
     * key, so new adverts start after the old ones.
     */
    private void insertHotAdverts(int size, boolean first){

        if (insertedAdverts.size() > 0) {
            // SparseArray walks its keys in ascending order, so each re-add happens before any
            // larger key is handled and that larger key still names the index it was recorded at.
            for (int i = 0; i < insertedAdverts.size(); i++) {
                int k = insertedAdverts.keyAt(i);
                if(first && k < getItems().size()){
                    getItems().add(k, insertedAdverts.get(k));
                }
                if(lastAdvertPosition < k){
                    lastAdvertPosition = k;
                }
            }
        }

        // one advert per 12 items after the last inserted one
        int advertCount = (size - lastAdvertPosition) / 12 > 0 ? (size - lastAdvertPosition) / 12: 0;

        // The count only decides whether to start: one advert is requested here and the chain
        // continues from insertAdvertItem. Example: 30 items with lastAdvertPosition 5 give 25 /
        // 12 = 2, so a load starts; 15 items give 10 / 12 = 0 and nothing is requested.
        if(advertCount>0){
            loadHotAdvert(false);
        }
    }

    /**
     * Does nothing on an empty pool. Otherwise picks one advert at random and builds a message row
     * from its server fields. retry marks a second attempt after a failed third-party load; a
     * failure on that retry ends the chain without another request.
     */
    private void loadHotAdvert(final boolean retry){
        if(hotAdverts !=null && hotAdverts.size()>0) {
            Random random = new Random();
            int index = random.nextInt(hotAdverts.size());
            final CacheHotAdvert advert = hotAdverts.get(index);
            // The advert id, turned into an int, selects the ad instance used for a third-party
            // load.
            int stringToInt = ConvertUtil.stringToInt(advert.id, 0);
            long current = System.currentTimeMillis();

            AdInterface ai = AdManager2.getInstance().getAdInstance(stringToInt);

            final CacheSpeakMessage message = new CacheSpeakMessage();
            // The request time doubles as the row id and as the request id given to loadAd, so
            // bind code can turn message.id back into that request id.
            message.id = String.valueOf(current);
            message.template = 4;
            message.title = advert.name;
            message.message = advert.desc;
            message.mediaContent = new SayMediaContent();
            message.status = 0;
            message.type = 0;

            // Wraps the advert image and its size as a one-photo media entry so the row reads it
            // like any message image.
            SayMedia media = new SayMedia();
            SayPhoto photo = new SayPhoto();
            media.type = 3;
            photo.src = advert.img;
            photo.srcH = advert.srcH;
            photo.srcW = advert.srcW;
            media.photos = new ArrayList<>();
            media.photos.add(photo);
            message.mediaContent.parserElement(media);
            message.name = advert.source;
            message.avatar = advert.logo;
            message.redirect = advert.redirect;
            message.msgId = advert.id;
            // The advert rows take their view type from these settings through getViewType, not
            // from template alone.
            message.setMtype(10, 3102);

			if(advert.type ==4){
				message.setSpaceOwnerId(3L);
			}else{
				message.setSpaceOwnerId(-1L);
			}


            // With an ad instance for this id the row waits for the third-party load and takes its
            // image, texts and icon from the result; without one it is inserted at once with the
            // server data.
            if (ai != null) {
                String adExtra = LoochaCookie.getReportAdvertServerAddress();
                ai.loadAd(context, current, 2, LocationInfo.getCachedLocation(), new AdLoadListener() {
                    @Override
                    public void onAdLoadSuccess(AdInfo info, long requestId) {
                        message.mediaContent.photo_1_url = info.adImgUrl;
                        message.title = info.message;
                        message.message = info.desc;
                        message.name = info.title;
                        message.avatar = info.iconUrl;
                        // advert.position is an offset from the last advert slot, not an absolute
                        // index.
                        insertAdvertItem(message, advert.position, retry);
                    }

                    @Override
                    public void onAdLoadFail(long requestId) {
                        // Only the first failure tries again, with a fresh random pick from the
                        // pool.
                        if (!retry) {
                            loadHotAdvert(true);
                        }
                    }
                }, adExtra);
            } else {
                insertAdvertItem(message, advert.position, retry);
            }
        }

    }

    /**
     * Places message at lastAdvertPosition + oriPosition when that index is below the item count,
     * records it, notifies the view and moves the mark 12 past it. Example: mark 0, oriPosition 3
     * and 40 items put the advert at index 3 and set the mark to 15; the trailing insertHotAdverts
     * call then sees (41 - 15) / 12 = 2 and requests the next one, which lands at 18.
     */
    private void insertAdvertItem(CacheSpeakMessage message, int oriPosition, boolean last){
        if(!last) {
            if (getItemCount() > (lastAdvertPosition + oriPosition)) {
                insertedAdverts.put(lastAdvertPosition + oriPosition, message);
                getItems().add(lastAdvertPosition + oriPosition, message);
                // With a header the adapter position is one more than the list index.
                if (getHeaderView() != null) {
                    notifyItemInserted(lastAdvertPosition + oriPosition + 1);
                } else {
                    notifyItemInserted(lastAdvertPosition + oriPosition);
                }
                lastAdvertPosition = lastAdvertPosition + oriPosition + 12;
            }
        }else{
			// On a retry the base is the value from getLastPosition() when it lies past the
			// current mark; otherwise the mark is used as in the first branch.
			int firstPastAdvert = getLastPosition();
            if(getItemCount() > (firstPastAdvert + oriPosition)){
                if(firstPastAdvert > lastAdvertPosition){
                    insertedAdverts.put(firstPastAdvert + oriPosition, message);
                    getItems().add(firstPastAdvert + oriPosition, message);
                    if (getHeaderView() != null) {
                        notifyItemInserted(firstPastAdvert + oriPosition + 1);
                    } else {
                        notifyItemInserted(firstPastAdvert + oriPosition);
                    }
                    lastAdvertPosition = firstPastAdvert + oriPosition + 12;
                }else{
                    if((lastAdvertPosition + oriPosition) < getItemCount()){
                        insertedAdverts.put(lastAdvertPosition + oriPosition, message);
                        getItems().add(lastAdvertPosition + oriPosition, message);
                        if (getHeaderView() != null) {
                            notifyItemInserted(lastAdvertPosition + oriPosition + 1);
                        } else {
                            notifyItemInserted(lastAdvertPosition + oriPosition);
                        }
                        lastAdvertPosition = lastAdvertPosition + oriPosition + 12;
                    }
                }
            }
        }

        // Runs whether or not an advert was placed, re-entering the chain with the new item count.
        insertHotAdverts(getItemCount(), false);

    }

    /**
     * fromCache puts the kept row back without a request or notify; otherwise the three 515 flags
     * are reset and a new ad is requested from the fixed instance id 515.
     */
    private void loadAlibabaAdvert(boolean fromCache) {
        if (fromCache) {
            if (alibabaMessage != null && !getItems().contains(alibabaMessage)) {
				// With alibabaPosition p the row goes to index p - 1 when the list has more than p
				// items, otherwise at the end. Example: p 5 and 20 items put it at index 4.
				if(getItems().size()>ServerSetting.getServerSetting().alibabaPosition){
					getItems().add(ServerSetting.getServerSetting().alibabaPosition - 1, alibabaMessage);
				}else{
					getItems().add(alibabaMessage);
				}
            }
        } else {
            alibabaShown = false;
            alibabaMessage = null;
            alibabaInserted = false;
            long current = System.currentTimeMillis();
            AdInterface ai = AdManager2.getInstance().getAdInstance(515);
            String adExtra = LoochaCookie.getReportAdvertServerAddress();
            ai.loadAd(context, current, 3, LocationInfo.getCachedLocation(), new AdLoadListener() {
                @Override
                public void onAdLoadSuccess(AdInfo info, long requestId) {
					final CacheSpeakMessage message = new CacheSpeakMessage();
					// message.id holds the callback's request id, which the bind code passes to
					// getAdInfo to fetch the loaded ad.
					message.id = String.valueOf(requestId);
					message.template = 4;
					message.msgId = String.valueOf(515);
					message.setSpaceOwnerId(3L);
					message.setMtype(10, 3102);
					// alibabaInserted keeps a repeated success callback from adding a second row
					// for the same load.
					if (!getItems().contains(alibabaMessage) && !alibabaInserted) {
						alibabaInserted = true;

						// Same placement rule as the cache path, but the view is notified here
						// because the row arrives after the list was bound.
						if(getItems().size()>ServerSetting.getServerSetting().alibabaPosition){
							getItems().add(ServerSetting.getServerSetting().alibabaPosition - 1, message);
							alibabaMessage = message;
							if (getHeaderView() != null) {
								notifyItemInserted(ServerSetting.getServerSetting().alibabaPosition - 1 + 1);
							} else {
								notifyItemInserted(ServerSetting.getServerSetting().alibabaPosition - 1);
							}
						}else{
							getItems().add(message);
							alibabaMessage = message;
							if (getHeaderView() != null) {
								// After the append the new row's list index is size - 1, or size
								// as an adapter position with a header; for example 3 items grow
								// to 4, giving 3 or 4.
								notifyItemInserted(getItems().size());
							} else {
								notifyItemInserted(getItems().size()-1);
							}
						}
					}
                }

                @Override
                public void onAdLoadFail(long requestId) {

                }
            }, adExtra);
        }
    }

    /**
     * Swaps first so the advert steps work on the new item list. A non-cached cursor drops all
     * stored advert slots; a cached one keeps them so insertHotAdverts can restore them.
     */
    public void setCursor(Cursor cursor, boolean fromCache) {
        super.swapCursor(cursor);
		if(!fromCache){
			lastAdvertPosition = 0;
			insertedAdverts.clear();
		}
		if(hotAdverts.size()>0){
            insertHotAdverts(getItemCount(), true);
        }else{
            // Picked up by setHotAdverts once the pool arrives.
            pendingAdvert = true;
        }
        // An alibabaPosition of 0 or below turns the extra ad off.
        if(ServerSetting.getServerSetting().alibabaPosition>0){
            loadAlibabaAdvert(fromCache);
        }
    }

    // maps a message template to one of the layout view types
    public int templateToViewType(int template, String classifyId) {
        int viewType;
        // Example: template 6 shares type 1 with template 2; an unlisted template falls back to
        // classifyId, giving 2 for "3003" or "0" and 4 otherwise.
        if(template ==1){
            viewType = 0;
        }else if(template ==2){
            viewType = 1;
        }else if(template ==5){
            viewType = 2;
        }else if(template ==4){
            viewType = 3;
        }else if(template ==3){
            viewType = 4;
        }else if(template ==6){
            viewType = 1;
        }else if(TextUtils.equals(classifyId, "3003") || TextUtils.equals(classifyId, "0")){
            viewType = 2;
        }else{
            viewType = 4;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType){
        View layout;
        RecyclerView.ViewHolder holder;
        // Types 1 and 2 inflate the same layout and differ only in binding; 7, 8 and 9 are views
        // built in code whose holders get no child lookups, and any unlisted value inflates the
        // classify layout.
        switch (viewType) {
            case 0:
                layout = inflater.inflate(com.teltano.loochadroid.college.R.layout.layout_schoolmate_topic, parent, false);
                break;
            case 1:
                layout = inflater.inflate(R.layout.layout_schoolmate_invitation, parent, false);
                break;
            case 2:
                layout = inflater.inflate(R.layout.layout_schoolmate_invitation, parent, false);
                break;
            case 3:
                layout = inflater.inflate(R.layout.layout_schoolmate_theme, parent, false);
                break;
            case 4:
                layout = inflater.inflate(R.layout.layout_schoolmate_test, parent, false);
                break;
            case 7:
                layout = new AdvertGDTNativeView(context);
                break;
			case 8:
				layout = new MainPageRecommendView(context);
				break;
			case 9:
				layout = new AlBabaAdvertView(context);
				break;
            default:
                layout = inflater.inflate(R.layout.layout_schoolmate_classify, parent, false);
                break;
        }
		// Each row root sends long presses to the adapter itself.
		layout.setOnLongClickListener(this);
        holder = new MessageViewHolder(layout, viewType);
        return holder;
    }


    /**
     * The case chosen from getViewType(position) has to match the type the holder was created
     * with, because each case reads only the fields that type's constructor branch filled.
     */
    @Override
	public void onBindDataViewHolder(RecyclerView.ViewHolder holder,
                                     int position) {

        CacheSpeakMessage message = (CacheSpeakMessage)getItem(position);
        int viewType = getViewType(position);

        MessageViewHolder messageViewHolder = (MessageViewHolder)holder;
        // Built only for the display name and the user id used in the admin check.
        CacheUser user = new CacheUser(message.userId,message.getName(),message.getAvatar());

        if(messageViewHolder.itemLayout != null) {
	        // Undoes the GONE set in onViewRecycled for holders that own an item layout.
	        messageViewHolder.itemLayout.setVisibility(View.VISIBLE);
        }

		// Set on each bind because holders are reused and the listener may have changed since
		// creation.
		messageViewHolder.setMessageListener(jumpListener);
        switch (viewType) {
            case 0:
                bindCommonViews(messageViewHolder, message);
                messageViewHolder.img1.load(message.getBigImgUrl());
                messageViewHolder.titleText.setText(message.getTitle());
                break;
            case 1:
            case 2:
                bindCommonViews(messageViewHolder, message);

                // Anonymous posts use a bundled avatar file, admin accounts a fixed drawable, and
                // other users the message's avatar URL.
                if (message.isAnonymous())
                    messageViewHolder.avatarImage.load(FileUtils.getOuterAssertsFilePath() + File.separator + "res/drawable/ic_face_avatar.png");
                else if(LoochaCookie.isAdminCampus(user.userId))
                    messageViewHolder.avatarImage.load(com.teltano.loochadroid.R.drawable.ic_launcher_admin);
                else
                    messageViewHolder.avatarImage.load(message.getAvatar());

				// The null check lets this shared case tolerate layouts without the school line.
				if(messageViewHolder.schoolText != null){
					if (TextUtils.isEmpty(message.getDesc()))
						messageViewHolder.schoolText.setVisibility(View.GONE);
					else {
						messageViewHolder.schoolText.setText(message.getDesc());
						messageViewHolder.schoolText.setVisibility(View.VISIBLE);
					}
				}
                messageViewHolder.nameText.setText(message.isAnonymous()?context.getResources().getString(R.string.anonymous):user.getDisplayName());
                // A verifyState of "2" shows the real-name icon.
                if (TextUtils.equals(message.verifyState, String.valueOf(2)))
                    messageViewHolder.realNameIcon.setVisibility(View.VISIBLE);
                else
                    messageViewHolder.realNameIcon.setVisibility(View.GONE);
                // The grid, player and audio views are hidden first so a reused holder does not
                // keep media from its previous message; only the branch below turns one of them
                // back on.
                messageViewHolder.imageGrid.setVisibility(View.GONE);
                messageViewHolder.lightPlayerView.setVisibility(View.GONE);
                messageViewHolder.audioPlayer.setAudioVisible(false);
                // Media type 5 is handled as a video played from getPlayUrl.
                if (message.getMediaType() == 5) {
                    String videoUrl = FileUtils.getDownloadUrlSimple(message.getPlayUrl());
                    if (!TextUtils.isEmpty(videoUrl)) {
                        messageViewHolder.lightPlayerView.setVisibility(View.VISIBLE);
                        // A local file URI gets its thumbnail decoded from the file synchronously
                        // during bind; other videos load the image at the video URL plus ".jpg".
                        if (message.isLocal() && "file".equals(Uri.parse(videoUrl).getScheme())) {
                            Bitmap bmp = ThumbnailUtils.createVideoThumbnail(Uri.parse(videoUrl).getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                            messageViewHolder.lightPlayerBg.setImageBitmap(bmp);
                        } else {
                            messageViewHolder.lightPlayerBg.load(videoUrl + ".jpg");
                        }
	                    // The thumbnail's tag lets its click handler find the message to play.
	                    messageViewHolder.lightPlayerBg.setTag(R.id.cache_element, message);
                    }
                } else {
                    if (message.getPhotoCount() > 0) {
                        messageViewHolder.imageGrid.setVisibility(View.VISIBLE);
						messageViewHolder.imageGrid.setData(message.getImgeUrls(), ConvertUtil.stringToInt(message.mediaContent.photo_1_w), ConvertUtil.stringToInt(message.mediaContent.photo_1_h), message.getPhotoCount(), message.getMessageId(),String.valueOf(message.getType()));
                    }
                    // Outside video mode a play URL binds the audio player; without one the player
                    // stays hidden.
                    if (message.getPlayUrl() != null) {
                        SyncFile playFile = new SyncFile();
                        playFile.uri = message.getPlayUrl();
                        // A media type of 0 is sent to the player as type 4; other types pass
                        // through.
                        playFile.type = String.valueOf(message.getMediaType() == 0 ? 4 : message.getMediaType());
                        playFile.name = message.getPlayName();
                        playFile.messageId = message.getMessageId();
                        playFile.local_uri = message.getPlayUrl();
                        playFile.file_id = message.getMessageId();
                        // Receives the last state from onStateChanged along with this row's file
                        // description.
                        messageViewHolder.audioPlayer.bind(message.getPlayName(), message.getDuration(), musicState, musicLocale, musicFile, playFile);
                    } else {
                        messageViewHolder.audioPlayer.setAudioVisible(false);
                    }
                }
                // Status icons exist only in the type 1 and 2 layouts, so this is called from this
                // case alone.
                bindStatusViews(messageViewHolder, message);

	            // The avatar's tag lets its click open the author's profile.
	            messageViewHolder.avatarImage.setTag(R.id.cache_element,message);
                break;
            case 3:
                // Advert rows: the report below is sent on each bind, so a row scrolled back into
                // view is reported again.
                messageViewHolder.img1.load(message.getBigImgUrl());
                messageViewHolder.titleText.setText(message.getTitle());
                // The callback fires only for third-party adverts whose id isSpecialAdId rejects,
                // and only when a callback has been set.
                if (!AdManager2.isSpecialAdId(message.getMessageId())) {
                    if(message.getMessageId() != null && message.isThirdAdvert() && advertCallback!=null)
                        advertCallback.onThirdAdvertShown(message.getMessageId());
                }
                AdManager2.getInstance().reportAdEvent(message.id, String.valueOf(position), "0", String.valueOf(fromCampus?"8":"18"), message.msgId, String.valueOf(0));
                break;
            case 4:
                // Same anonymous and admin avatar rules as case 1, but the anonymous image is a
                // drawable resource instead of a file.
                bindCommonViews(messageViewHolder, message);
                if (message.isAnonymous()){
                    messageViewHolder.avatarImage.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
                    messageViewHolder.nameText.setText(context.getResources().getString(R.string.anonymous));
                }else{
                    if(LoochaCookie.isAdminCampus(user.userId))
                        messageViewHolder.avatarImage.load(com.teltano.loochadroid.R.drawable.ic_launcher_admin);
                    else
                        messageViewHolder.avatarImage.load(message.getAvatar());
                    messageViewHolder.nameText.setText(user.getDisplayName());
                }
                messageViewHolder.realNameIcon.setVisibility(TextUtils.equals(message.verifyState, String.valueOf(2)) ? View.VISIBLE : View.GONE);
				messageViewHolder.schoolText.setVisibility(!TextUtils.isEmpty(message.getDesc())?View.VISIBLE:View.GONE);
				messageViewHolder.schoolText.setText(message.getDesc());
                messageViewHolder.img1.load(message.getBigImgUrl());
                // Type 3 swaps the love and read counts for the test count, hiding them with GONE,
                // unlike the default case.
                if (message.getType() == 3) {
                    messageViewHolder.loveCountText.setVisibility(View.GONE);
                    messageViewHolder.readCountText.setVisibility(View.GONE);
                    if (messageViewHolder.testCountText != null) {
                        messageViewHolder.testCountText.setVisibility(View.VISIBLE);
                        // A null or zero count leaves the text empty rather than showing 0.
                        if (message.testCount == null || message.testCount == 0)
                            messageViewHolder.testCountText.setText("");
                        else
                            messageViewHolder.testCountText.setText(String.valueOf(message.testCount));
                    }
                } else {
                    messageViewHolder.loveCountText.setVisibility(View.VISIBLE);
                    messageViewHolder.readCountText.setVisibility(View.VISIBLE);
                    if (messageViewHolder.testCountText != null)
                        messageViewHolder.testCountText.setVisibility(View.GONE);
                }
                break;
            case 7:
                // Holders of types 7 to 9 have no child fields, so binding goes through itemView;
                // message.id is turned back into the request id stored when the row was made.
                if (messageViewHolder.itemView instanceof AdvertGDTNativeView) {
                    ((AdvertGDTNativeView) messageViewHolder.itemView).viewType = getAdvertViewType();
                	((AdvertGDTNativeView) messageViewHolder.itemView).messageId = ConvertUtil.stringToLong(message.getMessageId());
					((AdvertGDTNativeView) messageViewHolder.itemView).setReportParams(String.valueOf(message.id),String.valueOf(fromCampus?"8":"18"),String.valueOf(position));
                    ((AdvertGDTNativeView) messageViewHolder.itemView).bindAd(message.msgId, ConvertUtil.stringToLong(message.id),message.getBigImgUrl(),message.redirect);
                }
				break;
            case 8:
            	if (messageViewHolder.itemView instanceof MainPageRecommendView)
            		((MainPageRecommendView) messageViewHolder.itemView).setData(message);
				break;
			case 9:
				// Looks the loaded ad up by the request id kept in message.id.
				if(messageViewHolder.itemView instanceof AlBabaAdvertView){
					AdInterface ai = AdManager2.getInstance().getAdInstance(515);
					long id = ConvertUtil.stringToLong(message.id);
					AdInfo adInfo = ai.getAdInfo(id);

					((AlBabaAdvertView) messageViewHolder.itemView).bindAd(adInfo, id);
					((AlBabaAdvertView)messageViewHolder.itemView).setTrackParams(String.valueOf(id),String.valueOf(ServerSetting.getServerSetting().alibabaPosition),String.valueOf(fromCampus?"8":"18"));

					// The show record and state upload run once per fresh ad load, while the view
					// binding above repeats on each bind.
					if(!alibabaShown){
						alibabaShown = true;
						ai.recordShow(messageViewHolder.itemView, id);
						ai.uploadState(message.id, String.valueOf(ServerSetting.getServerSetting().alibabaPosition), "0", String.valueOf(fromCampus ? "8" : "18"), String.valueOf(515), String.valueOf(4));
					}
				}
				break;
            default:
                // Unlisted types share the type 1 media handling but use the drawable anonymous
                // avatar and no status icons.
                bindCommonViews(messageViewHolder, message);
                if (message.isAnonymous()) {
                    messageViewHolder.avatarImage.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
                    messageViewHolder.nameText.setText(context.getResources().getString(R.string.anonymous));
                } else {
                    if(LoochaCookie.isAdminCampus(user.userId))
                        messageViewHolder.avatarImage.load(com.teltano.loochadroid.R.drawable.ic_launcher_admin);
                    else
                        messageViewHolder.avatarImage.load(message.getAvatar());
                    messageViewHolder.nameText.setText(user.getDisplayName());
                }
                messageViewHolder.imageGrid.setVisibility(View.GONE);
                messageViewHolder.lightPlayerView.setVisibility(View.GONE);
                messageViewHolder.audioPlayer.setAudioVisible(false);
                if (message.getMediaType() == 5) {
                    String videoUrl = FileUtils.getDownloadUrlSimple(message.getPlayUrl());
                    if (!TextUtils.isEmpty(videoUrl)) {
                        messageViewHolder.lightPlayerView.setVisibility(View.VISIBLE);
                        if (message.isLocal() && "file".equals(Uri.parse(videoUrl).getScheme())) {
                            Bitmap bmp = ThumbnailUtils.createVideoThumbnail(Uri.parse(videoUrl).getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                            messageViewHolder.lightPlayerBg.setImageBitmap(bmp);
                        } else {
                            messageViewHolder.lightPlayerBg.load(videoUrl + ".jpg");
                        }
	                    messageViewHolder.lightPlayerBg.setTag(R.id.cache_element, message);
                    }
                } else {
                    if(message.getPhotoCount() > 0){
                        messageViewHolder.imageGrid.setVisibility(View.VISIBLE);
	                    messageViewHolder.imageGrid.setData(message.getImgeUrls(), ConvertUtil.stringToInt(message.mediaContent.photo_1_w), ConvertUtil.stringToInt(message.mediaContent.photo_1_h), message.getPhotoCount(), message.getMessageId(),String.valueOf(message.getType()));
                    }
                    if (message.getPlayUrl() != null) {
                        SyncFile playFile = new SyncFile();
                        playFile.uri = message.getPlayUrl();
                        playFile.type = String.valueOf(message.getMediaType() == 0 ? 4 : message.getMediaType());
                        playFile.name = message.getPlayName();
                        playFile.messageId = message.getMessageId();
                        playFile.local_uri = message.getPlayUrl();
                        playFile.file_id = message.getMessageId();
                        messageViewHolder.audioPlayer.bind(message.getPlayName(), message.getDuration(), musicState, musicLocale, musicFile, playFile);
                    } else {
                        messageViewHolder.audioPlayer.setAudioVisible(false);
                    }
                }
                // INVISIBLE keeps the space of the hidden counts, unlike the GONE used in case 4.
                if (message.getType() == 3) {
                    messageViewHolder.loveCountText.setVisibility(View.INVISIBLE);
                    messageViewHolder.readCountText.setVisibility(View.INVISIBLE);
                    if (messageViewHolder.testCountText != null) {
                        messageViewHolder.testCountText.setVisibility(View.VISIBLE);
                        if (message.testCount == null || message.testCount == 0)
                            messageViewHolder.testCountText.setText("");
                        else
                            messageViewHolder.testCountText.setText(String.valueOf(message.testCount));
                    }
                } else {
                    messageViewHolder.loveCountText.setVisibility(View.VISIBLE);
                    messageViewHolder.readCountText.setVisibility(View.VISIBLE);
                    if (messageViewHolder.testCountText != null)
                        messageViewHolder.testCountText.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // The root tag is what onClick and shouldShowDoubleTap read back when the row itself is
        // tapped.
        messageViewHolder.itemView.setTag(R.id.cache_element,message);
    }

    /**
     * Fills the text, count and delete views looked up by initCommonViews; tagText is hidden first
     * so a reused holder loses an old tag.
     */
    private void bindCommonViews(MessageViewHolder messageViewHolder,
                                 CacheSpeakMessage message) {
        messageViewHolder.tagText.setVisibility(View.GONE);
        if (showTag && message.getTag() != null) {
            messageViewHolder.tagText.setVisibility(View.VISIBLE);
            messageViewHolder.tagText.setText(message.getTag());
        }
        messageViewHolder.tagText.setTag(R.id.cache_element, message);
        String text;
        // replaceAll treats its first argument as a regex; the "\n " replacement drops the space
        // after each newline.
        String title = message.getTitle().replaceAll(CommonTextUtils.NBSP, "");
        String content = message.getMessage().replaceAll("\n ", "\n").replaceAll(CommonTextUtils.NBSP, "");
        // Precedence groups this as (not 2 and not 3) or empty title, so only types 2 and 3 with a
        // non-empty title show the title. Example: type 2 with title "" shows the content.
        if (message.getType() != 2
                && message.getType() != 3
                || TextUtils.isEmpty(title)) {
            text = content;
        } else {
            text = title;
        }

        // Mentions are parsed first and the text replaced by their plain string, then
        // TextFormatUtil builds the final spans; when it returns null the text is still set but
        // the view is hidden.
        SpannableString spannableString = AtMentionUtils.parseMentions(text);
        if (spannableString != null)
            text = spannableString.toString();

        spannableString = TextFormatUtil.format(spannableString, text, context, true);
        if (spannableString != null) {
            messageViewHolder.msgText.setText(spannableString);
            messageViewHolder.msgText.setVisibility(View.VISIBLE);
        } else {
            messageViewHolder.msgText.setText(text == null ? "" : text);
            messageViewHolder.msgText.setVisibility(View.GONE);
        }

        // -1 shows the sending string and any other non-zero status the send failure string.
        if (message.status == 0) {
            messageViewHolder.timeText.setText(String.valueOf(message.getStatus()));
        } else if (message.status == -1) {
            messageViewHolder.timeText.setText(R.string.pm_sending);
        } else {
            messageViewHolder.timeText.setText(R.string.pm_send_fail);
        }


        // Null and zero counts both show as blank.
        if (message.getLoveCount() == null || message.getLoveCount() == 0) {
            messageViewHolder.loveCountText.setText("");
        } else {
            messageViewHolder.loveCountText.setText(String.valueOf(message.getLoveCount()));

        }

        if (message.getCommentCount() == null || message.getCommentCount() == 0) {
            messageViewHolder.commentCountText.setText("");
        } else {
            messageViewHolder.commentCountText.setText(String.valueOf(message.getCommentCount()));
        }

        if (message.getReadCount() == null || message.getReadCount() == 0) {
            messageViewHolder.readCountText.setText("");
        } else {
            messageViewHolder.readCountText.setText(String.valueOf(message.getReadCount()));
        }

        // On other users' messages the delete views carry the message; on the user's own messages
        // their tags are cleared, so onClick returns before acting.
        if (!TextUtils.equals(message.userId, LoochaCookie.getLoochaUserId())) {
            if (messageViewHolder.deleteButton != null) {
                messageViewHolder.deleteButton.setTag(R.id.cache_element, message);
                if (canDelete)
                    messageViewHolder.deleteButton.setVisibility(View.VISIBLE);
            }
            if (messageViewHolder.deleteFooterButton != null) {
                messageViewHolder.deleteFooterButton.setTag(R.id.cache_element, message);
            }
        } else {
            messageViewHolder.deleteButton.setVisibility(View.GONE);
            messageViewHolder.deleteButton.setTag(R.id.cache_element, null);
            messageViewHolder.deleteFooterButton.setTag(R.id.cache_element, null);
        }
        messageViewHolder.itemLayout.setTag(R.id.cache_element, message);
    }

    /**
     * Only type 1 and 2 holders have postStatusLayout. Inside ActNewMain the layout's visibility
     * is left as it was.
     */
    private void bindStatusViews(MessageViewHolder messageViewHolder, CacheSpeakMessage cacheSpeakMessage) {

        if (messageViewHolder.postStatusLayout != null) {
            if (jumpListener == null || jumpListener.showHotArea()) {
                if (!(context instanceof ActNewMain)) {
                    messageViewHolder.postStatusLayout.setVisibility(View.VISIBLE);
                    messageViewHolder.hotIcon.setVisibility(View.GONE);
                    if (cacheSpeakMessage.isMaster())
                        messageViewHolder.ownerIcon.setVisibility(View.VISIBLE);
                    else
                        messageViewHolder.ownerIcon.setVisibility(View.GONE);

                    if (cacheSpeakMessage.isTop())
                        messageViewHolder.dingIcon.setVisibility(View.VISIBLE);
                    else
                        messageViewHolder.dingIcon.setVisibility(View.GONE);

                    if (cacheSpeakMessage.isHot())
                        messageViewHolder.jingIcon.setVisibility(View.VISIBLE);
                    else
                        messageViewHolder.jingIcon.setVisibility(View.GONE);

                }
            } else {
                messageViewHolder.postStatusLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Which fields are set depends on viewType; the rest stay null, which onViewRecycled and parts
     * of the bind check before use.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, InterceptableRelativeLayout.InterceptListener {
        public CropLoadableImageView avatarImage;
        public TextView tagText;
        public SimpleLoadableImageView img1;
        public TextView nameText;
        public TextView titleText;
        public TextView msgText;
        public TextView timeText;
        public TextView loveCountText;
        public TextView commentCountText;
        public TextView readCountText;
        public ImageView deleteButton;
        public ImageView deleteFooterButton;
        public InterceptableRelativeLayout itemLayout;
        public AudioMessageController audioPlayer;
        public View lightPlayerView;
        public SimpleLoadableImageView lightPlayerBg;
        public NineGridView imageGrid;
        public TextView schoolText;
        public ImageView realNameIcon;
        public TextView testCountText;
        public View postStatusLayout;
        public ImageView jingIcon;
        public ImageView dingIcon;
        public ImageView hotIcon;
        public ImageView ownerIcon;
        /**
         * Replaced on each bind by the adapter's current jumpListener.
         */
        private AdapterRecommendInfo.OnMessageActionListener messageListener;

        public void setMessageListener(AdapterRecommendInfo.OnMessageActionListener messageListener) {
            this.messageListener = messageListener;
        }

        /**
         * Each branch looks up only the views its layout has; types 7, 8 and 9 look up nothing.
         */
        public MessageViewHolder(final View v, int viewType) {
            super(v);
            switch (viewType) {
                case 0:
                    initCommonViews(this, v, this);
                    img1 = (SimpleLoadableImageView) v.findViewById(R.id.id_img_1);
                    break;
                case 1:
                case 2:
                    // Created before initCommonViews so the audio controller gets the raw row
                    // view.
                    audioPlayer = new AudioMessageController(v.getContext(), v);
                    initCommonViews(this, v, this);
                    lightPlayerView = v.findViewById(R.id.id_light_player);
                    lightPlayerBg = (SimpleLoadableImageView) v.findViewById(R.id.id_light_player_bg);
                    schoolText = (TextView) v.findViewById(R.id.id_school);
                    realNameIcon = (ImageView) v.findViewById(R.id.id_real_name);
                    imageGrid = (NineGridView) v.findViewById(R.id.id_schoolmate_imgs);
                    imageGrid.setExtraMargin(ConvertUtil.convertDpToPixel(30));
                    nameText = (TextView) v.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
                    postStatusLayout = v.findViewById(R.id.id_post_status_layout);
                    jingIcon = (ImageView) v.findViewById(R.id.id_post_jing);
                    dingIcon = (ImageView) v.findViewById(R.id.id_post_ding);
                    hotIcon = (ImageView) v.findViewById(R.id.id_post_hot);
                    ownerIcon = (ImageView) v.findViewById(R.id.id_post_owner);
                    avatarImage.setOnClickListener(this);
                    lightPlayerBg.setOnClickListener(this);
                    break;
                case 3:
                    img1 = (SimpleLoadableImageView) v.findViewById(R.id.id_img_1);
                    titleText = (TextView) v.findViewById(R.id.id_schoolmate_title);
                    break;
                case 4:
                    img1 = (SimpleLoadableImageView) v.findViewById(R.id.id_img_1);
                    nameText = (TextView) v.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
                    realNameIcon = (ImageView) v.findViewById(R.id.id_real_name);
	                schoolText = (TextView) v.findViewById(R.id.id_school);
                    initCommonViews(this, v, this);
                    testCountText = (TextView) v.findViewById(R.id.id_schoolmate_test_count);
                    break;
                case 7:
				case 8:
				case 9:
                    break;
                default:
                    audioPlayer = new AudioMessageController(v.getContext(), v);
                    lightPlayerView = v.findViewById(R.id.id_light_player);
                    lightPlayerBg = (SimpleLoadableImageView) v.findViewById(R.id.id_light_player_bg);
                    imageGrid = (NineGridView) v.findViewById(R.id.id_schoolmate_imgs);
                    imageGrid.setExtraMargin(ConvertUtil.convertDpToPixel(30));
                    nameText = (TextView) v.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
                    initCommonViews(this, v, this);
                    lightPlayerBg.setOnClickListener(this);
                    break;
            }
	        // Only types 1, 2 and unlisted types create a grid.
	        if(imageGrid != null) {
				imageGrid.setUseInRecycleView(true);
			}
            // The root click also goes to onClick; the tag set at the end of bind lets it resolve
            // the message.
            v.setOnClickListener(this);
        }

        /**
         * Looks up the views shared by most layouts; the delete buttons start visible only when
         * canDelete is set, and bindCommonViews may hide them later.
         */
        private void initCommonViews(MessageViewHolder messageViewHolder, View v, View.OnClickListener listener){
            messageViewHolder.itemLayout = (InterceptableRelativeLayout) v.findViewById(R.id.id_schoolmate_item_layout);
            // The holder receives the layout's single-tap, double-tap and long-press callbacks
            // below.
            messageViewHolder.itemLayout.setInterceptListener(this);
            messageViewHolder.avatarImage = (CropLoadableImageView) v.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
            messageViewHolder.tagText = (TextView)v.findViewById(R.id.id_tag);
            messageViewHolder.tagText.setOnClickListener(listener);
            messageViewHolder.titleText = (TextView)v.findViewById(R.id.id_schoolmate_title);
            messageViewHolder.msgText = (TextView) v.findViewById(R.id.id_schoolmate_msg);
            messageViewHolder.msgText.setLinkTextColor(Color.parseColor("#02b8cd"));
            messageViewHolder.timeText = (TextView) v.findViewById(com.teltano.loochashareutil.R.id.id_time);
            messageViewHolder.loveCountText = (TextView) v.findViewById(R.id.id_schoolmate_love_count);
            messageViewHolder.commentCountText = (TextView) v.findViewById(R.id.id_schoolmate_comment_count);
            messageViewHolder.readCountText = (TextView) v.findViewById(R.id.id_schoolmate_read_count);
            messageViewHolder.deleteButton = (ImageView) v.findViewById(R.id.id_delete);
            messageViewHolder.deleteButton.setOnClickListener(listener);
            messageViewHolder.deleteButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);
            messageViewHolder.deleteFooterButton = (ImageView) v.findViewById(R.id.id_delete_hide_footer);
            messageViewHolder.deleteFooterButton.setOnClickListener(listener);
            messageViewHolder.deleteFooterButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        }

	    /**
	     * Returns true only when the message is not an advert and a LoaderPresenter is still
	     * alive, after asking it to load this message through SpeakMessageService. The view must
	     * carry a message tag, since it is used without a null check.
	     */
	    @Override
	    public boolean shouldShowDoubleTap(View v) {

		    boolean consumed = false;
		    CacheSpeakMessage cacheSpeakMessage = (CacheSpeakMessage) v.getTag(R.id.cache_element);
		    if(!cacheSpeakMessage.isAdvert()) {
			    IPresenter presenter = presenterRef != null ? presenterRef.get() : null ;
			    if(presenter instanceof LoaderPresenter) {
				    LoaderPresenter loaderPresenter = (LoaderPresenter) presenter;
				    loaderPresenter.requestData(cacheSpeakMessage.getMessageId(),false,SpeakMessageService.class);
				    consumed = true;

			    }
		    }


		    return consumed;
	    }

	    /**
	     * A single tap takes the same path as a normal click.
	     */
	    @Override
	    public void onSingleTap(View v) {
		    onClick(v);
	    }

	    /**
	     * Long presses on the intercepting layout reach the adapter's own long-click handling.
	     */
	    @Override
	    public void onLongPressView(View v) {
			AdapterRecommendInfoNew.this.onLongClick(v);
	    }

        /**
         * Advert reporting runs before the null checks, so first-party advert clicks are reported
         * even without a listener; the reported index is the message's place in getItems().
         */
        @Override
        public void onClick(View v) {
            CacheSpeakMessage message = (CacheSpeakMessage) v.getTag(R.id.cache_element);

            if(message != null && message.isAdvert() && !message.isThirdAdvert()) {
                AdManager2.getInstance().reportAdEvent(message.id, String.valueOf(getItems().indexOf(message)), "1", String.valueOf(fromCampus ? "8" : "18"), message.msgId, String.valueOf(0));
            }
            if (message == null || messageListener == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.id_head_layout:
                case R.id.id_schoolmate_item_layout:
                    // Status 0 opens the detail; any other status offers to resend the failed job.
                    if (message.status == 0) {
                        if (context instanceof ActNewMain)
                            StatisticsAgentUtil.onEvent(context, "E_13_1_1");
                        else
                            StatisticsAgentUtil.onEvent(context, "E_36_1_1");
                        messageListener.jumpToDetail(message);
                    } else {
                        // Captured before the dialog so its button uses the id of this click.
                        final long jobId = message.fail_job_id;
                        CustomDialog dialog = new CustomDialog.Builder(context).setTextContentRes(R.string.str_resend_again).setPositiveButtonRes(com.teltano.loochashareutil.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface di, int which) {
                                CommandManager manager = CommandManager.getInstance(context);
                                Intent intent = new Intent();
                                intent.putExtra("task_id", jobId);
                                manager.execute(R.string.menu_speak_message_resend, intent, context, null);
                                di.dismiss();
                            }
                        }).setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel, null).build();
                        dialog.show();
                    }
                    break;
                case com.teltano.loochadroid.vr.R.id.id_avatar:
                    StatisticsAgentUtil.onEvent(context, "E_36_1_5");
                    messageListener.jumpToUserProfile(message);
                    break;
                case R.id.id_tag:
                    StatisticsAgentUtil.onEvent(context, "E_36_1_2");
                    messageListener.jumpToHead(message);
                    break;
                case R.id.id_delete:
                case R.id.id_delete_hide_footer:
                    // Filtering needs a login; otherwise the login page opens.
                    if (LoochaCookie.isLoggedIn()) {
                        showFilterDialog(message);
                    } else {
                        CampusActivityManager.startLoginPage(context);
                    }
                    break;
                case R.id.id_light_player_bg:
                    // Same URL conversion as the bind uses for the thumbnail.
                    String videoUrl = FileUtils.getDownloadUrlSimple(message.getPlayUrl());
                    if (!TextUtils.isEmpty(videoUrl))
                        GalleryLauncher.playVideo(context, Uri.parse(videoUrl), message.getBigImgUrl(), false);
                    break;
            }
        }
    }

    /**
     * Shows nothing when the server setting holds no filter reasons. Anonymous posts pass "0" in
     * place of the user id.
     */
    private void showFilterDialog(CacheSpeakMessage message) {
        String reasons = ServerSetting.getServerSetting().filterMessage;
        if (!TextUtils.isEmpty(reasons)) {
            final CampusHomeFilterView filterView = new CampusHomeFilterView(context);
            // The from-tag option appears only when it is enabled and the message has a tag.
            filterView.setShowFromTag(showFromTag && !TextUtils.isEmpty(message.getTag()));
            filterView.bindData(reasons, message.getName(), message.getTag(), message.isAnonymous() ? "0" : message.userId, message.getClassifyId(), message.getMessageId());
            final CustomPureDialog dialog = new CustomPureDialog.Builder(context)
                    .addContent(filterView).create();
            // The complete button submits before dismissing, and submitFilter reads the choices
            // from the view.
            filterView.findViewById(R.id.id_complete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitFilter(filterView);
                    dialog.dismiss();
                }
            });
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    /**
     * Runs on the background executor. Local cache updates for a matched classify and user come
     * first, then the ignore record, then the server filter call when reasons were picked, and
     * finally the message is cleared from the cache.
     */
    private void submitFilter(final CampusHomeFilterView filterView) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String reasons = filterView.getSelectItem();
                CacheIngoreHotMessage cacheIngoreHotMessage = new CacheIngoreHotMessage();
                cacheIngoreHotMessage.setMsgId(filterView.getMessageId());
                cacheIngoreHotMessage.setFlag(filterFlag);
				FilterMessage message = new FilterMessage();
                if (filterView.isClassifyMatched()) {
	                message.filterClassifyId = ConvertUtil.stringToLong(filterView.getClassifyId());
                    ProcessorFactory.getProcessor(SpeakMessageService.class).updateSpeakCache(filterView.getClassifyId(), filterFlag);
                }
                // The classify id goes into the ignore record when it matched, or whenever
                // filterFlag is not "100".
                if (filterView.isClassifyMatched() || !TextUtils.equals(filterFlag, "100")) {
                    cacheIngoreHotMessage.setClassify_id(filterView.getClassifyId());
                }
                if (filterView.isUserMatched()) {
	                message.filterUserId = ConvertUtil.stringToLong(filterView.getUser_Id());
	                ProcessorFactory.getProcessor(SpeakMessageService.class).updateSpeakMessage(filterView.getUser_Id(), filterFlag, filterView.getClassifyId());
                    cacheIngoreHotMessage.setUser_Id(filterView.getUser_Id());
                }
                ProcessorFactory.getProcessor(HotMessageService.class).addIgnored(cacheIngoreHotMessage);
                if (!TextUtils.isEmpty(reasons)) {
	                message.mid = ConvertUtil.stringToLong(filterView.getMessageId());
	                message.mUserId = ConvertUtil.stringToLong(filterView.getUser_Id());
	                message.reason = reasons;
                    // A failed server call is only printed, so the cache clear below still runs.
                    try {
                        ProcessorFactory.getProcessor(SpeakMessageService.class).filterSpeakMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ProcessorFactory.getProcessor(SpeakMessageService.class).clearSpeakMessages(filterView.getMessageId());
            }
        });
    }



	/**
	 * Stores the state and rebinds all rows, since any audio row might show the file that changed.
	 */
	@Override
	public void onStateChanged(MusicService.State newState, MusicService.Locale musicLocale, CacheFile file) {
		this.musicState = newState;
		this.musicLocale = musicLocale;
		this.musicFile = file;
		this.notifyDataSetChanged();
	}

	/**
	 * Builds a fresh message from the row the cursor is on; the cursor's position is left
	 * unchanged here.
	 */
	public CacheSpeakMessage cursorToMessage(Cursor cursor) {
        CacheSpeakMessage message = new CacheSpeakMessage();
        message.fromCursor(cursor);
        return message;
    }

	/**
	 * Gives the base adapter the same type the bind uses, keeping creation and binding in step.
	 */
	@Override
	public int getDefaultViewType(int position) {
		return getViewType(position);
	}
    public void setRole(int role) {
        this.role = role;
    }
    public void setShowTag(boolean showTag) {
		this.showTag = showTag;
	}

	public void setHotMode(boolean hotMode) {
		this.hotMode = hotMode;
	}

	/**
	 * Advert and recommend checks come before the template, so a GDT advert row gets type 7
	 * whatever its template.
	 */
	public int getViewType(int position) {
	    CacheSpeakMessage entry = (CacheSpeakMessage)getItem(position);
        int viewType = 0;
	    if (entry.isYouGDTAdvertise())
            viewType = 7;
		else if(entry.isALBABAAdvertise())
			viewType = 9;
		else if(entry.isRecommendList())
			viewType = 8;
        else
            viewType = templateToViewType(entry.getTemplate(), entry.getClassifyId());
        return viewType;
    }

	/**
	 * Not an adapter view type: the value is set on AdvertGDTNativeView.viewType, 7 inside
	 * ActNewMain and 8 elsewhere.
	 */
	private int getAdvertViewType() {
		return  context instanceof ActNewMain ? 7 : 8;
	}

    /**
     * Stored weakly; see presenterRef.
     */
    public void setPresenter(LoaderPresenter presenter) {
        this.presenterRef = new WeakReference<IPresenter>(presenter);
    }

	/**
	 * Frees loaded images and hides itemLayout, which onBindDataViewHolder makes visible again;
	 * the null checks cover holder types without these views.
	 */
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		if(holder instanceof MessageViewHolder) {
			if (((MessageViewHolder) holder).img1 != null) {
				((MessageViewHolder) holder).img1.recycle();
			}
			if (((MessageViewHolder) holder).avatarImage != null) {
				((MessageViewHolder) holder).avatarImage.recycle();
			}
			if (((MessageViewHolder) holder).imageGrid != null) {
				((MessageViewHolder) holder).imageGrid.recycleChildren();
			}
			if (((MessageViewHolder) holder).itemLayout != null) {
				((MessageViewHolder) holder).itemLayout.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Returns true in every branch, so the long press is consumed even when no menu opens, as for
     * recommend lists and adverts.
     */
    public boolean showMessageMenu(CacheSpeakMessage item,Integer index){
        if (item.isRecommendList() || item.isAdvert()) {
			return true;
        }
        selectedMessage = item;
        ArrayList<Integer> menuids = new ArrayList<Integer>();
        if (item.status == -1) {
            // still sending: no menu
        } else if (item.status == 1 || item.status == -2) {
            menuids.add(R.string.menu_speak_message_resend);
            menuids.add(R.string.menu_speak_message_delete);

            // Failed sends get resend and delete, with the failed job id passed as task_id.
            Intent intent = new Intent();
            intent.putExtra("task_id", item.fail_job_id);
            AdminActionMenu.showMenu(context, menuids, null, null,intent);
        } else {
            // role 1 outside the ad version adds top and essence toggles as plain menu ids, unless
            // showTag is set; each toggle shows the remove entry when the flag is already 1.
            if (role == 1 && !LoochaNavigation.isAdVersion()) {

                if(!showTag) {
                    if (item.top == 1)
                        menuids.add(R.string.str_manager_set_theme_top_remove);
                    else
                        menuids.add(R.string.str_manager_set_theme_top);

                    if (item.hot == 1)
                        menuids.add(R.string.str_manager_set_theme_essence_remove);
                    else
                        menuids.add(R.string.str_manager_set_theme_essence);
                }
            }
            // fromActions may return null, which each later use checks.
            EnumSet<AdminAction> actions = AdminActionMenu.fromActions(
                    AdminAction.SCHOOLMATE_CHANGE_TYPE,
                    AdminAction.SCHOOLMATE_HEAVY_STICK,
                    AdminAction.USER_FORBID,
                    AdminAction.ACCOUNT_FORBID,
                    AdminAction.FUNCTION_FORBID,
                    AdminAction.SPACE_DELETE
            );
            // In the ad version the same toggles are added as admin actions instead.
            if(actions!=null && LoochaNavigation.isAdVersion() && !showTag){
                if (item.top == 1)
                    actions.add(AdminAction.SET_THEME_TOP_REMOVE);
                else
                    actions.add(AdminAction.SET_THEME_TOP);

                if (item.hot == 1)
                    actions.add(AdminAction.SET_THEME_ESSENCE_REMOVE);
                else
                    actions.add(AdminAction.SET_THEME_ESSENCE);
            }
            if(showTag && hotMode) {
                if(actions!=null) {
                    // Classify -1, 3003 or 0, or an empty tag, gets DELETE_SPACE_TO_HOT; other
                    // tagged posts get essence removal.
                    if (TextUtils.equals(item.getClassifyId(), String.valueOf(-1)) || TextUtils.equals(item.getClassifyId(), String.valueOf(3003)) || TextUtils.equals(item.getClassifyId(), String.valueOf(0)) || TextUtils.isEmpty(item.getTag()))
                        actions.add(AdminAction.DELETE_SPACE_TO_HOT);
                    else
                        actions.add(AdminAction.SET_THEME_ESSENCE_REMOVE);
                }
            }
            // The menu receives the message itself and, in hot mode, a cancel_hot flag.
            Intent intent = new Intent();
            intent.putExtra("cache_element", item);
            if (hotMode)
                intent.putExtra("cancel_hot", true);
            AdminActionMenu.showMenu(context, menuids, actions, null, intent);
        }
        return true;
    }

    public void setAdvertCallback(AdvertCallback advertCallback) {
        this.advertCallback = advertCallback;
    }

    /**
     * Told the message id each time a third-party advert row is bound as type 3.
     */
    public interface AdvertCallback{
        void onThirdAdvertShown(String id);
    }
}
