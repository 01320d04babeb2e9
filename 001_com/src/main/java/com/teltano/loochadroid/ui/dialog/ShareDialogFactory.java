/*
 * Creates share dialogs and chooses the dialog subclass from the runtime type of the content being
 * shared. Each builder attaches the ShareCallback and the content. Where the content has them, it
 * also sets the "from app" name: the publisher name for space and theme items, and the small
 * classify name for news. createShareDialog is the general entry point that sends work to the
 * typed builders.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;

import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.share.ShareCallback;

import java.io.Serializable;

public class ShareDialogFactory {

    public static ShareDialogNew createShareDialogNew(Context context, int type, ShareCallback listener) {
        ShareDialogNew dialog = new ShareDialogNew(context, type);
        dialog.setShareListener(listener);
        return dialog;
    }

    /**
     * Unlike the other builders, this one also turns notification on for the live-room dialog.
     */
    public static ShareLiveRoomDialog createShareLiveRoomDialog(Context context, String roomID, String title, int type, ShareCallback shareCallback) {
        ShareLiveRoomDialog dialog = new ShareLiveRoomDialog(context, roomID, title, type);
        dialog.setShareListener(shareCallback);
        dialog.setNotifyEnabled(true);
        return dialog;
    }

    /**
     * Always returns null whatever the arguments, so callers must check the result before using
     * it.
     */
    public static ShareDialogNew createEmptyShareDialog(Context context, String roomID, String title, int type, ShareCallback callback) {
        return null;
    }

    /**
     * A null cacheSpaceBase is still stored on the dialog; only the publisher name lookup is
     * skipped.
     */
    public static ShareDialogNew createShareCacheSpaceBaseDialog(Context context, CacheSpaceBase cacheSpaceBase, int type, ShareCallback listener) {
        ShareCacheSpaceBaseDialog dialog = new ShareCacheSpaceBaseDialog(context, type);
        dialog.setShareListener(listener);
        dialog.setSpaceBase(cacheSpaceBase);
        if (cacheSpaceBase != null) {
            if (cacheSpaceBase.getPublisher() != null) {
                dialog.setFromAppName(cacheSpaceBase.getPublisher().publisher_name);
            }
        }
        return dialog;
    }

    public static ShareDialogNew createShareCacheThemeDetailDialog(Context context, CacheThemeDetail cacheThemeDetail, int type, ShareCallback listener) {
        ShareCacheThemeDetailDialog dialog = new ShareCacheThemeDetailDialog(context, type);
        dialog.setShareListener(listener);
        dialog.setThemeDetail(cacheThemeDetail);
        if (cacheThemeDetail != null) {
            if (cacheThemeDetail.getPublisher() != null) {
                dialog.setFromAppName(cacheThemeDetail.getPublisher().publisher_name);
            }
        }
        return dialog;
    }

    /**
     * The from-app name comes from the news item's small classify name rather than from a
     * publisher.
     */
    public static ShareDialogNew createShareCacheNewsContentsDialog(Context context, CacheNewsContents cacheNewsContents, int type, ShareCallback listener) {
        ShareCacheNewsContentsDialog shareDialog = new ShareCacheNewsContentsDialog(context, type);
        shareDialog.setNewsContents(cacheNewsContents);
        shareDialog.setShareListener(listener);
        if (cacheNewsContents != null) {
            if (cacheNewsContents.cacheSmallClassify != null) {
                shareDialog.setFromAppName(cacheNewsContents.cacheSmallClassify.name);
            }
        }
        return shareDialog;
    }

    public static ShareDialogNew createShareInfoDialog(Context context, ShareInfo info, int type, ShareCallback listener) {
        ShareInfoDialog shareDialog = new ShareInfoDialog(context, type);
        shareDialog.setShareListener(listener);
        shareDialog.setShareInfo(info);
        return shareDialog;
    }

    /**
     * Checks types in the order space, news, theme, then ShareInfo. Anything else, including null,
     * falls back to a plain ShareDialogNew with only the listener set.
     */
    public static ShareDialogNew createShareDialog(Context context, Serializable shareInfo, int type, ShareCallback listener) {
        if (shareInfo instanceof CacheSpaceBase) {
            return createShareCacheSpaceBaseDialog(context, (CacheSpaceBase) shareInfo, type, listener);
        } else if (shareInfo instanceof CacheNewsContents) {
            return createShareCacheNewsContentsDialog(context, (CacheNewsContents) shareInfo, type, listener);
        } else if (shareInfo instanceof CacheThemeDetail) {
            return createShareCacheThemeDetailDialog(context, (CacheThemeDetail) shareInfo, type, listener);
        } else if (shareInfo instanceof ShareInfo) {
            return createShareInfoDialog(context, (ShareInfo) shareInfo, type, listener);
        } else {
            return createShareDialogNew(context, type, listener);
        }
    }

}
