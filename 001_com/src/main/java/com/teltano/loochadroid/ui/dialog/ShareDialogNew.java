/*
 * A share dialog that gathers a title, content, URL, image and receivers, then sends them down the
 * channel the user picks. QQ and Qzone go to TencentShareUtil, after an image upload when the
 * image is a local file. WeChat, group and other channels go to ShareManager. Friends and campus
 * space go through a picker or UploadManager messages. When sourceId is set and no shareUrl is
 * known, show() fetches the URL in the background, and the lock-guarded fetching and urlReady
 * flags let interceptShare hold shares back until that fetch ends. Outcomes reach the inherited
 * listener as onShareResult codes 0 or -1, posted on the main thread.
 */
package com.teltano.loochadroid.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.teltano.b.share.QqShareListener;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.appui.ActShareDialog;
import com.teltano.loochadroid.campuscloud.appui.dialog.LayoutDialog;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.ui.view.GroupSelectListView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.download.DefaultDownloadListener;
import com.teltano.loochadroid.http.download.DownloadManager3;
import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.sync.UploadTask;
import com.teltano.loochadroid.ui.controls.a.ShareToFriendsTask;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.UploadFilesUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.share.ShareManager;
import com.teltano.utils.TencentShareUtil;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ShareDialogNew extends ShareDialogBase {

    public static final String TAG = ShareDialogNew.class.getSimpleName();

    /**
     * Set true by fetchShareUrl before the pool task starts, so the UI thread sees it at once.
     * This field, urlReady and dismissing are read and written only through the synchronized
     * accessors, because requestShareUrl runs on another thread.
     */
    private boolean fetching = false;
    private boolean urlReady = false;
    /**
     * Cleared by shareToFriends, shareToGroups and the QQ branch of shareToDefault, which keep
     * working after this dialog's own step. Reset to true by show and resetShareState.
     */
    public boolean closeOnFinish = true;
    /**
     * True between a first dismiss call and onDismissed or show, so dismiss reaches super.dismiss
     * once per cycle.
     */
    private boolean dismissing = false;
    /**
     * Int code passed to ShareManager and TencentShareUtil. Methods that take a String parameter
     * named shareType hide this field inside their bodies. doShare and uploadAndShare have no such
     * parameter, so there the name means this field.
     */
    public int shareType = 16;
    /**
     * When true, shareToSpace builds the campus message here and onFriendsSelected sends content
     * messages instead of running ShareToFriendsTask.
     */
    public boolean directMode = false;
    public String sourceId;
    /**
     * Replaced with a fresh list each time the group picker closes. Passed to ShareManager only
     * for the "group" channel.
     */
    public List<String> groupIds = null;
    /**
     * Holds no empty strings when set through setReceivers. shareToChannel puts imageUrl here when
     * the list is empty, and copyShareUrl uses the first entry when shareUrl is empty.
     */
    public List<String> receivers;
    protected FriendsSelectDialog friendsDialog;
    protected String fromAppName;
    public String shareUrl;
    public String shareTitle;
    public String shareContent;
    public String imageUrl;
    public boolean useLocalImage;
    public String message;
    /**
     * The defaultShareType and campusShareType values tag a ShareFileCallback. onLoaded sends to
     * friends or to campus depending on which one it holds, and the tag also picks the label
     * reported to the listener.
     */
    public int defaultShareType = 0;
    public int campusShareType = 1;
    /**
     * Remembered by shareTo and shareToDefault so showSuccess can finish a share that had to wait
     * for channel registration.
     */
    private String shareChannel;
    /**
     * Rebuilt on every QQ or Qzone share; getUiListener hands this same instance out.
     */
    QqShareListener qqShare;

    /**
     * Keeps the context used for dialogs, the clipboard, ShareManager registration and, cast to
     * Activity, for QQ shares.
     */
    public ShareDialogNew(Context context) {
        super(context);
        this.context = context;
    }

    public ShareDialogNew(Context context, int shareFlags) {
        super(context,shareFlags);
        this.shareFlags = shareFlags;
    }

    public synchronized void setDismissing(boolean dismissing) {
        this.dismissing = dismissing;
    }

    /**
     * Returns whether a dismiss is already in progress; dismiss calls super.dismiss only when this
     * is false.
     */
    public synchronized boolean superDismiss() {
        return dismissing;
    }

    public synchronized boolean isFetching() {
        return fetching;
    }

    public synchronized boolean isUrlReady() {
        return urlReady;
    }

    public synchronized void setFetching(boolean fetching) {
        this.fetching = fetching;
    }

    public synchronized void setUrlReady(boolean urlReady) {
        this.urlReady = urlReady;
    }

    public void setFromAppName(String name) {
        this.fromAppName = name;
    }

    /**
     * Fetches only when sourceId is non-null and shareUrl is empty, always with source type "1".
     * Called by show, resetShareState and the retry in interceptShare.
     */
    public void initShareItems() {
        if (sourceId != null && "1" != null && TextUtils.isEmpty(shareUrl)) {
            fetchShareUrl(sourceId, "1");
        }
    }

    protected void fetchShareUrl(final String sourceId, final String sourceType) {
        // Both flags change before the task is queued, so a share tapped before the request
        // returns is blocked by interceptShare and not sent with an empty URL.
        setFetching(true);
        setUrlReady(false);

        ThreadPool.getNormalInstance().execute(new Runnable() {
            @Override
            public void run() {
                requestShareUrl(sourceId, sourceType);
            }
        });
    }

    /**
     * Runs on a pool thread and writes shareUrl from there. On any of the caught network errors,
     * shareUrl keeps its old value.
     */
    void requestShareUrl(String sourceId,String sourceType){

        try {
            SpaceMessageCachePresenter spaceMessageCachePresenter = ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class);
            // On success shareUrl takes the returned key. urlReady is set only after this
            // assignment.
            shareUrl = spaceMessageCachePresenter.getSpaceMessageKey(sourceId, sourceType);
            setUrlReady(true);
        } catch (ConnectException e) {
            e.printStackTrace();
            // Every caught error still marks the fetch as ended, so interceptShare decides by
            // whether shareUrl is empty. An exception of any other type leaves urlReady false.
            setUrlReady(true);
        } catch (HttpRequestStatusException e) {
            e.printStackTrace();
            setUrlReady(true);
        } catch (HttpException e) {
            e.printStackTrace();
            setUrlReady(true);
        }
    }

    @Override
    public void shareToFriends(String shareType) {

        // Tells the host the flow goes on in the friend picker after this step.
        closeOnFinish = false;
        // The picker is built once and reused. Its dismiss listener reads the selection each time
        // it closes.
        if (friendsDialog == null) {
            friendsDialog = new FriendsSelectDialog(context);
            // At most 10 friends can be chosen per share.
            friendsDialog.setChoiceLimit(10);
            friendsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (friendsDialog != null) {
                        final List<CacheFriend> friends = friendsDialog.getSelectedFriends();
                        // Closing with no selection sends nothing, but an ActShareDialog host is
                        // still finished just below.
                        if (friends != null && !friends.isEmpty()) {
                            onFriendsSelected(friends);
                        }
                    }
                    if(context instanceof ActShareDialog){
                        ((ActShareDialog)context).finish();
                    }
                }
            });
        }
        friendsDialog.show();
    }

    @Override
    public void shareToGroups(final String shareType) {

        closeOnFinish = false;

        // A new group picker is built on each call. Its data loads after show through the
        // presenter.
        final LayoutDialog layoutDialog = new LayoutDialog(this.context, R.layout.layout_select_group);
        layoutDialog.show();
        final GroupSelectListView groupSelectListView = ((GroupSelectListView) layoutDialog.getContentView().findViewById(R.id.id_group_select));
        ((Button)layoutDialog.getContentView().findViewById(com.teltano.loochadroid.vr.R.id.id_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button only dismisses. The share runs in the dismiss listener, so every
                // way of closing the picker goes through the same check.
                layoutDialog.dismiss();
            }
        });
        groupSelectListView.getPresenter().initUIData();
        layoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                groupIds = new ArrayList<String>();
                groupIds.addAll(groupSelectListView.getGroupIds());
                // With no group chosen the listener returns early, so the host activity stays open
                // and no share is made.
                if(groupIds == null || groupIds.isEmpty()){
                    return;
                }
                // Goes through shareTo with the caller's channel string; for "group", doShare
                // passes the groupIds set just above.
                shareTo(shareType);
                if(context instanceof ActShareDialog){
                    groupSelectListView.onDestroy();
                    ((ActShareDialog)context).finish();
                }
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void copyShareUrl() {

        // Falls back to the first receiver when shareUrl is empty, then to null. Example: shareUrl
        // "" and receivers ["a"] copies "a"; with no receivers nothing is copied.
        String url = !TextUtils.isEmpty(shareUrl) ? shareUrl : (receivers != null && !receivers.isEmpty() ? receivers.get(0) : null);
        if (!TextUtils.isEmpty(url)) {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, url));
            ToastHelper.showToastWithDuration(getContext(), R.string.copy_url_clipboard, Toast.LENGTH_SHORT, 1);
        }
        // The dialog closes even when nothing was copied.
        dismiss();
    }

    /**
     * Returns true to block a share only while a fetch is marked as running and no URL is present
     * yet. If the fetch ended without a URL, it shows the error and starts another fetch.
     */
    @Override
    public boolean interceptShare() {

        if (isFetching()) {
            // A fetch is still running. A URL already set, for example by setShareUrl, lets the
            // share through.
            if (!isUrlReady()) {
                if (TextUtils.isEmpty(shareUrl)) {
                    ToastHelper.showToastWithDuration(getContext(), R.string.get_share_url_error, Toast.LENGTH_SHORT, 1);
                    return true;
                }
            } else {
                // The fetch ended without a URL. initShareItems starts a new one only if sourceId
                // is still set; otherwise the flags stay the same and every later share is
                // blocked.
                if (TextUtils.isEmpty(shareUrl)) {
                    ToastHelper.showToastWithDuration(getContext(), R.string.get_share_url_error, Toast.LENGTH_SHORT, 1);
                    this.initShareItems();
                    return true;
                }
            }
        }
        // When no fetch was started, no share is ever blocked here.
        return false;
    }

    @Override
    public void showSuccess(String shareChannel) {
        // Ignores its argument and uses the channel stored by shareTo, so nothing runs unless a
        // share was started first.
        if (!TextUtils.isEmpty(this.shareChannel)){
            shareToChannel(this.shareChannel);
        }
    }

    @Override
    public void showFailure(String shareChannel) {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void shareToSpace(String shareType) {

        // Continues only when requireLogin returns true.
        if (CampusActivityManager.requireLogin(context)) {
            if (directMode) {
                shareToCampus();
            } else {
                shareTo(shareType);
            }
        }
    }

    @Override
    public void shareToDefault(String shareType) {
        // QQ and Qzone go straight to shareToChannel without the ShareManager registration check
        // that shareTo makes.
        if (TextUtils.equals(shareType, "QQ") ||
            TextUtils.equals(shareType, "QqQzone")
        ){
            shareChannel = shareType;
            closeOnFinish = false;
            shareToChannel(shareChannel);
        }else {
            shareTo(shareType);
        }
    }

    @Override
    public void onDismissed() {
        setDismissing(false);
    }

    @Override
    public void dismiss() {
        // A second call while a dismiss is pending does nothing, so super.dismiss runs once per
        // cycle.
        if (!superDismiss()) {
            setDismissing(true);
            super.dismiss();
        }
    }

    @Override
    public void show() {
        // Cleared before showing so the dialog can be dismissed again after an earlier dismiss.
        setDismissing(false);
        super.show();
        // Fetches only when a sourceId is set and shareUrl is still empty. A URL that is already
        // known is reused.
        initShareItems();
        // Runs after initShareItems, so receivers set before show are lost. setReceivers must be
        // called after show for its values to reach a share.
        if (receivers != null) {
            receivers.clear();
        }
        closeOnFinish = true;
    }

    /**
     * Does the same reset as show without showing the dialog.
     */
    public void resetShareState() {
        setDismissing(false);
        initShareItems();
        if (receivers != null) {
            receivers.clear();
        }
        closeOnFinish = true;
    }

    /**
     * Destroys the picker but keeps the reference, so the next shareToFriends shows the same
     * instance again.
     */
    public void resetFriendsSelection() {
        if (friendsDialog != null) {
            friendsDialog.onDestroy();
        }
    }

    public QqShareListener getQqShare() {
        return qqShare;
    }

    /**
     * The listener that the QQ result of the hosting screen's onActivityResult goes to.
     */
    public QqShareListener getUiListener() {
        return getQqShare();
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    /**
     * Replaces the whole list and drops null or empty entries. Example: setReceivers("a", "", "b")
     * leaves [a, b].
     */
    public void setReceivers(String... receivers) {
        if (this.receivers == null) {
            this.receivers = new ArrayList<String>();
        }
        this.receivers.clear();
        for (String receiver : receivers) {
            if (!TextUtils.isEmpty(receiver)) {
                this.receivers.add(receiver);
            }
        }
    }

    public void setDirectMode(boolean directMode) {
        this.directMode = directMode;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The second argument is stored as shareTitle, not as shareUrl.
     */
    public void setShareData(String message,String shortUrl,String shareContent){
        this.message = message;
        this.shareTitle = shortUrl;
        this.shareContent = shareContent;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareInfo(String shareTitle, String shareContent, String shareUrl,String imageUrl, boolean isLocalImage) {
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
        this.shareUrl = shareUrl;
        this.imageUrl = imageUrl;
        this.useLocalImage = isLocalImage;
    }

    /**
     * If the channel is not registered, this only registers it, with this dialog as callback. The
     * share itself then waits for showSuccess.
     */
    public void shareTo(String shareType) {

        shareChannel = shareType;

        if(ShareManager.getInstance().isRegistered(shareChannel)){
            shareToChannel(shareType);
        }else {
            ShareManager.getInstance().register(context,shareChannel, this);
        }
    }

    protected void shareToChannel(String channel){
        // A null message is sent as an empty string.
        String message = this.message != null ? this.message : "";
        if (receivers == null) {
            receivers = new ArrayList<String>();
        }
        // With no receivers, a set imageUrl becomes the only receiver entry handed to
        // ShareManager.
        if (receivers.isEmpty() && !TextUtils.isEmpty(imageUrl)) {
            receivers.add(imageUrl);
        }
        doShare(message,channel);
        // Dismisses right after doShare returns, even though a QQ share with a local image is
        // still uploading on a pool thread.
        this.dismiss();
    }

    public void  doShare(String message,String shareChannel){
        HashSet<String> channels = new HashSet<String>();
        // A one-element set, because ShareManager takes a set of channels.
        channels.add(shareChannel);

        if(TextUtils.equals(shareChannel, "QQ") ||
           TextUtils.equals(shareChannel, "QqQzone"))
        {
            // The boolean is true for "QQ" and false for "QqQzone"; the same flag chooses the
            // target in TencentShareUtil.
            qqShare = new QqShareListener(TextUtils.equals(shareChannel, "QQ"),this.listener);
            uploadAndShare(shareTitle, shareContent, imageUrl, shareUrl, TextUtils.equals(shareChannel, "QQ"), qqShare);
        }else if(channels.contains("WeiChatSession") ||
                channels.contains("WeiChat")){
            // The filled-in title and content are written back to the fields, so later shares from
            // this dialog start from the completed values.
            String[] shareTeamAndContent = resolveShareTitleAndContent(shareTitle,shareContent);
            shareTitle = shareTeamAndContent[0];
            shareContent = shareTeamAndContent[1];
            // WeChat passes null groups, the group branch passes groupIds, and any other channel
            // uses the shorter overload without shareType, groups or extraFlags.
            ShareManager.getInstance().share(message, null, shareTitle, shareContent, receivers, channels,sourceId,true,false,true,null,shareUrl,shareType,this.listener,null,extraFlags);
        }else if(channels.contains("group")){
            String[] shareTeamAndContent = resolveShareTitleAndContent(shareTitle,shareContent);
            shareTitle = shareTeamAndContent[0];
            shareContent = shareTeamAndContent[1];
            ShareManager.getInstance().share(message, null, shareTitle, shareContent, receivers, channels,sourceId,true,false,true,null,shareUrl,shareType,this.listener,groupIds,extraFlags);
        }
        else {
            String[] shareTeamAndContent = resolveShareTitleAndContent(shareTitle,shareContent);
            shareTitle = shareTeamAndContent[0];
            shareContent = shareTeamAndContent[1];
            ShareManager.getInstance().share(message, null, shareTitle, shareContent, receivers, channels,sourceId,true,false,true,null,shareUrl,this.listener);
        }
    }

    /**
     * Fills in a missing title or content and returns them as [title, content]. A given title is
     * kept, and an empty content becomes the app-name string built from fromAppName when set, else
     * the app_name resource. When only content is given, it becomes the title and the content
     * becomes the app-name string. When both are empty and fromAppName is empty, only the title is
     * filled and the content stays empty.
     */
    public String [] resolveShareTitleAndContent(String title,String content){

        String [] ret = new String[2];
        if(TextUtils.isEmpty(title)){
            if(TextUtils.isEmpty(content)){
                if(TextUtils.isEmpty(fromAppName)){
                    title = getContext().getString(R.string.share_from_app_campus, getContext().getResources().getString(cn.sylenix.push.R.string.app_name));
                }else {
                     title = getContext().getString(R.string.share_from_app_campus, fromAppName);
                     content = getContext().getString(R.string.share_from_app_campus, getContext().getResources().getString(cn.sylenix.push.R.string.app_name));
                }
            }else {
                // Example: 25 characters of content gives the first 19 characters plus "...";
                // exactly 20 characters is kept whole, minus newlines. Newlines are removed only
                // in this short case.
                if(content.length() > 20){
                    title = content.substring(0,19) + "...";
                }else {
                    title = content.replace("\n","");
                }
                if(TextUtils.isEmpty(fromAppName)){
                    content = getContext().getString(R.string.share_from_app_campus, getContext().getResources().getString(cn.sylenix.push.R.string.app_name));
                }else {
                    content = getContext().getString(R.string.share_from_app_campus, fromAppName);
                }
            }
        }else {
            if(TextUtils.isEmpty(content)){
                if(TextUtils.isEmpty(fromAppName)){
                    content = getContext().getString(R.string.share_from_app_campus, getContext().getResources().getString(cn.sylenix.push.R.string.app_name));
                }else {
                    content = getContext().getString(R.string.share_from_app_campus, fromAppName);
                }
            }
        }
        ret[0] = title;
        ret[1] = content;

        return ret;
    }

    public void uploadAndShare(final String shareTitle, final String shareContent, final String shareImageUrl, final String shareUrl, final boolean isQQShare, final QqShareListener listener){

        // Resolved here on the caller's thread so both branches share the same completed text.
        final String [] shareTeamAndContent = resolveShareTitleAndContent(shareTitle,shareContent);
        final String title = shareTeamAndContent[0];
        final String content = shareTeamAndContent[1];

        // The upload runs only for a path that exists on disk. A remote URL or missing file is
        // passed through as it is.
        if(!TextUtils.isEmpty(shareImageUrl) && new File(shareImageUrl).exists()){
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    // Upload the local image first and share its remote address if the upload succeeds
                    String imageUrl = shareImageUrl;
                    CacheFile cacheFile = new CacheFile(shareImageUrl, 3);
                    ArrayList<Object> contents = new ArrayList<Object>();
                    contents.add(cacheFile);
                    try {
                         ArrayList<MContent> list = UploadTask.convertContents(contents, false);
                         if(list != null && !list.isEmpty()) {
                             MContent received = list.get(0);
                             // Only a first result of type 7 whose body is a SyncFile of type 3
                             // replaces the image. sub_uri is preferred over uri, and otherwise
                             // the local path stays.
                             if (received != null && TextUtils.equals(received.getType(), String.valueOf(7))) {
                                 BaseContent base = received.getBase();
                                 if (base != null && base instanceof SyncFile) {
                                     SyncFile fileBody = (SyncFile) base;
                                     if (TextUtils.equals(fileBody.type, String.valueOf(3))) {
                                         if (!TextUtils.isEmpty(fileBody.sub_uri)) {
                                             imageUrl = fileBody.sub_uri;
                                         } else if (!TextUtils.isEmpty(fileBody.uri)) {
                                             imageUrl = fileBody.uri;
                                         }
                                     }
                                 }
                             }
                         }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    final String image = imageUrl;
                    // The share is posted back to the main looper. context is cast to Activity, so
                    // this dialog must be built with an Activity for QQ shares.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            TencentShareUtil.share((Activity) context, title, content, image,shareUrl, shareType, isQQShare,listener);
                        }
                    });
                }
            });
        }else {
            // An empty image uses the app's default share icon URL.
            final String image = TextUtils.isEmpty(shareImageUrl) ? getDefaultShareIcon(getContext()) : shareImageUrl;
            TencentShareUtil.share((Activity) context,title, content, image, shareUrl,shareType, isQQShare,listener);
        }
    }

    public static String getDefaultShareIcon(Context context){
        // Picks the college icon when the package name ends with the college_end_string resource,
        // else the other icon URL.
        return context.getPackageName().endsWith(context.getString(R.string.college_end_string)) ? context.getString(R.string.str_college_icon_url) : context.getString(R.string.str_tongxue_icon_url);
    }

    private void shareToCampus() {

        // The title falls back to the content. Example: an empty title with content "x" puts "x"
        // in both the type 12 and the type 0 parts.
        String title;
        if(!TextUtils.isEmpty(shareTitle)){
            title = shareTitle;
        }else {
            title = shareContent;
        }
        ArrayList<Object> contents = new ArrayList<Object>();
        if (!TextUtils.isEmpty(shareContent)) {
            MContent contentBody = new MContent();
            contentBody.setType(String.valueOf(12));
            contentBody.setMessage(shareContent);
            contents.add(contentBody);
        }
        if (!TextUtils.isEmpty(title)) {
            MContent contentBody = new MContent();
            contentBody.setType(String.valueOf(0));
            contentBody.setMessage(title);
            contents.add(contentBody);
        }
        if (!TextUtils.isEmpty(shareUrl)) {
            MContent contentBody = new MContent();
            contentBody.setType(String.valueOf(53));
            contentBody.setMessage(shareUrl);
            contents.add(contentBody);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            // With an image, the message is sent from ShareFileCallback after the download, tagged
            // with campusShareType so it comes back to sendMessageToCampus.
            DownloadManager3.getInstance().download(imageUrl, new ShareFileCallback(contents, imageUrl, shareUrl, useLocalImage,campusShareType));
        } else {
            sendMessageToCampus(contents, imageUrl, shareUrl, false, campusShareType);
        }
    }

    public void onFriendsSelected(final List<CacheFriend> friends) {
        if (!directMode) {
            sendToFriends(friends);
        } else {
            sendToFriendsDirect(friends);
        }
    }

    public void sendToFriends(final List<CacheFriend> friends) {
        final ArrayList<Long> ids = new ArrayList<Long>();
        for (CacheFriend friend : friends) {
            // Friend ids are turned into Long for ShareToFriendsTask.
            ids.add(Long.valueOf(friend.getFriend_id()));
        }
        final String id = sourceId;
        // Sends nothing without a sourceId or without any selected friend.
        if (!TextUtils.isEmpty(id) && !ids.isEmpty()) {
            new ShareToFriendsTask(id, 0, ids).execute(2, new Void[0]);
        }
    }

    public void sendToFriendsDirect(final List<CacheFriend> friends) {
        toFriendIdStrings(friends);
    }

    public void toFriendIdStrings(List<CacheFriend> friends) {
        // Same ids as sendToFriends but as strings, for the message receivers.
        final ArrayList<String> ids = new ArrayList<String>();
        for (CacheFriend friend : friends) {
            ids.add(String.valueOf(friend.getFriend_id()));
        }
        sendToFriendsMessage(ids);
    }

    public void sendToFriendsMessage(List<String> friendIds){
        String title;
        if(!TextUtils.isEmpty(shareTitle)){
            title = shareTitle;
        }else {
            title = shareContent;
        }
        ArrayList<Object> contents = new ArrayList<Object>();
        // Part 12 carries the title. The type 54 object part is added
        // only when a URL is present.
        if (!TextUtils.isEmpty(title)) {
            MContent contentBody = new MContent();
            contentBody.setType(String.valueOf(12));
            contentBody.setMessage(title);
            contents.add(contentBody);
        }
        if (!TextUtils.isEmpty(shareContent)) {
            MContent contentBody = new MContent();
            contentBody.setType(String.valueOf(0));
            contentBody.setMessage(shareContent);
            contents.add(contentBody);
        }
        if (!TextUtils.isEmpty(shareUrl)) {
            MContent contentBody = new MContent();
            contentBody.setType(String.valueOf(53));
            contentBody.setMessage(shareUrl);
            contents.add(contentBody);

            MContent objectBodyContent = new MContent();
            objectBodyContent.setType(String.valueOf(54));
            // Only message_type is set on this SpaceMessage before it is written to JSON.
            SpaceMessage spaceMessage = new SpaceMessage();
            spaceMessage.message_type = "0";
            objectBodyContent.setObject_data(JsonUtil.getJsonString(spaceMessage));
            contents.add(objectBodyContent);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            // The friend ids ride on the callback, since onLoaded needs them after the download
            // finishes.
            ShareFileCallback callback = new ShareFileCallback(contents, imageUrl, shareUrl, useLocalImage,defaultShareType);
            callback.setReceiverIds(friendIds);
            DownloadManager3.getInstance().download(imageUrl, callback);
        } else {
            sendMessageToFriends(contents, imageUrl, shareUrl, friendIds, defaultShareType);
        }
    }

    // Downloads the share image, then sends the share message with it attached
    class ShareFileCallback extends DefaultDownloadListener<File> {

        private ArrayList<Object> contents;
        private String fileUrl;
        private String shareMessage;
        private boolean useLocalImageFlag;
        private List<String> receiverIds;
        private int shareType;

        /**
         * Both callers pass shareUrl as shareMessage.
         */
        public ShareFileCallback(ArrayList<Object> contents, String fileUrl, String shareMessage, boolean useLocalImageFlag,int shareType) {
            this.contents = contents;
            this.fileUrl = fileUrl;
            this.shareMessage = shareMessage;
            this.useLocalImageFlag = useLocalImageFlag;
            this.shareType = shareType;
        }

        public void setReceiverIds(List<String> ids){
            this.receiverIds = ids;
        }

        @Override
        public boolean onLoaded(String url, File data) {
            // The downloaded file's path is sent, so a remote imageUrl is attached as a local
            // file.
            if (shareType == campusShareType) {
                sendMessageToCampus(contents, data.getAbsolutePath(), shareMessage, useLocalImageFlag,shareType);
            }else {
                sendMessageToFriends(contents, data.getAbsolutePath(), shareMessage, receiverIds,shareType);
            }
            return true;
        }

        @Override
        public void onError3(String url, Exception error) {
            // A failed download sends no message. It reports -1 with "Campus" or "friends".
            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.share_fail, Toast.LENGTH_SHORT, 1);

            if (listener != null) {
                listener.onShareResult(shareType == campusShareType ? "Campus" : "friends", -1);
            }
        }

        @Override
        public String getUrl() {
            return fileUrl;
        }
    }

    void sendMessageToFriends(List contents, String selectedFile, String shareMessage,List<String> receiverIds,final int shareType) {

        // When offline only a toast appears; the listener gets no result.
        if (!NetworkUtils.isNetworkConnected(LoochaApplication.getInstance())) {
            ToastHelper.showToast(LoochaApplication.getInstance(), com.teltano.loochadroid.vr.R.string.network_unavailable_cannot_write, Toast.LENGTH_SHORT);
        } else {
            // With no receivers nothing is sent and the listener gets no result.
            if(receiverIds.size()>0){

                MessageSent message = new MessageSent();
                message.type = 0;
                for(String id:receiverIds){
                    // Every receiver goes on the one message, which has type 0 and enterpriseId
                    // "1".
                    message.enterpriseId = "1";
                    message.addReceiver(id);
                }

                if (!TextUtils.isEmpty(selectedFile) && new File(selectedFile).exists()) {
                    // Appends to the caller's contents list, so the image part is always the last
                    // part.
                    contents.add(CacheFile.createLocalCacheFile(selectedFile, 3, null));
                }
                UploadManager.getInstance().sendMessage(message, contents, new EmptyStatusListener() {
                    @Override
                    public void onResult(final int result) {
                        // onResult can arrive on any thread, so the toast and listener call are
                        // posted to the main looper.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Only result 0 counts as success; any other value reports -1. The
                                // label here is "Myspace", not "Campus".
                                if (result == 0) {
                                        ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.create_share_message_successful, Toast.LENGTH_SHORT, 1);
                                        if (listener != null) {
                                            listener.onShareResult(shareType == campusShareType ? "Myspace" : "friends", 0);
                                        }
                                } else {
                                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.share_fail, Toast.LENGTH_SHORT, 1);
                                    if (listener != null) {
                                        listener.onShareResult(shareType == campusShareType ? "Myspace" : "friends", -1);
                                    }
                                }
                             }
                       });
                    }
                });
            }
        }
    }

    void sendMessageToCampus(final ArrayList<Object> contents, String selectedFile, final String shareMessage, boolean useLocalImage,final int shareType) {
        // There is no network check here, unlike sendMessageToFriends. files gets the path only
        // when the file exists.
        ArrayList<String> files = new ArrayList<String>();
        if (!TextUtils.isEmpty(selectedFile) && new File(selectedFile).exists()) {
            contents.add(CacheFile.createLocalCacheFile(selectedFile, 3, null));
            files.add(selectedFile);
        }
        CacheSpaceMessage message = new CacheSpaceMessage(useLocalImage);
        message.setSpace_type(0);
        message.setMessage_type(0);
        message.setOwner_id(LoochaCookie.getLoochaUserId());
        // With useLocalImage the files list goes to UploadFilesUtil as well; it is empty when no
        // image file exists.
        if (useLocalImage) {
            UploadFilesUtil.getInstance().startUpload(files);
        }
        message.setUseForShare(true);
        UploadManager.getInstance().sendMessage(message, contents, new EmptyStatusListener() {
            @Override
            public void onResult(final int result) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Result 0 reports success as "Campus" for campusShareType; any other
                        // result reports -1.
                        if (result == 0) {
                            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.create_share_message_successful, Toast.LENGTH_SHORT, 1);
                            if (listener != null) {
                                listener.onShareResult(shareType == campusShareType ? "Campus" : "friends", 0);
                            }
                        } else {
                            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.share_fail, Toast.LENGTH_SHORT, 1);
                            if (listener != null) {
                                listener.onShareResult(shareType == campusShareType ? "Campus" : "friends", -1);
                            }
                        }
                    }
                });
            }

        });
    }
}
