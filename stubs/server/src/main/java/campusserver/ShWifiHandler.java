package campusserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.codehaus.jackson.node.ObjectNode;

/**
 * A plain stand-in for the Shanghai telecom Wi-Fi gateway (com.teltano.wifi), which commands
 * network equipment and is not rebuilt: it opens no network. Its root is "/sh" here, the address
 * that the app's gateway setting (CampusSettings.shWifiServer) names. It logs the operator's
 * broadband accounts (PortalHandler's "portal_account") on and off for a device ("sh_session":
 * account, the device's address, the access controller's, online) and answers:
 * <ul>
 * <li>the probe (the app's Wi-Fi testing address): a device with no session online is redirected
 * to the gateway's redirect page, as a captive portal does; one that is online gets a plain page;</li>
 * <li>the redirect document (login, abort and QR-code addresses, response code 0);</li>
 * <li>the login and the QR-code login of the device that the address names: AuthParam is the
 * Triple-DES of "UserName=ACCOUNT@stu1@@@Password=PASSWORD" with the key the gateway shares with
 * its clients; a known account and password logs on (50, with the logoff address), anything else
 * is refused (100);</li>
 * <li>the logoff of a device by its addresses (150; 255 when it is not online) and the account's
 * devices online (resultcode 0; 1 for an account that does not exist).</li>
 * </ul>
 */
public class ShWifiHandler implements Handler {

    /** The key the gateway shares with its clients (the app's ShDES3Util). */
    static final String KEY = "shwifi-portal-shared-key";

    @Override
    public void register(Routes routes) {
        routes.open("GET", "/sh/probe", ShWifiHandler::probe);
        routes.open("GET", "/sh/redirect", ShWifiHandler::redirect);
        routes.open("POST", "/sh/login", ShWifiHandler::login);
        routes.open("POST", "/sh/qrcodeAuth", ShWifiHandler::login);
        routes.open("GET", "/sh/logoff", ShWifiHandler::logoff);
        routes.open("GET", "/sh/indiviLogout", ShWifiHandler::logoff);
        routes.open("POST", "/sh/indiviQuery", ShWifiHandler::online);
    }

    /** An address written with its parts padded to three digits ("010.010.000.001") as written plainly. */
    static String address(String ip) {
        StringBuilder plain = new StringBuilder();
        for (String part : ip.split("\\.")) {
            try {
                plain.append(plain.length() > 0 ? "." : "").append(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                return ip;
            }
        }
        return plain.toString();
    }

    static ObjectNode onlineSession(Request request, String ip) {
        for (ObjectNode session : request.store.find("sh_session", "ip", address(ip))) {
            if (session.path("online").asBoolean()) {
                return session;
            }
        }
        return null;
    }

    static String nas(Request request) {
        return Store.text(PortalHandler.portal(request), "wlanacip", "");
    }

    /** The query naming a device and its access controller, for this device. */
    static String device(Request request) {
        return "wlanuserip=" + PortalHandler.deviceAddress() + "&nasip=" + nas(request);
    }

    static Reply xml(String body) {
        return Reply.bytes("text/xml;charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    static Reply probe(Request request) {
        if (onlineSession(request, PortalHandler.deviceAddress()) != null) {
            return PortalHandler.html("Online", "<p>This device is online.</p>");
        }
        return Reply.http(302).header("Location", request.baseUrl() + "/sh/redirect?" + device(request));
    }

    static Reply redirect(Request request) {
        String base = request.baseUrl() + "/sh/";
        String device = PortalHandler.xmlText(device(request));
        return xml("<WISPAccessGatewayParam><Redirect><AccessProcedure>1.0</AccessProcedure><AccessLocation>" + nas(request)
                + "</AccessLocation><LocationName>Campus</LocationName><LoginURL>" + base + "login?" + device + "</LoginURL><AbortLoginURL>"
                + base + "logoff?" + device + "</AbortLoginURL><QrCodeURL>" + base + "qrcodeAuth?" + device
                + "</QrCodeURL><MessageType>100</MessageType><ResponseCode>0</ResponseCode></Redirect></WISPAccessGatewayParam>");
    }

    static Reply authReply(int code, String extra) {
        return xml("<WISPAccessGatewayParam><AuthenticationReply><MessageType>120</MessageType><ResponseCode>" + code
                + "</ResponseCode>" + extra + "</AuthenticationReply></WISPAccessGatewayParam>");
    }

    /** POST login or qrcodeAuth: the account of AuthParam logs the device of the address on. */
    static Reply login(Request request) {
        String plain;
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                    .generateSecret(new DESedeKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
            plain = new String(cipher.doFinal(Base64.getDecoder().decode(request.param("AuthParam", ""))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            plain = "";
        }
        String user = "", password = "";
        for (String part : plain.split("@@@")) {
            if (part.startsWith("UserName=")) {
                user = part.substring(9);
            } else if (part.startsWith("Password=")) {
                password = part.substring(9);
            }
        }
        String name = user.contains("@") ? user.substring(0, user.indexOf('@')) : user;
        ObjectNode account = PortalHandler.account(request, name);
        if (account == null || !account.path("password").asText().equals(password)) {
            CampusServer.log("sh wifi: refused " + name);
            return authReply(100, "<ReplyMessage>Invalid account or password</ReplyMessage>");
        }
        String ip = address(request.param("wlanuserip", PortalHandler.deviceAddress()));
        String nas = request.param("nasip", nas(request));
        ObjectNode session = onlineSession(request, ip);
        if (session == null) {
            session = Store.record();
            session.put("ip", ip);
            request.store.insert("sh_session", session);
        }
        session.put("account", name);
        session.put("nas", nas);
        session.put("online", true);
        session.put("login", System.currentTimeMillis());
        request.store.update(session);
        return authReply(50, "<ReplyMessage>Login succeeded</ReplyMessage><LogoffURL>" + request.baseUrl()
                + "/sh/logoff?nasIp=" + nas + "&amp;wlanuserip=" + ip + "</LogoffURL>");
    }

    /** GET logoff or indiviLogout: the device of the addresses goes off line. */
    static Reply logoff(Request request) {
        ObjectNode session = onlineSession(request, request.param("wlanuserip", ""));
        if (session != null) {
            session.put("online", false);
            session.put("logout", System.currentTimeMillis());
            request.store.update(session);
        }
        return xml("<WISPAccessGatewayParam><LogoffReply><MessageType>130</MessageType><ResponseCode>" + (session != null ? 150 : 255)
                + "</ResponseCode></LogoffReply></WISPAccessGatewayParam>");
    }

    /** POST indiviQuery: the devices on line with the account of the request's username. */
    static Reply online(Request request) {
        String body = new String(request.body, StandardCharsets.UTF_8);
        String user = PortalHandler.tag(body, "username");
        String name = user.contains("@") ? user.substring(0, user.indexOf('@')) : user;
        StringBuilder reply = new StringBuilder("<onlineresp><reqno>").append(PortalHandler.xmlText(PortalHandler.tag(body, "reqno"))).append("</reqno>");
        if (PortalHandler.account(request, name) == null) {
            return xml(reply.append("<resultcode>1</resultcode><description>No such account</description></onlineresp>").toString());
        }
        reply.append("<resultcode>0</resultcode><description>OK</description><onlineinfos>");
        for (ObjectNode session : request.store.find("sh_session", "account", name)) {
            if (session.path("online").asBoolean()) {
                reply.append("<onlineinfo><username>").append(PortalHandler.xmlText(user)).append("</username><userip>")
                        .append(session.get("ip").asText()).append("</userip><nasip>").append(Store.text(session, "nas", ""))
                        .append("</nasip></onlineinfo>");
            }
        }
        return xml(reply.append("</onlineinfos></onlineresp>").toString());
    }
}
