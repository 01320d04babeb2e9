/*
 * Shows a slide-in share sheet that sends one item to in-app friends, the user's own space or the
 * campus hall, to WeChat, QQ, Qzone or Sina, or copies a link. show() queues a background fetch of
 * a share URL, and the synchronized shareReady and urlFailed flags tell onClick whether that fetch
 * is pending or has ended. onClick routes each tapped item to a copy, a login redirect, the friend
 * picker, shareTo (which authorizes through ShareManager and resumes in onSuccess) or
 * shareContent. shareContent builds title, text and images from whichever source is set and hands
 * them to ShareManager or TencentShareUtil. Friend and space sends download the image first and
 * then post through UploadManager, and dismiss waits for a slide-out animation before closing.
 */
package com.teltano.loochadroid.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.login.LoginCallback;
import com.teltano.share.ShareCallback;
import com.teltano.share.ShareManager;
import com.teltano.b.share.QqShareListener;
import com.teltano.utils.TencentShareUtil;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.appui.ActShareDialog;
import com.teltano.loochadroid.campuscloud.model.ShareUsers;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.download.DefaultDownloadListener;
import com.teltano.loochadroid.http.download.DownloadManager3;
import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.NewsImage;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.sync.UploadTask;
import com.teltano.loochadroid.ui.controls.a.ShareToFriendsTask;
import com.teltano.loochadroid.util.AtMentionUtils;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.ThreadPools;
import com.teltano.loochadroid.utils.UploadFilesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Also acts as the LoginCallback for ShareManager.authorize, so a channel that needs authorization
 * resumes through onSuccess using pendingChannel.
 */
public class ShareDialog extends Dialog implements View.OnClickListener, LoginCallback {
	public static final String TAG = ShareDialog.class.getSimpleName();
	View contentView;
	Context context;
	// 分享项显示标志位
	private int shareFlags = 0;
	/**
	 * Set by the first dismiss() call and cleared once the slide-out animation ends, so further
	 * dismiss calls during the animation do nothing.
	 */
	private boolean dismissing = false;
	/**
	 * Passed unchanged as the flags argument of TencentShareUtil.share, and as the extra type
	 * argument of ShareManager.share for WeChat channels in the fallback path; nothing in this
	 * class changes it.
	 */
	private int shareChannelFlags = 16;
	/**
	 * Created on the thread that builds the dialog; dismiss posts its animation through it.
	 */
	private Handler handler = new Handler();
	/**
	 * spaceMessage, newsContents, themeDetail and then fallBackId are checked in that order of
	 * precedence in prepareShareUrl, in the friend picker and in shareContent, so a set space
	 * message hides the others.
	 */
	protected CacheSpaceBase spaceMessage;
	protected CacheNewsContents newsContents;
	protected CacheThemeDetail themeDetail;
	protected FriendsSelectDialog friendsDialog;
	/**
	 * The fallback fields are used only when none of the three cached sources is set.
	 */
	private String fallBackId;
	private String fallbackTitle;
	private String fallbackContent;
	/**
	 * Emptied by show(), filled by shareContent, and read by the copy action as a second choice
	 * after shareUrl.
	 */
	private List<String> fallbackImageUrlList;

	private String shareAuthor;// 分享人
	private String shareTitle;
	private String shareText;
	private String shareImgUrl;
	/**
	 * Passed to ShareFileCallback so a space share that downloads an image can start an upload
	 * before sending.
	 */
	private boolean useSpace;


	/**
	 * onClick makes external shares wait while shareToken is set and this is still null;
	 * shareUserCard reads its redirects, pm text and count.
	 */
	private ShareInfo shareUserInfo;

	private UserEntity shareUserEntity; // 名片分享用户实体

	/**
	 * Handed on to every ShareManager.share call and wrapped in each QqShareListener.
	 */
	protected ShareCallback shareHelper;

	/**
	 * Reset to true at the start of every click and set to false when the friend picker opens or a
	 * QQ/Qzone share starts.
	 */
	public boolean clickable = true;

	public QqShareListener getQqShareHelper() {
		return qqShareHelper;
	}

	QqShareListener qqShareHelper;

	protected View cancelView;

	/**
	 * When true, MySpace sends a message built by shareAsMessage and the friend picker sends
	 * messages directly, in place of ShareManager and ShareToFriendsTask.
	 */
	private boolean useShareUsers = false;
	private View weichatFriendView;

	/**
	 * Both flags are written from a pool thread and read on the UI thread, so every access goes
	 * through the synchronized accessors.
	 */
	private boolean shareReady = false;
	private boolean urlFailed = false;

	public ShareDialog(Context content) {
		// Uses the frameless dialog style; the layout itself is inflated later, in onCreate.
		super(content, R.style.CustomDialog_NoFrame);
		this.context = content;
	}

	/**
	 * shareFlags picks the share items shown.
	 */
	public ShareDialog(Context content, int shareFlags) {
		// With the one-argument constructor shareFlags stays 0, so initViews binds no item and
		// hides the whole top row.
		this(content);
		this.shareFlags = shareFlags;
	}

	public void setShareListener(ShareCallback listener) {
		this.shareHelper = listener;
	}

	/**
	 * The item shared; it goes before the content set below.
	 */
	public void setSource(CacheSpaceBase source) {
		this.spaceMessage = source;
	}

	/**
	 * What is shared when no item is set: who shares, the title and the text.
	 */
	public void setContent(String author, String title, String text) {
		this.shareAuthor = author;
		this.shareTitle = title;
		this.shareText = text;
	}

	/**
	 * The first image goes with the shared content.
	 */
	public void setImages(String[] images) {
		// A null or empty array clears the image, so a later call can remove an image set earlier.
		this.shareImgUrl = images != null && images.length > 0 ? images[0] : null;
	}

	public synchronized boolean isShareReady() {
		return shareReady;
	}

	public synchronized boolean isUrlFailed() {
		return urlFailed;
	}

	public synchronized void setShareReady(boolean shareReady) {
		this.shareReady = shareReady;
	}

	public synchronized void setUrlFailed(boolean urlFailed) {
		this.urlFailed = urlFailed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// contentView exists only after the first show() runs onCreate; show and dismiss animate
		// it, so neither works before then.
		contentView = LayoutInflater.from(context).inflate(com.teltano.loochadroid.college.R.layout.layout_share, null);
		this.setContentView(contentView);
		initViews();
		// The background view has no holder tag, so a tap outside the items reaches onClick with a
		// null holder and just dismisses, or only shows the offline toast if there is no network.
		contentView.setOnClickListener(this);
	}


	private void initViews() {
		View friendsLayout = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_friends_item);
		ShareItemHolder mfriendsHolder = new ShareItemHolder(friendsLayout, com.teltano.loochadroid.college.R.id.id_share_to_friends, com.teltano.loochadroid.college.R.id.id_share_to_friends_txt);
		View spaceLayout = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_space_item);
		ShareItemHolder mspaceHolder = new ShareItemHolder(spaceLayout, com.teltano.loochadroid.college.R.id.id_share_to_space, com.teltano.loochadroid.college.R.id.id_share_to_space_txt);
		View campusLayout = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_campus_item);
		ShareItemHolder mcampusHolder = new ShareItemHolder(campusLayout, com.teltano.loochadroid.college.R.id.id_share_to_campus, com.teltano.loochadroid.college.R.id.id_share_to_campus_txt);
		// The top row holds Friends, MySpace and Campus_Hall in up to three slots, filled from the
		// left.
		ShareItemHolder[] topHolder = new ShareItemHolder[]{mfriendsHolder, mspaceHolder, mcampusHolder};

		weichatFriendView = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_weichat_friend_item);
		ShareItemHolder mweichatFriendViewHolder = new ShareItemHolder(weichatFriendView, com.teltano.loochadroid.college.R.id.id_share_to_weichat_friend, com.teltano.loochadroid.college.R.id.id_share_to_weichat_friend_txt);
		View weiChatLayout = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_weichat_circle_item);
		ShareItemHolder mweiChatHolder = new ShareItemHolder(weiChatLayout, com.teltano.loochadroid.college.R.id.id_share_to_weichat_circle, com.teltano.loochadroid.college.R.id.id_share_to_weichat_circle_txt);
		View tencentLayout = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_tencent_item);
		ShareItemHolder mtencentHolder = new ShareItemHolder(tencentLayout, com.teltano.loochadroid.college.R.id.id_share_to_tencent, com.teltano.loochadroid.college.R.id.id_share_to_tencent_txt);
		View sinaLayout = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_sina_item);
		ShareItemHolder mSinaHolder = new ShareItemHolder(sinaLayout, com.teltano.loochadroid.college.R.id.id_share_to_sina, com.teltano.loochadroid.college.R.id.id_share_to_sina_txt);
		View copyLayout = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_copy_item);
		ShareItemHolder mCopyHolder = new ShareItemHolder(copyLayout, com.teltano.loochadroid.college.R.id.id_share_to_copy, com.teltano.loochadroid.college.R.id.id_share_to_copy_txt);
		View renrenLayout = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_renren_item);
		ShareItemHolder mrenrenHolder = new ShareItemHolder(renrenLayout, com.teltano.loochadroid.college.R.id.id_share_to_renren, com.teltano.loochadroid.college.R.id.id_share_to_renren_txt);

		// Slots are filled by position, so a layout named for one channel can show another
		// channel's icon and label after bind.
		ShareItemHolder[] bottomHolder = new ShareItemHolder[]{mweichatFriendViewHolder, mweiChatHolder, mtencentHolder, mSinaHolder, mCopyHolder, mrenrenHolder};
		cancelView = findViewById(com.teltano.loochadroid.college.R.id.id_share_cancel);
		// Every layout shares this dialog as its listener; onClick tells them apart through the
		// holder stored in each view's tag.
		this.setClickListeners(friendsLayout, campusLayout, spaceLayout, cancelView,
				weichatFriendView, weiChatLayout, tencentLayout, renrenLayout, sinaLayout, copyLayout);
		// c counts bound top-row items, i is the next free top slot and j the next free bottom
		// slot.
		int c = 0, i = 0, j = 0;
		// 第一行
		if ((shareFlags & 0x20) != 0) {
			topHolder[i++].bind(ShareTarget.Friends);
			c++;
		}
		if ((shareFlags & 1) != 0) {
			topHolder[i++].bind(ShareTarget.MySpace);
			c++;
		}
		if ((shareFlags & 2) != 0) {
			topHolder[i++].bind(ShareTarget.Campus_Hall);
			c++;
		}
		// With no top-row bit set, the whole row is hidden so it leaves no empty gap.
		if (c == 0) {
			mfriendsHolder.itemView.setVisibility(View.GONE);
			mspaceHolder.itemView.setVisibility(View.GONE);
			mcampusHolder.itemView.setVisibility(View.GONE);
		}
		//第二行
		if ((shareFlags & 0x80) != 0) {
			j = 1;
			bottomHolder[0].bind(ShareTarget.Wechat_Moment);
		}
		if ((shareFlags & 0x400) != 0) {
			bottomHolder[j++].bind(ShareTarget.Qzone);

		}
		// For shareFlags 0x80|0x40|0x100, Moment takes slot 0, Wechat_Friend slot 1 and Copy slot
		// 2, which is the layout named for Tencent.
		if ((shareFlags & 0x40) != 0) {
			bottomHolder[j++].bind(ShareTarget.Wechat_Friend);
		}

		if ((shareFlags & 0x200) != 0) {
			bottomHolder[j++].bind(ShareTarget.QQ);

		}
		if ((shareFlags & 8) != 0) {
			bottomHolder[j++].bind(ShareTarget.Sina);
		}

		if ((shareFlags & 0x100) != 0) {
			bottomHolder[j++].bind(ShareTarget.Copy);
		}
	}

	/**
	 * Picks the item id and a key type, "2" for news and "1" for every other source, then queues
	 * fetchShareUrl on the normal thread pool.
	 */
	protected void prepareShareUrl() {

		String type = null;
		String id = null;
		if (spaceMessage != null) {
			type = "1";
			id = spaceMessage.getMessage_id();
		} else if (newsContents != null) {
			type = "2";
			id = newsContents.id;
		} else if (themeDetail != null) {
			type = "1";
			id = themeDetail.getMessage_id();
		} else if (fallBackId != null) {
			type = "1";
			id = fallBackId;
		}


		// The fetch runs only while shareUrl is empty, so later show() calls skip it once a URL
		// exists, and an empty string from the key call is fetched again. Both flags are reset
		// before queuing, so a click during the fetch sees it as pending.
		if (id != null && type != null && TextUtils.isEmpty(shareUrl)) {

			setShareReady(true);

			setUrlFailed(false);
			Runnable runnable = ShareDialogRunnable.create(this, id, type);
			ThreadPools.ThreadPool.getNormalInstance().execute(runnable);
		}
	}

	String shareUrl;
	String shareToken;

	/**
	 * Runs on a pool thread; the key call blocks until the server answers or throws.
	 */
	void fetchShareUrl(String id, String type) {

		try {
			shareUrl = ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).getSpaceMessageKey(id, type);
			// This flag is set once the key call ends, whether it returned or threw. onClick
			// reads shareReady and urlFailed together to tell
			// "fetch still pending" from "fetch ended, try again".
			setUrlFailed(true);
		} catch (ConnectException e) {
			e.printStackTrace();
			setUrlFailed(true);

		} catch (HttpRequestStatusException e) {
			e.printStackTrace();
			setUrlFailed(true);

		} catch (HttpException e) {
			e.printStackTrace();
			setUrlFailed(true);

		}
	}

	/**
	 * Protected so a subclass can route extra views through the same onClick.
	 */
	protected void setClickListeners(View... views) {

		for (View v : views) {
			v.setOnClickListener(this);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		clickable = true;
		// Set by the ShareItemHolder constructor; the cancel button and the background view carry
		// no holder and yield null.
		ShareItemHolder shareItem = (ShareItemHolder) v.getTag(com.teltano.loochadroid.college.R.id.id_key);
		if (v.getId() == com.teltano.loochadroid.college.R.id.id_share_cancel) {
			this.dismiss();
		} else {
			// The network check covers every item, including Copy, and stops before any dismiss,
			// so the sheet stays open.
			if (!NetworkUtils.isNetworkConnected(LoochaApplication.getInstance().getApplicationContext())) {
				ToastHelper.showToast(LoochaApplication.getInstance().getApplicationContext(), com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT);
				return;
			}

			if (shareItem != null) {
				// Copy falls back to the first image collected by shareContent. Since show()
				// empties that list, it is empty unless a share already ran while the sheet was
				// open. If nothing is found, nothing is copied but the sheet still closes.
				boolean copy = shareItem.target == ShareTarget.Copy;
				if (copy) {
					String sContent = shareUrl;
					if (TextUtils.isEmpty(sContent))
						sContent = fallbackImageUrlList != null && !fallbackImageUrlList.isEmpty() ? fallbackImageUrlList.get(0) : null;
					if (!TextUtils.isEmpty(sContent)) {
						ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setPrimaryClip(ClipData.newPlainText(null, sContent));
						ToastHelper.showToastWithDuration(getContext(), com.teltano.loochadroid.college.R.string.copy_url_clipboard, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
					}
					this.dismiss();
					return;
				}
				// With shareReady true and urlFailed still false (fetch pending), an
				// empty URL only shows a toast. Once the fetch has ended and shareUrl is still
				// empty, the toast is shown and the fetch is queued again. When no id was found,
				// shareReady stays false and the share goes on without a URL.
				if (isShareReady()) {
					if (!isUrlFailed()) {
						if (TextUtils.isEmpty(shareUrl)) {
							ToastHelper.showToastWithDuration(getContext(), com.teltano.loochadroid.college.R.string.get_share_url_error, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
							return;
						}
					} else {
						if (TextUtils.isEmpty(shareUrl)) {
							ToastHelper.showToastWithDuration(getContext(), com.teltano.loochadroid.college.R.string.get_share_url_error, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
							prepareShareUrl();
							return;
						}
					}
				}
				// Only the three in-app targets need a session; external channels go on without
				// one.
				if (!LoochaCookie.isLoggedIn()) {
					boolean intercept = shareItem.target == ShareTarget.Friends || shareItem.target == ShareTarget.Campus_Hall || shareItem.target == ShareTarget.MySpace;
					if (intercept) {
						CampusActivityManager.startLoginPage(context);
						return;
					}
				}
				if (shareItem.target == ShareTarget.Friends) {
					clickable = false;
					showFriendsSelect();
				} else if (shareItem.target == ShareTarget.Campus_Hall) {
					// requireLogin is checked again after the isLoggedIn test above, and returns
					// without dismissing when it refuses.
					if (!CampusActivityManager.requireLogin(context)) {
						return;
					}
					shareTo(shareItem.target.tag);
				} else if (shareItem.target == ShareTarget.MySpace) {
					if (!CampusActivityManager.requireLogin(context)) {
						return;
					}

					if (useShareUsers) {
						shareAsMessage();
					} else {
						shareTo(shareItem.target.tag);
					}
				} else if (shareItem != null) {
					// While a token is set, external shares are held until the user info has
					// loaded, so a share card cannot go out half built.
					boolean needToken = shareToken != null;

					// 等待分享信息加载完成
					if (needToken) {
						if (shareUserInfo == null) {
							ToastHelper.showToastWithDuration(getContext(), com.teltano.loochadroid.college.R.string.str_wait_get_share_info, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
							return;
						}
					}

					String tag = shareItem.target.tag;
					// QQ and Qzone skip ShareManager authorization and go straight to
					// shareContent. pendingChannel is still set here so later code sees the same
					// channel.
					if (TextUtils.equals(tag, "QQ") || TextUtils.equals(tag, "QqQzone")) {
						pendingChannel = tag;
						clickable = false;
						shareContent(pendingChannel);
					} else {
						shareTo(tag);
					}
				}
			}
			// Every click that did not return early ends here. For Friends the picker is already
			// showing when this sheet closes.
			this.dismiss();
		}
	}

	/**
	 * The picker is built once and reused, with at most ten friends chosen. All work happens in
	 * its dismiss listener, which reads the selection after the picker closes.
	 */
	protected void showFriendsSelect() {
		if (friendsDialog == null) {
			friendsDialog = new FriendsSelectDialog(context);
			friendsDialog.setChoiceLimit(10);
			friendsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (friendsDialog != null) {
						List<CacheFriend> friends = friendsDialog.getSelectedFriends();
						if (friends != null && !friends.isEmpty()) {
							if (!useShareUsers) {
								ArrayList<Long> friendIDs = new ArrayList<Long>();
								for (CacheFriend friend : friends) {
									friendIDs.add(Long.valueOf(friend.getFriend_id()));
								}

								// The item types sent here are 0 for space, theme and fallback
								// items and 1 for news, a different scheme from the "1"/"2" keys
								// in prepareShareUrl.
								String id;
								int type;
								if (spaceMessage != null) {
									id = spaceMessage.getMessage_id();
									type = 0;
								} else if (newsContents != null) {
									id = newsContents.id;
									type = 1;
								} else if (themeDetail != null) {
									id = themeDetail.getMessage_id();
									type = 0;
								} else {
									id = fallBackId;
									type = 0;
								}
								// With no item id or no friend ids, nothing is sent.
								if (!TextUtils.isEmpty(id) && !friendIDs.isEmpty()) {
									new ShareToFriendsTask(id, type, friendIDs).execute(2);
								}
							} else {
								if (!TextUtils.isEmpty(shareToken)) {

									ShareUsers o = new ShareUsers();
									o.type = 1;
									o.receivers = new ArrayList<Long>();
									for (CacheFriend friend : friends) {
										o.receivers.add(Long.valueOf(friend.getFriend_id()));
									}
								} else {
									// Friend ids go on as strings; these become the receivers of
									// MessageSent in sendToReceivers.
									ArrayList item = new ArrayList<String>();
									for (CacheFriend friend : friends) {
										item.add(String.valueOf(friend.getFriend_id()));
									}
									// A user card is sent only when both the share info and the
									// user entity are loaded; otherwise the title, text and link
									// are sent as a message.
									if (shareUserInfo != null && shareUserEntity != null) {
										shareUserCard(item);
									} else {
										ShareDialog.this.sendToUsers(item);
									}
								}
							}
						}
					}
					// A host ActShareDialog is finished whenever the picker closes, whether or not
					// friends were chosen.
					if (context instanceof ActShareDialog) {
						((ActShareDialog) context).finish();
					}
				}
			});
		}
		friendsDialog.show();
	}

	private String pendingChannel;

	/**
	 * Remembers the channel so onSuccess can resume it after authorization. onCancel and onError
	 * do nothing, so a failed authorization drops the share.
	 */
	public void shareTo(String channel) {

		pendingChannel = channel;
		if (ShareManager.getInstance().isAuthorized(pendingChannel)) {
			shareContent(pendingChannel);
		} else {
			ShareManager.getInstance().authorize(context, pendingChannel, this);
		}
	}

	/**
	 * Builds title, text, image list and item type for the first source that is set, then hands
	 * them to TencentShareUtil for QQ/Qzone or to ShareManager for other channels.
	 */
	protected void shareContent(String channel) {
		String shareFragment = "";
		boolean isImportant = false;
		String id = "";
		Set<String> channels = new HashSet<String>();
		channels.add(channel);
		String author = shareAuthor == null ? "" : shareAuthor;
		// The list is created lazily here and emptied by show(), so images from one share do not
		// carry into the next showing.
		if (fallbackImageUrlList == null) {
			fallbackImageUrlList = new ArrayList<String>();
		}
		if (spaceMessage != null) {
			MessageContent mcontent = spaceMessage.getMessage_content();
			List<SyncFile> syncFiles = null;
			// Sync files are skipped for message types 4000 and 13, so those messages can only use
			// large_image or an image set earlier.
			if (4000 != spaceMessage.getMessage_type()
					&& 13 != spaceMessage.getMessage_type()) {
				syncFiles = mcontent.mMContents.getSyncFilesByType(3, 5);
			}
			// With a large_image, the first sync file's sub_uri replaces it if present. For
			// example, large_image "a" with a first sub_uri "b" gives shareImgUrl "b" and a list
			// of ["b"].
			if (mcontent instanceof SpaceContent && !TextUtils.isEmpty(((SpaceContent) mcontent).large_image)) {
				shareImgUrl = ((SpaceContent) mcontent).large_image;
				if (syncFiles != null && syncFiles.size() > 0) {
					SyncFile syncFile = syncFiles.get(0);
					if (!TextUtils.isEmpty(syncFile.sub_uri)) {
						shareImgUrl = syncFile.sub_uri;
					}
				}
				fallbackImageUrlList.add(shareImgUrl);
			} else {
				// Without a large_image, a type-5 file adds its sub_uri and a type-3 file adds its
				// uri. The sheet image is filled from either only when no image is set yet.
				if (syncFiles != null && !syncFiles.isEmpty()) {
					SyncFile syncFile = syncFiles.get(0);
					if (TextUtils.equals(syncFile.type, String.valueOf(5))) {
						fallbackImageUrlList.add(syncFile.sub_uri);
						if (TextUtils.isEmpty(shareImgUrl)) {
							shareImgUrl = syncFile.sub_uri;
						}
					} else {
						fallbackImageUrlList.add(syncFile.uri);
					}
					if (TextUtils.equals(syncFile.type, String.valueOf(3)) && TextUtils.isEmpty(shareImgUrl)) {
						shareImgUrl = syncFile.uri;
					}
				}
			}
			shareTitle = mcontent.message_title;
			id = spaceMessage.getMessage_id();
			isImportant = spaceMessage.getRealtime_info().isShared();
			// Mentions are removed from the text so the external share carries plain prose.
			String pureText = AtMentionUtils.removeMentions(mcontent.text_message);
			int type = 1;
			// The publisher name fills the default texts used below and the default text of
			// ShareLinkFetchTask.
			String content0 = spaceMessage.getPublisher().publisher_name;
			boolean isCustomContent = false;
			if (spaceMessage instanceof CacheSpaceMessage) {
				CacheSpaceMessage pCacheSpaceMessage = (CacheSpaceMessage) spaceMessage;
				SpaceContent sMessage = pCacheSpaceMessage.getMessage_content();
				// The fragment starts as the formatted shared-by user, gains any type-42 content
				// message, then gets a "//" prefix once it is not empty.
				if (pCacheSpaceMessage.shareInfo != null) {
					String sName = pCacheSpaceMessage.shareInfo.userName;
					String sId = pCacheSpaceMessage.shareInfo.userId;
					shareFragment = "";
					if (!TextUtils.isEmpty(sId) && !TextUtils.isEmpty(sName)) {
						shareFragment = context.getString(com.teltano.loochadroid.college.R.string.at_friends_formate, sName, sId);
					}
				}

				MContent cachedShareContent = mcontent.getMContentByType(42);
				if (cachedShareContent != null && !TextUtils.isEmpty(cachedShareContent.getMessage())) {
					shareFragment = shareFragment + cachedShareContent.getMessage();
				}
				if (!TextUtils.isEmpty(shareFragment)) {
					shareFragment = "//" + shareFragment;
				}
				// Web-link posts return early. QQ/Qzone share the link itself, which also
				// overwrites shareUrl for this instance. Other channels fetch the page title
				// first, and that title replaces the text.
				if (!TextUtils.isEmpty(sMessage.web_link)) {//外链
					if (TextUtils.equals(channel, "QQ") || TextUtils.equals(channel, "QqQzone")) {
						shareUrl = sMessage.web_link;
						qqShareHelper = new QqShareListener(channel == "QQ", this.shareHelper);
						shareToApp(shareTitle, pureText, this.shareImgUrl, shareUrl, channel == "QQ", qqShareHelper);
					} else {
						ShareLinkFetchTask fetchTask = new ShareLinkFetchTask(author, shareFragment, shareTitle, pureText, fallbackImageUrlList, channels, id, isImportant, false, true, null, shareUrl, 1, shareHelper, content0);
						fetchTask.execute(sMessage.web_link, "title");
					}
					return;
				} else if (spaceMessage.isPairMessage()) {//bool :
					pureText = LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.share_boll_default_input, content0);
					isCustomContent = true;
				} else if (spaceMessage.isDoubleMessage()) {//角力 :
					pureText = LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.share_hand_pull_default_input, content0, pCacheSpaceMessage.pkInfo != null && !TextUtils.isEmpty(pCacheSpaceMessage.pkInfo.challengeName) ? pCacheSpaceMessage.pkInfo.challengeName : "") + pureText;
					isCustomContent = true;
				} else if (spaceMessage.isPkMessage()) {//PK :
					pureText = LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.share_pk_default_input, content0);
					isCustomContent = true;
				}
			} else {
				// Sources that are not CacheSpaceMessage count as custom, so the audio, video and
				// photo default texts below never apply to them.
				isCustomContent = true;
			}

			// Audio is used only when no image was collected: an empty text gets the audio default
			// and the type becomes 4. Every other case keeps type 1.
			if (!isCustomContent && fallbackImageUrlList.isEmpty() && (mcontent.getMusic_count() > 0 || !TextUtils.isEmpty(mcontent.voice_url))) {//音频
				pureText = !TextUtils.isEmpty(pureText) ? pureText :LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.share_audio_default_input, content0);
				type = 4;
			} else if (!isCustomContent && !fallbackImageUrlList.isEmpty()) {
				// With images present, an empty text gets the video default if the post has
				// videos, else the photo default if it has photos.
				if ((mcontent.getVideo_count() > 0) && TextUtils.isEmpty(pureText)) {//视频
					pureText = LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.share_video_default_input, content0);
				} else if (mcontent.getPhoto_count() > 0 && TextUtils.isEmpty(pureText)) {//图片
					pureText = LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.share_photo_default_input, content0);
				}
			}
			if (TextUtils.equals(channel, "QQ") || TextUtils.equals(channel, "QqQzone")) {
				qqShareHelper = new QqShareListener(channel == "QQ", this.shareHelper);
				shareToApp(shareTitle, pureText, this.shareImgUrl, shareUrl, channel == "QQ", qqShareHelper);
			} else {
				ShareManager.getInstance().share(author, shareFragment, shareTitle, pureText, fallbackImageUrlList, channels, id, isImportant, false, true, null, shareUrl, type, this.shareHelper);
			}
		} else if (newsContents != null) {
			// 新闻
			String newsContent = null;
			// The first news image becomes the sheet image, and every md_img is added to the list
			// in order.
			if (newsContents.images != null && !newsContents.images.isEmpty()) {
				List<NewsImage> images = newsContents.images.allimg;
				if (images != null) {
					for (int i = 0; i < images.size(); i++) {
						NewsImage image = images.get(i);

						if (i == 0) {
							shareImgUrl = image.md_img;
						}
						fallbackImageUrlList.add(image.md_img);
					}
				}
			}
			if (newsContents.content != null) {
				// The HTML body is reduced to plain text before sharing.
				Spanned spanned1 = Html.fromHtml(newsContents.content);
				newsContent = spanned1.toString();
			}
			if (newsContents.realtimeInfo != null) {
				isImportant = newsContents.realtimeInfo.isShared();
			}
			id = newsContents.id;

			shareTitle = newsContents.title;
			if (TextUtils.equals(channel, "QQ") || TextUtils.equals(channel, "QqQzone")) {
				qqShareHelper = new QqShareListener(channel == "QQ", this.shareHelper);
				shareToApp(shareTitle, newsContent, this.shareImgUrl, shareUrl, channel == "QQ", qqShareHelper);
			} else {
				// News is the only path here that passes true in the argument this class elsewhere
				// names linkShare.
				ShareManager.getInstance().share(author, "", shareTitle, newsContent, fallbackImageUrlList, channels, id, isImportant, true, true, null, shareUrl, 1, this.shareHelper);
			}
		} else if (themeDetail != null) {
			shareThemeContent(channel);
		} else {

			// 其他内容

			if (TextUtils.isEmpty(fallbackTitle)) {
				fallbackTitle = shareTitle;
			}
			if (TextUtils.isEmpty(fallbackContent)) {
				fallbackContent = shareText;
			}
			// The setImages image is used only when nothing else was collected.
			if (fallbackImageUrlList.isEmpty() && !TextUtils.isEmpty(shareImgUrl)) {
				fallbackImageUrlList.add(shareImgUrl);
			}
			if (TextUtils.equals(channel, "QQ") || TextUtils.equals(channel, "QqQzone")) {
				qqShareHelper = new QqShareListener(channel == "QQ", this.shareHelper);
				shareToApp(fallbackTitle, fallbackContent, this.shareImgUrl, shareUrl, channel == "QQ", qqShareHelper);
			} else if (channels.contains("WeiChatSession") || channels.contains("WeiChat")) {
				ShareManager.getInstance().share(author, null, fallbackTitle, fallbackContent, fallbackImageUrlList, channels, fallBackId, true, false, true, null, shareUrl, shareChannelFlags, this.shareHelper);
			} else {
				ShareManager.getInstance().share(author, null, fallbackTitle, fallbackContent, fallbackImageUrlList, channels, fallBackId, true, false, true, null, shareUrl, this.shareHelper);
			}
		}
		// Safe to reach after onClick has already started dismissing, because the dismissing flag
		// turns this second call into a no-op.
		this.dismiss();
	}

	/**
	 * context is cast to Activity, so this needs an Activity context.
	 */
	public void shareToApp(final String title, final String content, final String imgUri, final String url, final boolean isQq, final QqShareListener listener) {
		// A missing or non-local image is passed as it is, and an empty one is replaced by the app
		// icon URL; only an existing local file goes through the upload below.
		if (TextUtils.isEmpty(imgUri) || !new File(imgUri).exists()) {
			TencentShareUtil.share(
					(Activity) context, title, content, TextUtils.isEmpty(imgUri) ? ShareDialog.getShareIconUrl(getContext()) : imgUri, url, shareChannelFlags, isQq, listener);
		} else {
			ThreadPools.ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					String uri = imgUri;
					// The local file is wrapped as a type-3 CacheFile and converted by UploadTask.
					// When the result is a type-7 content holding a type-3 SyncFile, its sub_uri
					// or else its uri replaces the local path.
					CacheFile cacheFile = new CacheFile(imgUri, 3);
					ArrayList contents = new ArrayList();
					contents.add(cacheFile);

					try {
						ArrayList converted = UploadTask.convertContents(contents, false);
						if (converted != null && !converted.isEmpty()) {
							MContent imageUrl = (MContent) converted.get(0);
							if (imageUrl != null && TextUtils.equals(imageUrl.getType(), String.valueOf(7))) {
								BaseContent pure = imageUrl.getBase();
								if (pure != null && pure instanceof SyncFile) {
									SyncFile syncFile = (SyncFile) pure;
									boolean isImageType = TextUtils.equals(syncFile.type, String.valueOf(3));
									if (isImageType) {
										if (!TextUtils.isEmpty(syncFile.sub_uri)) {
											uri = syncFile.sub_uri;
										} else if (!TextUtils.isEmpty(syncFile.uri)) {
											uri = syncFile.uri;
										}
									}
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// If conversion throws or returns nothing usable, the original local path is
					// shared.
					final String imageUrl1 = uri;
					// The share is posted to the main looper because TencentShareUtil is given an
					// Activity and this code runs on a pool thread.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							TencentShareUtil.share(
									(Activity) context, title, content, imageUrl1, url, shareChannelFlags, isQq, listener);
						}
					});
				}
			});
		}

	}

	/**
	 * Local title and text hide the fields of the same name, so a theme share leaves the
	 * setContent values unchanged.
	 */
	private void shareThemeContent(String channel) {
		Set<String> channels = new HashSet<String>();
		channels.add(channel);
		CacheThemeDetail.ThemeContent c = themeDetail.getMessage_content();
		String shareTitle = c.message_title;
		String shareText = c.text_message;
		String author = shareAuthor == null ? "" : shareAuthor;
		// The list is emptied first, so a theme share carries at most one image. shareContent
		// makes sure the list exists before this runs.
		fallbackImageUrlList.clear();
		if (c.mMContents != null) {
			List<SyncFile> syncFiles = c.mMContents.getSyncFilesByType(3, 5);
			if (syncFiles != null && !syncFiles.isEmpty()) {
				SyncFile syncFile = syncFiles.get(0);
				if (TextUtils.equals(syncFile.type, String.valueOf(5))) {
					fallbackImageUrlList.add(syncFile.sub_uri);
				} else {
					fallbackImageUrlList.add(syncFile.uri);
				}
				// A type-3 file sets the sheet image from sub_uri, or from uri when sub_uri is
				// empty; a type-5 file leaves any earlier image in place.
				if (TextUtils.equals(syncFile.type, String.valueOf(3))) {
					shareImgUrl = syncFile.sub_uri;
					if (TextUtils.isEmpty(shareImgUrl)) {
						shareImgUrl = syncFile.uri;
					}
				}
			}
		}
		String id = themeDetail.getMessage_id();
		if (TextUtils.equals(channel, "QQ") || TextUtils.equals(channel, "QqQzone")) {
			qqShareHelper = new QqShareListener(channel == "QQ", this.shareHelper);
			shareToApp(shareTitle, shareText, this.shareImgUrl, shareUrl, channel == "QQ", qqShareHelper);
			return;
		}
		ShareManager.getInstance().share(author, null, shareTitle, shareText, fallbackImageUrlList, channels, id, false, false, true, null, shareUrl, 1, shareHelper);
	}

	/**
	 * Ties one item layout to the ShareTarget it shows. The holder is stored in the layout's tag
	 * under id_key, which is how onClick finds the target.
	 */
	static class ShareItemHolder {

		ShareTarget target;

		public void bind(ShareTarget t) {
			// Makes the layout visible and sets the target's icon and label. Slots that are never
			// bound keep the state given by the layout file.
			target = t;
			itemView.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(t.iconRes);
			label.setText(t.labelRes);
		}

		View itemView;
		ImageButton icon;
		TextView label;

		public ShareItemHolder(View itemView, int id, int labelId) {
			this.itemView = itemView;
			this.icon = (ImageButton) itemView.findViewById(id);
			this.label = (TextView) itemView.findViewById(labelId);
			itemView.setTag(com.teltano.loochadroid.college.R.id.id_key, this);
		}
	}

	/**
	 * Runs with two parameters, a page URL and a tag name. It fetches the page off the main thread
	 * and shares once the result arrives.
	 */
	class ShareLinkFetchTask extends AsyncTask<String, String, String> {

		String shareAuthor;
		String shareFragment;

		String shareTitle;
		String shareText;
		List<String> shareImageUrlList;
		Set<String> channels;
		String id;
		boolean isImportant;
		boolean linkShare;
		boolean flag2;
		MContent content;
		String shareUrl;
		int type;
		ShareCallback shareHelper;
		String content0;
		/**
		 * charset is passed to the tag extractor, while the body itself is always decoded as UTF-8
		 * above it.
		 */
		String charset = "UTF-8";

		public ShareLinkFetchTask(String shareAuthor, String shareFragment, String shareTitle, String shareText, List<String> shareImageUrlList, Set<String> channels, String id, boolean isImportant, boolean linkShare, boolean b, MContent content, String shareUrl, int type, ShareCallback shareHelper, String content0) {
			this.shareAuthor = shareAuthor;
			this.shareFragment = shareFragment;
			this.shareTitle = shareTitle;
			this.shareText = shareText;
			this.shareImageUrlList = shareImageUrlList;
			this.channels = channels;
			this.id = id;
			this.isImportant = isImportant;
			this.linkShare = linkShare;
			flag2 = b;
			this.content = content;
			this.shareUrl = shareUrl;
			this.type = type;
			this.shareHelper = shareHelper;
			this.content0 = content0;
		}

		protected String fetchLinkTitle(String... artists) {
			// Returns null when either parameter is empty, and also when any exception occurs
			// during the request.
			if (!TextUtils.isEmpty(artists[0]) && !TextUtils.isEmpty(artists[1])) {
				HttpURLConnection urlConnection = null;
				InputStream inputStream = null;
				try {
					URL url = new URL(artists[0]);
					urlConnection = (HttpURLConnection) url
							.openConnection();

					urlConnection.setRequestMethod("GET");
					// Connect and read timeouts are five seconds each, so a slow page delays the
					// share by at most a few seconds per stage.
					urlConnection.setConnectTimeout(5 * 1000);
					urlConnection.setReadTimeout(5 * 1000);
					inputStream = urlConnection.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[1204];
					int leng = -1;
					StringBuffer file = new StringBuffer();
					// The whole body is buffered before decoding, so a multi-byte character split
					// across reads is still decoded correctly.
					while ((leng = inputStream.read(buffer)) != -1) {
						out.write(buffer, 0, leng);

					}
					file.append(out.toString("utf-8"));
					inputStream.close();
					out.close();
					List<String> found = CommonTextUtils.extractTaggedValues(file, artists[1], charset);
					// Uses the first matching tag value; when none is found, it uses a default
					// text built from the publisher name.
					return found != null && !found.isEmpty() ? found.get(0) : LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.share_html_default_input, content0);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException ignored) {
						}
					}
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
			}
			return null;
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchLinkTitle(params);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The fetched title, the default, or null on failure replaces the text passed to the
			// constructor before the share call.
			shareText = result;
			ShareManager.getInstance().share(shareAuthor, shareFragment, shareTitle, shareText, shareImageUrlList, channels, id, isImportant, linkShare, flag2, content, shareUrl, type, shareHelper);
		}
	}

	/**
	 * Builds a message from type-12 text, type-0 title and type-53 link parts. The title falls
	 * back to the text, so text alone appears twice.
	 */
	private void shareAsMessage() {
		String title = !TextUtils.isEmpty(shareTitle) ? shareTitle : shareText;
		final ArrayList<Object> contents = new ArrayList<Object>();
		if (!TextUtils.isEmpty(shareText)) {
			MContent mImgContent = new MContent();
			mImgContent.setType(String.valueOf(12));
			mImgContent.setMessage(shareText);
			contents.add(mImgContent);
		}
		if (!TextUtils.isEmpty(title)) {
			MContent mImgContent = new MContent();
			mImgContent.setType(String.valueOf(0));
			mImgContent.setMessage(title);
			contents.add(mImgContent);
		}
		if (!TextUtils.isEmpty(shareUrl)) {
			MContent mImgContent = new MContent();
			mImgContent.setType(String.valueOf(53));
			mImgContent.setMessage(shareUrl);
			contents.add(mImgContent);
		}
		if (!TextUtils.isEmpty(shareImgUrl)) {
			// With an image URL, sending waits for the download, and ShareFileCallback in space
			// mode calls sendSpaceMessage with the local file.
			DownloadManager3.getInstance().download(shareImgUrl, new ShareFileCallback(contents, shareImgUrl, shareUrl, useSpace, ShareFileCallback.MODE_SPACE));
		} else {
			// Without an image, the message is sent at once with the upload flag false, whatever
			// useSpace holds.
			sendSpaceMessage(contents, shareImgUrl, shareUrl, false);
		}

	}

	/**
	 * Attaches an existing local file as a type-3 CacheFile, then sends a new space message with
	 * space and message type 0 owned by the current user.
	 */
	static void sendSpaceMessage(ArrayList<Object> contents, String path, String content, boolean useSpaceSpace) {
		ArrayList<String> mUploadPaths = new ArrayList<String>();
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			CacheFile fileMContent = CacheFile.createLocalCacheFile(path, 3, null);
			contents.add(fileMContent);
			mUploadPaths.add(path);
		}
		CacheSpaceMessage pMessage = new CacheSpaceMessage(useSpaceSpace);
		pMessage.setSpace_type(0);
		pMessage.setMessage_type(0);
		pMessage.setOwner_id(LoochaCookie.getLoochaUserId());
		// The upload is started before sendMessage, and only when asked.
		if (useSpaceSpace) {
			UploadFilesUtil.getInstance().startUpload(mUploadPaths);
		}
		UploadManager.getInstance().sendMessage(pMessage, contents, new EmptyStatusListener() {
					@Override
					public void onResult(final int result) {
						// The result is posted to the main looper so the toast runs on the UI
						// thread whatever thread reports it; result 0 means success.
						Handler mainHandler = new Handler(Looper.getMainLooper());
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (result == 0) {
									ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), com.teltano.loochadroid.college.R.string.create_share_message_successful, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
								} else {
									ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), com.teltano.loochadroid.college.R.string.share_fail, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
								}
							}
						});

					}
				}
		);
	}

	/**
	 * Here the title comes first, as type 12, and the text second, as type 0, the reverse of
	 * shareAsMessage.
	 */
	private void sendToUsers(List<String> item) {
		String title = !TextUtils.isEmpty(shareTitle) ? shareTitle : shareText;
		final ArrayList<Object> contents = new ArrayList<Object>();
		if (!TextUtils.isEmpty(title)) {
			MContent mImgContent = new MContent();
			mImgContent.setType(String.valueOf(12));
			mImgContent.setMessage(title);
			contents.add(mImgContent);
		}
		if (!TextUtils.isEmpty(shareText)) {
			MContent mImgContent = new MContent();
			mImgContent.setType(String.valueOf(0));
			mImgContent.setMessage(shareText);
			contents.add(mImgContent);
		}
		// A link also adds a type-54 part whose object data is the JSON of a SpaceMessage with
		// message_type "0".
		if (!TextUtils.isEmpty(shareUrl)) {
			MContent mImgContent = new MContent();
			mImgContent.setType(String.valueOf(53));
			mImgContent.setMessage(shareUrl);
			contents.add(mImgContent);
			MContent mSpaceContent = new MContent();
			mSpaceContent.setType(String.valueOf(54));
			SpaceMessage spaceMessage = new SpaceMessage();
			spaceMessage.message_type = "0";
			mSpaceContent.setObject_data(JsonUtil.getJsonString(spaceMessage));
			contents.add(mSpaceContent);
		}
		// The receivers go into the callback because the send runs only after the image download
		// finishes.
		if (!TextUtils.isEmpty(shareImgUrl)) {
			ShareFileCallback uploadListener = new ShareFileCallback(contents, shareImgUrl, shareUrl, useSpace, ShareFileCallback.MODE_FRIENDS);
			uploadListener.setReceivers(item);
			DownloadManager3.getInstance().download(shareImgUrl, uploadListener);
		} else {
			sendToReceivers(contents, shareImgUrl, shareUrl, item);
		}
	}

	/**
	 * Builds a user card: type-59 and type-60 redirect links, a type-20 part holding the user
	 * entity as JSON, and a text line.
	 */
	private void shareUserCard(List<String> item) {
		ArrayList<Object> contents = new ArrayList<Object>();
		if (shareUserInfo != null) {
			MContent androidRedirect = new MContent();
			androidRedirect.setType(String.valueOf(59));
			androidRedirect.setMessage(shareUserInfo.andRedirect);
			contents.add(androidRedirect);
			MContent iosRedirect = new MContent();
			iosRedirect.setType(String.valueOf(60));
			iosRedirect.setMessage(shareUserInfo.iosRedirect);
			contents.add(iosRedirect);
			MContent userContent = new MContent();
			userContent.setType(String.valueOf(20));
			userContent.setObject_data(JsonUtil.getJsonString(shareUserEntity));
			contents.add(userContent);
			// An empty pm text stops the share with an error toast before any download or send.
			if (TextUtils.isEmpty(shareUserInfo.pm)) {
				ToastHelper.showToastWithDuration(getContext(), com.teltano.loochadroid.college.R.string.get_share_user_error, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
				return;
			}
			// The placeholder in pm is replaced by the user's name plus a space, then the fan
			// count and a closing string are appended. A count that does not parse goes through
			// ConvertUtil.stringToLong.
			contents.add(shareUserInfo.pm.replace(getContext().getString(com.teltano.loochadroid.college.R.string.share_name_replace), shareUserEntity.name + " ")
					+ getContext().getString(com.teltano.loochadroid.college.R.string.share_fans_count, String.valueOf(ConvertUtil.stringToLong(shareUserInfo.count)))
					+ getContext().getString(com.teltano.loochadroid.college.R.string.share_support_little));
		}
		// The send waits for the avatar download; ShareAvatarCallback attaches the file and sends
		// to the chosen receivers.
		ShareAvatarCallback avatarListener = new ShareAvatarCallback(contents, shareUserEntity.avatar, "");
		avatarListener.setReceivers(item);
		DownloadManager3.getInstance().download(shareUserEntity.avatar, avatarListener);
	}

	/**
	 * Sends the collected parts once the share image has downloaded. mode picks a space post
	 * (MODE_SPACE, 1) or a message to receivers (MODE_FRIENDS, 0).
	 */
	static class ShareFileCallback extends DefaultDownloadListener<File> {
		private ArrayList<Object> content;
		private String url;
		private String title;
		private List<String> receivers;
		private boolean useSpace;
		private int mode;
		public static int MODE_SPACE = 1;
		public static int MODE_FRIENDS = 0;

		public ShareFileCallback(ArrayList<Object> contents, String url, String title, boolean useSpace, int mode) {
			this.content = contents;
			this.url = url;
			// This slot receives the share URL (the caller's third argument) and passes it on as
			// the text argument of the send helpers.
			this.title = title;
			this.useSpace = useSpace;
			this.mode = mode;
		}

		public void setReceivers(List<String> receivers) {
			this.receivers = receivers;
		}

		@Override
		public boolean onLoaded(String url, File object) {
			if (mode == MODE_SPACE) {
				sendSpaceMessage(content, object.getAbsolutePath(), this.title, useSpace);
			} else {
				sendToReceivers(content, object.getAbsolutePath(), title, receivers);
			}
			// Returning true reports the loaded file as handled to the download manager.
			return true;
		}

		@Override
		public void onError3(final String url, final Exception exp) {
			ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), com.teltano.loochadroid.college.R.string.share_fail, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
		}

		@Override
		public String getUrl() {
			// Returns the image URL given at construction, so the download manager can match this
			// listener to its request.
			return url;
		}
	}

	/**
	 * Same flow as ShareFileCallback for a user-card avatar, always sending to receivers.
	 */
	static class ShareAvatarCallback extends DefaultDownloadListener<File> {

		private String avatarUrl;
		private ArrayList<Object> content;
		private List<String> receivers;
		private String shareText;

		public ShareAvatarCallback(ArrayList<Object> content, String avatarUrl, String shareText) {
			this.content = content;
			this.avatarUrl = avatarUrl;
			this.shareText = shareText;
		}

		public void setReceivers(List<String> receivers) {
			this.receivers = receivers;
		}

		@Override
		public boolean onLoaded(String url, File object) {
			sendToReceivers(content, object.getAbsolutePath(), shareText, receivers);
			return true;
		}

		@Override
		public void onError3(final String url, final Exception exp) {
			ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), com.teltano.loochadroid.college.R.string.share_fail, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
		}

		@Override
		public String getUrl() {
			return avatarUrl;
		}
	}

	/**
	 * Does nothing beyond an offline toast when there is no network, and sends nothing for an
	 * empty receiver list.
	 */
	static void sendToReceivers(List content, String path, String shareText, List<String> receivers) {
		if (!NetworkUtils.isNetworkConnected(LoochaApplication.getInstance())) {
			ToastHelper.showToast(LoochaApplication.getInstance(), com.teltano.loochadroid.vr.R.string.network_unavailable_cannot_write, Toast.LENGTH_SHORT);
		} else {
			if (receivers.size() > 0) {
				MessageSent messageSent = new MessageSent();
				messageSent.type = 0;
				for (String receiver : receivers) {
					// Every receiver is added to one MessageSent of type 0, so a single send
					// reaches all chosen friends.
					messageSent.enterpriseId = "1";
					messageSent.addReceiver(receiver);
				}
				// A downloaded image is added as a type-3 CacheFile only if it exists on disk,
				// after the text parts already in the list.
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					CacheFile fileMContent = CacheFile.createLocalCacheFile(path, 3, null);
					content.add(fileMContent);
				}
				UploadManager.getInstance().sendMessage(
						messageSent, content, new EmptyStatusListener() {
							@Override
							public void onResult(final int result) {
								Handler mainHandler = new Handler(Looper.getMainLooper());
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (result == 0) {
											ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), com.teltano.loochadroid.college.R.string.create_share_message_successful, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
										} else {
											ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), com.teltano.loochadroid.college.R.string.share_fail, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
										}
									}
								});

							}
						}
				);
			}
		}
	}

	public static String getSharePicPath(Context context) {
		// A package name ending in the college suffix resource picks the college image; any other
		// package picks the other default. The path sits under FileUtils' outer assets directory.
		String headImagePath = context.getPackageName().endsWith(context.getString(com.teltano.loochadroid.college.R.string.college_end_string)) ? context.getString(com.teltano.loochadroid.college.R.string.share_image_college_default_path) : context.getString(com.teltano.loochadroid.college.R.string.share_image_hi_default_path);
		return FileUtils.getOuterAssertsFilePath() + File.separator + headImagePath;
	}

	public static String getShareIconUrl(Context context) {
		// Uses the same package-suffix test as getSharePicPath to choose between two icon URL
		// resources.
		return context.getPackageName().endsWith(context.getString(com.teltano.loochadroid.college.R.string.college_end_string)) ? context.getString(com.teltano.loochadroid.college.R.string.str_college_icon_url) : context.getString(com.teltano.loochadroid.college.R.string.str_tongxue_icon_url);
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onSuccess(String number) {
		// Resumes the channel saved by shareTo once authorization succeeds; an empty
		// pendingChannel means nothing was waiting.
		if (!TextUtils.isEmpty(pendingChannel)) {
			shareContent(pendingChannel);
		}
	}

	@Override
	public void onError(String exp) {

	}

	@Override
	public void show() {
		// Reset before showing, so a sheet dismissed mid-animation can be dismissed again.
		this.setDismissing(false);
		// super.show() must run first: on the first call it runs onCreate, which creates
		// contentView for the animation below.
		super.show();
		// The URL fetch starts on every show but is skipped once shareUrl holds a value.
		prepareShareUrl();
		Animation sketch = AnimationUtils.loadAnimation(context, com.teltano.loochadroid.college.R.anim.share_dialog_flide_in_anim);
		contentView.startAnimation(sketch);
		if (fallbackImageUrlList != null) {
			fallbackImageUrlList.clear();
		}

	}

	public synchronized void setDismissing(boolean dismissing) {
		this.dismissing = dismissing;
	}

	public synchronized boolean isDismissing() {
		return dismissing;
	}

	/**
	 * Closing waits for the slide-out animation; the real dismiss runs in onAnimationEnd.
	 */
	@Override
	public void dismiss() {
		if (isDismissing()) {
			return;
		} else {
			this.setDismissing(true);
		}
		// Posting lets a dismiss called from inside a click handler finish before the animation
		// starts.
		handler.post(new Runnable() {

			@Override
			public void run() {
				Animation sketch = AnimationUtils.loadAnimation(context, com.teltano.loochadroid.college.R.anim.share_dialog_flide_out_anim);
				contentView.startAnimation(sketch);
				sketch.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						ShareDialog.this.superDismiss();
						// The flag is cleared only after the real dismiss, so calls during the
						// animation stay ignored.
						setDismissing(false);
					}
				});
			}
		});
	}

	/**
	 * Lets the anonymous animation listener reach Dialog.dismiss without re-entering the animated
	 * override.
	 */
	void superDismiss() {
		super.dismiss();
	}

	/**
	 * Each target holds its icon, its label and the channel tag passed to ShareManager or compared
	 * for QQ/Qzone. Friends and Copy have no tag because they are handled inside this dialog, and
	 * initViews has no flag bit for Tencent or Renren.
	 */
	public enum ShareTarget {
		Friends(com.teltano.loochadroid.college.R.drawable.ic_share_friends_new, com.teltano.loochadroid.college.R.string.friends_head_title, null),
		Campus_Hall(com.teltano.loochadroid.college.R.drawable.ic_share_campus_new, com.teltano.loochadroid.college.R.string.my_university_hall, "Campus"),
		MySpace(com.teltano.loochadroid.college.R.drawable.ic_share_space_new, com.teltano.loochadroid.college.R.string.friends_circle, "Myspace"),
		Wechat_Friend(com.teltano.loochadroid.college.R.drawable.ic_share_weichat_friend_new, com.teltano.loochadroid.college.R.string.share_tag_weichat_friend, "WeiChatSession"),
		Wechat_Moment(com.teltano.loochadroid.college.R.drawable.ic_share_weichat_circle_new, com.teltano.loochadroid.college.R.string.share_tag_weichat_circle, "WeiChat"),
		Tencent(com.teltano.loochadroid.college.R.drawable.ic_share_tencent, com.teltano.loochadroid.college.R.string.share_tag_tencent, "Tecent"),
		Sina(com.teltano.loochadroid.college.R.drawable.ic_share_sina_new, com.teltano.loochadroid.college.R.string.share_tag_sina, "Sina"),
		Renren(com.teltano.loochadroid.college.R.drawable.ic_share_renren, com.teltano.loochadroid.college.R.string.str_renren, "RenRen"),
		QQ(com.teltano.loochadroid.college.R.drawable.ic_share_qq_new, com.teltano.loochadroid.college.R.string.share_tag_qq, "QQ"),
		Qzone(com.teltano.loochadroid.college.R.drawable.ic_share_qzone_new, com.teltano.loochadroid.college.R.string.share_tag_qzone, "QqQzone"),
		Copy(com.teltano.loochadroid.college.R.drawable.ic_share_copy_new, com.teltano.loochadroid.college.R.string.copy_url, null);

		ShareTarget(int iconRes, int labelRes, String tag) {
			this.iconRes = iconRes;
			this.labelRes = labelRes;
			this.tag = tag;
		}

		public final int iconRes;
		public final int labelRes;
		public final String tag;
	}
}
