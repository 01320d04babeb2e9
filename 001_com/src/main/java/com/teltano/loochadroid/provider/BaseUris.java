/*
 * Content URIs built on a shared authority string, which subclasses reuse to form more URIs under
 * the same authority.
 */
package com.teltano.loochadroid.provider;

import android.net.Uri;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;

public class BaseUris {

    /**
     * Resolved once at class load from the application instance, so every static URI here and in
     * subclasses uses the value read then.
     */
    public static String authority = BroadcastActions.getOldPackageName(LoochaApplication.getInstance());
    public static final Uri usersUri = Uri.parse("content://" + authority
            + "/users");
    public static final Uri groupsInvitedUri = Uri.parse("content://" + authority
            + "/groups/invited");
    public static final Uri unreadNoticeUri = Uri.parse("content://"
            + authority + "/system/notice/unread");
    public static final Uri learnpaContentUri = Uri.parse("content://"+authority+ "/learnpa/content/u");
    public static final Uri toptenContentUri = Uri.parse("content://"+authority+ "/topten/content/u");
}
