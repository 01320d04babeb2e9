/*
 * Builds fixed content URIs for community, task, notice and banner queries. Each one is the
 * authority inherited from CoreUris plus a path ending in the segment "q". They are static
 * constants, so each is parsed once when the class loads and then shared by every caller.
 */
package com.teltano.loochadroid.circle.common;

import android.net.Uri;

import com.teltano.loochadroid.provider.CoreUris;

public class CommunityUris extends CoreUris {
    public static final Uri detailUri = Uri.parse("content://" + authority + "/community/detail/q");
    public static final Uri messageUri = Uri.parse("content://" + authority + "/community/message/q");
    public static final Uri schoolCommunityUri = Uri.parse("content://" + authority + "/school/community/q");
    public static final Uri memberUri = Uri.parse("content://" + authority + "/community/member/q");

    public static final Uri taskListUri = Uri.parse("content://" + authority + "/task/list/q");
    public static final Uri selfTaskUri = Uri.parse("content://" + authority + "/self/task/q");
    public static final Uri communityTaskUri = Uri.parse("content://" + authority + "/community/task/q");
    public static final Uri noticeUri = Uri.parse("content://" + authority + "/community/notice/q");
    /**
     * Same path as selfTaskUri with a trailing "2" segment, so the two compare as different URIs.
     */
    public static final Uri selfTaskPageUri = Uri.parse("content://" + authority + "/self/task/q/2");
    public static final Uri noticeReplyUri = Uri.parse("content://" + authority + "/community/notice/re/q");
    public static final Uri bannerUri = Uri.parse("content://" + authority + "/community/banner/q");
}
