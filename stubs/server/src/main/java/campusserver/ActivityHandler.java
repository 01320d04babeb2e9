package campusserver;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Campus activities: the operator's activities ("activity" records: name, typeName, groupId,
 * level, logo, times, "votes" a member's votes a day), listed by level, searched; a user joins one
 * (an "activity_member" record, the record the others vote for), praises it, and votes for its
 * members; the counts are counted. A user also creates one of the user's school, entering its
 * contestants as members, and the college activities field lists them by place.
 * An organizer posts an activity's results to its group's space
 * (posts of message type 1710) and names each result's members ("activity_result_member" records:
 * activity_id, message_id the result's post, user_id), which an operator enters.
 * A user signs up as a judge (a "judge" profile), enters an activity as its judge ("activity_judge"),
 * comments on its contestants ("judge_comment") and gets flowers from others ("judge_flower").
 */
public class ActivityHandler implements Handler {

    /** Joined already (proposer_add_fail_exist), not found, no votes left today, voting over. */
    static final String JOINED_ALREADY = "3";
    static final String NOT_FOUND = "4";
    static final String NO_VOTES_LEFT = "67";
    static final String VOTING_OVER = "68";
    static final String ENROLLED_ALREADY = "654";

    @Override
    public void register(Routes routes) {
        routes.get("/#user_id#/campus/newactivity/home", ActivityHandler::home);
        routes.get("/#user_id#/campus/newactivity/list", ActivityHandler::levels);
        routes.get("/#user_id#/campus/newactivity/level", ActivityHandler::byLevel);
        routes.get("/#user_id#/campus/newactivity/search", ActivityHandler::search);
        routes.get("/#user_id#/campus/activities", ActivityHandler::field);
        routes.post("/#user_id#/campus/activities", ActivityHandler::create);
        routes.post("/#user_id#/campus/activity/#activity_id#/players", ActivityHandler::players);
        routes.post("/#user_id#/campus/activity/#group_id#/#activity_id#", ActivityHandler::join);
        routes.delete("/#user_id#/campus/activity/#group_id#/#activity_id#/quit", ActivityHandler::quit);
        routes.get("/#user_id#/campus/activity/#group_id#/#activity_id#/realtime_info", ActivityHandler::realtime);
        routes.get("/#user_id#/campus/activity/#group_id#/#activity_id#/information", ActivityHandler::information);
        routes.get("/#user_id#/campus/activity/#group_id#/#activity_id#/users", ActivityHandler::users);
        routes.get("/#user_id#/campus/activity/#activity_id#/praise/users", ActivityHandler::praisers);
        routes.get("/#user_id#/campus/activity/#activity_id#/#activity_record_id#/player", ActivityHandler::resultMembers);
        routes.post("/#user_id#/campus/activity/praise/#activity_id#", ActivityHandler::praise);
        routes.post("/#user_id#/campus/activity/grab/#activity_id#", ActivityHandler::grabTicket);
        routes.get("/#user_id#/campus/activity/#school_group_id#/#activity_id#/compete/users", ActivityHandler::members);
        routes.get("/#user_id#/campus/activity/#school_group_id#/#activity_id#/voteinfo", ActivityHandler::voteInfo);
        routes.get("/#user_id#/telecom/activity/data", ActivityHandler::templateHome);
        routes.get("/#user_id#/telecom/activity/#activity_id#/votelist", ActivityHandler::voteList);
        routes.get("/#user_id#/telecom/activity/search", ActivityHandler::searchPlayers);
        routes.get("/#user_id#/telecom/activity/zone/new", ActivityHandler::zones);
        routes.post("/#user_id#/telecom/#activity_id#/user/enroll", ActivityHandler::enroll);
        routes.get("/#user_id#/telecom/#activity_id#/user/#other_user_id#/realtimeinfo", ActivityHandler::contestant);
        routes.get("/#user_id#/telecom/#activity_id#/user/#other_user_id#/realtimeinfo/count", ActivityHandler::contestant);
        routes.get("/#user_id#/telecom/#activity_id#/user/message/#message_type#/#other_user_id#/leave", ActivityHandler::leaves);
        routes.post("/#user_id#/telecom/#activity_id#/user/pm", ActivityHandler::canvass);
        routes.put("/#user_id#/telecom/#activity_id#/user/update", ActivityHandler::declare);
        routes.post("/#user_id#/activity/spacemessage/#activity_id#/enroll", ActivityHandler::enroll);
        routes.post("/#user_id#/activity/spacemessage/#group_id#/home", request -> SpaceHandler.createPost(request, true));
        routes.get("/#user_id#/telecom/activity/#activity_id#/follows", ActivityHandler::voteList);
        routes.get("/#user_id#/telecom/activity/#activity_id#/works_new", ActivityHandler::works);
        routes.put("/#user_id#/telecom/music/#message_id#/playcount", ActivityHandler::played);
        routes.get("/#user_id#/campus/sharecount/#activity_id#/#other_user_id#", ActivityHandler::shareInfo);
        routes.post("/#user_id#/campus/sharecount", ActivityHandler::shareCount);
        routes.open("GET", "/telecom/#type#/new.png", ActivityHandler::typePicture);
        // the texts an operator writes for an activity type's pages (RemoteTextLoader: 5 the share text, 6 the sign-up's picture hint)
        routes.get("/#user_id#/telecom/message/#type#", ActivityHandler::typeText);
        routes.get("/#user_id#/campus/link/activity/#activity_id#/#other_user_id#", ActivityHandler::shareInfo);
        routes.post("/#user_id#/telecom/#activity_id#/user/#space_owner_id#/personal", ActivityHandler::leaveMessage);
        routes.get("/#user_id#/telecom/#activity_id#/user/#other_user_id#/giftlist", ActivityHandler::giftList);
        routes.get("/#user_id#/telecom/follow/#other_user_id#/all", ActivityHandler::fans);
        routes.post("/#user_id#/telecom/follow/#other_user_id#/follow", ActivityHandler::follow);
        routes.put("/#user_id#/telecom/follow/#other_user_id#/follow", ActivityHandler::follow);
        routes.get("/#user_id#/telecom/#activity_id#/user/type", ActivityHandler::templateType);
        routes.get("/#user_id#/telecom/#activity_id#/user/messages/#other_user_id#", ActivityHandler::uploads);
        routes.get("/#user_id#/telecom/judge/#activity_id#/state", ActivityHandler::judgeState);
        routes.post("/#user_id#/telecom/judge/enroll/new", ActivityHandler::judgeSignUp);
        routes.post("/#user_id#/telecom/judge/enroll/#activity_id#", ActivityHandler::judgeEnter);
        routes.get("/#user_id#/telecom/judge/#activity_id#/judges", ActivityHandler::judges);
        routes.get("/#user_id#/telecom/judge/#judge_id#/info", ActivityHandler::judgeInfo);
        routes.post("/#user_id#/telecom/judge/#activity_id#/#other_user_id#/comment", ActivityHandler::judgeComment);
        routes.get("/#user_id#/telecom/judge/#other_user_id#/commentlist", ActivityHandler::judgeCommentList);
        routes.get("/#user_id#/telecom/judge/#judge_id#/userlist", ActivityHandler::judgedUsers);
        routes.get("/#user_id#/telecom/judge/#judge_id#/zonelist", ActivityHandler::judgeZones);
        routes.post("/#user_id#/telecom/judge/#judge_id#/send", ActivityHandler::judgeFlowers);
        // the pop list: the members most voted first, as the vote list
        routes.get("/#user_id#/telecom/activity/#activity_id#/users", ActivityHandler::voteList);
        routes.post("/#user_id#/campus/activity/#school_group_id#/#activity_id#/vote/#activity_record_id#",
                ActivityHandler::vote);
        routes.get("/#user_id#/campus/activity/#activity_id#/vote2", ActivityHandler::voteFuncs);
        routes.post("/#user_id#/campus/activity/#activity_id#/vote2/#activity_record_id#/#function_id#", ActivityHandler::voteWith);
    }

    private static boolean over(ObjectNode activity) {
        return activity.has("endTime") && activity.get("endTime").asLong() < System.currentTimeMillis();
    }

    /** ActivityNewInfo: the activity with its praise count. */
    static ObjectNode infoAnswer(Request request, ObjectNode activity) {
        ObjectNode info = Store.copy(activity);
        info.remove("votes");
        info.put("praiseCount", request.store.count("activity_praise", "activity_id", activity.get("id").asText()));
        return info;
    }

    private static Reply infoes(Request request, List<ObjectNode> activities, Map<Integer, Integer> counts) {
        ObjectNode infoes = Store.record();
        ArrayNode list = infoes.putArray("infoes");
        for (ObjectNode activity : activities) {
            list.add(infoAnswer(request, activity));
        }
        if (counts != null) {
            infoes.put("map", Store.JSON.valueToTree(counts));
        }
        return Reply.fields("activityNewInfoes", infoes);
    }

    /** The activities going on, newest first. */
    static List<ObjectNode> current(Request request) {
        List<ObjectNode> activities = request.store.list("activity", a -> !over(a));
        activities.sort((a, b) -> Long.compare(b.path("startTime").asLong(), a.path("startTime").asLong()));
        return activities;
    }

    static Reply home(Request request) {
        List<ObjectNode> activities = current(request);
        return infoes(request, activities.subList(0, Math.min(4, activities.size())), null);
    }

    /** The activities going on, with the count of each level. */
    static Reply levels(Request request) {
        Map<Integer, Integer> counts = new TreeMap<Integer, Integer>();
        List<ObjectNode> activities = current(request);
        for (ObjectNode activity : activities) {
            counts.merge(activity.path("level").asInt(), 1, Integer::sum);
        }
        return infoes(request, activities, counts);
    }

    private static List<ObjectNode> page(Request request, List<ObjectNode> all) {
        int from = Math.min(request.intParam("index", 0), all.size());
        return all.subList(from, Math.min(from + request.intParam("limit", 12), all.size()));
    }

    /** The "level" param's activities (of the "obj_id" school group when it is sent), "index" on. */
    static Reply byLevel(Request request) {
        String level = request.param("level", "");
        String group = request.param("obj_id");
        return infoes(request, page(request, current(request).stream().filter(a -> level.equals(a.path("level").asText())
                && (group == null || group.equals(a.path("groupId").asText()))).collect(java.util.stream.Collectors.toList())), null);
    }

    static Reply search(Request request) {
        String name = request.param("name", "").toLowerCase();
        return infoes(request, page(request, request.store.list("activity",
                a -> a.path("name").asText().toLowerCase().contains(name))), null);
    }

    static ObjectNode memberOf(Request request, String activityId, String userId) {
        List<ObjectNode> found = request.store.list("activity_member", m -> activityId.equals(m.path("activity_id").asText())
                && userId.equals(m.path("user_id").asText()));
        return found.isEmpty() ? null : found.get(0);
    }

    /** POST: the user (the UserEntity of the body) joins; the answer "2" says joined, no audit. */
    static Reply join(Request request) {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        if (activity == null) {
            return Reply.status(NOT_FOUND);
        }
        if (over(activity)) {
            return Reply.status("459");
        }
        if (memberOf(request, activity.get("id").asText(), request.userId()) != null) {
            return Reply.status(JOINED_ALREADY);
        }
        ObjectNode member = Store.record();
        member.put("activity_id", activity.get("id").asText());
        member.put("user_id", request.userId());
        member.put("enter_time", String.valueOf(System.currentTimeMillis()));
        request.store.insert("activity_member", member);
        return Reply.ok("2");
    }

    /** DELETE quit: the user leaves, with the votes the user got. */
    static Reply quit(Request request) {
        ObjectNode member = memberOf(request, request.token("activity_id"), request.userId());
        if (member == null) {
            return Reply.status(NOT_FOUND);
        }
        request.store.remove("activity_member", member.get("id").asText());
        for (ObjectNode vote : request.store.find("activity_vote", "record_id", member.get("id").asText())) {
            request.store.remove("activity_vote", vote.get("id").asText());
        }
        return Reply.ok("0");
    }

    /** ActivityRealtimeInfo: members, praises and whether the user joined or praised. */
    static ObjectNode realtimeInfo(Request request, ObjectNode activity) {
        String id = activity.get("id").asText();
        ObjectNode info = Store.record();
        info.put("user_sum", String.valueOf(request.store.count("activity_member", "activity_id", id)));
        info.put("praise_count", String.valueOf(request.store.count("activity_praise", "activity_id", id)));
        info.put("enter_flag", String.valueOf(memberOf(request, id, request.userId()) != null));
        info.put("praise_flag", String.valueOf(request.store.list("activity_praise", p -> id.equals(p.path("activity_id")
                .asText()) && request.userId().equals(p.path("user_id").asText())).size() > 0));
        info.put("vote_start_time", String.valueOf(activity.path("startTime").asLong()));
        info.put("vote_end_time", String.valueOf(activity.path("endTime").asLong()));
        info.put("disabled", String.valueOf(over(activity)));
        return info;
    }

    static Reply realtime(Request request) {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        return activity == null ? Reply.status(NOT_FOUND) : Reply.fields("realtimeInfo", realtimeInfo(request, activity));
    }

    /** POST praise: once a user. */
    static Reply praise(Request request) {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        if (activity == null) {
            return Reply.status(NOT_FOUND);
        }
        if (!realtimeInfo(request, activity).path("praise_flag").asBoolean()) {
            ObjectNode praise = Store.record();
            praise.put("activity_id", activity.get("id").asText());
            praise.put("user_id", request.userId());
            praise.put("time", String.valueOf(System.currentTimeMillis()));
            request.store.insert("activity_praise", praise);
        }
        return Reply.fields("realtimeInfo", realtimeInfo(request, activity));
    }

    /** POST grab: a ticket of the activity, once a user (446 after); the answer is its text. */
    static Reply grabTicket(Request request) {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        if (activity == null) {
            return Reply.status("59");
        }
        if (over(activity)) {
            return Reply.status("73");
        }
        String id = activity.get("id").asText();
        if (request.store.list("activity_ticket", t -> id.equals(t.path("activity_id").asText())
                && request.userId().equals(t.path("user_id").asText())).size() > 0) {
            return Reply.status("446");
        }
        ObjectNode ticket = Store.record();
        ticket.put("activity_id", id);
        ticket.put("user_id", request.userId());
        request.store.insert("activity_ticket", ticket);
        return Reply.ok("Ticket " + request.store.count("activity_ticket", "activity_id", id) + " of " + activity.path("name").asText());
    }

    /**
     * GET /USER/telecom/activity/data: the activity template's home (TelecomUsers): the activity of
     * "activity_id" (else the newest going on of the activity "type", or of all when none is of it) and its members (TelecomUser) with their votes, most
     * voted first, the page "index" (from 0) of "limit". Its state holds the top-ten home's button
     * bits: 1 sign up (going, not joined), 2 vote (going), 4 result (over), 8 one's own entry (joined).
     */
    static Reply templateHome(Request request) {
        List<ObjectNode> going = current(request);
        List<ObjectNode> ofType = new ArrayList<ObjectNode>(going);
        ofType.removeIf(a -> !a.path("type").asText().equals(request.param("type")));
        ObjectNode activity = request.param("activity_id") != null ? request.store.get("activity", request.param("activity_id"))
                : !ofType.isEmpty() ? ofType.get(0) : going.isEmpty() ? null : going.get(0);
        if (activity == null) {
            return Reply.status(NOT_FOUND);
        }
        String id = activity.get("id").asText();
        List<ObjectNode> users = telecomUsers(request, id);
        int limit = request.intParam("limit", 24);
        int from = Math.min(Math.max(request.intParam("index", 0), 0) * limit, users.size());
        boolean joined = !request.store.list("activity_member", m -> id.equals(m.path("activity_id").asText())
                && request.userId().equals(m.path("user_id").asText())).isEmpty();
        ObjectNode telecomUsers = Store.record();
        telecomUsers.put("activity_id", id);
        telecomUsers.put("activity_group_id", Store.text(activity, "groupId", ""));
        telecomUsers.put("level", Store.text(activity, "level", ""));
        telecomUsers.put("ad_pic", Store.text(activity, "logo", ""));
        telecomUsers.put("area_name", activity.path("name").asText());
        telecomUsers.put("state", String.valueOf(over(activity) ? 4 | (joined ? 8 : 0) : 2 | (joined ? 8 : 1)));
        telecomUsers.put("list", Store.array(users.subList(from, Math.min(users.size(), from + limit))));
        return Reply.fields("telecomUsers", telecomUsers);
    }

    /**
     * The activity's members as TelecomUser, with their votes, most voted first, their music's name,
     * the shares of their entry (a "share" of the entry, see shareCount), the judges' comments on them
     * and their counts (posts, messages left, gifts).
     */
    private static List<ObjectNode> telecomUsers(Request request, String id) {
        List<ObjectNode> users = new ArrayList<ObjectNode>();
        for (ObjectNode member : request.store.find("activity_member", "activity_id", id)) {
            ObjectNode user = Store.record();
            user.put("entity", FriendHandler.userEntity(request.store, member.get("user_id").asText()));
            ObjectNode student = request.store.first("student", "user_id", member.get("user_id").asText());
            user.put("school_name", student == null ? "" : Store.text(student, "school_name", ""));
            user.put("activity_user_id", member.get("id").asText());
            user.put("declaration", Store.text(member, "declaration", ""));
            user.put("activity_id", id);
            user.put("enroll_time", member.path("enter_time").asLong());
            user.put("vote_count", String.valueOf(request.store.count("activity_vote", "record_id", member.get("id").asText())));
            user.put("follow_count", String.valueOf(followers(request, id, member.get("user_id").asText()).size()));
            user.put("music_name", Store.text(member, "music_name", ""));
            user.put("music_share_count", String.valueOf(request.store.count("share", "entry", member.get("id").asText())));
            user.put("judgedCount", String.valueOf(request.store.list("judge_comment", c -> id.equals(c.path("activity_id").asText())
                    && member.get("user_id").asText().equals(c.path("other_user_id").asText())).size()));
            counts(request, id, member.get("user_id").asText(), user);
            users.add(user);
        }
        users.sort((a, b) -> Integer.compare(b.path("vote_count").asInt(), a.path("vote_count").asInt()));
        for (int i = 0; i < users.size(); i++) {
            users.get(i).put("rank", String.valueOf(i + 1));
        }
        return users;
    }

    /**
     * GET votelist: the activity's members with their votes (TelecomUsers), the page "index" (from 1) of "limit",
     * "after" the page answered (the index a refresh of it sends); GET follows lists them most followed first.
     */
    static Reply voteList(Request request) {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        if (activity == null) {
            return Reply.status(NOT_FOUND);
        }
        List<ObjectNode> users = telecomUsers(request, activity.get("id").asText());
        if (request.path.endsWith("/follows")) {
            users.sort((a, b) -> Integer.compare(b.path("follow_count").asInt(), a.path("follow_count").asInt()));
        }
        int limit = request.intParam("limit", 24);
        int from = Math.min(Math.max(request.intParam("index", 1) - 1, 0) * limit, users.size());
        ObjectNode telecomUsers = Store.record();
        telecomUsers.put("activity_id", activity.get("id").asText());
        telecomUsers.put("activity_group_id", Store.text(activity, "groupId", ""));
        telecomUsers.put("after", request.param("index", "1"));
        telecomUsers.put("list", Store.array(users.subList(from, Math.min(users.size(), from + limit))));
        return Reply.fields("telecomUsers", telecomUsers);
    }

    /**
     * POST /USER/telecom/ACTIVITY/user/enroll: the top-ten entry (EnrollInfo's JSON): the user joins
     * the activity with the declaration, and the entry's photo, music and video (message types 200,
     * 201, 205) go into the user's space as the activity's posts. POST
     * /USER/activity/spacemessage/ACTIVITY/enroll is the entry of the other templates (210-212): a
     * member's further entry adds its posts.
     */
    static Reply enroll(Request request) throws Exception {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        if (activity == null) {
            return Reply.status(NOT_FOUND);
        }
        String id = activity.get("id").asText();
        boolean joined = memberOf(request, id, request.userId()) != null;
        if (joined && request.path.contains("/telecom/")) {
            return Reply.status(ENROLLED_ALREADY);
        }
        ObjectNode sent = request.json();
        for (String part : new String[]{"photo", "music", "video"}) {
            if (sent.path(part).isObject()) {
                ObjectNode post = SpaceHandler.storePost(request, (ObjectNode) sent.get(part), false, 0);
                post.put("activity_id", id);
                request.store.update(post);
            }
        }
        if (joined) {
            return Reply.ok();
        }
        ObjectNode member = Store.record();
        member.put("activity_id", id);
        member.put("user_id", request.userId());
        member.put("enter_time", System.currentTimeMillis());
        member.put("declaration", Store.text(sent, "declaration", ""));
        member.put("mobile", Store.text(sent, "mobile", ""));
        member.put("music_name", Store.text(sent, "music_name", ""));
        request.store.insert("activity_member", member);
        return Reply.ok();
    }

    /**
     * GET /USER/telecom/ACTIVITY/user/OTHER/realtimeinfo: the contestant OTHER of the activity
     * (TelecomUser), votable while the activity goes on.
     */
    static Reply contestant(Request request) {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        if (activity == null) {
            return Reply.status(NOT_FOUND);
        }
        for (ObjectNode user : telecomUsers(request, activity.get("id").asText())) {
            if (user.path("entity").path("id").asText().equals(request.token("other_user_id"))) {
                List<ObjectNode> fans = followers(request, activity.get("id").asText(), request.token("other_user_id"));
                user.put("activity_vote_flag", String.valueOf(!over(activity)));
                user.put("follow_flag", String.valueOf(fans.stream().anyMatch(f -> request.userId().equals(f.path("user_id").asText()))));
                user.put("follow_count", String.valueOf(fans.size()));
                user.put("judgeFlag", judgeFlag(request, activity.get("id").asText()));
                return Reply.fields("telecomUser", user);
            }
        }
        return Reply.status(NOT_FOUND);
    }

    /** The contestant's posts in the activity by kind, the messages left to her, her gifts (realtimeinfo/count). */
    private static void counts(Request request, String id, String other, ObjectNode user) {
        List<ObjectNode> posts = SpaceHandler.posts(request, p -> id.equals(p.path("activity_id").asText()) && other.equals(p.path("user_id").asText()));
        String[][] kinds = {{"image_count", "200", "210"}, {"music_count", "201", "211"}, {"video_count", "205", "212"}};
        for (String[] kind : kinds) {
            user.put(kind[0], String.valueOf(posts.stream().filter(p -> p.path("message_type").asText().equals(kind[1])
                    || p.path("message_type").asText().equals(kind[2])).count()));
        }
        user.put("leave_count", String.valueOf(leftTo(request, id, other, null).size()));
        user.put("gift_count", String.valueOf(request.store.list("gift", g -> id.equals(g.path("activity_id").asText())
                && other.equals(g.path("friend_id").asText())).size()));
    }

    /** The messages (types 202, 204, or the type given) left in the contestant's space in the activity. */
    private static List<ObjectNode> leftTo(Request request, String id, String other, String type) {
        return SpaceHandler.posts(request, p -> id.equals(p.path("activity_id").asText()) && other.equals(p.path("owner").asText())
                && (type == null ? p.path("message_type").asText().matches("202|204") : type.equals(p.path("message_type").asText())));
    }

    /** POST /USER/telecom/ACTIVITY/user/OWNER/personal: a message (the body's SpaceMessage) left in a contestant's space. */
    static Reply leaveMessage(Request request) throws Exception {
        ObjectNode sent = request.json();
        sent.put("owner", request.token("space_owner_id"));
        ObjectNode post = SpaceHandler.storePost(request, sent, false, 0);
        post.put("activity_id", request.token("activity_id"));
        request.store.update(post);
        return Reply.fields("spacemessage", SpaceHandler.spaceMessage(request, post));
    }

    /** GET /USER/telecom/ACTIVITY/user/message/TYPE/OTHER/leave: the messages of the type left to OTHER in the activity (Myspace), newest first. */
    static Reply leaves(Request request) {
        ObjectNode myspace = Store.record();
        ArrayNode messages = myspace.putArray("messages");
        for (ObjectNode post : SpaceHandler.newestFirst(request, leftTo(request, request.token("activity_id"),
                request.token("other_user_id"), request.token("message_type")), myspace)) {
            messages.add(SpaceHandler.spaceMessage(request, post));
        }
        return Reply.fields("myspace", myspace);
    }

    /**
     * POST /USER/telecom/ACTIVITY/user/pm: a contestant asks her friends for votes: "desc" (else the
     * activity's name) goes to each as a message; 56 once the activity is over.
     */
    static Reply canvass(Request request) {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        if (activity == null || memberOf(request, activity.get("id").asText(), request.userId()) == null) {
            return Reply.status(NOT_FOUND);
        }
        if (over(activity)) {
            return Reply.status("56");
        }
        String text = request.param("desc", "").isEmpty() ? activity.path("name").asText() : request.param("desc");
        ArrayNode content = Store.JSON.createArrayNode();
        ObjectNode item = content.addObject();
        item.put("type", "0");
        item.put("message", text);
        int sent = 0;
        for (ObjectNode relation : request.store.list("friend", r -> request.userId().equals(r.path("user").asText())
                || request.userId().equals(r.path("friend").asText()))) {
            String friend = relation.path(request.userId().equals(relation.path("user").asText()) ? "friend" : "user").asText();
            if (FriendHandler.areFriends(request.store, request.userId(), friend)) {
                ChatHandler.storeMessage(request, request.userId(), friend, "0", content);
                sent++;
            }
        }
        return Reply.ok(String.valueOf(sent));
    }

    /** PUT /USER/telecom/ACTIVITY/user/update: the contestant's new "declaration". */
    static Reply declare(Request request) {
        ObjectNode member = memberOf(request, request.token("activity_id"), request.userId());
        if (member == null) {
            return Reply.status(NOT_FOUND);
        }
        member.put("declaration", request.param("declaration", ""));
        request.store.update(member);
        return Reply.ok();
    }

    /**
     * GET /USER/telecom/activity/ACTIVITY/works_new: the activity's entries (Myspace), most praised
     * first, the page "index" (from 0) of "limit"; the answer's index is the next page's.
     */
    static Reply works(Request request) {
        String id = request.token("activity_id");
        List<ObjectNode> works = SpaceHandler.posts(request, p -> id.equals(p.path("activity_id").asText())
                && p.path("message_type").asText().matches("20[015]|21[012]"));
        works.sort((a, b) -> Integer.compare(SpaceHandler.likes(request, b.get("id").asText()), SpaceHandler.likes(request, a.get("id").asText())));
        int limit = request.intParam("limit", 24);
        ObjectNode myspace = Store.record();
        ArrayNode messages = myspace.putArray("messages");
        for (ObjectNode post : SpaceHandler.indexPage(request, works, limit)) {
            messages.add(SpaceHandler.spaceMessage(request, post));
        }
        myspace.put("index", String.valueOf(Math.max(request.intParam("index", 0), 0) + 1));
        myspace.put("all", String.valueOf((Math.max(request.intParam("index", 0), 0) + 1) * limit >= works.size()));
        return Reply.fields("myspace", myspace);
    }

    /** PUT /USER/telecom/music/MESSAGE/playcount: one more play of the entry's music; the answer is its plays. */
    static Reply played(Request request) {
        ObjectNode post = request.store.get("post", request.token("message_id"));
        if (post == null) {
            return Reply.status(NOT_FOUND);
        }
        post.put("plays", post.path("plays").asInt() + 1);
        request.store.update(post);
        return Reply.ok(post.get("plays").asText());
    }

    /** GET /USER/telecom/message/TYPE: the operator's text ("telecom_message") of the activity type for the "flag"; 4 none. */
    static Reply typeText(Request request) {
        String type = request.token("type");
        int flag = request.intParam("flag", 0);
        List<ObjectNode> texts = request.store.list("telecom_message", t -> type.equals(t.path("type").asText()) && t.path("flag").asInt() == flag);
        return texts.isEmpty() ? Reply.status("4") : Reply.ok(texts.get(0).path("text").asText());
    }

    /**
     * GET /USER/campus/sharecount/ACTIVITY/OTHER (the contestant's share) and
     * /USER/campus/link/activity/ACTIVITY/OTHER (her page's link, also the "response"): what a share
     * of the contestant OTHER shows (ShareInfo), from the activity and her entry (andRedirect opens her page); 70001 no such
     * activity, 70002 she is not in it.
     */
    static Reply shareInfo(Request request) {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        if (activity == null) {
            return Reply.status("70001");
        }
        String id = activity.get("id").asText();
        String other = request.token("other_user_id");
        ObjectNode member = memberOf(request, id, other);
        if (member == null && !"0".equals(other)) {
            return Reply.status("70002");
        }
        if (member != null) {
            // the contestant whose share the user opens: the share that he reports next (shareCount) is of her entry
            ObjectNode pick = request.store.first("share_pick", "user_id", request.userId());
            if (pick == null) {
                pick = Store.record();
                pick.put("user_id", request.userId());
                request.store.insert("share_pick", pick);
            }
            pick.put("entry", member.get("id").asText());
            request.store.update(pick);
        }
        String link = request.baseUrl() + "/activity/" + id + ("0".equals(other) ? "" : "/user/" + other)
                + "?type=" + request.param("type", "0");
        ObjectNode info = Store.record();
        info.put("title", activity.path("name").asText());
        info.put("desc", member == null ? Store.text(activity, "typeName", activity.path("name").asText()) : Store.text(member, "declaration", ""));
        info.put("link", link);
        info.put("image", Store.text(activity, "logo", ""));
        info.put("pm", activity.path("name").asText() + " " + link);
        info.put("count", String.valueOf(request.store.count("share", "obj_id", id)));
        if (member != null) {
            // what her card in a friend's chat opens: her entry's page (the college top-ten's, template 2, its own)
            String page = "2".equals(activity.path("template").asText()) ? "college.ui.ActCampusTopTenParticipant" : "campuscloud.ui.ActCampusTemplatePre";
            info.put("andRedirect", "{\"open_class\":\"com.teltano.loochadroid." + page + "\",\"param\":{\"_activities_info\":\""
                    + id + "\",\"userId\":\"" + other + "\",\"group_Id\":\"0\",\"record_id\":\"" + member.get("id").asText() + "\"}}");
        }
        return Reply.fields("shareInfo", info, "response", link);
    }

    /** GET /telecom/TYPE/new.png: the picture of an activity type's list of entries (its placeholder shipped in files/). */
    static Reply typePicture(Request request) throws Exception {
        InputStream shipped = ActivityHandler.class.getResourceAsStream("/files/telecom-" + request.token("type") + "-new.png");
        return shipped == null ? Reply.http(404) : Reply.bytes("image/png", shipped.readAllBytes());
    }

    /**
     * POST /USER/campus/sharecount: the user shared "obj_id" ("share_type", the channels in
     * "share_value"); an activity's share (type 3) is of the entry whose share he opened last in it.
     */
    static Reply shareCount(Request request) {
        ObjectNode share = Store.record();
        share.put("user_id", request.userId());
        share.put("obj_id", request.param("obj_id", ""));
        share.put("share_type", request.param("share_type", ""));
        share.put("share_value", request.param("share_value", ""));
        share.put("time", System.currentTimeMillis());
        ObjectNode pick = request.store.first("share_pick", "user_id", request.userId());
        ObjectNode entry = pick == null ? null : request.store.get("activity_member", pick.path("entry").asText());
        if ("3".equals(share.get("share_type").asText()) && entry != null && entry.path("activity_id").asText().equals(share.get("obj_id").asText())) {
            share.put("entry", entry.get("id").asText());
        }
        request.store.insert("share", share);
        return Reply.ok();
    }

    /** GET /USER/telecom/ACTIVITY/user/OTHER/giftlist: the gifts given to the contestant OTHER in the activity (Myspace), newest first. */
    static Reply giftList(Request request) {
        String id = request.token("activity_id");
        String other = request.token("other_user_id");
        ObjectNode myspace = Store.record();
        ArrayNode messages = myspace.putArray("messages");
        for (ObjectNode gift : SpaceHandler.newestFirst(request, request.store.list("gift", g -> id.equals(g.path("activity_id").asText())
                && other.equals(g.path("friend_id").asText())), myspace)) {
            messages.add(StoreHandler.giftMessage(request, gift));
        }
        return Reply.fields("myspace", myspace);
    }

    /** The follows ("activity_follow": activity_id, other_user_id the contestant, user_id the fan) of a contestant in an activity. */
    private static List<ObjectNode> followers(Request request, String activityId, String userId) {
        return request.store.list("activity_follow", f -> activityId.equals(f.path("activity_id").asText())
                && userId.equals(f.path("other_user_id").asText()));
    }

    /** GET /USER/telecom/follow/OTHER/all: the fans of the contestant OTHER in the "activity_id" activity (FollowUsers), newest first. */
    static Reply fans(Request request) {
        ObjectNode followUsers = Store.record();
        ArrayNode users = followUsers.putArray("users");
        for (ObjectNode follow : SpaceHandler.newestFirst(request, followers(request, request.param("activity_id", ""),
                request.token("other_user_id")), followUsers)) {
            ObjectNode fan = users.addObject();
            fan.put("entity", FriendHandler.userEntity(request.store, follow.get("user_id").asText()));
            ObjectNode student = request.store.first("student", "user_id", follow.get("user_id").asText());
            fan.put("school_name", student == null ? "" : Store.text(student, "school_name", ""));
        }
        return Reply.fields("followUsers", followUsers);
    }

    /** POST follows the contestant OTHER in the "activity_id" activity, PUT stops following; the answer is the fans' count. */
    static Reply follow(Request request) {
        String id = request.param("activity_id", "");
        String other = request.token("other_user_id");
        List<ObjectNode> mine = request.store.list("activity_follow", f -> id.equals(f.path("activity_id").asText())
                && other.equals(f.path("other_user_id").asText()) && request.userId().equals(f.path("user_id").asText()));
        if ("POST".equals(request.method) && mine.isEmpty()) {
            ObjectNode follow = Store.record();
            follow.put("activity_id", id);
            follow.put("other_user_id", other);
            follow.put("user_id", request.userId());
            follow.put("time", System.currentTimeMillis());
            request.store.insert("activity_follow", follow);
        } else if ("PUT".equals(request.method)) {
            for (ObjectNode follow : mine) {
                request.store.remove("activity_follow", follow.get("id").asText());
            }
        }
        return Reply.ok(String.valueOf(followers(request, id, other).size()));
    }

    /** The asker's judge records ("activity_judge": activity_id, user_id), which the judge enters (judgeEnter). */
    private static boolean judge(Request request, String activityId) {
        return !request.store.list("activity_judge", j -> activityId.equals(j.path("activity_id").asText())
                && request.userId().equals(j.path("user_id").asText())).isEmpty();
    }

    /** The asker's judge comments ("judge_comment": activity_id, user_id) in the activity. */
    private static int judgeComments(Request request, String activityId) {
        return request.store.list("judge_comment", c -> activityId.equals(c.path("activity_id").asText())
                && request.userId().equals(c.path("user_id").asText())).size();
    }

    /** TelecomUser.judgeFlag: 0 the asker votes, 1 a judge who may comment, 2 a judge who has commented. */
    private static String judgeFlag(Request request, String activityId) {
        return !judge(request, activityId) ? "0" : judgeComments(request, activityId) > 0 ? "2" : "1";
    }

    /** GET /USER/telecom/judge/ACTIVITY/state: the asker's part in the activity (ActivityJudgeState). */
    static Reply judgeState(Request request) {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        if (activity == null) {
            return Reply.status(NOT_FOUND);
        }
        String id = activity.get("id").asText();
        ObjectNode state = Store.record();
        state.put("isJudgeInfo", String.valueOf(judge(request, id)));
        state.put("isPlayer", String.valueOf(memberOf(request, id, request.userId()) != null));
        state.put("supportLimit", Store.text(activity, "judge_support_limit", "0"));
        state.put("supportedCount", String.valueOf(judgeComments(request, id)));
        state.put("promote", Store.text(activity, "promote", "0"));
        return Reply.fields("activityJudgeState", state);
    }

    /** Not a judge (no "judge" profile), not this activity's judge, a player, commented already, support limit reached. */
    static final String NOT_JUDGE = "3506";
    static final String NOT_THIS_JUDGE = "3510";
    static final String PLAYER_NOT_JUDGE = "3503";
    static final String JUDGE_COMMENTED = "3504";
    static final String SUPPORT_LIMIT = "3523";

    /** The URL of an uploaded file's id (the sfile answer), or "". */
    private static String fileUrl(Request request, String id) {
        ObjectNode file = request.store.get("file", id);
        return file == null ? "" : Store.text(file, "url", "");
    }

    /**
     * POST /USER/telecom/judge/enroll/new: the user's judge profile ("judge": user_id, "type",
     * name, job, school, number, desc, the avatar and the papers' picture of the body's
     * ActivityJudgeInfo), taken at once; a second sign-up changes it.
     */
    static Reply judgeSignUp(Request request) throws Exception {
        ObjectNode sent = request.json();
        if (Store.text(sent, "name", "").isEmpty()) {
            return Reply.status("6");
        }
        ObjectNode judge = request.store.first("judge", "user_id", request.userId());
        boolean signedUp = judge != null;
        judge = signedUp ? judge : Store.record();
        judge.put("user_id", request.userId());
        judge.put("type", request.param("type", ""));
        for (String field : new String[]{"name", "job", "school", "number", "desc"}) {
            judge.put(field, Store.text(sent, field, ""));
        }
        judge.put("avatar", fileUrl(request, sent.path("avatarId").asText()));
        judge.put("pic", fileUrl(request, sent.path("picId").asText()));
        judge.put("time", System.currentTimeMillis());
        if (signedUp) {
            request.store.update(judge);
        } else {
            request.store.insert("judge", judge);
        }
        return Reply.ok();
    }

    /** POST /USER/telecom/judge/enroll/ACTIVITY: the signed-up judge judges the activity (an "activity_judge"). */
    static Reply judgeEnter(Request request) {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        ObjectNode judge = request.store.first("judge", "user_id", request.userId());
        if (activity == null) {
            return Reply.status(NOT_FOUND);
        }
        String id = activity.get("id").asText();
        if (judge == null) {
            return Reply.status(NOT_JUDGE);
        }
        if (memberOf(request, id, request.userId()) != null) {
            return Reply.status(PLAYER_NOT_JUDGE);
        }
        if (!judge(request, id)) {
            ObjectNode entered = Store.record();
            entered.put("activity_id", id);
            entered.put("user_id", request.userId());
            entered.put("judge_id", judge.get("id").asText());
            entered.put("time", System.currentTimeMillis());
            request.store.insert("activity_judge", entered);
        }
        return Reply.ok();
    }

    /** The ActivityJudgeInfo of a judge profile: its fields, the contestants it commented and the flowers it got. */
    private static ObjectNode judgeAnswer(Request request, ObjectNode judge) {
        ObjectNode info = Store.record();
        info.put("id", judge.get("id").asText());
        info.put("userId", Store.text(judge, "user_id", ""));
        for (String field : new String[]{"name", "job", "school", "desc", "avatar"}) {
            info.put(field, Store.text(judge, field, ""));
        }
        info.put("time", Store.text(judge, "time", ""));
        info.put("stuCount", String.valueOf(request.store.count("judge_comment", "user_id", Store.text(judge, "user_id", ""))));
        info.put("giftCount", String.valueOf(request.store.count("judge_flower", "judge_id", judge.get("id").asText())));
        return info;
    }

    /** GET /USER/telecom/judge/ACTIVITY/judges: the activity's judges (ActivityJudgeInfos), first entered first. */
    static Reply judges(Request request) {
        ArrayNode infos = Store.JSON.createArrayNode();
        for (ObjectNode entered : request.store.find("activity_judge", "activity_id", request.token("activity_id"))) {
            ObjectNode judge = request.store.first("judge", "user_id", Store.text(entered, "user_id", ""));
            if (judge != null) {
                infos.add(judgeAnswer(request, judge));
            }
        }
        ObjectNode answer = Store.record();
        answer.put("infos", infos);
        return Reply.fields("activityJudgeInfos", answer);
    }

    /** GET /USER/telecom/judge/JUDGE/info: the judge's profile (ActivityJudgeInfo). */
    static Reply judgeInfo(Request request) {
        ObjectNode judge = request.store.get("judge", request.token("judge_id"));
        return judge == null ? Reply.status(NOT_FOUND) : Reply.fields("activityJudgeInfo", judgeAnswer(request, judge));
    }

    /**
     * POST /USER/telecom/judge/ACTIVITY/OTHER/comment: the activity's judge comments on its
     * contestant OTHER, once (a "judge_comment": activity_id, user_id the judge, other_user_id,
     * "message", time), up to the activity's "judge_support_limit" contestants when it has one;
     * the answer is the contestant's votes.
     */
    static Reply judgeComment(Request request) {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        if (activity == null) {
            return Reply.status(NOT_FOUND);
        }
        String id = activity.get("id").asText();
        String other = request.token("other_user_id");
        ObjectNode member = memberOf(request, id, other);
        if (request.store.first("judge", "user_id", request.userId()) == null) {
            return Reply.status(NOT_JUDGE);
        }
        if (!judge(request, id)) {
            return Reply.status(NOT_THIS_JUDGE);
        }
        if (member == null) {
            return Reply.status("65");
        }
        if (request.store.list("judge_comment", c -> id.equals(c.path("activity_id").asText()) && other.equals(c.path("other_user_id")
                .asText()) && request.userId().equals(c.path("user_id").asText())).size() > 0) {
            return Reply.status(JUDGE_COMMENTED);
        }
        int limit = Integer.parseInt(Store.text(activity, "judge_support_limit", "0"));
        if (limit > 0 && judgeComments(request, id) >= limit) {
            return Reply.status(SUPPORT_LIMIT);
        }
        ObjectNode comment = Store.record();
        comment.put("activity_id", id);
        comment.put("user_id", request.userId());
        comment.put("other_user_id", other);
        comment.put("message", request.param("message", ""));
        comment.put("time", System.currentTimeMillis());
        request.store.insert("judge_comment", comment);
        return Reply.ok(String.valueOf(request.store.count("activity_vote", "record_id", member.get("id").asText())));
    }

    /** The page of the list from the "index" offset, "limit" long, with the next page's offset in "index". */
    private static List<ObjectNode> fromIndex(Request request, List<ObjectNode> all, ObjectNode answer) {
        List<ObjectNode> page = page(request, all);
        answer.put("index", String.valueOf(Math.min(request.intParam("index", 0), all.size()) + page.size()));
        return page;
    }

    /** GET /USER/telecom/judge/OTHER/commentlist: the judges' comments on the contestant OTHER in the "activity_id" activity (ActivityJudgeComments), newest first; each with its judge's id. */
    static Reply judgeCommentList(Request request) {
        String id = request.param("activity_id", "");
        String other = request.token("other_user_id");
        List<ObjectNode> all = request.store.list("judge_comment", c -> id.equals(c.path("activity_id").asText())
                && other.equals(c.path("other_user_id").asText()));
        all.sort((a, b) -> Long.compare(b.path("time").asLong(), a.path("time").asLong()));
        ObjectNode answer = Store.record();
        ArrayNode comments = answer.putArray("comments");
        for (ObjectNode comment : fromIndex(request, all, answer)) {
            ObjectNode judge = request.store.first("judge", "user_id", comment.get("user_id").asText());
            ObjectNode row = comments.addObject();
            row.put("id", judge == null ? "" : judge.get("id").asText());
            row.put("userId", comment.get("user_id").asText());
            row.put("name", judge == null ? "" : Store.text(judge, "name", ""));
            row.put("avatar", judge == null ? "" : Store.text(judge, "avatar", ""));
            row.put("job", judge == null ? "" : Store.text(judge, "job", ""));
            row.put("message", Store.text(comment, "message", ""));
            row.put("time", comment.path("time").asText());
        }
        return Reply.fields("activityJudgeComments", answer);
    }

    /** GET /USER/telecom/judge/JUDGE/userlist: the contestants the judge commented (ActivityReviewInfos), newest first. */
    static Reply judgedUsers(Request request) {
        ObjectNode judge = request.store.get("judge", request.token("judge_id"));
        if (judge == null) {
            return Reply.status(NOT_FOUND);
        }
        List<ObjectNode> all = request.store.find("judge_comment", "user_id", Store.text(judge, "user_id", ""));
        all.sort((a, b) -> Long.compare(b.path("time").asLong(), a.path("time").asLong()));
        ObjectNode answer = Store.record();
        ArrayNode infos = answer.putArray("infos");
        for (ObjectNode comment : fromIndex(request, all, answer)) {
            ObjectNode info = StoreHandler.userInfo(request.store, comment.get("other_user_id").asText());
            info.put("activityId", comment.get("activity_id").asText());
            infos.add(info);
        }
        return Reply.fields("activityReviewInfos", answer);
    }

    /** POST /USER/telecom/judge/JUDGE/send: a user's flower for the judge ("judge_flower": judge_id, user_id, day), one a day. */
    static Reply judgeFlowers(Request request) {
        ObjectNode judge = request.store.get("judge", request.token("judge_id"));
        if (judge == null) {
            return Reply.status(NOT_JUDGE);
        }
        String today = LocalDate.now(ZoneId.systemDefault()).toString();
        if (request.store.list("judge_flower", f -> judge.get("id").asText().equals(f.path("judge_id").asText())
                && request.userId().equals(f.path("user_id").asText()) && today.equals(f.path("day").asText())).size() > 0) {
            return Reply.status("3520");
        }
        ObjectNode flower = Store.record();
        flower.put("judge_id", judge.get("id").asText());
        flower.put("user_id", request.userId());
        flower.put("day", today);
        request.store.insert("judge_flower", flower);
        return Reply.ok();
    }

    /** GET /USER/telecom/judge/JUDGE/zonelist: the activities the judge judges (TelecomZones). */
    static Reply judgeZones(Request request) {
        ObjectNode judge = request.store.get("judge", request.token("judge_id"));
        if (judge == null) {
            return Reply.status(NOT_FOUND);
        }
        ObjectNode answer = Store.record();
        ArrayNode list = answer.putArray("list");
        for (ObjectNode entered : fromIndex(request, request.store.find("activity_judge", "user_id", Store.text(judge, "user_id", "")), answer)) {
            ObjectNode activity = request.store.get("activity", entered.get("activity_id").asText());
            if (activity != null) {
                ObjectNode zone = list.addObject();
                zone.put("activity_id", activity.get("id").asText());
                zone.put("area_name", activity.path("name").asText());
                zone.put("ad_pic", Store.text(activity, "logo", ""));
                zone.put("type", Store.text(activity, "type", ""));
                zone.put("template", Store.text(activity, "template", "0"));
                zone.put("start_flag", !over(activity));
            }
        }
        return Reply.fields("telecomZones", answer);
    }

    /** GET /USER/telecom/ACTIVITY/user/messages/OTHER: the posts OTHER made in the activity (Myspace), newest first. */
    static Reply uploads(Request request) {
        String id = request.token("activity_id");
        String other = request.token("other_user_id");
        ObjectNode myspace = Store.record();
        ArrayNode messages = myspace.putArray("messages");
        for (ObjectNode post : SpaceHandler.newestFirst(request, SpaceHandler.posts(request, p -> id.equals(p.path("activity_id").asText())
                && other.equals(p.path("user_id").asText())), myspace)) {
            messages.add(SpaceHandler.spaceMessage(request, post));
        }
        return Reply.fields("myspace", myspace);
    }

    /** GET /USER/telecom/ACTIVITY/user/type: the activity's template, the page its messages open. */
    static Reply templateType(Request request) {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        return activity == null ? Reply.status(NOT_FOUND) : Reply.ok(Store.text(activity, "template", "0"));
    }

    /** GET /USER/telecom/activity/zone/new: the top-ten zones (TelecomZones), one an activity going on of template "2". */
    static Reply zones(Request request) {
        List<ObjectNode> zones = new ArrayList<ObjectNode>();
        for (ObjectNode activity : current(request)) {
            if ("2".equals(activity.path("template").asText())) {
                ObjectNode zone = Store.record();
                zone.put("activity_id", activity.get("id").asText());
                zone.put("area_name", activity.path("name").asText());
                zone.put("ad_pic", Store.text(activity, "logo", ""));
                zone.put("template", "2");
                zones.add(zone);
            }
        }
        ObjectNode telecomZones = Store.record();
        telecomZones.put("list", Store.array(zones));
        return Reply.fields("telecomZones", telecomZones);
    }

    /** GET /USER/telecom/activity/search: the members of the activities going on whose name holds "name". */
    static Reply searchPlayers(Request request) {
        String name = request.param("name") == null ? "" : request.param("name").toLowerCase();
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode activity : current(request)) {
            for (ObjectNode user : telecomUsers(request, activity.get("id").asText())) {
                if (user.path("entity").path("name").asText().toLowerCase().contains(name)) {
                    found.add(user);
                }
            }
        }
        ObjectNode telecomUsers = Store.record();
        telecomUsers.put("list", Store.array(found));
        return Reply.fields("telecomUsers", telecomUsers);
    }

    /** CompeteUsers: the members with their votes, most voted first. */
    static Reply members(Request request) {
        String id = request.token("activity_id");
        List<ObjectNode> users = new ArrayList<ObjectNode>();
        for (ObjectNode member : request.store.find("activity_member", "activity_id", id)) {
            ObjectNode user = Store.record();
            ObjectNode info = StoreHandler.userInfo(request.store, member.get("user_id").asText());
            user.put("id", member.get("id").asText());
            user.put("activityId", id);
            user.put("user_id", member.get("user_id").asText());
            user.put("user_name", info.path("name").asText());
            user.put("avatar", info.path("avatar").asText());
            user.put("enter_time", member.path("enter_time").asText());
            user.put("vote_count", String.valueOf(request.store.count("activity_vote", "record_id", member.get("id").asText())));
            users.add(user);
        }
        users.sort((a, b) -> Integer.compare(b.path("vote_count").asInt(), a.path("vote_count").asInt()));
        ObjectNode competeUsers = Store.record();
        competeUsers.put("users", Store.array(users.subList(0, Math.min(users.size(), request.intParam("limit", 1000)))));
        return Reply.fields("competeUsers", competeUsers);
    }

    private static int votesLeft(Request request, ObjectNode activity) {
        String today = LocalDate.now(ZoneId.systemDefault()).toString();
        int used = request.store.list("activity_vote", v -> activity.get("id").asText().equals(v.path("activity_id")
                .asText()) && request.userId().equals(v.path("user_id").asText()) && today.equals(v.path("day").asText())).size();
        return Math.max(0, activity.path("votes").asInt(3) - used);
    }

    static Reply voteInfo(Request request) {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        if (activity == null) {
            return Reply.status(NOT_FOUND);
        }
        ObjectNode info = Store.record();
        info.put("rest_vote_count", String.valueOf(votesLeft(request, activity)));
        info.putArray("infoes");
        return Reply.fields("userVoteInfoes", info);
    }

    /** POST vote: a vote of the day for a member's record; the answer is the record's count. */
    static Reply vote(Request request) {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        ObjectNode member = request.store.get("activity_member", request.token("activity_record_id"));
        if (activity == null || member == null || !member.path("activity_id").asText().equals(activity.get("id").asText())) {
            return Reply.status(NOT_FOUND);
        }
        if (over(activity)) {
            return Reply.status(VOTING_OVER);
        }
        if (votesLeft(request, activity) == 0) {
            return Reply.status(NO_VOTES_LEFT);
        }
        ObjectNode vote = Store.record();
        vote.put("activity_id", activity.get("id").asText());
        vote.put("record_id", member.get("id").asText());
        vote.put("user_id", request.userId());
        vote.put("day", LocalDate.now(ZoneId.systemDefault()).toString());
        request.store.insert("activity_vote", vote);
        return Reply.ok(String.valueOf(request.store.count("activity_vote", "record_id", member.get("id").asText())));
    }

    /** GET vote2: the ways to vote with credit (ActivityVoteFuncs: the operator's "vote_func", each its price and votes). */
    static Reply voteFuncs(Request request) {
        ObjectNode funcs = Store.record();
        funcs.put("voteFuncs", Store.array(request.store.list("vote_func")));
        return Reply.fields("voteFunctions", funcs);
    }

    /** POST vote2/RECORD/FUNCTION: the function's credit buys its votes for the member (beside the day's free ones); the answer is the member's votes. */
    static Reply voteWith(Request request) {
        ObjectNode func = request.store.get("vote_func", request.token("function_id"));
        ObjectNode member = request.store.get("activity_member", request.token("activity_record_id"));
        if (func == null || member == null || !member.path("activity_id").asText().equals(request.token("activity_id"))) {
            return Reply.status(NOT_FOUND);
        }
        synchronized (request.store) {
            int price = Integer.parseInt(Store.text(func, "credit", "0"));
            if (StoreHandler.creditOf(request.store, request.userId()) < price) {
                return Reply.status(StoreHandler.NO_CREDIT);
            }
            StoreHandler.addCredit(request.store, request.userId(), -price);
            for (int i = 0; i < func.path("praiseCount").asInt(1); i++) {
                ObjectNode vote = Store.record();
                vote.put("activity_id", member.get("activity_id").asText());
                vote.put("record_id", member.get("id").asText());
                vote.put("user_id", request.userId());
                request.store.insert("activity_vote", vote);
            }
        }
        return Reply.ok(String.valueOf(request.store.count("activity_vote", "record_id", member.get("id").asText())));
    }

    /** ActivityInfo: the activity's detail with its counts. */
    static Reply information(Request request) {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        if (activity == null) {
            return Reply.status(NOT_FOUND);
        }
        return Reply.fields("info", activityInfo(request, activity));
    }

    /** The ActivityInfo of an activity: its fields, its organizer group's name and its counts. */
    static ObjectNode activityInfo(Request request, ObjectNode activity) {
        ObjectNode info = Store.record();
        info.put("id", activity.get("id").asText());
        info.put("group_id", activity.path("groupId").asText());
        info.put("school_group_id", activity.path("groupId").asText());
        info.put("name", activity.path("name").asText());
        info.put("description", Store.text(activity, "description", ""));
        info.put("type_name", activity.path("typeName").asText());
        info.put("type", activity.path("type").asInt());
        info.put("template", activity.path("template").asText());
        info.put("logo", activity.path("logo").asText());
        info.put("attribute", activity.path("attribute").asText());
        info.put("start_time", activity.path("startTime").asText());
        info.put("end_time", activity.path("endTime").asText());
        info.put("enroll_flag", over(activity) ? "0" : "1");
        ObjectNode realtime = realtimeInfo(request, activity);
        info.put("praise_count", realtime.get("praise_count").asText());
        info.put("realtimeInfo", realtime);
        info.put("address", Store.text(activity, "address", ""));
        info.put("scope_flag", Store.text(activity, "scope", "0"));
        ObjectNode group = request.store.get("group", Store.text(activity, "communityGroupId", ""));
        if (group != null) {
            info.put("community_group_id", group.get("id").asText());
            info.put("community_name", Store.text(group, "name", ""));
        }
        return info;
    }

    /** The school group, city or province (type 0, 1, 2) that a school group lies in; "" for an unknown school. */
    private static String placeOf(Request request, String schoolGroupId, int type) {
        ObjectNode school = request.store.first("school", "schoolId", schoolGroupId);
        if (type == 0 || school == null) {
            return type == 0 ? schoolGroupId : "";
        }
        return type == 1 ? Store.text(school, "city_id", Store.text(school, "city", "")) : Store.text(school, "province_id", "");
    }

    /**
     * GET the college activities field (ActivityInfoes): the activities of the user's school
     * ("type" 0), city (1) or province (2), or of the "obj_id" school group, city or province that
     * the user picked, or all of them (3); newest first ("order" 0) or oldest first (1); page
     * "index" of "limit".
     */
    static Reply field(Request request) {
        int type = request.intParam("type", 0);
        String picked = request.param("obj_id", "0");
        ObjectNode student = AccountHandler.studentOf(request, request.userId());
        String place = !"0".equals(picked) ? picked
                : placeOf(request, student == null ? "" : Store.text(student, "school_group_id", ""), type);
        List<ObjectNode> found = request.store.list("activity", a -> type == 3
                || place.equals(placeOf(request, a.path("groupId").asText(), type)));
        boolean oldestFirst = request.intParam("order", 0) == 1;
        found.sort((a, b) -> oldestFirst ? Long.compare(a.path("startTime").asLong(), b.path("startTime").asLong())
                : Long.compare(b.path("startTime").asLong(), a.path("startTime").asLong()));
        int limit = request.intParam("limit", 12);
        int from = Math.min(request.intParam("index", 0) * limit, found.size());
        ObjectNode infoes = Store.record();
        ArrayNode list = infoes.putArray("infoes");
        for (ObjectNode activity : found.subList(from, Math.min(from + limit, found.size()))) {
            list.add(activityInfo(request, activity));
        }
        return Reply.fields("infoes", infoes);
    }

    /**
     * POST a new activity of the user's school (the ActivityInfo of the body; "group_id" its
     * organizer group): kept as an "activity" that the lists show, and passed at once (the
     * answer's verify state, otherInfo 18, is 2).
     */
    static Reply create(Request request) throws Exception {
        ObjectNode sent = request.json();
        if (Store.text(sent, "name", "").isEmpty()) {
            return Reply.status("1");
        }
        ObjectNode student = AccountHandler.studentOf(request, request.userId());
        ObjectNode activity = Store.record();
        activity.put("name", Store.text(sent, "name", ""));
        activity.put("typeName", "");
        activity.put("groupId", student == null ? "" : Store.text(student, "school_group_id", ""));
        activity.put("type", sent.path("type").asInt());
        activity.put("template", 0);
        activity.put("logo", Store.text(sent, "logo", ""));
        activity.put("startTime", Long.parseLong(Store.text(sent, "start_time", "0")));
        activity.put("endTime", Long.parseLong(Store.text(sent, "end_time", "0")));
        // the panel's entries (ActivityInfo.ATTRIBUTE_*) of the form's choices: the details always,
        // the result, the sign-up, the contestants and their voting as ticked
        activity.put("attribute", 1 | ("1".equals(Store.text(sent, "result_flag", "0")) ? 2 : 0)
                | ("1".equals(Store.text(sent, "enroll_flag", "0")) ? 8 : 0)
                | ("1".equals(Store.text(sent, "play_flag", "0")) ? 0x10000 : 0)
                | ("1".equals(Store.text(sent, "voting", "0")) ? 0x4000 : 0));
        activity.put("votes", Integer.parseInt(Store.text(sent, "ticketcount", "3")));
        activity.put("description", Store.text(sent, "description", ""));
        activity.put("address", Store.text(sent, "address", ""));
        activity.put("scope", Store.text(sent, "scope_flag", "0"));
        activity.put("communityGroupId", request.param("group_id", ""));
        activity.put("creator", request.userId());
        request.store.insert("activity", activity);
        ObjectNode info = activityInfo(request, activity);
        info.putObject("otherInfo").put("18", "2");
        return Reply.fields("info", info);
    }

    /** POST players: the users of the body's IdList join the activity as its members (its contestants). */
    static Reply players(Request request) throws Exception {
        ObjectNode activity = request.store.get("activity", request.token("activity_id"));
        if (activity == null) {
            return Reply.status(NOT_FOUND);
        }
        for (org.codehaus.jackson.JsonNode id : request.json().path("ids")) {
            if (memberOf(request, activity.get("id").asText(), id.asText()) == null) {
                ObjectNode member = Store.record();
                member.put("activity_id", activity.get("id").asText());
                member.put("user_id", id.asText());
                member.put("enter_time", String.valueOf(System.currentTimeMillis()));
                request.store.insert("activity_member", member);
            }
        }
        return Reply.ok("0");
    }

    /** The members (UserEntity and ActivityUserEntity fields: their record and votes), oldest first. */
    static Reply users(Request request) {
        String id = request.token("activity_id");
        ArrayNode users = Store.JSON.createArrayNode();
        for (ObjectNode member : request.store.find("activity_member", "activity_id", id)) {
            ObjectNode info = StoreHandler.userInfo(request.store, member.get("user_id").asText());
            info.put("activity_record_id", member.get("id").asText());
            info.put("activity_id", id);
            info.put("time", member.path("enter_time").asText());
            info.put("vote_count", String.valueOf(request.store.count("activity_vote", "record_id", member.get("id").asText())));
            users.add(info);
        }
        ObjectNode answer = Store.record();
        answer.put("activity_id", id);
        answer.put("users", users);
        return Reply.fields("users", answer);
    }

    /** The members of a result (the post "activity_record_id") of the activity, as UserInfoes. */
    static Reply resultMembers(Request request) {
        String id = request.token("activity_id");
        String result = request.token("activity_record_id");
        ArrayNode users = Store.JSON.createArrayNode();
        for (ObjectNode member : request.store.list("activity_result_member", m -> id.equals(m.path("activity_id").asText())
                && result.equals(m.path("message_id").asText()))) {
            users.add(StoreHandler.userInfo(request.store, member.get("user_id").asText()));
        }
        ObjectNode answer = Store.record();
        answer.put("activity_id", id);
        answer.put("users", users);
        return Reply.fields("users", answer);
    }

    /** Visitors: the users who praised the activity, each with the time of the praise, "index" the page of 24. */
    static Reply praisers(Request request) {
        List<ObjectNode> praises = request.store.find("activity_praise", "activity_id", request.token("activity_id"));
        int limit = request.intParam("limit", 24);
        int from = Math.min(request.intParam("index", 0) * limit, praises.size());
        ArrayNode visitors = Store.JSON.createArrayNode();
        for (ObjectNode praise : praises.subList(from, Math.min(from + limit, praises.size()))) {
            ObjectNode visitor = StoreHandler.userInfo(request.store, praise.get("user_id").asText());
            visitor.put("time", Store.text(praise, "time", "0"));
            visitors.add(visitor);
        }
        ObjectNode answer = Store.record();
        answer.put("visitors", visitors);
        answer.put("sum", praises.size());
        return Reply.fields("visitors", answer);
    }
}
