/*
 * Shares a cached theme detail through the same ShareDialogNew base. setThemeDetail must be called
 * first; it seeds sourceId, shareTitle and shareContent. initShareItems requests the share URL
 * once, and sendToFriends sends the post id to chosen friends. On every call, shareToChannel
 * re-reads title and text from the theme content and rebuilds the image list from the first sync
 * file. It then dispatches to the group, QQ or general share path and dismisses the dialog.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.a.ShareToFriendsTask;
import com.teltano.share.ShareManager;
import com.teltano.b.share.QqShareListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ShareCacheThemeDetailDialog extends ShareDialogNew{
    protected CacheThemeDetail themeDetail;

    public ShareCacheThemeDetailDialog(Context context) {
        super(context);
    }

    public ShareCacheThemeDetailDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setThemeDetail(CacheThemeDetail themeDetail) {
        this.themeDetail = themeDetail;
        sourceId = this.themeDetail.getMessage_id();
        shareTitle = this.themeDetail.getMessage_content().message_title;
        shareContent = this.themeDetail.getMessage_content().text_message;
    }

    @Override
    public void initShareItems() {
        String messageId = themeDetail.getMessage_id();
        String scope = "1";
        // The URL is requested only while shareUrl is empty, so reopening does not fetch it again.
        if(messageId != null && scope != null && TextUtils.isEmpty(shareUrl)) {
            fetchShareUrl(messageId, scope);
        }
    }

    @Override
    public void sendToFriends(List<CacheFriend> receivers) {
        ArrayList<Long> friends = new ArrayList<Long>();
        for(CacheFriend f : receivers) {
            friends.add(Long.valueOf(f.getFriend_id()));
        }
        String sourceId = themeDetail.getMessage_id();
        int sourceType = 0;
        // Nothing is sent for an empty post id or when no friend was chosen.
        if(!TextUtils.isEmpty(sourceId) && !friends.isEmpty()) {
            new ShareToFriendsTask(sourceId, sourceType, friends).execute(2);
        }
    }

    @Override
    protected void shareToChannel(String channel) {
        shareThemeDetail(channel);
    }

    private void shareThemeDetail(String channel) {
        CacheThemeDetail.ThemeContent tc = themeDetail.getMessage_content();
        // Re-reading here drops any title or text left by an earlier resolve or share.
        shareTitle = tc.message_title;
        shareContent = tc.text_message;
        String target;
        if (message == null) {
            target = "";
        } else {
            target = message;
        }
        // Clearing keeps earlier shares from piling up images. A null list stays null.
        if(receivers != null){
            receivers.clear();
        }
        if(tc.mMContents != null) {
            List<SyncFile> syncFiles = tc.mMContents.getSyncFilesByType(3, 5);
            if (syncFiles != null && !syncFiles.isEmpty()) {
                SyncFile syncFile = syncFiles.get(0);
                // Type "5" contributes its sub_uri and any other type its uri, and only the first
                // file counts.
                if (TextUtils.equals(syncFile.type, String.valueOf(5))) {
                    receivers.add(syncFile.sub_uri);
                }else {
                    receivers.add(syncFile.uri);
                }
                // Only type "3" sets imageUrl, preferring sub_uri and falling back to uri. Type
                // "5" leaves any previous imageUrl in place.
                if(TextUtils.equals(syncFile.type, String.valueOf(3))) {
                    imageUrl = syncFile.sub_uri;
                    if(TextUtils.isEmpty(imageUrl)) {
                        imageUrl = syncFile.uri;
                    }
                }
            }
        }
        HashSet<String> channels = new HashSet<String>();
        channels.add(channel);
        sourceId = themeDetail.getMessage_id();
        // Group shares pass shared as true with the inherited shareType, groupIds and extraFlags.
        // The general path passes false and type 1.
        if (channels.contains("group")) {
            String[] title = resolveShareTitleAndContent(shareTitle, shareContent);
            shareTitle = title[0];
            shareContent = title[1];
            ShareManager.getInstance().share(target, null, shareTitle, shareContent, receivers,
                    channels, sourceId, true, false, true, null,
                    shareUrl, shareType, listener, groupIds, extraFlags);
        } else if (TextUtils.equals(channel, "QQ") ||
                TextUtils.equals(channel, "QqQzone")) {
            qqShare = new QqShareListener(TextUtils.equals(channel, "QQ"), listener);
            uploadAndShare(shareTitle, shareContent, imageUrl, shareUrl, TextUtils.equals(channel, "QQ"), qqShare);
        } else {
            String[] title = resolveShareTitleAndContent(shareTitle, shareContent);
            shareTitle = title[0];
            shareContent = title[1];
            ShareManager.getInstance().share(target, null, shareTitle, shareContent, receivers,
                    channels, sourceId, false, false, true, null,
                    shareUrl, 1, listener);
        }
        // The dialog closes right after dispatch on every path, before the share result arrives.
        dismiss();
    }
}
