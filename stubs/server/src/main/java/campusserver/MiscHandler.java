package campusserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.codehaus.jackson.node.ObjectNode;

/**
 * What the start and the main screen ask for: the server's settings with a device id, the nav
 * pages and when they changed, the school tab's menus, the app version, the ad lists an operator
 * keeps and the recommended apps; and the feedback and the ads' events the app sends.
 */
public class MiscHandler implements Handler {

    @Override
    public void register(Routes routes) {
        // sent with user 0 before any login: the settings and a device id (ServerSettingManager)
        routes.open("GET", "/#user_id#/campus/bind/text", MiscHandler::settings);
        // both go out through postToCloud, as POSTs with their params in the query
        routes.visitor("POST", "/#user_id#/campus/navigation/new", MiscHandler::navPages);
        routes.visitor("POST", "/#user_id#/campus/home/guide", MiscHandler::navPages);
        // GET, as the app's constant writes it: the guide pages (RemoteProcessor) and the home's
        // activity row (WaterfallProcessor.getHomeGuide) both ask it
        routes.visitor("GET", "/#user_id#/campus/home/guide", MiscHandler::homeGuide);
        routes.visitor("GET", "/#user_id#/campus/home/classify/sub", MiscHandler::homeMenus);
        // the update check reads the version file "<project_name>.json" at the update address
        routes.open("GET", "/campuscloud.json", MiscHandler::version);
        routes.open("POST", "/#user_id#/support/new", MiscHandler::feedback);
        // when the operator's lists last changed (the app asks for the nav pages after a change)
        routes.visitor("GET", "/#user_id#/campus/bind/all", MiscHandler::updateTimes);
        routes.get("/#user_id#/campus/navigation", MiscHandler::product);
        // the campus secretary's news an operator writes, to every user (after bind/all's key 4 changed)
        routes.get("/#user_id#/campus/secretary", MiscHandler::secretaryNews);
        // the ad lists an operator keeps (the ad SDKs keep their stand-ins) and the ads' events;
        // like the menus and nav pages, the app asks for them logged out too (as user 0)
        routes.visitor("GET", "/#user_id#/advert", MiscHandler::adverts);
        routes.visitor("GET", "/#user_id#/telecom/advert", MiscHandler::telecomAdverts);
        routes.visitor("GET", "/#user_id#/advert/#type#", MiscHandler::hotAdverts);
        routes.open("GET", "/advert", MiscHandler::advertEvent);
        routes.visitor("GET", "/#user_id#/campus/application", MiscHandler::apps);
        routes.open("GET", "/apks/#version#/#name#", MiscHandler::apk);
        // the newest upgrade's apk at the update address itself, where UpgradeVersionReceiver resumes it
        routes.open("GET", "/#name#.apk", MiscHandler::newestApk);
        // the network test's rows: the web server's and the telecom server's check, the file server's probe
        routes.open("GET", "/network/test", request -> Reply.ok());
        routes.open("GET", "/test/network/test", request -> Reply.bytes("text/plain", "0".getBytes(StandardCharsets.UTF_8)));
        routes.get("/#user_id#/information/category/#category_id#", MiscHandler::informations);
        routes.get("/#user_id#/campus/complain/type", MiscHandler::complainTypes);
        routes.get("/#user_id#/campus/cover", MiscHandler::covers);
        routes.get("/#user_id#/campus/cover/user", request -> Reply.fields("cover",
                cover(request, request.store.first("cover", "user_id", request.param("user_id")))));
        routes.post("/#user_id#/campus/complain/#other_user_id#", request -> complain(request, false));
        routes.post("/#user_id#/campus/complain/chat/#other_user_id#", request -> complain(request, true));
    }

    /** The newest "time" of a kind's records (0 when it has none). */
    static long newest(Request request, String kind, String field) {
        long newest = 0;
        for (ObjectNode record : request.store.list(kind)) {
            newest = Math.max(newest, record.path(field).asLong());
        }
        return newest;
    }

    /**
     * GET /USER/campus/bind/all: when each list the app caches last changed (UpdateSettingInfo's
     * keys: 3 the nav pages, 4 the secretary's news).
     */
    static Reply updateTimes(Request request) {
        ObjectNode settings = Store.record();
        settings.put("3", newest(request, "nav_page", "time"));
        settings.put("4", newest(request, "secretary", "time"));
        ObjectNode info = Store.record();
        info.put("settings", settings);
        return Reply.fields("updateSettingInfo", info);
    }

    /**
     * GET /USER/campus/secretary: the secretary's news ("secretary" records: time, contents) after
     * the time "after", oldest first, "limit" of them (ListSecretaryContent; "after" the last one's time).
     */
    static Reply secretaryNews(Request request) {
        long after = Long.parseLong(request.param("after", "0"));
        List<ObjectNode> news = request.store.list("secretary", n -> n.path("time").asLong() > after);
        news.sort((a, b) -> Long.compare(a.path("time").asLong(), b.path("time").asLong()));
        news = news.subList(0, Math.min(news.size(), request.intParam("limit", 20)));
        ObjectNode list = Store.record();
        list.put("secretaryContent", Store.array(news));
        list.put("sum", news.size());
        list.put("after", String.valueOf(news.isEmpty() ? after : news.get(news.size() - 1).path("time").asLong()));
        return Reply.fields("listSecretaryContent", list);
    }

    /** GET /USER/campus/navigation: the address of the "product" record the app names, if any. */
    static Reply product(Request request) {
        for (ObjectNode product : request.store.find("product", "product", request.param("product", ""))) {
            if (product.path("v").asText().equals(request.param("v", ""))) {
                return Reply.ok(product.path("url").asText());
            }
        }
        return Reply.ok();
    }

    /** GET /USER/advert: the operator's adverts (AdvertInfoes); time is the newest change. */
    static Reply adverts(Request request) {
        ObjectNode infoes = Store.record();
        infoes.put("infos", Store.array(request.store.list("advert")));
        infoes.put("time", String.valueOf(newest(request, "advert", "time")));
        return Reply.fields("advertInfoes", infoes);
    }

    /**
     * GET /USER/telecom/advert: the adverts of the home's server-status list (TelecomAdverts), the
     * ones changed after the "time" param; out is the newest change, which the app keeps.
     */
    static Reply telecomAdverts(Request request) {
        long after = Long.parseLong(request.param("time", "0"));
        ObjectNode adverts = Store.record();
        adverts.put("adverts", Store.array(request.store.list("telecom_advert", a -> a.path("time").asLong() > after)));
        adverts.put("time", newest(request, "telecom_advert", "time"));
        adverts.put("out", newest(request, "telecom_advert", "time"));
        return Reply.fields("telecomAdverts", adverts);
    }

    /**
     * GET /USER/advert/TYPE: the adverts of a place in the app (HotAdvertList: "positionType" 4 the
     * telecom banner, 15 the waterfall's ...); time is the newest start, 1 (ask again) when none.
     */
    static Reply hotAdverts(Request request) {
        List<ObjectNode> adverts = request.store.find("hot_advert", "positionType", request.token("type"));
        ObjectNode list = Store.record();
        list.put("list", Store.array(adverts));
        long time = 1;
        for (ObjectNode advert : adverts) {
            time = Math.max(time, advert.path("startTime").asLong());
        }
        list.put("time", time);
        return Reply.fields("hotAdvertList", list);
    }

    /** GET /advert: an ad's event (shown, clicked ...), as the ad views report it, is kept. */
    static Reply advertEvent(Request request) {
        ObjectNode event = Store.record();
        event.putAll(Store.JSON.<ObjectNode>valueToTree(request.params));
        event.remove("id");
        event.put("advert_id", request.param("id", ""));
        event.put("time", System.currentTimeMillis());
        request.store.insert("advert_event", event);
        return Reply.ok();
    }

    /**
     * GET /USER/campus/application: the recommended apps ("app" records, AppInfo) of the "type"
     * param, newest first, "limit" of them: the first ones ("after" 1), or those before the
     * "before" param; the answer's before is where the next page starts.
     */
    static Reply apps(Request request) {
        String type = request.param("type");
        long before = Long.parseLong(request.param("before", String.valueOf(Long.MAX_VALUE)));
        List<ObjectNode> apps = request.store.list("app", app -> type == null || type.equals(app.path("type").asText()));
        java.util.Collections.reverse(apps);
        List<ObjectNode> page = new java.util.ArrayList<ObjectNode>();
        for (ObjectNode app : apps) {
            if (app.get("id").asLong() < before && page.size() < request.intParam("limit", 20)) {
                // the link and icon that the app opens are absolute, on this server for the operator's paths
                ObjectNode shown = Store.copy(app);
                for (String field : new String[]{"link", "icon"}) {
                    String value = Store.text(app, field, "");
                    shown.put(field, value.startsWith("/") ? request.baseUrl() + value : value);
                }
                page.add(shown);
            }
        }
        ObjectNode infos = Store.record();
        infos.put("infos", Store.array(page));
        if (!page.isEmpty()) {
            infos.put("after", page.get(0).get("id").asText());
            infos.put("before", page.get(page.size() - 1).get("id").asText());
        }
        return Reply.fields("appInfos", infos);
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
        return Reply.fields("pages", pages(request));
    }

    static ObjectNode pages(Request request) {
        String province = request.param("pr", "");
        ObjectNode pages = Store.record();
        pages.put("list", Store.array(request.store.list("nav_page",
                page -> !page.has("province") || page.get("province").asText().equals(province))));
        return pages;
    }

    /**
     * GET /USER/campus/home/guide: the nav pages and the home's activity row (HomeGuide: icon,
     * button, type, android, objId), the last "home_guide" record an operator enters, if any.
     */
    static Reply homeGuide(Request request) {
        List<ObjectNode> guides = request.store.list("home_guide");
        ObjectNode guide = guides.isEmpty() ? null : Store.copy(guides.get(guides.size() - 1));
        // the operator's paths (its picture, its button, its page) as addresses on this server
        for (String field : new String[] {"icon", "button", "android"}) {
            if (guide != null && guide.path(field).asText().startsWith("/")) {
                guide.put(field, request.baseUrl() + guide.get(field).asText());
            }
        }
        return Reply.fields("pages", pages(request), "guide", guide);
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

    /**
     * GET /apks/VERSION/NAME: the upgrade's download, the apk file that an "app_version" record
     * names (verName, apkname), which the operator puts in DATA_DIR/apks/VERSION/NAME.
     */
    static Reply apk(Request request) throws Exception {
        for (ObjectNode version : request.store.find("app_version", "apkname", request.token("name"))) {
            File file = new File(request.server.dataDir, "apks/" + request.token("version") + "/" + request.token("name"));
            if (request.token("version").equals(version.path("verName").asText()) && file.isFile()) {
                return apkBytes(request, file);
            }
        }
        return Reply.http(404);
    }

    /** GET /NAME.apk: the apk of the newest "app_version" record of that name, as /apks/VERSION/NAME. */
    static Reply newestApk(Request request) throws Exception {
        ObjectNode newest = null;
        for (ObjectNode version : request.store.find("app_version", "apkname", request.token("name") + ".apk")) {
            if (newest == null || version.path("verCode").asInt() > newest.path("verCode").asInt()) {
                newest = version;
            }
        }
        File file = newest == null ? null : new File(request.server.dataDir, "apks/" + newest.path("verName").asText() + "/" + newest.path("apkname").asText());
        return file != null && file.isFile() ? apkBytes(request, file) : Reply.http(404);
    }

    /** The file, or its part from the byte that a resuming download's Range ("bytes=N-") names (206). */
    private static Reply apkBytes(Request request, File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String type = "application/vnd.android.package-archive";
        if (request.range == null || !request.range.matches("bytes=\\d+-")) {
            return Reply.bytes(type, bytes);
        }
        int from = (int) Math.min(bytes.length, Long.parseLong(request.range.substring(6, request.range.length() - 1)));
        return new Reply(206, type, java.util.Arrays.copyOfRange(bytes, from, bytes.length))
                .header("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
    }

    /**
     * GET /USER/information/category/CATEGORY: the school news of a category (ServerResponseNews's
     * informations: "information" records an operator enters, with category_id, sequence, flag and
     * news), the highest sequence first, those below "before", "limit" of them.
     */
    static Reply informations(Request request) {
        long before = Long.parseLong(request.param("before", String.valueOf(Long.MAX_VALUE)));
        List<ObjectNode> found = request.store.list("information", info -> info.path("category_id").asText()
                .equals(request.token("category_id")) && info.path("sequence").asLong() < before);
        found.sort((a, b) -> Long.compare(b.path("sequence").asLong(), a.path("sequence").asLong()));
        List<ObjectNode> page = new java.util.ArrayList<ObjectNode>();
        for (ObjectNode info : found.subList(0, Math.min(found.size(), request.intParam("limit", 20)))) {
            ObjectNode answer = Store.copy(info);
            answer.remove("id");
            answer.remove("category_id");
            page.add(answer);
        }
        return Reply.fields("informations", page);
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

    /** GET /USER/campus/complain/type: the operator's reasons of a complaint (complain_type of the seed). */
    static Reply complainTypes(Request request) {
        ObjectNode types = Store.record();
        types.put("list", Store.array(request.store.list("complain_type")));
        return Reply.fields("complainTypes", types);
    }

    /** POST complain (from a space or a profile) and complain/chat: the ComplainBean about another user is kept. */
    static Reply complain(Request request, boolean chat) throws Exception {
        ObjectNode complaint = request.json();
        complaint.remove("id");
        complaint.put("user_id", request.userId());
        complaint.put("other_user_id", request.token("other_user_id"));
        complaint.put("chat", chat);
        complaint.put("time", System.currentTimeMillis());
        request.store.insert("complaint", complaint);
        return Reply.ok(complaint.get("id").asText());
    }

    /** A cover person (the "cover" records an operator enters: a user, an issue) as CoverInfo. */
    static ObjectNode cover(Request request, ObjectNode cover) {
        if (cover == null) {
            return null;
        }
        String userId = cover.path("user_id").asText();
        ObjectNode person = FriendHandler.person(request.store, userId);
        ObjectNode info = Store.record();
        info.put("id", cover.get("id").asText());
        info.put("userId", Long.parseLong(userId));
        info.put("name", person.path("name").asText());
        info.put("avatar", person.path("avatar").asText());
        info.put("gender", person.path("gender").asInt());
        info.put("schoolName", person.path("school_name").asText());
        info.put("desc", cover.path("desc").asText());
        // the issue's article and pictures, as the operator wrote them (the cover picture: the
        // operator's "img", else the person's avatar; the pictures: "imgs", else the cover picture)
        info.put("text", cover.path("text").asText());
        String img = cover.has("img") ? cover.get("img").asText() : person.path("avatar").asText();
        info.put("coverimg", coverPhoto(img, 0));
        org.codehaus.jackson.node.ArrayNode photos = info.putArray("zoneimgs");
        if (cover.has("imgs")) {
            for (org.codehaus.jackson.JsonNode src : cover.get("imgs")) {
                photos.add(coverPhoto(src.asText(), photos.size()));
            }
        } else {
            photos.add(coverPhoto(img, 0));
        }
        info.put("issue", cover.path("issue").asInt());
        info.put("issueTime", cover.path("issue_time").asLong());
        return info;
    }

    /** A picture of a cover (LoverPhoto). */
    private static ObjectNode coverPhoto(String src, int pos) {
        ObjectNode photo = Store.record();
        photo.put("pos", pos);
        photo.put("src", src);
        photo.put("thumb", src);
        photo.put("type", 0);
        return photo;
    }

    /** GET /USER/campus/cover: the cover people, the newest issue first, a page of "limit" at "index". */
    static Reply covers(Request request) {
        List<ObjectNode> all = request.store.list("cover");
        all.sort(java.util.Comparator.comparingInt((ObjectNode c) -> c.path("issue").asInt()).reversed());
        int limit = request.intParam("limit", 12);
        List<ObjectNode> page = SpaceHandler.indexPage(request, all, limit);
        List<ObjectNode> infos = new java.util.ArrayList<ObjectNode>();
        for (ObjectNode cover : page) {
            infos.add(cover(request, cover));
        }
        ObjectNode covers = Store.record();
        covers.put("coverInfos", Store.array(infos));
        covers.put("index", String.valueOf(request.intParam("index", 0) + 1));
        covers.put("all", String.valueOf((request.intParam("index", 0) + 1) * limit >= all.size()));
        return Reply.fields("covers", covers);
    }
}
