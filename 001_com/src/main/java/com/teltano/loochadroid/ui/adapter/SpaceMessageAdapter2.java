/*
 * Extends the space message list with one inline advertisement and two extra item kinds bound
 * here: type 5 shows a changed avatar and type 6 shows a created or joined group. When the server
 * setting alibabaPosition is positive, each cursor swap either puts back the ad already loaded or
 * discards it and requests a new one from ad instance 515. A loaded ad becomes a CacheSpaceMessage
 * placed at index alibabaPosition - 1 of the item list, or at the end if the list is too short. Ad
 * items get view type 7, their own holder and a show report that is sent only once.
 */
package com.teltano.loochadroid.ui.adapter;

import com.teltano.loochadroid.LoochaCookie;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.ad.AdInfo;
import com.teltano.loochadroid.ad.AdInterface;
import com.teltano.loochadroid.ad.AdLoadListener;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.appui.view.AlBabaAdvertView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.AvatarPicture;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.util.AdManager2;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.mvp.presenter.IPresenter;

public class SpaceMessageAdapter2 extends SpaceMessageAdapter3 {

	/**
	 * The ad item currently held, or null while none is loaded. It is kept across cursor swaps
	 * that only add rows.
	 */
	private CacheSpaceMessage		adMessage;
	/**
	 * Set once the current load has inserted its ad, so a load inserts at most one item.
	 */
	private boolean					adInserted	= false;
	/**
	 * Set on the first bind of the current ad, so its show is recorded and reported only once per
	 * load.
	 */
	private boolean					adShown		= false;

	public SpaceMessageAdapter2(Context context, IPresenter currentPresenter) {
		super(context, currentPresenter);
	}

	@Override
	public void swapCursor(Cursor cursor) {
		// This is read before super.swapCursor, so getDataCount still reflects the old cursor. A
		// cursor with more rows while an ad is held keeps that ad. Anything else, including a null
		// or smaller cursor, starts a fresh ad load.
		boolean insertNewAd = (cursor != null && cursor.getCount() > this.getDataCount() && adMessage != null);
		super.swapCursor(cursor);
		if (ServerSetting.getServerSetting().alibabaPosition > 0) {
			updateAd(insertNewAd);
		}
	}

	/**
	 * Lets the caller choose directly: true keeps the held ad, false loads a new one.
	 */
	public void setCursorWithAd(Cursor cursor, boolean needUpdateAd) {
		super.swapCursor(cursor);
		if (ServerSetting.getServerSetting().alibabaPosition > 0) {
			updateAd(needUpdateAd);
		}
	}

	private void updateAd(boolean needUpdateAd) {
		if (needUpdateAd) {
			// The held ad is put back unless the rebuilt list already contains it. Example:
			// alibabaPosition 3 with 10 items puts it at index 2; with 3 or fewer items it is
			// appended.
			if (adMessage != null && !getItems().contains(adMessage)) {
				// 填补位置
				if (getItems().size() > ServerSetting.getServerSetting().alibabaPosition) {
					getItems().add(ServerSetting.getServerSetting().alibabaPosition - 1, adMessage);
				} else {
					getItems().add(adMessage);
				}
			}
		} else {
			// Clearing all three fields lets the new ad be inserted and report its show again.
			adShown = false;
			adMessage = null;
			adInserted = false;
			// campusId here is the current time in milliseconds.
			long campusId = System.currentTimeMillis();
			AdInterface instance = AdManager2.getInstance().getAdInstance(515);
			String deviceId = LoochaCookie.getDeviceId();
			instance.loadAd(context, campusId, 3, LocationInfo.getCachedLocation(), new AdLoadListener() {

				@Override
				public void onAdLoadSuccess(AdInfo info, long channelId) {
					CacheSpaceMessage message = new CacheSpaceMessage();
					// The channel id is stored as the message id, so bindAdItem can parse it back
					// and look up the cached AdInfo.
					message.setMessage_id(String.valueOf(channelId));
					message.setMessage_type(-1027);
					// adMessage was cleared before the load, so the adInserted flag is what
					// decides whether this load already placed its ad.
					if (!getItems().contains(adMessage) && !adInserted) {
						adInserted = true;
						// 填补位置
						if (getItems().size() > ServerSetting.getServerSetting().alibabaPosition) {
							getItems().add(ServerSetting.getServerSetting().alibabaPosition - 1, message);
							if (getHeaderView() != null) {
								// Adapter positions count the header, so the insert is reported
								// one slot later: alibabaPosition 3 inserts at list index 2 and
								// notifies position 3.
								notifyItemInserted(ServerSetting.getServerSetting().alibabaPosition - 1 + 1);
							} else {
								notifyItemInserted(ServerSetting.getServerSetting().alibabaPosition - 1);
							}
						} else {
							getItems().add(message);
							if (getHeaderView() != null) {
								// After appending, the ad is at list index size - 1, which is
								// adapter position size when a header comes first.
								notifyItemInserted(getItems().size());
							} else {
								notifyItemInserted(getItems().size() - 1);
							}
						}
						adMessage = message;
					}
				}

				@Override
				public void onAdLoadFail(long channelId) {

				}
			}, deviceId);
		}
	}

	@Override
	public int getDefaultViewType(int i) {
		// Ads are checked first and always get type 7. Space type 6 maps only message types 512
		// and 513, to 5 and 6; every other item falls back to the parent's mapping.
		CacheSpaceMessage item = (CacheSpaceMessage) getItem(i);
		// 广告
		if (item.isAlbabaAdvert()) {
			return 7;
		}
		if (6 == item.getSpace_type()) {
			if (512 == item.getMessage_type()) {
				return 5;
			}
			if (513 == item.getMessage_type()) {
				return 6;
			}
		}
		return super.getDefaultViewType(i);
	}

	@Override
	public View inflateItemView(int viewType, ViewGroup viewGroup) {
		View view;
		switch (viewType) {
			case 5:
			case 6: {
				view = inflater.inflate(R.layout.layout_recycler_space_new_avatar_item, viewGroup, false);
				break;
			}
			case 7: {
				// The ad layout is inflated without a parent, so it gets no layout params from the
				// list.
				view = inflater.inflate(R.layout.layout_video_item_albaba, null, false);
				break;
			}
			default:
				view = super.inflateItemView(viewType, viewGroup);
				break;
		}
		return view;
	}

	class AdViewHolder extends RecyclerView.ViewHolder {
		AlBabaAdvertView	adView;

		public AdViewHolder(View view) {
			super(view);
			adView = (AlBabaAdvertView) view.findViewById(R.id.id_albaba_advert);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		if (viewType == 7) {
			// Ad rows get no long-click listener. All other types are long-clickable through this
			// adapter and use the parent's MessageViewHolder.
			viewHolder = new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_video_item_albaba, null));
		} else {
			View itemView = inflateItemView(viewType, parent);
			itemView.setOnLongClickListener(this);
			viewHolder = new SpaceMessageAdapter3.MessageViewHolder(context, itemView, viewType, presenter, selfSpace);
		}
		return viewHolder;
	}

	@Override
	public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The item is looked up by the holder's data position, while the parent still receives the
		// raw position.
		int itemPosition = getDataPosition(holder);
		int type = getDefaultViewType(itemPosition);
		if (type == 7) {
			CacheSpaceMessage cacheSpaceMessage = (CacheSpaceMessage) getItem(itemPosition);
			if (null != cacheSpaceMessage) {
				bindAdItem(holder, cacheSpaceMessage);
			}
		} else {
			super.onBindDataViewHolder(holder, position);
		}

	}

	@Override
	public void bindByType(int viewType, SpaceMessageAdapter3.MessageViewHolder holder, CacheSpaceMessage item) {
		switch (viewType) {
			case 5: {
				bindNormalItem(holder, item);
				break;
			}
			case 6: {
				bindDoubleItem(holder, item);
				break;
			}
			default:
				super.bindByType(viewType, holder, item);
				break;
		}
	}

	private void bindAdItem(RecyclerView.ViewHolder holder, CacheSpaceMessage message) {
		if (holder instanceof AdViewHolder) {
			AdViewHolder adHolder = (AdViewHolder) holder;
			// 依据消息id获取广告内部缓存实例
			AdInterface instance = AdManager2.getInstance().getAdInstance(515);
			// Parses back the channel id stored as the message id at load time to fetch the AdInfo
			// cached by ad instance 515.
			long channelId = ConvertUtil.stringToLong(message.getMessage_id());
			AdInfo adInfo = instance.getAdInfo(channelId);
			adHolder.adView.bindAd(adInfo, channelId);
			adHolder.adView.setTrackParams(String.valueOf(message.getMessage_id()), String.valueOf(ServerSetting.getServerSetting().alibabaPosition), String
					.valueOf("19"));
			adHolder.adView.hideDivider();
			// Only the first bind after a load records a show and uploads its state; rebinding
			// while scrolling does not count again.
			if (!adShown) {
				adShown = true;
				instance.recordShow(adHolder.itemView, channelId);
				instance.uploadState(message.getMessage_id(), String.valueOf(ServerSetting.getServerSetting().alibabaPosition), "0", String
						.valueOf("19"), String.valueOf(515), String.valueOf(4));
			}
		}
	}

	private void bindDoubleItem(SpaceMessageAdapter3.MessageViewHolder holder, CacheSpaceMessage item) {
		// Without a publisher, only the time text is set.
		CachePublisher publisher = item.getPublisher();
		if (publisher != null) {
			CacheUser user = publisher.getCacheUser();
			holder.avatarImage.load(user.avatar);
			holder.avatarImage.setTag(R.id.id_user_info, user);
			holder.nameText.setText(user.getDisplayName());
			LoochaNavigation.setVerifyNameText(holder.nameText, publisher.publisher_id);
			SpaceContent content = item.getMessage_content();
			holder.messageText.setText(R.string.news_create_group);
			if (content != null) {
				// Content of type 13 carries a Group. Without it, the split image is hidden and
				// the default created-group text stays.
				MContent mContent = content.getMContentByType(13);
				if (mContent == null) {
					holder.splitImage.setVisibility(View.GONE);
				} else {
					Group group = (Group) mContent.getBase();
					CacheGroup cacheGroup = new CacheGroup(group);
					if (cacheGroup != null) {
						holder.itemView.setTag(com.teltano.loochadroid.R.id.id_type, 6);
						holder.itemView.setTag(R.id.object, cacheGroup);
						holder.splitImage.setVisibility(View.VISIBLE);
						// A non-null manager other than the publisher means the publisher joined
						// the group. Otherwise the text names the group as created. Either way the
						// avatar is replaced by the group logo.
						if (cacheGroup.managerId != null && !cacheGroup.managerId.equals(publisher.publisher_id)) {
							holder.messageText.setText(R.string.news_join_group);
						} else {
							holder.messageText.setText(context.getString(R.string.str_create_group, cacheGroup.name));
						}
						holder.avatarImage.load(cacheGroup.logo);
						holder.splitImage.load(cacheGroup.cover);
					}
				}
			}
		}
		String time = "";
		try {
			// A failed time format leaves the time text empty.
			time = DateUtil.formatTimeAgo(context, item.getCreate_time());
		} catch (Exception e) {
		}
		holder.timeText.setText(time);
	}

	private void bindNormalItem(SpaceMessageAdapter3.MessageViewHolder holder, CacheSpaceMessage item) {
		CachePublisher publisher = item.getPublisher();
		if (publisher != null) {
			CacheUser user = publisher.getCacheUser();
			holder.avatarImage.load(user.avatar);
			holder.avatarImage.setTag(R.id.id_user_info, user);
			holder.nameText.setText(user.getDisplayName());
			LoochaNavigation.setVerifyNameText(holder.nameText, publisher.publisher_id);
			holder.messageText.setText(R.string.news_change_avatar);
			SpaceContent content = item.getMessage_content();
			if (content != null) {
				// Content of type 22 carries an AvatarPicture. It is copied into a SyncFile of
				// type 3 that becomes the split image's tag; if the cast or copy throws, the image
				// is hidden.
				MContent mContent = content.getMContentByType(22);
				if (mContent == null) {
					holder.splitImage.setVisibility(View.GONE);
				} else {
					try {
						AvatarPicture avatarData = (AvatarPicture) mContent.getBase();
						if (avatarData != null) {
							SyncFile syncFile = new SyncFile();
							syncFile.type = String.valueOf(3);
							syncFile.sub_uri = avatarData.sub_uri;
							syncFile.uri = avatarData.uri;
							syncFile.user_id = avatarData.user_id;
							if (syncFile != null) {
								holder.splitImage.setVisibility(View.VISIBLE);
								holder.splitImage.setTag(R.id.object, syncFile);
								holder.splitImage.load(syncFile.uri);
							}
						}
					} catch (Exception ex) {
						holder.splitImage.setVisibility(View.GONE);
					}
				}
			}
		}
		String time = "";
		try {
			time = DateUtil.formatTimeAgo(context, item.getCreate_time());
		} catch (Exception e) {
		}
		holder.timeText.setText(time);
	}

}
