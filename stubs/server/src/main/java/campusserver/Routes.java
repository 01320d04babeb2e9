package campusserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The table from method + path template to action. Templates are written as the app's own
 * constants write them ("/#user_id#/sfile/avatar"): each #token# matches one path segment (or its
 * start, before a literal suffix: "/link/redirect/#key#.html"), and
 * the action reads it with Request.token. An action of a constant with needAuth=false is added
 * with open; the others need the Basic header of a known user (401 without it).
 */
public class Routes {

    /** What a route does with a request. */
    public interface Action {
        Reply handle(Request request) throws Exception;
    }

    static class Route {
        final String method;
        final String[] parts;
        final boolean needAuth;
        /** Also answers user 0 with no header: the app asks for it while logged out. */
        boolean visitor;
        final Action action;

        Route(String method, String template, boolean needAuth, Action action) {
            this.method = method;
            this.parts = template.split("/", -1);
            this.needAuth = needAuth;
            this.action = action;
        }

        /** The tokens of the path when it fits this template, else null. */
        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != parts.length) {
                return null;
            }
            Map<String, String> tokens = new LinkedHashMap<String, String>();
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                // a token may end its segment before a literal suffix ("#key#.html")
                int end = part.indexOf('#', 1);
                String suffix = end > 1 && part.startsWith("#") ? part.substring(end + 1) : null;
                if (suffix != null && path[i].endsWith(suffix)) {
                    tokens.put(part.substring(1, end), path[i].substring(0, path[i].length() - suffix.length()));
                } else if (!part.equals(path[i])) {
                    return null;
                }
            }
            return tokens;
        }
    }

    private final List<Route> routes = new ArrayList<Route>();

    public void add(String method, String template, boolean needAuth, Action action) {
        routes.add(new Route(method, template, needAuth, action));
    }

    public void get(String template, Action action) {
        add("GET", template, true, action);
    }

    public void post(String template, Action action) {
        add("POST", template, true, action);
    }

    public void put(String template, Action action) {
        add("PUT", template, true, action);
    }

    public void delete(String template, Action action) {
        add("DELETE", template, true, action);
    }

    /**
     * A route of a public list that the app also asks for while logged out, as user 0 with no
     * Basic header; a header that names no user is still refused.
     */
    public void visitor(String method, String template, Action action) {
        add(method, template, true, action);
        routes.get(routes.size() - 1).visitor = true;
    }

    /** A route of a constant with needAuth=false: it answers without a user. */
    public void open(String method, String template, Action action) {
        add(method, template, false, action);
    }

    /**
     * The route for the request; a template with fewer tokens wins over one that would take a
     * literal segment as a token ("/#user_id#/emojis/all" before "/#user_id#/emojis/#emojiId#").
     */
    Route find(String method, String path, Map<String, String> tokensOut) {
        String[] parts = path.split("/", -1);
        Route best = null;
        Map<String, String> bestTokens = null;
        for (Route route : routes) {
            Map<String, String> tokens = route.match(method, parts);
            if (tokens != null && (bestTokens == null || tokens.size() < bestTokens.size())) {
                best = route;
                bestTokens = tokens;
            }
        }
        if (bestTokens != null) {
            tokensOut.putAll(bestTokens);
        }
        return best;
    }
}
