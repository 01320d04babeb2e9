/*
 * Shares a cached space post from a dialog. setSpaceBase must run first, because the other methods
 * read spaceBase; it also seeds the inherited sourceId, shareTitle and shareContent.
 * initShareItems asks for the share URL once. sendToFriends hands the post id to a background
 * task. shareToChannel builds the image list, title, comment and share mode, then passes them to
 * ShareManager or to the QQ upload path; for a message with a web link on other channels it passes
 * them to ShareLinkTask instead. That task downloads the linked page on a worker thread, takes its
 * title as the share text, and then calls ShareManager on the main thread.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.a.ShareToFriendsTask;
import com.teltano.loochadroid.util.AtMentionUtils;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.share.ShareCallback;
import com.teltano.share.ShareManager;
import com.teltano.b.share.QqShareListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareCacheSpaceBaseDialog extends ShareDialogNew {
    /**
     * Set by setSpaceBase. initShareItems and sendToFriends dereference it without a check, while
     * shareToChannel does nothing when it is null.
     */
    protected CacheSpaceBase spaceBase;

    public ShareCacheSpaceBaseDialog(Context context) {
        super(context);
    }

    public ShareCacheSpaceBaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setSpaceBase(CacheSpaceBase spaceBase) {
        this.spaceBase = spaceBase;
        // The group path of shareToChannel sends these seeded values as they are. The post's
        // message content must be non-null here.
        sourceId = spaceBase.getMessage_id();
        shareTitle = spaceBase.getMessage_content().message_title;
        shareContent = spaceBase.getMessage_content().text_message;
    }

    @Override
    public void initShareItems() {
        String messageId = spaceBase.getMessage_id();
        String scope = "1";
        // The share URL is fetched only while shareUrl is still empty, so repeated calls do not
        // request it again.
        if(messageId != null && scope != null && TextUtils.isEmpty(shareUrl)) {
            fetchShareUrl(messageId, scope);
        }
    }

    @Override
    public void sendToFriends(List<CacheFriend> receivers) {
        // Nothing is sent when the post id is empty or no friend was chosen. The sourceType 0 and
        // the execute argument 2 go unchanged to ShareToFriendsTask.
        ArrayList<Long> friends = new ArrayList<Long>();
        for(CacheFriend f : receivers) {
            friends.add(Long.valueOf(f.getFriend_id()));
        }
        String sourceId = spaceBase.getMessage_id();
        int sourceType = 0;
        if(!TextUtils.isEmpty(sourceId) && !friends.isEmpty()) {
            new ShareToFriendsTask(sourceId, sourceType, friends).execute(2);
        }
    }

    @Override
    protected void shareToChannel(String channel) {
        // The set holds only the chosen channel, and the group check further down looks in it.
        HashSet<String> channels = new HashSet<String>();
        channels.add(channel);
        String target;
        // The inherited message text becomes the target, with null turned into an empty string.
        if (message == null) {
            target = "";
        } else {
            target = message;
        }
        // The list collects image URIs sent along with the share. An existing list is kept and
        // appended to rather than replaced.
        if (receivers == null) {
            receivers = new ArrayList<String>();
        }
        if (spaceBase != null) {
            MessageContent content = spaceBase.getMessage_content();
            List<SyncFile> syncFiles = null;
            // For message types 4000 and 13, syncFiles stays null, so only large_image can supply
            // an image. Any other type uses the sync files of types 3 and 5.
            if (4000 != spaceBase.getMessage_type() && 13 != spaceBase.getMessage_type()) {
                syncFiles = content.mMContents.getSyncFilesByType(3, 5);
            }

            // With a large_image L and a first sync file whose sub_uri is S, imageUrl ends as S
            // and receivers gets S. If S is empty, both get L.
            if (content instanceof SpaceContent && !TextUtils.isEmpty(((SpaceContent)content).large_image)) {
                imageUrl = ((SpaceContent)content).large_image;
                if(syncFiles != null && syncFiles.size() > 0) {
                    SyncFile file = syncFiles.get(0);
                    if(!TextUtils.isEmpty(file.sub_uri)) {
                        imageUrl = file.sub_uri;
                    }
                }
                receivers.add(imageUrl);
            } else {
                // Without a large image, the first sync file decides. Type "5" adds its sub_uri
                // and uses it as imageUrl if none is set yet. Type "3" adds its uri and, again
                // only if imageUrl is empty, uses that uri.
                if (syncFiles != null && !syncFiles.isEmpty()) {
                    SyncFile syncFile = syncFiles.get(0);
                    if (TextUtils.equals(syncFile.type, String.valueOf(5))) {
                        receivers.add(syncFile.sub_uri);
                        if(TextUtils.isEmpty(imageUrl)) {
                            imageUrl = syncFile.sub_uri;
                        }
                    } else {
                        receivers.add(syncFile.uri);
                    }
                    if(TextUtils.equals(syncFile.type, String.valueOf(3))
                            && TextUtils.isEmpty(imageUrl)) {
                        imageUrl = syncFile.uri;
                    }
                }
            }

            // An empty title falls back to the message of the content item of type 12, and stays
            // empty if that item has none.
            shareTitle = content.message_title;
            if (TextUtils.isEmpty(shareTitle)) {
                MContent videoLink = content.getMContentByType(12);
                if (videoLink != null && !TextUtils.isEmpty(videoLink.getMessage())) {
                    shareTitle = videoLink.getMessage();
                }
            }
            String messageId = spaceBase.getMessage_id();
            boolean shared = spaceBase.getRealtime_info().isShared();
            // Mentions are stripped from the body. The result is the share text for the non-group
            // paths and the basis for the default texts below.
            String shareComment = AtMentionUtils.removeMentions(content.text_message);
            int shareMode = 1;
            // The publisher name fills the default titles below and the ShareLinkTask fallback
            // text.
            String bindUserName = spaceBase.getPublisher().publisher_name;
            String comment = "";

            // Pair, double and pk messages, as well as non-message content, keep their default title
            boolean defaultTitle = true;

            if (spaceBase instanceof CacheSpaceMessage) {
                CacheSpaceMessage spaceMessage = (CacheSpaceMessage) spaceBase;
                SpaceContent sc = spaceMessage.getMessage_content();
                String forwardText = "";
                // The forward text starts with the formatted original sharer, but only when both
                // the name and the id are non-empty.
                if (spaceMessage.shareInfo != null) {
                    String sourceShareUserName = spaceMessage.shareInfo.userName;
                    String sourceShareUserId = spaceMessage.shareInfo.userId;
                    if (!TextUtils.isEmpty(sourceShareUserId) && !TextUtils
                            .isEmpty(sourceShareUserName)) {
                        forwardText = context.getString(R.string.at_friends_formate,
                                sourceShareUserName, sourceShareUserId);
                    }
                }

                MContent forwardMContent = content
                        .getMContentByType(42);
                if (forwardMContent != null && !TextUtils
                        .isEmpty(forwardMContent.getMessage())) {
                    forwardText += forwardMContent.getMessage();
                }

                // For example, with no original sharer and a type 42 item whose message is "nice",
                // comment becomes "//nice". With neither source, comment stays "".
                if (!TextUtils.isEmpty(forwardText)) {
                    comment = "//" + forwardText;
                }

                // A web link short-circuits the rest. On QQ or QqQzone the link becomes shareUrl
                // for the upload path. Any other channel fetches the page title first.
                if (!TextUtils.isEmpty(sc.web_link)) {
                    if (TextUtils.equals(channel, "QQ") ||
                            TextUtils.equals(channel, "QqQzone")) {
                        shareUrl = sc.web_link;
                        qqShare = new QqShareListener(TextUtils.equals(channel, "QQ"), listener);
                        uploadAndShare(shareTitle, shareComment, imageUrl, shareUrl, TextUtils.equals(channel, "QQ"), qqShare);
                    } else {
                        // The task shares with shareType 1 and with the dialog's shareUrl, not the
                        // web link. The web link and "title" are only used to fetch the page
                        // title.
                        new ShareLinkTask(target, comment, shareTitle, shareComment, receivers, channels, messageId, shared, false, true, null, shareUrl, 1, listener, bindUserName).execute(new String[]{sc.web_link, "title"});
                    }
                    // Returning here skips the default texts and the normal dispatch below.
                    return;
                }
                if (spaceBase.isPairMessage()) {
                    shareTitle = LoochaApplication.getInstance().getString(R.string.share_boll_default_input, bindUserName);
                    shareComment = getContext().getString(R.string.share_from_app_campus, getContext().getResources().getString(cn.sylenix.push.R.string.app_name));
                    defaultTitle = true;
                } else if(spaceBase.isDoubleMessage()) {
                    // The challenge name is empty when pkInfo or its name is missing. The original
                    // comment is then appended to the title, and the comment is replaced by the
                    // app line.
                    String challengeName = spaceMessage.pkInfo == null || TextUtils.isEmpty(spaceMessage.pkInfo.challengeName)? "":spaceMessage.pkInfo.challengeName;
                    shareTitle = LoochaApplication.getInstance().getString(R.string.share_hand_pull_default_input,bindUserName,challengeName);
                    shareTitle += shareComment;
                    shareComment = getContext().getString(R.string.share_from_app_campus,getContext().getResources().getString(cn.sylenix.push.R.string.app_name));
                    defaultTitle = true;
                } else if (spaceBase.isPkMessage()) {
                    shareTitle = LoochaApplication.getInstance().getString(R.string.share_pk_default_input,bindUserName);
                    shareComment = getContext().getString(R.string.share_from_app_campus,getContext().getResources().getString(cn.sylenix.push.R.string.app_name));
                    defaultTitle = true;
                } else {
                    defaultTitle = false;
                }
            }

            // Mode 4 applies only to ordinary messages without images that carry music or a voice
            // URL. The default audio texts replace title and comment only when the comment is
            // empty.
            if (!defaultTitle && (receivers == null || receivers.isEmpty()) && (content.getMusic_count() > 0 || !TextUtils.isEmpty(content.voice_url))) {
                shareMode = 4;
                if (TextUtils.isEmpty(shareComment)) {
                    shareTitle = LoochaApplication.getInstance().getString(R.string.share_audio_default_input, bindUserName);
                    shareComment = getContext().getString(R.string.share_from_app_campus, getContext().getResources().getString(cn.sylenix.push.R.string.app_name));
                }
            } else if (!defaultTitle && (receivers != null && !receivers.isEmpty())) {
                if (content.getVideo_count() > 0 && TextUtils.isEmpty(shareComment)) {
                    shareTitle = LoochaApplication.getInstance().getString(R.string.share_video_default_input, bindUserName);
                    shareComment = getContext().getString(R.string.share_from_app_campus, getContext().getResources().getString(cn.sylenix.push.R.string.app_name));
                } else if (content.getPhoto_count() > 0 && TextUtils.isEmpty(shareComment)) {
                    shareTitle = LoochaApplication.getInstance().getString(R.string.share_photo_default_input, bindUserName);
                    shareComment = getContext().getString(R.string.share_from_app_campus, getContext().getResources().getString(cn.sylenix.push.R.string.app_name));
                }
            }

            // The group path sends shareContent as seeded by setSpaceBase, not shareComment. It
            // also uses sourceId, the inherited shareType, groupIds and extraFlags, and ignores
            // comment and shareMode.
            if (channels.contains("group")) {
                String[] title = resolveShareTitleAndContent(shareTitle, shareContent);
                shareTitle = title[0];
                shareContent = title[1];
                ShareManager.getInstance().share(target, null, shareTitle, shareContent, receivers,
                        channels, sourceId, true, false, true, null,
                        shareUrl, shareType, listener, groupIds, extraFlags);
            } else if (TextUtils.equals(channel, "QQ") ||
                    TextUtils.equals(channel, "QqQzone")) {
                // The QQ path passes the title and comment without resolveShareTitleAndContent.
                qqShare = new QqShareListener(TextUtils.equals(channel, "QQ"), listener);
                uploadAndShare(shareTitle, shareComment, imageUrl, shareUrl, TextUtils.equals(channel, "QQ"), qqShare);
            } else {
                // Other channels send the resolved title and comment, with comment as the prefix
                // and the computed shareMode.
                String[] title = resolveShareTitleAndContent(shareTitle, shareComment);
                shareTitle = title[0];
                String resolvedComment = title[1];
                ShareManager.getInstance().share(target, comment, shareTitle, resolvedComment, receivers,
                        channels, messageId, shared, false, true, null,
                        shareUrl, shareMode, listener);
            }
        }
    }

    /**
     * Holds one share request until the linked page's title is known. The fetched title becomes
     * the share text, and every other value is forwarded unchanged.
     */
    class ShareLinkTask extends AsyncTask {
        String target;

        String prefix;

        String title;

        String text;

        List<String> imageUris;

        Set<String> tags;

        String messageId;

        boolean shared;

        boolean keepLink;

        boolean hasMedia;

        MContent mContent;

        String link;

        int shareType;

        ShareCallback callback;

        String publisher;

        /**
         * Passed to the tag extraction, while the page bytes are decoded with the "utf-8" literal.
         */
        String charset = "UTF-8";

        @Override
        protected Object doInBackground(Object... params) {
            // execute receives a String[], which Java passes as the varargs array itself, so the
            // cast holds the link and the tag.
            return fetchHtmlTitle((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread after the fetch and shares even when the result is null.
            postResult((String)result);
        }

        public ShareLinkTask(String target, String prefix, String title, String text, List<String> imageUris, Set<String> tags, String messageId, boolean shared,
                             boolean keepLink, boolean hasMedia, MContent mContent, String link, int shareType, ShareCallback callback, String publisher) {
            this.target = target;
            this.prefix = prefix;
            this.title = title;
            this.text = text;
            this.imageUris = imageUris;
            this.tags = tags;
            this.messageId = messageId;
            this.shared = shared;
            this.keepLink = keepLink;
            this.hasMedia = hasMedia;
            this.mContent = mContent;
            this.link = link;
            this.shareType = shareType;
            this.callback = callback;
            this.publisher = publisher;
        }

        protected String fetchHtmlTitle(String... params) {
            String title = null;
            String siteUrl = params[0];
            String regex = params[1];
            // Either parameter being empty skips the request and returns null.
            if (!TextUtils.isEmpty(siteUrl) && !TextUtils.isEmpty(regex)) {
                HttpURLConnection conn = null;
                InputStream inputStream = null;
                try {
                    URL url = new URL(siteUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Only the connect timeout, 5 seconds, is set; reading uses the connection's
                    // default.
                    conn.setConnectTimeout(5 * 1000);
                    inputStream = conn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The page is copied in chunks of up to 1204 bytes until read returns -1.
                    byte[] buffer = new byte[1204];
                    int length = 0;
                    StringBuffer contentBuffer = new StringBuffer();
                    while ((length = inputStream.read(buffer)) != -1) {
                        bos.write(buffer, 0, length);
                    }
                    // Decode the complete page at once so no stale or split bytes end up in the text
                    contentBuffer.append(bos.toString("utf-8"));
                    inputStream.close();
                    bos.close();
                    // The first extracted value wins. With no match, the text falls back to the
                    // default HTML line naming the publisher.
                    List<String> matches = CommonTextUtils.extractTaggedValues(contentBuffer, regex, charset);
                    if (matches != null && !matches.isEmpty()) {
                        return matches.get(0);
                    } else {
                        return LoochaApplication.getInstance().getString(R.string.share_html_default_input, publisher);
                    }
                } catch (Exception e) {
                    // Any failure leaves title null, so the share goes out with null text.
                    e.printStackTrace();
                } finally {
                    // The stream is closed again here for the failure paths; a second close throws
                    // nothing that escapes.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
            return title;
        }

        protected void postResult(String title) {
            super.onPostExecute(title);
            // Only the text is replaced by the fetched title; the title field keeps the dialog's
            // title.
            this.text = title;
            ShareManager.getInstance().share(target, prefix, this.title, text, imageUris, tags, messageId, shared, keepLink, hasMedia, mContent, link, shareType, callback);
        }
    }
}
