package campusserver;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The system admin's moderation (the app's admin server, its address admin_server_address): for a
 * user whose stored "admin_flag" an operator set to hold bit 1 (store.json's or seed.json's user
 * record), the routes act on the store; anyone else gets status 448 (not an admin). Deleting a
 * post or comment removes it; a ban from posting ("post_until", time in ms) answers the user's
 * posts and comments 23 (muted); a suspended or deleted account ("login_until", "deleted") and a
 * forbidden device (a "forbidden_device" record of the device id the user last logged in with) are
 * answered 410 at login; the flags that the lists read are set on the post (top, hot, home, tag,
 * recommend, top_video, hot_page); the host's live room ends, or goes on the home page with its
 * picture.
 */
public class AdminHandler implements Handler {

    static final String ADMIN = "/#user_id#/campus/admin/#other_user_id#";

    @Override
    public void register(Routes routes) {
        routes.delete(ADMIN + "/myspace/#space_owner_id#/#message_id#", admin(AdminHandler::deletePost));
        routes.delete(ADMIN + "/myspace/#space_owner_id#/#message_id#/#comment_id#", admin(AdminHandler::deleteComment));
        routes.post(ADMIN + "/myspace/#space_owner_id#/#message_id#/hot", admin(request -> setPost(request, "hot_page", request.param("hot", "0"))));
        routes.post(ADMIN + "/post", admin(request -> forbid(request, "post_until")));
        routes.post(ADMIN + "/silence/#messageId#", admin(request -> forbid(request, "post_until")));
        routes.post(ADMIN + "/forbid/#message_id#", admin(request -> forbid(request, "1".equals(request.param("flag")) ? "login_until" : "post_until")));
        routes.delete(ADMIN + "/device", admin(AdminHandler::forbidDevice));
        routes.delete(ADMIN, admin(AdminHandler::deleteUser));
        routes.get("/#user_id#/campus/admin/#student_id#/student", admin(AccountHandler::student));
        routes.put(ADMIN + "/say/top/#classify_id#/#message_id#", admin(request -> setPost(request, "top", request.param("top", "0"))));
        routes.put(ADMIN + "/say/hot/#classify_id#/#message_id#", admin(request -> setPost(request, "hot", request.param("hot", "0"))));
        routes.delete(ADMIN + "/say/stick/#classify_id#/#message_id#", admin(request -> setPost(request, "top", "0")));
        routes.post(ADMIN + "/say/home/#classify_id#/#message_id#", admin(request -> setPost(request, "home", "true")));
        routes.put(ADMIN + "/say/type/#classify_id#/#message_id#/#type#", admin(request -> setPost(request, "tag", request.token("classify_id"))));
        routes.put(ADMIN + "/recommend/add/#message_id#/#type#", admin(request -> setPost(request, "recommend", "1")));
        routes.put(ADMIN + "/recommend/remove/#message_id#/#type#", admin(request -> setPost(request, "recommend", "0")));
        routes.put(ADMIN + "/video/top/#message_id#", admin(request -> setPost(request, "top_video", request.param("top", "0"))));
        routes.post("/#user_id#/campus/admin/#other_id#/video", admin(AdminHandler::closeRoom));
        routes.post("/#user_id#/campus/admin/#other_id#/video/#room_id#/gif", admin(AdminHandler::roomPicture));
        routes.put("/#user_id#/campus/admin/#other_id#/video/#room_id#/gif/#file_id#", admin(AdminHandler::roomToHome));
    }

    /** Bit 1 of the stored admin_flag, as the app's LoochaCookie.isSystemAdmin reads the login's. */
    static boolean isAdmin(ObjectNode user) {
        try {
            return (Integer.parseInt(Store.text(user, "admin_flag", "0")) & 1) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static Routes.Action admin(Routes.Action action) {
        return request -> isAdmin(request.user) ? action.handle(request) : Reply.status("448");
    }

    /** Whether the user is banned from posting now (status 23 for the posting routes). */
    static boolean muted(Request request) {
        return request.user.path("post_until").asLong() > System.currentTimeMillis();
    }

    /** Whether the login is refused: a deleted or suspended account, or a forbidden device. */
    static boolean refused(Request request) {
        return request.user.path("deleted").asBoolean() || request.user.path("login_until").asLong() > System.currentTimeMillis()
                || request.store.first("forbidden_device", "did", request.param("did", "")) != null;
    }

    static Reply deletePost(Request request) {
        ObjectNode post = request.store.get("post", request.token("message_id"));
        if (post == null) {
            return Reply.status("1");
        }
        if ("1".equals(request.param("flag"))) {
            post.put("home", false);
            request.store.update(post);
        } else {
            SpaceHandler.removePost(request, post.get("id").asText());
        }
        return Reply.ok();
    }

    static Reply deleteComment(Request request) {
        if (request.store.get("comment", request.token("comment_id")) == null) {
            return Reply.status("1");
        }
        request.store.remove("comment", request.token("comment_id"));
        return Reply.ok();
    }

    /** Sets a flag that the lists read on the post; status 2 when it is gone. */
    static Reply setPost(Request request, String field, String value) {
        ObjectNode post = request.store.get("post", request.token("message_id"));
        if (post == null) {
            return Reply.status("2");
        }
        if (value.matches("-?\\d+")) {
            post.put(field, Long.parseLong(value));
        } else {
            post.put(field, value);
        }
        request.store.update(post);
        return Reply.ok();
    }

    /** The user (other_user_id) is banned until now + "time" ms (12 hours when none is sent). */
    static Reply forbid(Request request, String field) {
        ObjectNode user = request.store.get("user", request.token("other_user_id"));
        if (user == null) {
            return Reply.status("450");
        }
        long time = Long.parseLong(request.param("time", String.valueOf(12 * 3600 * 1000L)));
        user.put(field, System.currentTimeMillis() + time);
        request.store.update(user);
        return Reply.ok();
    }

    /** The device the user last logged in with (its device id) is refused at every login. */
    static Reply forbidDevice(Request request) {
        ObjectNode user = request.store.get("user", request.token("other_user_id"));
        if (user == null) {
            return Reply.status("450");
        }
        ObjectNode device = Store.record();
        device.put("did", Store.text(user, "did", ""));
        device.put("user_id", user.get("id").asText());
        request.store.insert("forbidden_device", device);
        return Reply.ok();
    }

    static Reply deleteUser(Request request) {
        ObjectNode user = request.store.get("user", request.token("other_user_id"));
        if (user == null || user.path("deleted").asBoolean()) {
            return Reply.status("450");
        }
        user.put("deleted", true);
        request.store.update(user);
        return Reply.ok();
    }

    /** POST .../admin/HOST/video: the host's live room ends. */
    static Reply closeRoom(Request request) {
        for (ObjectNode room : request.store.find("live_room", "user_id", request.token("other_id"))) {
            if (room.path("state").asInt() != LiveHandler.ENDED) {
                room.put("state", LiveHandler.ENDED);
                room.put("endTime", System.currentTimeMillis());
                request.store.update(room);
                ObjectNode anchor = LiveHandler.anchorOf(request.store, request.token("other_id"));
                anchor.put("state", LiveHandler.NO_ROOM);
                request.store.update(anchor);
            }
        }
        return Reply.ok();
    }

    /** The host's room on line now, or null. */
    private static ObjectNode liveRoom(Request request) {
        ObjectNode room = request.store.get("live_room", request.token("room_id"));
        return room != null && request.token("other_id").equals(room.path("user_id").asText())
                && room.path("state").asInt() == LiveHandler.LIVE ? room : null;
    }

    /**
     * POST .../video/ROOM/gif: the picture that puts the room on the home page (PhotoSimpleInfo),
     * its cover's file (the stream's frames stay with the streaming stand-in); 93013 when the room
     * is not on line.
     */
    static Reply roomPicture(Request request) {
        ObjectNode room = liveRoom(request);
        if (room == null) {
            return Reply.status("93013");
        }
        for (JsonNode item : room.path("content")) {
            JsonNode file = SpaceHandler.file(item);
            if (file != null && file.has("file_id")) {
                ObjectNode photo = Store.record();
                photo.put("id", file.get("file_id").asText());
                photo.put("src", file.path("uri").asText());
                return Reply.fields("photoSimpleInfo", photo);
            }
        }
        return Reply.status("1");
    }

    /** PUT .../video/ROOM/gif/FILE: the room's post goes on the home page, the picture its first photo. */
    static Reply roomToHome(Request request) {
        ObjectNode room = liveRoom(request);
        ObjectNode file = request.store.get("file", request.token("file_id"));
        ObjectNode post = room == null ? null : request.store.get("post", room.path("messageId").asText());
        if (post == null || file == null) {
            return Reply.status(room == null ? "93013" : "1");
        }
        ObjectNode photo = Store.record();
        photo.put("file_id", file.get("id").asText());
        photo.put("type", "3");
        photo.put("uri", file.path("url").asText());
        ObjectNode item = ((ArrayNode) post.get("content")).insertObject(0);
        item.put("type", "7");
        item.put("object_data", photo.toString());
        post.put("home", true);
        request.store.update(post);
        return Reply.ok();
    }
}
