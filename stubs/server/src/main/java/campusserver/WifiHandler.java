package campusserver;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The telecom Wi-Fi requests of the app's server (TelecomWifiServiceImpl): a user's campus Wi-Fi
 * account is the broadband account of the portal's stand-in (PortalHandler's "portal_account")
 * named by the user's mobile. It answers the account's Wi-Fi password, the devices on line with it
 * (the portal's sessions) and takes one off line. It also grants a user's device the free trial
 * period ("wifi_experience": user, the device's code, start and end; the minutes are the portal
 * record's "experience") once, and answers the time left; and it keeps who applied for the free
 * broadband speed-up. The addresses the app asks for by type (the seed's "wifi_url": type and a
 * path on this server) come with the profile's "wifiUrl"; by them it unbinds the account's devices.
 * It opens no network.
 */
public class WifiHandler implements Handler {

    /** The mobile has no Wi-Fi account (GetTelecomPasswordExcute); bind an account first (OnlineDevicesPresenter). */
    static final String NOT_BOUND = "25007", BIND_FIRST = "62205";
    /** The trial (TelecomWifiPresenter): not a phone user, a wrong code, on trial now, trial used up. */
    static final String NOT_PHONE_USER = "60013", BAD_CODE = "60006", ON_TRIAL = "60017", TRIAL_USED = "60019";

    @Override
    public void register(Routes routes) {
        // the app sends these to the telecom address as whole URLs, which carry no Basic header:
        // the path's user names the account
        routes.open("GET", "/#user_id#/wifi/telecom/pwd", WifiHandler::password);
        routes.open("GET", "/#user_id#/wifi/status", WifiHandler::devices);
        routes.open("DELETE", "/#user_id#/wifi/kickoff", WifiHandler::kickoff);
        routes.open("GET", "/#user_id#/wifi/telecom/exp/#qrCodeId#", WifiHandler::experience);
        routes.open("GET", "/#user_id#/wifi/qrcode/#qrCodeId#/status", WifiHandler::timeLeft);
        routes.post("/#user_id#/telecom/bandwidth", WifiHandler::applyBandwidth);
        routes.open("POST", "/#user_id#/wifi/urls", WifiHandler::urls);
        routes.open("DELETE", "/#user_id#/wifi/binding", WifiHandler::unbind);
        routes.open("POST", "/#user_id#/wifi/online", WifiHandler::online);
    }

    /** The profile's "wifiUrl" for its own user: where the app fetches the Wi-Fi addresses. */
    static String urlsAddress(Request request) {
        return request.baseUrl() + "/{user_id}/wifi/urls";
    }

    /** POST urls: the Wi-Fi addresses by type (WifiUrls), each a path of the seed's on this server. */
    static Reply urls(Request request) {
        ObjectNode urls = Store.record();
        urls.put("time", System.currentTimeMillis());
        // the app's mapper fills the list through its getter, getWifiUrls
        ArrayNode list = urls.putArray("wifiUrls");
        for (ObjectNode url : request.store.list("wifi_url")) {
            ObjectNode item = list.addObject();
            item.put("type", url.get("type").asInt());
            item.put("url", request.baseUrl() + url.get("path").asText());
        }
        return Reply.fields("wifiUrls", urls);
    }

    /**
     * POST online (the one-key online, type 1): with the account's password the scanned device
     * (qrcode) goes on line with the account, as a portal session by that ticket; else "1".
     */
    static Reply online(Request request) {
        ObjectNode account = account(request);
        if (account == null) {
            return Reply.status(BIND_FIRST);
        }
        if (!account.get("password").asText().equals(request.param("code", ""))) {
            return Reply.status("1");
        }
        ObjectNode session = Store.record();
        session.put("ticket", request.param("qrcode", ""));
        session.put("account", account.get("account").asText());
        session.put("ip", "");
        session.put("online", true);
        session.put("login", System.currentTimeMillis());
        request.store.insert("portal_session", session);
        ObjectNode url = Store.record();
        url.put("type", 1);
        return Reply.fields("wifiUrl", url);
    }

    /** DELETE binding (type 16): every device on line with the user's account goes off line. */
    static Reply unbind(Request request) {
        ObjectNode account = account(request);
        if (account == null) {
            return Reply.status(BIND_FIRST);
        }
        for (ObjectNode session : request.store.find("portal_session", "account", account.get("account").asText())) {
            if (session.path("online").asBoolean()) {
                session.put("online", false);
                session.put("logout", System.currentTimeMillis());
                request.store.update(session);
            }
        }
        return Reply.ok();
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
        // where the one-key online sends the device's code and this password
        res.put("redirect", request.baseUrl() + "/{user_id}/wifi/online");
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

    /** The trial's answer (TelecomWifiRes): the device's code and the milliseconds left. */
    static ObjectNode trial(ObjectNode experience) {
        ObjectNode res = Store.record();
        res.put("id", experience.get("qrcode").asText());
        res.put("time", String.valueOf(Math.max(0, experience.get("end").asLong() - System.currentTimeMillis())));
        res.putArray("adverts");
        return res;
    }

    /** GET exp: the user's device starts its free trial, which each user has once. */
    static Reply experience(Request request) {
        ObjectNode user = request.store.get("user", request.token("user_id"));
        String code = request.token("qrCodeId");
        if (user == null || Store.text(user, "mobile", "").isEmpty()) {
            return Reply.status(NOT_PHONE_USER);
        }
        if (code.isEmpty() || code.equals("null")) {
            return Reply.status(BAD_CODE);
        }
        ObjectNode experience = request.store.first("wifi_experience", "user", user.get("id").asText());
        if (experience != null) {
            return Reply.status(experience.get("end").asLong() > System.currentTimeMillis() ? ON_TRIAL : TRIAL_USED);
        }
        long now = System.currentTimeMillis();
        experience = Store.record();
        experience.put("user", user.get("id").asText());
        experience.put("qrcode", code);
        experience.put("start", now);
        experience.put("end", now + Long.parseLong(Store.text(PortalHandler.portal(request), "experience", "30")) * 60000);
        request.store.insert("wifi_experience", experience);
        return Reply.fields("telecomWifiRes", trial(experience));
    }

    /**
     * POST telecom/bandwidth: the user applies for the free broadband speed-up ("free_bandwidth":
     * user, mobile, time), once; a user with no mobile is no telecom user.
     */
    static Reply applyBandwidth(Request request) {
        ObjectNode user = request.store.get("user", request.userId());
        if (user == null || Store.text(user, "mobile", "").isEmpty()) {
            return Reply.status(NOT_PHONE_USER);
        }
        if (request.store.first("free_bandwidth", "user", request.userId()) == null) {
            ObjectNode applied = Store.record();
            applied.put("user", request.userId());
            applied.put("mobile", user.get("mobile").asText());
            applied.put("time", System.currentTimeMillis());
            request.store.insert("free_bandwidth", applied);
        }
        return Reply.ok();
    }

    /** GET qrcode status: the time left of the trial of the user's device, "1" while it has none. */
    static Reply timeLeft(Request request) {
        for (ObjectNode experience : request.store.find("wifi_experience", "qrcode", request.token("qrCodeId"))) {
            if (experience.get("user").asText().equals(request.token("user_id"))) {
                return Reply.fields("telecomWifiRes", trial(experience));
            }
        }
        return Reply.status("1");
    }
}
