package campusserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Chat: personal messages ("pm" records, one per message, each user seeing it from their side) and
 * their snapshot pictures, blocks, the anonymous chat with strangers, the user's own emoji,
 * notices, chat rooms with their members and messages. What a user must learn of at once is pushed
 * to them (CampusServer.publish).
 */
public class ChatHandler implements Handler {

    private static final AtomicLong LAST_TIME = new AtomicLong();

    @Override
    public void register(Routes routes) {
        routes.post("/#user_id#/pm", request -> sendMessages(request, "0"));
        routes.post("/#user_id#/campus/accost/#message_type#/chat", request -> sendMessages(request, request.token("message_type")));
        routes.get("/#user_id#/pm/enterprise/#enterprise_id#/all", ChatHandler::allMessages);
        routes.get("/#user_id#/pm/type", ChatHandler::messagesOfType);
        routes.get("/#user_id#/pm/enterprise/#enterprise_id#/friend/#friend_id#", ChatHandler::conversation);
        routes.put("/#user_id#/pm/enterprise/#enterprise_id#/friend/#friend_id#", ChatHandler::readConversation);
        routes.delete("/#user_id#/pm/enterprise/#enterprise_id#/friend/#friend_id#", ChatHandler::deleteConversation);
        routes.delete("/#user_id#/pm/enterprise/#enterprise_id#/#message_id#", ChatHandler::retractMessage);
        routes.delete("/#user_id#/pm/#pm_id#", ChatHandler::deleteMessage);
        routes.put("/#user_id#/pm", ChatHandler::readMessages);
        routes.put("/#user_id#/pm/#pm_id#/feedback", ChatHandler::feedback);
        routes.post("/#user_id#/campus/accost/#message_type#/#other_user_id#/block", ChatHandler::block);
        routes.get("/#user_id#/campus/accost/#message_type#/blocklist", ChatHandler::blockList);

        routes.get("/#user_id#/campus/accost/#message_type#/#chatId#", ChatHandler::snapshot);
        routes.delete("/#user_id#/campus/accost/#message_type#/delete/#chatId#", ChatHandler::burnSnapshot);

        routes.get("/#user_id#/gossip/member", ChatHandler::gossipMember);
        routes.put("/#user_id#/gossip/member/#avatar_id#", ChatHandler::gossipAvatar);
        routes.get("/#user_id#/gossip/match", ChatHandler::match);
        routes.delete("/#user_id#/gossip/match", ChatHandler::cancelMatch);
        routes.post("/#user_id#/gossip/chat/#other_id#", ChatHandler::sendGossip);
        routes.get("/#user_id#/gossip/chat", ChatHandler::gossips);
        routes.put("/#user_id#/gossip/chat/#otherId#", ChatHandler::readGossips);
        routes.delete("/#user_id#/gossip/chat/#chatId#", ChatHandler::deleteGossip);
        routes.post("/#user_id#/gossip/chat/#otherId#/trick", ChatHandler::latestGossip);
        routes.put("/#user_id#/gossip/chat/#otherId#/trick/#chatId#", ChatHandler::answerGossip);
        routes.post("/#user_id#/gossip/chat/#conversationId#/avatar", ChatHandler::gossipWithAvatars);
        routes.put("/#user_id#/gossip/chat/#conversationId#/avatar", ChatHandler::gossipWithAvatars);
        routes.post("/#user_id#/gossip/block/#other_id#", ChatHandler::blockGossip);
        routes.get("/#user_id#/gossip/snapshot/#chatId#", ChatHandler::snapshot);
        routes.delete("/#user_id#/gossip/snapshot/#chatId#", ChatHandler::burnSnapshot);

        routes.get("/#user_id#/user/emotion", ChatHandler::emotions);
        routes.post("/#user_id#/user/emotion/#file_id#", ChatHandler::addEmotion);
        routes.post("/#user_id#/user/emotion/copy/#owner_id#/#emotion_id#", ChatHandler::copyEmotion);
        routes.put("/#user_id#/user/emotion", ChatHandler::deleteEmotions);
        routes.put("/#user_id#/user/emotion/#flag#", ChatHandler::flagEmotions);

        routes.get("/#user_id#/notice", ChatHandler::notices);
        routes.put("/#user_id#/notice", ChatHandler::removeNotices);
        routes.put("/#user_id#/notice/read", ChatHandler::readNotices);
        routes.put("/#user_id#/notice/all", ChatHandler::readNotices);

        routes.get("/#user_id#/chatroom", ChatHandler::rooms);
        routes.post("/#user_id#/chatroom/new", ChatHandler::newRoom);
        routes.post("/#user_id#/chatroom/#group_id#/members", ChatHandler::addRoomMembers);
        routes.post("/#user_id#/chatroom/#group_id#/invite", ChatHandler::addRoomMembers);
        routes.post("/#user_id#/chatroom/#group_id#/remove", ChatHandler::removeRoomMembers);
        routes.post("/#user_id#/chatroom/#group_id#/quit", ChatHandler::quitRoom);
        routes.post("/#user_id#/chatroom/#group_id#/join", ChatHandler::joinRoom);
        routes.post("/#user_id#/chatroom/#group_id#/name", ChatHandler::renameRoom);
        routes.get("/#user_id#/chatroom/qrcode/#qrcode#", ChatHandler::roomByCode);
        routes.post("/#user_id#/chatroom/qrcode/#qrcode#/qualification", ChatHandler::joinByCode);
        routes.post("/#user_id#/group/tempspace/member", ChatHandler::roomMembers);
        routes.post("/#user_id#/group/tempspace/#group_id#", ChatHandler::sendRoomMessage);
        routes.get("/#user_id#/group/tempspace", ChatHandler::roomMessages);
        routes.delete("/#user_id#/group/tempspace/#group_id#/#message_id#", ChatHandler::retractRoomMessage);
    }

    /** A time in milliseconds later than any given before: it orders the syncs. */
    static String nextTime(Store store) {
        long now = System.currentTimeMillis();
        return String.valueOf(LAST_TIME.updateAndGet(last -> Math.max(last + 1, now)));
    }

    /** Pushes a record to a user as the element that names the app's processor (ProcessorFactory2). */
    static void push(Request request, String userId, String type, JsonNode value) {
        String json = value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        request.server.publish(userId, "<" + type + ">" + json + "</" + type + ">");
    }

    /**
     * A page of records as the app's sync asks (CollectionBase): those whose field (a number)
     * is above "after" or below "before", "limit" of them (20), nearest "after" first; "after"
     * of the answer is the cursor to ask from next, "all" tells that nothing is left.
     */
    static ObjectNode page(Request request, List<ObjectNode> records, String field, String listName) {
        long after = number(request.param("after"), Long.MIN_VALUE);
        long before = number(request.param("before"), Long.MAX_VALUE);
        int limit = request.intParam("limit", 20);
        List<ObjectNode> sorted = new ArrayList<ObjectNode>(records);
        sorted.sort(Comparator.comparingLong(r -> number(r.path(field).asText(), 0)));
        List<ObjectNode> inRange = new ArrayList<ObjectNode>();
        for (ObjectNode r : sorted) {
            long value = number(r.path(field).asText(), 0);
            if (value > after && value < before) {
                inRange.add(r);
            }
        }
        boolean backwards = request.param("before") != null && request.param("after") == null;
        List<ObjectNode> items = backwards ? inRange.subList(Math.max(0, inRange.size() - limit), inRange.size())
                : inRange.subList(0, Math.min(limit, inRange.size()));
        ObjectNode page = Store.record();
        page.put(listName, Store.array(items));
        String first = items.isEmpty() ? null : items.get(0).path(field).asText();
        String last = items.isEmpty() ? null : items.get(items.size() - 1).path(field).asText();
        page.put("after", last != null ? last : request.param("after", "0"));
        page.put("before", first != null ? first : request.param("before", ""));
        page.put("all", String.valueOf(items.size() == inRange.size()));
        return page;
    }

    static long number(String text, long otherwise) {
        try {
            return Long.parseLong(text);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    // ---- personal messages

    /**
     * Stores a message from one user to another and pushes it to the receiver; the message's
     * time is the server's.
     */
    static ObjectNode storeMessage(Request request, String from, String to, String type, JsonNode content) {
        ObjectNode pm = Store.record();
        pm.put("from", from);
        pm.put("to", to);
        pm.put("message_type", type);
        pm.put("content", content.isArray() ? content : Store.JSON.createArrayNode());
        pm.put("time", nextTime(request.store));
        pm.put("read", false);
        pm.putArray("deleted");
        request.store.insert("pm", pm);
        push(request, to, "pm", messageView(request.store, pm, to));
        return pm;
    }

    /** A message as a user sees it (PersonalMessage): "other" the other user, "dir" true when sent. */
    static ObjectNode messageView(Store store, ObjectNode pm, String viewer) {
        boolean sent = pm.path("from").asText().equals(viewer);
        String other = pm.path(sent ? "to" : "from").asText();
        ObjectNode view = Store.record();
        view.put("message", pm.get("id").asText());
        view.put("message_type", pm.path("message_type").asText());
        view.put("other", other);
        view.put("dir", String.valueOf(sent));
        view.put("read", String.valueOf(sent || pm.path("read").asBoolean()));
        view.put("time", pm.path("time").asText());
        view.put("local_time", pm.path("time").asText());
        view.put("enterprise_id", "1");
        view.put("delete", String.valueOf(deletedFor(pm, viewer)));
        view.put("sysflag", pm.path("retracted").asBoolean() ? 4 : 0);
        if (pm.has("feedback")) {
            view.put("feedback", pm.get("feedback").asText());
        }
        view.put("content", pm.get("content"));
        view.put("entity", FriendHandler.userEntity(store, other));
        return view;
    }

    /** PUT .../pm/ID/feedback: the receiver answers a message that asks for it (its "feedback" becomes 2, answered). */
    static Reply feedback(Request request) {
        ObjectNode pm = request.store.get("pm", request.token("pm_id"));
        if (pm == null || !request.userId().equals(pm.path("to").asText())) {
            return Reply.status("4");
        }
        pm.put("feedback", "2");
        pm.put("feedback_time", nextTime(request.store));
        request.store.update(pm);
        return Reply.ok();
    }

    static boolean deletedFor(ObjectNode pm, String user) {
        for (JsonNode id : pm.path("deleted")) {
            if (id.asText().equals(user)) {
                return true;
            }
        }
        return false;
    }

    static void deleteFor(Store store, ObjectNode pm, String user) {
        if (!deletedFor(pm, user)) {
            ((ArrayNode) pm.get("deleted")).add(user);
            store.update(pm);
        }
    }

    /** The user's messages (sent or received), as they see them. */
    static List<ObjectNode> messagesOf(Request request, java.util.function.Predicate<ObjectNode> also) {
        String me = request.userId();
        List<ObjectNode> views = new ArrayList<ObjectNode>();
        for (ObjectNode pm : request.store.list("pm", pm -> (me.equals(pm.path("from").asText())
                || me.equals(pm.path("to").asText())) && also.test(pm))) {
            views.add(messageView(request.store, pm, me));
        }
        return views;
    }

    /**
     * POST .../pm (and .../accost/TYPE/chat): the MessageSent of the body goes to each of its
     * receivers. The RecordIDList answers each receiver with the new message's id and time, or a
     * status 2001 for a user who does not exist.
     */
    static Reply sendMessages(Request request, String type) throws Exception {
        ObjectNode sent = request.json();
        String messageType = request.param("cp", sent.has("type") ? sent.get("type").asText() : type);
        // a snapshot picture (type 67, its item the uploaded file): the receiver sees its blurred
        // preview (the GossipFile's fuzzyUrl) until they ask for the picture
        for (JsonNode item : sent.path("content")) {
            ObjectNode file = request.store.get("file", Store.text(item, "item", ""));
            if ("67".equals(item.path("type").asText()) && file != null) {
                ObjectNode picture = (ObjectNode) Store.JSON.readTree(Store.text(item, "object_data", "{}"));
                picture.put("fuzzyUrl", file.get("url").asText() + "?blur=10");
                ((ObjectNode) item).put("object_data", picture.toString());
            }
        }
        ObjectNode recordIdList = Store.record();
        ArrayNode pairs = recordIdList.putArray("idList");
        for (JsonNode receiver : sent.path("receivers")) {
            ObjectNode pair = pairs.addObject();
            pair.put("relative", receiver.asText());
            if (!FriendHandler.isUser(request.store, receiver.asText())) {
                pair.put("status", "2001");
                continue;
            }
            if (blocked(request.store, receiver.asText(), request.userId())) {
                pair.put("status", "3");
                continue;
            }
            ObjectNode pm = storeMessage(request, request.userId(), receiver.asText(), messageType, sent.path("content"));
            pair.put("server", pm.get("id").asText());
            pair.put("time", pm.get("time").asText());
            pair.put("status", "0");
        }
        return Reply.fields("recordidlist", recordIdList);
    }

    /** GET .../pm/enterprise/1/all: all the user's messages after "after" (the sync). */
    static Reply allMessages(Request request) {
        return Reply.fields("pmessages", page(request, messagesOf(request, pm -> true), "time", "messages"));
    }

    /** GET .../pm/type: the user's messages of "message_type". */
    static Reply messagesOfType(Request request) {
        String type = request.param("message_type", "0");
        return Reply.fields("pmessages", page(request, messagesOf(request,
                pm -> type.equals(pm.path("message_type").asText())), "time", "messages"));
    }

    private static boolean with(ObjectNode pm, String me, String friend) {
        String from = pm.path("from").asText();
        String to = pm.path("to").asText();
        return from.equals(me) && to.equals(friend) || from.equals(friend) && to.equals(me);
    }

    /** GET .../pm/enterprise/1/friend/FRIEND: the conversation with a friend ("message_type", paged). */
    static Reply conversation(Request request) {
        String friend = request.token("friend_id");
        String type = request.param("message_type");
        return Reply.fields("pmessages", page(request, messagesOf(request, pm -> with(pm, request.userId(), friend)
                && (type == null || type.equals(pm.path("message_type").asText()))), "time", "messages"));
    }

    /** PUT .../pm/enterprise/1/friend/FRIEND: what the friend sent up to "before" has been read. */
    static Reply readConversation(Request request) {
        String me = request.userId();
        long before = number(request.param("before"), Long.MAX_VALUE);
        for (ObjectNode pm : request.store.list("pm", pm -> me.equals(pm.path("to").asText())
                && request.token("friend_id").equals(pm.path("from").asText()))) {
            if (number(pm.get("id").asText(), 0) <= before || number(pm.path("time").asText(), 0) <= before) {
                pm.put("read", true);
                request.store.update(pm);
            }
        }
        return Reply.ok();
    }

    /** DELETE .../pm/enterprise/1/friend/FRIEND: the conversation up to "before" is gone for the caller. */
    static Reply deleteConversation(Request request) {
        long before = number(request.param("before"), Long.MAX_VALUE);
        for (ObjectNode pm : request.store.list("pm", pm -> with(pm, request.userId(), request.token("friend_id")))) {
            if (number(pm.path("time").asText(), 0) <= before || number(pm.get("id").asText(), 0) <= before) {
                deleteFor(request.store, pm, request.userId());
            }
        }
        return Reply.ok();
    }

    /** DELETE .../pm/PM: one message is gone for the caller. */
    static Reply deleteMessage(Request request) {
        ObjectNode pm = request.store.get("pm", request.token("pm_id"));
        if (pm == null || !with(pm, request.userId(), pm.path("from").asText().equals(request.userId())
                ? pm.path("to").asText() : pm.path("from").asText())) {
            return Reply.status("1");
        }
        deleteFor(request.store, pm, request.userId());
        return Reply.ok();
    }

    /** DELETE .../pm/enterprise/1/MESSAGE: the sender calls a message back; the receiver is told. */
    static Reply retractMessage(Request request) {
        ObjectNode pm = request.store.get("pm", request.token("message_id"));
        if (pm == null || !request.userId().equals(pm.path("from").asText())) {
            return Reply.status("1");
        }
        pm.put("retracted", true);
        request.store.update(pm);
        ObjectNode view = messageView(request.store, pm, pm.path("to").asText());
        view.put("delete", "true");
        push(request, pm.path("to").asText(), "pm", view);
        return Reply.ok();
    }

    /** PUT .../pm: the RecordIDList's messages ("server") have been read by the caller. */
    static Reply readMessages(Request request) throws Exception {
        for (JsonNode pair : request.json().path("idList")) {
            ObjectNode pm = request.store.get("pm", pair.path("server").asText());
            if (pm != null && request.userId().equals(pm.path("to").asText())) {
                pm.put("read", true);
                request.store.update(pm);
            }
        }
        return Reply.ok();
    }

    /** True when a user has blocked another. */
    static boolean blocked(Store store, String user, String other) {
        return !store.list("block", b -> user.equals(b.path("user_id").asText()) && other.equals(b.path("other_user_id").asText())
                && "0".equals(b.path("disabled").asText())).isEmpty();
    }

    /** POST .../campus/accost/TYPE/OTHER/block: "disabled" 0 blocks the other user, 1 lets them back. */
    static Reply block(Request request) {
        String other = request.token("other_user_id");
        List<ObjectNode> found = request.store.list("block", b -> request.userId().equals(b.path("user_id").asText())
                && other.equals(b.path("other_user_id").asText()));
        ObjectNode block = found.isEmpty() ? Store.record() : found.get(0);
        block.put("user_id", request.userId());
        block.put("other_user_id", other);
        block.put("disabled", request.param("disabled", "0"));
        block.put("update_time", nextTime(request.store));
        if (found.isEmpty()) {
            request.store.insert("block", block);
        } else {
            request.store.update(block);
        }
        return Reply.ok();
    }

    /** GET .../campus/accost/TYPE/blocklist: the user's blocks changed after "after" (AccostBlockUsers). */
    static Reply blockList(Request request) {
        List<ObjectNode> views = new ArrayList<ObjectNode>();
        for (ObjectNode block : request.store.find("block", "user_id", request.userId())) {
            ObjectNode view = Store.copy(block);
            // a block taken back is gone from the app's list
            view.put("disabled", String.valueOf("1".equals(block.path("disabled").asText())));
            views.add(view);
        }
        return Reply.fields("accostBlockUsers", page(request, views, "update_time", "users"));
    }

    /**
     * GET .../campus/accost/TYPE/MESSAGE and .../gossip/snapshot/CHAT: the real picture of a
     * message's snapshot item (type 67, its item the uploaded file), for its receiver; 1 once it
     * was burnt after reading.
     */
    static Reply snapshot(Request request) throws Exception {
        ObjectNode message = request.store.get(request.path.contains("/gossip/") ? "gossip" : "pm", request.token("chatId"));
        if (message == null || message.path("burnt").asBoolean()
                || !request.userId().equals(message.path("to").asText()) && !request.userId().equals(message.path("from").asText())) {
            return Reply.status("1");
        }
        List<JsonNode> items = new ArrayList<JsonNode>();
        for (JsonNode item : message.path("content")) {
            items.add(item);
        }
        items.add(message.path("attach"));
        for (JsonNode item : items) {
            ObjectNode file = request.store.get("file", Store.text(item, "item", Store.text(item, "id", "")));
            if (file != null) {
                return Reply.ok(file.get("url").asText());
            }
        }
        return Reply.status("1");
    }

    /** DELETE .../accost/TYPE/delete/MESSAGE and .../gossip/snapshot/CHAT: the receiver has seen it. */
    static Reply burnSnapshot(Request request) {
        ObjectNode message = request.store.get(request.path.contains("/gossip/") ? "gossip" : "pm", request.token("chatId"));
        if (message == null || !request.userId().equals(message.path("to").asText())) {
            return Reply.status("1");
        }
        message.put("burnt", true);
        request.store.update(message);
        return Reply.ok();
    }

    // ---- anonymous chat (gossip)

    /** The user's anonymous self (GpMember): a name that is not theirs and the avatar they chose. */
    static ObjectNode gossipMemberOf(Request request, String userId) {
        ObjectNode member = request.store.first("gossip_member", "userId", userId);
        if (member == null) {
            member = Store.record();
            member.put("userId", userId);
            member.put("avatar", "");
            ObjectNode user = request.store.get("user", userId);
            member.put("gender", user == null ? 0 : user.path("gender").asInt());
            member.put("anonymous", true);
            member.put("disabled", false);
            request.store.insert("gossip_member", member);
            member.put("name", "Stranger " + anonymousId(member));
            request.store.update(member);
        }
        return member;
    }

    /** The id a stranger goes by in the other's anonymous chat (its GpMember's and GpChat's id): not the user's. */
    static String anonymousId(ObjectNode member) {
        return "g" + member.get("id").asText();
    }

    /** The user behind a stranger's anonymous id that the app names in a route; "" for none. */
    static String userOfStranger(Request request, String anonymousId) {
        ObjectNode member = anonymousId.startsWith("g") ? request.store.get("gossip_member", anonymousId.substring(1)) : null;
        return member == null ? "" : member.path("userId").asText();
    }

    /** The stranger as the other sees them (the match's gpMember): their anonymous self under its anonymous id. */
    static ObjectNode strangerView(Request request, String userId) {
        ObjectNode member = Store.copy(gossipMemberOf(request, userId));
        member.put("userId", anonymousId(member));
        return member;
    }

    static Reply gossipMember(Request request) {
        return Reply.fields("gpMember", gossipMemberOf(request, request.userId()));
    }

    /** PUT .../gossip/member/FILE: the uploaded file becomes the anonymous avatar. */
    static Reply gossipAvatar(Request request) {
        ObjectNode member = gossipMemberOf(request, request.userId());
        ObjectNode file = request.store.get("file", request.token("avatar_id"));
        if (file == null) {
            return Reply.status("1");
        }
        member.put("avatar", file.get("url").asText());
        request.store.update(member);
        return Reply.fields("gpMember", member);
    }

    /**
     * GET .../gossip/match: pairs the caller with another who waits (the answer's gpMember is
     * that stranger); with nobody waiting the caller waits, and the answer is a status other than
     * 0 and 7003, on which the app asks again (its match loader keeps the first answer of status 0
     * and gives it back on every later ask). A user paired by another learns of it on their next ask.
     */
    static synchronized Reply match(Request request) {
        String me = request.userId();
        ObjectNode mine = request.store.first("gossip_wait", "userId", me);
        if (mine != null && mine.has("matched")) {
            request.store.remove("gossip_wait", mine.get("id").asText());
            return Reply.fields("gpMember", strangerView(request, mine.get("matched").asText()));
        }
        List<ObjectNode> waiting = request.store.list("gossip_wait", w -> !me.equals(w.path("userId").asText())
                && !w.has("matched") && !blocked(request.store, w.path("userId").asText(), me) && !blocked(request.store, me, w.path("userId").asText()));
        if (!waiting.isEmpty()) {
            ObjectNode other = waiting.get(0);
            other.put("matched", me);
            request.store.update(other);
            if (mine != null) {
                request.store.remove("gossip_wait", mine.get("id").asText());
            }
            return Reply.fields("gpMember", strangerView(request, other.path("userId").asText()));
        }
        if (mine == null) {
            mine = Store.record();
            mine.put("userId", me);
            request.store.insert("gossip_wait", mine);
        }
        return Reply.status("1");
    }

    static Reply cancelMatch(Request request) {
        ObjectNode mine = request.store.first("gossip_wait", "userId", request.userId());
        if (mine != null) {
            request.store.remove("gossip_wait", mine.get("id").asText());
        }
        return Reply.ok();
    }

    /** An anonymous chat message as a user sees it (GpChat): the other as their anonymous self. */
    static ObjectNode gossipView(Request request, ObjectNode chat, String viewer) {
        boolean sent = viewer.equals(chat.path("from").asText());
        String other = chat.path(sent ? "to" : "from").asText();
        ObjectNode otherMember = gossipMemberOf(request, other);
        ObjectNode view = Store.record();
        view.put("id", chat.get("id").asText());
        view.put("userId", viewer);
        view.put("otherId", anonymousId(otherMember));
        view.put("uAvatar", gossipMemberOf(request, viewer).path("avatar").asText());
        view.put("otherAvatar", otherMember.path("avatar").asText());
        view.put("otherName", otherMember.path("name").asText());
        view.put("read", String.valueOf(sent || chat.path("read").asBoolean()));
        view.put("direction", String.valueOf(sent));
        view.put("time", chat.path("time").asText());
        view.put("local_time", chat.path("time").asText());
        view.put("attach", chat.path("attach"));
        if (chat.has("retreat")) {
            view.put("retreat", chat.get("retreat").asInt());
        }
        view.put("disabled", String.valueOf(deletedFor(chat, viewer)));
        return view;
    }

    /** POST .../gossip/chat/OTHER: the body's GpChat (its attach) to the stranger, pushed to them ("gc"). */
    static Reply sendGossip(Request request) throws Exception {
        String other = userOfStranger(request, request.token("other_id"));
        if (request.store.get("user", other) == null) {
            return Reply.status("2001");
        }
        if (blocked(request.store, other, request.userId())) {
            return Reply.status("3");
        }
        ObjectNode chat = Store.record();
        chat.put("from", request.userId());
        chat.put("to", other);
        chat.put("attach", request.json().path("attach"));
        chat.put("time", nextTime(request.store));
        chat.put("read", false);
        chat.putArray("deleted");
        request.store.insert("gossip", chat);
        push(request, other, "gc", gossipView(request, chat, other));
        return Reply.fields("chat", gossipView(request, chat, request.userId()));
    }

    static List<ObjectNode> gossipsOf(Request request, String other) {
        String me = request.userId();
        return request.store.list("gossip", c -> (me.equals(c.path("from").asText()) || me.equals(c.path("to").asText()))
                && (other == null || other.equals(c.path("from").asText()) || other.equals(c.path("to").asText())));
    }

    /** GET .../gossip/chat: the user's anonymous chat messages after "after" (GpChats). */
    static Reply gossips(Request request) {
        List<ObjectNode> views = new ArrayList<ObjectNode>();
        for (ObjectNode chat : gossipsOf(request, null)) {
            views.add(gossipView(request, chat, request.userId()));
        }
        return Reply.fields("chats", page(request, views, "time", "chats"));
    }

    /** PUT .../gossip/chat/OTHER: what the stranger sent up to "before" has been read. */
    static Reply readGossips(Request request) {
        long before = number(request.param("before"), Long.MAX_VALUE);
        for (ObjectNode chat : gossipsOf(request, userOfStranger(request, request.token("otherId")))) {
            if (request.userId().equals(chat.path("to").asText()) && number(chat.path("time").asText(), 0) <= before) {
                chat.put("read", true);
                request.store.update(chat);
            }
        }
        return Reply.ok();
    }

    /** DELETE .../gossip/chat/CHAT: the sender calls it back ("disabled"), or either side drops it. */
    static Reply deleteGossip(Request request) {
        ObjectNode chat = request.store.get("gossip", request.token("chatId"));
        if (chat == null) {
            return Reply.status("1");
        }
        if (request.userId().equals(chat.path("from").asText())) {
            chat.put("retreat", 1);
            request.store.update(chat);
            push(request, chat.path("to").asText(), "gc", gossipView(request, chat, chat.path("to").asText()));
        } else {
            deleteFor(request.store, chat, request.userId());
        }
        return Reply.ok();
    }

    /** POST .../gossip/chat/OTHER/trick: the latest message with the stranger (GpResponse chat). */
    static Reply latestGossip(Request request) {
        List<ObjectNode> chats = gossipsOf(request, userOfStranger(request, request.token("otherId")));
        return chats.isEmpty() ? Reply.status("1") : Reply.fields("chat", gossipView(request, chats.get(chats.size() - 1), request.userId()));
    }

    /** PUT .../gossip/chat/OTHER/trick/CHAT: the user's answer ("option") to a stranger's message. */
    static Reply answerGossip(Request request) {
        ObjectNode chat = request.store.get("gossip", request.token("chatId"));
        if (chat == null) {
            return Reply.status("1");
        }
        chat.put("option", request.param("option", ""));
        request.store.update(chat);
        push(request, chat.path("from").asText(), "gc", gossipView(request, chat, chat.path("from").asText()));
        return Reply.fields("chat", gossipView(request, chat, request.userId()));
    }

    /** POST/PUT .../gossip/chat/CONVERSATION/avatar: the conversation with both sides' anonymous avatars. */
    static Reply gossipWithAvatars(Request request) {
        List<ObjectNode> chats = gossipsOf(request, userOfStranger(request, request.token("conversationId")));
        if (chats.isEmpty()) {
            return Reply.status("1");
        }
        return Reply.fields("chat", gossipView(request, chats.get(chats.size() - 1), request.userId()));
    }

    /** POST .../gossip/block/OTHER: the stranger may no longer write to the user. */
    static Reply blockGossip(Request request) {
        request.tokens.put("other_user_id", userOfStranger(request, request.token("other_id")));
        request.params.put("disabled", "0");
        return block(request);
    }

    // ---- the user's own emoji (UserEmotion: "fileId", "img", "flag" 1 hidden)

    static ObjectNode storeEmotion(Request request, ObjectNode file) {
        ObjectNode emotion = Store.record();
        emotion.put("user_id", request.userId());
        emotion.put("fileId", file.get("id").asLong());
        emotion.put("img", file.get("url").asText());
        emotion.put("flag", 0);
        emotion.put("time", Long.parseLong(nextTime(request.store)));
        request.store.insert("emotion", emotion);
        return emotion;
    }

    /** GET .../user/emotion: the user's emoji changed after "after". */
    static Reply emotions(Request request) {
        List<ObjectNode> views = new ArrayList<ObjectNode>();
        for (ObjectNode emotion : request.store.find("emotion", "user_id", request.userId())) {
            ObjectNode view = Store.copy(emotion);
            view.put("disabled", String.valueOf(emotion.path("removed").asBoolean()));
            views.add(view);
        }
        return Reply.fields("userEmotionList", page(request, views, "time", "list"));
    }

    /** POST .../user/emotion/FILE: an uploaded picture of the user's becomes one of their emoji. */
    static Reply addEmotion(Request request) {
        ObjectNode file = request.store.get("file", request.token("file_id"));
        if (file == null || !request.userId().equals(file.path("user_id").asText())) {
            return Reply.status("1");
        }
        return Reply.fields("userEmotion", storeEmotion(request, file));
    }

    /** POST .../user/emotion/copy/OWNER/EMOTION: another user's emoji becomes one of the user's too. */
    static Reply copyEmotion(Request request) {
        ObjectNode theirs = request.store.get("emotion", request.token("emotion_id"));
        ObjectNode file = theirs == null ? null : request.store.get("file", theirs.path("fileId").asText());
        if (file == null || !request.token("owner_id").equals(theirs.path("user_id").asText())) {
            return Reply.status("1");
        }
        return Reply.fields("userEmotion", storeEmotion(request, file));
    }

    private static List<ObjectNode> ownEmotions(Request request) throws Exception {
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (JsonNode id : request.json().path("ids")) {
            ObjectNode emotion = request.store.get("emotion", id.asText());
            if (emotion != null && request.userId().equals(emotion.path("user_id").asText())) {
                found.add(emotion);
            }
        }
        return found;
    }

    /** PUT .../user/emotion: the IdList's emoji are removed. */
    static Reply deleteEmotions(Request request) throws Exception {
        for (ObjectNode emotion : ownEmotions(request)) {
            emotion.put("removed", true);
            emotion.put("time", Long.parseLong(nextTime(request.store)));
            request.store.update(emotion);
        }
        return Reply.ok();
    }

    /** PUT .../user/emotion/FLAG: the IdList's emoji are hidden (1) or shown (0); the answer is the time. */
    static Reply flagEmotions(Request request) throws Exception {
        String time = nextTime(request.store);
        for (ObjectNode emotion : ownEmotions(request)) {
            emotion.put("flag", (int) number(request.token("flag"), 0));
            emotion.put("time", Long.parseLong(time));
            request.store.update(emotion);
        }
        return Reply.ok(time);
    }

    // ---- notices

    /**
     * Stores a notice (Notice: "type", "object_data" the JSON of what it is about) for a user,
     * from another, and pushes it to them.
     */
    static ObjectNode storeNotice(Request request, String to, String type, JsonNode about) {
        ObjectNode notice = Store.record();
        ObjectNode from = FriendHandler.userEntity(request.store, request.userId());
        notice.put("to", to);
        notice.put("type", type);
        notice.put("object_data", about.toString());
        notice.put("enterprise_id", "1");
        notice.put("time", nextTime(request.store));
        notice.put("read", false);
        notice.put("user_id", request.userId());
        notice.put("user_name", from.get("name").asText());
        notice.put("avatar", from.get("avatar").asText());
        request.store.insert("notice", notice);
        push(request, to, "nt", noticeView(notice));
        return notice;
    }

    static ObjectNode noticeView(ObjectNode notice) {
        ObjectNode view = Store.copy(notice);
        view.remove("to");
        view.put("read", String.valueOf(notice.path("read").asBoolean()));
        view.put("disabled", String.valueOf(notice.path("removed").asBoolean()));
        return view;
    }

    /**
     * GET .../notice: the user's notices of a kind ("type": 0 all, 1 system, 2 group 10-50, 3 the
     * sight notices 300), paged by time.
     */
    static Reply notices(Request request) {
        String me = request.userId();
        int kind = request.intParam("type", 0);
        List<ObjectNode> views = new ArrayList<ObjectNode>();
        for (ObjectNode notice : request.store.list("notice", n -> me.equals(n.path("to").asText()))) {
            int type = notice.path("type").asInt();
            if (kind == 0 || kind == 1 && type == 0 || kind == 2 && type >= 10 && type < 50 || kind == 3 && type == 300) {
                views.add(noticeView(notice));
            }
        }
        return Reply.fields("notices", page(request, views, "time", "notices"));
    }

    /** PUT .../notice: the Notices of the body are done with (removed). */
    static Reply removeNotices(Request request) throws Exception {
        for (JsonNode sent : request.json().path("notices")) {
            ObjectNode notice = request.store.get("notice", sent.path("id").asText());
            if (notice != null && request.userId().equals(notice.path("to").asText())) {
                notice.put("removed", true);
                notice.put("read", true);
                request.store.update(notice);
            }
        }
        return Reply.ok();
    }

    /** PUT .../notice/read and .../notice/all: the user's notices (of "type", if given) are read. */
    static Reply readNotices(Request request) {
        for (ObjectNode notice : request.store.find("notice", "to", request.userId())) {
            if (request.param("type") == null || request.param("type").equals(notice.path("type").asText())) {
                notice.put("read", true);
                request.store.update(notice);
            }
        }
        return Reply.ok();
    }

    // ---- chat rooms

    static List<ObjectNode> roomMembers(Store store, String roomId) {
        return store.list("room_member", m -> roomId.equals(m.path("owner").asText()) && !m.path("disabled").asBoolean());
    }

    static ObjectNode roomMember(Store store, String roomId, String userId) {
        List<ObjectNode> found = store.list("room_member", m -> roomId.equals(m.path("owner").asText())
                && userId.equals(m.path("uId").asText()));
        return found.isEmpty() ? null : found.get(0);
    }

    static boolean inRoom(Store store, String roomId, String userId) {
        ObjectNode member = roomMember(store, roomId, userId);
        return member != null && !member.path("disabled").asBoolean();
    }

    /** Adds (or brings back) a member; tells the new member of the room. */
    static void addMember(Request request, ObjectNode room, String userId, String nick) {
        ObjectNode member = roomMember(request.store, room.get("id").asText(), userId);
        if (member == null) {
            member = Store.record();
            member.put("owner", room.get("id").asLong());
            member.put("uId", userId);
            member.put("time", Long.parseLong(nextTime(request.store)));
            request.store.insert("room_member", member);
        }
        member.put("disabled", false);
        if (nick != null) {
            member.put("nick", nick);
        }
        member.put("update", Long.parseLong(nextTime(request.store)));
        request.store.update(member);
        touchRoom(request, room);
    }

    static void touchRoom(Request request, ObjectNode room) {
        room.put("update_time", nextTime(request.store));
        request.store.update(room);
    }

    /** A chat room as the app reads it (Group): its manager, members counted. */
    static ObjectNode roomView(Store store, ObjectNode room, String viewer) {
        ObjectNode group = Store.copy(room);
        group.put("member_count", String.valueOf(roomMembers(store, room.get("id").asText()).size()));
        group.put("manager", FriendHandler.userEntity(store, room.path("owner_id").asText()));
        group.put("disabled", String.valueOf(!inRoom(store, room.get("id").asText(), viewer)));
        group.put("receiveMsg", 1);
        return group;
    }

    /** Tells each member how the room stands ("cr"). */
    static void pushRoom(Request request, ObjectNode room) {
        for (ObjectNode member : request.store.find("room_member", "owner", room.get("id").asText())) {
            if (!member.path("uId").asText().equals(request.userId())) {
                push(request, member.path("uId").asText(), "cr", roomView(request.store, room, member.path("uId").asText()));
            }
        }
    }

    static ObjectNode roomOf(Request request) {
        return request.store.get("room", request.token("group_id"));
    }

    /** GET .../chatroom: the user's chat rooms changed after "after". */
    static Reply rooms(Request request) {
        List<ObjectNode> views = new ArrayList<ObjectNode>();
        for (ObjectNode member : request.store.find("room_member", "uId", request.userId())) {
            ObjectNode room = request.store.get("room", member.path("owner").asText());
            if (room != null) {
                views.add(roomView(request.store, room, request.userId()));
            }
        }
        return Reply.fields("groups", page(request, views, "update_time", "groups"));
    }

    /** POST .../chatroom/new: the IdList of the body and the caller make a new room (tempGroup). */
    static Reply newRoom(Request request) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (JsonNode id : request.json().path("ids")) {
            if (!FriendHandler.isUser(request.store, id.asText())) {
                return Reply.status("2001");
            }
            ids.add(id.asText());
        }
        ObjectNode room = Store.record();
        room.put("owner_id", request.userId());
        room.put("user_id", request.userId());
        room.put("time", nextTime(request.store));
        room.put("enterprise_id", "1");
        room.put("qrcode", UUID.randomUUID().toString().replace("-", ""));
        request.store.insert("room", room);
        List<String> names = new ArrayList<String>();
        names.add(FriendHandler.userEntity(request.store, request.userId()).get("name").asText());
        addMember(request, room, request.userId(), null);
        for (String id : ids) {
            addMember(request, room, id, null);
            names.add(FriendHandler.userEntity(request.store, id).get("name").asText());
        }
        room.put("name", String.join(",", names));
        touchRoom(request, room);
        pushRoom(request, room);
        return Reply.fields("tempGroup", roomView(request.store, room, request.userId()));
    }

    /** POST .../chatroom/ROOM/invite (and /members): a member brings in the IdList's users. */
    static Reply addRoomMembers(Request request) throws Exception {
        ObjectNode room = roomOf(request);
        if (room == null || !inRoom(request.store, room.get("id").asText(), request.userId())) {
            return Reply.status("1");
        }
        ObjectNode recordIdList = Store.record();
        ArrayNode pairs = recordIdList.putArray("idList");
        for (JsonNode id : request.json().path("ids")) {
            ObjectNode pair = pairs.addObject();
            pair.put("relative", id.asText());
            if (FriendHandler.isUser(request.store, id.asText())) {
                addMember(request, room, id.asText(), null);
                pair.put("server", roomMember(request.store, room.get("id").asText(), id.asText()).get("id").asText());
                pair.put("status", "0");
            } else {
                pair.put("status", "2001");
            }
        }
        pushRoom(request, room);
        return Reply.fields("recordidlist", recordIdList);
    }

    /** POST .../chatroom/ROOM/remove: the manager takes the IdList's users out. */
    static Reply removeRoomMembers(Request request) throws Exception {
        ObjectNode room = roomOf(request);
        if (room == null || !request.userId().equals(room.path("owner_id").asText())) {
            return Reply.status("1");
        }
        for (JsonNode id : request.json().path("ids")) {
            leave(request, room, id.asText());
        }
        pushRoom(request, room);
        return Reply.ok();
    }

    private static void leave(Request request, ObjectNode room, String userId) {
        ObjectNode member = roomMember(request.store, room.get("id").asText(), userId);
        if (member != null) {
            member.put("disabled", true);
            member.put("update", Long.parseLong(nextTime(request.store)));
            request.store.update(member);
            touchRoom(request, room);
        }
    }

    /** POST .../chatroom/ROOM/quit */
    static Reply quitRoom(Request request) {
        ObjectNode room = roomOf(request);
        if (room == null) {
            return Reply.status("1");
        }
        leave(request, room, request.userId());
        pushRoom(request, room);
        return Reply.ok();
    }

    /** POST .../chatroom/ROOM/join: the caller joins, "name" their nick in the room. */
    static Reply joinRoom(Request request) {
        ObjectNode room = roomOf(request);
        if (room == null) {
            return Reply.status("1");
        }
        addMember(request, room, request.userId(), request.param("name"));
        pushRoom(request, room);
        return Reply.ok();
    }

    /** POST .../chatroom/ROOM/name: a member renames the room. */
    static Reply renameRoom(Request request) {
        ObjectNode room = roomOf(request);
        if (room == null || !inRoom(request.store, room.get("id").asText(), request.userId())) {
            return Reply.status("1");
        }
        room.put("name", request.param("name", room.path("name").asText()));
        touchRoom(request, room);
        pushRoom(request, room);
        return Reply.ok();
    }

    /**
     * GET .../chatroom/qrcode/CODE: the room a QR code shows (ChatRoomInfo, "ownerId" the room as
     * the messages name it), before joining; 2 when there is none.
     */
    static Reply roomByCode(Request request) {
        ObjectNode room = request.store.first("room", "qrcode", request.token("qrcode"));
        if (room == null) {
            return Reply.status("2");
        }
        ObjectNode info = Store.record();
        String id = room.get("id").asText();
        info.put("id", id);
        info.put("ownerId", id);
        info.put("name", room.path("name").asText());
        info.put("qrCode", room.path("qrcode").asText());
        info.put("isMember", inRoom(request.store, id, request.userId()));
        List<ObjectNode> entities = new ArrayList<ObjectNode>();
        for (ObjectNode member : roomMembers(request.store, id)) {
            entities.add(FriendHandler.userEntity(request.store, member.path("uId").asText()));
        }
        info.put("memberCount", String.valueOf(entities.size()));
        info.put("entitys", Store.array(entities));
        return Reply.fields("chatRoomInfo", info);
    }

    /**
     * POST .../chatroom/qrcode/CODE/qualification: the caller joins the room of the QR code
     * (ActConfirmAddChatRoom); 2 when there is none, 104 for a member already.
     */
    static Reply joinByCode(Request request) {
        ObjectNode room = request.store.first("room", "qrcode", request.token("qrcode"));
        if (room == null) {
            return Reply.status("2");
        }
        if (inRoom(request.store, room.get("id").asText(), request.userId())) {
            return Reply.status("104");
        }
        addMember(request, room, request.userId(), null);
        pushRoom(request, room);
        return Reply.ok();
    }

    /**
     * POST .../group/tempspace/member: for each ChatMemberId of the body (a room and the time it
     * knows members up to), the room's members changed since (ChatRoomMembers).
     */
    static Reply roomMembers(Request request) throws Exception {
        List<ObjectNode> changed = new ArrayList<ObjectNode>();
        for (JsonNode asked : request.json().path("list")) {
            String roomId = asked.path("ownerId").asText();
            if (!inRoom(request.store, roomId, request.userId())) {
                continue;
            }
            long since = asked.path("time").asLong(0);
            for (ObjectNode member : request.store.find("room_member", "owner", roomId)) {
                if (member.path("update").asLong() > since) {
                    ObjectNode view = Store.copy(member);
                    ObjectNode entity = FriendHandler.userEntity(request.store, member.path("uId").asText());
                    view.put("name", entity.get("name").asText());
                    view.put("avatar", entity.get("avatar").asText());
                    if (!view.has("nick")) {
                        view.put("nick", entity.get("name").asText());
                    }
                    changed.add(view);
                }
            }
        }
        ObjectNode members = Store.record();
        members.put("list", Store.array(changed));
        return Reply.fields("chatRoomMembers", members);
    }

    /** A chat room message as the app reads it (ChatRoomMessage). */
    static ObjectNode roomMessageView(Store store, ObjectNode message) {
        ObjectNode view = Store.copy(message);
        ObjectNode entity = FriendHandler.userEntity(store, message.path("userId").asText());
        view.put("userName", entity.get("name").asText());
        view.put("avatar", entity.get("avatar").asText());
        ObjectNode member = roomMember(store, message.path("ownerId").asText(), message.path("userId").asText());
        view.put("nickName", member != null ? Store.text(member, "nick", entity.get("name").asText()) : entity.get("name").asText());
        return view;
    }

    /**
     * POST .../group/tempspace/ROOM: a member's message (its mContents) to the room; the others
     * get it pushed ("crm"), the sender the stored copy.
     */
    static Reply sendRoomMessage(Request request) throws Exception {
        ObjectNode room = roomOf(request);
        if (room == null || !inRoom(request.store, room.get("id").asText(), request.userId())) {
            return Reply.status("1");
        }
        return Reply.fields("chatRoomMessage", storeRoomMessage(request, room, request.json().path("mContents")));
    }

    /** Stores the asker's message to a room and pushes it to the other members; the answer is its view. */
    static ObjectNode storeRoomMessage(Request request, ObjectNode room, JsonNode contents) {
        ObjectNode message = Store.record();
        message.put("ownerId", room.get("id").asLong());
        message.put("userId", request.userId());
        message.put("time", Long.parseLong(nextTime(request.store)));
        message.put("local_time", message.get("time").asLong());
        message.put("status", 0);
        message.put("mContents", contents);
        request.store.insert("room_message", message);
        message.put("id", message.get("id").asLong());
        request.store.update(message);
        touchRoom(request, room);
        ObjectNode view = roomMessageView(request.store, message);
        for (ObjectNode member : roomMembers(request.store, room.get("id").asText())) {
            if (!member.path("uId").asText().equals(request.userId())) {
                push(request, member.path("uId").asText(), "crm", view);
            }
        }
        return view;
    }

    /** GET .../group/tempspace: the messages of the user's rooms after "after" (ChatRoomMessages). */
    static Reply roomMessages(Request request) {
        List<ObjectNode> views = new ArrayList<ObjectNode>();
        for (ObjectNode message : request.store.list("room_message",
                m -> inRoom(request.store, m.path("ownerId").asText(), request.userId()))) {
            views.add(roomMessageView(request.store, message));
        }
        return Reply.fields("chatRoomMessages", page(request, views, "time", "messages"));
    }

    /** DELETE .../group/tempspace/ROOM/MESSAGE: the sender calls a message back. */
    static Reply retractRoomMessage(Request request) {
        ObjectNode message = request.store.get("room_message", request.token("message_id"));
        if (message == null || !request.userId().equals(message.path("userId").asText())) {
            return Reply.status("1");
        }
        message.put("disabled", 1);
        request.store.update(message);
        for (ObjectNode member : roomMembers(request.store, message.path("ownerId").asText())) {
            push(request, member.path("uId").asText(), "crm", roomMessageView(request.store, message));
        }
        return Reply.ok();
    }
}
