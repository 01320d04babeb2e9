package campusserver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The store: the emoji packs of the seed ("emoji_pack": a user's download makes it the user's, in
 * the user's list, and its zip is made from the pack's emoji), the gifts and honorary titles
 * ("commodity" records, priced in credit; "gift_type" the gift store's tabs), a gift sent to a
 * friend (paid with the sender's credit, kept as a "gift" record with the message the app sends,
 * and told to both in their chat)
 * and a title bought or put on, the credit of a given gift (the receiver receives it, all at once
 * at the price of the "1500" rule); the user's credit entry (what the user's level page counts);
 * the user's level against the operator's levels ("user_level": a level and the credit it needs),
 * which the user raises one at a time once the credit reaches the next level's.
 */
public class StoreHandler implements Handler {

    /** Not enough credit (the app's credit_not_enough). */
    static final String NO_CREDIT = "96";
    /** No such gift (buy_gift_not_exsit). */
    static final String NO_GIFT = "254";
    /** The app's price of receiving all credit is not the server's (wait_sync_credit: the app syncs the rules). */
    static final String SYNC_CREDIT = "98";
    /** No credit to receive (receive_credit_no). */
    static final String NOTHING_TO_RECEIVE = "256";
    /** The credit does not reach the next level (can_not_levelup). */
    static final String NO_LEVEL_UP = "251";
    /** The highest level (highest_levelup). */
    static final String HIGHEST_LEVEL = "253";

    @Override
    public void register(Routes routes) {
        routes.get("/#user_id#/emojis/all", StoreHandler::emojiStore);
        routes.get("/#user_id#/emojis", StoreHandler::myEmojis);
        routes.get("/#user_id#/emojis/#emojiId#", StoreHandler::emojiPack);
        routes.post("/#user_id#/emojis/#emojiId#", StoreHandler::takeEmojiPack);
        routes.open("GET", "/emojis/#emojiId#/pack.zip", StoreHandler::emojiZip);
        routes.open("GET", "/emoji/#emojiId#/#name#.png", StoreHandler::emojiPicture);
        routes.get("/#user_id#/commodity/gift/type", StoreHandler::giftTypes);
        routes.get("/#user_id#/commodity/gift/all", StoreHandler::gifts);
        routes.get("/#user_id#/commodity/#activity_id#/gift", StoreHandler::activityGifts);
        routes.post("/#user_id#/commodity/gift/#title_id#/to/#friend_id#", StoreHandler::sendGift);
        routes.get("/#user_id#/myspace/#space_owner_id#/messages/#message_type#", StoreHandler::giftsReceived);
        routes.post("/#user_id#/commodity/#title_id#/to/#friend_id#", StoreHandler::sendGift);
        routes.get("/#user_id#/commodity/honorary/canbuy", StoreHandler::titlesToBuy);
        routes.get("/#user_id#/commodity/honorary/nothave", StoreHandler::titlesToBuy);
        routes.post("/#user_id#/commodity/#title_id#/buy", StoreHandler::buyTitle);
        routes.put("/#user_id#/commodity/#honorary_id#/put", StoreHandler::putTitle);
        routes.get("/#user_id#/commodity/#type#", StoreHandler::ownedTitles);
        routes.get("/#user_id#/credit/enter", StoreHandler::creditEnter);
        routes.get("/#user_id#/myspace/user/message/credit", StoreHandler::messageCredits);
        routes.get("/#user_id#/credit/receive/all", StoreHandler::receiveAllCredit);
        routes.put("/#user_id#/credit/level", StoreHandler::levelUp);
    }

    /** UserInfo / UserEntity of a user: the profile's name and avatar (the account's before one). */
    static ObjectNode userInfo(Store store, String userId) {
        ObjectNode info = Store.record();
        info.put("id", userId);
        ObjectNode student = store.first("student", "user_id", userId);
        ObjectNode user = store.get("user", userId);
        ObjectNode named = student != null ? student : user;
        if (named != null) {
            info.put("name", Store.text(named, "name", ""));
            info.put("avatar", Store.text(named, "avatar", ""));
        }
        return info;
    }

    /** The user's credit: the profile's credit_sum. */
    static int creditOf(Store store, String userId) {
        ObjectNode student = store.first("student", "user_id", userId);
        return student == null ? 0 : Integer.parseInt(Store.text(student, "credit_sum", "0"));
    }

    /**
     * UserLevelInfo of the user's level and stored credit: the credit (add_credit_sum), the next
     * level's need (next_level_credit, none at the highest) and canLevelUp once the one reaches the other.
     */
    static ObjectNode levelInfo(Store store, String userId) {
        ObjectNode student = store.first("student", "user_id", userId);
        String level = Store.text(student == null ? Store.record() : student, "level", "1");
        ObjectNode next = store.first("user_level", "level", String.valueOf(Integer.parseInt(level) + 1));
        ObjectNode info = Store.record();
        info.put("level", level);
        info.put("add_credit_sum", String.valueOf(creditOf(store, userId)));
        if (next != null) {
            info.put("next_level_credit", next.get("credit").asText());
        }
        info.put("canLevelUp", String.valueOf(next != null && creditOf(store, userId) >= next.get("credit").asInt()));
        return info;
    }

    /** PUT /USER/credit/level: the user rises to the next level that the credit reaches; its levelInfo. */
    static Reply levelUp(Request request) {
        ObjectNode info = levelInfo(request.store, request.userId());
        if (!info.has("next_level_credit")) {
            return Reply.status(HIGHEST_LEVEL);
        }
        if (!info.get("canLevelUp").asBoolean()) {
            return Reply.status(NO_LEVEL_UP);
        }
        ObjectNode student = request.store.first("student", "user_id", request.userId());
        student.put("level", String.valueOf(info.get("level").asInt() + 1));
        request.store.update(student);
        return Reply.fields("levelInfo", levelInfo(request.store, request.userId()));
    }

    /**
     * The user's first login of a day, once the profile is made: the credit of the login day's rule
     * ("action_credit" of type 1) is earned and the days logged in a row counted; the credit request
     * tells of it once (sign_credit, SyncHandler.credit). False for a later login of that day.
     */
    static boolean signIn(Store store, ObjectNode user) {
        String userId = user.get("id").asText();
        String today = java.time.LocalDate.now().toString();
        if (today.equals(Store.text(user, "sign_day", "")) || store.first("student", "user_id", userId) == null) {
            return false;
        }
        boolean inARow = java.time.LocalDate.now().minusDays(1).toString().equals(Store.text(user, "sign_day", ""));
        user.put("login_times", inARow ? user.path("login_times").asInt() + 1 : 1);
        user.put("sign_day", today);
        user.put("sign_credit", earn(store, userId, "1"));
        return true;
    }

    /** The credit that the operator's rule of the action gives (add_credit_min to add_credit_max), added to the user's. */
    static int earn(Store store, String userId, String actionType) {
        ObjectNode rule = store.first("action_credit", "action_type", actionType);
        int min = rule == null ? 0 : Integer.parseInt(Store.text(rule, "add_credit_min", "0"));
        int max = rule == null ? 0 : Integer.parseInt(Store.text(rule, "add_credit_max", "0"));
        int credit = min + new java.util.Random().nextInt(Math.max(max - min, 0) + 1);
        addCredit(store, userId, credit);
        return credit;
    }

    static void addCredit(Store store, String userId, int credit) {
        ObjectNode student = store.first("student", "user_id", userId);
        if (student != null) {
            student.put("credit_sum", String.valueOf(creditOf(store, userId) + credit));
            store.update(student);
        }
    }

    /** The user's wallet (money in cents, live gold, pay password), made empty on first use. */
    static ObjectNode wallet(Store store, String userId) {
        synchronized (store) {
            ObjectNode wallet = store.first("wallet", "user_id", userId);
            if (wallet == null) {
                wallet = Store.record();
                wallet.put("user_id", userId);
                wallet.put("money", 0);
                wallet.put("gold", 0);
                store.insert("wallet", wallet);
            }
            return wallet;
        }
    }

    // emoji packs

    private static ObjectNode packAnswer(Request request, ObjectNode pack, boolean mine) {
        ObjectNode answer = Store.copy(pack);
        answer.put("zip", request.baseUrl() + "/emojis/" + pack.get("id").asText() + "/pack.zip");
        answer.put("downloaded", mine);
        return answer;
    }

    private static boolean isMine(Request request, String packId) {
        return request.store.list("emoji_taken", t -> request.userId().equals(t.path("user_id").asText())
                && packId.equals(t.path("pack_id").asText())).size() > 0;
    }

    /** An EmojisList page: "index" the first, "limit" of them; index the next one, sum the count. */
    private static Reply emojiPage(Request request, List<ObjectNode> packs) {
        int from = Math.min(request.intParam("index", 0), packs.size());
        int to = Math.min(from + request.intParam("limit", 12), packs.size());
        ArrayNode details = Store.JSON.createArrayNode();
        for (ObjectNode pack : packs.subList(from, to)) {
            details.add(packAnswer(request, pack, isMine(request, pack.get("id").asText())));
        }
        ObjectNode list = Store.record();
        list.put("details", details);
        list.put("index", String.valueOf(to));
        list.put("sum", String.valueOf(packs.size()));
        return Reply.fields("emojisList", list);
    }

    static Reply emojiStore(Request request) {
        return emojiPage(request, request.store.list("emoji_pack"));
    }

    /** The user's packs, last taken first. */
    static Reply myEmojis(Request request) {
        List<ObjectNode> packs = new ArrayList<ObjectNode>();
        for (ObjectNode taken : request.store.find("emoji_taken", "user_id", request.userId())) {
            ObjectNode pack = request.store.get("emoji_pack", taken.get("pack_id").asText());
            if (pack != null) {
                packs.add(0, pack);
            }
        }
        return emojiPage(request, packs);
    }

    static Reply emojiPack(Request request) {
        ObjectNode pack = request.store.get("emoji_pack", request.token("emojiId"));
        return pack == null ? Reply.status("4")
                : Reply.fields("emojisDetail", packAnswer(request, pack, isMine(request, pack.get("id").asText())));
    }

    /** POST: the downloaded pack becomes the user's (once). */
    static Reply takeEmojiPack(Request request) {
        String packId = request.token("emojiId");
        if (request.store.get("emoji_pack", packId) == null) {
            return Reply.status("4");
        }
        if (!isMine(request, packId)) {
            ObjectNode taken = Store.record();
            taken.put("user_id", request.userId());
            taken.put("pack_id", packId);
            taken.put("time", System.currentTimeMillis());
            request.store.insert("emoji_taken", taken);
        }
        return Reply.ok();
    }

    /** GET an emoji's picture (the app loads its src + ".png" from this server): a placeholder, one solid square of the emoji's colour. */
    static Reply emojiPicture(Request request) throws Exception {
        ObjectNode pack = request.store.get("emoji_pack", request.token("emojiId"));
        String src = "emoji/" + request.token("emojiId") + "/" + request.token("name");
        for (JsonNode emoji : pack == null ? Store.JSON.createArrayNode() : pack.path("emojis")) {
            if (src.equals(emoji.path("src").asText())) {
                return LiveHandler.square(emoji.path("id").asInt(), 64);
            }
        }
        return Reply.http(404);
    }

    /** The pack's zip: one placeholder picture per emoji, named as its src ends, its tab icon and the pack's detail. */
    static Reply emojiZip(Request request) throws Exception {
        ObjectNode pack = request.store.get("emoji_pack", request.token("emojiId"));
        if (pack == null) {
            return Reply.http(404);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (JsonNode emoji : pack.path("emojis")) {
                String src = emoji.path("src").asText();
                zip.putNextEntry(new ZipEntry(src.substring(src.lastIndexOf('/') + 1) + ".png"));
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8,
                        java.awt.image.BufferedImage.TYPE_INT_RGB);
                javax.imageio.ImageIO.write(image, "png", zip);
                zip.closeEntry();
            }
            // the pack's tab icon in the emoji panel (CacheEmojisDetail.miniIcon, under the emoji folder)
            zip.putNextEntry(new ZipEntry("demoji/" + pack.get("id").asText() + "/mini.png"));
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", zip);
            zip.closeEntry();
            // the pack's EmojisDetail, which the app's installer puts in the emoji panel
            zip.putNextEntry(new ZipEntry("detail.json"));
            zip.write(Store.JSON.writeValueAsBytes(packAnswer(request, pack, true)));
            zip.closeEntry();
        }
        return Reply.bytes("application/zip", bytes.toByteArray());
    }

    // gifts and titles ("commodity" records: type 0-10 titles, 21-30 gifts; credit the price)

    static Reply giftTypes(Request request) {
        ObjectNode types = Store.record();
        ArrayNode list = types.putArray("list");
        for (ObjectNode type : request.store.list("gift_type")) {
            ObjectNode copy = Store.copy(type);
            copy.put("disabled", "false");
            list.add(copy);
        }
        return Reply.fields("gtypes", types);
    }

    /**
     * A Commoditys page by the records' "time": those after "after" (newest first) or before
     * "before", "limit" of them; after is the newest time sent, before the oldest while more wait.
     */
    private static Reply commodityPage(Request request, List<ObjectNode> all) {
        long after = Long.parseLong(request.param("after", "0"));
        long before = Long.parseLong(request.param("before", String.valueOf(Long.MAX_VALUE)));
        int limit = request.intParam("limit", 20);
        all.sort((a, b) -> Long.compare(b.path("time").asLong(), a.path("time").asLong()));
        List<ObjectNode> page = new ArrayList<ObjectNode>();
        boolean more = false;
        for (ObjectNode commodity : all) {
            long time = commodity.path("time").asLong();
            if (time > after && time < before) {
                if (page.size() == limit) {
                    more = true;
                    break;
                }
                ObjectNode copy = Store.copy(commodity);
                copy.put("title_id", commodity.get("id").asText());
                copy.put("time", String.valueOf(time));
                copy.put("disabled", "false");
                page.add(copy);
            }
        }
        ObjectNode commoditys = Store.record();
        commoditys.put("commodityList", Store.array(page));
        if (!page.isEmpty()) {
            commoditys.put("after", page.get(0).get("time").asText());
            if (more) {
                commoditys.put("before", page.get(page.size() - 1).get("time").asText());
            }
        }
        return Reply.fields("commoditys", commoditys);
    }

    private static boolean isGift(ObjectNode commodity) {
        int type = commodity.path("type").asInt();
        return type >= 21 && type <= 30;
    }

    /** GET gift/all: the gifts of the "type" tab (gtype). */
    static Reply gifts(Request request) {
        String tab = request.param("type", "");
        return commodityPage(request, request.store.list("commodity", c -> isGift(c)
                && (tab.isEmpty() || tab.equals(c.path("gtype").asText()))));
    }

    /**
     * GET /USER/commodity/ACTIVITY/gift: the gifts one gives in an activity (a contestant's gift
     * vote; "0" a profile's head, "-1" a first-sight love): those of no "activity_id" and its own.
     */
    static Reply activityGifts(Request request) {
        String activity = request.token("activity_id");
        return commodityPage(request, request.store.list("commodity", c -> isGift(c)
                && (!c.has("activity_id") || activity.equals(c.get("activity_id").asText()))));
    }

    /** The gift of the id: a store's gift, else in an activity one of its vote functions (the activity's gift page sends those). */
    private static ObjectNode giftOf(Request request, String id, String activityId) {
        ObjectNode gift = request.store.get("commodity", id);
        return gift != null && isGift(gift) ? gift : activityId.isEmpty() ? null : request.store.get("vote_func", id);
    }

    /**
     * POST: a gift to a friend, paid with the sender's credit (the store's price, not the one the
     * app sends); the SpaceMessage of the body carries the message to the friend.
     */
    static Reply sendGift(Request request) throws Exception {
        ObjectNode gift = giftOf(request, request.token("title_id"), request.param("activity_id", ""));
        if (gift == null) {
            return Reply.status(NO_GIFT);
        }
        String friend = request.token("friend_id");
        if (request.store.get("user", friend) == null) {
            return Reply.status("4");
        }
        int price = gift.path("credit").asInt();
        if (creditOf(request.store, request.userId()) < price) {
            return Reply.status(NO_CREDIT);
        }
        addCredit(request.store, request.userId(), -price);
        ObjectNode sent = Store.record();
        sent.put("user_id", request.userId());
        sent.put("friend_id", friend);
        sent.put("title_id", gift.get("id").asText());
        sent.put("name", gift.path("name").asText());
        sent.put("credit", price);
        sent.put("activity_id", request.param("activity_id", ""));
        sent.put("message", request.json());
        sent.put("time", System.currentTimeMillis());
        request.store.insert("gift", sent);
        // the gift in the chat: a message of the giver (what the giver wrote and the gift, type 55,
        // the chat's gift bubble), of the friends' chat (0) or the strangers' (2), pushed to both
        ArrayNode content = Store.JSON.createArrayNode();
        for (JsonNode item : sent.path("message").path("content").path("content")) {
            content.add(item);
        }
        ObjectNode item = content.addObject();
        item.put("type", "55");
        item.put("object_data", gift.toString());
        ObjectNode pm = ChatHandler.storeMessage(request, request.userId(), friend,
                FriendHandler.areFriends(request.store, request.userId(), friend) ? "0" : "2", content);
        ChatHandler.push(request, request.userId(), "pm", ChatHandler.messageView(request.store, pm, request.userId()));
        return Reply.ok(sent.get("id").asText());
    }

    /** The gifts the user was given whose credit the user has not received yet. */
    private static List<ObjectNode> creditToReceive(Request request) {
        return request.store.list("gift", g -> request.userId().equals(Store.text(g, "friend_id", "")) && !g.path("received").asBoolean());
    }

    /** GET /USER/myspace/user/message/credit: a MessageCredits page (by time) of that credit, by message (the gift). */
    static Reply messageCredits(Request request) {
        List<ObjectNode> credits = new ArrayList<ObjectNode>();
        for (ObjectNode gift : creditToReceive(request)) {
            ObjectNode credit = Store.record();
            credit.put("message_id", gift.get("id").asText());
            credit.put("credit", gift.path("credit").asText());
            credit.put("time", gift.path("time").asText());
            credits.add(credit);
        }
        return Reply.fields("messageCredits", ChatHandler.page(request, credits, "time", "credits"));
    }

    /**
     * GET /USER/credit/receive/all?credit=PRICE: all that credit goes to the user's credit, less the
     * price of the "1500" rule (action_credit), which the app sends as it knows it; a UserCredit back
     * with what was gained (now_credit) and the user's credit (all_credit).
     */
    static Reply receiveAllCredit(Request request) {
        List<ObjectNode> rules = request.store.list("action_credit", a -> "1500".equals(Store.text(a, "action_type", "")));
        String price = rules.isEmpty() ? "" : Store.text(rules.get(0), "decrease_credit_max", "0");
        if (!price.equals(request.param("credit", ""))) {
            return Reply.status(SYNC_CREDIT);
        }
        synchronized (request.store) {
            List<ObjectNode> gifts = creditToReceive(request);
            int gained = -Integer.parseInt(price);
            for (ObjectNode gift : gifts) {
                gained += gift.path("credit").asInt();
            }
            if (gifts.isEmpty()) {
                return Reply.status(NOTHING_TO_RECEIVE);
            }
            if (creditOf(request.store, request.userId()) + gained < 0) {
                return Reply.status(NO_CREDIT);
            }
            for (ObjectNode gift : gifts) {
                gift.put("received", true);
                request.store.update(gift);
            }
            addCredit(request.store, request.userId(), gained);
            ObjectNode credit = Store.record();
            credit.put("now_credit", String.valueOf(gained));
            credit.put("all_credit", String.valueOf(creditOf(request.store, request.userId())));
            return Reply.fields("userCredit", credit);
        }
    }

    /**
     * GET /USER/myspace/OWNER/messages/TYPE: the gifts (type 8) that the owner was given, newest
     * first, each as a SpaceMessage of the giver with what the giver wrote and the gift (GoodsItem,
     * MContent 24); another type is the owner's posts of that type.
     */
    static Reply giftsReceived(Request request) throws Exception {
        String owner = request.token("space_owner_id");
        if (!"8".equals(request.token("message_type"))) {
            request.tokens.put("other_user_id", owner);
            return SpaceHandler.spaceList(request);
        }
        ObjectNode myspace = Store.record();
        ArrayNode messages = myspace.putArray("messages");
        for (ObjectNode gift : SpaceHandler.newestFirst(request, request.store.find("gift", "friend_id", owner), myspace)) {
            messages.add(giftMessage(request, gift));
        }
        return Reply.fields("myspace", myspace);
    }

    /** A gift given, as the space message (type 8) the gift rows read: the giver, the time, the goods (type 24). */
    static ObjectNode giftMessage(Request request, ObjectNode gift) {
        ObjectNode message = Store.record();
        message.put("id", gift.get("id").asText());
        message.put("owner", gift.path("friend_id").asText());
        message.put("space_type", "0");
        message.put("message_type", "8");
        ObjectNode content = message.putObject("content");
        String giver = gift.path("user_id").asText();
        ObjectNode user = SpaceHandler.userInfo(request, giver);
        content.put("publisher", giver);
        content.put("name", user.get("name").asText());
        content.put("avatar", user.get("avatar").asText());
        content.put("time", gift.path("time").asText());
        ArrayNode items = content.putArray("content");
        for (JsonNode item : gift.path("message").path("content").path("content")) {
            items.add(item);
        }
        ObjectNode goods = Store.copy(giftOf(request, gift.path("title_id").asText(), Store.text(gift, "activity_id", "")));
        goods.put("type", goods.path("type").asText());
        ObjectNode item = items.addObject();
        item.put("type", "24");
        item.put("object_data", goods.toString());
        return message;
    }

    private static boolean isTitle(ObjectNode commodity) {
        int type = commodity.path("type").asInt();
        return type >= 0 && type <= 10;
    }

    private static boolean ownsTitle(Request request, String titleId) {
        return request.store.list("title_owned", t -> request.userId().equals(t.path("user_id").asText())
                && titleId.equals(t.path("title_id").asText())).size() > 0;
    }

    /** The honorary titles that the user has not bought yet. */
    static Reply titlesToBuy(Request request) {
        return commodityPage(request, request.store.list("commodity", c -> isTitle(c)
                && !ownsTitle(request, c.get("id").asText())));
    }

    /** POST buy: a title, paid with credit. */
    static Reply buyTitle(Request request) {
        ObjectNode title = request.store.get("commodity", request.token("title_id"));
        if (title == null || !isTitle(title)) {
            return Reply.status(NO_GIFT);
        }
        if (ownsTitle(request, title.get("id").asText())) {
            return Reply.status("6");
        }
        int price = title.path("credit").asInt();
        if (creditOf(request.store, request.userId()) < price) {
            return Reply.status(NO_CREDIT);
        }
        addCredit(request.store, request.userId(), -price);
        ObjectNode owned = Store.record();
        owned.put("user_id", request.userId());
        owned.put("title_id", title.get("id").asText());
        owned.put("time", System.currentTimeMillis());
        request.store.insert("title_owned", owned);
        return Reply.ok();
    }

    /** PUT put: the user wears one of the titles bought (the profile's title). */
    static Reply putTitle(Request request) {
        String titleId = request.token("honorary_id");
        if (!ownsTitle(request, titleId)) {
            return Reply.status("4");
        }
        ObjectNode student = request.store.first("student", "user_id", request.userId());
        if (student != null) {
            student.put("honorary_id", titleId);
            request.store.update(student);
        }
        // the app shows the title's name as the profile's title
        return Reply.ok(Store.text(request.store.get("commodity", titleId), "name", ""));
    }

    /** GET commodity/TYPE: the titles of the type that the user bought (GoodsList), newest first; "before=1" is the app's first page. */
    static Reply ownedTitles(Request request) {
        long before = Long.parseLong(request.param("before", "1"));
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (ObjectNode owned : request.store.find("title_owned", "user_id", request.userId())) {
            ObjectNode title = request.store.get("commodity", owned.path("title_id").asText());
            long time = owned.path("time").asLong();
            if (title != null && request.token("type").equals(title.path("type").asText()) && (before <= 1 || time < before)) {
                ObjectNode item = Store.copy(title);
                item.put("time", String.valueOf(time));
                item.put("disabled", "false");
                list.add(item);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("time").asLong(), a.get("time").asLong()));
        ObjectNode goods = Store.record();
        goods.put("list", Store.array(list));
        goods.put("all", "true");
        return Reply.fields("goodsList", goods);
    }

    /**
     * CreditManage: the profile's level and credit, the gifts the user was given, the titles the
     * user bought, the likes of the user's posts and the user's friends (both sides agreed).
     */
    static Reply creditEnter(Request request) {
        String me = request.userId();
        ObjectNode student = request.store.first("student", "user_id", me);
        ObjectNode manage = Store.record();
        manage.put("level", Store.text(student == null ? Store.record() : student, "level", "0"));
        manage.put("all_credit", String.valueOf(creditOf(request.store, me)));
        manage.put("own_gift_sum", String.valueOf(request.store.count("gift", "friend_id", me)));
        manage.put("own_honorary_sum", String.valueOf(request.store.count("title_owned", "user_id", me)));
        manage.put("praise_sum", String.valueOf(request.store.list("praise", p -> {
            ObjectNode post = request.store.get("post", p.path("message_id").asText());
            return post != null && me.equals(post.path("user_id").asText());
        }).size()));
        manage.put("relation_sum", String.valueOf(request.store.list("friend", r -> (me.equals(r.path("user").asText())
                || me.equals(r.path("friend").asText())) && "2".equals(r.path("ustate").asText())
                && "2".equals(r.path("fstate").asText())).size()));
        return Reply.fields("creditManage", manage);
    }
}
