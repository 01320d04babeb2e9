package campusserver;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The store server's mall: the operator's goods ("mall_product" of the seed) and a user's orders
 * ("mall_order", each its own pre-order: the shop's web page makes it, state 2 while it waits for
 * payment). The app lists the orders, fills one in (receipt, a friend, a remark), deletes one done
 * and pays one: the payment is a "pay_order" of kind mall that a channel's stand-in leaves unpaid (only
 * WalletHandler.pay, the payment's notice, marks it paid), or one from the wallet signed with the
 * pay password.
 */
public class MallHandler implements Handler {

    /** Order states (ActCampusMyOrderOfStore): waiting for payment, paid and waiting for delivery, delivered, done, refund asked. */
    static final int WAIT_PAY = 2;
    static final int PAID = 3;
    static final int DELIVERED = 5;
    static final int DONE = 6;
    static final int REFUNDING = 7;
    /** A gift refused or lapsed (ActStoreConfirmGift). */
    static final int LAPSED = 9;
    /** How long a paid gift waits for its friend's answer. */
    static final long GIFT_LIMIT = 7L * 24 * 3600 * 1000;
    /** Order.payState of a paid order (ActCampusMyOrderDetailOfStore offers its refund). */
    static final int PAY_PAID = 3;
    /** Confirming an order not delivered yet (str_store_no_send_goods). */
    static final String NOT_DELIVERED = "91024";
    /** An order that is not there (OrderPayPresenter: str_query_pre_order_fail). */
    static final String NO_ORDER = "6";
    /** WalletHistory.TYPE_STORE. */
    static final int STORE_BILL = 11;

    @Override
    public void register(Routes routes) {
        routes.get("/#userId#/mall/order/orderList", MallHandler::orders);
        routes.get("/#userId#/mall/order/#orderId#", MallHandler::order);
        routes.delete("/#userId#/mall/order/#orderId#", MallHandler::cancel);
        // mallPreOrderById and mallPreOrderDetail: one path, two token names
        routes.get("/#userId#/mall/order/preOrder/#id#", MallHandler::preOrder);
        routes.put("/#user_id#/mall/order/preOrder", MallHandler::fillIn);
        routes.post("/#user_id#/mall/order/find/other/pay", MallHandler::fillIn);
        routes.post("/#userId#/mall/prepay/#preOrderId#", MallHandler::prepay);
        routes.post("/#userId#/mall/pay", MallHandler::pay);
        routes.post("/#userId#/mall/pay/wallet", MallHandler::payFromWallet);
        routes.post("/#userId#/mall/client/notify", WalletHandler::clientNotify);
        routes.get("/#user_id#/mall/gift", MallHandler::giftCounts);
        routes.get("/#user_id#/mall/gift/send", MallHandler::gifts);
        routes.put("/#userId#/mall/gift/receive/#preOrderId#", MallHandler::receive);
        routes.post("/#userId#/mall/order/confirm/#orderId#", MallHandler::confirm);
        routes.get("/#userId#/mall/order/flow/#orderId#", MallHandler::flow);
        routes.post("/#user_id#/mall/order/apply/refund", MallHandler::refund);
        routes.get("/#user_id#/mall/gift/like", MallHandler::likes);
        routes.post("/#user_id#/mall/gift/like/#product_id#", MallHandler::like);
    }

    /** A gift is an order of goods (type 1) filled in for a friend. */
    private static boolean isGift(ObjectNode order) {
        return order.path("type").asInt() == 1 && !"0".equals(Store.text(order, "other_id", "0"));
    }

    /** The user's gifts: type 1 asks for those received, 2 for those sent. */
    private static List<ObjectNode> giftOrders(Request request, int type) {
        String me = request.userId();
        return request.store.list("mall_order", o -> isGift(o)
                && me.equals(type == 1 ? o.path("other_id").asText() : o.path("user_id").asText()));
    }

    /** GET mall/gift: the counts of the user's liked, received and sent gifts. */
    static Reply giftCounts(Request request) {
        ObjectNode counts = Store.record();
        counts.put("like", request.store.count("mall_like", "user_id", request.userId()));
        counts.put("receive", giftOrders(request, 1).size());
        counts.put("send", giftOrders(request, 2).size());
        return Reply.fields("giftCounts", counts);
    }

    /** GET mall/gift/send: the gifts of the "type" (Gift: the goods, the other side's name, the state), newest first. */
    static Reply gifts(Request request) {
        int type = request.intParam("type", 1);
        long index = ChatHandler.number(request.param("index"), 0);
        int limit = request.intParam("limit", 20);
        List<ObjectNode> all = giftOrders(request, type);
        all.removeIf(o -> index != 0 && o.get("id").asLong() >= index);
        java.util.Collections.reverse(all);
        List<ObjectNode> page = new ArrayList<ObjectNode>();
        for (ObjectNode order : all.subList(0, Math.min(limit, all.size()))) {
            ObjectNode gift = Store.record();
            gift.put("id", order.get("id").asLong());
            gift.put("type", type);
            gift.put("state", order.path("gift_state").asInt());
            gift.put("time", order.path("time").asLong());
            gift.put("message", order.path("remark").asText());
            gift.put("product", product(request, order));
            String other = type == 1 ? order.path("user_id").asText() : order.path("other_id").asText();
            gift.put("otherName", FriendHandler.userEntity(request.store, other).get("name").asText());
            page.add(gift);
        }
        ObjectNode gifts = Store.record();
        gifts.put("gifts", Store.array(page));
        gifts.put("index", all.size() > limit ? page.get(page.size() - 1).get("id").asText() : "0");
        return Reply.fields("gifts", gifts);
    }

    /** GET mall/gift/like: the goods that the user (or "otherId") liked, newest first. */
    static Reply likes(Request request) {
        String whose = request.param("otherId", request.userId());
        List<ObjectNode> page = new ArrayList<ObjectNode>();
        for (ObjectNode like : request.store.find("mall_like", "user_id", whose)) {
            ObjectNode answer = Store.record();
            answer.put("id", like.get("id").asLong());
            answer.put("userId", like.path("user_id").asLong());
            answer.put("productId", like.path("product_id").asLong());
            answer.put("time", like.path("time").asLong());
            answer.put("product", product(request, like));
            page.add(0, answer);
        }
        ObjectNode likes = Store.record();
        likes.put("likes", Store.array(page));
        likes.put("index", "0");
        return Reply.fields("likeGifts", likes);
    }

    /** POST mall/gift/like/PRODUCT: type 0 likes the goods, 1 takes the like back. */
    static Reply like(Request request) {
        String product = request.token("product_id");
        for (ObjectNode old : request.store.list("mall_like", l -> request.userId().equals(l.path("user_id").asText())
                && product.equals(l.path("product_id").asText()))) {
            request.store.remove("mall_like", old.get("id").asText());
        }
        if (request.intParam("type", 0) == 0) {
            ObjectNode like = Store.record();
            like.put("user_id", request.userId());
            like.put("product_id", product);
            like.put("time", System.currentTimeMillis());
            request.store.insert("mall_like", like);
        }
        return Reply.ok();
    }

    private static ObjectNode mine(Request request, String orderId) {
        ObjectNode order = request.store.get("mall_order", orderId);
        return order != null && request.userId().equals(order.path("user_id").asText()) ? order : null;
    }

    /** The user's order, or a gift order that the user is given. */
    private static ObjectNode mineOrGiven(Request request, String orderId) {
        ObjectNode order = request.store.get("mall_order", orderId);
        return order != null && (request.userId().equals(order.path("user_id").asText())
                || request.userId().equals(Store.text(order, "other_id", "0"))) ? order : null;
    }

    private static ObjectNode product(Request request, ObjectNode order) {
        ObjectNode product = request.store.get("mall_product", order.path("product_id").asText());
        ObjectNode answer = product == null ? Store.record() : Store.copy(product);
        answer.put("id", order.path("product_id").asLong());
        return answer;
    }

    /** Order: what the order list and the order's page show. */
    static ObjectNode orderAnswer(Request request, ObjectNode order) {
        ObjectNode answer = Store.record();
        answer.put("orderId", order.get("id").asText());
        answer.put("state", order.path("state").asInt());
        answer.put("type", order.path("type").asInt());
        answer.put("product", product(request, order));
        answer.put("count", order.path("count").asText());
        answer.put("time", order.path("time").asLong());
        answer.put("payState", order.path("pay_state").asInt());
        answer.put("payTime", order.path("payTime").asLong());
        answer.put("sucTime", order.path("suc_time").asLong());
        // the address the order was sent to, empty for goods that need none
        answer.put("receipt", order.has("receipt") ? order.get("receipt") : Store.record());
        if (order.has("message")) {
            answer.put("message", order.get("message").asText());
        }
        String other = Store.text(order, "other_id", "0");
        if (!"0".equals(other) && FriendHandler.isUser(request.store, other)) {
            answer.put("user", FriendHandler.userEntity(request.store, other));
        }
        return answer;
    }

    /** GET orderList: the user's orders, newest first, "limit" from below the "index" id ("0" the first page; "0" when no more). */
    static Reply orders(Request request) {
        long index = ChatHandler.number(request.param("index"), 0);
        int limit = request.intParam("limit", 20);
        List<ObjectNode> all = request.store.list("mall_order", o -> request.userId().equals(o.path("user_id").asText())
                && (index == 0 || o.get("id").asLong() < index));
        java.util.Collections.reverse(all);
        List<ObjectNode> page = new ArrayList<ObjectNode>();
        for (ObjectNode order : all.subList(0, Math.min(limit, all.size()))) {
            page.add(orderAnswer(request, order));
        }
        ObjectNode orders = Store.record();
        orders.put("orders", Store.array(page));
        orders.put("index", all.size() > limit ? page.get(page.size() - 1).get("orderId").asText() : "0");
        return Reply.fields("orders", orders);
    }

    static Reply order(Request request) {
        ObjectNode order = mine(request, request.token("orderId"));
        return order == null ? Reply.status(NO_ORDER) : Reply.fields("order", orderAnswer(request, order));
    }

    /** DELETE: an order done (6, 8) or lapsed (9) leaves the list, as the list offers. */
    static Reply cancel(Request request) {
        ObjectNode order = mine(request, request.token("orderId"));
        int state = order == null ? 0 : order.path("state").asInt();
        if (state != 6 && state != 8 && state != 9) {
            return Reply.status(NO_ORDER);
        }
        request.store.remove("mall_order", order.get("id").asText());
        return Reply.ok();
    }

    /** GET preOrder/ID: the order as PreOrderInfo (the pay pages' product, count, total, receiver). */
    static Reply preOrder(Request request) {
        ObjectNode order = mineOrGiven(request, request.token("id"));
        if (order == null) {
            return Reply.status(NO_ORDER);
        }
        ObjectNode info = Store.record();
        info.put("id", order.get("id").asText());
        info.put("orderId", order.get("id").asText());
        // a gift as its friend reads it: type 4, which the address page sends back as it takes it
        info.put("type", request.userId().equals(order.path("user_id").asText()) ? order.path("type").asInt() : 4);
        info.put("state", order.path("state").asInt());
        if (isGift(order) && order.path("state").asInt() >= PAID) {
            // a paid gift (ActStoreConfirmGift): waiting (below 3) with its time limit while unanswered, refused 9, else the order's
            int answer = order.path("gift_state").asInt();
            long limit = order.path("payTime").asLong() + GIFT_LIMIT;
            info.put("state", answer == 0 ? WAIT_PAY : answer == 2 ? LAPSED : order.path("state").asInt());
            info.put("validTime", answer == 0 && limit > System.currentTimeMillis() ? limit : 0);
        }
        info.put("product", product(request, order));
        info.put("productId", order.path("product_id").asText());
        info.put("count", order.path("count").asInt());
        info.put("total", order.path("total").asLong());
        info.put("otherId", order.path("other_id").asLong());
        info.put("remark", order.path("remark").asText());
        info.put("time", order.path("time").asLong());
        if (order.has("receipt")) {
            info.put("receipt", order.get("receipt"));
        }
        return Reply.fields("info", info);
    }

    /** PUT preOrder and POST find/other/pay: the body's PreOrderInfo fills in the order (receipt, friend, remark, type). */
    static Reply fillIn(Request request) throws Exception {
        ObjectNode sent = request.json();
        ObjectNode order = mine(request, sent.path("id").asText());
        if (order == null && sent.has("receipt")) {
            // the friend given a paid gift of goods takes it with the address it goes to (ActFillAddressStore)
            ObjectNode given = request.store.get("mall_order", sent.path("id").asText());
            return given == null || given.path("state").asInt() < PAID ? Reply.status(NO_ORDER) : answer(request, given, 1, sent.get("receipt"));
        }
        if (order == null || order.path("state").asInt() != WAIT_PAY) {
            return Reply.status(NO_ORDER);
        }
        for (String field : new String[]{"receipt", "remark", "text"}) {
            if (sent.has(field) && !sent.get(field).isNull()) {
                order.put(field, sent.get(field));
            }
        }
        order.put("other_id", Store.text(sent, "otherId", "0"));
        if (sent.path("type").asInt() > 0) {
            order.put("type", sent.get("type").asInt());
        }
        request.store.update(order);
        return Reply.ok();
    }

    /** POST prepay: the payment of the order (WalletPreOrder: its id, the wallet's balance). */
    static Reply prepay(Request request) {
        ObjectNode order = mine(request, request.token("preOrderId"));
        if (order == null || order.path("state").asInt() != WAIT_PAY) {
            return Reply.status(NO_ORDER);
        }
        ObjectNode payment = Store.record();
        payment.put("user_id", request.userId());
        payment.put("kind", "mall");
        payment.put("mall_order", order.get("id").asText());
        payment.put("money", order.path("total").asLong());
        payment.put("paid", false);
        payment.put("time", System.currentTimeMillis());
        request.store.insert("pay_order", payment);
        return Reply.fields("preorder", WalletHandler.preorder(request.store, request.userId(), payment.get("id").asLong()));
    }

    private static ObjectNode payment(Request request, JsonNode sent) {
        ObjectNode payment = request.store.get("pay_order", sent.path("payPreOrderId").asText());
        return payment != null && "mall".equals(payment.path("kind").asText())
                && request.userId().equals(payment.path("user_id").asText()) ? payment : null;
    }

    /** POST pay: the payment through a channel (BuyInfo's pay_type), unpaid until its notice (PayRedPackageInfo). */
    static Reply pay(Request request) throws Exception {
        JsonNode sent = request.json();
        ObjectNode payment = payment(request, sent);
        if (payment == null) {
            return Reply.status(NO_ORDER);
        }
        ObjectNode payObj = Store.record();
        payObj.put("orderId", payment.get("id").asText());
        payObj.put("payType", sent.path("pay_type").asInt(1));
        payObj.put("alipayReturnStr", "out_trade_no=" + payment.get("id").asText() + "&total_fee=" + payment.path("money").asLong());
        return Reply.fields("payObj", payObj);
    }

    /**
     * The payment's order is paid: it waits for delivery. An order for a friend comes to the friend's
     * chat as the giver's message of the order (type 68, MallOrder), which opens the gift's page.
     */
    static void paid(Request request, ObjectNode payment) {
        ObjectNode order = request.store.get("mall_order", payment.path("mall_order").asText());
        if (order != null) {
            order.put("state", PAID);
            order.put("pay_state", PAY_PAID);
            order.put("payTime", System.currentTimeMillis());
            request.store.update(order);
            String friend = Store.text(order, "other_id", "0");
            if (!"0".equals(friend) && FriendHandler.isUser(request.store, friend)) {
                ObjectNode mallOrder = Store.record();
                mallOrder.put("type", order.path("type").asInt());
                mallOrder.put("orderId", order.get("id").asText());
                mallOrder.put("icon", product(request, order).path("icon").asText());
                mallOrder.put("desc", product(request, order).path("name").asText());
                ArrayNode content = Store.JSON.createArrayNode();
                if (order.path("remark").asText().length() > 0) {
                    ObjectNode words = content.addObject();
                    words.put("type", "0");
                    words.put("message", order.path("remark").asText());
                }
                ObjectNode item = content.addObject();
                item.put("type", "68");
                item.put("object_data", mallOrder.toString());
                String buyer = order.path("user_id").asText();
                ObjectNode pm = ChatHandler.storeMessage(request, buyer, friend,
                        FriendHandler.areFriends(request.store, buyer, friend) ? "0" : "2", content);
                ChatHandler.push(request, buyer, "pm", ChatHandler.messageView(request.store, pm, buyer));
            }
        }
    }

    /**
     * PUT gift/receive/ID: the friend given the order takes it ("state" 1, ActStoreConfirmGift's
     * accept; goods that need no address are then done) or refuses it (2); once answered it is no
     * longer there to answer.
     */
    static Reply receive(Request request) {
        return answer(request, request.store.get("mall_order", request.token("preOrderId")), request.intParam("state", 1), null);
    }

    /** The friend's answer to the gift order, with the address of goods taken (a receipt), if any. */
    private static Reply answer(Request request, ObjectNode order, int state, JsonNode receipt) {
        if (order == null || !request.userId().equals(Store.text(order, "other_id", "0")) || order.path("gift_state").asInt() != 0) {
            return Reply.status(NO_ORDER);
        }
        if (order.path("payTime").asLong() + GIFT_LIMIT <= System.currentTimeMillis()) {
            return Reply.status("91020", "the gift lapsed");
        }
        order.put("gift_state", state);
        if (state == 1 && receipt != null) {
            order.put("receipt", receipt);
        }
        if (state == 1 && product(request, order).path("type").asInt() == 0) {
            order.put("state", DONE);
            order.put("suc_time", System.currentTimeMillis());
        }
        request.store.update(order);
        return Reply.ok();
    }

    /** POST order/confirm/ID: the buyer has the delivered goods; the order is done. */
    static Reply confirm(Request request) {
        ObjectNode order = mine(request, request.token("orderId"));
        if (order == null) {
            return Reply.status(NO_ORDER);
        }
        if (order.path("state").asInt() != DELIVERED) {
            return Reply.status(NOT_DELIVERED);
        }
        order.put("state", DONE);
        order.put("suc_time", System.currentTimeMillis());
        request.store.update(order);
        return Reply.ok();
    }

    /** GET order/flow/ID: the delivery's tracking page ("flow", the link the operator gave it when it shipped). */
    static Reply flow(Request request) {
        ObjectNode order = mine(request, request.token("orderId"));
        return order == null || !order.has("flow") ? Reply.status(NOT_DELIVERED) : Reply.ok(order.get("flow").asText());
    }

    /** POST apply/refund: a paid order's refund is asked (StoreRefund: the order, a reason, words, pictures); the operator answers it. */
    static Reply refund(Request request) throws Exception {
        ObjectNode sent = request.json();
        ObjectNode order = mine(request, sent.path("orderId").asText());
        if (order == null || order.path("pay_state").asInt() != PAY_PAID || order.path("state").asInt() >= DONE) {
            return Reply.status(NO_ORDER);
        }
        ObjectNode asked = Store.record();
        asked.put("user_id", request.userId());
        asked.put("order_id", order.get("id").asText());
        asked.put("reason", sent.path("reason").asText());
        asked.put("desc", sent.path("desc").asText());
        asked.put("contents", sent.path("contents"));
        asked.put("time", System.currentTimeMillis());
        request.store.insert("mall_refund", asked);
        order.put("state", REFUNDING);
        request.store.update(order);
        return Reply.ok();
    }

    /**
     * POST pay/wallet: the payment from the wallet (WalletBuyInfo, signed as OrderPayPresenter
     * signs it); 84008 a wrong pay password, 84009 too little money.
     */
    static Reply payFromWallet(Request request) throws Exception {
        ObjectNode sent = request.json();
        ObjectNode payment = payment(request, sent);
        if (payment == null || payment.path("paid").asBoolean()) {
            return Reply.status(NO_ORDER);
        }
        long total = payment.path("money").asLong();
        String bad = WalletHandler.checkPayment(sent, StoreHandler.wallet(request.store, request.userId()),
                "userId=" + request.userId() + "&sendType=" + sent.path("type").asInt() + "&count=" + sent.path("count").asInt()
                        + "&total=" + sent.path("total").asLong() + "&otherId=" + sent.path("otherId").asLong()
                        + "&orderId=" + sent.path("payPreOrderId").asLong(), total);
        if (bad != null) {
            return Reply.status(bad);
        }
        WalletHandler.spend(request.store, request.userId(), total, STORE_BILL, "Store", payment.path("mall_order").asText());
        payment.put("paid", true);
        request.store.update(payment);
        paid(request, payment);
        return Reply.ok();
    }
}
