package campusserver;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * A plain stand-in for the campus Wi-Fi portal's gateway (the GD portal of com.zalvilio.xjhui),
 * which commands network equipment and is not rebuilt: it opens no network. It keeps the
 * operator's broadband accounts ("portal_account": account, password, balance, package), the
 * device sessions ("portal_session") and the feedback sent ("portal_feedback"), and answers:
 * <ul>
 * <li>the probe at the app's stored portal address ("decideurl"): a device with no session online
 * is redirected to the portal page with its address and the access controller's (the "portal"
 * record: school, area, domain), as a captive portal does; one that is online gets a plain page;</li>
 * <li>the portal page, whose config block names the addresses below;</li>
 * <li>the encrypted requests (ticket, login, keep-alive, logout, online devices) with the codes of
 * their Error-Code header; the session cipher is the app's stand-in's plain Base64 (PortalCipher);</li>
 * <li>the verification-code check and the web pages the app loads: online time, the online fees
 * (balance), feedback and the account's feedback, keeping the connection, password change, the
 * account's package, retrieving the password (by the log's SMS) and stopping or resuming the account.</li>
 * </ul>
 * A device on this machine reaches the stand-in over loopback, so its address is this machine's
 * first LAN address, the one the app finds on its own interfaces.
 */
public class PortalHandler implements Handler {

    /** Error-Code: done; wrong account or password; unknown ticket. */
    static final int OK = 0, BAD_PASSWORD = 100, BAD_TICKET = 14;

    @Override
    public void register(Routes routes) {
        routes.open("GET", "/portal", PortalHandler::probe);
        routes.open("GET", "/portal/index", PortalHandler::portalPage);
        routes.open("POST", "/portal/ticket", PortalHandler::ticket);
        routes.open("POST", "/portal/auth", PortalHandler::auth);
        routes.open("POST", "/portal/keep", PortalHandler::keep);
        routes.open("POST", "/portal/term", PortalHandler::term);
        routes.open("POST", "/portal/query", PortalHandler::query);
        routes.open("POST", "/portal/queryauthcode", PortalHandler::queryAuthCode);
        routes.open("GET", "/portal/usedtime", PortalHandler::usedTime);
        routes.open("GET", "/portal/recharge", PortalHandler::recharge);
        routes.open("GET", "/portal/feedback", PortalHandler::feedbackForm);
        routes.open("POST", "/portal/feedback", PortalHandler::feedback);
        routes.open("GET", "/portal/myfeedback", PortalHandler::myFeedback);
        routes.open("GET", "/portal/prevent", PortalHandler::prevent);
        routes.open("GET", "/portal/password", PortalHandler::passwordForm);
        routes.open("POST", "/portal/password", PortalHandler::changePassword);
        routes.open("GET", "/portal/package", PortalHandler::packageForm);
        routes.open("POST", "/portal/package", PortalHandler::packageQuery);
        routes.open("GET", "/portal/retrieve", PortalHandler::retrieveForm);
        routes.open("POST", "/portal/retrieve", PortalHandler::retrieve);
        routes.open("GET", "/portal/stop", PortalHandler::stopForm);
        routes.open("POST", "/portal/stop", PortalHandler::stop);
    }

    /** This machine's first LAN address (IPv4, not loopback), or the loopback one. */
    static String deviceAddress() {
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress() && !nic.getName().startsWith("usb")) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // no interfaces to read
        }
        return "127.0.0.1";
    }

    static ObjectNode portal(Request request) {
        List<ObjectNode> portals = request.store.list("portal");
        return portals.isEmpty() ? Store.record() : portals.get(0);
    }

    static ObjectNode onlineSession(Request request, String field, String value) {
        for (ObjectNode session : request.store.find("portal_session", field, value)) {
            if (session.path("online").asBoolean()) {
                return session;
            }
        }
        return null;
    }

    static ObjectNode account(Request request, String account) {
        return request.store.first("portal_account", "account", account);
    }

    /** GET /portal: the captive redirect, or a plain page for a device that is online. */
    static Reply probe(Request request) {
        String ip = deviceAddress();
        if (onlineSession(request, "ip", ip) != null) {
            return html("Online", "<p>This device is online.</p>");
        }
        ObjectNode portal = portal(request);
        String location = request.baseUrl() + "/portal/index?wlanuserip=" + ip + "&wlanacip=" + Store.text(portal, "wlanacip", "");
        return Reply.http(302).header("Location", location)
                .header("area", Store.text(portal, "area", ""))
                .header("schoolid", Store.text(portal, "schoolid", ""))
                .header("domain", Store.text(portal, "domain", ""));
    }

    /** GET /portal/index: the login page, its config block naming this gateway's addresses. */
    static Reply portalPage(Request request) {
        String base = request.baseUrl() + "/portal/";
        StringBuilder config = new StringBuilder("<config>")
                .append("<ticket-url>").append(base).append("ticket</ticket-url>")
                .append("<query-url>").append(base).append("query</query-url>")
                .append("<auth-url>").append(base).append("auth</auth-url>")
                .append("<weburl>");
        String[][] pages = {{"UsedTimeURL", "usedtime"}, {"RechargeURL", "recharge"}, {"FeedbackUrl", "feedback"},
                {"GetMyFeedbackUrl", "myfeedback"}, {"PreventBrokenNetworkUrl", "prevent"}, {"ModifyPasswordURL", "password"}, {"QueryVerificateCodeStatusURL", "queryauthcode"},
                {"PackageQueryURL", "package"}, {"ForgotPasswordUrl", "retrieve"}};
        for (String[] page : pages) {
            config.append("<url name=\"").append(page[0]).append("\" value=\"").append(base).append(page[1]).append("\"></url>");
        }
        // the tools and the features that the portal offers: retrieving the password and stopping or resuming the account
        config.append("</weburl><moblie><tools><item name=\"SelfStopReply\" url=\"").append(base).append("stop\"></item></tools><funcfg>")
                .append("<cfg name=\"ForgotPassword\" enable=\"1\"></cfg><cfg name=\"SelfStopReply\" enable=\"1\"></cfg></funcfg></moblie></config>");
        return html("Campus Wi-Fi", "<p>Log in with the campus client.</p>\n<!--//config.campus.js.chinatelecom.com"
                + config + "//config.campus.js.chinatelecom.com-->");
    }

    /** POST ticket-url: a new session for the device, its ticket in the answer. */
    static Reply ticket(Request request) {
        String xml = decode(request);
        ObjectNode session = Store.record();
        session.put("ticket", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        session.put("ip", deviceAddress());
        session.put("client", tag(xml, "client-id"));
        session.put("host", tag(xml, "host-name"));
        session.put("online", false);
        request.store.insert("portal_session", session);
        return gateway(OK, "<ticket>" + session.get("ticket").asText() + "</ticket><expire>"
                + (System.currentTimeMillis() / 1000 + 86400) + "</expire>");
    }

    /** POST auth-url: the session's ticket logs the account on when its password is the kept one. */
    static Reply auth(Request request) {
        String xml = decode(request);
        ObjectNode session = request.store.first("portal_session", "ticket", tag(xml, "ticket"));
        if (session == null) {
            return gateway(BAD_TICKET, "");
        }
        ObjectNode account = account(request, tag(xml, "userid"));
        if (account == null || !account.path("password").asText().equals(tag(xml, "passwd")) || account.path("stopped").asBoolean()) {
            CampusServer.log("portal: refused " + tag(xml, "userid"));
            return gateway(BAD_PASSWORD, "");
        }
        session.put("account", account.get("account").asText());
        session.put("online", true);
        session.put("login", System.currentTimeMillis());
        request.store.update(session);
        String base = request.baseUrl() + "/portal/";
        return gateway(OK, "<userid>" + xmlText(account.get("account").asText()) + "</userid><keep-retry>3</keep-retry><keep-url>"
                + base + "keep</keep-url><term-url>" + base + "term</term-url>");
    }

    /** POST keep-url: the session stays on line; the answer gives the seconds to the next refresh. */
    static Reply keep(Request request) {
        ObjectNode session = onlineSession(request, "ticket", tag(decode(request), "ticket"));
        if (session == null) {
            return gateway(BAD_TICKET, "");
        }
        session.put("kept", System.currentTimeMillis());
        request.store.update(session);
        return gateway(OK, "<interval>" + Store.text(portal(request), "interval", "60") + "</interval>");
    }

    /** POST term-url: the session of the ticket goes off line (this device's or, from the devices list, another's). */
    static Reply term(Request request) {
        ObjectNode session = onlineSession(request, "ticket", tag(decode(request), "ticket"));
        if (session == null) {
            return gateway(BAD_TICKET, "");
        }
        session.put("online", false);
        session.put("logout", System.currentTimeMillis());
        request.store.update(session);
        return gateway(OK, "");
    }

    /** POST query-url: the account's devices on line (GDManagerNetModel), the asking one marked. */
    static Reply query(Request request) {
        String xml = decode(request);
        String ticket = tag(xml, "ticket");
        ArrayNode devices = Store.JSON.createArrayNode();
        for (ObjectNode session : request.store.find("portal_session", "account", tag(xml, "user-name"))) {
            if (session.path("online").asBoolean()) {
                ObjectNode device = devices.addObject();
                device.put("type", 0);
                device.put("localtype", ticket.equals(session.get("ticket").asText()) ? 1 : 0);
                device.put("bigtext", Store.text(session, "host", "Phone"));
                device.put("smalltext", session.get("ip").asText());
                device.put("ticket", session.get("ticket").asText());
            }
        }
        return Reply.bytes("text/html", encode(devices.toString())).header("Error-Code", String.valueOf(OK));
    }

    /** The seconds the account has been on line, over all its sessions. */
    static long onlineSeconds(Request request, String account) {
        long total = 0;
        for (ObjectNode session : request.store.find("portal_session", "account", account)) {
            long end = session.path("online").asBoolean() ? System.currentTimeMillis() : session.path("logout").asLong();
            total += (end - session.path("login").asLong()) / 1000;
        }
        return total;
    }

    static Reply usedTime(Request request) {
        String account = request.param("uid", "");
        long seconds = onlineSeconds(request, account);
        return html("Online time", "<p>Account: " + esc(account) + "</p><p>Online time: "
                + String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60) + "</p>");
    }

    static String balance(ObjectNode account) {
        return "<p>Account: " + esc(account.get("account").asText()) + "</p><p>Package: " + esc(Store.text(account, "package", ""))
                + "</p><p>Balance: " + esc(Store.text(account, "balance", "0.00")) + "</p>";
    }

    /** The online fees page: the account's balance; this stand-in takes no payment. */
    static Reply recharge(Request request) {
        ObjectNode account = account(request, request.param("uid", ""));
        return account == null ? html("Recharge", "<p>No such account.</p>")
                : html("Recharge", balance(account) + "<p>Payments are not taken here.</p>");
    }

    static Reply feedbackForm(Request request) {
        return html("Feedback", "<form method=\"post\" action=\"/portal/feedback\"><input type=\"hidden\" name=\"account\" value=\""
                + esc(request.param("account", "")) + "\"><textarea name=\"content\"></textarea><input type=\"submit\"></form>");
    }

    static Reply feedback(Request request) {
        ObjectNode feedback = Store.record();
        feedback.put("account", request.param("account", ""));
        feedback.put("content", request.param("content", ""));
        feedback.put("time", System.currentTimeMillis());
        request.store.insert("portal_feedback", feedback);
        return html("Feedback", "<p>Thank you, your feedback is kept.</p>");
    }

    static Reply myFeedback(Request request) {
        StringBuilder list = new StringBuilder("<ul>");
        for (ObjectNode feedback : request.store.find("portal_feedback", "account", request.param("account", ""))) {
            list.append("<li>").append(esc(feedback.get("content").asText())).append("</li>");
        }
        return html("My feedback", list.append("</ul>").toString());
    }

    static Reply prevent(Request request) {
        return html("Keep the connection", "<p>While on line the client refreshes its session at the gateway every "
                + Store.text(portal(request), "interval", "60") + " seconds; after 3 failed refreshes in a row the client takes the session as lost."
                + " Keep the client running and the Wi-Fi on.</p>");
    }

    static Reply passwordForm(Request request) {
        return html("Change password", "<form method=\"post\" action=\"/portal/password\"><input name=\"account\">"
                + "<input name=\"old\" type=\"password\"><input name=\"password\" type=\"password\"><input type=\"submit\"></form>");
    }

    static Reply changePassword(Request request) {
        ObjectNode account = account(request, request.param("account", ""));
        if (account == null || !account.path("password").asText().equals(request.param("old", "")) || request.param("password", "").isEmpty()) {
            return html("Change password", "<p>Wrong account or password.</p>");
        }
        account.put("password", request.param("password"));
        request.store.update(account);
        return html("Change password", "<p>The password is changed.</p>");
    }

    /** The account's package page: the client signs in to it with the account and password. */
    static Reply packageForm(Request request) {
        return html("Account package", "<form method=\"post\" action=\"/portal/package\"><input name=\"account\"><input name=\"password\" type=\"password\">"
                + "<input type=\"submit\" value=\"Query\"></form>");
    }

    static Reply packageQuery(Request request) {
        ObjectNode account = account(request, request.param("account", ""));
        return account == null || !account.path("password").asText().equals(request.param("password", ""))
                ? html("Account package", "<p>Wrong account or password.</p>") : html("Account package", balance(account));
    }

    static Reply retrieveForm(Request request) {
        return html("Retrieve password", "<form method=\"post\" action=\"/portal/retrieve\"><input name=\"account\"><input type=\"submit\" value=\"Send\"></form>");
    }

    /** The account's password goes out by SMS: the server's log stands in for the SMS gateway. */
    static Reply retrieve(Request request) {
        ObjectNode account = account(request, request.param("account", ""));
        if (account == null) {
            return html("Retrieve password", "<p>No such account.</p>");
        }
        CampusServer.log("SMS to " + account.get("account").asText() + ": your broadband password is " + account.path("password").asText());
        return html("Retrieve password", "<p>The password is sent by SMS.</p>");
    }

    static String state(ObjectNode account) {
        return account.path("stopped").asBoolean() ? "stopped" : "in service";
    }

    static Reply stopForm(Request request) {
        ObjectNode account = account(request, request.param("account", ""));
        return html("Stop or resume", (account == null ? "<p>No such account.</p>" : "<p>Account: " + esc(account.get("account").asText())
                + "</p><p>State: " + state(account) + "</p>") + "<form method=\"post\" action=\"/portal/stop\"><input name=\"account\">"
                + "<input name=\"password\" type=\"password\"><select name=\"stop\"><option value=\"1\">Stop</option><option value=\"0\">Resume</option></select>"
                + "<input type=\"submit\"></form>");
    }

    /** Stops (stop=1) or resumes the account; a stopped account is refused at login. */
    static Reply stop(Request request) {
        ObjectNode account = account(request, request.param("account", ""));
        if (account == null || !account.path("password").asText().equals(request.param("password", ""))) {
            return html("Stop or resume", "<p>Wrong account or password.</p>");
        }
        account.put("stopped", "1".equals(request.param("stop", "")));
        request.store.update(account);
        return html("Stop or resume", "<p>Account: " + esc(account.get("account").asText()) + "</p><p>State: " + state(account) + "</p>");
    }

    /**
     * POST queryauthcode: whether the account's logon needs a verification code: a known account
     * needs none (11061000, the login goes on), an unknown one is refused as the logon would be.
     */
    static Reply queryAuthCode(Request request) throws Exception {
        String account = request.json().path("username").asText();
        return Reply.json(rescode(account(request, account) != null ? "11061000" : String.valueOf(BAD_PASSWORD)));
    }

    static ObjectNode rescode(String code) {
        ObjectNode answer = Store.record();
        answer.put("rescode", code);
        return answer;
    }

    /** An encrypted request's body as text. */
    static String decode(Request request) {
        try {
            return new String(Base64.getMimeDecoder().decode(request.body), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static byte[] encode(String text) {
        return Base64.getEncoder().encode(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The gateway's answer: its code in Error-Code, the encrypted response. */
    static Reply gateway(int code, String response) {
        return Reply.bytes("text/html", encode("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + response + "</response>"))
                .header("Error-Code", String.valueOf(code));
    }

    /** The text of the element, unescaped, or "". */
    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&") : "";
    }

    static String xmlText(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String esc(String s) {
        return xmlText(s).replace("\"", "&quot;");
    }

    static Reply html(String title, String body) {
        return Reply.bytes("text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body>\n" + body + "\n</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
