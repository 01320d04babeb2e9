package campusserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.codehaus.jackson.node.ObjectNode;

/**
 * The app's background sync and data requests (its DataSyncReceiver and DataRequestService): the
 * counts of what waits for the user, which tell the sync what to fetch; the user's credit with the
 * credit rules an operator enters ("action_credit" records); the weex bundle files that an operator
 * puts in DATA_DIR/wxlc.
 */
public class SyncHandler implements Handler {

    @Override
    public void register(Routes routes) {
        routes.get("/#user_id#/setting/active", SyncHandler::active);
        routes.get("/#user_id#/credit", SyncHandler::credit);
        routes.post("/#user_id#/credit/#chest_id#/chest", SyncHandler::openChest);
        routes.open("GET", "/m/wxlc/.files", SyncHandler::weexFiles);
        routes.open("GET", "/m/wxlc/#name#", SyncHandler::weexFile);
    }

    /**
     * GET .../setting/active (UserActive): what waits for the user, counted: unread messages,
     * friend requests to answer, unread notices, groups, unread circle messages, unread anonymous chat messages, circle
     * notices not yet read (join requests).
     */
    static Reply active(Request request) {
        String me = request.userId();
        ObjectNode active = Store.record();
        active.put("pm", request.store.list("pm", pm -> me.equals(pm.path("to").asText())
                && !pm.path("read").asBoolean() && !ChatHandler.deletedFor(pm, me)).size());
        active.put("friend", request.store.list("friend", r -> me.equals(r.path("friend").asText())
                && "2".equals(r.path("ustate").asText()) && "0".equals(r.path("fstate").asText())).size());
        active.put("notice", request.store.list("notice", n -> me.equals(n.path("to").asText())
                && !n.path("read").asBoolean()).size());
        active.put("groupSelf", request.store.list("group_member", m -> me.equals(m.path("user_id").asText())
                && !m.path("left").asBoolean()).size());
        int unread = 0;
        for (ObjectNode member : request.store.list("member", m -> me.equals(m.path("user_id").asText()) && SpaceHandler.isTrue(m, "verified"))) {
            int read = member.path("read_floor").asInt();
            unread += CircleHandler.messagesOf(request, member.get("community_id").asText()).stream()
                    .filter(m -> m.path("floor").asInt() > read && !me.equals(m.path("user_id").asText())).count();
        }
        active.put("groupMessage", unread);
        active.put("gpChat", request.store.list("gossip", c -> me.equals(c.path("to").asText())
                && !c.path("read").asBoolean()).size());
        active.put("communityNotice", CircleHandler.noticesOf(request).stream()
                .filter(m -> !SpaceHandler.isTrue(m, "verified") && !SpaceHandler.isTrue(m, "notice_read")).count());
        return Reply.fields("userActive", active);
    }

    /**
     * GET .../credit (ActionCredits): the credit rules; once after a login day (StoreHandler.signIn)
     * the credit it earned and the days logged in a row, which the app's login toast shows, and the
     * chest of those days, which the user may open once: the operator's "chest" record (its
     * chestType 60 copper, 61 silver, 62 gold) of the most "login_times" that the days reach.
     */
    static Reply credit(Request request) {
        ObjectNode actions = ChatHandler.page(request, request.store.list("action_credit"), "id", "actions");
        synchronized (request.store) {
            if (request.user.has("sign_credit")) {
                actions.put("now_credit", request.user.remove("sign_credit").asText());
                actions.put("loginTimes", Store.text(request.user, "login_times", "1"));
                ObjectNode chest = null;
                for (ObjectNode offer : request.store.list("chest", c -> c.path("login_times").asInt() <= request.user.path("login_times").asInt())) {
                    chest = chest == null || offer.path("login_times").asInt() > chest.path("login_times").asInt() ? offer : chest;
                }
                if (chest != null) {
                    actions.put("chestType", Store.text(chest, "chestType", "60"));
                    actions.put("chest_id", chest.get("id").asText());
                    request.user.put("chest_id", chest.get("id").asText());
                }
                request.store.update(request.user);
            }
        }
        return Reply.fields("actions", actions);
    }

    /**
     * POST .../credit/CHEST/chest: the chest offered to the user is opened, once: the credit it
     * holds (its add_credit_min to add_credit_max) is the user's (ChestCredit, type 0); 254 for a
     * chest not offered.
     */
    static Reply openChest(Request request) {
        ObjectNode chest = request.store.get("chest", request.token("chest_id"));
        synchronized (request.store) {
            if (chest == null || !chest.get("id").asText().equals(Store.text(request.user, "chest_id", ""))) {
                return Reply.status(StoreHandler.NO_GIFT);
            }
            request.user.remove("chest_id");
            request.store.update(request.user);
        }
        int min = chest.path("add_credit_min").asInt();
        int credit = min + new java.util.Random().nextInt(Math.max(chest.path("add_credit_max").asInt() - min, 0) + 1);
        StoreHandler.addCredit(request.store, request.userId(), credit);
        ObjectNode opened = Store.record();
        opened.put("type", "0");
        opened.put("now_credit", String.valueOf(credit));
        return Reply.fields("chestCredit", opened);
    }

    private static File weexDir(Request request) {
        return new File(request.server.dataDir, "wxlc");
    }

    /** GET /m/wxlc/.files: the bundle zips there are, one name a line. */
    static Reply weexFiles(Request request) {
        String[] names = weexDir(request).list();
        if (names == null) {
            names = new String[0];
        }
        Arrays.sort(names);
        return Reply.bytes("text/plain", String.join("\n", names).getBytes(StandardCharsets.UTF_8));
    }

    static Reply weexFile(Request request) throws Exception {
        File file = new File(weexDir(request), request.token("name"));
        if (!file.isFile() || !file.getParentFile().equals(weexDir(request))) {
            return Reply.http(404);
        }
        return Reply.bytes("application/zip", Files.readAllBytes(file.toPath()));
    }
}
