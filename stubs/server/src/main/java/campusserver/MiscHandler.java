package campusserver;

import java.util.UUID;

import org.codehaus.jackson.node.ObjectNode;

/**
 * What the start and the main screen ask for: the server's settings with a device id, the nav
 * pages, the school tab's menus, the app version; and the feedback the user sends.
 */
public class MiscHandler implements Handler {

    @Override
    public void register(Routes routes) {
        // sent with user 0 before any login: the settings and a device id (ServerSettingManager)
        routes.open("GET", "/#user_id#/campus/bind/text", MiscHandler::settings);
        routes.get("/#user_id#/campus/navigation/new", MiscHandler::navPages);
        routes.get("/#user_id#/campus/home/guide", MiscHandler::navPages);
        routes.get("/#user_id#/campus/home/classify/sub", MiscHandler::homeMenus);
        // the update check reads the version file "<project_name>.json" at the update address
        routes.open("GET", "/campuscloud.json", MiscHandler::version);
        routes.open("POST", "/#user_id#/support/new", MiscHandler::feedback);
    }

    /**
     * The operator's settings ("setting" records: key and value, SysSettingInfo's keys) and a
     * new device id for the asking device.
     */
    static Reply settings(Request request) {
        ObjectNode device = Store.record();
        device.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        device.put("time", System.currentTimeMillis());
        request.store.insert("device", device);
        ObjectNode info = Store.record();
        info.put("uuid", device.get("uuid").asText());
        ObjectNode setting = info.putObject("setting");
        for (ObjectNode entry : request.store.list("setting")) {
            setting.put(entry.get("key").asText(), entry.get("value").asText());
        }
        return Reply.fields("sysSettingInfo", info);
    }

    /** The nav pages ("nav_page" records, GuidePage) of the province the app asks for ("pr"). */
    static Reply navPages(Request request) {
        String province = request.param("pr", "");
        ObjectNode pages = Store.record();
        pages.put("list", Store.array(request.store.list("nav_page",
                page -> !page.has("province") || page.get("province").asText().equals(province))));
        return Reply.fields("pages", pages);
    }

    /**
     * The school tab's menus ("home_menu" records, HomeMenu) changed after the "time" param; the
     * answer's time is the newest change, which the app sends back next time.
     */
    static Reply homeMenus(Request request) {
        long after = Long.parseLong(request.param("time", "0"));
        ObjectNode menus = Store.record();
        long newest = after;
        for (ObjectNode menu : request.store.list("home_menu")) {
            newest = Math.max(newest, menu.path("time").asLong());
        }
        menus.put("menus", Store.array(request.store.list("home_menu", menu -> menu.path("time").asLong() > after)));
        menus.put("time", newest);
        menus.put("message", "");
        return Reply.fields("menus", menus);
    }

    /** The newest "app_version" record (VersionBean), as the update check reads it. */
    static Reply version(Request request) {
        ObjectNode newest = null;
        for (ObjectNode version : request.store.list("app_version")) {
            if (newest == null || version.path("verCode").asInt() > newest.path("verCode").asInt()) {
                newest = version;
            }
        }
        if (newest == null) {
            return Reply.http(404);
        }
        ObjectNode version = Store.copy(newest);
        version.remove("id");
        return Reply.json(version);
    }

    /** POST /USER/support/new: the Support of the body is kept (its fileId the uploaded log). */
    static Reply feedback(Request request) throws Exception {
        ObjectNode support = request.json();
        support.remove("id");
        support.put("user_id", request.token("user_id"));
        support.put("time", System.currentTimeMillis());
        request.store.insert("feedback", support);
        CampusServer.log("feedback from user " + request.token("user_id") + ": " + support);
        return Reply.ok(support.get("id").asText());
    }
}
