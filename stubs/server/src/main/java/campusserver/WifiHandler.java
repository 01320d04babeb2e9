package campusserver;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The telecom Wi-Fi requests of the app's server (TelecomWifiServiceImpl): a user's campus Wi-Fi
 * account is the broadband account of the portal's stand-in (PortalHandler's "portal_account")
 * named by the user's mobile. It answers the account's Wi-Fi password, the devices on line with it
 * (the portal's sessions) and takes one off line; it opens no network.
 */
public class WifiHandler implements Handler {

    /** The mobile has no Wi-Fi account (GetTelecomPasswordExcute); bind an account first (OnlineDevicesPresenter). */
    static final String NOT_BOUND = "25007", BIND_FIRST = "62205";

    @Override
    public void register(Routes routes) {
        // the app sends these to the telecom address as whole URLs, which carry no Basic header:
        // the path's user names the account
        routes.open("GET", "/#user_id#/wifi/telecom/pwd", WifiHandler::password);
        routes.open("GET", "/#user_id#/wifi/status", WifiHandler::devices);
        routes.open("DELETE", "/#user_id#/wifi/kickoff", WifiHandler::kickoff);
    }

    static ObjectNode account(Request request) {
        ObjectNode user = request.store.get("user", request.token("user_id"));
        return user == null ? null : PortalHandler.account(request, Store.text(user, "mobile", ""));
    }

    /** GET pwd: the Wi-Fi password of the user's account (TelecomWifiRes). */
    static Reply password(Request request) {
        ObjectNode account = account(request);
        if (account == null) {
            return Reply.status(NOT_BOUND);
        }
        ObjectNode res = Store.record();
        res.put("id", account.get("account").asText());
        res.put("time", String.valueOf(System.currentTimeMillis()));
        res.put("password", account.get("password").asText());
        res.put("code", 0);
        return Reply.fields("telecomWifiRes", res);
    }

    /** GET status: the devices on line with the account (WifiOnlines), each by its session. */
    static Reply devices(Request request) {
        ObjectNode account = account(request);
        if (account == null) {
            return Reply.status(BIND_FIRST);
        }
        ObjectNode onlines = Store.record();
        onlines.put("time", System.currentTimeMillis());
        onlines.put("redirect", "");
        ArrayNode list = onlines.putArray("list");
        for (ObjectNode session : request.store.find("portal_session", "account", account.get("account").asText())) {
            if (session.path("online").asBoolean()) {
                ObjectNode device = list.addObject();
                device.put("id", session.get("ticket").asText());
                device.put("code", "1");
                device.put("device", Store.text(session, "host", ""));
                device.put("wanIp", session.get("ip").asText());
                device.put("brasIp", Store.text(PortalHandler.portal(request), "wlanacip", ""));
            }
        }
        return Reply.fields("wifiOnlines", onlines);
    }

    /** DELETE kickoff: the device's session (qrCodeId, its id in the list) goes off line. */
    static Reply kickoff(Request request) {
        ObjectNode account = account(request);
        ObjectNode session = PortalHandler.onlineSession(request, "ticket", request.param("qrCodeId", ""));
        if (account == null || session == null || !account.get("account").asText().equals(session.path("account").asText())) {
            return Reply.status("1");
        }
        session.put("online", false);
        session.put("logout", System.currentTimeMillis());
        request.store.update(session);
        return Reply.ok();
    }
}
