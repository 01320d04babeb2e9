package campusserver;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Groups and class groups: create and edit a group, find groups, join an open group or ask to
 * join one that needs the manager's yes, invite friends, answer a request or an invitation, quit,
 * dismiss, members, the group's messages. "group" records hold what the creator gave (Group);
 * "group_member" records join users to them. Join requests and invitations travel as notices
 * (ChatHandler.storeNotice).
 */
public class GroupHandler implements Handler {

    /** Notice types (Notice.TYPE_GROUP_*). */
    static final String REQUEST_JOIN = "11";
    static final String OWNER_INVITE = "13";
    static final String JOIN_AGREED = "17";
    static final String JOIN_REFUSED = "18";
    static final String INVITE_ANSWERED = "19";
    static final String MEMBER_JOINED = "20";
    static final String PLACE_ASKED = "23";

    private static final String GROUP = "/#user_id#/enterprise/#enterprise_id#/group";

    @Override
    public void register(Routes routes) {
        routes.post(GROUP + "/new", GroupHandler::newGroup);
        routes.put(GROUP + "/#group_id#/update", GroupHandler::updateGroup);
        routes.get(GROUP + "/self", GroupHandler::ownGroups);
        routes.get(GROUP + "/search", GroupHandler::searchGroups);
        routes.get(GROUP + "/active", GroupHandler::searchGroups);
        routes.get(GROUP + "/tag/search", GroupHandler::searchGroups);
        routes.get(GROUP + "/recommend", GroupHandler::hotGroups);
        routes.get(GROUP + "/#other_user_id#/enter", GroupHandler::groupsOfUser);
        routes.get(GROUP + "/#group_id#", GroupHandler::groupInfo);
        routes.get(GROUP + "/#group_id#/info/#notice_id#", GroupHandler::groupInfo);
        routes.delete(GROUP + "/#group_id#", GroupHandler::dismissGroup);
        routes.delete(GROUP + "/#group_id#/quit", GroupHandler::quitGroup);
        routes.post(GROUP + "/#group_id#/entergroup", GroupHandler::joinGroup);
        routes.post(GROUP + "/#group_id#/request", GroupHandler::askToJoin);
        routes.put(GROUP + "/#group_id#/response/#notice_id#", GroupHandler::answerRequest);
        routes.post(GROUP + "/#group_id#/invite", GroupHandler::invite);
        routes.put(GROUP + "/#group_id#/response-invite/#notice_id#", GroupHandler::answerInvite);
        routes.put(GROUP + "/#group_id#/kick_members", GroupHandler::kickMembers);
        routes.put(GROUP + "/#group_id#/set/#type#", GroupHandler::setReceive);
        routes.post("/#user_id#/group/#group_id#/location", GroupHandler::setLocation);
        routes.post("/#user_id#/group/tag/#group_id#/notice", GroupHandler::askForPlace);
        routes.get("/#user_id#/group/nearby", GroupHandler::nearbyGroups);
        routes.get("/#user_id#/group/tag/own", GroupHandler::ownTags);
        routes.post("/#user_id#/group/#group_id#/message", GroupHandler::sendMessage);
        routes.get("/#user_id#/group/#group_id#/message/#message_type#", GroupHandler::messages);
        // the college's group messages (SpaceAreaProcessor, type 2004 and any other)
        routes.get(GROUP + "/#group_id#/spacemessage/#message_type#", GroupHandler::messages);
        routes.delete("/#user_id#/group/#groupId#/message/#message_id#", GroupHandler::retractMessage);
    }

    static ObjectNode member(Store store, String groupId, String userId) {
        List<ObjectNode> found = store.list("group_member", m -> groupId.equals(m.path("group_id").asText())
                && userId.equals(m.path("user_id").asText()));
        return found.isEmpty() ? null : found.get(0);
    }

    static boolean isMember(Store store, String groupId, String userId) {
        ObjectNode member = member(store, groupId, userId);
        return member != null && !member.path("left").asBoolean();
    }

    static List<ObjectNode> members(Store store, String groupId) {
        return store.list("group_member", m -> groupId.equals(m.path("group_id").asText()) && !m.path("left").asBoolean());
    }

    /** A group as a user sees it (Group): its manager and members counted, disabled when gone for them. */
    static ObjectNode view(Store store, ObjectNode group, String viewer) {
        ObjectNode view = Store.copy(group);
        view.put("manager", FriendHandler.userEntity(store, group.path("owner_id").asText()));
        view.put("member_count", String.valueOf(members(store, group.get("id").asText()).size()));
        // a group whose manager gave no size holds the server's most
        view.put("max_member", Store.text(group, "max_member", "500"));
        ObjectNode member = member(store, group.get("id").asText(), viewer);
        view.put("disabled", String.valueOf(group.path("dismissed").asBoolean() || member != null && member.path("left").asBoolean()));
        view.put("receiveMsg", member != null ? member.path("receiveMsg").asInt(1) : 1);
        view.put("privilege", viewer.equals(group.path("owner_id").asText()) ? "2147483647" : "0");
        return view;
    }

    static ObjectNode groupOf(Request request) {
        ObjectNode group = request.store.get("group", request.token("group_id"));
        return group == null || group.path("dismissed").asBoolean() ? null : group;
    }

    /** Adds (or brings back) a member, and tells them of the group ("gp"). */
    static void join(Request request, ObjectNode group, String userId) {
        ObjectNode member = member(request.store, group.get("id").asText(), userId);
        if (member == null) {
            member = Store.record();
            member.put("group_id", group.get("id").asText());
            member.put("user_id", userId);
            member.put("time", ChatHandler.nextTime(request.store));
            request.store.insert("group_member", member);
        }
        member.put("left", false);
        request.store.update(member);
        touch(request, group);
        ChatHandler.push(request, userId, "gp", view(request.store, group, userId));
    }

    static void touch(Request request, ObjectNode group) {
        group.put("update_time", ChatHandler.nextTime(request.store));
        request.store.update(group);
    }

    /** The fields of a Group that its manager gives; the server keeps ids, manager, counts and times. */
    private static void copyGroup(ObjectNode sent, ObjectNode group) {
        for (String field : new String[]{"name", "description", "attribute", "type", "def_privilege", "logo", "tags",
                "max_member", "cover", "cover_id", "school_group_id", "signature", "verify", "province_id", "city_id",
                "school_id", "school_name", "loc"}) {
            if (sent.has(field) && !sent.get(field).isNull()) {
                group.put(field, sent.get(field));
            }
        }
    }

    /** POST .../group/new: the body's Group, made by the caller, its manager and first member. */
    static Reply newGroup(Request request) throws Exception {
        ObjectNode sent = request.json();
        if (Store.text(sent, "name", "").isEmpty()) {
            return Reply.status("1");
        }
        ObjectNode group = Store.record();
        copyGroup(sent, group);
        group.put("owner_id", request.userId());
        group.put("user_id", request.userId());
        group.put("enterprise_id", "1");
        group.put("time", ChatHandler.nextTime(request.store));
        ObjectNode logo = request.store.get("file", String.valueOf(sent.path("logoId").asLong()));
        if (logo != null) {
            group.put("logo", logo.get("url").asText());
        }
        request.store.insert("group", group);
        join(request, group, request.userId());
        return Reply.fields("group", view(request.store, group, request.userId()));
    }

    /** PUT .../group/GROUP/update: the manager changes the group. */
    static Reply updateGroup(Request request) throws Exception {
        ObjectNode group = groupOf(request);
        if (group == null) {
            return Reply.status("4");
        }
        if (!request.userId().equals(group.path("owner_id").asText())) {
            return Reply.status("1");
        }
        copyGroup(request.json(), group);
        touch(request, group);
        return Reply.fields("group", view(request.store, group, request.userId()));
    }

    private static Reply groups(Request request, List<ObjectNode> groups) {
        List<ObjectNode> views = new ArrayList<ObjectNode>();
        for (ObjectNode group : groups) {
            views.add(view(request.store, group, request.userId()));
        }
        return Reply.fields("groups", ChatHandler.page(request, views, "update_time", "groups"));
    }

    /** GET .../group/self: the groups the user is in (or has left since "after": disabled). */
    static Reply ownGroups(Request request) {
        List<ObjectNode> mine = new ArrayList<ObjectNode>();
        for (ObjectNode member : request.store.find("group_member", "user_id", request.userId())) {
            ObjectNode group = request.store.get("group", member.path("group_id").asText());
            if (group != null) {
                mine.add(group);
            }
        }
        return groups(request, mine);
    }

    /**
     * GET .../group/search (and /active, /tag/search): the groups that are not hidden, whose
     * name, description or tags hold "q", of the school group when "school_group_id" is given;
     * "index" and "pageSize" (or "limit") page them, the latest changed first.
     */
    static Reply searchGroups(Request request) {
        String q = request.param("q", "").toLowerCase();
        String school = request.param("school_group_id");
        List<ObjectNode> found = request.store.list("group", g -> !g.path("dismissed").asBoolean()
                && !"2".equals(g.path("type").asText())
                && (school == null || school.equals(g.path("school_group_id").asText()))
                && (g.path("name").asText() + " " + g.path("description").asText() + " " + g.path("tags"))
                .toLowerCase().contains(q));
        found.sort((a, b) -> Long.compare(b.path("update_time").asLong(), a.path("update_time").asLong()));
        int size = request.intParam("pageSize", request.intParam("limit", 20));
        int index = request.intParam("index", 0);
        List<ObjectNode> views = new ArrayList<ObjectNode>();
        for (ObjectNode group : found.subList(Math.min(index * size, found.size()), Math.min((index + 1) * size, found.size()))) {
            views.add(view(request.store, group, request.userId()));
        }
        ObjectNode page = Store.record();
        page.put("groups", Store.array(views));
        page.put("index", String.valueOf(index + 1));
        page.put("all", String.valueOf((index + 1) * size >= found.size()));
        return Reply.fields("groups", page);
    }

    /**
     * GET .../group/recommend: the open groups that the user is not in, most members first
     * (GroupRecommends: GroupRecommend of type 1, a recommendation, with its member count).
     */
    static Reply hotGroups(Request request) {
        List<ObjectNode> found = request.store.list("group", g -> !g.path("dismissed").asBoolean()
                && !"2".equals(g.path("type").asText()) && !isMember(request.store, g.get("id").asText(), request.userId()));
        found.sort((a, b) -> Integer.compare(members(request.store, b.get("id").asText()).size(),
                members(request.store, a.get("id").asText()).size()));
        List<ObjectNode> groups = new ArrayList<ObjectNode>();
        for (ObjectNode group : found) {
            ObjectNode hot = Store.record();
            hot.put("id", group.get("id").asText());
            hot.put("groupId", group.get("id").asText());
            hot.put("type", 1);
            hot.put("name", Store.text(group, "name", ""));
            hot.put("logo", Store.text(group, "logo", ""));
            hot.put("desc", Store.text(group, "description", ""));
            hot.put("message", Store.text(group, "signature", ""));
            hot.put("mCount", String.valueOf(members(request.store, group.get("id").asText()).size()));
            groups.add(hot);
        }
        ObjectNode recommends = Store.record();
        recommends.put("groups", Store.array(groups));
        return Reply.fields("groupRecommends", recommends);
    }

    /** GET .../group/OTHER/enter: the groups another user is in. */
    static Reply groupsOfUser(Request request) {
        return groups(request, groupsOf(request.store, request.token("other_user_id")));
    }

    /** The groups a user is in (a space's groups), dismissed ones left out. */
    static List<ObjectNode> groupsOf(Store store, String userId) {
        List<ObjectNode> theirs = new ArrayList<ObjectNode>();
        for (ObjectNode member : memberships(store, userId)) {
            ObjectNode group = store.get("group", member.path("group_id").asText());
            if (group != null && !group.path("dismissed").asBoolean()) {
                theirs.add(group);
            }
        }
        return theirs;
    }

    /** The memberships of a user. */
    private static List<ObjectNode> memberships(Store store, String userId) {
        return store.list("group_member", m -> userId.equals(m.path("user_id").asText()) && !m.path("left").asBoolean());
    }

    /**
     * GET .../group/GROUP (and .../info/NOTICE): the group, and a page of its members (GMembers,
     * newest first, as the member lists page with after/before/limit); 4 when it is gone.
     */
    static Reply groupInfo(Request request) {
        ObjectNode group = groupOf(request);
        if (group == null) {
            return Reply.status("4");
        }
        String owner = group.path("owner_id").asText();
        ObjectNode page = Store.record();
        org.codehaus.jackson.node.ArrayNode list = page.putArray("members");
        for (ObjectNode member : SpaceHandler.newestFirst(request, members(request.store, group.get("id").asText()), page)) {
            ObjectNode row = Store.record();
            row.put("id", member.get("id").asText());
            row.put("group_id", group.get("id").asText());
            row.put("member", FriendHandler.userEntity(request.store, member.path("user_id").asText()));
            row.put("privilege", owner.equals(member.path("user_id").asText()) ? "2147483647" : "0");
            row.put("time", member.path("time").asText());
            list.add(row);
        }
        page.put("member_count", String.valueOf(members(request.store, group.get("id").asText()).size()));
        return Reply.fields("group", view(request.store, group, request.userId()), "gmembers", page);
    }

    /** DELETE .../group/GROUP: the manager dismisses the group; its members are told. */
    static Reply dismissGroup(Request request) {
        ObjectNode group = groupOf(request);
        if (group == null) {
            return Reply.status("4");
        }
        if (!request.userId().equals(group.path("owner_id").asText())) {
            return Reply.status("103");
        }
        group.put("dismissed", true);
        touch(request, group);
        for (ObjectNode member : members(request.store, group.get("id").asText())) {
            ChatHandler.push(request, member.path("user_id").asText(), "gp", view(request.store, group, member.path("user_id").asText()));
        }
        return Reply.ok();
    }

    /** DELETE .../group/GROUP/quit: 103 for one who is no member. */
    static Reply quitGroup(Request request) {
        ObjectNode group = groupOf(request);
        if (group == null) {
            return Reply.status("4");
        }
        ObjectNode member = member(request.store, group.get("id").asText(), request.userId());
        if (member == null || member.path("left").asBoolean()) {
            return Reply.status("103");
        }
        member.put("left", true);
        request.store.update(member);
        touch(request, group);
        return Reply.ok();
    }

    /** POST .../group/GROUP/entergroup: the caller joins an open group; the manager is told. */
    static Reply joinGroup(Request request) {
        ObjectNode group = groupOf(request);
        if (group == null) {
            return Reply.status("4");
        }
        if (!"0".equals(Store.text(group, "type", "0"))) {
            return askToJoin(request);
        }
        if (!isMember(request.store, group.get("id").asText(), request.userId())) {
            join(request, group, request.userId());
            ChatHandler.storeNotice(request, group.path("owner_id").asText(), MEMBER_JOINED, view(request.store, group, group.path("owner_id").asText()));
        }
        return Reply.fields("group", view(request.store, group, request.userId()));
    }

    /**
     * POST .../group/GROUP/request: the caller asks to join (RequestInfo "message"); the manager
     * gets a notice to answer. The answer is the group, not yet joined.
     */
    static Reply askToJoin(Request request) {
        ObjectNode group = groupOf(request);
        if (group == null) {
            return Reply.status("4");
        }
        ObjectNode about = view(request.store, group, group.path("owner_id").asText());
        try {
            about.put("message", Store.text(request.json(), "message", ""));
        } catch (Exception e) {
            about.put("message", "");
        }
        about.put("requester", request.userId());
        ChatHandler.storeNotice(request, group.path("owner_id").asText(), REQUEST_JOIN, about);
        ObjectNode answer = view(request.store, group, request.userId());
        answer.put("disabled", "true");
        return Reply.fields("group", answer);
    }

    /** The notice of a group's request or invitation for the caller to answer, or null. */
    static ObjectNode noticeFor(Request request, String type) {
        ObjectNode notice = request.store.get("notice", request.token("notice_id"));
        return notice != null && request.userId().equals(notice.path("to").asText()) && type.equals(notice.path("type").asText())
                ? notice : null;
    }

    /** PUT .../group/GROUP/response/NOTICE: the manager answers a join request (ResponseRequest "accept"). */
    static Reply answerRequest(Request request) throws Exception {
        ObjectNode group = groupOf(request);
        ObjectNode notice = noticeFor(request, REQUEST_JOIN);
        if (group == null || notice == null) {
            return Reply.status(group == null ? "4" : "6");
        }
        String requester = Store.JSON.readTree(notice.get("object_data").asText()).path("requester").asText();
        boolean accept = "true".equals(Store.text(request.json(), "accept", "false"));
        if (accept) {
            join(request, group, requester);
        }
        notice.put("read", true);
        request.store.update(notice);
        ChatHandler.storeNotice(request, requester, accept ? JOIN_AGREED : JOIN_REFUSED, view(request.store, group, requester));
        return Reply.fields("group", view(request.store, group, request.userId()));
    }

    /** POST .../group/GROUP/invite: a member invites the RecordIDList's users ("server"); each gets a notice. */
    static Reply invite(Request request) throws Exception {
        ObjectNode group = groupOf(request);
        if (group == null) {
            return Reply.status("4");
        }
        if (!isMember(request.store, group.get("id").asText(), request.userId())) {
            return Reply.status("103");
        }
        ObjectNode sent = request.json();
        for (JsonNode pair : sent.path("idList")) {
            String invited = pair.path("server").asText();
            if (FriendHandler.isUser(request.store, invited) && !isMember(request.store, group.get("id").asText(), invited)) {
                ObjectNode about = view(request.store, group, invited);
                about.put("message", Store.text(sent, "message", ""));
                ChatHandler.storeNotice(request, invited, OWNER_INVITE, about);
            }
        }
        return Reply.ok();
    }

    /** PUT .../group/GROUP/response-invite/NOTICE: the invited user answers (ResponseRequest "accept"). */
    static Reply answerInvite(Request request) throws Exception {
        ObjectNode group = groupOf(request);
        ObjectNode notice = noticeFor(request, OWNER_INVITE);
        if (group == null || notice == null) {
            return Reply.status(group == null ? "4" : "6");
        }
        boolean accept = "true".equals(Store.text(request.json(), "accept", "false"));
        if (accept) {
            join(request, group, request.userId());
        }
        notice.put("read", true);
        request.store.update(notice);
        ChatHandler.storeNotice(request, notice.path("user_id").asText(), INVITE_ANSWERED, view(request.store, group, notice.path("user_id").asText()));
        return Reply.fields("group", view(request.store, group, request.userId()));
    }

    /** PUT .../group/GROUP/kick_members: the manager takes the IdList's users out. */
    static Reply kickMembers(Request request) throws Exception {
        ObjectNode group = groupOf(request);
        if (group == null) {
            return Reply.status("4");
        }
        if (!request.userId().equals(group.path("owner_id").asText())) {
            return Reply.status("1");
        }
        for (JsonNode id : request.json().path("ids")) {
            ObjectNode member = member(request.store, group.get("id").asText(), id.asText());
            if (member != null && !id.asText().equals(request.userId())) {
                member.put("left", true);
                request.store.update(member);
                ChatHandler.push(request, id.asText(), "gp", view(request.store, group, id.asText()));
            }
        }
        touch(request, group);
        return Reply.fields("group", view(request.store, group, request.userId()));
    }

    /** PUT .../group/GROUP/set/TYPE: whether the member gets the group's messages (1 yes). */
    static Reply setReceive(Request request) {
        ObjectNode group = groupOf(request);
        ObjectNode member = group == null ? null : member(request.store, group.get("id").asText(), request.userId());
        if (member == null) {
            return Reply.status("4");
        }
        member.put("receiveMsg", request.token("type"));
        request.store.update(member);
        return Reply.ok();
    }

    /** POST .../group/GROUP/location: the manager places the group (GroupLoc of the body). */
    static Reply setLocation(Request request) throws Exception {
        ObjectNode group = groupOf(request);
        if (group == null || !request.userId().equals(group.path("owner_id").asText())) {
            return Reply.status(group == null ? "4" : "1");
        }
        group.put("loc", request.json());
        touch(request, group);
        return Reply.ok();
    }

    /** POST .../group/tag/GROUP/notice: a member asks the manager to place the group (a notice). */
    static Reply askForPlace(Request request) {
        ObjectNode group = groupOf(request);
        if (group == null) {
            return Reply.status("4");
        }
        ChatHandler.storeNotice(request, group.path("owner_id").asText(), PLACE_ASKED,
                view(request.store, group, group.path("owner_id").asText()));
        return Reply.ok();
    }

    /** GET .../group/nearby: the placed groups nearest "x" (longitude) and "y" (latitude) first. */
    static Reply nearbyGroups(Request request) {
        double x = 0;
        double y = 0;
        try {
            x = Double.parseDouble(request.param("x", "0"));
            y = Double.parseDouble(request.param("y", "0"));
        } catch (NumberFormatException e) {
            // no place given: the order stays
        }
        double px = x;
        double py = y;
        List<ObjectNode> placed = request.store.list("group", g -> g.has("loc") && !g.path("dismissed").asBoolean());
        placed.sort(java.util.Comparator.comparingDouble(g -> Math.pow(g.path("loc").path("x").asDouble() - px, 2)
                + Math.pow(g.path("loc").path("y").asDouble() - py, 2)));
        int limit = request.intParam("limit", 20);
        int index = request.intParam("index", 0);
        List<ObjectNode> views = new ArrayList<ObjectNode>();
        for (ObjectNode group : placed.subList(Math.min(index * limit, placed.size()), Math.min((index + 1) * limit, placed.size()))) {
            views.add(view(request.store, group, request.userId()));
        }
        ObjectNode page = Store.record();
        page.put("groups", Store.array(views));
        page.put("all", String.valueOf((index + 1) * limit >= placed.size()));
        return Reply.fields("groups", page);
    }

    /** A group's message as the app reads it (SpaceMessage: "owner" the group, "content" its items and publisher). */
    static ObjectNode messageView(Store store, ObjectNode message) {
        ObjectNode view = Store.record();
        view.put("message", message.get("id").asText());
        view.put("message_type", message.path("message_type").asText());
        view.put("space_type", message.path("space_type").asText());
        view.put("owner", message.path("group_id").asText());
        view.put("enterprise_id", "1");
        view.put("delete", String.valueOf(message.path("retracted").asBoolean()));
        ObjectNode content = view.putObject("content");
        ObjectNode publisher = FriendHandler.userEntity(store, message.path("publisher").asText());
        content.put("publisher", publisher.get("id").asText());
        content.put("name", publisher.get("name").asText());
        content.put("avatar", publisher.get("avatar").asText());
        content.put("time", message.path("time").asText());
        content.put("content", message.path("content"));
        view.put("time", message.path("time").asText());
        return view;
    }

    /**
     * POST .../group/GROUP/message: a member's message (SpaceMessage, its content's items) to the
     * group; the other members get it pushed ("ms"), the sender the stored copy (campusMessage).
     */
    static Reply sendMessage(Request request) throws Exception {
        ObjectNode group = groupOf(request);
        if (group == null) {
            return Reply.status("4");
        }
        if (!isMember(request.store, group.get("id").asText(), request.userId())) {
            return Reply.status("103");
        }
        ObjectNode sent = request.json();
        return Reply.fields("campusMessage", storeMessage(request, group, Store.text(sent, "message_type", "2005"),
                Store.text(sent, "space_type", "1"), sent.path("content").path("content")));
    }

    /** Stores the asker's message to a group and pushes it to the other members; the answer is its view. */
    static ObjectNode storeMessage(Request request, ObjectNode group, String messageType, String spaceType, JsonNode content) {
        ObjectNode message = Store.record();
        message.put("group_id", group.get("id").asText());
        message.put("publisher", request.userId());
        message.put("message_type", messageType);
        message.put("space_type", spaceType);
        message.put("content", content);
        message.put("time", ChatHandler.nextTime(request.store));
        request.store.insert("group_message", message);
        ObjectNode view = messageView(request.store, message);
        for (ObjectNode member : members(request.store, group.get("id").asText())) {
            if (!member.path("user_id").asText().equals(request.userId())) {
                ChatHandler.push(request, member.path("user_id").asText(), "ms", view);
            }
        }
        return view;
    }

    /**
     * GET .../group/GROUP/message/TYPE: the group's messages, paged by time, for a member; those of
     * .../spacemessage/TYPE are the group space's posts, the messages of that type.
     */
    static Reply messages(Request request) {
        ObjectNode group = groupOf(request);
        if (group == null || !isMember(request.store, group.get("id").asText(), request.userId())) {
            return Reply.status(group == null ? "4" : "103");
        }
        boolean space = request.path.contains("/spacemessage/");
        List<ObjectNode> views = new ArrayList<ObjectNode>();
        for (ObjectNode message : request.store.find("group_message", "group_id", group.get("id").asText())) {
            if (!space || request.token("message_type").equals(message.path("message_type").asText())) {
                views.add(messageView(request.store, message));
            }
        }
        return Reply.fields("myspace", ChatHandler.page(request, views, "time", "messages"));
    }

    /** DELETE .../group/GROUP/message/MESSAGE: the sender calls a message back; the members are told. */
    static Reply retractMessage(Request request) {
        ObjectNode message = request.store.get("group_message", request.token("message_id"));
        if (message == null || !request.userId().equals(message.path("publisher").asText())) {
            return Reply.status("1");
        }
        message.put("retracted", true);
        request.store.update(message);
        for (ObjectNode member : members(request.store, message.path("group_id").asText())) {
            ChatHandler.push(request, member.path("user_id").asText(), "ms", messageView(request.store, message));
        }
        return Reply.ok();
    }

    /**
     * GET .../group/tag/own: the tags a group may take (GroupOwnTags), which the create page's tag
     * picker and the group search list: the operator's tags ("group_tag" records: name, logo,
     * "disabled" when no longer offered), the whole list at once.
     */
    static Reply ownTags(Request request) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode tag : request.store.list("group_tag")) {
            ObjectNode own = Store.copy(tag);
            own.put("disabled", String.valueOf(tag.path("disabled").asBoolean()));
            list.add(own);
        }
        ObjectNode ownTags = Store.record();
        ownTags.put("list", Store.array(list));
        ownTags.put("after", String.valueOf(list.size()));
        ownTags.put("all", "true");
        return Reply.fields("groupOwnTags", ownTags);
    }
}
