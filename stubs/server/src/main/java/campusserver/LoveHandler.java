package campusserver;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * First-sight love, the classmates tab's dating: a user's dating profile ("lover": the photos the
 * user uploads), the profiles of the others (the other gender, newest first), a user's love or
 * pass on another ("love" records: both loving each other is a match, state 3; a love is a sight
 * notice, type 300, to the one loved) and the loves a user received; the personality tags
 * ("personality_tag" of the seed, by type) that a user picks.
 */
public class LoveHandler implements Handler {

    /** FirstSightLover.state: not judged, loved, passed, loved by both. */
    static final int NEW = 0;
    static final int LOVE = 1;
    static final int BOTH = 3;
    /** No dating profile (str_love_not_exist), the asker has no photo (str_befor_love_without_photo). */
    static final String NO_PROFILE = "2";
    static final String NO_PHOTO = "8001";

    @Override
    public void register(Routes routes) {
        routes.get("/#user_id#/campus/love/new", LoveHandler::lovers);
        routes.get("/#user_id#/campus/recommend/lover", LoveHandler::lovers);
        routes.get("/#user_id#/campus/love/user", LoveHandler::lover);
        routes.post("/#user_id#/campus/love/upload", LoveHandler::upload);
        routes.post("/#user_id#/campus/love", LoveHandler::judge);
        routes.get("/#user_id#/campus/love/notice", LoveHandler::loves);
        routes.get("/#user_id#/campus/student/label/list/#type#", LoveHandler::tags);
        routes.post("/#user_id#/campus/student/label", LoveHandler::pickTags);
        routes.get("/#user_id#/campus/student/#other_user_id#/labels", LoveHandler::userTags);
    }

    private static ObjectNode profileOf(Store store, String userId) {
        ObjectNode lover = store.first("lover", "user_id", userId);
        return lover != null && lover.path("photos").size() > 0 ? lover : null;
    }

    private static ObjectNode judgement(Store store, String from, String to) {
        List<ObjectNode> found = store.list("love", l -> from.equals(l.path("user_id").asText())
                && to.equals(l.path("other_id").asText()));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The state of the asker toward another: 0 not judged, 1 loved, 2 passed, 3 loved by both. */
    private static int stateOf(Store store, String me, String other) {
        ObjectNode mine = judgement(store, me, other);
        ObjectNode theirs = judgement(store, other, me);
        int state = mine == null ? NEW : mine.path("state").asInt();
        return state == LOVE && theirs != null && theirs.path("state").asInt() == LOVE ? BOTH : state;
    }

    /** FirstSightLover: the profile's user as a card, with the asker's state toward them. */
    static ObjectNode loverAnswer(Request request, ObjectNode lover) {
        String userId = lover.get("user_id").asText();
        ObjectNode student = request.store.first("student", "user_id", userId);
        ObjectNode card = FriendHandler.userEntity(request.store, userId);
        card.remove("id");
        card.put("userId", userId);
        card.put("gender", student == null ? "0" : Store.text(student, "gender", "0"));
        card.put("schoolName", student == null ? "" : Store.text(student, "school", ""));
        card.put("groupId", student == null ? 0 : student.path("school_group_id").asLong());
        card.put("cityId", student == null ? 0 : student.path("birth_city_id").asLong());
        if (student != null && student.has("birthday")) {
            card.put("birthday", student.get("birthday").asText());
        }
        // a user who registered this week has the card's "new" tag
        ObjectNode user = request.store.get("user", userId);
        long registered = user == null ? 0 : ChatHandler.number(user.path("time").asText(), 0);
        card.put("newFlag", System.currentTimeMillis() - registered < 7 * 24 * 3600 * 1000L ? 1 : 0);
        int state = stateOf(request.store, request.userId(), userId);
        card.put("state", state);
        card.put("recommend", lover.path("recommend").asInt());
        // the videos of a profile show to its owner and a match
        card.put("viewFlag", userId.equals(request.userId()) || state == BOTH ? 1 : 0);
        card.put("online", String.valueOf(request.server.online(userId)));
        card.put("photos", lover.get("photos"));
        return card;
    }

    /** FirstSightLovers of the cards; state 1 when the asker has a photo of their own. */
    private static Reply loversReply(Request request, List<ObjectNode> cards, boolean all) {
        ObjectNode lovers = Store.record();
        lovers.put("users", Store.array(cards));
        lovers.put("all", String.valueOf(all));
        lovers.put("state", profileOf(request.store, request.userId()) != null ? 1 : 0);
        lovers.put("recommend", request.intParam("recommend", 0));
        return Reply.fields("lovers", lovers);
    }

    /**
     * GET love/new (and recommend/lover): the other users' profiles, of the other gender when the
     * asker's ("gender") is known, of the school "groupId" when the guide asks with one; page
     * "index" of "limit".
     */
    static Reply lovers(Request request) {
        String me = request.userId();
        String gender = request.param("gender", "0");
        String school = request.path.endsWith("/lover") ? request.param("groupId", "0") : "0";
        List<ObjectNode> cards = new ArrayList<ObjectNode>();
        for (ObjectNode lover : request.store.list("lover", l -> !me.equals(l.path("user_id").asText())
                && l.path("photos").size() > 0)) {
            ObjectNode card = loverAnswer(request, lover);
            if (("0".equals(gender) || !gender.equals(card.get("gender").asText()))
                    && ("0".equals(school) || school.equals(card.get("groupId").asText()))) {
                cards.add(0, card);
            }
        }
        int limit = request.intParam("limit", 12);
        int from = Math.min(request.intParam("index", 0) * limit, cards.size());
        int to = Math.min(from + limit, cards.size());
        return loversReply(request, cards.subList(from, to), to == cards.size());
    }

    /** GET love/user: the profile of "otherId" (status 2 when they have none). */
    static Reply lover(Request request) {
        ObjectNode lover = profileOf(request.store, request.param("otherId", ""));
        return lover == null ? Reply.status(NO_PROFILE) : Reply.fields("lover", loverAnswer(request, lover));
    }

    /** POST love/upload: the body's FirstSightLover holds the user's photos (and recommend flag). */
    static Reply upload(Request request) throws Exception {
        ObjectNode sent = request.json();
        synchronized (request.store) {
            ObjectNode lover = request.store.first("lover", "user_id", request.userId());
            if (lover == null) {
                lover = Store.record();
                lover.put("user_id", request.userId());
                request.store.insert("lover", lover);
            }
            lover.put("photos", sent.path("photos").isArray() ? sent.get("photos") : Store.JSON.createArrayNode());
            lover.put("recommend", sent.path("recommend").asInt());
            lover.put("time", System.currentTimeMillis());
            request.store.update(lover);
        }
        return Reply.ok();
    }

    /**
     * POST love: the asker loves (state 1) or passes (2) "otherId"; only one with a photo may. The
     * answer is the other's card with the state reached (3, a match, when both love) and the
     * asker's photo state in "flag"; the one loved gets a sight notice.
     */
    static Reply judge(Request request) {
        String other = request.param("otherId", "");
        ObjectNode lover = profileOf(request.store, other);
        if (lover == null || other.equals(request.userId())) {
            return Reply.status("4");
        }
        if (profileOf(request.store, request.userId()) == null) {
            return Reply.status(NO_PHOTO);
        }
        int state = request.intParam("state", LOVE);
        ObjectNode mine = judgement(request.store, request.userId(), other);
        if (mine == null) {
            mine = Store.record();
            mine.put("user_id", request.userId());
            mine.put("other_id", other);
            request.store.insert("love", mine);
        }
        mine.put("state", state);
        mine.put("time", System.currentTimeMillis());
        request.store.update(mine);
        if (state == LOVE) {
            ChatHandler.storeNotice(request, other, "300", Store.record());
        }
        ObjectNode card = loverAnswer(request, lover);
        card.put("flag", 1);
        return Reply.fields("lover", card);
    }

    /**
     * GET love/notice: who loved the asker, newest first, the love's id as the card's noticeId;
     * "before" (a love id, kept) pages down.
     */
    static Reply loves(Request request) {
        String me = request.userId();
        long before = ChatHandler.number(request.param("before"), Long.MAX_VALUE);
        List<ObjectNode> cards = new ArrayList<ObjectNode>();
        for (ObjectNode love : request.store.list("love", l -> me.equals(l.path("other_id").asText())
                && l.path("state").asInt() == LOVE && l.get("id").asLong() <= before)) {
            ObjectNode lover = profileOf(request.store, love.get("user_id").asText());
            if (lover != null) {
                ObjectNode card = loverAnswer(request, lover);
                card.put("noticeId", love.get("id").asText());
                cards.add(0, card);
            }
        }
        int limit = request.intParam("limit", 12);
        return loversReply(request, cards.subList(0, Math.min(limit, cards.size())), cards.size() <= limit);
    }

    // personality tags

    private static ArrayNode picked(Request request, String userId) {
        ObjectNode picks = request.store.first("tag_pick", "user_id", userId);
        return picks == null ? Store.JSON.createArrayNode() : (ArrayNode) picks.get("ids");
    }

    private static Reply tagList(Request request, List<ObjectNode> tags, ArrayNode picked) {
        ObjectNode list = Store.record();
        ArrayNode items = list.putArray("list");
        for (ObjectNode tag : tags) {
            boolean chosen = false;
            for (JsonNode id : picked) {
                chosen |= id.asText().equals(tag.get("id").asText());
            }
            ObjectNode item = items.addObject();
            item.put("id", tag.get("id").asText());
            item.put("name", tag.path("name").asText());
            item.put("state", chosen ? "1" : "0");
        }
        return Reply.fields("userLabelList", list);
    }

    /** GET label/list/TYPE: the tags of the type (0 teachers', 1 students'), the asker's picked. */
    static Reply tags(Request request) {
        return tagList(request, request.store.find("personality_tag", "type", request.token("type")),
                picked(request, request.userId()));
    }

    /** POST label: the body's IdList is the asker's tags now. */
    static Reply pickTags(Request request) throws Exception {
        ArrayNode ids = Store.JSON.createArrayNode();
        for (JsonNode id : request.json().path("ids")) {
            if (request.store.get("personality_tag", id.asText()) != null) {
                ids.add(id.asText());
            }
        }
        synchronized (request.store) {
            ObjectNode picks = request.store.first("tag_pick", "user_id", request.userId());
            if (picks == null) {
                picks = Store.record();
                picks.put("user_id", request.userId());
                request.store.insert("tag_pick", picks);
            }
            picks.put("ids", ids);
            request.store.update(picks);
        }
        return Reply.ok();
    }

    /** GET STUDENT/labels: the tags that another user picked. */
    static Reply userTags(Request request) {
        ArrayNode picked = picked(request, request.token("other_user_id"));
        List<ObjectNode> tags = new ArrayList<ObjectNode>();
        for (JsonNode id : picked) {
            ObjectNode tag = request.store.get("personality_tag", id.asText());
            if (tag != null) {
                tags.add(tag);
            }
        }
        return tagList(request, tags, picked);
    }
}
