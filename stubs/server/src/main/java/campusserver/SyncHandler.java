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
        routes.open("GET", "/m/wxlc/.files", SyncHandler::weexFiles);
        routes.open("GET", "/m/wxlc/#name#", SyncHandler::weexFile);
    }

    /**
     * GET .../setting/active (UserActive): what waits for the user, counted: unread messages,
     * friend requests to answer, unread notices, groups, unread anonymous chat messages.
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
        active.put("groupMessage", 0);
        active.put("gpChat", request.store.list("gossip", c -> me.equals(c.path("to").asText())
                && !c.path("read").asBoolean()).size());
        active.put("communityNotice", 0);
        return Reply.fields("userActive", active);
    }

    /**
     * GET .../credit (ActionCredits): the credit rules; once after a login day (StoreHandler.signIn)
     * the credit it earned and the days logged in a row, which the app's login toast shows.
     */
    static Reply credit(Request request) {
        ObjectNode actions = ChatHandler.page(request, request.store.list("action_credit"), "id", "actions");
        synchronized (request.store) {
            if (request.user.has("sign_credit")) {
                actions.put("now_credit", request.user.remove("sign_credit").asText());
                actions.put("loginTimes", Store.text(request.user, "login_times", "1"));
                request.store.update(request.user);
            }
        }
        return Reply.fields("actions", actions);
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
