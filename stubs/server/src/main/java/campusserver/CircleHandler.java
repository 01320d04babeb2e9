package campusserver;

import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The circle (communities of a school): a user makes one, others join it (at once, or on the
 * owner's approval when it asks a question), members post to it and read its messages.
 * Records: "community", "member" (community_id, user_id, privilege, verified), "cmessage" (a task
 * is one with a "task") and "task_apply" (task_id, user_id, chosen, done).
 */
public class CircleHandler implements Handler {

    /** The privileges the app compares: the owner, a member; anyone else has 0. */
    static final int OWNER = Integer.MAX_VALUE;
    static final int MEMBER = 52;

    @Override
    public void register(Routes routes) {
        routes.get("/#user_id#/school/#school_group_id#/community/list", CircleHandler::communities);
        routes.get("/#user_id#/school/#school_group_id#/community/self", CircleHandler::ownCommunities);
        routes.post("/#user_id#/school/#school_group_id#/community", CircleHandler::create);
        routes.get("/#user_id#/community/#community_id#/detail", CircleHandler::detail);
        routes.put("/#user_id#/community/#community_id#/update", CircleHandler::update);
        // the circles as groups (the group sync at login, the class page)
        routes.get("/#user_id#/group/self", CircleHandler::ownCommunities);
        routes.post("/#user_id#/community/#community_id#/member/enter", CircleHandler::join);
        routes.put("/#user_id#/community/#community_id#/member/verify/#member_user_id#", CircleHandler::approve);
        routes.delete("/#user_id#/community/#community_id#/member", CircleHandler::quit);
        routes.put("/#user_id#/community/#community_id#/member/kick/#member_user_id#", CircleHandler::kick);
        routes.put("/#user_id#/community/#community_id#/member/set/#type#", CircleHandler::setReceive);
        routes.get("/#user_id#/community/#community_id#/member", CircleHandler::members);
        routes.post("/#user_id#/community/#community_id#/message", CircleHandler::post);
        routes.get("/#user_id#/community/#community_id#/message", CircleHandler::messages);
        routes.delete("/#user_id#/community/#community_id#/message/#message_id#", CircleHandler::deleteMessage);
        routes.put("/#user_id#/community/#community_id#/message/read", CircleHandler::read);
        routes.get("/#user_id#/community/notice", CircleHandler::notices);
        routes.put("/#user_id#/community/notice", CircleHandler::readNotices);
        routes.get("/#user_id#/community/#community_id#/task/managerlist", CircleHandler::tasks);
        routes.post("/#user_id#/community/#community_id#/task/#task_id#/apply", CircleHandler::apply);
        routes.put("/#user_id#/community/#community_id#/task/#task_id#", CircleHandler::taskState);
        routes.get("/#user_id#/community/#community_id#/task/#task_id#", CircleHandler::taskDetail);
        routes.get("/#user_id#/community/#community_id#/task/#task_id#/members", CircleHandler::receivers);
        routes.post("/#user_id#/community/#community_id#/task/#task_id#/assign", CircleHandler::assign);
        routes.put("/#user_id#/community/#community_id#/task/#task_id#/success", request -> applierLeaves(request, true));
        routes.put("/#user_id#/community/#community_id#/task/#task_id#/cancel", request -> applierLeaves(request, false));
        routes.post("/#user_id#/community/#community_id#/task/#task_id#/resend", CircleHandler::repost);
        routes.delete("/#user_id#/community/#community_id#/task/#task_id#", CircleHandler::deleteTask);
        routes.post("/#user_id#/community/#community_id#/complaint/create", CircleHandler::complain);
        routes.get("/#user_id#/community/#community_id#/complaint/list", CircleHandler::complaints);
        routes.get("/#user_id#/school/#school_group_id#/community/banner", CircleHandler::banners);
        routes.post("/#user_id#/school/#school_group_id#/community/banner", CircleHandler::addBanner);
        routes.get("/#user_id#/school/#school_group_id#/community/station", CircleHandler::stations);
        routes.post("/#user_id#/school/#school_group_id#/community/manager/apply", CircleHandler::applyManager);
        routes.get("/#user_id#/school/#school_group_id#/community/send", request -> ownTasks(request, true));
        routes.get("/#user_id#/school/#school_group_id#/community/receive", request -> ownTasks(request, false));
    }

    static ObjectNode membership(Request request, String communityId, String userId) {
        for (ObjectNode member : request.store.find("member", "community_id", communityId)) {
            if (member.get("user_id").asText().equals(userId)) {
                return member;
            }
        }
        return null;
    }

    /** The user's privilege in the circle: the owner's, a member's, or 0 (also while unapproved). */
    static int privilege(Request request, String communityId, String userId) {
        ObjectNode member = membership(request, communityId, userId);
        return member == null || !SpaceHandler.isTrue(member, "verified") ? 0 : member.get("privilege").asInt();
    }

    static List<ObjectNode> verifiedMembers(Request request, String communityId) {
        return request.store.list("member", member -> member.get("community_id").asText().equals(communityId)
                && SpaceHandler.isTrue(member, "verified"));
    }

    static List<ObjectNode> messagesOf(Request request, String communityId) {
        return request.store.find("cmessage", "community_id", communityId);
    }

    /** A circle as the app's Community (Group). */
    static ObjectNode community(Request request, ObjectNode community) {
        String id = community.get("id").asText();
        ObjectNode answer = Store.copy(community);
        answer.remove("members");
        answer.put("privilege", String.valueOf(privilege(request, id, request.userId())));
        answer.put("member_count", String.valueOf(verifiedMembers(request, id).size()));
        ObjectNode member = membership(request, id, request.userId());
        answer.put("receiveMsg", member == null ? 1 : member.path("receive_msg").asInt(1));
        answer.put("manager", SpaceHandler.userInfo(request, community.get("user_id").asText()));
        // the code that the circle's QR code page draws: the circle's id
        answer.put("qrcode", id);
        return answer;
    }

    /** A circle as the app's SchoolCommunity (a row of the circle lists). */
    static ObjectNode schoolCommunity(Request request, ObjectNode community) {
        String id = community.get("id").asText();
        ObjectNode row = Store.record();
        row.put("id", id);
        row.put("name", Store.text(community, "name", ""));
        row.put("logo", Store.text(community, "logo", ""));
        row.put("desc", Store.text(community, "description", ""));
        row.put("verify", Store.text(community, "verify", "0"));
        row.put("maxMember", Store.text(community, "max_member", "500"));
        row.put("privilege", String.valueOf(privilege(request, id, request.userId())));
        row.put("memberCount", String.valueOf(verifiedMembers(request, id).size()));
        String owner = community.get("user_id").asText();
        row.put("ownerId", owner);
        row.put("userId", owner);
        row.put("userName", SpaceHandler.userInfo(request, owner).get("name").asText());
        List<ObjectNode> messages = messagesOf(request, id);
        row.put("lastFloor", String.valueOf(messages.size()));
        if (!messages.isEmpty()) {
            ObjectNode last = messages.get(messages.size() - 1);
            row.put("messageId", last.get("id").asText());
            row.put("message", last.path("attach").path("m").asText());
        }
        ObjectNode member = membership(request, id, request.userId());
        row.put("readFloor", member == null ? "0" : Store.text(member, "read_floor", "0"));
        return row;
    }

    static Reply communityList(Request request, List<ObjectNode> all) {
        int limit = request.intParam("limit", 20);
        List<ObjectNode> page = SpaceHandler.indexPage(request, all, limit);
        ObjectNode communities = Store.record();
        ObjectNode communitys = Store.record();
        ArrayNode rows = communities.putArray("communities");
        ArrayNode groups = communitys.putArray("communities");
        for (ObjectNode community : page) {
            rows.add(schoolCommunity(request, community));
            groups.add(community(request, community));
        }
        ObjectNode named = request.store.first("school", "schoolId", request.token("school_group_id"));
        if (named != null && FriendHandler.isUser(request.store, Store.text(named, "manager", ""))) {
            communities.put("manager", FriendHandler.userEntity(request.store, named.get("manager").asText()));
        }
        int next = Math.max(request.intParam("index", 0), 0) + 1;
        for (ObjectNode collection : new ObjectNode[]{communities, communitys}) {
            collection.put("after", String.valueOf(next));
            collection.put("all", String.valueOf(next * limit >= all.size()));
        }
        return Reply.fields("communities", communities, "communitys", communitys);
    }

    /** GET /USER/school/SCHOOL/community/list: the circles of a school (both list forms) and its manager; 84208 while an operator has named none (no station yet). */
    static Reply communities(Request request) {
        String school = request.token("school_group_id");
        ObjectNode named = request.store.first("school", "schoolId", school);
        if (named == null || !FriendHandler.isUser(request.store, Store.text(named, "manager", ""))) {
            return Reply.status("84208", "no station");
        }
        return communityList(request, request.store.find("community", "school_group_id", school));
    }

    /** GET /USER/school/SCHOOL/community/self: the circles of the school that the user owns or has joined (all of them for group/self). */
    static Reply ownCommunities(Request request) {
        String school = request.token("school_group_id");
        return communityList(request, request.store.list("community",
                community -> (school == null || school.equals(community.path("school_group_id").asText()))
                        && privilege(request, community.get("id").asText(), request.userId()) != 0));
    }

    /** POST /USER/school/SCHOOL/community: a new circle (the body's Community), its maker the owner. */
    static Reply create(Request request) throws Exception {
        ObjectNode sent = request.json();
        if (Store.text(sent, "name", null) == null) {
            return Reply.status("1", "no name");
        }
        ObjectNode community = Store.record();
        for (String field : new String[]{"name", "description", "cover", "verify", "verifyQuestion", "max_member", "type", "signature"}) {
            if (Store.text(sent, field, null) != null) {
                community.put(field, sent.get(field).asText());
            }
        }
        putLogo(request, sent, community);
        community.put("school_group_id", request.token("school_group_id"));
        community.put("user_id", request.userId());
        community.put("owner_id", request.userId());
        community.put("time", String.valueOf(SpaceHandler.stamp()));
        request.store.insert("community", community);
        addMember(request, community.get("id").asText(), request.userId(), OWNER, true, null);
        return Reply.fields("community", community(request, community));
    }

    /** The logo is the URL of the uploaded file that the body's "logoId" names (its "logo" is the device's path). */
    static void putLogo(Request request, ObjectNode sent, ObjectNode community) {
        ObjectNode logo = request.store.get("file", String.valueOf(sent.path("logoId").asLong()));
        if (logo != null) {
            community.put("logo", logo.get("url").asText());
        }
    }

    static void addMember(Request request, String communityId, String userId, int privilege, boolean verified, String reply) {
        ObjectNode member = Store.record();
        member.put("community_id", communityId);
        member.put("user_id", userId);
        member.put("privilege", privilege);
        member.put("verified", verified);
        if (reply != null) {
            member.put("verify_reply", reply);
        }
        member.put("time", String.valueOf(SpaceHandler.stamp()));
        request.store.insert("member", member);
    }

    /** GET /USER/community/ID/detail: the circle (its "group"); status 2 once it is gone. */
    static Reply detail(Request request) {
        ObjectNode community = request.store.get("community", request.token("community_id"));
        return community == null ? Reply.status("2") : Reply.fields("group", community(request, community));
    }

    /**
     * PUT /USER/community/ID/update: the owner changes the circle (the body's Community): its name,
     * description and join question; a question asks joiners for the owner's approval, an empty
     * one lets them in at once. The answer is the circle ("group").
     */
    static Reply update(Request request) throws Exception {
        String id = request.token("community_id");
        ObjectNode community = request.store.get("community", id);
        if (community == null) {
            return Reply.status("2");
        }
        if (privilege(request, id, request.userId()) != OWNER) {
            return Reply.status("84212", "not the owner");
        }
        ObjectNode sent = request.json();
        for (String field : new String[]{"name", "description", "cover", "signature"}) {
            if (Store.text(sent, field, null) != null) {
                community.put(field, sent.get(field).asText());
            }
        }
        putLogo(request, sent, community);
        if (sent.has("verifyQuestion") && !sent.get("verifyQuestion").isNull()) {
            String question = sent.get("verifyQuestion").asText().trim();
            community.put("verifyQuestion", question);
            community.put("verify", question.isEmpty() ? "0" : "1");
        }
        request.store.update(community);
        return Reply.fields("group", community(request, community));
    }

    /**
     * POST /USER/community/ID/member/enter: the user joins (the body's CMember holds the answer to
     * the circle's question); a circle with a question waits for the owner's approval.
     */
    static Reply join(Request request) throws Exception {
        String id = request.token("community_id");
        ObjectNode community = request.store.get("community", id);
        if (community == null) {
            return Reply.status("2");
        }
        if (membership(request, id, request.userId()) == null) {
            boolean asks = "1".equals(Store.text(community, "verify", "0"));
            addMember(request, id, request.userId(), MEMBER, !asks, Store.text(request.json(), "verifyReply", null));
        }
        return Reply.ok();
    }

    /** PUT /USER/community/ID/member/verify/MEMBER: the owner lets a member in ("verify" 0) or not (2). */
    static Reply approve(Request request) {
        String id = request.token("community_id");
        if (privilege(request, id, request.userId()) != OWNER) {
            return Reply.http(403);
        }
        ObjectNode member = membership(request, id, request.token("member_user_id"));
        if (member == null) {
            return Reply.status("1");
        }
        if ("0".equals(request.param("verify"))) {
            member.put("verified", true);
            request.store.update(member);
        } else {
            request.store.remove("member", member.get("id").asText());
        }
        return Reply.ok();
    }

    /** DELETE /USER/community/ID/member: the user leaves the circle (its owner deletes it). */
    static Reply quit(Request request) {
        String id = request.token("community_id");
        ObjectNode member = membership(request, id, request.userId());
        if (member == null) {
            return Reply.status("1");
        }
        if (member.get("privilege").asInt() == OWNER) {
            for (String kind : new String[]{"member", "cmessage"}) {
                for (ObjectNode record : request.store.find(kind, "community_id", id)) {
                    request.store.remove(kind, record.get("id").asText());
                }
            }
            request.store.remove("community", id);
        } else {
            request.store.remove("member", member.get("id").asText());
        }
        return Reply.ok();
    }

    /** PUT /USER/community/ID/member/kick/MEMBER: the owner removes a member (not himself). */
    static Reply kick(Request request) {
        String id = request.token("community_id");
        if (privilege(request, id, request.userId()) != OWNER) {
            return Reply.status("84212", "not the owner");
        }
        ObjectNode member = membership(request, id, request.token("member_user_id"));
        if (member == null || member.get("privilege").asInt() == OWNER) {
            return Reply.status("1");
        }
        request.store.remove("member", member.get("id").asText());
        return Reply.ok();
    }

    /** PUT /USER/community/ID/member/set/TYPE: a member takes the circle's messages (1) or not (0); the answer is the circle. */
    static Reply setReceive(Request request) {
        String id = request.token("community_id");
        ObjectNode member = membership(request, id, request.userId());
        if (member == null) {
            return Reply.status("84212", "not a member");
        }
        member.put("receive_msg", "0".equals(request.token("type")) ? 0 : 1);
        request.store.update(member);
        return Reply.fields("group", community(request, request.store.get("community", id)));
    }

    /** GET /USER/community/ID/member: the members ("verify" 0) or those waiting (1), as GMembers. */
    static Reply members(Request request) {
        String id = request.token("community_id");
        boolean waiting = "1".equals(request.param("verify"));
        List<ObjectNode> all = request.store.list("member", member -> member.get("community_id").asText().equals(id)
                && SpaceHandler.isTrue(member, "verified") != waiting);
        ObjectNode members = Store.record();
        ArrayNode list = members.putArray("members");
        for (ObjectNode member : SpaceHandler.newestFirst(request, all, members)) {
            ObjectNode row = Store.record();
            row.put("id", member.get("id").asText());
            row.put("group_id", id);
            row.put("member", SpaceHandler.userInfo(request, member.get("user_id").asText()));
            row.put("privilege", member.get("privilege").asText());
            row.put("time", member.get("time").asText());
            list.add(row);
        }
        members.put("member_count", String.valueOf(verifiedMembers(request, id).size()));
        return Reply.fields("gmembers", members);
    }

    /** A circle message as the app's CommunityMessage: "id" is the poster's, "messageId" its own. */
    static ObjectNode message(Request request, ObjectNode message) {
        ObjectNode answer = SpaceHandler.userInfo(request, message.get("user_id").asText());
        answer.put("messageId", message.get("id").asText());
        answer.put("communityId", message.get("community_id").asText());
        answer.put("attach", message.get("attach"));
        answer.put("time", message.get("time").asText());
        answer.put("floor", message.get("floor").asInt());
        answer.put("disabled", message.path("disabled").asInt());
        if (message.has("task")) {
            answer.put("task", task(request, message));
            // the chat's task card opens the task's page by its attach's id, the task's
            ObjectNode attach = Store.copy((ObjectNode) message.get("attach"));
            attach.put("id", message.get("id").asText());
            answer.put("attach", attach);
        }
        return answer;
    }

    /** POST /USER/community/ID/message: a member posts (the body's CommunityMessage attach). */
    static Reply post(Request request) throws Exception {
        String id = request.token("community_id");
        if (request.store.get("community", id) == null) {
            return Reply.status("2");
        }
        if (privilege(request, id, request.userId()) == 0) {
            return Reply.status("1", "not a member");
        }
        ObjectNode sent = request.json();
        ObjectNode message = Store.record();
        message.put("community_id", id);
        message.put("user_id", request.userId());
        message.put("attach", sent.path("attach").isObject() ? sent.get("attach") : Store.record());
        if (sent.path("task").isObject()) {
            message.put("task", sent.get("task"));
            // the chat shows a task's helpers and pay from its attach (CommunityMAttach count, price)
            ObjectNode attach = (ObjectNode) message.get("attach");
            attach.put("count", sent.get("task").path("count").asText());
            attach.put("price", sent.get("task").path("everyPrice").asText());
        }
        message.put("floor", messagesOf(request, id).size() + 1);
        message.put("time", SpaceHandler.stamp());
        message.put("disabled", 0);
        request.store.insert("cmessage", message);
        return Reply.fields("cmessage", message(request, message));
    }

    /** GET /USER/community/ID/message: a page of the circle's messages, newest first (CommunityMessages). */
    static Reply messages(Request request) {
        String id = request.token("community_id");
        if (request.store.get("community", id) == null) {
            return Reply.status("2");
        }
        ObjectNode messages = Store.record();
        ArrayNode list = messages.putArray("messages");
        for (ObjectNode message : SpaceHandler.newestFirst(request, messagesOf(request, id), messages)) {
            list.add(message(request, message));
        }
        // CommunityMessages reads them as numbers
        messages.put("after", messages.get("after").asLong());
        if (messages.has("before")) {
            messages.put("before", messages.get("before").asLong());
        }
        messages.put("all", messages.get("all").asBoolean());
        return Reply.fields("cmessages", messages);
    }

    /** DELETE /USER/community/ID/message/MESSAGE: its poster (or the owner) takes a message back. */
    static Reply deleteMessage(Request request) {
        String id = request.token("community_id");
        ObjectNode message = request.store.get("cmessage", request.token("message_id"));
        if (message == null || !message.get("community_id").asText().equals(id)) {
            return Reply.status("1");
        }
        boolean own = message.get("user_id").asText().equals(request.userId());
        if (!own && privilege(request, id, request.userId()) != OWNER) {
            return Reply.http(403);
        }
        message.put("disabled", own ? 1 : 2);
        request.store.update(message);
        return Reply.ok();
    }

    /** PUT /USER/community/ID/message/read: the user has read up to the "floor" param. */
    static Reply read(Request request) {
        ObjectNode member = membership(request, request.token("community_id"), request.userId());
        if (member != null) {
            member.put("read_floor", request.param("floor", "0"));
            request.store.update(member);
        }
        return Reply.ok();
    }

    // ---- notices: to a circle's owner, one a member who joined or asks to (CommunityNotice type 1) ----

    static List<ObjectNode> noticesOf(Request request) {
        return request.store.list("member", member -> !member.get("user_id").asText().equals(request.userId())
                && privilege(request, member.get("community_id").asText(), request.userId()) == OWNER);
    }

    /** GET /USER/community/notice: a page ("after", "before", "limit") of the user's notices, newest first. */
    static Reply notices(Request request) {
        ObjectNode notices = Store.record();
        ArrayNode list = notices.putArray("notices");
        for (ObjectNode member : SpaceHandler.newestFirst(request, noticesOf(request), notices)) {
            ObjectNode user = SpaceHandler.userInfo(request, member.get("user_id").asText());
            ObjectNode notice = list.addObject();
            notice.put("id", member.get("id").asText());
            notice.put("type", "1");
            notice.put("vid", user.get("id").asText());
            notice.put("vname", user.get("name").asText());
            notice.put("vavatar", user.get("avatar").asText());
            notice.put("message", Store.text(member, "verify_reply", ""));
            notice.put("objId", member.get("community_id").asText());
            notice.put("communityId", member.get("community_id").asLong());
            notice.put("read", String.valueOf(SpaceHandler.isTrue(member, "verified") || SpaceHandler.isTrue(member, "notice_read")));
            notice.put("time", member.get("time").asText());
            notice.put("updateTime", member.get("time").asText());
        }
        return Reply.fields("cnotices", notices);
    }

    /** PUT /USER/community/notice: the body's notices (CommunityNotices) are read. */
    static Reply readNotices(Request request) throws Exception {
        for (JsonNode notice : request.json().path("notices")) {
            ObjectNode member = request.store.get("member", notice.path("id").asText());
            if (member != null && noticesOf(request).contains(member)) {
                member.put("notice_read", true);
                request.store.update(member);
            }
        }
        return Reply.ok();
    }

    // ---- tasks: a circle message with a "task" (TaskPublishPresenter); its id is the task's ----

    static List<ObjectNode> appliersOf(Request request, String taskId) {
        return request.store.find("task_apply", "task_id", taskId);
    }

    /** A task as the app's CommunityTask: "id" is the poster's, "taskId" the message's. */
    static ObjectNode task(Request request, ObjectNode message) {
        ObjectNode task = SpaceHandler.userInfo(request, message.get("user_id").asText());
        JsonNode sent = message.get("task");
        String id = message.get("id").asText();
        List<ObjectNode> appliers = appliersOf(request, id);
        task.put("taskId", id);
        task.put("messageId", id);
        task.put("communityId", message.get("community_id").asText());
        task.put("time", message.get("time").asLong());
        task.put("count", sent.path("count").asInt());
        task.put("everyPrice", sent.path("everyPrice").asInt());
        task.put("attaches", sent.path("attaches"));
        task.put("state", message.path("task_state").asInt(-1));
        task.put("applyNum", appliers.size());
        ArrayNode users = task.putArray("applyUserIds");
        int personal = -1;
        for (ObjectNode applier : appliers) {
            users.add(SpaceHandler.userInfo(request, applier.get("user_id").asText()));
            if (applier.get("user_id").asText().equals(request.userId())) {
                personal = applier.path("done").asInt() == 1 ? 0 : applier.path("chosen").asInt() == 1 ? 2 : 1;
            }
        }
        task.put("personalState", message.get("user_id").asText().equals(request.userId()) ? 4 : personal);
        return task;
    }

    /** GET /USER/community/ID/task/managerlist: a page ("index", "limit") of the circle's tasks, newest first. */
    static Reply tasks(Request request) {
        String id = request.token("community_id");
        return taskList(request, request.store.list("cmessage", message -> message.get("community_id").asText().equals(id)
                && message.has("task") && message.path("disabled").asInt() == 0));
    }

    /**
     * GET /USER/school/SCHOOL/community/send and .../receive: a page of the tasks the user posted,
     * or took on, in the school's circles.
     */
    static Reply ownTasks(Request request, boolean posted) {
        String school = request.token("school_group_id");
        return taskList(request, request.store.list("cmessage", message -> message.has("task")
                && message.path("disabled").asInt() == 0
                && school.equals(request.store.get("community", message.get("community_id").asText()).path("school_group_id").asText())
                && (posted ? message.get("user_id").asText().equals(request.userId())
                        : appliersOf(request, message.get("id").asText()).stream()
                                .anyMatch(applier -> applier.get("user_id").asText().equals(request.userId())))));
    }

    static Reply taskList(Request request, List<ObjectNode> all) {
        all.sort(java.util.Comparator.comparingLong((ObjectNode message) -> message.get("time").asLong()).reversed());
        int limit = request.intParam("limit", 20);
        ObjectNode tasks = Store.record();
        ArrayNode list = tasks.putArray("list");
        for (ObjectNode message : SpaceHandler.indexPage(request, all, limit)) {
            list.add(task(request, message));
        }
        int index = Math.max(request.intParam("index", 0), 0) + 1;
        tasks.put("index", String.valueOf(index));
        tasks.put("all", String.valueOf(index * limit >= all.size()));
        return Reply.fields("taskList", tasks);
    }

    /** PUT /USER/community/ID/task/TASK: its poster sets the task's "state" (done, given up, helpers chosen). */
    static Reply taskState(Request request) {
        ObjectNode message = request.store.get("cmessage", request.token("task_id"));
        if (message == null || !message.has("task")) {
            return Reply.status("1", "no such task");
        }
        if (!message.get("user_id").asText().equals(request.userId())) {
            return Reply.http(403);
        }
        message.put("task_state", request.intParam("state", -1));
        request.store.update(message);
        return Reply.ok();
    }

    /** POST /USER/community/ID/task/TASK/apply: a member takes the task on, once, while places are left. */
    static Reply apply(Request request) {
        ObjectNode message = request.store.get("cmessage", request.token("task_id"));
        if (message == null || !message.has("task") || !message.get("community_id").asText().equals(request.token("community_id"))) {
            return Reply.status("1", "no such task");
        }
        if (privilege(request, request.token("community_id"), request.userId()) == 0) {
            return Reply.status("1", "not a member");
        }
        List<ObjectNode> appliers = appliersOf(request, message.get("id").asText());
        for (ObjectNode applier : appliers) {
            if (applier.get("user_id").asText().equals(request.userId())) {
                // a chosen taker asks from the task's page (TaskReportPresenter.finishTask) to finish
                if (applier.path("chosen").asInt() != 1 || applier.path("done").asInt() == 1) {
                    return Reply.status("1", "applied");
                }
                applier.put("done", 1);
                request.store.update(applier);
                return Reply.ok();
            }
        }
        int count = message.get("task").path("count").asInt();
        if (count > 0 && appliers.size() >= count) {
            return Reply.status("1", "full");
        }
        ObjectNode applier = Store.record();
        applier.put("task_id", message.get("id").asText());
        applier.put("user_id", request.userId());
        applier.put("time", SpaceHandler.stamp());
        request.store.insert("task_apply", applier);
        return Reply.ok();
    }

    /** GET /USER/community/ID/task/TASK: the task's page (TaskReportPresenter); its "communityTask". */
    static Reply taskDetail(Request request) {
        ObjectNode message = request.store.get("cmessage", request.token("task_id"));
        if (message == null || !message.has("task") || message.path("disabled").asInt() != 0) {
            return Reply.status("84281", "no such task");
        }
        return Reply.fields("communityTask", task(request, message));
    }

    /**
     * GET /USER/community/ID/task/TASK/members: those who applied, or once takers are chosen
     * (state 2) the takers, as the "taskReceiveListObj"'s list of TaskReceiveInfo (id, user).
     */
    static Reply receivers(Request request) {
        ObjectNode message = request.store.get("cmessage", request.token("task_id"));
        if (message == null || !message.has("task")) {
            return Reply.status("84281", "no such task");
        }
        boolean chosen = message.path("task_state").asInt(-1) == 2;
        ObjectNode receivers = Store.record();
        ArrayNode list = receivers.putArray("list");
        for (ObjectNode applier : appliersOf(request, message.get("id").asText())) {
            if (!chosen || applier.path("chosen").asInt() == 1) {
                ObjectNode info = list.addObject();
                info.put("id", applier.get("id").asText());
                info.put("user", SpaceHandler.userInfo(request, applier.get("user_id").asText()));
            }
        }
        return Reply.fields("taskReceiveListObj", receivers);
    }

    /**
     * POST /USER/community/ID/task/TASK/assign: its poster picks takers among those who applied (the
     * sent CommunityTask's applyUserIds); the task is then in state 2.
     */
    static Reply assign(Request request) throws Exception {
        Object own = ownTask(request);
        if (own instanceof Reply) {
            return (Reply) own;
        }
        ObjectNode message = (ObjectNode) own;
        List<ObjectNode> appliers = appliersOf(request, message.get("id").asText());
        List<ObjectNode> picked = new java.util.ArrayList<ObjectNode>();
        for (JsonNode user : request.json().path("applyUserIds")) {
            ObjectNode applier = appliers.stream().filter(one -> one.get("user_id").asText().equals(user.path("id").asText()))
                    .findFirst().orElse(null);
            if (applier == null) {
                return Reply.status("1", "not applied");
            }
            picked.add(applier);
        }
        if (picked.isEmpty()) {
            return Reply.status("84285", "no one picked");
        }
        for (ObjectNode applier : picked) {
            applier.put("chosen", 1);
            request.store.update(applier);
        }
        message.put("task_state", 2);
        request.store.update(message);
        return Reply.ok();
    }

    /** The task's poster, else the Reply that refuses the request. */
    static Object ownTask(Request request) {
        ObjectNode message = request.store.get("cmessage", request.token("task_id"));
        if (message == null || !message.has("task") || message.path("disabled").asInt() != 0) {
            return Reply.status("84281", "no such task");
        }
        return message.get("user_id").asText().equals(request.userId()) ? message : Reply.http(403);
    }

    /**
     * PUT /USER/community/ID/task/TASK/success and .../cancel: a member who took the task on says his
     * part is done (personal state 0), or gives it up, which frees his place.
     */
    static Reply applierLeaves(Request request, boolean done) {
        for (ObjectNode applier : appliersOf(request, request.token("task_id"))) {
            if (applier.get("user_id").asText().equals(request.userId())) {
                if (done) {
                    applier.put("done", 1);
                    request.store.update(applier);
                } else {
                    request.store.remove("task_apply", applier.get("id").asText());
                }
                return Reply.ok();
            }
        }
        return Reply.status("84286", "not applied");
    }

    /** POST /USER/community/ID/task/TASK/resend: its poster posts the task again, open and newest; the answer's "cmessage". */
    static Reply repost(Request request) {
        Object own = ownTask(request);
        if (own instanceof Reply) {
            return (Reply) own;
        }
        ObjectNode message = (ObjectNode) own;
        message.remove("task_state");
        message.put("time", SpaceHandler.stamp());
        request.store.update(message);
        return Reply.fields("cmessage", message(request, message));
    }

    /** DELETE /USER/community/ID/task/TASK: its poster deletes the task, which then lists nowhere. */
    static Reply deleteTask(Request request) {
        Object own = ownTask(request);
        if (own instanceof Reply) {
            return (Reply) own;
        }
        ObjectNode message = (ObjectNode) own;
        message.put("disabled", 1);
        request.store.update(message);
        return Reply.ok();
    }

    /** POST /USER/community/ID/complaint/create: a member complains (ReportMembersPresenter's ComplaintInfo). */
    static Reply complain(Request request) throws Exception {
        String id = request.token("community_id");
        if (privilege(request, id, request.userId()) == 0) {
            return Reply.status("84212", "not a member");
        }
        ObjectNode sent = request.json();
        ObjectNode complaint = Store.record();
        complaint.put("communityId", id);
        complaint.put("userId", request.userId());
        complaint.put("taskId", sent.path("taskId").asText());
        complaint.put("desc", sent.path("desc").asText());
        complaint.put("content", sent.path("content"));
        complaint.put("idList", sent.path("idList"));
        complaint.put("state", 0);
        complaint.put("time", SpaceHandler.stamp());
        request.store.insert("complaint", complaint);
        return Reply.ok();
    }

    /** POST /USER/school/GROUP/community/manager/apply: the user's application (StationApplyInfo) to manage the school's circles, once (84205 after). */
    static Reply applyManager(Request request) throws Exception {
        String school = request.token("school_group_id");
        if (!request.store.list("manager_apply", a -> a.path("userId").asText().equals(request.userId())
                && a.path("schoolGroupId").asText().equals(school)).isEmpty()) {
            return Reply.status("84205", "already applied");
        }
        ObjectNode apply = request.json();
        apply.put("userId", request.userId());
        apply.put("schoolGroupId", school);
        apply.put("time", SpaceHandler.stamp());
        request.store.insert("manager_apply", apply);
        return Reply.ok();
    }

    /** GET /USER/community/ID/complaint/list: a page ("index", "limit") of the circle's complaints, for its owner (ActReportList). */
    static Reply complaints(Request request) {
        String id = request.token("community_id");
        if (privilege(request, id, request.userId()) != OWNER) {
            return Reply.status("84212", "not the owner");
        }
        List<ObjectNode> all = request.store.find("complaint", "communityId", id);
        all.sort(java.util.Comparator.comparingLong((ObjectNode complaint) -> complaint.get("time").asLong()).reversed());
        int limit = Math.max(1, request.intParam("limit", 24));
        int index = request.intParam("index", 0);
        ObjectNode objs = Store.record();
        ArrayNode list = objs.putArray("list");
        for (ObjectNode complaint : all.subList(Math.min(all.size(), index * limit), Math.min(all.size(), (index + 1) * limit))) {
            ObjectNode row = Store.copy(complaint);
            row.put("user", SpaceHandler.userInfo(request, complaint.get("userId").asText()));
            list.add(row);
        }
        objs.put("all", String.valueOf((index + 1) * limit >= all.size()));
        return Reply.fields("objs", objs);
    }

    /**
     * GET /USER/school/SCHOOL/community/banner: a page ("index", "limit") of the banners of the
     * school's circle screen, "community_banner" records (schoolGroupId, imgUrl, messageId) that
     * an operator or the school's manager enters.
     */
    static Reply banners(Request request) {
        List<ObjectNode> all = request.store.find("community_banner", "schoolGroupId", request.token("school_group_id"));
        int limit = Math.max(1, request.intParam("limit", 24));
        ObjectNode banners = Store.record();
        ArrayNode list = banners.putArray("list");
        for (ObjectNode banner : SpaceHandler.indexPage(request, all, limit)) {
            list.add(banner);
        }
        banners.put("all", String.valueOf((Math.max(request.intParam("index", 0), 0) + 1) * limit >= all.size()));
        return Reply.fields("bannerList", banners);
    }

    /**
     * POST /USER/school/SCHOOL/community/banner: the school's manager (the user an operator names
     * in the school record's "manager") adds a banner, the SpaceMessage of the body, which shows
     * its first picture; 84206 for anyone else.
     */
    static Reply addBanner(Request request) throws Exception {
        String school = request.token("school_group_id");
        ObjectNode named = request.store.first("school", "schoolId", school);
        if (named == null || !Store.text(named, "manager", "").equals(request.userId())) {
            return Reply.status("84206", "not the school's manager");
        }
        ObjectNode sent = request.json();
        ObjectNode banner = Store.record();
        banner.put("schoolGroupId", school);
        banner.put("imgUrl", "");
        for (JsonNode item : sent.path("content").path("content")) {
            JsonNode picture = SpaceHandler.file(item);
            if (picture != null && banner.get("imgUrl").asText().isEmpty()) {
                banner.put("imgUrl", Store.text(picture, "uri", ""));
            }
        }
        request.store.insert("community_banner", banner);
        banner.put("messageId", banner.get("id").asText());
        request.store.update(banner);
        return Reply.ok();
    }

    /** GET /USER/school/SCHOOL/community/station: the other schools that have circles (RecommendSchool), most circles first. */
    static Reply stations(Request request) {
        java.util.Map<String, Integer> counts = new java.util.TreeMap<String, Integer>();
        for (ObjectNode community : request.store.list("community")) {
            String school = community.path("school_group_id").asText();
            if (!school.isEmpty() && !school.equals(request.token("school_group_id"))) {
                counts.merge(school, 1, Integer::sum);
            }
        }
        List<String> schools = new java.util.ArrayList<String>(counts.keySet());
        schools.sort(java.util.Comparator.comparing((String school) -> counts.get(school)).reversed());
        ObjectNode recSchools = Store.record();
        ArrayNode recommends = recSchools.putArray("recommends");
        for (String school : schools.subList(0, Math.min(schools.size(), request.intParam("limit", 24)))) {
            ObjectNode row = recommends.addObject();
            row.put("id", school);
            ObjectNode named = request.store.first("school", "schoolId", school);
            row.put("name", named == null ? "" : Store.text(named, "schoolName", ""));
            row.put("count", String.valueOf(counts.get(school)));
        }
        return Reply.fields("recSchools", recSchools);
    }
}
