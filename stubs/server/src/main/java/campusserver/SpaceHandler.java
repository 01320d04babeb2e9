package campusserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The campus space: a user's posts (text, pictures, audio, video) to a space or to the home page,
 * their comments and likes; the school tab's feeds built from them (the school feed, a tag's
 * feed, the video list) and the VR list.
 *
 * A "post" record keeps what the app sent (space_type, message_type, owner, the content list of
 * MContent items) with the poster's id, the time, its tag and whether it shows on the home page;
 * "comment", "praise" and "favor" (a user's collection) records point at it. Every answer is made
 * from them: counts are counted.
 */
public class SpaceHandler implements Handler {

    @Override
    public void register(Routes routes) {
        routes.post("/#user_id#/myspace/personal", request -> createPost(request, false));
        routes.post("/#user_id#/myspace/page", request -> createPost(request, true));
        routes.get("/#user_id#/myspace/message/#message_type#/#other_user_id#", SpaceHandler::spaceList);
        routes.get("/#user_id#/myspace/#space_owner_id#/#message_id#", SpaceHandler::detail);
        routes.get("/#user_id#/pk/#compete_id#", SpaceHandler::compete);
        routes.post("/#user_id#/pk/#compete_id#/enter", SpaceHandler::enterCompete);
        routes.post("/#user_id#/myspace/#message_id#/break", SpaceHandler::breakBall);
        routes.get("/#user_id#/myspace/#message_id#/breakinfo", SpaceHandler::breakInfo);
        routes.get("/#user_id#/myspace/friendfresh/count", SpaceHandler::friendPostCount);
        routes.get("/#user_id#/myspace/friendfresh", SpaceHandler::friendPosts);
        routes.delete("/#user_id#/myspace/#message_id#", SpaceHandler::deletePost);
        routes.post("/#user_id#/myspace/#space_owner_id#/#message_id#/comment", SpaceHandler::comment);
        routes.get("/#user_id#/myspace/#other_user_id#/myspace/#message_id#/comment", SpaceHandler::comments);
        routes.delete("/#user_id#/myspace/#message_id#/#comment_id#", SpaceHandler::deleteComment);
        routes.get("/#user_id#/myspace/#other_user_id#/spaceinfo", SpaceHandler::spaceInfo);
        routes.post("/#user_id#/campus/myspace/praise/space_message/#message_id#", SpaceHandler::praise);
        routes.post("/#user_id#/myspace/message/#message_id#/dig", SpaceHandler::dig);
        routes.post("/#user_id#/campus/myspace/praise/comment/#comment_id#/#message_id#", SpaceHandler::praiseComment);
        routes.post("/#user_id#/campus/myspace/share/#message_id#/others", SpaceHandler::shareToOthers);
        routes.post("/#user_id#/myspace/share/#message_id#", SpaceHandler::forward);
        routes.post("/#user_id#/campus/myspace/share/#message_id#/#group_id#/", SpaceHandler::forward);
        routes.get("/#user_id#/campus/link/#message_id#", SpaceHandler::link);
        routes.open("GET", "/myspace/#message_id#", SpaceHandler::page);
        // the school's space (space type 4, its owner the school group): posts, lists, comments
        routes.post("/#user_id#/campus/myspace/#group_id#/", request -> createPost(request, false));
        routes.get("/#user_id#/campus/myspace/#group_id#/#message_type#", SpaceHandler::schoolSpaceList);
        routes.post("/#user_id#/campus/myspace/#group_id#/#message_id#", SpaceHandler::comment);
        routes.get("/#user_id#/campus/myspace/#group_id#/#message_id#/comment", SpaceHandler::comments);
        routes.delete("/#user_id#/campus/myspace/#group_id#/#message_id#", SpaceHandler::deletePost);
        routes.post("/#user_id#/campus/favor/#message_id#", SpaceHandler::favor);
        routes.put("/#user_id#/campus/favor", SpaceHandler::unfavor);
        routes.get("/#user_id#/campus/favor", SpaceHandler::favors);
        routes.get("/#user_id#/student/say", SpaceHandler::schoolFeed);
        routes.get("/#user_id#/school/#school_id#/bar", request -> schoolBar(request, request.token("school_id"), false));
        routes.get("/#user_id#/school/#schoolId#/answer", request -> schoolBar(request, request.token("schoolId"), true));
        routes.get("/#user_id#/student/say/#classifyId#", SpaceHandler::tagFeed);
        routes.get("/#user_id#/student/say/recommend", SpaceHandler::recommended);
        routes.get("/#user_id#/student/say/sync", SpaceHandler::syncFeed);
        routes.get("/#user_id#/student/say/photo/#message_id#", SpaceHandler::photos);
        routes.post("/#user_id#/student/say/subscribe/#classify_id#", SpaceHandler::subscribe);
        routes.post("/#user_id#/support/filter", SpaceHandler::filter);
        routes.put("/#user_id#/student/say/top/#classify_id#/#message_id#", request -> mark(request, "top"));
        routes.put("/#user_id#/student/say/hot/#classify_id#/#message_id#", request -> mark(request, "hot"));
        routes.get("/#user_id#/campus/myspace/home/new", SpaceHandler::homeList);
        routes.get("/#user_id#/campus/myspace/home/new/#message_type#", SpaceHandler::homeList);
        routes.get("/#user_id#/campus/myspace/hotpage/new", SpaceHandler::hotList);
        routes.get("/#user_id#/campus/myspace/homepage/video", SpaceHandler::videoList);
        routes.get("/#user_id#/campus/myspace/homepage/#type#/new", SpaceHandler::mediaList);
        routes.get("/#user_id#/campus/rank/double", SpaceHandler::doubleRank);
        routes.get("/#user_id#/campus/rank/user", SpaceHandler::userRank);
        routes.get("/#user_id#/student/say/wifiHome", SpaceHandler::wifiHomeFeed);
        routes.get("/#user_id#/myspace/#message_type#/area", SpaceHandler::typeArea);
        routes.get("/#user_id#/campus/vrvideo", SpaceHandler::vrList);
    }

    private static long lastStamp;

    /** Now in ms, later than every stamp before it: posts, comments and messages page by it. */
    static synchronized long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    static long longParam(Request request, String name, long otherwise) {
        try {
            return Long.parseLong(request.param(name));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /**
     * A page of records, newest first, as the "after", "before" and "limit" params ask (the times
     * of the records: "after=1" is the first page); the collection gets the after, before and all
     * fields that the app keeps for its next page (no before once nothing older is left).
     */
    static List<ObjectNode> newestFirst(Request request, List<ObjectNode> records, ObjectNode collection) {
        long after = longParam(request, "after", 0);
        long before = longParam(request, "before", Long.MAX_VALUE);
        List<ObjectNode> matching = new ArrayList<ObjectNode>();
        for (ObjectNode record : records) {
            long time = record.path("time").asLong();
            if (time > after && time < before) {
                matching.add(record);
            }
        }
        matching.sort(Comparator.comparingLong((ObjectNode record) -> record.path("time").asLong()).reversed());
        List<ObjectNode> page = matching.subList(0, Math.min(request.intParam("limit", 20), matching.size()));
        boolean more = matching.size() > page.size();
        collection.put("after", page.isEmpty() ? String.valueOf(Math.max(after, 1)) : page.get(0).path("time").asText());
        if (more) {
            collection.put("before", page.get(page.size() - 1).path("time").asText());
        }
        collection.put("all", String.valueOf(!more));
        return page;
    }

    /** The records from the "index"th page on (pages of "limit"), and whether that was the last. */
    static List<ObjectNode> indexPage(Request request, List<ObjectNode> records, int limit) {
        int from = Math.min(Math.max(request.intParam("index", 0), 0) * limit, records.size());
        return records.subList(from, Math.min(from + limit, records.size()));
    }

    static boolean isTrue(JsonNode record, String field) {
        return record.path(field).asBoolean(false) || "true".equals(record.path(field).asText());
    }

    // ---- who posted ----

    /** A user as the app's UserEntity/UserInfo read it: id, name, avatar, school. */
    static ObjectNode userInfo(Request request, String userId) {
        ObjectNode info = Store.record();
        info.put("id", userId);
        ObjectNode user = request.store.get("user", userId);
        ObjectNode student = AccountHandler.studentOf(request, userId);
        info.put("name", user == null ? "" : Store.text(user, "name", Store.text(user, "mobile", "")));
        info.put("avatar", user == null ? "" : Store.text(user, "avatar", ""));
        if (student != null) {
            info.put("schoolName", Store.text(student, "school_short_name", ""));
        }
        return info;
    }

    // ---- posts ----

    /** The posts that are still there, oldest first. */
    static List<ObjectNode> posts(Request request, java.util.function.Predicate<ObjectNode> filter) {
        return request.store.list("post", filter);
    }

    /** Stores the post of the body (a SpaceMessage or TopicMessage) for the user. */
    static ObjectNode storePost(Request request, ObjectNode sent, boolean home, long tag) {
        ObjectNode post = Store.record();
        post.put("user_id", request.userId());
        post.put("owner", Store.text(sent, "owner", request.userId()));
        post.put("space_type", Store.text(sent, "space_type", "0"));
        post.put("message_type", Store.text(sent, "message_type", "0"));
        post.put("home", home);
        post.put("tag", tag);
        post.put("anonymous", "1".equals(request.param("anonymous")) || "18".equals(post.get("message_type").asText()));
        post.put("content", authored(request, sent));
        post.put("bet", longParam(request, "bet_score", 0));
        post.put("time", stamp());
        post.put("clicks", 0);
        return request.store.insert("post", post);
    }

    /** The body's content items; each text names its author ("item"), as a PK's two sides are told apart by it. */
    static ArrayNode authored(Request request, JsonNode sent) {
        JsonNode content = sent.path("content").path("content");
        ArrayNode items = content.isArray() ? (ArrayNode) content : Store.JSON.createArrayNode();
        for (JsonNode item : items) {
            if ("0".equals(item.path("type").asText()) && Store.text(item, "item", null) == null) {
                ((ObjectNode) item).put("item", request.userId());
            }
        }
        return items;
    }

    /**
     * POST /USER/myspace/personal (a space's post), /USER/myspace/page (also on the home page) and
     * /USER/campus/myspace/GROUP/ (the school's space).
     */
    static Reply createPost(Request request, boolean home) throws Exception {
        if (AdminHandler.muted(request)) {
            return Reply.status("23");
        }
        ObjectNode sent = request.json();
        if (request.token("group_id") != null) {
            sent.put("owner", request.token("group_id"));
        }
        ObjectNode post = storePost(request, sent, home, 0);
        return Reply.fields("spacemessage", spaceMessage(request, post));
    }

    /** GET myspace/friendfresh/count: the friends' posts newer than "after" (the chat tab's red dot). */
    static Reply friendPostCount(Request request) {
        String me = request.userId();
        long after = longParam(request, "after", 0);
        return Reply.ok(String.valueOf(posts(request, p -> p.path("time").asLong() > after
                && FriendHandler.areFriends(request.store, me, p.path("user_id").asText())).size()));
    }

    /** GET friendfresh: the posts of the user's friends, newest first (the friends' news). */
    static Reply friendPosts(Request request) {
        String me = request.userId();
        ObjectNode myspace = Store.record();
        ArrayNode messages = myspace.putArray("messages");
        for (ObjectNode post : newestFirst(request, posts(request, p -> FriendHandler.areFriends(request.store, me, p.path("user_id").asText())), myspace)) {
            messages.add(spaceMessage(request, post));
        }
        return Reply.fields("myspace", myspace);
    }

    static int likes(Request request, String messageId) {
        return request.store.count("praise", "message_id", messageId);
    }

    static boolean liked(Request request, String messageId) {
        for (ObjectNode praise : request.store.find("praise", "message_id", messageId)) {
            if (praise.path("user_id").asText().equals(request.userId())) {
                return true;
            }
        }
        return false;
    }

    static int commentCount(Request request, String messageId) {
        return request.store.count("comment", "message_id", messageId);
    }

    /** The counts of a post as SpaceRealtimeInfo. */
    static ObjectNode realtime(Request request, ObjectNode post) {
        String id = post.get("id").asText();
        ObjectNode info = Store.record();
        info.put("commendation_count", String.valueOf(likes(request, id)));
        info.put("commendation_flag", String.valueOf(liked(request, id)));
        info.put("comment_count", String.valueOf(commentCount(request, id)));
        info.put("share_count", "0");
        info.put("share_flag", "false");
        return info;
    }

    /** A post as the app's SpaceMessage (and TopicMessage) reads it. */
    static ObjectNode spaceMessage(Request request, ObjectNode post) {
        ObjectNode message = Store.record();
        message.put("id", post.get("id").asText());
        message.put("owner", post.get("owner").asText());
        message.put("space_type", post.get("space_type").asText());
        message.put("message_type", post.get("message_type").asText());
        ObjectNode content = message.putObject("content");
        String poster = post.get("user_id").asText();
        ObjectNode user = userInfo(request, poster);
        boolean anonymous = isTrue(post, "anonymous");
        content.put("publisher", anonymous ? "0" : poster);
        content.put("name", user.get("name").asText());
        content.put("avatar", anonymous ? "" : user.get("avatar").asText());
        content.put("schoolName", user.path("schoolName").asText());
        content.put("time", post.get("time").asText());
        content.put("mine", String.valueOf(poster.equals(request.userId())));
        content.put("home", String.valueOf(isTrue(post, "home")));
        content.put("content", post.get("content"));
        message.put("realtimeInfo", realtime(request, post));
        message.put("clickCount", post.path("clicks").asText());
        if (post.path("tag").asLong() != 0) {
            message.put("tag", tagName(request, post.get("tag").asLong()));
        }
        if ("4000".equals(post.get("message_type").asText()) || "13".equals(post.get("message_type").asText())) {
            message.put("messageInfo", pkInfo(request, post));
        }
        if (post.has("origin")) {
            message.put("messageInfo", forwardInfo(request, post));
        }
        return message;
    }

    /**
     * POST /USER/myspace/share/MESSAGE and /USER/campus/myspace/share/MESSAGE/GROUP/: the user
     * forwards a post to his space or the school's. The forward is a post of his that refers to
     * the original ("origin"): the items sent (his words as type 42, which a forward of it
     * quotes), those words as its text and the forward's mark (type 14); 56 when the original is gone.
     */
    static Reply forward(Request request) throws Exception {
        ObjectNode origin = request.store.get("post", request.token("message_id"));
        if (origin == null) {
            return Reply.status("56");
        }
        ObjectNode sent = request.json();
        String group = request.token("group_id");
        sent.put("owner", group != null ? group : request.userId());
        sent.put("space_type", group != null ? "4" : "0");
        ArrayNode items = Store.JSON.createArrayNode();
        for (JsonNode item : authored(request, sent)) {
            items.add(item);
            if ("42".equals(item.path("type").asText())) {
                ObjectNode text = items.addObject();
                text.put("type", "0");
                text.put("message", item.path("message").asText());
                text.put("item", request.userId());
            }
        }
        items.addObject().put("type", "14");
        sent.putObject("content").put("content", items);
        ObjectNode post = storePost(request, sent, false, 0);
        post.put("origin", origin.get("id").asText());
        request.store.update(post);
        return Reply.fields("spacemessage", spaceMessage(request, post));
    }

    /**
     * A forward's messageInfo as CacheSpaceMessage.ShareInfo reads it: 27-29 the original's poster
     * (whom its box names, "0" for an anonymous one), 24-26 the original's counts, 30-32 its owner,
     * id and time, 36-37 its types; a deleted original gives no id, which the app shows as deleted.
     */
    static ObjectNode forwardInfo(Request request, ObjectNode post) {
        ObjectNode info = Store.record();
        ObjectNode origin = request.store.get("post", post.get("origin").asText());
        if (origin != null) {
            String id = origin.get("id").asText();
            ObjectNode poster = userInfo(request, origin.get("user_id").asText());
            info.put("27", poster.get("name").asText());
            info.put("28", poster.get("avatar").asText());
            info.put("29", isTrue(origin, "anonymous") ? "0" : poster.get("id").asText());
            info.put("24", String.valueOf(commentCount(request, id)));
            info.put("25", String.valueOf(likes(request, id)));
            info.put("26", String.valueOf(request.store.count("post", "origin", id)));
            info.put("30", origin.get("owner").asText());
            info.put("31", id);
            info.put("32", origin.get("time").asText());
            info.put("36", origin.get("space_type").asText());
            info.put("37", origin.get("message_type").asText());
        }
        return info;
    }

    /** A PK runs a day (the PK rules page). */
    static final long PK_TIME = 24 * 3600 * 1000L;

    /**
     * A PK's (and a double post's) messageInfo as PkInfo reads it: 1 its state (1 waiting for a
     * challenger, 2 running, 3 over), 2 the bets' sum, 8 its time, 11 its end, 33-35 the other side.
     */
    static ObjectNode pkInfo(Request request, ObjectNode post) {
        ObjectNode info = Store.record();
        String challenger = Store.text(post, "challenger", "");
        long end = post.get("time").asLong() + PK_TIME;
        info.put("1", System.currentTimeMillis() >= end ? "3" : challenger.isEmpty() ? "1" : "2");
        info.put("2", String.valueOf(post.path("bet").asLong() + post.path("challenger_bet").asLong()));
        info.put("8", String.valueOf(PK_TIME));
        info.put("11", String.valueOf(end));
        if (!challenger.isEmpty()) {
            ObjectNode user = userInfo(request, challenger);
            info.put("33", user.get("name").asText());
            info.put("34", user.get("avatar").asText());
            info.put("35", challenger);
        }
        return info;
    }

    /** POST /USER/pk/ID/enter: another user takes up a waiting PK with his entry (the body's content) and bet. */
    static Reply enterCompete(Request request) throws Exception {
        ObjectNode post = request.store.get("post", request.token("compete_id"));
        if (post == null) {
            return Reply.status("19");
        }
        if (post.has("challenger") || request.userId().equals(post.get("user_id").asText())) {
            return Reply.status("1");
        }
        ((ArrayNode) post.get("content")).addAll(authored(request, request.json()));
        post.put("challenger", request.userId());
        post.put("challenger_bet", longParam(request, "bet_score", 0));
        request.store.update(post);
        return Reply.fields("spacemessage", spaceMessage(request, post));
    }

    /**
     * POST /USER/myspace/BALL/break: the catcher of a pair ball posts the two of them (message type
     * 13, ActDoublePeopleEditor's) to the ball's poster's space: his content, then the ball's.
     */
    static Reply breakBall(Request request) throws Exception {
        ObjectNode ball = request.store.get("post", request.token("message_id"));
        if (ball == null) {
            return Reply.status("19");
        }
        ObjectNode post = storePost(request, request.json(), false, 0);
        ((ArrayNode) post.get("content")).addAll((ArrayNode) ball.get("content"));
        post.put("challenger", ball.get("user_id").asText());
        request.store.update(post);
        return Reply.fields("spacemessage", spaceMessage(request, post));
    }

    /** GET /USER/myspace/ID/breakinfo: a caught pair ball's double post as it is now (the double detail's "competeInfo"). */
    static Reply breakInfo(Request request) {
        ObjectNode post = request.store.get("post", request.token("message_id"));
        if (post == null) {
            return Reply.status("19");
        }
        return Reply.fields("competeInfo", spaceMessage(request, post));
    }

    /** GET /USER/myspace/message/TYPE/OTHER: the posts of a user's space of a message type. */
    static Reply spaceList(Request request) {
        String owner = request.token("other_user_id");
        String type = request.token("message_type");
        // a photo of the photo wall (1603) goes to the school's space: a user's wall is the photos he posted
        String by = "1603".equals(type) ? "user_id" : "owner";
        List<ObjectNode> all = posts(request, post -> post.get(by).asText().equals(owner)
                && post.get("message_type").asText().equals(type) && post.path("tag").asLong() == 0);
        ObjectNode myspace = Store.record();
        List<ObjectNode> page;
        if (request.params.containsKey("index")) {
            // the index is the time to go below; "0" is the newest page
            long index = longParam(request, "index", 0);
            List<ObjectNode> older = new ArrayList<ObjectNode>();
            for (ObjectNode post : all) {
                if (index == 0 || post.get("time").asLong() < index) {
                    older.add(post);
                }
            }
            older.sort(Comparator.comparingLong((ObjectNode post) -> post.get("time").asLong()).reversed());
            page = older.subList(0, Math.min(request.intParam("limit", 20), older.size()));
            boolean more = older.size() > page.size();
            if (more) {
                myspace.put("before", page.get(page.size() - 1).get("time").asText());
            }
            myspace.put("all", String.valueOf(!more));
        } else {
            page = newestFirst(request, all, myspace);
        }
        ArrayNode messages = myspace.putArray("messages");
        for (ObjectNode post : page) {
            messages.add(spaceMessage(request, post));
        }
        return Reply.fields("myspace", myspace);
    }

    /** GET /USER/campus/myspace/GROUP/TYPE: the posts of the school's space of a message type. */
    static Reply schoolSpaceList(Request request) {
        String group = request.token("group_id");
        String type = request.token("message_type");
        ObjectNode myspace = Store.record();
        ArrayNode messages = myspace.putArray("messages");
        for (ObjectNode post : newestFirst(request, posts(request, post -> post.get("owner").asText().equals(group)
                && "4".equals(post.get("space_type").asText()) && post.get("message_type").asText().equals(type)), myspace)) {
            messages.add(spaceMessage(request, post));
        }
        return Reply.fields("myspace", myspace);
    }

    /**
     * GET /USER/school/SCHOOL/bar and .../answer: a page ("index") of the school's space as the
     * meme screens' SpeakMessages, newest first: the answers are its posts of message type 1609
     * and 1610, the bar all others. "profileId" names the school's profile (the operator's
     * school_profile, a post of the school's space that no list shows).
     */
    static Reply schoolBar(Request request, String school, boolean answers) {
        List<ObjectNode> all = posts(request, post -> post.get("owner").asText().equals(school)
                && "4".equals(post.get("space_type").asText())
                && answers == ("1609".equals(post.get("message_type").asText()) || "1610".equals(post.get("message_type").asText())));
        all.sort(Comparator.comparingLong((ObjectNode post) -> post.get("time").asLong()).reversed());
        int limit = 20;
        List<ObjectNode> page = indexPage(request, all, limit);
        ObjectNode home = Store.record();
        ArrayNode messages = home.putArray("messages");
        for (ObjectNode post : page) {
            messages.add(speak(request, post));
        }
        int index = Math.max(request.intParam("index", 0), 0);
        home.put("index", String.valueOf(index + 1));
        home.put("all", String.valueOf((index + 1) * limit >= all.size()));
        ObjectNode profile = request.store.first("school_profile", "owner", school);
        if (profile != null) {
            home.put("profileId", profile.get("id").asLong());
        }
        return Reply.fields("mmSchoolHome", home);
    }

    /** GET /USER/myspace/OTHER/spaceinfo: the counts of a user's space (SpaceInfo). */
    static Reply spaceInfo(Request request) {
        String owner = request.token("other_user_id");
        List<ObjectNode> own = posts(request, post -> post.get("owner").asText().equals(owner) && post.path("tag").asLong() == 0);
        ObjectNode info = Store.record();
        int self = 0;
        int left = 0;
        List<ObjectNode> praises = new ArrayList<ObjectNode>();
        for (ObjectNode post : own) {
            if (post.get("user_id").asText().equals(owner)) {
                self++;
            } else {
                left++;
            }
            praises.addAll(request.store.find("praise", "message_id", post.get("id").asText()));
        }
        info.put("self_message_count", self);
        info.put("leave_message_count", left);
        info.put("praise_count", String.valueOf(praises.size()));
        if (!praises.isEmpty()) {
            praises.sort(Comparator.comparingLong((ObjectNode praise) -> praise.get("time").asLong()));
            info.put("last_praise_name", userInfo(request, praises.get(praises.size() - 1).get("user_id").asText()).get("name").asText());
        }
        info.put("gift_count", String.valueOf(request.store.count("gift", "friend_id", owner)));
        info.put("group_count", String.valueOf(GroupHandler.groupsOf(request.store, owner).size()));
        return Reply.fields("spaceInfo", info);
    }

    /**
     * GET /USER/myspace/OWNER/ID: one post, its view counted, or a message of the group OWNER (its
     * space, type 5), or the profile of the school OWNER; status 19 once it is deleted.
     */
    static Reply detail(Request request) {
        ObjectNode post = request.store.get("post", request.token("message_id"));
        ObjectNode profile = request.store.get("school_profile", request.token("message_id"));
        if (post == null && profile != null && profile.path("owner").asText().equals(request.token("space_owner_id"))) {
            post = profile;
        }
        ObjectNode groupMessage = request.store.get("group_message", request.token("message_id"));
        String owner = request.token("space_owner_id");
        if (groupMessage != null && groupMessage.path("group_id").asText().equals(owner)
                && (post == null || !post.path("owner").asText().equals(owner))) {
            return Reply.fields("spacemessage", GroupHandler.messageView(request.store, groupMessage));
        }
        if (post == null) {
            return Reply.status("19");
        }
        post.put("clicks", post.path("clicks").asInt() + 1);
        request.store.update(post);
        return Reply.fields("spacemessage", spaceMessage(request, post));
    }

    /** GET /USER/pk/ID: a PK post (ActPKEditor's, message type 4000) as the challenge screen's "competeInfo". */
    static Reply compete(Request request) {
        ObjectNode post = request.store.get("post", request.token("compete_id"));
        if (post == null) {
            return Reply.status("19");
        }
        return Reply.fields("competeInfo", spaceMessage(request, post));
    }

    /** DELETE /USER/myspace/ID: the poster or the space's owner removes a post, its comments and likes. */
    static Reply deletePost(Request request) {
        ObjectNode post = request.store.get("post", request.token("message_id"));
        if (post == null) {
            return Reply.status("19");
        }
        if (!request.userId().equals(post.get("user_id").asText()) && !request.userId().equals(post.get("owner").asText())) {
            return Reply.http(403);
        }
        removePost(request, post.get("id").asText());
        return Reply.ok();
    }

    static void removePost(Request request, String id) {
        for (String kind : new String[]{"comment", "comment_praise", "praise", "favor", "vote"}) {
            for (ObjectNode record : request.store.find(kind, "message_id", id)) {
                request.store.remove(kind, record.get("id").asText());
            }
        }
        request.store.remove("post", id);
    }

    // ---- comments and likes ----

    /** Stores the first comment of the body's message on the post; null when the post is gone. */
    static ObjectNode storeComment(Request request, String messageId) throws Exception {
        if (request.store.get("post", messageId) == null) {
            return null;
        }
        JsonNode sent = request.json().path("comments").path(0);
        ObjectNode comment = Store.record();
        comment.put("message_id", messageId);
        comment.put("user_id", request.userId());
        comment.put("anonymous", "1".equals(request.param("anonymous")));
        String replied = request.token("comment_id") != null ? request.token("comment_id") : Store.text(sent, "rep_comm_id", null);
        if (replied != null) {
            comment.put("rep_comm_id", replied);
        }
        comment.put("comment", sent.path("comment").isArray() ? sent.get("comment") : Store.JSON.createArrayNode());
        comment.put("time", stamp());
        return request.store.insert("comment", comment);
    }

    /** A comment as the app's Comment (TopicComment) reads it. */
    static ObjectNode comment(Request request, ObjectNode comment) {
        ObjectNode answer = Store.record();
        String author = comment.get("user_id").asText();
        boolean anonymous = isTrue(comment, "anonymous");
        ObjectNode user = userInfo(request, author);
        answer.put("id", comment.get("id").asText());
        answer.put("publisher", anonymous ? "0" : author);
        answer.put("name", user.get("name").asText());
        answer.put("avatar", anonymous ? "" : user.get("avatar").asText());
        answer.put("time", comment.get("time").asText());
        answer.put("mine", String.valueOf(author.equals(request.userId())));
        answer.put("comment", comment.get("comment"));
        // the commenter's school, as the profile shows it to everyone
        ObjectNode person = FriendHandler.person(request.store, author);
        if (!anonymous && person.has("school_name")) {
            answer.putObject("school").put("school_name", person.get("school_name").asText());
        }
        List<ObjectNode> praises = request.store.find("comment_praise", "comment_id", comment.get("id").asText());
        answer.put("praiseCount", String.valueOf(praises.size()));
        answer.put("praised", String.valueOf(praises.stream().anyMatch(praise -> praise.get("user_id").asText().equals(request.userId()))));
        if (comment.has("rep_comm_id")) {
            answer.put("rep_comm_id", comment.get("rep_comm_id").asText());
            answer.put("ref_ids", comment.get("rep_comm_id").asText());
        }
        return answer;
    }

    /** POST /USER/myspace/OWNER/ID/comment: the post comes back with the new comment. */
    static Reply comment(Request request) throws Exception {
        if (AdminHandler.muted(request)) {
            return Reply.status("23");
        }
        ObjectNode comment = storeComment(request, request.token("message_id"));
        if (comment == null) {
            return Reply.status("19");
        }
        ObjectNode post = request.store.get("post", request.token("message_id"));
        ObjectNode message = spaceMessage(request, post);
        message.putArray("comments").add(comment(request, comment));
        // the first reply of another user to a pair ball (message type 14) catches it: messageInfo 20
        String poster = post.path("user_id").asText();
        if ("14".equals(post.path("message_type").asText()) && !request.userId().equals(poster)) {
            message.putObject("messageInfo").put("20", String.valueOf(request.store.list("comment", c -> post.get("id").asText()
                    .equals(c.path("message_id").asText()) && !poster.equals(c.path("user_id").asText())).size() == 1));
        }
        return Reply.fields("spacemessage", message);
    }

    /** GET /USER/myspace/OWNER/myspace/ID/comment: a page of the post's comments, with the post. */
    static Reply comments(Request request) {
        ObjectNode post = request.store.get("post", request.token("message_id"));
        if (post == null) {
            return Reply.status("19");
        }
        // a funny test's post answers as the test (CollegeHandler.testMessage)
        ObjectNode test = request.store.get("funny_test", Store.text(post, "test_id", null));
        ObjectNode message = test != null ? CollegeHandler.testMessage(request, test, CollegeHandler.conclusionOf(request, test),
                CollegeHandler.takers(request, test)) : spaceMessage(request, post);
        ArrayNode comments = message.putArray("comments");
        for (ObjectNode comment : newestFirst(request, request.store.find("comment", "message_id", post.get("id").asText()), message)) {
            comments.add(comment(request, comment));
        }
        return Reply.fields("spacemessage", message);
    }

    /** DELETE /USER/myspace/ID/COMMENT: its author or the post's poster removes a comment. */
    static Reply deleteComment(Request request) {
        ObjectNode comment = request.store.get("comment", request.token("comment_id"));
        ObjectNode post = request.store.get("post", request.token("message_id"));
        if (comment == null || post == null) {
            return Reply.status("19");
        }
        if (!request.userId().equals(comment.get("user_id").asText()) && !request.userId().equals(post.get("user_id").asText())) {
            return Reply.http(403);
        }
        request.store.remove("comment", comment.get("id").asText());
        return Reply.ok();
    }

    /** POST /USER/campus/myspace/praise/space_message/ID: a user likes a post once; the count back. */
    static Reply praise(Request request) {
        String id = request.token("message_id");
        if (request.store.get("post", id) == null) {
            return Reply.status("19");
        }
        if (!liked(request, id)) {
            ObjectNode praise = Store.record();
            praise.put("message_id", id);
            praise.put("user_id", request.userId());
            praise.put("time", stamp());
            request.store.insert("praise", praise);
        }
        ObjectNode count = Store.record();
        count.put("count", String.valueOf(likes(request, id)));
        return Reply.fields("creditCount", count);
    }

    /**
     * POST /USER/myspace/message/ID/dig: a user likes another's post from its detail, stored as
     * praise stores it (once); status 19 for one's own post. UserCreditMessage back: the user's
     * credit (all_credit; now_credit "0" when the post was liked before) and the post with its
     * counts, which the app stores.
     */
    static Reply dig(Request request) {
        String id = request.token("message_id");
        ObjectNode post = request.store.get("post", id);
        if (post == null || request.userId().equals(post.path("user_id").asText())) {
            return Reply.status("19");
        }
        boolean before = liked(request, id);
        praise(request);
        ObjectNode credit = Store.record();
        credit.put("all_credit", String.valueOf(StoreHandler.creditOf(request.store, request.userId())));
        if (before) {
            credit.put("now_credit", "0");
        }
        credit.putArray("messages").add(spaceMessage(request, post));
        return Reply.fields("creditMessage", credit);
    }

    /** POST /USER/campus/myspace/praise/comment/COMMENT/ID: a user likes a comment once. */
    static Reply praiseComment(Request request) {
        String id = request.token("comment_id");
        if (request.store.get("comment", id) == null) {
            return Reply.status("19");
        }
        for (ObjectNode praise : request.store.find("comment_praise", "comment_id", id)) {
            if (praise.get("user_id").asText().equals(request.userId())) {
                return Reply.ok();
            }
        }
        ObjectNode praise = Store.record();
        praise.put("comment_id", id);
        praise.put("message_id", request.token("message_id"));
        praise.put("user_id", request.userId());
        praise.put("time", stamp());
        request.store.insert("comment_praise", praise);
        return Reply.ok();
    }

    // ---- a user's collection ----

    /** POST /USER/campus/favor/ID: the user keeps a post in the collection (once). */
    static Reply favor(Request request) {
        String id = request.token("message_id");
        if (request.store.get("post", id) == null) {
            return Reply.status("19");
        }
        for (ObjectNode favor : request.store.find("favor", "message_id", id)) {
            if (favor.get("user_id").asText().equals(request.userId())) {
                return Reply.ok();
            }
        }
        ObjectNode favor = Store.record();
        favor.put("user_id", request.userId());
        favor.put("message_id", id);
        favor.put("time", stamp());
        request.store.insert("favor", favor);
        return Reply.ok();
    }

    /** PUT /USER/campus/favor: the body's IdList leaves the collection. */
    static Reply unfavor(Request request) throws Exception {
        for (JsonNode id : request.json().path("ids")) {
            for (ObjectNode favor : request.store.find("favor", "message_id", id.asText())) {
                if (favor.get("user_id").asText().equals(request.userId())) {
                    request.store.remove("favor", favor.get("id").asText());
                }
            }
        }
        return Reply.ok();
    }

    /** GET /USER/campus/favor: the collection, newest first; "after" is the point the last page ended. */
    static Reply favors(Request request) {
        long below = longParam(request, "after", 0);
        List<ObjectNode> kept = request.store.list("favor", favor -> favor.get("user_id").asText().equals(request.userId())
                && (below == 0 || favor.get("time").asLong() < below) && request.store.get("post", favor.get("message_id").asText()) != null);
        kept.sort(Comparator.comparingLong((ObjectNode favor) -> favor.get("time").asLong()).reversed());
        List<ObjectNode> page = kept.subList(0, Math.min(request.intParam("limit", 20), kept.size()));
        ObjectNode myspace = Store.record();
        ArrayNode messages = myspace.putArray("messages");
        for (ObjectNode favor : page) {
            messages.add(spaceMessage(request, request.store.get("post", favor.get("message_id").asText())));
        }
        if (!page.isEmpty()) {
            myspace.put("after", page.get(page.size() - 1).get("time").asText());
        }
        myspace.put("all", String.valueOf(kept.size() == page.size()));
        return Reply.fields("myspace", myspace);
    }

    // ---- the feeds ----

    /** The file (SyncFile) of an MContent of type 7, or null. */
    static JsonNode file(JsonNode item) {
        if (!"7".equals(item.path("type").asText())) {
            return null;
        }
        try {
            return Store.JSON.readTree(Store.text(item, "object_data", "{}"));
        } catch (Exception e) {
            return null;
        }
    }

    static JsonNode meta(JsonNode file) {
        try {
            return Store.JSON.readTree(Store.text(file, "meta_data", "{}"));
        } catch (Exception e) {
            return Store.record();
        }
    }

    /** The post's text and media as the app's SayMedia (as SayMediaBuilder folds a content list). */
    static ObjectNode sayMedia(ObjectNode post) {
        return sayMedia(post, 9);
    }

    /** The post's SayMedia with at most that many of its photos. */
    static ObjectNode sayMedia(ObjectNode post, int most) {
        ObjectNode media = Store.record();
        ArrayNode photos = Store.JSON.createArrayNode();
        String message = "";
        int photoCount = 0;
        for (JsonNode item : post.get("content")) {
            if ("0".equals(item.path("type").asText())) {
                message = item.path("message").asText();
            }
            JsonNode file = file(item);
            if (file == null) {
                continue;
            }
            JsonNode meta = meta(file);
            String type = file.path("type").asText();
            if ("5".equals(type)) {
                media.put("type", 5);
                media.put("url", file.path("uri").asText());
                media.put("srcW", meta.path("srcWidth").asText());
                media.put("srcH", meta.path("srcHeight").asText());
                media.put("duration", meta.path("duration").asText());
                break;
            } else if (("4".equals(type) || "6".equals(type)) && !media.has("type")) {
                media.put("type", Integer.parseInt(type));
                media.put("url", file.path("uri").asText());
                media.put("name", file.path("name").asText());
                media.put("duration", meta.path("duration").asText());
            } else if ("3".equals(type)) {
                if (photoCount < most) {
                    ObjectNode photo = photos.addObject();
                    photo.put("src", file.path("uri").asText());
                    photo.put("srcW", meta.path("srcWidth").asText());
                    photo.put("srcH", meta.path("srcHeight").asText());
                }
                photoCount++;
            }
        }
        if (photoCount > 0) {
            if (!media.has("type")) {
                media.put("type", 3);
            }
            media.put("photos", photos);
        }
        media.put("photoCount", photoCount);
        media.put("pCount", photoCount);
        media.put("message", message);
        return media;
    }

    static long mType(ObjectNode post) {
        return post.get("space_type").asLong() * 10000000L + post.get("message_type").asLong();
    }

    /** A post as the app's SpeakMessage (an item of the school tab's feeds). */
    static ObjectNode speak(Request request, ObjectNode post) {
        ObjectNode speak = Store.record();
        ObjectNode media = sayMedia(post);
        boolean anonymous = isTrue(post, "anonymous");
        boolean theme = post.path("tag").asLong() != 0;
        ObjectNode user = userInfo(request, post.get("user_id").asText());
        if (anonymous) {
            user.put("id", "0");
            user.put("avatar", "");
        }
        String id = post.get("id").asText();
        speak.put("id", id);
        speak.put("genId", post.get("id").asLong());
        speak.put("userId", anonymous ? 0 : post.get("user_id").asLong());
        speak.put("spaceOwnerId", post.get("owner").asLong());
        speak.put("user", user);
        speak.put("message", media.get("message").asText());
        speak.put("media", media);
        speak.put("photoCount", media.get("photoCount").asInt());
        speak.put("type", theme ? 1 : 2);
        speak.put("template", post.path("template").asInt(2));
        speak.put("mType", mType(post));
        speak.put("time", post.get("time").asLong());
        speak.put("anony", anonymous ? 0 : 1);
        speak.put("top", post.path("top").asInt());
        speak.put("hot", post.path("hot").asInt());
        if (theme) {
            speak.put("classifyId", post.get("tag").asLong());
        }
        ObjectNode statis = speak.putObject("statis");
        statis.put("likeCount", likes(request, id));
        statis.put("commendCount", commentCount(request, id));
        statis.put("viewCount", post.path("clicks").asInt());
        return speak;
    }

    /**
     * GET /USER/student/say: the school feed, the home page's posts newest first. The first page
     * ("max"), then pages below the "min" the app kept; "index" 0 ends its paging.
     */
    static Reply schoolFeed(Request request) {
        long min = request.params.containsKey("max") ? Long.MAX_VALUE : longParam(request, "min", Long.MAX_VALUE);
        List<ObjectNode> home = posts(request, post -> isTrue(post, "home") && post.get("time").asLong() < min);
        home.sort(Comparator.comparingLong((ObjectNode post) -> post.get("time").asLong()).reversed());
        List<ObjectNode> page = home.subList(0, Math.min(request.intParam("limit", 20), home.size()));
        ObjectNode infos = Store.record();
        ArrayNode speaks = infos.putArray("speaks");
        for (ObjectNode post : page) {
            speaks.add(speak(request, post));
        }
        if (!page.isEmpty()) {
            infos.put("max", page.get(0).get("time").asLong());
            infos.put("min", page.get(page.size() - 1).get("time").asLong());
        } else {
            // an empty page has no bounds of its own (0, as the app reads them); a later page keeps its min
            infos.put("max", 0L);
            infos.put("min", min != Long.MAX_VALUE ? min : 0L);
        }
        infos.put("index", home.size() > page.size() ? Math.max(request.intParam("index", 0), 0) + 1 : 0);
        return Reply.fields("recommendInfos", infos);
    }

    /** GET /USER/student/say/wifiHome: the school feed on the Wi-Fi pages; "flag" 1 (load more) pages below "min". */
    static Reply wifiHomeFeed(Request request) {
        if ("1".equals(request.param("flag"))) {
            request.params.remove("max");
        }
        return schoolFeed(request);
    }

    /**
     * GET /USER/student/say/recommend: what a post's detail recommends beside the post
     * ("messageId"), the other posts of the tag "cId" (the app files them under it; 3003 or 0 is
     * the school feed), most liked first, a page at "index"
     * (RecommendMsgs: the next page's index, and all once none is left).
     */
    static Reply recommended(Request request) {
        String shown = request.param("messageId");
        long tag = longParam(request, "cId", 0);
        List<ObjectNode> others = posts(request, post -> (tag == 3003 || tag == 0 ? isTrue(post, "home") : post.path("tag").asLong() == tag)
                && !post.get("id").asText().equals(shown));
        others.sort(Comparator.comparingInt((ObjectNode post) -> post.path("recommend").asInt())
                .thenComparingInt(post -> likes(request, post.get("id").asText()))
                .thenComparingLong(post -> post.get("time").asLong()).reversed());
        int limit = request.intParam("limit", 10);
        int index = Math.max(request.intParam("index", 0), 0);
        ObjectNode msgs = Store.record();
        ArrayNode speaks = msgs.putArray("speaks");
        for (ObjectNode post : indexPage(request, others, limit)) {
            speaks.add(speak(request, post));
        }
        msgs.put("index", String.valueOf(index + 1));
        msgs.put("all", String.valueOf((index + 1) * limit >= others.size()));
        return Reply.fields("recommendMsgs", msgs);
    }

    /** A tag's name, as the operator's home menu names it (its id where none does): the word a topic's tag row shows. */
    static String tagName(Request request, long tag) {
        ObjectNode menu = request.store.get("home_menu", String.valueOf(tag));
        return menu == null ? String.valueOf(tag) : Store.text(menu, "name", String.valueOf(tag));
    }

    /** The tag (a home menu or topic) as the app's SmallClassify, with its counts. */
    static ObjectNode classify(Request request, long tag) {
        ObjectNode classify = Store.record();
        classify.put("id", String.valueOf(tag));
        classify.put("name", tagName(request, tag));
        List<ObjectNode> posts = posts(request, post -> post.path("tag").asLong() == tag);
        classify.put("mCount", posts.size());
        long views = 0;
        for (ObjectNode post : posts) {
            views += post.path("clicks").asLong();
        }
        classify.put("vCount", views);
        classify.put("type", 1);
        // a plain tag (template 0): a tap on it opens its list by its type
        classify.put("template", 0);
        // the users who subscribed to it (SmallClassify.sCount), and whether the asking user did
        List<ObjectNode> subscribers = request.store.find("subscription", "classify_id", String.valueOf(tag));
        classify.put("sCount", subscribers.size());
        classify.put("subscribe", subscribers.stream().anyMatch(one -> one.get("user_id").asText().equals(request.userId())) ? 1 : 0);
        // 1 when the asking user manages it: the tags an operator gives the stored user ("masters")
        boolean master = false;
        for (JsonNode managed : request.user.path("masters")) {
            master |= managed.asLong() == tag;
        }
        classify.put("master", master ? 1 : 0);
        return classify;
    }

    /** GET /USER/student/say/TAG: the posts of a tag (ClassifyInfo) as speaks, home-page items and topics. */
    static Reply tagFeed(Request request) {
        long tag;
        try {
            tag = Long.parseLong(request.token("classifyId"));
        } catch (NumberFormatException e) {
            return Reply.http(404);
        }
        List<ObjectNode> tagged = posts(request, post -> post.path("tag").asLong() == tag);
        // a tag is an operator's menu or one that posts are under; another is no record (19)
        if (request.store.get("home_menu", String.valueOf(tag)) == null && tagged.isEmpty()) {
            return Reply.status("19");
        }
        ObjectNode info = Store.record();
        List<ObjectNode> page = newestFirst(request, tagged, info);
        ArrayNode speaks = info.putArray("speaks");
        ArrayNode pages = info.putArray("newHomePages");
        ArrayNode themes = info.putArray("themes");
        for (ObjectNode post : page) {
            speaks.add(speak(request, post));
            pages.add(homePage(request, post));
            themes.add(ThemeHandler.themeTop(request, post));
        }
        // ClassifyInfo reads them as numbers; with no before the app stops at "all"
        info.put("after", info.get("after").asLong());
        if (info.has("before")) {
            info.put("before", info.get("before").asLong());
        }
        info.put("all", info.get("all").asBoolean());
        info.put("classify", classify(request, tag));
        return Reply.fields("classifyInfo", info);
    }

    /**
     * GET /USER/student/say/sync: the current counts (statis) of the school feed's page that the
     * app keeps under its "range" (the page's max: its newest post's time), as ClassifyInfo speaks.
     */
    static Reply syncFeed(Request request) {
        long range = longParam(request, "range", Long.MAX_VALUE);
        List<ObjectNode> home = posts(request, post -> isTrue(post, "home") && post.get("time").asLong() <= range);
        home.sort(Comparator.comparingLong((ObjectNode post) -> post.get("time").asLong()).reversed());
        ObjectNode info = Store.record();
        ArrayNode speaks = info.putArray("speaks");
        for (ObjectNode post : home.subList(0, Math.min(request.intParam("limit", 20), home.size()))) {
            speaks.add(speak(request, post));
        }
        return Reply.fields("classifyInfo", info);
    }

    /** GET /USER/student/say/photo/ID: all the post's photos (SayMedia); status 19 when it is gone. */
    static Reply photos(Request request) {
        ObjectNode post = request.store.get("post", request.token("message_id"));
        return post == null ? Reply.status("19") : Reply.fields("media", sayMedia(post, Integer.MAX_VALUE));
    }

    /** POST /USER/student/say/subscribe/TAG: "type" 0 subscribes the user to the tag, 1 ends it. */
    static Reply subscribe(Request request) {
        String tag = request.token("classify_id");
        ObjectNode mine = null;
        for (ObjectNode one : request.store.find("subscription", "classify_id", tag)) {
            mine = one.get("user_id").asText().equals(request.userId()) ? one : mine;
        }
        if ("0".equals(request.param("type")) && mine == null) {
            mine = Store.record();
            mine.put("classify_id", tag);
            mine.put("user_id", request.userId());
            mine.put("time", stamp());
            request.store.insert("subscription", mine);
        } else if ("1".equals(request.param("type")) && mine != null) {
            request.store.remove("subscription", mine.get("id").asText());
        }
        return Reply.ok();
    }

    /** POST /USER/support/filter: the user's report of a post (FilterMessage: the post, whom and what to filter, why) is kept. */
    static Reply filter(Request request) throws Exception {
        ObjectNode filter = request.json();
        filter.remove("id");
        filter.put("user_id", request.userId());
        filter.put("time", stamp());
        request.store.insert("filter", filter);
        return Reply.ok();
    }

    /** PUT /USER/student/say/top|hot/TAG/ID: a manager sets the post's flag to the param of that name; status 2 when it is gone. */
    static Reply mark(Request request, String flag) {
        ObjectNode post = request.store.get("post", request.token("message_id"));
        if (post == null) {
            return Reply.status("2");
        }
        post.put(flag, request.intParam(flag, 0));
        request.store.update(post);
        return Reply.ok();
    }

    /** A post as the app's NewHomePage (an item of the waterfall and video lists). */
    static ObjectNode homePage(Request request, ObjectNode post) {
        ObjectNode speak = speak(request, post);
        JsonNode media = speak.get("media");
        ObjectNode page = Store.record();
        page.put("id", post.get("id").asText());
        page.put("entity", speak.get("user"));
        page.put("ownerId", post.get("owner").asText());
        page.put("mtype", mType(post));
        page.put("time", post.get("time").asLong());
        page.put("m", speak.get("message").asText());
        page.put("pc", speak.path("statis").path("likeCount").asText());
        page.put("cc", speak.path("statis").path("commendCount").asText());
        page.put("vc", speak.path("statis").path("viewCount").asText());
        page.put("picCount", media.get("photoCount").asText());
        if (media.path("type").asInt() == 5) {
            page.put("type", 8);
            page.put("video", media.get("url").asText());
            page.put("src", media.get("url").asText() + ".jpg");
            page.put("width", media.path("srcW").asText());
            page.put("height", media.path("srcH").asText());
            page.put("duration", media.path("duration").asText());
        } else if (media.has("photos")) {
            JsonNode photo = media.get("photos").get(0);
            page.put("type", 2);
            page.put("src", photo.get("src").asText());
            page.put("width", photo.get("srcW").asText());
            page.put("height", photo.get("srcH").asText());
        } else {
            page.put("type", 1);
        }
        if (post.path("tag").asLong() != 0) {
            page.put("value", post.get("tag").asText());
        }
        // a video an admin put on top (AdminHandler)
        if (post.has("top_video")) {
            page.put("top", post.get("top_video").asText());
        }
        return page;
    }

    /** GET /USER/campus/myspace/home/new[/TYPE]: the home page's posts, or all of a message type (the pair balls, 14), newest first (NewHomePages). */
    static Reply homeList(Request request) {
        ObjectNode home = Store.record();
        ArrayNode messages = home.putArray("messages");
        String type = request.token("message_type");
        for (ObjectNode post : newestFirst(request, posts(request, post -> type == null ? isTrue(post, "home") : type.equals(post.path("message_type").asText())), home)) {
            messages.add(homePage(request, post));
        }
        return Reply.fields("home", home);
    }

    /** GET /USER/campus/myspace/hotpage/new: the home page's posts, most liked first, a page at "index". */
    static Reply hotList(Request request) {
        // an admin's hot post (hot_page 1) leads, one taken back (0) leaves
        List<ObjectNode> all = posts(request, post -> isTrue(post, "home") && post.path("hot_page").asInt(-1) != 0);
        all.sort(Comparator.comparingInt((ObjectNode post) -> post.path("hot_page").asInt())
                .thenComparingInt(post -> likes(request, post.get("id").asText()))
                .thenComparingLong(post -> post.get("time").asLong()).reversed());
        int limit = request.intParam("limit", 20);
        int index = Math.max(request.intParam("index", 0), 0);
        ObjectNode home = Store.record();
        ArrayNode messages = home.putArray("messages");
        for (ObjectNode post : indexPage(request, all, limit)) {
            messages.add(homePage(request, post));
        }
        home.put("after", String.valueOf(index + 1));
        home.put("all", String.valueOf((index + 1) * limit >= all.size()));
        return Reply.fields("home", home);
    }

    /**
     * POST /USER/campus/myspace/share/MESSAGE/others (an IdList body): each user named gets a
     * personal message from the user, the post's card: the post's text and first picture, and the
     * post it opens (type 54, PMShareMessageInfo), pushed to both; status 56 when the post is gone.
     */
    static Reply shareToOthers(Request request) throws Exception {
        ObjectNode post = request.store.get("post", request.token("message_id"));
        if (post == null) {
            return Reply.status("56");
        }
        ArrayNode card = Store.JSON.createArrayNode();
        boolean picture = false;
        for (JsonNode item : post.path("content")) {
            String type = item.path("type").asText();
            if ("0".equals(type) || "7".equals(type) && !picture) {
                picture |= "7".equals(type);
                card.add(item);
            }
        }
        ObjectNode info = Store.record();
        info.put("message_id", post.get("id").asText());
        info.put("message_type", post.get("message_type").asText());
        info.put("space_type", post.get("space_type").asText());
        info.put("space_owner_id", post.get("owner").asText());
        ObjectNode opens = card.addObject();
        opens.put("type", "54");
        opens.put("object_data", info.toString());
        for (JsonNode id : request.json().path("ids")) {
            if (FriendHandler.isUser(request.store, id.asText())) {
                ObjectNode pm = ChatHandler.storeMessage(request, request.userId(), id.asText(), "0", card);
                ChatHandler.push(request, request.userId(), "pm", ChatHandler.messageView(request.store, pm, request.userId()));
            }
        }
        return Reply.ok();
    }

    /** GET /USER/campus/link/MESSAGE: the post's address on this server (the "response"), the link its shares carry; 56 when it is gone. */
    static Reply link(Request request) {
        ObjectNode post = request.store.get("post", request.token("message_id"));
        return post == null ? Reply.status("56") : Reply.ok(request.baseUrl() + "/myspace/" + post.get("id").asText());
    }

    /**
     * GET /myspace/MESSAGE, the link's page that a web view opens (a chat's shared link, a post
     * shared to the campus): the poster's name, the post's texts and photos; 404 when it is gone.
     */
    static Reply page(Request request) {
        ObjectNode post = request.store.get("post", request.token("message_id"));
        if (post == null) {
            return Reply.http(404);
        }
        String name = PortalHandler.xmlText(Store.text(StoreHandler.userInfo(request.store, post.get("user_id").asText()), "name", ""));
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name + "</h3>");
        for (JsonNode item : post.get("content")) {
            JsonNode file = file(item);
            if ("0".equals(item.path("type").asText())) {
                html.append("<p>").append(PortalHandler.xmlText(item.path("message").asText())).append("</p>");
            } else if (file != null && "3".equals(file.path("type").asText())) {
                html.append("<img src=\"").append(PortalHandler.xmlText(file.path("uri").asText())).append("\" width=\"100%\">");
            }
        }
        return Reply.bytes("text/html;charset=UTF-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * GET /USER/campus/rank/double: the two-person posts (message type 13), most liked first, a
     * CompeteArea of "limit"; each carries its place as messageInfo 12, the order the app sorts by.
     */
    static Reply doubleRank(Request request) {
        List<ObjectNode> all = posts(request, post -> "13".equals(post.get("message_type").asText()));
        all.sort(Comparator.comparingInt((ObjectNode post) -> likes(request, post.get("id").asText()))
                .thenComparingLong(post -> post.get("time").asLong()).reversed());
        int limit = request.intParam("limit", 20);
        ObjectNode area = Store.record();
        ArrayNode list = area.putArray("list");
        for (int i = 0; i < Math.min(limit, all.size()); i++) {
            ObjectNode message = spaceMessage(request, all.get(i));
            message.putObject("messageInfo").put("12", String.valueOf(all.size() - i));
            list.add(message);
        }
        area.put("all", String.valueOf(all.size() <= limit));
        return Reply.fields("area", area);
    }

    /**
     * GET /USER/campus/rank/user: the week's rank of the users who have a profile (UserRanks), by
     * the rank screen's "type": 0 the likes their posts got this week, 1 the gifts given to them
     * this week, 3 their credit, 6 the likes of their PK posts (message type 4000) this week; the
     * most first, a page of "limit" at "index" (a count of rows shown).
     */
    static Reply userRank(Request request) {
        long weekAgo = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
        String type = request.param("type", "0");
        List<ObjectNode> ranks = new ArrayList<ObjectNode>();
        for (ObjectNode student : request.store.list("student")) {
            String id = student.path("user_id").asText();
            int count = 0;
            if ("3".equals(type)) {
                count = StoreHandler.creditOf(request.store, id);
            } else if ("1".equals(type)) {
                count = request.store.list("gift", g -> id.equals(g.path("friend_id").asText()) && g.path("time").asLong() > weekAgo).size();
            } else {
                String kind = "6".equals(type) ? "4000" : null;
                for (ObjectNode post : posts(request, p -> id.equals(p.path("user_id").asText())
                        && (kind == null || kind.equals(p.path("message_type").asText())))) {
                    count += request.store.list("praise", l -> post.get("id").asText().equals(l.path("message_id").asText())
                            && l.path("time").asLong() > weekAgo).size();
                }
            }
            ObjectNode rank = userInfo(request, id);
            rank.put("count", count);
            ranks.add(rank);
        }
        ranks.sort(Comparator.comparingInt((ObjectNode rank) -> rank.get("count").asInt()).reversed());
        int from = Math.min(Math.max(request.intParam("index", 0), 0), ranks.size());
        ObjectNode userranks = Store.record();
        userranks.put("list", Store.array(ranks.subList(from, Math.min(ranks.size(), from + request.intParam("limit", 20)))));
        return Reply.fields("userranks", userranks);
    }

    /**
     * GET /USER/myspace/TYPE/area: the posts of one message type (13, the two-person posts of the
     * love area), newest first, a CompeteArea of "limit".
     */
    static Reply typeArea(Request request) {
        String type = request.token("message_type");
        List<ObjectNode> all = posts(request, post -> type.equals(post.get("message_type").asText()));
        all.sort(Comparator.comparingLong((ObjectNode post) -> post.get("time").asLong()).reversed());
        int limit = request.intParam("limit", 20);
        ObjectNode area = Store.record();
        ArrayNode list = area.putArray("list");
        for (ObjectNode post : all.subList(0, Math.min(limit, all.size()))) {
            list.add(spaceMessage(request, post));
        }
        area.put("all", String.valueOf(all.size() <= limit));
        return Reply.fields("area", area);
    }

    static boolean hasVideo(ObjectNode post) {
        return sayMedia(post).path("type").asInt() == 5;
    }

    /** GET /USER/campus/myspace/homepage/video: the home page's video posts (NewHomePages). */
    static Reply videoList(Request request) {
        ObjectNode home = Store.record();
        ArrayNode messages = home.putArray("messages");
        for (ObjectNode post : newestFirst(request, posts(request, post -> isTrue(post, "home") && hasVideo(post)), home)) {
            messages.add(homePage(request, post));
        }
        return Reply.fields("home", home);
    }

    /**
     * GET /USER/campus/myspace/homepage/TYPE/new: the home page's posts whose media is of the page
     * type (CacheWaterfall: 3 pictures, 4 music, 5 video, 6 voice) or whose waterfall type is the
     * page type, newest first (NewHomePages).
     */
    static Reply mediaList(Request request) {
        int type = Integer.parseInt(request.token("type"));
        ObjectNode home = Store.record();
        ArrayNode messages = home.putArray("messages");
        // the other page types (11-24, 56-59): a post's waterfall type is its message type
        // (CacheWaterfall.getNewsType; only news, which no post here is, map theirs)
        for (ObjectNode post : newestFirst(request, posts(request, post -> isTrue(post, "home")
                && (type >= 3 && type <= 6 ? sayMedia(post).path("type").asInt() == type : post.path("message_type").asInt() == type)), home)) {
            messages.add(homePage(request, post));
        }
        return Reply.fields("home", home);
    }

    /** GET /USER/campus/vrvideo: the VR videos an operator entered (seed), a page of "limit" at "index". */
    static Reply vrList(Request request) {
        List<ObjectNode> all = request.store.list("vr_video");
        int limit = request.intParam("limit", 10);
        ObjectNode videos = Store.record();
        ArrayNode list = videos.putArray("list");
        for (ObjectNode video : indexPage(request, all, limit)) {
            ObjectNode item = Store.copy(video);
            if (!Store.text(video, "url", "").startsWith("http")) {
                item.put("url", request.baseUrl() + Store.text(video, "url", ""));
            }
            list.add(item);
        }
        videos.put("all", String.valueOf((Math.max(request.intParam("index", 0), 0) + 1) * limit >= all.size()));
        return Reply.fields("vrvideos", videos);
    }
}
