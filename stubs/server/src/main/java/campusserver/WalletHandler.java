package campusserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The wallet (StoreHandler.wallet: money in cents, live gold, the pay password) and red packets.
 * Money comes in by a recharge ("pay_order" of kind recharge) or a red packet taken, and leaves by
 * a payment or a withdrawal; an order paid through a payment channel (a recharge, live gold, a red
 * packet, a mall order) stays unpaid here: the channels are stand-ins, and only the payment's
 * notice (pay, which no request of the app calls) marks it paid. A payment from the wallet needs
 * the pay password's signature and the money; a red packet's takers share it, each item once.
 */
public class WalletHandler implements Handler {

    /** Wrong pay password (its text in the answer's response), balance too low, no pay password. */
    static final String WRONG_PASSWORD = "84008";
    static final String LOW_BALANCE = "84009";
    static final String NO_PASSWORD = "84010";
    /** Red packet: all taken, taken by the asker, the sender looking at a single one. */
    static final String ALL_TAKEN = "90000";
    static final String TAKEN_ALREADY = "90001";
    static final String SENT_BY_ASKER = "90002";
    /** A withdrawal above the balance (str_money_less). */
    static final String MONEY_LESS = "90007";
    /** A red packet to a user who is no friend (not_friend), to a room of others (not_member). */
    static final String NOT_FRIEND = "4003";
    static final String NOT_MEMBER = "3000";
    /** The send types of a red packet to a group (GroupSendPresenter) and a chat room (ChatSendPresenter). */
    static final int GROUP = 2;
    static final int CHAT_ROOM = 3;
    private static final Random RANDOM = new Random();
    /** WalletHistory types. */
    static final int SEND_BONUS = 0;
    static final int RECEIVE_BONUS = 1;
    static final int CHARGE = 5;
    /** The recharges' types by the order's channel (payType 0 WeChat, 1 Alipay, 2 the telecom's). */
    static final int[] CHANNEL_CHARGES = {8, 9, 10};
    static final int GOLD = 12;

    @Override
    public void register(Routes routes) {
        routes.get("/#user_id#/wallet/info", WalletHandler::info);
        routes.get("/#user_id#/wallet/billing", WalletHandler::billing);
        routes.delete("/#user_id#/wallet/billing", WalletHandler::deleteBilling);
        routes.get("/#user_id#/wallet/order", WalletHandler::rechargeOrder);
        routes.post("/#user_id#/wallet/pay", WalletHandler::channelRecharge);
        routes.post("/#user_id#/wallet/client/notify", WalletHandler::clientNotify);
        routes.get("/#user_id#/wallet/code", WalletHandler::walletCode);
        routes.post("/#user_id#/wallet/codevalidate", WalletHandler::validateCode);
        routes.post("/#user_id#/wallet/paypwd/#type#", WalletHandler::setPayPassword);
        routes.post("/#user_id#/wallet/change/code", WalletHandler::changeCode);
        routes.post("/#user_id#/wallet/change", WalletHandler::changePayPassword);
        routes.post("/#user_id#/wallet/litpay", WalletHandler::littlePay);
        routes.post("/#user_id#/bonus/send", WalletHandler::bonusOrder);
        routes.post("/#user_id#/bonus/notify", WalletHandler::bonusNotify);
        routes.post("/#user_id#/wallet/bonus", WalletHandler::walletBonus);
        routes.post("/#user_id#/bonus/grab", WalletHandler::grab);
        routes.post("/#user_id#/bonus/open", WalletHandler::open);
        routes.get("/#user_id#/bonus/#bonus_id#/info", WalletHandler::bonusInfo);
        routes.post("/#user_id#/bonus/#bonus_item_id#/msg", WalletHandler::thank);
        routes.get("/#user_id#/bonus/history", WalletHandler::history);
        routes.put("/#user_id#/bonus/giveup", WalletHandler::giveUp);
        routes.post("/#user_id#/bonus/withdraw", WalletHandler::withdraw);
        routes.post("/#user_id#/videouser/gold", WalletHandler::buyGold);
        routes.post("/#user_id#/videouser/pay/gold/", WalletHandler::channelGold);
        routes.get("/#user_id#/servercenter", WalletHandler::services);
        routes.get("/#user_id#/campus/sharecount/info", WalletHandler::shareInfo);
        routes.post("/#user_id#/campus/sharecount/share", WalletHandler::share);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ObjectNode bill(Store store, String userId, int type, long money, String name, String object) {
        ObjectNode wallet = StoreHandler.wallet(store, userId);
        ObjectNode line = Store.record();
        line.put("user_id", userId);
        line.put("type", type);
        line.put("money", money);
        line.put("remain", wallet.path("money").asLong());
        line.put("state", 1);
        line.put("name", name);
        line.put("object", object);
        line.put("time", System.currentTimeMillis());
        store.insert("billing", line);
        return line;
    }

    private static void addMoney(Store store, String userId, long money) {
        ObjectNode wallet = StoreHandler.wallet(store, userId);
        wallet.put("money", wallet.path("money").asLong() + money);
        store.update(wallet);
    }

    /** Money paid from the wallet, with its bill. */
    static void spend(Store store, String userId, long money, int type, String name, String object) {
        addMoney(store, userId, -money);
        bill(store, userId, type, money, name, object);
    }

    /**
     * The payment's notice for an order (a recharge or a red packet paid through a channel):
     * it is paid, and what it pays for follows (a red packet goes to who gets it). No request of
     * the app calls it.
     */
    public static synchronized boolean pay(CampusServer server, String orderId) throws Exception {
        Store store = server.store;
        ObjectNode order = store.get("pay_order", orderId);
        if (order == null || order.path("paid").asBoolean()) {
            return false;
        }
        order.put("paid", true);
        store.update(order);
        String userId = order.get("user_id").asText();
        if ("recharge".equals(order.path("kind").asText())) {
            addMoney(store, userId, order.path("money").asLong());
            int channel = order.path("pay_type").asInt(-1);
            bill(store, userId, channel >= 0 && channel < CHANNEL_CHARGES.length ? CHANNEL_CHARGES[channel] : CHARGE,
                    order.path("money").asLong(), "Recharge", orderId);
        } else if ("gold".equals(order.path("kind").asText())) {
            ObjectNode wallet = StoreHandler.wallet(store, userId);
            wallet.put("gold", wallet.path("gold").asLong() + order.path("money").asLong());
            store.update(wallet);
            bill(store, userId, GOLD, order.path("money").asLong(), "Live gold", orderId);
        } else if ("mall".equals(order.path("kind").asText())) {
            MallHandler.paid(new Request(server, store.get("user", userId)), order);
        } else {
            ObjectNode bonus = store.get("bonus", order.path("bonus_id").asText());
            bonus.put("paid", true);
            store.update(bonus);
            bonusMessage(new Request(server, store.get("user", userId)), bonus);
        }
        return true;
    }

    /**
     * WalletInfo: the balance, whether a pay password is set (payPwd: a digest of its key, empty
     * while none is) and the token of password-free payments (empty while they are off).
     */
    static Reply info(Request request) {
        ObjectNode wallet = StoreHandler.wallet(request.store, request.userId());
        ObjectNode info = Store.record();
        info.put("money", wallet.path("money").asLong());
        info.put("payPwd", wallet.has("payKey") ? md5(wallet.get("payKey").asText()) : "");
        info.put("littlePayPwd", Store.text(wallet, "littlePayPwd", ""));
        return Reply.fields("walletInfo", info);
    }

    /** A wrong old pay password (str_old_password_err), the new one the same (str_password_same_with_before), no sign (str_outtime). */
    static final String WRONG_OLD_PASSWORD = "84001";
    static final String SAME_PASSWORD = "84005";
    static final String NO_SIGN = "84007";

    /** POST change/code: the WalletInfo's oldPayPwd (the old password's hash, as payKey keeps it) is right; the answer is the sign that lets it change. */
    static Reply changeCode(Request request) throws Exception {
        ObjectNode wallet = StoreHandler.wallet(request.store, request.userId());
        if (!wallet.has("payKey") || !request.json().path("oldPayPwd").asText().equals(wallet.get("payKey").asText())) {
            return Reply.status(WRONG_OLD_PASSWORD);
        }
        ObjectNode sign = Store.record();
        sign.put("user_id", request.userId());
        sign.put("time", System.currentTimeMillis());
        request.store.insert("wallet_sign", sign);
        return Reply.ok(sign.get("id").asText());
    }

    /** POST change: with the "code" that change/code gave and the old password again, payPwd becomes the pay password. */
    static Reply changePayPassword(Request request) throws Exception {
        ObjectNode sign = request.store.get("wallet_sign", request.param("code"));
        if (sign == null || !request.userId().equals(sign.path("user_id").asText())) {
            return Reply.status(NO_SIGN);
        }
        ObjectNode info = request.json();
        ObjectNode wallet = StoreHandler.wallet(request.store, request.userId());
        if (!info.path("oldPayPwd").asText().equals(wallet.path("payKey").asText())) {
            return Reply.status(WRONG_OLD_PASSWORD);
        }
        String password = info.path("payPwd").asText();
        if (password.isEmpty()) {
            return Reply.status("1");
        }
        if (md5(password).equals(wallet.get("payKey").asText())) {
            return Reply.status(SAME_PASSWORD);
        }
        request.store.remove("wallet_sign", sign.get("id").asText());
        wallet.put("payKey", md5(password));
        request.store.update(wallet);
        return Reply.ok();
    }

    /**
     * WalletPreOrder of a payment: its id, the balance, and while password-free payments are on
     * their token and the most one may pay (the operator's "wallet_rule" littlePayLimit, in cents).
     */
    static ObjectNode preorder(Store store, String userId, long orderId) {
        ObjectNode wallet = StoreHandler.wallet(store, userId);
        ObjectNode rule = store.first("wallet_rule", "id", "1");
        ObjectNode preorder = Store.record();
        preorder.put("orderId", orderId);
        preorder.put("money", wallet.path("money").asLong());
        preorder.put("littlePayPwd", Store.text(wallet, "littlePayPwd", ""));
        preorder.put("limitMoney", wallet.has("littlePayPwd") && rule != null ? rule.path("littlePayLimit").asLong() : 0);
        return preorder;
    }

    /**
     * POST litpay: "type" 3 turns password-free payments on, with the "sign" that only the pay
     * password makes (OpenPresenter: the hash of "server_did=" a device id this server gave, "&key="
     * and the password's hash); the answer is their token. Type 4 turns them off.
     */
    static Reply littlePay(Request request) {
        ObjectNode wallet = StoreHandler.wallet(request.store, request.userId());
        if (!"3".equals(request.param("type"))) {
            wallet.remove("littlePayPwd");
            request.store.update(wallet);
            return Reply.ok();
        }
        if (!wallet.has("payKey")) {
            return Reply.status("84003");
        }
        String sign = request.param("sign", "");
        if (request.store.list("device", d -> md5("server_did=" + d.path("uuid").asText() + "&key="
                + wallet.get("payKey").asText()).equals(sign)).isEmpty()) {
            return Reply.status("1");
        }
        wallet.put("littlePayPwd", md5(sign + System.nanoTime()));
        request.store.update(wallet);
        return Reply.ok(wallet.get("littlePayPwd").asText());
    }

    /** WalletHistorys: the user's bills, newest first, below the "index" id; before "true" on the last page. */
    static Reply billing(Request request) {
        long index = Long.parseLong(request.param("index", "0"));
        int limit = request.intParam("limit", 12);
        List<ObjectNode> lines = request.store.find("billing", "user_id", request.userId());
        java.util.Collections.reverse(lines);
        List<ObjectNode> page = new ArrayList<ObjectNode>();
        boolean more = false;
        for (ObjectNode line : lines) {
            if (index > 0 && line.get("id").asLong() >= index) {
                continue;
            }
            if (page.size() == limit) {
                more = true;
                break;
            }
            ObjectNode copy = Store.copy(line);
            copy.remove("user_id");
            copy.put("id", line.get("id").asLong());
            copy.put("userId", Long.parseLong(request.userId()));
            page.add(copy);
        }
        ObjectNode billing = Store.record();
        billing.put("list", Store.array(page));
        billing.put("after", page.isEmpty() ? "0" : page.get(page.size() - 1).get("id").asText());
        billing.put("before", String.valueOf(!more));
        return Reply.fields("billing", billing);
    }

    static Reply deleteBilling(Request request) {
        ObjectNode line = request.store.get("billing", request.param("id"));
        if (line == null || !request.userId().equals(line.path("user_id").asText())) {
            return Reply.status("4");
        }
        request.store.remove("billing", line.get("id").asText());
        return Reply.ok();
    }

    /**
     * GET order: the pre-order of a payment from the wallet of "money" cents (a red packet's, the
     * live gold's), which the payment names (preOrderId); no order to pay: a recharge goes through
     * a channel (wallet/pay).
     */
    static Reply rechargeOrder(Request request) {
        long money = Long.parseLong(request.param("money", "0"));
        if (money <= 0) {
            return Reply.status("1");
        }
        ObjectNode pre = Store.record();
        pre.put("user_id", request.userId());
        pre.put("money", money);
        pre.put("time", System.currentTimeMillis());
        request.store.insert("pre_order", pre);
        return Reply.fields("preorder", preorder(request.store, request.userId(), pre.get("id").asLong()));
    }

    /** A payment made, through a channel or from the wallet: the user's pre-orders (GET order) are done with. */
    private static void closePreOrders(Request request) {
        for (ObjectNode pre : request.store.find("pre_order", "user_id", request.userId())) {
            request.store.remove("pre_order", pre.get("id").asText());
        }
    }

    private static ObjectNode rechargeOf(Request request, long money) {
        closePreOrders(request);
        ObjectNode order = Store.record();
        order.put("user_id", request.userId());
        order.put("kind", "recharge");
        order.put("money", money);
        order.put("paid", false);
        order.put("pay_type", request.intParam("pay_type", 1));
        order.put("time", System.currentTimeMillis());
        return request.store.insert("pay_order", order);
    }

    /** GET code: the login password (the Basic header) was right; a code goes to the user's mobile. */
    static Reply walletCode(Request request) {
        ObjectNode code = Store.record();
        code.put("mobile", request.user.path("mobile").asText());
        code.put("type", "wallet");
        code.put("code", String.format("%06d", new java.security.SecureRandom().nextInt(1000000)));
        code.put("time", System.currentTimeMillis());
        request.store.insert("sms_code", code);
        CampusServer.log("SMS to " + code.get("mobile").asText() + ": your wallet code is " + code.get("code").asText());
        return Reply.ok();
    }

    /** POST codevalidate: the code sent; the answer is the id that lets the pay password be set. */
    static Reply validateCode(Request request) {
        String bad = AccountHandler.checkCode(request, request.user.path("mobile").asText(), request.param("code"));
        if (bad != null) {
            return Reply.status(bad);
        }
        ObjectNode grant = Store.record();
        grant.put("user_id", request.userId());
        grant.put("time", System.currentTimeMillis());
        request.store.insert("wallet_grant", grant);
        return Reply.ok(grant.get("id").asText());
    }

    /** POST paypwd: the WalletInfo's payPwd becomes the pay password, with the id of a checked code. */
    static Reply setPayPassword(Request request) throws Exception {
        ObjectNode grant = request.store.get("wallet_grant", request.param("code"));
        if (grant == null || !request.userId().equals(grant.path("user_id").asText())) {
            return Reply.status("2003");
        }
        String password = request.json().path("payPwd").asText();
        if (password.isEmpty()) {
            return Reply.status("1");
        }
        request.store.remove("wallet_grant", grant.get("id").asText());
        ObjectNode wallet = StoreHandler.wallet(request.store, request.userId());
        // the app signs a payment with the password's hash
        wallet.put("payKey", md5(password));
        request.store.update(wallet);
        return Reply.ok();
    }

    /**
     * Whom a red packet may go to: to a user (send type 0 or 1) a friend only (else 4003, not_friend),
     * to a group (2) or a chat room (3) one of the giver's (else 3000, not_member); null when it may go.
     */
    private static String receiverCheck(Request request, int sendType, String other) {
        // send type 1 is the one-to-one screen's (ActRedPackageSend for a single recipient)
        if (sendType <= 1 && !FriendHandler.areFriends(request.store, request.userId(), other)) {
            return NOT_FRIEND;
        }
        boolean member = sendType == GROUP ? GroupHandler.isMember(request.store, other, request.userId())
                : sendType != CHAT_ROOM || ChatHandler.inRoom(request.store, other, request.userId());
        return member ? null : NOT_MEMBER;
    }

    private static ObjectNode newBonus(Request request, int type, int sendType, String other, long total, int count,
                                       String message) {
        ObjectNode bonus = Store.record();
        bonus.put("user_id", request.userId());
        bonus.put("type", type);
        bonus.put("sendType", sendType);
        bonus.put("otherUser", other);
        bonus.put("total", total);
        bonus.put("count", count);
        bonus.put("desc", message);
        bonus.put("time", System.currentTimeMillis());
        ArrayNode items = bonus.putArray("items");
        // the items' ids go on from all packets' (a thanks names its item alone)
        long next = 1;
        for (ObjectNode sent : request.store.list("bonus")) {
            for (JsonNode item : sent.path("items")) {
                next = Math.max(next, item.path("id").asLong() + 1);
            }
        }
        // "division" 0 (the send screen's "Random amounts"): each share at least a cent and at most
        // twice the average of what is left; else equal shares, the rest to the first
        boolean random = "0".equals(request.param("division", ""));
        long[] shares = new long[count];
        long left = total;
        for (int i = 0; i < count; i++) {
            int after = count - i - 1;
            shares[i] = !random ? total / count + (i == 0 ? total % count : 0)
                    : after == 0 ? left : 1 + (long) (RANDOM.nextDouble() * Math.min(left - after, 2 * left / (after + 1) - 1));
            left -= shares[i];
        }
        // random shares differ where the total allows it
        if (random && total > count && java.util.Arrays.stream(shares).distinct().count() == 1) {
            shares[0]++;
            shares[count - 1]--;
        }
        for (int i = 0; i < count; i++) {
            ObjectNode item = items.addObject();
            item.put("id", next + i);
            item.put("money", shares[i]);
        }
        return bonus;
    }

    /**
     * POST bonus/send: a red packet paid through a channel ("pay_type" 0 WeChat, 1 Alipay, 2 the
     * telecom's): an unpaid order that the channel's stand-in leaves unpaid (PayRedPackageInfo).
     */
    static Reply bonusOrder(Request request) {
        long total = Long.parseLong(request.param("total", "0"));
        int count = request.intParam("count", 1);
        if (total <= 0 || count <= 0 || total < count) {
            return Reply.status("1");
        }
        int sendType = request.intParam("send_type", 0);
        String refused = receiverCheck(request, sendType, request.param("other_user", "0"));
        if (refused != null) {
            return Reply.status(refused);
        }
        ObjectNode bonus = newBonus(request, request.intParam("type", 0), sendType, request.param("other_user", "0"),
                total, count, request.param("message", ""));
        bonus.put("paid", false);
        request.store.insert("bonus", bonus);
        closePreOrders(request);
        ObjectNode order = Store.record();
        order.put("user_id", request.userId());
        order.put("kind", "bonus");
        order.put("bonus_id", bonus.get("id").asText());
        order.put("money", total);
        order.put("paid", false);
        request.store.insert("pay_order", order);
        return payObject(request, order);
    }

    /** PayRedPackageInfo of an order: the channel ("pay_type") and the order string its SDK takes. */
    private static Reply payObject(Request request, ObjectNode order) {
        ObjectNode payObj = Store.record();
        payObj.put("orderId", order.get("id").asText());
        payObj.put("payType", request.intParam("pay_type", 1));
        payObj.put("alipayReturnStr", "out_trade_no=" + order.get("id").asText() + "&total_fee=" + order.get("money").asLong());
        return Reply.fields("payObj", payObj);
    }

    /** POST wallet/pay: a recharge of "total" cents through a channel (PayPresenter), unpaid until its notice. */
    static Reply channelRecharge(Request request) {
        long money = ChatHandler.number(request.param("total"), 0);
        if (money <= 0) {
            return Reply.status("1");
        }
        return payObject(request, rechargeOf(request, money));
    }

    /** POST pay/gold: live gold of "total" cents bought through a channel (JdPayPresenter), unpaid until its notice. */
    static Reply channelGold(Request request) {
        long money = ChatHandler.number(request.param("total"), 0);
        if (money <= 0) {
            return Reply.status("1");
        }
        ObjectNode order = rechargeOf(request, money);
        order.put("kind", "gold");
        request.store.update(order);
        return payObject(request, order);
    }

    /** POST client/notify: the app's word on a channel payment (state 0 paid): it marks nothing paid. */
    static Reply clientNotify(Request request) {
        ObjectNode order = request.store.get("pay_order", request.param("orderId"));
        if (order == null || !request.userId().equals(order.path("user_id").asText())) {
            return Reply.status("4");
        }
        CampusServer.log("order " + order.get("id").asText() + " is " + (order.path("paid").asBoolean() ? "" : "not ")
                + "paid (state " + request.param("state") + " from the app)");
        return Reply.ok();
    }

    /**
     * The chat message of a red packet: its giver (type 20, the UserEntity that makes the
     * conversation show it as a red packet), the packet (type 63: its id, state 0), its text. One
     * to a user is a personal message from the giver, one to a group (send type 2) or a chat room (3)
     * a message of it, each pushed to who gets it; the answer is the giver's view of it. It is
     * sent once (by the payment's notice or the app's word on it, which may come at once): a later ask gets that answer.
     */
    static synchronized Reply bonusMessage(Request request, ObjectNode bonus) throws Exception {
        if (!bonus.has("sent")) {
            bonus.put("sent", Store.JSON.readTree(new String(sendBonusMessage(request, bonus).body, StandardCharsets.UTF_8)));
            request.store.update(bonus);
        }
        return Reply.json(bonus.get("sent"));
    }

    private static Reply sendBonusMessage(Request request, ObjectNode bonus) {
        String giver = bonus.get("user_id").asText();
        ArrayNode content = Store.JSON.createArrayNode();
        ObjectNode user = content.addObject();
        user.put("type", "20");
        user.put("object_data", FriendHandler.userEntity(request.store, giver).toString());
        ObjectNode packet = content.addObject();
        packet.put("type", "63");
        packet.put("item", bonus.get("id").asText());
        packet.put("message", "0");
        ObjectNode text = content.addObject();
        text.put("type", "0");
        text.put("message", bonus.path("desc").asText());
        String other = bonus.path("otherUser").asText();
        if (bonus.path("sendType").asInt() == GROUP) {
            ObjectNode group = request.store.get("group", other);
            return Reply.fields("spacemessage", GroupHandler.storeMessage(request, group, "2005", "5", content));
        }
        if (bonus.path("sendType").asInt() == CHAT_ROOM) {
            ObjectNode room = request.store.get("room", other);
            return Reply.fields("chatRoomMessage", ChatHandler.storeRoomMessage(request, room, content));
        }
        if (bonus.path("type").asInt() == 0 && FriendHandler.isUser(request.store, other)) {
            ObjectNode pm = ChatHandler.storeMessage(request, giver, other, "0", content);
            return Reply.fields("personalMessage", ChatHandler.messageView(request.store, pm, giver));
        }
        ObjectNode message = Store.record();
        message.put("message_type", "0");
        message.put("time", String.valueOf(bonus.path("time").asLong()));
        message.put("other", other);
        message.put("dir", "true");
        message.put("read", "true");
        message.put("entity", StoreHandler.userInfo(request.store, giver));
        message.put("content", content);
        return Reply.fields("personalMessage", message);
    }

    /** POST bonus/notify: the app's word on a channel payment; only a paid order sends the packet. */
    static Reply bonusNotify(Request request) throws Exception {
        ObjectNode order = request.store.get("pay_order", request.param("orderId"));
        if (order == null || !request.userId().equals(order.path("user_id").asText())) {
            return Reply.status("4");
        }
        if (!order.path("paid").asBoolean()) {
            CampusServer.log("red packet order " + order.get("id").asText() + " is not paid (state "
                    + request.param("state") + " from the app)");
            return Reply.ok();
        }
        ObjectNode bonus = request.store.get("bonus", order.path("bonus_id").asText());
        return bonusMessage(request, bonus);
    }

    /**
     * The wallet's check of a payment: the pay password's signature of the fields ("&key=" and
     * the password's hash after them) and the balance.
     */
    static String checkPayment(JsonNode pay, ObjectNode wallet, String fields, long total) {
        if (!wallet.has("payKey")) {
            return NO_PASSWORD;
        }
        if (!md5(fields + "&key=" + wallet.get("payKey").asText()).equals(pay.path("sign").asText())) {
            return WRONG_PASSWORD;
        }
        if (wallet.path("money").asLong() < total) {
            return LOW_BALANCE;
        }
        return null;
    }

    /** POST wallet/bonus: a red packet paid from the wallet (WalletPayInfo); the answer is its message. */
    static Reply walletBonus(Request request) throws Exception {
        ObjectNode pay = request.json();
        long total = pay.path("total").asLong();
        int count = Math.max(1, pay.path("count").asInt(1));
        if (total <= 0 || total < count) {
            return Reply.status("1");
        }
        String refused = receiverCheck(request, pay.path("sendType").asInt(), String.valueOf(pay.path("otherId").asLong()));
        if (refused != null) {
            return Reply.status(refused);
        }
        ObjectNode wallet = StoreHandler.wallet(request.store, request.userId());
        // WalletPayPresenterImpl.buildSignature
        String bad = checkPayment(pay, wallet, "userId=" + request.userId() + "&sendType=" + pay.path("sendType").asInt()
                + "&count=" + pay.path("count").asInt() + "&total=" + pay.path("total").asLong()
                + "&otherId=" + pay.path("otherId").asLong(), total);
        if (bad != null) {
            return bad.equals(WRONG_PASSWORD) ? Reply.status(bad, "The pay password is wrong") : Reply.status(bad);
        }
        addMoney(request.store, request.userId(), -total);
        closePreOrders(request);
        int sendType = pay.path("sendType").asInt();
        ObjectNode bonus = newBonus(request, pay.path("type").asInt(), sendType,
                String.valueOf(pay.path("otherId").asLong()), total, count, Store.text(pay, "message", ""));
        bonus.put("paid", true);
        request.store.insert("bonus", bonus);
        bill(request.store, request.userId(), SEND_BONUS, total, "Red packet", bonus.get("id").asText());
        return bonusMessage(request, bonus);
    }

    private static ObjectNode itemOf(ObjectNode bonus, String userId) {
        for (JsonNode item : bonus.path("items")) {
            if (userId.equals(item.path("user").asText())) {
                return (ObjectNode) item;
            }
        }
        return null;
    }

    /** Bonus as the app reads it: the sender, the counts, the taken items, and the asker's one. */
    static ObjectNode bonusAnswer(Request request, ObjectNode bonus) {
        ObjectNode answer = Store.record();
        answer.put("id", bonus.get("id").asText());
        answer.put("type", bonus.path("type").asInt());
        answer.put("user", StoreHandler.userInfo(request.store, bonus.get("user_id").asText()));
        answer.put("otherUser", Long.parseLong(Store.text(bonus, "otherUser", "0")));
        answer.put("count", bonus.path("count").asInt());
        answer.put("total", bonus.path("total").asLong());
        answer.put("desc", bonus.path("desc").asText());
        // an operator's packet may ask its takers to share it: 1 until the asker has
        answer.put("needShare", bonus.path("needShare").asInt() == 1 && request.store.list("share", s -> s.path("obj_id").asText()
                .equals(bonus.get("id").asText()) && request.userId().equals(s.path("user_id").asText())).isEmpty() ? 1 : 0);
        ArrayNode list = answer.putArray("list");
        for (JsonNode item : bonus.path("items")) {
            if (item.has("user")) {
                list.add(itemAnswer(request, item));
            }
        }
        ObjectNode mine = itemOf(bonus, request.userId());
        if (mine != null) {
            answer.put("openItem", itemAnswer(request, mine));
        }
        return answer;
    }

    private static ObjectNode itemAnswer(Request request, JsonNode item) {
        ObjectNode answer = Store.record();
        answer.put("id", item.path("id").asLong());
        answer.put("user", StoreHandler.userInfo(request.store, item.path("user").asText()));
        answer.put("recieveUser", item.path("user").asLong());
        answer.put("money", item.path("money").asLong());
        answer.put("state", 1);
        answer.put("openTime", item.path("time").asLong());
        if (item.has("message")) {
            answer.put("message", item.get("message").asText());
        }
        return answer;
    }

    private static boolean forAsker(Request request, ObjectNode bonus) {
        // a single packet is for its other user; a group's for anyone
        return bonus.path("sendType").asInt() > 1 || request.userId().equals(bonus.path("otherUser").asText());
    }

    private static int left(ObjectNode bonus) {
        int left = 0;
        for (JsonNode item : bonus.path("items")) {
            if (!item.has("user")) {
                left++;
            }
        }
        return left;
    }

    /** The status of a packet for the asker: 0 it may take one, or why not (the bonus in the answer). */
    private static String grabStatus(Request request, ObjectNode bonus) {
        if (itemOf(bonus, request.userId()) != null) {
            return TAKEN_ALREADY;
        }
        if (request.userId().equals(bonus.get("user_id").asText()) && bonus.path("sendType").asInt() <= 1) {
            return SENT_BY_ASKER;
        }
        if (left(bonus) == 0 || bonus.path("givenUp").asBoolean()) {
            return ALL_TAKEN;
        }
        return forAsker(request, bonus) ? "0" : "4";
    }

    private static ObjectNode paidBonus(Request request) {
        ObjectNode bonus = request.store.get("bonus", request.param("bonus_id"));
        return bonus == null || !bonus.path("paid").asBoolean() ? null : bonus;
    }

    private static Reply bonusReply(String status, ObjectNode bonus) {
        ObjectNode envelope = Store.record();
        envelope.put("status", status);
        envelope.put("bonus", bonus);
        return Reply.json(envelope);
    }

    /**
     * POST grab: whether the asker may open the packet (status), with the packet; a one-to-one
     * packet (type 0, which RedPacketPresenter opens no further) is taken by its receiver at once.
     */
    static Reply grab(Request request) {
        ObjectNode bonus = paidBonus(request);
        if (bonus == null) {
            return Reply.status("4");
        }
        String status = grabStatus(request, bonus);
        if ("0".equals(status) && bonus.path("type").asInt() == 0) {
            return open(request);
        }
        return bonusReply(status, bonusAnswer(request, bonus));
    }

    /** POST open: the asker takes the next share; it goes to the asker's wallet. */
    static synchronized Reply open(Request request) {
        ObjectNode bonus = paidBonus(request);
        if (bonus == null) {
            return Reply.status("4");
        }
        String status = grabStatus(request, bonus);
        if (!"0".equals(status)) {
            return bonusReply(status, bonusAnswer(request, bonus));
        }
        for (JsonNode item : bonus.path("items")) {
            if (!item.has("user")) {
                ((ObjectNode) item).put("user", request.userId());
                ((ObjectNode) item).put("time", System.currentTimeMillis());
                request.store.update(bonus);
                addMoney(request.store, request.userId(), item.path("money").asLong());
                bill(request.store, request.userId(), RECEIVE_BONUS, item.path("money").asLong(), "Red packet",
                        bonus.get("id").asText());
                tellTaken(request, bonus);
                break;
            }
        }
        return Reply.fields("bonus", bonusAnswer(request, bonus));
    }

    /**
     * The giver of a group's or a chat room's packet learns who took a share (BonusItemUsers, the
     * "bu" push that the room or group shows).
     */
    private static void tellTaken(Request request, ObjectNode bonus) {
        String giver = bonus.get("user_id").asText();
        int sendType = bonus.path("sendType").asInt();
        if ((sendType == GROUP || sendType == CHAT_ROOM) && !giver.equals(request.userId())) {
            ObjectNode taken = Store.record();
            taken.put("bonusId", bonus.get("id").asText());
            taken.put("userId", Long.parseLong(giver));
            taken.put("userName", FriendHandler.userEntity(request.store, giver).get("name").asText());
            taken.put("otherId", Long.parseLong(request.userId()));
            taken.put("otherName", FriendHandler.userEntity(request.store, request.userId()).get("name").asText());
            taken.put("time", String.valueOf(System.currentTimeMillis()));
            taken.put("groupId", bonus.path("otherUser").asText());
            taken.put("type", String.valueOf(sendType));
            ChatHandler.push(request, giver, "bu", taken);
        }
    }

    static Reply bonusInfo(Request request) {
        ObjectNode bonus = request.store.get("bonus", request.token("bonus_id"));
        return bonus == null || !bonus.path("paid").asBoolean() ? Reply.status("4")
                : Reply.fields("bonus", bonusAnswer(request, bonus));
    }

    /** POST msg: the taker of the item thanks the giver ("message"); the answer is the packet. */
    static Reply thank(Request request) {
        String itemId = request.token("bonus_item_id");
        for (ObjectNode bonus : request.store.list("bonus")) {
            ObjectNode mine = itemOf(bonus, request.userId());
            if (mine != null && itemId.equals(mine.path("id").asText())) {
                mine.put("message", request.param("message", ""));
                request.store.update(bonus);
                return Reply.fields("bonus", bonusAnswer(request, bonus));
            }
        }
        return Reply.status("4");
    }

    /**
     * GET .../campus/sharecount/info: what a share of the red packet "obj_id" shows (ShareInfo),
     * with the key that its share sends back and the shares counted so far.
     */
    static Reply shareInfo(Request request) {
        ObjectNode bonus = request.store.get("bonus", request.param("obj_id", ""));
        if (bonus == null || !bonus.path("paid").asBoolean()) {
            return Reply.status("4");
        }
        String id = bonus.get("id").asText();
        ObjectNode info = Store.record();
        info.put("key", UUID.randomUUID().toString());
        info.put("title", FriendHandler.userEntity(request.store, bonus.get("user_id").asText()).get("name").asText());
        info.put("desc", bonus.path("desc").asText());
        info.put("link", request.baseUrl() + "/bonus/" + id);
        info.put("image", Store.text(StoreHandler.userInfo(request.store, bonus.get("user_id").asText()), "avatar", ""));
        info.put("count", String.valueOf(request.store.count("share", "obj_id", id)));
        return Reply.fields("shareInfo", info);
    }

    /** POST .../campus/sharecount/share: the user shared "obj_id" ("share_type", with the info's "key"). */
    static Reply share(Request request) {
        ObjectNode share = Store.record();
        share.put("user_id", request.userId());
        share.put("share_type", request.param("share_type", ""));
        share.put("obj_id", request.param("obj_id", ""));
        share.put("key", request.param("key", ""));
        share.put("time", System.currentTimeMillis());
        request.store.insert("share", share);
        return Reply.ok();
    }

    /** PUT giveup: the single packet's receiver declines it; it is no longer open. */
    static Reply giveUp(Request request) {
        ObjectNode bonus = paidBonus(request);
        if (bonus == null || !"0".equals(grabStatus(request, bonus))) {
            return Reply.status("90011");
        }
        bonus.put("givenUp", true);
        request.store.update(bonus);
        return Reply.ok();
    }

    /**
     * POST withdraw: "money" cents of the wallet to the user's outside account ("type" the
     * channel, "account" and "name" its holder): the money leaves the wallet at once and the bill
     * waits for the operator's payout (state 0, verifying); more than the balance is 90007
     * (str_money_less). The answer's "money" is the balance left.
     */
    static synchronized Reply withdraw(Request request) {
        long money = ChatHandler.number(request.param("money"), 0);
        if (money <= 0 || request.param("account", "").isEmpty()) {
            return Reply.status("1");
        }
        ObjectNode wallet = StoreHandler.wallet(request.store, request.userId());
        if (wallet.path("money").asLong() < money) {
            return Reply.status(MONEY_LESS);
        }
        addMoney(request.store, request.userId(), -money);
        ObjectNode line = bill(request.store, request.userId(), request.intParam("type", 3), money,
                request.param("name", ""), request.param("account"));
        line.put("state", 0);
        request.store.update(line);
        ObjectNode historys = Store.record();
        historys.put("money", String.valueOf(wallet.path("money").asLong()));
        historys.putArray("list");
        return Reply.fields("historys", historys);
    }

    /** BonusHistorys: the packets the user sent and the shares taken, newest first, from "index" on. */
    static Reply history(Request request) {
        String me = request.userId();
        List<ObjectNode> lines = new ArrayList<ObjectNode>();
        long received = 0;
        int sent = 0;
        int taken = 0;
        for (ObjectNode bonus : request.store.list("bonus", b -> b.path("paid").asBoolean())) {
            if (me.equals(bonus.get("user_id").asText())) {
                sent++;
                lines.add(historyLine(request, bonus, bonus.get("user_id").asText(), -bonus.path("total").asLong(), 0));
            }
            ObjectNode mine = itemOf(bonus, me);
            if (mine != null) {
                taken++;
                received += mine.path("money").asLong();
                lines.add(historyLine(request, bonus, bonus.get("user_id").asText(), mine.path("money").asLong(), 1));
            }
        }
        lines.sort((a, b) -> Long.compare(b.path("sort").asLong(), a.path("sort").asLong()));
        int from = Math.min(request.intParam("index", 0), lines.size());
        int to = Math.min(from + request.intParam("limit", 12), lines.size());
        for (ObjectNode line : lines) {
            line.remove("sort");
        }
        ObjectNode historys = Store.record();
        historys.put("list", Store.array(lines.subList(from, to)));
        historys.put("index", String.valueOf(to));
        historys.put("all", String.valueOf(to >= lines.size()));
        historys.put("money", String.valueOf(received));
        historys.put("sendCount", String.valueOf(sent));
        historys.put("recieveCount", String.valueOf(taken));
        historys.put("user", StoreHandler.userInfo(request.store, me));
        return Reply.fields("historys", historys);
    }

    private static ObjectNode historyLine(Request request, ObjectNode bonus, String from, long money, int type) {
        ObjectNode line = Store.record();
        line.put("id", bonus.get("id").asText() + "-" + type);
        line.put("bonusId", bonus.get("id").asText());
        line.put("bonusType", bonus.path("type").asInt());
        line.put("type", type);
        line.put("money", (int) money);
        line.put("count", String.valueOf(bonus.path("count").asInt()));
        line.put("time", String.valueOf(bonus.path("time").asLong()));
        line.put("user", StoreHandler.userInfo(request.store, from));
        line.put("sort", bonus.path("time").asLong() * 2 + type);
        return line;
    }

    /** POST videouser/gold: live gold bought from the wallet (one gold a cent), signed as a payment. */
    static Reply buyGold(Request request) throws Exception {
        ObjectNode pay = request.json();
        if (pay.path("total").asLong() <= 0) {
            return Reply.status("1");
        }
        ObjectNode wallet = StoreHandler.wallet(request.store, request.userId());
        // JdPayPresenter.buildPaySign
        String bad = checkPayment(pay, wallet, "userId=" + request.userId() + "&count=" + pay.path("count").asInt()
                + "&total=" + pay.path("total").asLong(), pay.path("total").asLong());
        if (bad != null) {
            return Reply.status(bad);
        }
        long total = pay.path("total").asLong();
        addMoney(request.store, request.userId(), -total);
        closePreOrders(request);
        wallet.put("gold", wallet.path("gold").asLong() + total);
        request.store.update(wallet);
        bill(request.store, request.userId(), GOLD, total, "Live gold", request.param("product_id", ""));
        return Reply.ok();
    }

    /**
     * GET servercenter: the wallet page's services and adverts (the operator's "wallet_service"
     * records, "advert" true for an advert) changed after the "time" param; time the newest.
     */
    static Reply services(Request request) {
        long after = Long.parseLong(request.param("time", "0"));
        ObjectNode center = Store.record();
        ArrayNode services = center.putArray("list");
        ArrayNode adverts = center.putArray("advertList");
        long newest = after;
        for (ObjectNode service : request.store.list("wallet_service", s -> s.path("time").asLong() > after)) {
            ObjectNode item = Store.copy(service);
            item.remove("advert");
            item.put("id", service.get("id").asLong());
            item.put("disabled", 0);
            (service.path("advert").asBoolean() ? adverts : services).add(item);
            newest = Math.max(newest, service.path("time").asLong());
        }
        center.put("time", newest);
        return Reply.fields("serverInfoObj", center);
    }
}
