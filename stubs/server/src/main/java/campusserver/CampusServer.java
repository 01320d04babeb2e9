package campusserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

import org.codehaus.jackson.node.ObjectNode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the campus app's own server, which cannot be had: it answers the requests that
 * the app's built code sends (over HTTP on 127.0.0.1, where the app's address settings point) from
 * the data it keeps in DATA_DIR, and pushes to the app over XMPP (PushServer).
 *
 *     java -jar campus-server.jar DATA_DIR [HTTP_PORT [XMPP_PORT]]
 *
 * The ports default to the app's own (8080 and 5222); 0 takes free ones.
 */
public class CampusServer {

    /** The areas' handlers, one a line. */
    static Handler[] handlers() {
        return new Handler[]{
                new Uploads(),
                new AccountHandler(),
                new MiscHandler(),
                new FriendHandler(),
                new ChatHandler(),
                new GroupHandler(),
                new SyncHandler(),
                new SpaceHandler(),
                new ThemeHandler(),
                new CircleHandler(),
                new CollegeHandler(),
                new PortalHandler(),
                new WifiHandler(),
                new ShWifiHandler(),
                new ActivityHandler(),
                new LoveHandler(),
                new PhotoHandler(),
                new StoreHandler(),
                new MallHandler(),
                new WalletHandler(),
                new LiveHandler(),
                new SunflowerHandler(),
                new WebHandler(),
                new AdminHandler(),
        };
    }

    /** The XMPP service name of the app's push settings (xmpp_service_name). */
    public static final String XMPP_DOMAIN = "127.0.0.1";

    public final Store store;
    public final File dataDir;
    private final Routes routes = new Routes();
    private final HttpServer http;
    private final ExecutorService workers = Executors.newFixedThreadPool(16);
    private final PushServer push;

    public CampusServer(File dataDir, int httpPort, int xmppPort) throws IOException {
        this.dataDir = dataDir;
        this.store = new Store(dataDir);
        for (Handler handler : handlers()) {
            handler.register(routes);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 50);
        http.createContext("/", this::serve);
        http.setExecutor(workers);
        http.start();
        push = new PushServer(store, XMPP_DOMAIN, xmppPort);
        log("campus server on http://127.0.0.1:" + httpPort() + ", xmpp port " + xmppPort() + ", data in " + dataDir);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java -jar campus-server.jar DATA_DIR [HTTP_PORT [XMPP_PORT]]");
            System.exit(2);
        }
        new CampusServer(new File(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080,
                args.length > 2 ? Integer.parseInt(args[2]) : 5222);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int xmppPort() {
        return push.port();
    }

    public void stop() throws IOException {
        http.stop(0);
        workers.shutdownNow();
        push.stop();
    }

    /**
     * Pushes an element to a user over XMPP (a message, a friend request, a notice...): the
     * element's name names the app's processor (ProcessorFactory2).
     */
    public void publish(String userId, String element) {
        push.publish(userId, element);
    }

    /** Pushes the kick-out to the user's push sessions on other devices than the one given. */
    public void kickOut(String userId, String device) {
        push.kickOut(userId, device);
    }

    /** True while the user's app holds its push connection. */
    public boolean online(String userId) {
        return push.online(userId);
    }

    /** The server's log: what an operator would read (the SMS codes among it). */
    public static void log(String line) {
        System.out.println("[campus-server] " + line);
        System.out.flush();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> tokens = new LinkedHashMap<String, String>();
            Routes.Route route = routes.find("HEAD".equals(method) ? "GET" : method, path, tokens);
            if (route == null) {
                log("no route for " + method + " " + path);
                reply = Reply.http(404);
            } else {
                Request request = new Request(this, exchange, tokens);
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                request.user = auth == null ? null : checkBasic(auth);
                // a request of a needAuth=false constant passes whatever header it carries
                boolean visitor = route.visitor && auth == null && "0".equals(tokens.get("user_id"));
                if (route.needAuth && request.user == null && !visitor) {
                    reply = Reply.http(401);
                } else if (route.needAuth && request.user != null && AccountHandler.kickedOut(request)) {
                    // the status that the app's requests hand to its kick-out (NewBaseProcessor.handleErrorStatus)
                    reply = Reply.status("996", AccountHandler.KICK_OUT_WORDS).code(409);
                } else {
                    reply = route.action.handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.http(500);
        }
        if (!path.startsWith("/files/")) {
            log(method + " " + exchange.getRequestURI() + " -> " + (reply.body.length > 300 ? reply.httpCode + " ..." : reply));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach(exchange.getResponseHeaders()::set);
        boolean noBody = "HEAD".equals(method) || reply.body.length == 0;
        exchange.sendResponseHeaders(reply.httpCode, noBody ? -1 : reply.body.length);
        if (!noBody) {
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        }
        exchange.close();
    }

    /** The user whose mobile and password the Basic header gives, or null. */
    private ObjectNode checkBasic(String header) {
        if (!header.startsWith("Basic ")) {
            return null;
        }
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        if (colon < 0) {
            return null;
        }
        ObjectNode user = store.first("user", "mobile", pair.substring(0, colon));
        return user != null && pair.substring(colon + 1).equals(user.path("password").asText()) ? user : null;
    }
}
