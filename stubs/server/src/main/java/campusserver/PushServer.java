package campusserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.codehaus.jackson.node.ObjectNode;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The XMPP side of the server, for the app's push connection (003's PushConnection on Smack 3):
 * a plain stream (no TLS is offered, which the client's security mode allows), SASL PLAIN against
 * the stored users (id and password, the credentials LoochaPushClient logs in with), resource
 * bind and session, an answer to every iq (the keep-alive ping among them), and presences taken
 * in. It carries no roster and routes nothing between users: the server pushes to a user with
 * publish, as a pubsub event whose item holds the element that names the app's processor.
 * A session is on a device (its resource, "RC...#DEVICE#MODEL"): one on another device than the
 * account's last login (the user's "did") is kicked out ("ko" with the app's words).
 */
public class PushServer {

    private final Store store;
    private final String domain;
    private final ServerSocket serverSocket;
    private final Map<String, List<Session>> online = new ConcurrentHashMap<String, List<Session>>();
    private final Map<String, List<String>> waiting = new ConcurrentHashMap<String, List<String>>();
    private final AtomicLong itemIds = new AtomicLong();

    public PushServer(Store store, String domain, int port) throws IOException {
        this.store = store;
        this.domain = domain;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "xmpp-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (List<Session> sessions : online.values()) {
            for (Session session : sessions) {
                session.close();
            }
        }
    }

    /**
     * Pushes element (e.g. "<notice xmlns='...'>...</notice>") to the user's connections; one
     * that is offline gets it when it next logs in.
     */
    public void publish(String userId, String element) {
        String item = item(userId, element);
        List<Session> sessions = online.get(userId);
        if (sessions == null || sessions.isEmpty()) {
            waiting.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<String>()).add(item);
            return;
        }
        for (Session session : sessions) {
            session.send(item);
        }
    }

    private String item(String userId, String element) {
        return "<message from='pubsub." + domain + "' to='" + userId + "@" + domain + "'>"
                + "<event xmlns='http://jabber.org/protocol/pubsub#event'><items node='" + userId + "'>"
                + "<item id='" + itemIds.incrementAndGet() + "'>" + element + "</item></items></event></message>";
    }

    /** The user's sessions on other devices than the one given are kicked out. */
    public void kickOut(String userId, String device) {
        for (Session session : online.getOrDefault(userId, new ArrayList<Session>())) {
            if (!session.device.equals(device)) {
                session.kickOut();
            }
        }
    }

    /** True while the user has a push connection: the app of a user who is online. */
    public boolean online(String userId) {
        List<Session> sessions = online.get(userId);
        return sessions != null && !sessions.isEmpty();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Session session = new Session(serverSocket.accept());
                Thread thread = new Thread(session::serve, "xmpp-session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private class Session {
        private final Socket socket;
        private String userId;
        private String device = "";

        Session(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String xml) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            if (userId != null && online.containsKey(userId)) {
                online.get(userId).remove(this);
            }
        }

        /** The app shows the words and drops its connection; nothing more is pushed to it. */
        void kickOut() {
            if (online.containsKey(userId)) {
                online.get(userId).remove(this);
            }
            send(item(userId, "<ko>" + AccountHandler.KICK_OUT_WORDS + "</ko>"));
        }

        void serve() {
            try {
                Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                StringBuilder buf = new StringBuilder();
                char[] chunk = new char[4096];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buf.append(chunk, 0, n);
                    String element;
                    while ((element = nextElement(buf)) != null) {
                        handle(element);
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }

        private void handle(String s) {
            if (s.startsWith("<stream:stream")) {
                send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                        + " id='" + Long.toHexString(System.nanoTime()) + "' from='" + domain + "' version='1.0'><stream:features>"
                        + (userId != null
                        ? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>"
                        : "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>")
                        + "</stream:features>");
            } else if (s.startsWith("</stream:stream")) {
                send("</stream:stream>");
                close();
            } else if (s.startsWith("<auth")) {
                String[] parts = new String(Base64.getDecoder().decode(text(s).trim()), StandardCharsets.UTF_8).split("\u0000", -1);
                ObjectNode user = parts.length == 3 ? store.get("user", parts[1]) : null;
                if (user != null && parts[2].equals(user.path("password").asText())) {
                    userId = parts[1];
                    send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                } else {
                    send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                }
            } else if (s.startsWith("<iq") && userId != null) {
                String type = attr(s, "type");
                if (!"get".equals(type) && !"set".equals(type)) {
                    return;
                }
                String child = "";
                if (s.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
                    Matcher resource = Pattern.compile("<resource>([^<]*)</resource>").matcher(s);
                    String bound = resource.find() ? resource.group(1) : "push";
                    String[] parts = bound.split("#");
                    device = parts.length > 2 ? parts[parts.length - 2] : "";
                    child = "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + userId + "@" + domain + "/"
                            + bound + "</jid></bind>";
                }
                send("<iq type='result' id='" + attr(s, "id") + "' from='" + domain + "'>" + child + "</iq>");
                ObjectNode user = store.get("user", userId);
                String holder = user == null ? "" : Store.text(user, "did", "");
                if (s.contains("urn:ietf:params:xml:ns:xmpp-session") && !device.isEmpty() && !holder.isEmpty() && !holder.equals(device)) {
                    kickOut();
                } else if (s.contains("urn:ietf:params:xml:ns:xmpp-session")) {
                    online.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<Session>()).add(this);
                    List<String> queued = waiting.remove(userId);
                    for (String item : queued == null ? new ArrayList<String>() : queued) {
                        send(item);
                    }
                }
            }
            // presences and messages are taken in: nobody else learns of them
        }
    }

    /** Takes the next stream header or complete top-level element off the buffer. */
    static String nextElement(StringBuilder buf) {
        int start = buf.indexOf("<");
        if (start < 0) {
            return null;
        }
        if (buf.indexOf("<?xml", start) == start) {
            int end = buf.indexOf("?>", start);
            if (end < 0) {
                return null;
            }
            buf.delete(0, end + 2);
            return nextElement(buf);
        }
        int tagEnd = buf.indexOf(">", start);
        if (tagEnd < 0) {
            return null;
        }
        String open = buf.substring(start, tagEnd + 1);
        String name = open.substring(1).split("[\\s/>]")[0];
        int end;
        if (name.equals("stream:stream") || name.equals("/stream:stream") || open.endsWith("/>")) {
            end = tagEnd + 1;
        } else {
            int close = buf.indexOf("</" + name + ">", tagEnd);
            if (close < 0) {
                return null;
            }
            end = close + name.length() + 3;
        }
        String element = buf.substring(start, end);
        buf.delete(0, end);
        return element;
    }

    private static String attr(String xml, String name) {
        Matcher m = Pattern.compile("\\s" + name + "=[\"']([^\"']*)[\"']").matcher(xml.substring(0, xml.indexOf('>') + 1));
        return m.find() ? m.group(1) : "";
    }

    private static String text(String xml) {
        int start = xml.indexOf('>') + 1;
        int end = xml.lastIndexOf('<');
        return end > start ? xml.substring(start, end) : "";
    }
}
