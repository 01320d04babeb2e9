package campusserver;

import java.nio.charset.StandardCharsets;

import org.codehaus.jackson.node.ObjectNode;

/**
 * The web pages that the app's web screens open by a path on this server (the rules pages, the
 * red packet rules, the WiFi share and help pages, the newcomers' rules, the QQ money page): the operator's "web_page" records (path,
 * title, html), served as they are; the share server's short links (the router's "/outer?q=KEY"):
 * the operator's "short_link" records (key, path on this server) give their page's address.
 */
public class WebHandler implements Handler {

    @Override
    public void register(Routes routes) {
        routes.open("GET", "/rules/#page#", WebHandler::page);
        routes.open("GET", "/rules/#dir#/#page#", WebHandler::page);
        // before "/#user_id#/pk/#compete_id#", a PK post's detail
        routes.open("GET", "/rules/pk/#page#", WebHandler::page);
        routes.open("GET", "/telecom/wifi/#page#", WebHandler::page);
        routes.open("GET", "/zfb/qq/#page#", WebHandler::page);
        routes.open("GET", "/link/redirect/#key#.html", WebHandler::redirect);
    }

    static Reply redirect(Request request) {
        ObjectNode link = request.store.first("short_link", "key", request.token("key"));
        return link == null ? Reply.http(404) : Reply.ok(request.baseUrl() + link.path("path").asText());
    }

    static Reply page(Request request) {
        ObjectNode page = request.store.first("web_page", "path", request.path);
        if (page == null) {
            return Reply.http(404);
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + page.path("title").asText() + "</title></head><body>"
                + page.path("html").asText() + "</body></html>";
        return Reply.bytes("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
