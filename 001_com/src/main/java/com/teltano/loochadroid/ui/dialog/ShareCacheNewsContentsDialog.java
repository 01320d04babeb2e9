/*
 * Share dialog for one cached news item. setNewsContents copies the item's ID, title and
 * plain-text content into the inherited share fields, and must run before the other methods, which
 * dereference newsContents. initShareItems fetches the share URL. sendToFriends sends the news ID
 * to the chosen friends in a background task. shareToChannel collects the image URLs and then
 * routes to one of three paths: the group share, QQ upload-and-share, or the generic ShareManager
 * share.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.loochadroid.model.server.campus.NewsImage;
import com.teltano.loochadroid.ui.controls.a.ShareToFriendsTask;
import com.teltano.share.ShareManager;
import com.teltano.b.share.QqShareListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ShareCacheNewsContentsDialog extends ShareDialogNew {
    protected CacheNewsContents newsContents;

    public ShareCacheNewsContentsDialog(Context context) {
        super(context);
    }

    public ShareCacheNewsContentsDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setNewsContents(CacheNewsContents newsContents) {
        this.newsContents = newsContents;
        sourceId = newsContents.id;
        shareTitle = newsContents.title;
        // Html.fromHtml strips the markup, so "<b>Hi</b>" becomes "Hi". A null content stays null.
        shareContent = newsContents.content == null ? null : Html.fromHtml(newsContents.content).toString();
    }

    @Override
    public void initShareItems() {
        // extraFlags is set to 1 here, and only the group branch of shareToChannel passes it on.
        extraFlags = 1;
        String source = newsContents.id;
        String sourceType = "2";
        // The share URL is fetched until one arrives. Later calls skip the fetch while shareUrl is set.
        if (source != null && sourceType != null && TextUtils.isEmpty(shareUrl)) {
            fetchShareUrl(source, sourceType);
        }
    }

    @Override
    public void sendToFriends(List<CacheFriend> resultFriends) {
        // Each selected friend's ID becomes a Long receiver. Nothing is sent when the news ID is
        // empty or no friend was chosen.
        ArrayList<Long> receivers = new ArrayList<Long>();
        for (CacheFriend cacheFriend : resultFriends) {
            receivers.add(Long.valueOf(cacheFriend.getFriend_id()));
        }
        //用户点击选中好友分享
        String newsId = newsContents.id;
        if (!TextUtils.isEmpty(newsId) && !receivers.isEmpty()) {
            new ShareToFriendsTask(newsId, 1, receivers).execute(2, new Void[0]);
        }
    }

    @Override
    protected void shareToChannel(String shareChannel) {
        HashSet<String> hashSet = new HashSet<String>();
        hashSet.add(shareChannel);
        // A null message is shared as an empty string.
        String content = message == null ? "" : message;

        // receivers is created once, then each image's md_img URL is appended if not already present.
        if (receivers == null) {
            receivers = new ArrayList<String>();
        }
        // imageUrl takes only the first image's md_img. For example, allimg [a, b, a] gives
        // imageUrl a and adds a then b to receivers.
        if (this.newsContents.images != null && !this.newsContents.images.isEmpty()) {
            List<NewsImage> imgList = this.newsContents.images.allimg;
            if (imgList != null) {
                for (int i = 0; i < imgList.size(); i++) {
                    NewsImage newsImage = imgList.get(i);
                    if (i == 0) {
                        imageUrl = newsImage.md_img;
                    }
                    if (!receivers.contains(newsImage.md_img)) {
                        receivers.add(newsImage.md_img);
                    }
                }
            }
        }
        //解析资讯内容
        String descriptionWithPic = null;
        // This plain-text description feeds the QQ and generic branches. The group branch uses
        // shareContent instead.
        if (this.newsContents.content != null) {
            descriptionWithPic = Html.fromHtml(this.newsContents.content).toString();
        }
        // This flag is false when there is no realtime info. Only the generic branch uses it.
        boolean setHint = false;
        if (this.newsContents.realtimeInfo != null) {
            setHint = this.newsContents.realtimeInfo.isShared();
        }
        // This local copy shadows the field. The generic branch passes the local ID, while the
        // group branch passes this.sourceId, which setNewsContents set to the same ID.
        String sourceId = this.newsContents.id;
        // The title is reloaded from the news on every call because the group and generic branches
        // overwrite it with a resolved title.
        shareTitle = this.newsContents.title;

        // The group branch overwrites shareContent with the resolved text, and that field is not
        // reloaded from the news within this method.
        if (hashSet.contains("group")) {
            //发送给圈子
            String[] strings = resolveShareTitleAndContent(this.shareTitle, shareContent);
            this.shareTitle = strings[0];
            shareContent = strings[1];
            ShareManager.getInstance().share(content,
                    null,
                    this.shareTitle,
                    shareContent,
                    receivers, hashSet, this.sourceId,
                    true, false, true, null, shareUrl, shareType, listener, groupIds, extraFlags);
        } else if (TextUtils.equals(shareChannel, "QQ")
                || TextUtils.equals(shareChannel, "QqQzone")) {
            //qq直接分享
            qqShare = new QqShareListener(TextUtils.equals(shareChannel, "QQ"), listener);
            // The same flag selects QQ (true) or QqQzone (false). The title and description are
            // sent without passing through resolveShareTitleAndContent.
            uploadAndShare(this.shareTitle, descriptionWithPic,
                    imageUrl, shareUrl, TextUtils.equals(shareChannel, "QQ"), qqShare);
        } else {
            // Every channel other than group, QQ and QqQzone comes here. This path passes "" where
            // the group path passes null, and a fixed 1 where the group path passes shareType.
            String[] strings = resolveShareTitleAndContent(this.shareTitle, descriptionWithPic);
            this.shareTitle = strings[0];
            descriptionWithPic = strings[1];
            ShareManager.getInstance().share(content,
                    "",
                    this.shareTitle, descriptionWithPic,
                    receivers,
                    hashSet, sourceId,
                    setHint, true, true, null, shareUrl, 1, listener);
        }
    }
}
