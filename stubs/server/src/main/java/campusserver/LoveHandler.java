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
 * ("personality_tag" of the seed, by type) that a user picks; the rush pair (candidates offered
 * for a while, the pairs a user asks for, counted by status); the secret crush ("crush" records:
 * the one crushed learns only how many crush on them, until spending credit unlocks one).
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
        routes.get("/#user_id#/campus/recommend/task/#task_id#", LoveHandler::tasks);
        routes.post("/#user_id#/campus/pair/#other_user_id#", LoveHandler::rushPair);
        routes.post("/#user_id#/campus/relation/#care_user_id#", LoveHandler::crush);
        routes.delete("/#user_id#/campus/relation/#relation_id#", LoveHandler::uncrush);
        routes.get("/#user_id#/campus/relation/new/active", LoveHandler::crushes);
        routes.get("/#user_id#/campus/relation/#other_user_id#/new", LoveHandler::crushesUnlocked);
        routes.get("/#user_id#/campus/relation/unlock/sum", LoveHandler::crushesLocked);
        routes.put("/#user_id#/campus/relation/unlock", LoveHandler::unlockCrush);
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
     * GET love/new (and recommend/lover): the other users' profiles that the asker has not loved or
     * passed yet, of the other gender when the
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
            if (card.get("state").asInt() == NEW && ("0".equals(gender) || !gender.equals(card.get("gender").asText()))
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

    // rush pair: the candidates a user may pair with (the "rush" record: their ids, chosen at
    // "time"), and the pairs ("pair" records: user_id asked other_id)

    /** How long one set of candidates stays; a refresh before that costs the credit of action 1005. */
    static final long RUSH_PERIOD = 30 * 60 * 1000L;
    static final int RUSH_SIZE = 6;

    private static ObjectNode pairOf(Store store, String from, String to) {
        List<ObjectNode> found = store.list("pair", p -> from.equals(p.path("user_id").asText())
                && to.equals(p.path("other_id").asText()));
        return found.isEmpty() ? null : found.get(0);
    }

    /** A pair as the asker sees it: -1 none, 0 asked by one side, 1 asked by both, 2 complete (friends). */
    static int pairStatus(Store store, String me, String other) {
        boolean mine = pairOf(store, me, other) != null;
        boolean theirs = pairOf(store, other, me) != null;
        if (!mine && !theirs) {
            return -1;
        }
        return FriendHandler.areFriends(store, me, other) ? 2 : mine && theirs ? 1 : 0;
    }

    /** MARecommendUser: the user as a card with the sex the app reads ("1" a boy). */
    private static ObjectNode pairCard(Store store, String userId) {
        ObjectNode card = FriendHandler.person(store, userId);
        card.put("sex", Store.text(card, "gender", "0"));
        return card;
    }

    /**
     * GET campus/recommend/task/ID: the asker's pairs counted by status ("taskUserInfos":
     * statusCount, and the pairs of "status" when asked); with "refresh", the rush candidates
     * ("maRecommendUsers": students of the other gender with no pair with the asker, kept for
     * RUSH_PERIOD, whose left milliseconds are remain_time). refresh=1 chooses again at once, for
     * the price of action 1005 (status 96 when the credit is short).
     */
    static Reply tasks(Request request) {
        String me = request.userId();
        Store store = request.store;
        ObjectNode counts = Store.record();
        ArrayNode pairs = Store.JSON.createArrayNode();
        int status = request.intParam("status", -1);
        for (ObjectNode user : store.list("user", u -> FriendHandler.isUser(store, u.get("id").asText()))) {
            String id = user.get("id").asText();
            int state = pairStatus(store, me, id);
            if (state >= 0) {
                counts.put(String.valueOf(state), counts.path(String.valueOf(state)).asInt() + 1);
                if (state == status) {
                    pairs.add(pairCard(store, id));
                }
            }
        }
        ObjectNode infos = Store.record();
        infos.put("statusCount", counts);
        infos.put("list", pairs);
        if (request.param("refresh") == null) {
            return Reply.fields("taskUserInfos", infos);
        }
        long now = System.currentTimeMillis();
        ObjectNode rush;
        synchronized (store) {
            rush = store.first("rush", "user_id", me);
            boolean paid = "1".equals(request.param("refresh"));
            if (rush == null || paid || rush.path("time").asLong() + RUSH_PERIOD <= now) {
                if (paid) {
                    List<ObjectNode> actions = store.list("action_credit", a -> "1005".equals(Store.text(a, "action_type", "")));
                    int price = actions.isEmpty() ? 0 : Integer.parseInt(Store.text(actions.get(0), "decrease_credit_max", "0"));
                    if (StoreHandler.creditOf(store, me) < price) {
                        return Reply.status(StoreHandler.NO_CREDIT);
                    }
                    StoreHandler.addCredit(store, me, -price);
                }
                String gender = Store.text(FriendHandler.person(store, me), "gender", "0");
                ArrayNode ids = Store.JSON.createArrayNode();
                List<ObjectNode> users = store.list("user", u -> FriendHandler.isUser(store, u.get("id").asText()));
                for (int i = users.size() - 1; i >= 0 && ids.size() < RUSH_SIZE; i--) {
                    String id = users.get(i).get("id").asText();
                    String theirs = Store.text(FriendHandler.person(store, id), "gender", "0");
                    if (!id.equals(me) && pairStatus(store, me, id) < 0 && ("0".equals(gender) || !gender.equals(theirs))) {
                        ids.add(id);
                    }
                }
                if (rush == null) {
                    rush = Store.record();
                    rush.put("user_id", me);
                    store.insert("rush", rush);
                }
                rush.put("ids", ids);
                rush.put("time", now);
                store.update(rush);
            }
        }
        ArrayNode candidates = Store.JSON.createArrayNode();
        for (JsonNode id : rush.path("ids")) {
            if (pairStatus(store, me, id.asText()) < 0) {
                candidates.add(pairCard(store, id.asText()));
            }
        }
        ObjectNode users = Store.record();
        users.put("list", candidates);
        users.put("total_count", String.valueOf(candidates.size()));
        users.put("remain_time", String.valueOf(rush.path("time").asLong() + RUSH_PERIOD - now));
        return Reply.fields("taskUserInfos", infos, "maRecommendUsers", users);
    }

    /** POST campus/pair/OTHER: the asker asks another user to pair (kept once; status 4 for no such user). */
    static Reply rushPair(Request request) {
        String other = request.token("other_user_id");
        if (other == null || other.equals(request.userId()) || !FriendHandler.isUser(request.store, other)) {
            return Reply.status("4");
        }
        synchronized (request.store) {
            if (pairOf(request.store, request.userId(), other) == null) {
                ObjectNode pair = Store.record();
                pair.put("user_id", request.userId());
                pair.put("other_id", other);
                pair.put("time", System.currentTimeMillis());
                request.store.insert("pair", pair);
            }
        }
        return Reply.ok();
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

    /** A crush as its user sees it (Relation): the other user, state 1 when the crush is mutual. */
    private static ObjectNode relation(Store store, ObjectNode crush, String other) {
        ObjectNode entity = FriendHandler.userEntity(store, other);
        String from = crush.get("user_id").asText();
        String to = crush.get("care_user_id").asText();
        ObjectNode relation = Store.record();
        relation.put("id", crush.get("id").asText());
        relation.put("user_id", other);
        relation.put("name", entity.get("name").asText());
        relation.put("avatar", entity.get("avatar").asText());
        relation.put("state", store.list("crush", c -> to.equals(c.path("user_id").asText())
                && from.equals(c.path("care_user_id").asText())).isEmpty() ? "0" : "1");
        relation.put("update", crush.path("time").asText());
        relation.put("time", crush.path("time").asText());
        return relation;
    }

    /** The crush of one user on another, or null. */
    static ObjectNode crushOf(Store store, String from, String to) {
        List<ObjectNode> found = store.list("crush", c -> from.equals(c.path("user_id").asText())
                && to.equals(c.path("care_user_id").asText()));
        return found.isEmpty() ? null : found.get(0);
    }

    /** POST .../campus/relation/OTHER: a secret crush on the other (CampusServerResponse.relation). */
    static Reply crush(Request request) {
        String other = request.token("care_user_id");
        ObjectNode crush = crushOf(request.store, request.userId(), other);
        if (crush == null) {
            crush = Store.record();
            crush.put("user_id", request.userId());
            crush.put("care_user_id", other);
            crush.put("time", System.currentTimeMillis());
            request.store.insert("crush", crush);
        }
        return Reply.fields("relation", relation(request.store, crush, other));
    }

    /** DELETE .../campus/relation/RELATION: the caller takes the crush back. */
    static Reply uncrush(Request request) {
        ObjectNode crush = request.store.get("crush", request.token("relation_id"));
        if (crush != null && request.userId().equals(crush.path("user_id").asText())) {
            request.store.remove("crush", crush.get("id").asText());
        }
        return Reply.ok();
    }

    /** Relations of the page "index" (an offset) of "limit", newest first; "index" answers the next. */
    private static Reply relations(Request request, List<ObjectNode> crushes, String otherField) {
        crushes.sort((a, b) -> Long.compare(b.path("time").asLong(), a.path("time").asLong()));
        int from = Math.min(Math.max(request.intParam("index", 0), 0), crushes.size());
        ArrayNode list = Store.JSON.createArrayNode();
        for (ObjectNode crush : crushes.subList(from, Math.min(crushes.size(), from + request.intParam("limit", 20)))) {
            list.add(relation(request.store, crush, crush.get(otherField).asText()));
        }
        ObjectNode relations = Store.record();
        relations.put("relations", list);
        relations.put("index", String.valueOf(from + list.size()));
        return Reply.fields("relations", relations);
    }

    /** GET .../campus/relation/new/active: the caller's crushes. */
    static Reply crushes(Request request) {
        return relations(request, request.store.find("crush", "user_id", request.userId()), "care_user_id");
    }

    /** GET .../campus/relation/ME/new: the crushes on the caller that the caller unlocked. */
    static Reply crushesUnlocked(Request request) {
        return relations(request, request.store.list("crush", c -> request.userId().equals(c.path("care_user_id").asText())
                && c.path("unlocked").asBoolean()), "user_id");
    }

    /** GET .../campus/relation/unlock/sum: how many crush on the caller still locked. */
    static Reply crushesLocked(Request request) {
        return Reply.ok(String.valueOf(request.store.list("crush", c -> request.userId().equals(c.path("care_user_id").asText())
                && !c.path("unlocked").asBoolean()).size()));
    }

    /** PUT .../campus/relation/unlock: the price of action 1001 unlocks the oldest locked crush (status 96 when the credit is short). */
    static Reply unlockCrush(Request request) {
        Store store = request.store;
        String me = request.userId();
        synchronized (store) {
            List<ObjectNode> locked = store.list("crush", c -> me.equals(c.path("care_user_id").asText()) && !c.path("unlocked").asBoolean());
            if (locked.isEmpty()) {
                // nothing to unlock: the app's unlock error
                return Reply.status("1");
            }
            List<ObjectNode> actions = store.list("action_credit", a -> "1001".equals(Store.text(a, "action_type", "")));
            int price = actions.isEmpty() ? 0 : Integer.parseInt(Store.text(actions.get(0), "decrease_credit_max", "0"));
            if (StoreHandler.creditOf(store, me) < price) {
                return Reply.status(StoreHandler.NO_CREDIT);
            }
            StoreHandler.addCredit(store, me, -price);
            ObjectNode crush = locked.get(0);
            crush.put("unlocked", true);
            store.update(crush);
            return Reply.fields("relation", relation(store, crush, crush.get("user_id").asText()));
        }
    }
}
