package com.teltano.loochadroid.provider;

import android.net.Uri;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;

public class CoreUris {

    /**
     * Evaluated once during class initialisation, before every URI field below, because static
     * initialisers run in textual order; each URI built here and in FeatureUris embeds this value.
     */
    public static String authority = BroadcastActions.getPackageName2(LoochaApplication.getInstance());

    public static final Uri friendsQuery = Uri.parse("content://" +
            authority + "/friends/q");

    public static final Uri footBarShowQuery = Uri.parse("content://" +
            authority + "/foot/bar/show/q");

    public static final Uri footBarHideQuery = Uri.parse("content://" +
            authority + "/foot/bar/hide/q");

    public static final Uri customerFootBarShowQuery = Uri.parse("content://" +
            authority + "/customer/foot/bar/show/q");

    public static final Uri customerFootBarHideQuery = Uri.parse("content://" +
            authority + "/customer/foot/bar/hide/q");

    public static final Uri mainPageUpdate = Uri.parse("content://" +
            authority + "/mainpage/update");

    public static final Uri universeDataQuery = Uri.parse("content://" +
            authority + "/universedata/q");

    public static final Uri personalMessageQuery = Uri.parse("content://" +
            authority + "/personal/message/q");

    public static final Uri friendRecommendQuery = Uri.parse("content://" +
            authority + "/friend/recommend/q");

    /**
     * In MainProvider, conversationsQuery (3005) and categoryConversationsQuery (3006) are
     * answered by ConversationProcessor, while the two visitoranony URIs after them (3007 and
     * 3008) are read by SQL over _conversations.
     */
    public static final Uri conversationsQuery = Uri.parse("content://" +
            authority + "/conversations/q");

    public static final Uri categoryConversationsQuery = Uri.parse("content://" +
            authority + "/category/conversations/q");
    public static final Uri conversationsVisitorAnonyQuery = Uri.parse("content://" +
            authority + "/conversations/visitoranony/q");
    public static final Uri categoryConversationsVisitorAnonyQuery = Uri.parse("content://" +
            authority + "/category/conversations/visitoranony/q");

    public static final Uri spaceMessageQuery = Uri.parse("content://" +
            authority + "/space/message/q");

    public static final Uri spaceCommentQuery = Uri.parse("content://" +
            authority + "/space/comment/q");

    public static final Uri sendFailedQuery = Uri.parse("content://" +
            authority + "/send/failed/q");

    public static final Uri chatroomQuery = Uri.parse("content://" +
            authority + "/chatroom/q");

    /**
     * gpChatQuery and gpChatLoginQuery read the same _gp_chat table in MainProvider, but from the
     * database of the chat user id and of the Loocha user id respectively.
     */
    public static final Uri gpChatQuery = Uri.parse("content://" +
            authority + "/gpchat/q");

    public static final Uri gpChatLoginQuery = Uri.parse("content://" +
            authority + "/gpchat/login/q");

    /**
     * The four emoji URIs map to tokens 3020 to 3023 in MainProvider, where history, panel and
     * store join their id lists against _emojis and custom reads _custom_emojis directly.
     */
    public static final Uri emojisHistoryQuery = Uri.parse("content://" +
            authority + "/emojis/history/q");

    public static final Uri emojisPanelQuery = Uri.parse("content://" +
            authority + "/emojis/panel/q");

    public static final Uri emojisStoreQuery = Uri.parse("content://" +
            authority + "/emojis/store/q");

    public static final Uri emojisCustomQuery = Uri.parse("content://" +
            authority + "/emojis/custom/q");
    public static final Uri coverPeopleListQuery = Uri.parse("content://" +
            authority + "/cover/people/list/q");
}
