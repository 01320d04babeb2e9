package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Live video: a user applies to be a host (the application waits for the operator, who sets
 * "verified" on the "anchor" record), a host opens a room now or for later, viewers read the room
 * list and a room, chat and send gifts in it (a gift costs the sender's gold and is the host's
 * takings), and the host ends the live; a host keeps pictures as room covers (each waits for the
 * operator's review, state 0 once passed). The stream itself goes through the app's streaming
 * stand-in: the room only names its addresses on this server.
 */
public class LiveHandler implements Handler {

    /** AnchorInfo.state: no room open, a room live, a room booked for later. */
    static final int NO_ROOM = 0;
    static final int LIVE = 1;
    static final int BOOKED = 2;
    /** VideoRoom.state of an ended room (its replay at historyUrl). */
    static final int ENDED = 4;

    @Override
    public void register(Routes routes) {
        routes.post("/#user_id#/videoanchor/apply", LiveHandler::apply);
        routes.get("/#user_id#/videoanchor/state", LiveHandler::state);
        routes.get("/#user_id#/videoanchor/desc", LiveHandler::myInfo);
        routes.get("/#user_id#/videoanchor/cover", LiveHandler::covers);
        routes.post("/#user_id#/videoanchor/cover/add", LiveHandler::addCovers);
        routes.delete("/#user_id#/videoanchor/cover", LiveHandler::deleteCover);
        routes.get("/#user_id#/video/desc/#other_id#", LiveHandler::otherAnchor);
        // the app sends the create request with its #room_id# unfilled: the path ends there
        routes.post("/#user_id#/videoroom/#room_id#", LiveHandler::openRoom);
        routes.get("/#user_id#/videoroom/#room_id#/desc", LiveHandler::room);
        routes.get("/#user_id#/video/list", LiveHandler::rooms);
        routes.get("/#user_id#/video/key", LiveHandler::search);
        routes.get("/#user_id#/video/recom", LiveHandler::rooms);
        routes.put("/#user_id#/videoanchor/end", LiveHandler::end);
        // a chat line is posted with a body to the chat path, which a GET reads by floor
        routes.post("/#user_id#/videoroom/#room_id#/chat", LiveHandler::chat);
        routes.get("/#user_id#/videoroom/#room_id#/chat", LiveHandler::chats);
        routes.get("/#user_id#/videoroom/#room_id#/userlist", LiveHandler::viewers);
        routes.get("/#user_id#/video/gift", LiveHandler::gifts);
        routes.open("GET", "/gifts/#gift_id#/picture", LiveHandler::giftPicture);
        routes.post("/#user_id#/videouser/#anchor_id#/#state#", LiveHandler::follow);
        routes.get("/#user_id#/videouser/favor", LiveHandler::followed);
        routes.post("/#user_id#/videouser/batchfavor", LiveHandler::followAll);
        routes.get("/#user_id#/videouser/fans", LiveHandler::fans);
        routes.get("/#user_id#/videoanchor/rewardrank", LiveHandler::rewardRank);
        routes.post("/#user_id#/videoroom/#room_id#/praise", LiveHandler::praise);
        routes.get("/#user_id#/video/history", LiveHandler::history);
        routes.post("/#user_id#/videoanchor/#room_id#", LiveHandler::cancelBooking);
        routes.get("/#user_id#/video/advert", LiveHandler::adverts);
        routes.get("/#user_id#/video/notice", LiveHandler::notice);
        routes.get("/#user_id#/campus/sharecount/key/info/video", LiveHandler::shareInfo);
        routes.post("/#user_id#/videoroom/#room_id#/share", LiveHandler::share);
        routes.post("/#user_id#/videocomplain", LiveHandler::complain);
    }

    /** POST videocomplain: a complaint of the room "roomId" (ComplainBean: the types' ids, pictures) for the operator. */
    static Reply complain(Request request) throws Exception {
        ObjectNode sent = request.json();
        if (request.store.get("live_room", request.param("roomId", "")) == null || sent.path("type_id").asText().isEmpty()) {
            return Reply.status("1");
        }
        ObjectNode complaint = Store.record();
        complaint.put("user_id", request.userId());
        complaint.put("room_id", request.param("roomId"));
        complaint.put("type_id", sent.path("type_id").asText());
        complaint.put("contents", sent.path("contents"));
        complaint.put("time", System.currentTimeMillis());
        request.store.insert("video_complaint", complaint);
        return Reply.ok();
    }

    static ObjectNode anchorOf(Store store, String userId) {
        return store.first("anchor", "user_id", userId);
    }

    /** POST apply: the AnchorApplyInfo of the body (photos and a video) waits for the operator. */
    static Reply apply(Request request) throws Exception {
        ObjectNode sent = request.json();
        if (sent.path("passportContent").size() == 0) {
            return Reply.status("1");
        }
        ObjectNode anchor = anchorOf(request.store, request.userId());
        if (anchor != null && anchor.path("verified").asBoolean()) {
            return Reply.status("6");
        }
        boolean first = anchor == null;
        if (first) {
            anchor = Store.record();
            anchor.put("user_id", request.userId());
            anchor.put("state", NO_ROOM);
            anchor.put("verified", false);
        }
        anchor.put("application", sent);
        anchor.put("applied", System.currentTimeMillis());
        if (first) {
            request.store.insert("anchor", anchor);
        } else {
            request.store.update(anchor);
        }
        CampusServer.log("live host application of user " + request.userId() + " waits for the operator");
        return Reply.ok();
    }

    /** AnchorInfo of a host: its state, last room, followers, takings and the user's gold. */
    static ObjectNode anchorInfo(Store store, ObjectNode anchor) {
        String userId = anchor.get("user_id").asText();
        ObjectNode wallet = StoreHandler.wallet(store, userId);
        ObjectNode info = Store.record();
        info.put("id", anchor.get("id").asInt());
        info.put("state", anchor.path("state").asInt());
        info.put("type", anchor.path("verified").asBoolean() ? 0 : 3);
        if (anchor.has("lastRoomId")) {
            info.put("lastRoomId", anchor.get("lastRoomId").asLong());
        }
        int takings = 0;
        for (ObjectNode room : store.find("live_room", "user_id", userId)) {
            takings += room.path("gold").asInt();
        }
        info.put("moneyReceive", takings);
        // the gold of the gifts the user sent, and the user's followers and followed hosts (the host card's counts)
        int sent = 0;
        for (ObjectNode line : store.find("live_chat", "user_id", userId)) {
            sent += line.path("total").asInt();
        }
        info.put("moneySent", sent);
        info.put("followerCount", store.count("live_follow", "anchor_id", userId));
        info.put("favorCount", store.count("live_follow", "user_id", userId));
        info.put("goldCoin", wallet.path("gold").asInt());
        info.put("cloudCoin", 0);
        info.put("hisCount", store.list("live_room", r -> userId.equals(r.path("user_id").asText())
                && r.path("state").asInt() == ENDED).size());
        info.put("user", StoreHandler.userInfo(store, userId));
        return info;
    }

    /** GET state: 93008 before an application, 93005 while it waits, else the host's AnchorInfo. */
    static Reply state(Request request) {
        ObjectNode anchor = anchorOf(request.store, request.userId());
        if (anchor == null) {
            return Reply.status("93008");
        }
        if (!anchor.path("verified").asBoolean()) {
            return Reply.status("93005");
        }
        return Reply.fields("anchorInfo", anchorInfo(request.store, anchor));
    }

    /** GET desc: the user's AnchorInfo, a host or not (its gold; type 1 before applying). */
    static Reply myInfo(Request request) {
        ObjectNode anchor = anchorOf(request.store, request.userId());
        if (anchor != null) {
            return Reply.fields("anchorInfo", anchorInfo(request.store, anchor));
        }
        ObjectNode none = Store.record();
        none.put("user_id", request.userId());
        none.put("id", "0");
        ObjectNode info = anchorInfo(request.store, none);
        info.put("type", 1);
        return Reply.fields("anchorInfo", info);
    }

    /** AnchorCoverObj of the host's covers ("anchor_cover" records; the operator reviews each, state 0 once passed). */
    private static Reply coverList(List<ObjectNode> covers) {
        ObjectNode list = Store.record();
        list.put("list", Store.array(covers));
        return Reply.fields("anchorCoverObj", list);
    }

    /** GET videoanchor/cover: the caller's covers. */
    static Reply covers(Request request) {
        return coverList(request.store.find("anchor_cover", "userId", request.userId()));
    }

    /** POST videoanchor/cover/add: the caller's uploaded pictures (IdList "ids") become covers waiting for review (state 1). */
    static Reply addCovers(Request request) throws Exception {
        List<ObjectNode> added = new ArrayList<ObjectNode>();
        for (JsonNode id : request.json().path("ids")) {
            ObjectNode file = request.store.get("file", id.asText());
            if (file != null && request.userId().equals(file.path("user_id").asText())) {
                ObjectNode cover = Store.record();
                cover.put("userId", request.userId());
                cover.put("fileId", id.asLong());
                cover.put("imgUrl", file.get("url").asText());
                cover.put("state", 1);
                cover.put("updateTime", System.currentTimeMillis());
                added.add(request.store.insert("anchor_cover", cover));
            }
        }
        return coverList(added);
    }

    /** DELETE videoanchor/cover: the caller's cover "id" is removed. */
    static Reply deleteCover(Request request) {
        ObjectNode cover = request.store.get("anchor_cover", request.param("id"));
        if (cover != null && request.userId().equals(cover.path("userId").asText())) {
            request.store.remove("anchor_cover", cover.get("id").asText());
        }
        return Reply.ok();
    }

    static Reply otherAnchor(Request request) {
        ObjectNode anchor = anchorOf(request.store, request.token("other_id"));
        return anchor == null ? Reply.status("4") : Reply.fields("anchorInfo", anchorInfo(request.store, anchor));
    }

    /** VideoRoom as the app reads it: the host, the room's content, its counts and addresses. */
    static ObjectNode roomAnswer(Request request, ObjectNode room) {
        ObjectNode answer = Store.record();
        String id = room.get("id").asText();
        answer.put("id", Long.parseLong(id));
        answer.put("state", room.path("state").asInt());
        answer.put("user", StoreHandler.userInfo(request.store, room.get("user_id").asText()));
        answer.put("content", room.path("content"));
        answer.put("startTime", room.path("startTime").asLong());
        if (room.has("endTime")) {
            answer.put("endTime", room.get("endTime").asLong());
        }
        answer.put("pNum", viewersOf(request.store, id).size());
        answer.put("totalGift", room.path("gifts").asInt());
        answer.put("anchorMoney", String.valueOf(room.path("gold").asInt()));
        // the streaming stand-in's addresses on this server
        String stream = "rtmp://" + request.host + "/live/" + id;
        answer.put("url", stream);
        answer.put("medUrl", stream);
        answer.put("lowUrl", stream);
        answer.put("historyUrl", request.baseUrl() + "/live/" + id + ".m3u8");
        answer.put("token", room.path("token").asText());
        answer.put("qrcode", request.baseUrl() + "/live/" + id);
        answer.put("messageId", room.path("messageId").asLong());
        // 1 when the asking user follows the host
        String host = room.get("user_id").asText();
        answer.put("favorState", request.store.list("live_follow", f -> request.userId().equals(f.path("user_id").asText())
                && host.equals(f.path("anchor_id").asText())).isEmpty() ? 0 : 1);
        return answer;
    }

    private static String titleOf(JsonNode content) {
        for (JsonNode part : content) {
            if ("12".equals(part.path("type").asText())) {
                return part.path("message").asText();
            }
        }
        return "";
    }

    /**
     * POST videoroom: a verified host opens a room (state 1, now) or books one (state 2, its
     * startTime); the body's content holds the title and the cover's upload.
     */
    static Reply openRoom(Request request) throws Exception {
        ObjectNode anchor = anchorOf(request.store, request.userId());
        if (anchor == null || !anchor.path("verified").asBoolean()) {
            return Reply.status("93006");
        }
        ObjectNode sent = request.json();
        int state = sent.path("state").asInt(LIVE);
        long startTime = sent.path("startTime").asLong(System.currentTimeMillis());
        if (state == BOOKED && startTime <= System.currentTimeMillis()) {
            return Reply.status("93007");
        }
        if (titleOf(sent.path("content")).isEmpty()) {
            return Reply.status("1");
        }
        for (JsonNode item : sent.path("content")) {
            // a cover named by its file id (type 7) is kept as that file, as a room's answer carries it
            ObjectNode file = "7".equals(item.path("type").asText()) && item.path("item").isTextual() && !item.path("object_data").isTextual()
                    ? request.store.get("file", item.get("item").asText()) : null;
            if (file != null) {
                ObjectNode syncFile = Store.record();
                syncFile.put("file_id", file.get("id").asText());
                syncFile.put("type", "3");
                syncFile.put("uri", file.path("url").asText());
                ((ObjectNode) item).put("object_data", syncFile.toString());
            }
        }
        ObjectNode room = Store.record();
        room.put("user_id", request.userId());
        room.put("state", state == BOOKED ? BOOKED : LIVE);
        room.put("content", sent.path("content"));
        room.put("startTime", state == BOOKED ? startTime : System.currentTimeMillis());
        room.put("token", java.util.UUID.randomUUID().toString().replace("-", ""));
        room.put("gold", 0);
        room.put("gifts", 0);
        request.store.insert("live_room", room);
        // the room's post in the host's space (message type 6401, the room its type 73 item): the message its shares name
        ObjectNode live = Store.record();
        live.put("message_type", "6401");
        live.putObject("content").putArray("content").add(liveItem(request, room));
        room.put("messageId", SpaceHandler.storePost(request, live, false, 0).get("id").asText());
        request.store.update(room);
        anchor.put("state", room.get("state").asInt());
        anchor.put("lastRoomId", room.get("id").asText());
        request.store.update(anchor);
        return Reply.fields("videoRoom", roomAnswer(request, room));
    }

    static Reply room(Request request) {
        ObjectNode room = request.store.get("live_room", request.token("room_id"));
        return room == null ? Reply.status("93002") : Reply.fields("videoRoom", roomAnswer(request, room));
    }

    /**
     * GET .../campus/sharecount/key/info/video: what a share of the room shows (ShareInfo), the
     * room named by its "key" (the room's qrcode, this server's address of the room).
     */
    static Reply shareInfo(Request request) {
        String key = request.param("key", "");
        ObjectNode room = request.store.get("live_room", key.substring(key.lastIndexOf('/') + 1));
        if (room == null || !key.equals(request.baseUrl() + "/live/" + room.get("id").asText())) {
            return Reply.status("93002");
        }
        ObjectNode host = StoreHandler.userInfo(request.store, room.get("user_id").asText());
        ObjectNode info = Store.record();
        info.put("key", key);
        info.put("title", titleOf(room.path("content")));
        info.put("desc", Store.text(host, "name", ""));
        info.put("link", key);
        info.put("image", Store.text(host, "avatar", ""));
        return Reply.fields("shareInfo", info);
    }

    /** A room as a content item (type 73): its id, and what its card shows (LiveContent). */
    static ObjectNode liveItem(Request request, ObjectNode room) {
        ObjectNode host = StoreHandler.userInfo(request.store, room.get("user_id").asText());
        ObjectNode card = Store.record();
        card.put("icon", Store.text(host, "avatar", ""));
        card.put("name", Store.text(host, "name", ""));
        card.put("title", titleOf(room.path("content")));
        card.put("desc", Store.text(host, "name", ""));
        ObjectNode item = Store.record();
        item.put("type", "73");
        item.put("item", room.get("id").asText());
        item.put("object_data", card.toString());
        return item;
    }

    /**
     * POST videoroom/ROOM/share: the room's card goes to the chat of each of the body's receivers
     * (ShareUsers), with the link (type 59) that opens the room's page; pushed to both.
     */
    static Reply share(Request request) throws Exception {
        ObjectNode room = request.store.get("live_room", request.token("room_id"));
        if (room == null) {
            return Reply.status("93002");
        }
        ArrayNode card = Store.JSON.createArrayNode();
        card.add(liveItem(request, room));
        ObjectNode link = card.addObject();
        link.put("type", "59");
        link.put("message", "{\"open_class\":\"com.teltano.loochadroid.live.appui.ActCampusLivePre\",\"param\":{\"room_id\":" + room.get("id").asText() + "}}");
        for (JsonNode receiver : request.json().path("receivers")) {
            if (FriendHandler.isUser(request.store, receiver.asText())) {
                ObjectNode pm = ChatHandler.storeMessage(request, request.userId(), receiver.asText(), "0", card);
                ChatHandler.push(request, request.userId(), "pm", ChatHandler.messageView(request.store, pm, request.userId()));
            }
        }
        return Reply.ok();
    }

    /** A page of rooms ("index" the last id seen, "limit"), newest first; "before" true on the last page. */
    private static Reply roomPage(Request request, List<ObjectNode> rooms) {
        java.util.Collections.reverse(rooms);
        String from = request.param("index", "0");
        if (!from.matches("\\d+")) {
            // a page after the last one (the app sends the missing cursor as "null")
            rooms.clear();
            from = "0";
        }
        long index = Long.parseLong(from);
        int limit = request.intParam("limit", 10);
        List<ObjectNode> page = new ArrayList<ObjectNode>();
        boolean more = false;
        for (ObjectNode room : rooms) {
            if (index > 0 && room.get("id").asLong() >= index) {
                continue;
            }
            if (page.size() == limit) {
                more = true;
                break;
            }
            page.add(roomAnswer(request, room));
        }
        ObjectNode list = Store.record();
        list.put("list", Store.array(page));
        list.put("after", page.isEmpty() ? String.valueOf(index) : page.get(page.size() - 1).get("id").asText());
        list.put("before", String.valueOf(!more));
        // the past lives page by index and all
        list.put("index", list.get("after").asText());
        list.put("all", String.valueOf(!more));
        return Reply.fields("videoRoomObj", list);
    }

    /** GET list: the rooms live now and the booked ones (type 1 only live, 2 only booked). */
    static Reply rooms(Request request) {
        int type = request.intParam("type", 0);
        return roomPage(request, request.store.list("live_room", room -> {
            int state = room.path("state").asInt();
            return state != ENDED && (type != LIVE && type != BOOKED || state == type);
        }));
    }

    /** GET key: the rooms whose title or host name holds the "keyWord" param. */
    static Reply search(Request request) {
        String key = request.param("keyWord", "").toLowerCase();
        return roomPage(request, request.store.list("live_room", room -> room.path("state").asInt() != ENDED
                && (titleOf(room.path("content")).toLowerCase().contains(key) || StoreHandler.userInfo(request.store,
                room.get("user_id").asText()).path("name").asText().toLowerCase().contains(key))));
    }

    /** PUT end: the host's room ("roomId") ends; the answer is its takings (AnchorSalary). */
    static Reply end(Request request) {
        ObjectNode room = request.store.get("live_room", request.param("roomId"));
        if (room == null || !request.userId().equals(room.get("user_id").asText())) {
            return Reply.status("93002");
        }
        if (room.path("state").asInt() != ENDED) {
            room.put("state", ENDED);
            room.put("endTime", System.currentTimeMillis());
            request.store.update(room);
            ObjectNode anchor = anchorOf(request.store, request.userId());
            anchor.put("state", NO_ROOM);
            request.store.update(anchor);
        }
        ObjectNode salary = Store.record();
        salary.put("count", String.valueOf(viewersOf(request.store, room.get("id").asText()).size()));
        salary.put("money", String.valueOf(room.path("gold").asInt()));
        return Reply.fields("anchorSalary", salary);
    }

    /** The ids of the users who entered or spoke in the room, first come first. */
    static Set<String> viewersOf(Store store, String roomId) {
        Set<String> viewers = new LinkedHashSet<String>();
        for (ObjectNode chat : store.find("live_chat", "room_id", roomId)) {
            viewers.add(chat.get("user_id").asText());
        }
        return viewers;
    }

    /**
     * POST chat: a line, an entry or a gift (a giftId, its price in "total" gold) in a live room;
     * it gets the room's next floor. A gift needs the sender's gold (93017 without it) and a gift
     * of the seed's "live_gift" (93016).
     */
    static Reply chat(Request request) throws Exception {
        ObjectNode room = request.store.get("live_room", request.token("room_id"));
        if (room == null || room.path("state").asInt() != LIVE) {
            return Reply.status("93002");
        }
        ObjectNode sent = request.json();
        ObjectNode chat = Store.record();
        chat.put("room_id", room.get("id").asText());
        chat.put("user_id", request.userId());
        chat.put("message", Store.text(sent, "message", ""));
        chat.put("type", Store.text(sent, "type", "0"));
        chat.put("time", System.currentTimeMillis());
        ObjectNode reply = Store.record();
        if (Store.text(sent, "giftId", null) != null) {
            ObjectNode gift = request.store.get("live_gift", sent.get("giftId").asText());
            if (gift == null) {
                return Reply.status("93016");
            }
            int count = Math.max(1, sent.path("num").asInt(1));
            int price = gift.path("gold").asInt() * count;
            ObjectNode wallet = StoreHandler.wallet(request.store, request.userId());
            if (wallet.path("gold").asInt() < price) {
                return Reply.status("93017");
            }
            wallet.put("gold", wallet.path("gold").asInt() - price);
            request.store.update(wallet);
            room.put("gold", room.path("gold").asInt() + price);
            room.put("gifts", room.path("gifts").asInt() + count);
            request.store.update(room);
            chat.put("giftId", gift.get("id").asText());
            chat.put("giftName", gift.path("name").asText());
            chat.put("num", String.valueOf(count));
            chat.put("total", String.valueOf(price));
            reply.put("anchorMoney", String.valueOf(room.get("gold").asInt()));
        }
        chat.put("floor", request.store.count("live_chat", "room_id", room.get("id").asText()) + 1);
        request.store.insert("live_chat", chat);
        reply.putAll(chatAnswer(request.store, chat));
        return Reply.fields("videoChat", reply);
    }

    static ObjectNode chatAnswer(Store store, ObjectNode chat) {
        ObjectNode answer = Store.record();
        for (String field : new String[]{"message", "type", "giftId", "giftName", "num", "total"}) {
            if (chat.has(field)) {
                answer.put(field, chat.get(field).asText());
            }
        }
        answer.put("floor", chat.get("floor").asText());
        answer.put("user", StoreHandler.userInfo(store, chat.get("user_id").asText()));
        return answer;
    }

    /**
     * GET chat: the lines above the "floor" param ("limit" of them; from floor 0 the newest),
     * the floor reached, the room's viewers and whether it is still live (vState 0).
     */
    static Reply chats(Request request) {
        ObjectNode room = request.store.get("live_room", request.token("room_id"));
        if (room == null) {
            return Reply.status("93002");
        }
        long floor = Long.parseLong(request.param("floor", "0"));
        int limit = request.intParam("limit", 10);
        List<ObjectNode> lines = request.store.list("live_chat", chat -> room.get("id").asText()
                .equals(chat.path("room_id").asText()) && chat.path("floor").asLong() > floor);
        if (floor <= 0 && lines.size() > limit) {
            lines = lines.subList(lines.size() - limit, lines.size());
        } else if (lines.size() > limit) {
            lines = lines.subList(0, limit);
        }
        ObjectNode answer = Store.record();
        ArrayNode list = answer.putArray("list");
        for (ObjectNode line : lines) {
            list.add(chatAnswer(request.store, line));
        }
        answer.put("floor", lines.isEmpty() ? String.valueOf(Math.max(floor, 0))
                : lines.get(lines.size() - 1).get("floor").asText());
        Set<String> viewers = viewersOf(request.store, room.get("id").asText());
        answer.put("pNum", viewers.size());
        answer.put("vState", room.path("state").asInt() == LIVE ? 0 : 1);
        ArrayNode users = answer.putArray("users");
        for (String viewer : viewers) {
            users.add(StoreHandler.userInfo(request.store, viewer));
        }
        return Reply.fields("videoChatFloor", answer);
    }

    /** GET userlist: the room's viewers, "limit" from "index" on. */
    static Reply viewers(Request request) {
        List<String> viewers = new ArrayList<String>(viewersOf(request.store, request.token("room_id")));
        int from = Math.min(request.intParam("index", 0), viewers.size());
        int to = Math.min(from + request.intParam("limit", 10), viewers.size());
        ObjectNode answer = Store.record();
        ArrayNode list = answer.putArray("list");
        for (String viewer : viewers.subList(from, to)) {
            ObjectNode user = list.addObject();
            ObjectNode info = StoreHandler.userInfo(request.store, viewer);
            user.put("id", viewer);
            user.put("user", info);
            user.put("name", info.path("name").asText());
            user.put("avatar", info.path("avatar").asText());
        }
        answer.put("pNum", viewers.size());
        answer.put("index", String.valueOf(to));
        answer.put("all", String.valueOf(to >= viewers.size()));
        return Reply.fields("videoRoomRealTimeUser", answer);
    }

    /**
     * GET gift: the operator's live gifts ("live_gift" records: name, gold, credit, url) changed
     * after the "time" param; the answer's time is the newest change.
     */
    static Reply gifts(Request request) {
        long after = Long.parseLong(request.param("time", "0"));
        long newest = after;
        ArrayNode list = Store.JSON.createArrayNode();
        for (ObjectNode gift : request.store.list("live_gift", g -> g.path("time").asLong() > after)) {
            ObjectNode copy = Store.copy(gift);
            copy.put("id", gift.get("id").asLong());
            // the picture the app loads is on this server for the operator's paths
            String url = Store.text(gift, "url", "");
            copy.put("url", url.startsWith("/") ? request.baseUrl() + url : url);
            list.add(copy);
            newest = Math.max(newest, gift.path("time").asLong());
        }
        ObjectNode answer = Store.record();
        answer.put("list", list);
        answer.put("time", String.valueOf(newest));
        return Reply.fields("videoGiftList", answer);
    }

    /** GET a gift's picture: a placeholder, one solid square in a colour of its own. */
    static Reply giftPicture(Request request) throws Exception {
        ObjectNode gift = request.store.get("live_gift", request.token("gift_id"));
        if (gift == null) {
            return Reply.http(404);
        }
        return square(gift.get("id").asInt(), 32);
    }

    /** A PNG of one solid square, SIZE px, in the colour of the record's id. */
    static Reply square(int id, int size) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D pen = image.createGraphics();
        pen.setColor(java.awt.Color.getHSBColor(id * 0.3f, 0.7f, 0.9f));
        pen.fillRect(0, 0, size, size);
        pen.dispose();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", bytes);
        return Reply.bytes("image/png", bytes.toByteArray());
    }

    /** GET video/advert: the live tab's adverts ("live_advert", AdvertInfoes) changed after "time". */
    static Reply adverts(Request request) {
        long after = Long.parseLong(request.param("time", "0"));
        ObjectNode infoes = Store.record();
        infoes.put("infos", Store.array(request.store.list("live_advert", a -> a.path("time").asLong() > after)));
        infoes.put("time", String.valueOf(MiscHandler.newest(request, "live_advert", "time")));
        return Reply.fields("advertInfoes", infoes);
    }

    /** GET video/notice: the operator's newest notice ("live_notice": the hosts' and the viewers' words) when newer than "time". */
    static Reply notice(Request request) {
        long after = Long.parseLong(request.param("time", "0"));
        List<ObjectNode> notices = request.store.list("live_notice", n -> n.path("time").asLong() > after);
        return notices.isEmpty() ? Reply.ok() : Reply.fields("videoNotice", notices.get(notices.size() - 1));
    }

    /** POST: state 1 follows the host, 0 stops following. */
    static Reply follow(Request request) {
        String host = request.token("anchor_id");
        if (anchorOf(request.store, host) == null) {
            return Reply.status("4");
        }
        List<ObjectNode> following = request.store.list("live_follow", f -> request.userId().equals(f.path("user_id")
                .asText()) && host.equals(f.path("anchor_id").asText()));
        if ("1".equals(request.token("state")) && following.isEmpty()) {
            ObjectNode follow = Store.record();
            follow.put("user_id", request.userId());
            follow.put("anchor_id", host);
            request.store.insert("live_follow", follow);
        } else if ("0".equals(request.token("state"))) {
            for (ObjectNode follow : following) {
                request.store.remove("live_follow", follow.get("id").asText());
            }
        }
        return Reply.ok();
    }

    /** POST batchfavor: the user follows each host of the body's IdList (the guide's livers), once. */
    static Reply followAll(Request request) throws Exception {
        for (org.codehaus.jackson.JsonNode id : request.json().path("ids")) {
            String host = id.asText();
            if (anchorOf(request.store, host) != null && request.store.list("live_follow", f -> request.userId()
                    .equals(f.path("user_id").asText()) && host.equals(f.path("anchor_id").asText())).isEmpty()) {
                ObjectNode follow = Store.record();
                follow.put("user_id", request.userId());
                follow.put("anchor_id", host);
                request.store.insert("live_follow", follow);
            }
        }
        return Reply.ok();
    }

    /** A VideoFavorInfoList page ("index" the first, "limit" of them; all "true" on the last). */
    private static Reply favorPage(Request request, List<ObjectNode> infos) {
        int from = Math.min(request.intParam("index", 0), infos.size());
        int to = Math.min(from + request.intParam("limit", 24), infos.size());
        ObjectNode list = Store.record();
        list.put("list", Store.array(infos.subList(from, to)));
        list.put("index", String.valueOf(to));
        list.put("all", String.valueOf(to >= infos.size()));
        return Reply.fields("videoFavorInfoList", list);
    }

    /** GET favor: the hosts the user follows, with their state and last room. */
    static Reply followed(Request request) {
        List<ObjectNode> infos = new ArrayList<ObjectNode>();
        for (ObjectNode follow : request.store.find("live_follow", "user_id", request.userId())) {
            String host = follow.get("anchor_id").asText();
            ObjectNode anchor = anchorOf(request.store, host);
            ObjectNode info = Store.record();
            info.put("id", follow.get("id").asText());
            info.put("otherUser", StoreHandler.userInfo(request.store, host));
            info.put("userId", Long.parseLong(host));
            info.put("state", anchor.path("state").asInt());
            if (anchor.has("lastRoomId")) {
                info.put("lastRoomId", anchor.get("lastRoomId").asLong());
                info.put("pNum", viewersOf(request.store, anchor.get("lastRoomId").asText()).size());
            }
            info.put("attentState", request.store.count("live_follow", "anchor_id", host));
            infos.add(info);
        }
        return favorPage(request, infos);
    }

    /** GET fans: the users who follow the user. */
    static Reply fans(Request request) {
        List<ObjectNode> infos = new ArrayList<ObjectNode>();
        for (ObjectNode follow : request.store.find("live_follow", "anchor_id", request.userId())) {
            ObjectNode info = Store.record();
            info.put("id", follow.get("id").asText());
            info.put("user", StoreHandler.userInfo(request.store, follow.get("user_id").asText()));
            info.put("otherUser", StoreHandler.userInfo(request.store, request.userId()));
            info.put("userId", Long.parseLong(follow.get("user_id").asText()));
            info.put("state", 1);
            infos.add(info);
        }
        return favorPage(request, infos);
    }

    /** GET rewardrank: who gave the host ("otherId") the most gold, most first. */
    static Reply rewardRank(Request request) {
        String host = request.param("otherId", request.userId());
        java.util.Map<String, Integer> given = new java.util.LinkedHashMap<String, Integer>();
        for (ObjectNode room : request.store.find("live_room", "user_id", host)) {
            for (ObjectNode chat : request.store.find("live_chat", "room_id", room.get("id").asText())) {
                if (chat.has("total")) {
                    given.merge(chat.get("user_id").asText(), chat.get("total").asInt(), Integer::sum);
                }
            }
        }
        List<String> givers = new ArrayList<String>(given.keySet());
        givers.sort((a, b) -> given.get(b) - given.get(a));
        int from = Math.min(request.intParam("index", 0), givers.size());
        int to = Math.min(from + request.intParam("limit", 10), givers.size());
        ObjectNode list = Store.record();
        ArrayNode rewards = list.putArray("rewards");
        for (String giver : givers.subList(from, to)) {
            ObjectNode info = StoreHandler.userInfo(request.store, giver);
            ObjectNode reward = rewards.addObject();
            reward.put("id", giver);
            reward.put("name", info.path("name").asText());
            reward.put("avatar", info.path("avatar").asText());
            reward.put("money", String.valueOf(given.get(giver)));
        }
        list.put("index", String.valueOf(to));
        list.put("all", String.valueOf(to >= givers.size()));
        return Reply.fields("rewardlist", list);
    }

    /** POST praise: "num" likes given to a room, signed with the user's mobile; the answer is the count. */
    static Reply praise(Request request) {
        ObjectNode room = request.store.get("live_room", request.token("room_id"));
        if (room == null) {
            return Reply.status("93002");
        }
        String signed = request.user.path("mobile").asText() + room.get("id").asText() + request.param("num", "0")
                + request.param("time", "");
        if (!WalletHandler.md5(signed).equals(request.param("sign"))) {
            return Reply.status("1");
        }
        room.put("praises", room.path("praises").asInt() + Math.max(0, request.intParam("num", 0)));
        request.store.update(room);
        return Reply.ok(String.valueOf(room.get("praises").asInt()));
    }

    /** GET history: the ended rooms of a host ("otherId"), newest first. */
    static Reply history(Request request) {
        String host = request.param("otherId", request.userId());
        return roomPage(request, request.store.list("live_room", room -> host.equals(room.path("user_id").asText())
                && room.path("state").asInt() == ENDED));
    }

    /** POST videoanchor/ROOM: the host gives up a booked room. */
    static Reply cancelBooking(Request request) {
        ObjectNode room = request.store.get("live_room", request.token("room_id"));
        if (room == null || !request.userId().equals(room.path("user_id").asText()) || room.path("state").asInt() != BOOKED) {
            return Reply.status("93002");
        }
        request.store.remove("live_room", room.get("id").asText());
        ObjectNode anchor = anchorOf(request.store, request.userId());
        anchor.put("state", NO_ROOM);
        request.store.update(anchor);
        return Reply.ok();
    }
}
