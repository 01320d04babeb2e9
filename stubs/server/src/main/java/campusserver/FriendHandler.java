package campusserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Friends and people: the student search, friend requests and their answers, the friend list,
 * removing a friend and a friend's alias, close friends (asked by SMS request), who is online, who
 * visited a space, who is nearby, which contacts are users, whom to recommend, invitations. One "friend" record is kept for each pair of users: its "user"
 * asked first, "ustate" is that user's state and "fstate" the other's (0 none, 1 ignored, 2
 * accepted), "usms" and "fsms" their close-friend states; each user sees it from their own side
 * (Friend: "friend" is the other user).
 */
public class FriendHandler implements Handler {

    /** MContent types of a friend request and of its acceptance. */
    static final String FRIEND_REQUEST = "4";
    static final String FRIEND_RESPONSE = "5";
    /** ... and of a close-friend (SMS) request and its acceptance. */
    static final String SMS_REQUEST = "36";
    static final String SMS_RESPONSE = "37";

    @Override
    public void register(Routes routes) {
        routes.get("/#user_id#/campus/friends/search_friends", FriendHandler::searchStudents);
        routes.post("/#user_id#/friend/campus/#friend_user_id#", FriendHandler::requestFriend);
        routes.get("/#user_id#/friend", FriendHandler::friends);
        routes.put("/#user_id#/friend/#friend_record_id#", FriendHandler::answerFriend);
        routes.delete("/#user_id#/friend/#friend_record_id#", FriendHandler::deleteFriend);
        routes.put("/#user_id#/friend/alias/#friend_record_id#/#friend_user_id#", FriendHandler::alias);
        routes.post("/#user_id#/sms/request", FriendHandler::requestCloseFriend);
        routes.put("/#user_id#/sms/#friend_record_id#/#friend_id#", FriendHandler::answerCloseFriend);
        routes.delete("/#user_id#/sms/#friend_record_id#/#friend_id#", FriendHandler::dropCloseFriend);
        routes.get("/#user_id#/campus/friends/online", FriendHandler::onlineUsers);
        routes.get("/#user_id#/campus/friends/search_same_friends/#type#", FriendHandler::sameFriends);
        routes.get("/#user_id#/campus/student/#student_id#/realtime", FriendHandler::realtime);
        routes.post("/#user_id#/campus/myspace/praise/space/#other_user_id#", FriendHandler::praiseSpace);
        routes.post("/#user_id#/invite/address_book", FriendHandler::addressBook);
        routes.post("/#user_id#/invite/record", FriendHandler::invite);
        routes.get("/#user_id#/invite/record", FriendHandler::invited);
        routes.post("/#user_id#/statistics/visit/#other_user_id#", FriendHandler::visit);
        routes.get("/#user_id#/campus/search/visitor", FriendHandler::visitors);
        routes.get("/#user_id#/campus/search/#otherUserId#/visitor", FriendHandler::visitors);
        routes.get("/#user_id#/campus/myspace/praise/user", FriendHandler::praisers);
        routes.get("/#user_id#/campus/search/#otherUserId#/praise", FriendHandler::praisers);
        routes.post("/#user_id#/trac/person", FriendHandler::place);
        routes.put("/#user_id#/trac", FriendHandler::hidePlace);
        routes.get("/#user_id#/trac/#other_user_id#/location", FriendHandler::placeOf);
        routes.get("/#user_id#/campus/friends/search_near_friends", request -> nearby(request,
                Double.parseDouble(request.param("lat", "0")), Double.parseDouble(request.param("lng", "0"))));
        routes.get("/#user_id#/trac/person/accost", FriendHandler::accostable);
        // buzzing friends: the users whose login the user is told of
        routes.get("/#user_id#/order", FriendHandler::buzzed);
        routes.post("/#user_id#/order/#other_user_id#", FriendHandler::buzz);
        routes.delete("/#user_id#/order/#other_user_id#", FriendHandler::unbuzz);
        routes.post("/#user_id#/order/#other_user_id#/switch", FriendHandler::buzzSwitch);
    }

    private static ObjectNode buzzOf(Request request) {
        String other = request.token("other_user_id");
        List<ObjectNode> found = request.store.list("buzz", b -> request.userId().equals(b.path("user_id").asText())
                && other.equals(b.path("other").asText()));
        return found.isEmpty() ? null : found.get(0);
    }

    /** POST order/OTHER: the user buzzes another (told of the other's login); 2010 when already. */
    static Reply buzz(Request request) {
        if (buzzOf(request) != null) {
            return Reply.status("2010");
        }
        ObjectNode buzz = Store.record();
        buzz.put("user_id", request.userId());
        buzz.put("other", request.token("other_user_id"));
        buzz.put("switch_value", "1");
        buzz.put("time", System.currentTimeMillis());
        request.store.insert("buzz", buzz);
        return Reply.ok();
    }

    /** At a login: each user whose buzz of this user tells of its login (switch 1) is pushed the "ln" notice (LoginNotice, type 1). */
    static void pushLogin(Request request) {
        for (ObjectNode buzz : request.store.find("buzz", "other", request.userId())) {
            if ("1".equals(buzz.path("switch_value").asText())) {
                ObjectNode notice = Store.record();
                notice.put("id", request.userId());
                notice.put("type", 1);
                notice.put("entity", userEntity(request.store, request.userId()));
                ChatHandler.push(request, buzz.path("user_id").asText(), "ln", notice);
            }
        }
    }

    /** DELETE order/OTHER: the buzz is dropped; 2011 when there is none. */
    static Reply unbuzz(Request request) {
        ObjectNode buzz = buzzOf(request);
        if (buzz == null) {
            return Reply.status("2011");
        }
        request.store.remove("buzz", buzz.get("id").asText());
        return Reply.ok();
    }

    /** POST order/OTHER/switch: what the buzz tells of (Visitor.SWITCH_*). */
    static Reply buzzSwitch(Request request) {
        ObjectNode buzz = buzzOf(request);
        if (buzz == null) {
            return Reply.status("2011");
        }
        buzz.put("switch_value", request.param("switch_value", "0"));
        request.store.update(buzz);
        return Reply.ok();
    }

    /** GET order: the buzzed users as Visitors, after the "after" time, oldest first. */
    static Reply buzzed(Request request) {
        long after = SpaceHandler.longParam(request, "after", 0);
        int limit = request.intParam("limit", 500);
        List<ObjectNode> all = request.store.list("buzz", b -> request.userId().equals(b.path("user_id").asText())
                && b.path("time").asLong() > after);
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode buzz : all.subList(0, Math.min(limit, all.size()))) {
            ObjectNode visitor = person(request.store, buzz.path("other").asText());
            visitor.put("time", buzz.path("time").asText());
            visitor.put("switch_value", buzz.path("switch_value").asText());
            list.add(visitor);
        }
        ObjectNode page = Store.record();
        page.put("list", Store.array(list));
        page.put("after", list.isEmpty() ? String.valueOf(after) : list.get(list.size() - 1).path("time").asText());
        page.put("all", String.valueOf(all.size() <= limit));
        return Reply.fields("loginOrderUsers", page);
    }

    /** A user as the app's UserEntity reads it: id, the profile's name and avatar. */
    static ObjectNode userEntity(Store store, String userId) {
        ObjectNode user = store.get("user", userId);
        ObjectNode student = store.first("student", "user_id", userId);
        ObjectNode entity = Store.record();
        entity.put("id", userId);
        entity.put("name", Store.text(student != null ? student : user, "name", Store.text(user, "name", userId)));
        entity.put("avatar", Store.text(student != null ? student : user, "avatar", ""));
        return entity;
    }

    /** True for a registered user (not an anonymous visitor). */
    static boolean isUser(Store store, String userId) {
        ObjectNode user = store.get("user", userId);
        return user != null && !user.path("visitor").asBoolean();
    }

    /** The relation of two users, whichever asked first, or null. */
    static ObjectNode relation(Store store, String one, String other) {
        List<ObjectNode> found = store.list("friend", r -> pairOf(r, one, other));
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean pairOf(ObjectNode r, String one, String other) {
        String user = r.path("user").asText();
        String friend = r.path("friend").asText();
        return user.equals(one) && friend.equals(other) || user.equals(other) && friend.equals(one);
    }

    static boolean areFriends(Store store, String one, String other) {
        ObjectNode r = relation(store, one, other);
        return r != null && "2".equals(r.path("ustate").asText()) && "2".equals(r.path("fstate").asText());
    }

    /** The relation as a user sees it (Friend): "friend" the other user, "ustate" the user's own. */
    static ObjectNode view(Store store, ObjectNode r, String viewer) {
        boolean asked = r.path("user").asText().equals(viewer);
        String other = asked ? r.path("friend").asText() : r.path("user").asText();
        ObjectNode friend = Store.record();
        friend.put("id", r.get("id").asText());
        friend.put("user", viewer);
        friend.put("friend", other);
        friend.put("ustate", r.path(asked ? "ustate" : "fstate").asText());
        friend.put("fstate", r.path(asked ? "fstate" : "ustate").asText());
        friend.put("usmsstate", Store.text(r, asked ? "usms" : "fsms", "0"));
        friend.put("fsmsstate", Store.text(r, asked ? "fsms" : "usms", "0"));
        friend.put("alias", Store.text(r, asked ? "ualias" : "falias", ""));
        friend.put("time", r.path("time").asText());
        friend.put("update", r.path("update").asText());
        ObjectNode entity = userEntity(store, other);
        friend.put("name", entity.get("name").asText());
        friend.put("avatar", entity.get("avatar").asText());
        ObjectNode user = store.get("user", other);
        friend.put("mobile", Store.text(user, "mobile", ""));
        return friend;
    }

    /** Notes a change of the relation: its "update" orders the friend list's sync. */
    static void touch(Request request, ObjectNode r) {
        r.put("update", ChatHandler.nextTime(request.store));
        request.store.update(r);
    }

    /** Tells both users of the relation how it stands now. */
    static void pushRelation(Request request, ObjectNode r) {
        for (String user : new String[]{r.path("user").asText(), r.path("friend").asText()}) {
            ChatHandler.push(request, user, "fr", view(request.store, r, user));
        }
    }

    /**
     * GET .../campus/friends/search_friends: "parameter" is the QueryParameterSearchStudent as
     * base64 protobuf (field 1 the name, a part of a user's name or mobile; 2 the province of the
     * school, 5 the school's group, 8 the gender, each 0 for any); "index" and "limit" page it.
     * Answers the RecommendStudents of ServerResponseCampusUser.
     */
    static Reply searchStudents(Request request) {
        String parameter = request.param("parameter", "");
        String name = searchField(parameter, 1).toLowerCase();
        String province = searchField(parameter, 2);
        String group = searchField(parameter, 5);
        String gender = searchField(parameter, 8);
        boolean filtered = !(province + group + gender).replace("0", "").isEmpty();
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode user : request.store.list("user", u -> !u.path("visitor").asBoolean())) {
            String id = user.get("id").asText();
            ObjectNode person = person(request.store, id);
            ObjectNode student = request.store.first("student", "user_id", id);
            String school = student == null ? "" : Store.text(student, "school_group_id", "");
            ObjectNode schoolRecord = request.store.first("school", "schoolId", school);
            if (!id.equals(request.userId()) && (!name.isEmpty() || filtered)
                    && (name.isEmpty() || person.get("name").asText().toLowerCase().contains(name) || Store.text(user, "mobile", "").contains(name))
                    && (province.matches("0?") || schoolRecord != null && province.equals(Store.text(schoolRecord, "province_id", "")))
                    && (group.matches("0?") || group.equals(school))
                    && (gender.matches("0?") || gender.equals(person.path("gender").asText()))) {
                person.put("type", "0");
                found.add(person);
            }
        }
        int index = request.intParam("index", 0);
        int limit = request.intParam("limit", 20);
        ObjectNode recommends = Store.record();
        recommends.put("sum", String.valueOf(found.size()));
        recommends.put("index", index);
        recommends.put("students", Store.array(found.subList(Math.min(index * limit, found.size()),
                Math.min((index + 1) * limit, found.size()))));
        return Reply.fields("recommends", recommends);
    }

    /** A field of a protobuf message given as base64: a text, or a number's digits; "" when absent. */
    static String searchField(String base64, int field) {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return "";
        }
        int[] at = {0};
        while (at[0] < data.length) {
            long key = varint(data, at);
            int wire = (int) (key & 7);
            if (wire == 0) {
                long value = varint(data, at);
                if (key >> 3 == field) {
                    return String.valueOf(value);
                }
            } else if (wire == 2) {
                int length = (int) varint(data, at);
                if (key >> 3 == field) {
                    return new String(data, at[0], length, StandardCharsets.UTF_8);
                }
                at[0] += length;
            } else {
                at[0] += wire == 1 ? 8 : 4;
            }
        }
        return "";
    }

    private static long varint(byte[] data, int[] at) {
        long value = 0;
        for (int shift = 0; at[0] < data.length; shift += 7) {
            byte b = data[at[0]++];
            value |= (long) (b & 0x7f) << shift;
            if (b >= 0) {
                break;
            }
        }
        return value;
    }

    /**
     * POST .../friend/campus/OTHER: the body is the PersonalMessage of the request (its content the
     * words and voices). The asker's side is accepted; the other gets the request as a message
     * whose content starts with a friend-request item, and both are pushed to them.
     */
    static Reply requestFriend(Request request) throws Exception {
        String me = request.userId();
        String other = request.token("friend_user_id");
        if (!isUser(request.store, other) || other.equals(me)) {
            return Reply.status("2001");
        }
        ObjectNode r = relationMade(request, me, other);
        boolean asked = r.path("user").asText().equals(me);
        r.put(asked ? "ustate" : "fstate", "2");
        // asking again after being ignored asks anew
        if ("1".equals(r.path(asked ? "fstate" : "ustate").asText())) {
            r.put(asked ? "fstate" : "ustate", "0");
        }
        touch(request, r);
        ArrayNode content = Store.JSON.createArrayNode();
        content.addObject().put("type", areFriends(request.store, me, other) ? FRIEND_RESPONSE : FRIEND_REQUEST);
        JsonNode sent = request.json().path("content");
        if (sent.isArray()) {
            content.addAll((ArrayNode) sent);
        }
        ChatHandler.storeMessage(request, me, other, "0", content);
        pushRelation(request, r);
        return Reply.ok();
    }

    /** A user as the people lists show them (RecommendStudent, UserNearBy): the profile's fields too. */
    static ObjectNode person(Store store, String userId) {
        ObjectNode person = userEntity(store, userId);
        ObjectNode student = store.first("student", "user_id", userId);
        if (student != null) {
            for (String field : new String[]{"gender", "signature", "school_name", "depart_name", "province", "birthday"}) {
                if (student.has(field)) {
                    person.put(field, student.get(field).asText());
                }
            }
            // what the profile shows everyone (its public CUData, "data"): the gender, and the
            // school with its department
            try {
                JsonNode data = Store.JSON.readTree(Store.text(student, "data", "{}"));
                JsonNode school = data.path("sdatas").path(0);
                for (JsonNode from : new JsonNode[]{data, school}) {
                    for (String field : new String[]{"gender", "school_name", "depart_name"}) {
                        if (from.has(field) && !from.get(field).isNull()) {
                            person.put(field, from.get(field).asText());
                        }
                    }
                }
            } catch (java.io.IOException e) {
                // a profile without readable data shows its top-level fields alone
            }
        }
        return person;
    }

    /** GET .../campus/friends/online: the users whose app is online now (RecommendStudents). */
    static Reply onlineUsers(Request request) {
        List<ObjectNode> online = new ArrayList<ObjectNode>();
        for (ObjectNode user : request.store.list("user", u -> !u.path("visitor").asBoolean())) {
            String id = user.get("id").asText();
            if (!id.equals(request.userId()) && request.server.online(id)) {
                online.add(person(request.store, id));
            }
        }
        ObjectNode recommends = Store.record();
        recommends.put("sum", String.valueOf(online.size()));
        recommends.put("students", Store.array(online));
        return Reply.fields("recommends", recommends);
    }

    /**
     * GET .../campus/friends/search_same_friends/TYPE: the users, not yet the user's friends, who
     * are among the user's phone contacts (type 1, the address book the user sent), share a friend
     * with the user (2) or the user's school (3) (RecommendStudents); "limit" of them from "index".
     */
    static Reply sameFriends(Request request) {
        String me = request.userId();
        String type = request.token("type");
        ObjectNode mine = AccountHandler.studentOf(request, me);
        String school = mine == null ? "" : Store.text(mine, "school_group_id", "");
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode user : request.store.list("user", u -> isUser(request.store, u.get("id").asText()))) {
            String id = user.get("id").asText();
            ObjectNode theirs = AccountHandler.studentOf(request, id);
            boolean same;
            if ("1".equals(type)) {
                same = request.store.list("contact", c -> me.equals(c.path("user_id").asText())
                        && id.equals(c.path("contact").asText())).size() > 0;
            } else if ("2".equals(type)) {
                same = request.store.list("user", u -> areFriends(request.store, me, u.get("id").asText())
                        && areFriends(request.store, u.get("id").asText(), id)).size() > 0;
            } else {
                same = "3".equals(type) && !school.isEmpty() && theirs != null
                        && school.equals(Store.text(theirs, "school_group_id", ""));
            }
            if (same && !id.equals(me) && !areFriends(request.store, me, id)) {
                ObjectNode person = person(request.store, id);
                person.put("type", type);
                found.add(person);
            }
        }
        int index = request.intParam("index", 0);
        List<ObjectNode> page = found.subList(Math.min(index, found.size()),
                Math.min(index + request.intParam("limit", 20), found.size()));
        ObjectNode recommends = Store.record();
        recommends.put("index", index + page.size());
        recommends.put("sum", String.valueOf(found.size()));
        recommends.put("students", Store.array(page));
        return Reply.fields("recommends", recommends);
    }

    /**
     * POST .../invite/address_book: the body's Invite holds the phone's contacts (addressBook, or
     * mobiles); the answer (InfoList) names those of them who are users here (InviteRecord: their
     * id, mobile, avatar), "after" the time of this look.
     */
    static Reply addressBook(Request request) throws Exception {
        ObjectNode sent = request.json();
        List<String> mobiles = new ArrayList<String>();
        for (JsonNode contact : sent.path("addressBook")) {
            mobiles.add(contact.path("mobile").asText());
        }
        for (JsonNode mobile : sent.path("mobiles")) {
            mobiles.add(mobile.asText());
        }
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (String mobile : mobiles) {
            ObjectNode user = mobile.isEmpty() ? null : request.store.first("user", "mobile", mobile);
            if (user != null && !user.get("id").asText().equals(request.userId())) {
                ObjectNode record = Store.record();
                record.put("id", user.get("id").asText());
                record.put("mobile", mobile);
                record.put("avatar", userEntity(request.store, user.get("id").asText()).get("avatar").asText());
                found.add(record);
                // kept as the user's contact, whom the contacts recommendation names
                ObjectNode contact = Store.record();
                contact.put("user_id", request.userId());
                contact.put("contact", user.get("id").asText());
                request.store.insert("contact", contact);
            }
        }
        ObjectNode infoList = Store.record();
        infoList.put("after", ChatHandler.nextTime(request.store));
        infoList.put("list", Store.array(found));
        return Reply.fields("infoList", infoList);
    }

    /** POST .../invite/record: the body's Invite "mobiles" were invited by SMS; each is noted once. */
    static Reply invite(Request request) throws Exception {
        for (JsonNode mobile : request.json().path("mobiles")) {
            if (!request.store.list("invite", i -> request.userId().equals(i.path("user_id").asText())
                    && mobile.asText().equals(i.path("mobile").asText())).isEmpty()) {
                continue;
            }
            ObjectNode record = Store.record();
            record.put("user_id", request.userId());
            record.put("mobile", mobile.asText());
            record.put("time", ChatHandler.nextTime(request.store));
            request.store.insert("invite", record);
        }
        return Reply.ok();
    }

    /** GET .../invite/record: whom the user invited (InviteRecord), and who of them has joined (id, avatar). */
    static Reply invited(Request request) {
        List<ObjectNode> records = new ArrayList<ObjectNode>();
        for (ObjectNode invite : request.store.find("invite", "user_id", request.userId())) {
            ObjectNode record = Store.record();
            record.put("mobile", invite.path("mobile").asText());
            ObjectNode user = request.store.first("user", "mobile", invite.path("mobile").asText());
            if (user != null) {
                record.put("id", user.get("id").asText());
                record.put("avatar", userEntity(request.store, user.get("id").asText()).get("avatar").asText());
            }
            records.add(record);
        }
        ObjectNode infoList = Store.record();
        infoList.put("list", Store.array(records));
        return Reply.fields("infoList", infoList);
    }

    /**
     * GET .../campus/student/STUDENT/realtime (StudentRealtimeInfo): the visits of their space and
     * the crushes on them counted, and their credit and level.
     */
    static Reply realtime(Request request) {
        String user = request.token("student_id");
        ObjectNode student = request.store.first("student", "user_id", user);
        ObjectNode info = Store.record();
        info.put("user_id", user);
        info.put("visit_count", String.valueOf(request.store.count("visit", "owner", user)));
        info.put("credit_sum", Store.text(student == null ? Store.record() : student, "credit_sum", "0"));
        info.putAll(StoreHandler.levelInfo(request.store, user));
        // the caller's secret crush on the user, which the profile's love button takes back
        ObjectNode crush = LoveHandler.crushOf(request.store, request.userId(), user);
        info.put("relationId", crush == null ? "0" : crush.get("id").asText());
        // the crushes on the user (the space's crush count)
        info.put("relationed_count", String.valueOf(request.store.count("crush", "care_user_id", user)));
        info.put("praise_count", String.valueOf(praises(request, user)));
        info.put("praise_flag", String.valueOf(spacePraise(request, user) != null));
        return Reply.fields("studentRealtimeInfo", info);
    }

    /** The likes of the user's space posts, as the space's counts give them, and of the space itself (a profile's like). */
    static int praises(Request request, String user) {
        int praises = request.store.count("space_praise", "other_user_id", user);
        for (ObjectNode post : request.store.find("post", "owner", user)) {
            praises += request.store.count("praise", "message_id", post.get("id").asText());
        }
        return praises;
    }

    /** The caller's like of the other's space, or null. */
    static ObjectNode spacePraise(Request request, String other) {
        for (ObjectNode praise : request.store.find("space_praise", "other_user_id", other)) {
            if (praise.path("user_id").asText().equals(request.userId())) {
                return praise;
            }
        }
        return null;
    }

    /** POST /USER/campus/myspace/praise/space/OTHER: a user likes another's space once (64 after); the likes back. */
    static Reply praiseSpace(Request request) {
        String other = request.token("other_user_id");
        if (!isUser(request.store, other)) {
            return Reply.status("1");
        }
        if (spacePraise(request, other) != null) {
            return Reply.status("64");
        }
        ObjectNode praise = Store.record();
        praise.put("other_user_id", other);
        praise.put("user_id", request.userId());
        praise.put("time", ChatHandler.nextTime(request.store));
        request.store.insert("space_praise", praise);
        ObjectNode count = Store.record();
        count.put("count", String.valueOf(praises(request, other)));
        return Reply.fields("creditCount", count);
    }

    /** POST .../statistics/visit/OTHER: the caller looked at the other's space. */
    static Reply visit(Request request) {
        String owner = request.token("other_user_id");
        if (!isUser(request.store, owner) || owner.equals(request.userId())) {
            return Reply.status("1");
        }
        ObjectNode visit = Store.record();
        visit.put("owner", owner);
        visit.put("user_id", request.userId());
        visit.put("time", ChatHandler.nextTime(request.store));
        request.store.insert("visit", visit);
        return Reply.ok();
    }

    /**
     * GET .../campus/search/visitor (and .../search/OTHER/visitor): who looked at the space, the
     * latest first, "index" and "limit" a page; "sum" counts the visits, "today" those of today.
     */
    static Reply visitors(Request request) {
        return visitors(request, "visit", "owner");
    }

    /** GET .../campus/myspace/praise/user (and .../search/OTHER/praise): who liked the space, as visitors lists. */
    static Reply praisers(Request request) {
        return visitors(request, "space_praise", "other_user_id");
    }

    private static Reply visitors(Request request, String kind, String ownerField) {
        String owner = request.token("otherUserId") != null ? request.token("otherUserId") : request.userId();
        List<ObjectNode> visits = request.store.find(kind, ownerField, owner);
        long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        List<ObjectNode> latest = new ArrayList<ObjectNode>();
        List<String> seen = new ArrayList<String>();
        for (int i = visits.size() - 1; i >= 0; i--) {
            String visitor = visits.get(i).path("user_id").asText();
            if (!seen.contains(visitor)) {
                seen.add(visitor);
                ObjectNode view = person(request.store, visitor);
                view.put("time", visits.get(i).path("time").asText());
                latest.add(view);
            }
        }
        int index = request.intParam("index", 0);
        int limit = request.intParam("limit", 20);
        ObjectNode page = Store.record();
        page.put("visitors", Store.array(latest.subList(Math.min(index * limit, latest.size()), Math.min((index + 1) * limit, latest.size()))));
        page.put("sum", visits.size());
        page.put("today", request.store.list(kind, v -> owner.equals(v.path(ownerField).asText())
                && v.path("time").asLong() >= dayStart).size());
        page.put("index", String.valueOf(index + 1));
        page.put("all", (index + 1) * limit >= latest.size());
        return Reply.fields("visitors", page);
    }

    /**
     * POST .../trac/person: where the user is, the body's PointDouble as LocationReporter fills
     * it (x the latitude, y the longitude).
     */
    static Reply place(Request request) throws Exception {
        ObjectNode point = request.json();
        request.user.put("lat", point.path("x").asDouble());
        request.user.put("lng", point.path("y").asDouble());
        request.user.put("place_time", ChatHandler.nextTime(request.store));
        request.store.update(request.user);
        return Reply.ok();
    }

    /**
     * GET .../trac/OTHER/location: the other user's place (PointDouble: x the longitude, y the
     * latitude); 4002 (buzzing_without_distance) while he has none or hides it.
     */
    static Reply placeOf(Request request) {
        ObjectNode other = request.store.get("user", request.token("other_user_id"));
        if (other == null || !other.has("lat") || other.path("trac_disabled").asBoolean()) {
            return Reply.status("4002");
        }
        ObjectNode point = Store.record();
        point.put("x", other.get("lng").asDouble());
        point.put("y", other.get("lat").asDouble());
        return Reply.fields("pointDouble", point);
    }

    /** PUT .../trac: "disabled" 1 hides the user's place from the people nearby, 0 shows it again. */
    static Reply hidePlace(Request request) {
        request.user.put("trac_disabled", "1".equals(request.param("disabled")));
        request.store.update(request.user);
        return Reply.ok();
    }

    /**
     * GET .../trac/person/accost: people to greet, "type" 1 the newest registered users (the
     * newest-users page; a placed one with the place), else those nearest the caller's own place;
     * of "sex" when it is 1 or 2.
     */
    static Reply accostable(Request request) {
        if (request.intParam("type", 0) != 1) {
            return nearby(request, request.user.path("lat").asDouble(), request.user.path("lng").asDouble());
        }
        int sex = request.intParam("sex", 0);
        List<ObjectNode> users = request.store.list("user", u -> !u.path("visitor").asBoolean()
                && !u.get("id").asText().equals(request.userId()));
        users.sort((a, b) -> Long.compare(b.path("time").asLong(), a.path("time").asLong()));
        List<ObjectNode> newest = new ArrayList<ObjectNode>();
        for (ObjectNode user : users) {
            ObjectNode person = person(request.store, user.get("id").asText());
            if ((sex == 1 || sex == 2) && sex != person.path("gender").asInt(sex)) {
                continue;
            }
            person.put("sex", person.path("gender").asInt());
            person.put("time", user.path("time").asText());
            if (user.has("place_time") && !user.path("trac_disabled").asBoolean()) {
                place(person, user, request.user.path("lat").asDouble(), request.user.path("lng").asDouble());
                if (!request.user.has("place_time")) {
                    // no distance from a caller who has no place
                    person.remove("distance");
                }
            }
            newest.add(person);
        }
        ObjectNode page = Store.record();
        page.put("users", Store.array(newest.subList(0, Math.min(request.intParam("limit", 50), newest.size()))));
        return Reply.fields("usersNearBy", page);
    }

    /**
     * GET .../campus/friends/search_near_friends ("lng", "lat") and .../trac/person/accost (around
     * the caller's own place): the placed users nearest first (UsersNearBy: x the longitude, y the
     * latitude, "distance" in metres), of "sex" when it is 1 or 2.
     */
    static Reply nearby(Request request, double lat, double lng) {
        int sex = request.intParam("sex", 0);
        List<ObjectNode> near = new ArrayList<ObjectNode>();
        for (ObjectNode user : request.store.list("user", u -> u.has("place_time") && !u.path("visitor").asBoolean()
                && !u.path("trac_disabled").asBoolean())) {
            String id = user.get("id").asText();
            ObjectNode person = person(request.store, id);
            if (id.equals(request.userId()) || (sex == 1 || sex == 2) && sex != person.path("gender").asInt(sex)) {
                continue;
            }
            person.put("sex", person.path("gender").asInt());
            person.put("time", user.get("place_time").asText());
            place(person, user, lat, lng);
            near.add(person);
        }
        near.sort(java.util.Comparator.comparingLong(p -> Long.parseLong(p.get("distance").asText())));
        ObjectNode users = Store.record();
        users.put("users", Store.array(near.subList(0, Math.min(request.intParam("limit", 50), near.size()))));
        return Reply.fields("usersNearBy", users);
    }

    /** A placed user's place on a people list's row: x the longitude, y the latitude, "distance" in metres from lat, lng. */
    static void place(ObjectNode person, ObjectNode user, double lat, double lng) {
        person.put("x", user.get("lng").asText());
        person.put("y", user.get("lat").asText());
        double dLat = Math.toRadians(user.get("lat").asDouble() - lat);
        double dLng = Math.toRadians(user.get("lng").asDouble() - lng) * Math.cos(Math.toRadians(lat));
        person.put("distance", String.valueOf(Math.round(6371000 * Math.sqrt(dLat * dLat + dLng * dLng))));
    }

    /** The relation of two users, made (with no state yet) when there is none. */
    static ObjectNode relationMade(Request request, String me, String other) {
        ObjectNode r = relation(request.store, me, other);
        if (r == null) {
            r = Store.record();
            r.put("user", me);
            r.put("friend", other);
            r.put("ustate", "0");
            r.put("fstate", "0");
            r.put("time", String.valueOf(System.currentTimeMillis()));
            request.store.insert("friend", r);
        }
        return r;
    }

    /** Sets the caller's close-friend state (Friend usmsstate: 1 waits, 2 yes, 3 no). */
    private static void closeState(ObjectNode r, String me, String state) {
        r.put(r.path("user").asText().equals(me) ? "usms" : "fsms", state);
    }

    static boolean closeFriends(ObjectNode r) {
        return "2".equals(r.path("usms").asText()) && "2".equals(r.path("fsms").asText());
    }

    /**
     * POST .../sms/request: the body's SMSRequest asks the user its "mobile" names (their id, or
     * mobile number) to be close friends; they get it as a message whose first item is type 36.
     */
    static Reply requestCloseFriend(Request request) throws Exception {
        ObjectNode sent = request.json();
        String named = Store.text(sent, "mobile", "");
        ObjectNode other = isUser(request.store, named) ? request.store.get("user", named) : request.store.first("user", "mobile", named);
        if (other == null || other.get("id").asText().equals(request.userId())) {
            return Reply.status("2001");
        }
        String otherId = other.get("id").asText();
        ObjectNode r = relationMade(request, request.userId(), otherId);
        closeState(r, request.userId(), "2");
        touch(request, r);
        ArrayNode content = Store.JSON.createArrayNode();
        content.addObject().put("type", closeFriends(r) ? SMS_RESPONSE : SMS_REQUEST);
        if (sent.path("mContents").isArray()) {
            content.addAll((ArrayNode) sent.get("mContents"));
        }
        ChatHandler.storeMessage(request, request.userId(), otherId, "0", content);
        pushRelation(request, r);
        return Reply.ok();
    }

    /** PUT .../sms/RECORD/FRIEND: the caller's answer to a close-friend request (usmsstate). */
    static Reply answerCloseFriend(Request request) throws Exception {
        ObjectNode r = request.store.get("friend", request.token("friend_record_id"));
        if (r == null || !pairOf(r, request.userId(), request.token("friend_id"))) {
            return Reply.status("25103");
        }
        boolean before = closeFriends(r);
        closeState(r, request.userId(), Store.text(request.json(), "usmsstate", "2"));
        touch(request, r);
        if (!before && closeFriends(r)) {
            ArrayNode content = Store.JSON.createArrayNode();
            content.addObject().put("type", SMS_RESPONSE);
            ChatHandler.storeMessage(request, request.userId(), request.token("friend_id"), "0", content);
        }
        pushRelation(request, r);
        return Reply.fields("friend", view(request.store, r, request.userId()));
    }

    /** DELETE .../sms/RECORD/FRIEND: the two are no longer close friends. */
    static Reply dropCloseFriend(Request request) {
        ObjectNode r = request.store.get("friend", request.token("friend_record_id"));
        if (r == null || !pairOf(r, request.userId(), request.token("friend_id"))) {
            return Reply.status("25103");
        }
        r.put("usms", "0");
        r.put("fsms", "0");
        touch(request, r);
        pushRelation(request, r);
        return Reply.ok();
    }

    /** GET .../friend: the user's relations changed after "after" (by their "update"), "limit" a page. */
    static Reply friends(Request request) {
        String me = request.userId();
        List<ObjectNode> mine = request.store.list("friend",
                r -> me.equals(r.path("user").asText()) || me.equals(r.path("friend").asText()));
        List<ObjectNode> views = new ArrayList<ObjectNode>();
        for (ObjectNode r : mine) {
            views.add(view(request.store, r, me));
        }
        return Reply.fields("friends", ChatHandler.page(request, views, "update", "friends"));
    }

    /**
     * PUT .../friend/RECORD: the body's "fstate" is the state that the caller gives the relation
     * whose "user" the body names (2 accepts, 1 ignores). An acceptance is told to the asker as a
     * friend-response message. A relation that is gone answers 25103.
     */
    static Reply answerFriend(Request request) throws Exception {
        String me = request.userId();
        ObjectNode r = request.store.get("friend", request.token("friend_record_id"));
        if (r == null || !pairOf(r, me, Store.text(request.json(), "user", r.path("user").asText()))) {
            return Reply.status("25103");
        }
        boolean asked = r.path("user").asText().equals(me);
        String other = asked ? r.path("friend").asText() : r.path("user").asText();
        boolean before = areFriends(request.store, me, other);
        r.put(asked ? "ustate" : "fstate", Store.text(request.json(), "fstate", "2"));
        touch(request, r);
        if (!before && areFriends(request.store, me, other)) {
            ArrayNode content = Store.JSON.createArrayNode();
            content.addObject().put("type", FRIEND_RESPONSE);
            ChatHandler.storeMessage(request, me, other, "0", content);
        }
        pushRelation(request, r);
        return Reply.fields("friend", view(request.store, r, me));
    }

    /** DELETE .../friend/RECORD: the caller removes the friend; both sides' states go to 0. */
    static Reply deleteFriend(Request request) {
        ObjectNode r = request.store.get("friend", request.token("friend_record_id"));
        if (r == null || !request.userId().equals(r.path("user").asText()) && !request.userId().equals(r.path("friend").asText())) {
            return Reply.status("25103");
        }
        r.put("ustate", "0");
        r.put("fstate", "0");
        touch(request, r);
        pushRelation(request, r);
        return Reply.ok();
    }

    /** PUT .../friend/alias/RECORD/FRIEND: the body's Friend "alias" is the caller's name for the friend. */
    static Reply alias(Request request) throws Exception {
        ObjectNode r = relation(request.store, request.userId(), request.token("friend_user_id"));
        if (r == null) {
            return Reply.status("25103");
        }
        r.put(r.path("user").asText().equals(request.userId()) ? "ualias" : "falias", Store.text(request.json(), "alias", ""));
        touch(request, r);
        return Reply.ok();
    }
}
