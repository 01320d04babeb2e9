package campusserver;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Accounts: verification codes (the server's log stands in for the SMS gateway), register,
 * auto-register, login, reset and change password, bind and rebind, the user's student profile
 * and its avatar.
 */
public class AccountHandler implements Handler {

    /** A code is good this long after it was sent. */
    static final long CODE_LIFE_MS = 10 * 60 * 1000;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** What a device that another one's login kicked out shows (the app's ur_account_login_in_other_phone). */
    static final String KICK_OUT_WORDS = "Your account logged in on another phone";

    @Override
    public void register(Routes routes) {
        // the code and login requests go out before a session exists: the code without a user,
        // login with the Basic header it checks
        routes.open("GET", "/code", AccountHandler::code);
        routes.get("/#user_id#/code", AccountHandler::code);
        routes.open("POST", "/register", AccountHandler::registerUser);
        routes.open("POST", "/autoreg", AccountHandler::autoRegister);
        routes.open("POST", "/resetpwd", AccountHandler::resetPassword);
        routes.get("/login", AccountHandler::login);
        routes.get("/campus/login", AccountHandler::login);
        // a logout goes out with the session it ends, or with none left (the kick-out's)
        routes.open("GET", "/web/logout", request -> Reply.ok());
        routes.put("/#user_id#/password", AccountHandler::changePassword);
        routes.post("/#user_id#/campus/auth/rebind", AccountHandler::rebindMobile);
        routes.post("/#user_id#/campus/auth/bind", AccountHandler::bindAccount);
        routes.get("/#user_id#/campus/auth/friends", AccountHandler::authFriends);
        routes.get("/#user_id#/role", AccountHandler::role);
        routes.post("/#user_id#/mobile", AccountHandler::changeMobile);
        routes.post("/#user_id#/campus/student/name", AccountHandler::studentName);
        routes.open("GET", "/verifytelecom", AccountHandler::verifyTelecom);
        routes.get("/#user_id#/campus/school/search/new", AccountHandler::searchSchools);
        routes.get("/#user_id#/campus/school/nearby/new", AccountHandler::nearbySchools);
        routes.get("/#user_id#/campus/school/#school_id#", AccountHandler::school);
        routes.get("/#user_id#/campus/school/#school_id#/info", AccountHandler::schoolInfo);
        routes.get("/#user_id#/campus/student/", AccountHandler::ownStudent);
        routes.get("/#user_id#/campus/student/#student_id#", AccountHandler::student);
        routes.post("/#user_id#/campus/student/new", AccountHandler::newStudent);
        routes.put("/#user_id#/campus/student/update", AccountHandler::updateStudent);
        routes.put("/#user_id#/campus/student/verify2", AccountHandler::verifyStudent);
        routes.get("/#user_id#/myspace/word", AccountHandler::signature);
        routes.post("/#user_id#/campus/student/avatar/#avatar_id#", AccountHandler::studentAvatar);
        // the user's settings (notices, privacy, buzz...)
        routes.get("/#user_id#/setting", AccountHandler::userSettings);
        routes.post("/#user_id#/setting", AccountHandler::updateSetting);
    }

    /** The user as the app's User model reads it: no password. */
    static ObjectNode userAnswer(ObjectNode user) {
        ObjectNode answer = Store.copy(user);
        answer.remove("password");
        // the account names hold the login mobile too, before the third parties' ("TYPE_ID") that bind added
        if (!user.path("mobile").asText().isEmpty()) {
            org.codehaus.jackson.node.ArrayNode names = answer.putArray("account_names");
            names.add(user.get("mobile").asText());
            for (JsonNode name : user.path("account_names")) {
                names.add(name);
            }
        }
        return answer;
    }

    static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("\\d{3,16}");
    }

    /**
     * GET /code (type 0 register, 1 reset password) and /USER/code (2 bind, 4 change mobile):
     * sends a code to the mobile, that is, prints it in the log.
     */
    static Reply code(Request request) {
        String mobile = request.param("mobile");
        int type = request.intParam("type", 1);
        if (!isMobile(mobile)) {
            return Reply.status("6");
        }
        boolean known = request.store.first("user", "mobile", mobile) != null;
        if (type == 1 && !known) {
            return Reply.status("2001");
        }
        if (type != 1 && known) {
            return Reply.status("2000");
        }
        ObjectNode last = latestCode(request, mobile);
        if (last != null && System.currentTimeMillis() - last.get("time").asLong() < 30 * 1000) {
            return Reply.status("2002");
        }
        ObjectNode code = Store.record();
        code.put("mobile", mobile);
        code.put("type", type);
        code.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        code.put("time", System.currentTimeMillis());
        request.store.insert("sms_code", code);
        CampusServer.log("SMS to " + mobile + ": your verification code is " + code.get("code").asText());
        // VerifyCode: the code, and the city the app reads (that of the asking user, else of the mobile's)
        ObjectNode verifyCode = Store.record();
        verifyCode.put("code", code.get("code").asText());
        verifyCode.put("cityId", cityOf(request.store, request.user != null ? request.user : request.store.first("user", "mobile", mobile)));
        return Reply.fields("verifyCode", verifyCode);
    }

    /** The city id of a user (User.city_id): the user's own, else that of the school of the user's profile; "0" unknown. */
    static String cityOf(Store store, ObjectNode user) {
        if (user == null) {
            return "0";
        }
        ObjectNode student = store.first("student", "user_id", user.get("id").asText());
        ObjectNode school = student == null ? null : store.first("school", "schoolId", Store.text(student, "school_server_id", Store.text(student, "school_group_id", "")));
        return Store.text(user, "city_id", school == null ? "0" : Store.text(school, "city_id", "0"));
    }

    /**
     * GET /USER/role: the role bits that an operator gives the stored user ("role"), else those of
     * the city (UserProcessor.saveUser: bit 1 a Wuxi user, city 58 of User.isWuXiTelecomCarrier).
     */
    static Reply role(Request request) {
        return Reply.ok(Store.text(request.user, "role", "58".equals(cityOf(request.store, request.user)) ? "1" : "0"));
    }

    /**
     * POST /USER/mobile (ActModifyMobile): its Basic header carries the password the user typed (a
     * wrong one is 401, the password-error toast), the "mobile" param the new mobile and "code" the
     * code sent to it.
     */
    static Reply changeMobile(Request request) {
        String mobile = request.param("mobile");
        if (!isMobile(mobile)) {
            return Reply.status("6");
        }
        if (request.store.first("user", "mobile", mobile) != null) {
            return Reply.status("2000");
        }
        String bad = checkCode(request, mobile, request.param("code"));
        if (bad != null) {
            return Reply.status(bad);
        }
        // the profile's own data that showed the old mobile (the profile's and the business card's) shows the new
        ObjectNode student = studentOf(request, request.userId());
        for (String data : new String[]{"data", "fdata", "pdata"}) {
            try {
                JsonNode cu = student == null || !student.has(data) ? null : Store.JSON.readTree(student.get(data).asText());
                if (cu instanceof ObjectNode && cu.path("mobile").asText().equals(request.user.path("mobile").asText())) {
                    ((ObjectNode) cu).put("mobile", mobile);
                    student.put(data, cu.toString());
                }
            } catch (java.io.IOException e) {
                // data that does not read holds no mobile
            }
        }
        if (student != null) {
            request.store.update(student);
        }
        request.user.put("mobile", mobile);
        request.store.update(request.user);
        return Reply.ok();
    }

    /** POST /USER/campus/student/name: the "name" param becomes the user's name (the profile's and the account's). */
    static Reply studentName(Request request) {
        ObjectNode student = studentOf(request, request.userId());
        String name = request.param("name", "").trim();
        if (student == null || name.isEmpty()) {
            return Reply.status(student == null ? "4" : "6");
        }
        student.put("name", name);
        request.store.update(student);
        syncUser(request, student);
        return Reply.ok();
    }

    /**
     * GET /verifytelecom (the fast register): the telecom network knows the mobile of the device by
     * its address (the unnamed param, else where the request came from): the account of a device
     * session on line there, when it is a mobile with no user yet. That mobile gets a code (as if
     * sent by SMS) that the register takes.
     */
    static Reply verifyTelecom(Request request) {
        String ip = request.param("", request.remote);
        for (ObjectNode session : request.store.find("portal_session", "ip", ip)) {
            String mobile = session.path("account").asText();
            if (!ip.isEmpty() && session.path("online").asBoolean() && isMobile(mobile)
                    && request.store.first("user", "mobile", mobile) == null) {
                ObjectNode code = Store.record();
                code.put("mobile", mobile);
                code.put("type", 0);
                code.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
                code.put("time", System.currentTimeMillis());
                request.store.insert("sms_code", code);
                ObjectNode verify = Store.record();
                verify.put("mobile", mobile);
                verify.put("random_code", code.get("code").asText());
                return Reply.fields("userVerify", verify);
            }
        }
        return Reply.ok();
    }

    private static ObjectNode latestCode(Request request, String mobile) {
        List<ObjectNode> codes = request.store.find("sms_code", "mobile", mobile);
        return codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    /** null when the code is the last one sent to the mobile and still good, else the status. */
    static String checkCode(Request request, String mobile, String code) {
        ObjectNode last = latestCode(request, mobile);
        if (last == null || code == null || !code.equals(last.get("code").asText())) {
            return "2003";
        }
        if (System.currentTimeMillis() - last.get("time").asLong() > CODE_LIFE_MS) {
            return "2004";
        }
        return null;
    }

    /** POST /register: the User of the body (name, mobile, password, code). */
    static Reply registerUser(Request request) throws Exception {
        ObjectNode sent = request.json();
        String mobile = sent.path("mobile").asText();
        String password = sent.path("password").asText();
        if (!isMobile(mobile)) {
            return Reply.status("6");
        }
        if (request.store.first("user", "mobile", mobile) != null) {
            return Reply.status("2000");
        }
        String bad = checkCode(request, mobile, Store.text(sent, "code", null));
        if (bad != null) {
            return Reply.status(bad);
        }
        if (password.length() < 6) {
            return Reply.status("2005");
        }
        ObjectNode user = Store.record();
        user.put("mobile", mobile);
        user.put("password", password);
        user.put("name", Store.text(sent, "name", mobile));
        user.put("time", String.valueOf(System.currentTimeMillis()));
        user.put("admin_flag", "0");
        if (request.param("recommend_mobile") != null) {
            user.put("recommend_mobile", request.param("recommend_mobile"));
        }
        request.store.insert("user", user);
        return Reply.fields("user", userAnswer(user));
    }

    /** POST /autoreg: an anonymous visitor (the device's password); the answer is its id. */
    static Reply autoRegister(Request request) throws Exception {
        ObjectNode visitor = Store.record();
        visitor.put("visitor", true);
        visitor.put("password", request.json().path("password").asText());
        visitor.put("gender", request.intParam("gender", 0));
        visitor.put("time", String.valueOf(System.currentTimeMillis()));
        request.store.insert("user", visitor);
        return Reply.ok(visitor.get("id").asText());
    }

    /** POST /resetpwd: the User of the body (mobile, password, code). */
    static Reply resetPassword(Request request) throws Exception {
        ObjectNode sent = request.json();
        String mobile = sent.path("mobile").asText();
        ObjectNode user = request.store.first("user", "mobile", mobile);
        if (user == null) {
            return Reply.status("2001");
        }
        String bad = checkCode(request, mobile, Store.text(sent, "code", null));
        if (bad != null) {
            return Reply.status(bad);
        }
        if (sent.path("password").asText().length() < 6) {
            return Reply.status("2005");
        }
        user.put("password", sent.path("password").asText());
        request.store.update(user);
        return Reply.ok();
    }

    /**
     * GET /login: the Basic header already named the user; the answer is it (ServerResponseUser),
     * "sign" 1 on the day's first login, whose credit the app then asks for (StoreHandler.signIn).
     * The users who buzzed the user are told of the login. Its "did" is the device of the login
     * before (the app's new-device prompt compares it with its own); the asking one is kept, and
     * the push tells the account's other devices that they are kicked out. The app's sync at its
     * start ("auto" 2) keeps the device of the last login.
     */
    static Reply login(Request request) {
        if (AdminHandler.refused(request)) {
            return Reply.http(410);
        }
        String lastDevice = Store.text(request.user, "did", "");
        request.user.put("last_login_time", String.valueOf(System.currentTimeMillis()));
        request.user.put("model", request.param("model", ""));
        if (!"2".equals(request.param("auto"))) {
            request.user.put("did", request.param("did", ""));
            if (!request.param("did", "").isEmpty()) {
                request.server.kickOut(request.userId(), request.param("did"));
            }
        }
        boolean signed = StoreHandler.signIn(request.store, request.user);
        request.store.update(request.user);
        FriendHandler.pushLogin(request);
        ObjectNode answer = userAnswer(request.user);
        answer.put("sign", signed ? 1 : 0);
        answer.put("did", lastDevice);
        return Reply.fields("user", answer);
    }

    /**
     * Whether the request comes from a device that the account's last login kicked out: each GET of
     * the app carries its device ("did"), the login took another. A login asks to take it.
     */
    static boolean kickedOut(Request request) {
        String device = request.param("did", "");
        String holder = Store.text(request.user, "did", "");
        return !device.isEmpty() && !holder.isEmpty() && !device.equals(holder) && !request.path.endsWith("/login");
    }

    /** PUT /USER/password: the body's User holds the new password. */
    static Reply changePassword(Request request) throws Exception {
        String password = request.json().path("password").asText();
        if (password.length() < 6) {
            return Reply.status("2005");
        }
        request.user.put("password", password);
        request.store.update(request.user);
        return Reply.ok();
    }

    /** POST /USER/campus/auth/rebind: the login mobile becomes the body's mobile, with its code. */
    static Reply rebindMobile(Request request) throws Exception {
        ObjectNode sent = request.json();
        String mobile = sent.path("mobile").asText();
        if (!isMobile(mobile)) {
            return Reply.status("6");
        }
        if (request.store.first("user", "mobile", mobile) != null) {
            return Reply.status("2000");
        }
        String bad = checkCode(request, mobile, Store.text(sent, "code", null));
        if (bad != null) {
            return Reply.status(bad);
        }
        request.user.put("mobile", mobile);
        if (sent.path("password").asText().length() >= 6) {
            request.user.put("password", sent.path("password").asText());
        }
        request.store.update(request.user);
        return Reply.ok();
    }

    /** POST /USER/campus/auth/bind: a third-party account (UserAccount) joins the user's. */
    static Reply bindAccount(Request request) throws Exception {
        String account = request.json().path("account_name").asText();
        for (ObjectNode other : request.store.list("user", u -> u.has("account_names"))) {
            for (JsonNode name : other.get("account_names")) {
                if (name.asText().equals(account)) {
                    return Reply.status(other == request.user ? "453" : "457");
                }
            }
        }
        if (!request.user.has("account_names")) {
            request.user.putArray("account_names");
        }
        ((org.codehaus.jackson.node.ArrayNode) request.user.get("account_names")).add(account);
        request.store.update(request.user);
        return Reply.ok();
    }

    /**
     * GET /USER/campus/auth/friends: the friends of the user's account bound on the platform "flag"
     * (1 QQ, 2 Sina, 3 Renren, the "0N_" account names that bind added); 455 while none is bound.
     * That platform's friends are the sign-in service's, which this server does not keep: none.
     */
    static Reply authFriends(Request request) {
        String platform = String.format("%02d_", request.intParam("flag", 0));
        for (JsonNode name : request.user.path("account_names")) {
            if (name.asText().startsWith(platform)) {
                ObjectNode infos = Store.record();
                infos.putArray("infos");
                infos.put("index", request.param("index", "0"));
                return Reply.fields("authUserInfos", infos);
            }
        }
        return Reply.status("455");
    }

    /**
     * The schools whose name holds the "name" param (SchoolNews of SchoolmateServerResponse); each
     * found school's "locate" lists the indices of the name's characters that matched, which the
     * school list highlights.
     */
    static Reply searchSchools(Request request) {
        String name = request.param("name", "").toLowerCase();
        List<ObjectNode> found = new java.util.ArrayList<ObjectNode>();
        for (ObjectNode school : request.page(request.store.list("school",
                school -> school.path("schoolName").asText().toLowerCase().contains(name)))) {
            ObjectNode doc = Store.copy(school);
            int at = school.path("schoolName").asText().toLowerCase().indexOf(name);
            StringBuilder locate = new StringBuilder();
            for (int i = at; i < at + name.length(); i++) {
                locate.append(locate.length() > 0 ? "," : "").append(i);
            }
            if (locate.length() > 0) {
                doc.put("locate", locate.toString());
            }
            found.add(doc);
        }
        ObjectNode news = Store.record();
        news.put("docs", Store.array(found));
        return Reply.fields("schoolNews", news);
    }

    /** The schools nearest the "lat" and "lng" params first. */
    static Reply nearbySchools(Request request) {
        double lat = Double.parseDouble(request.param("lat", "0"));
        double lng = Double.parseDouble(request.param("lng", "0"));
        List<ObjectNode> schools = request.store.list("school");
        schools.sort(java.util.Comparator.comparingDouble(school -> Math.pow(school.path("lat").asDouble() - lat, 2)
                + Math.pow(school.path("lng").asDouble() - lng, 2)));
        ObjectNode news = Store.record();
        news.put("docs", Store.array(schools.subList(0, Math.min(request.intParam("limit", 20), schools.size()))));
        return Reply.fields("schoolNews", news);
    }

    /**
     * GET /USER/campus/school/SCHOOL: a known school's departments (campusDepartments of
     * ServerResponseArea: id, name, school_id), from the school's "departments" names; status 1 for
     * a school the server does not know.
     */
    static Reply school(Request request) {
        String schoolId = request.token("school_id");
        ObjectNode school = request.store.first("school", "schoolId", schoolId);
        if (school == null) {
            return Reply.status("1");
        }
        org.codehaus.jackson.node.ArrayNode departments = Store.JSON.createArrayNode();
        int i = 0;
        for (JsonNode name : school.path("departments")) {
            ObjectNode department = departments.addObject();
            department.put("id", schoolId + "-" + (++i));
            department.put("name", name.asText());
            department.put("school_id", schoolId);
        }
        ObjectNode campusDepartments = Store.record();
        campusDepartments.put("departments", departments);
        return Reply.fields("campusDepartments", campusDepartments);
    }

    /** GET /USER/campus/school/ID/info: the school ("schoolInfo"); status 1 for no such school. */
    static Reply schoolInfo(Request request) {
        ObjectNode school = request.store.first("school", "schoolId", request.token("school_id"));
        return school == null ? Reply.status("1") : Reply.fields("schoolInfo", school);
    }

    /** The student profile of a user, or null before the user has made one. */
    static ObjectNode studentOf(Request request, String userId) {
        return request.store.first("student", "user_id", userId);
    }

    /** GET /USER/campus/student/: the user's own profile; status 4 while there is none. */
    static Reply ownStudent(Request request) {
        ObjectNode student = studentOf(request, request.userId());
        return student == null ? Reply.status("4") : Reply.fields("student", withLogin(request, student));
    }

    /** GET /USER/campus/student/ID: another user's profile. */
    static Reply student(Request request) {
        ObjectNode student = studentOf(request, request.token("student_id"));
        return student == null ? Reply.status("4") : Reply.fields("student", withLogin(request, student));
    }

    /** GET /USER/setting: the user's settings ("user_setting" records), by type (UserSettingInfo). */
    static Reply userSettings(Request request) {
        ObjectNode settings = Store.record();
        for (ObjectNode setting : request.store.find("user_setting", "user_id", request.userId())) {
            settings.put(setting.get("type").asText(), setting.get("value").asText());
        }
        ObjectNode info = Store.record();
        info.put("settings", settings);
        return Reply.fields("userSettingInfo", info);
    }

    /** POST /USER/setting: the setting of the "type" param takes the "text" param's value. */
    static Reply updateSetting(Request request) {
        String type = request.param("type");
        if (type == null) {
            return Reply.status("1");
        }
        ObjectNode setting = null;
        for (ObjectNode mine : request.store.find("user_setting", "user_id", request.userId())) {
            setting = type.equals(mine.get("type").asText()) ? mine : setting;
        }
        if (setting == null) {
            setting = Store.record();
            setting.put("user_id", request.userId());
            setting.put("type", type);
            request.store.insert("user_setting", setting);
        }
        setting.put("value", request.param("text", ""));
        request.store.update(setting);
        return Reply.ok();
    }

    private static ObjectNode withLogin(Request request, ObjectNode student) {
        ObjectNode answer = Store.copy(student);
        ObjectNode user = request.store.get("user", student.get("user_id").asText());
        if (user != null && student.get("user_id").asText().equals(request.userId())) {
            answer.put("login_mobile", user.path("mobile").asText());
            // the campus Wi-Fi rights: a mobile that names a broadband account (the portal's) may
            // manage its devices (2) and get its password (4); another may try the Wi-Fi free (8)
            String mobile = user.path("mobile").asText();
            if (!mobile.isEmpty()) {
                answer.put("privilege", PortalHandler.account(request, mobile) != null ? "6" : "8");
            }
            answer.put("wifiUrl", WifiHandler.urlsAddress(request));
        }
        // the profile's school entries (SchoolData) that name the user's school carry its id and
        // education type (the school's, else college): the app takes the school's id only from an
        // entry with a type (CacheStudent.parserSchool)
        ObjectNode school = request.store.first("school", "schoolId", Store.text(student, "school_group_id", ""));
        for (String data : new String[]{"data", "fdata", "pdata"}) {
            try {
                JsonNode cu = school == null || !student.has(data) ? null : Store.JSON.readTree(student.get(data).asText());
                for (JsonNode entry : cu == null ? Store.JSON.createArrayNode() : cu.path("sdatas")) {
                    if (entry instanceof ObjectNode && (entry.path("school_name").asText().equals(school.path("schoolName").asText())
                            || entry.path("school_serverId").asText().equals(school.get("schoolId").asText()))) {
                        ((ObjectNode) entry).put("school_serverId", school.get("schoolId").asText());
                        ((ObjectNode) entry).put("type", Store.text(entry, "type", Store.text(school, "type", "5")));
                        answer.put(data, cu.toString());
                    }
                }
            } catch (java.io.IOException e) {
                // copyProfile keeps only data that reads
            }
        }
        return answer;
    }

    /** POST /USER/campus/student/new: the Student of the body (its fileId the avatar's upload). */
    static Reply newStudent(Request request) throws Exception {
        if (studentOf(request, request.userId()) != null) {
            return updateStudent(request);
        }
        ObjectNode student = Store.record();
        copyProfile(request.json(), student);
        joinSchoolGroup(request, student);
        student.put("user_id", request.userId());
        student.put("time", String.valueOf(System.currentTimeMillis()));
        student.put("update_time", student.get("time").asText());
        student.put("credit_sum", "0");
        student.put("level", "1");
        setAvatar(request, student, request.json().path("fileId").asText());
        request.store.insert("student", student);
        syncUser(request, student);
        return Reply.fields("student", withLogin(request, student));
    }

    /** PUT /USER/campus/student/update: the fields of the body's Student change. */
    static Reply updateStudent(Request request) throws Exception {
        ObjectNode student = studentOf(request, request.userId());
        if (student == null) {
            return Reply.status("4");
        }
        copyProfile(request.json(), student);
        joinSchoolGroup(request, student);
        student.put("update_time", String.valueOf(System.currentTimeMillis()));
        request.store.update(student);
        syncUser(request, student);
        return Reply.fields("student", withLogin(request, student));
    }

    /**
     * PUT /USER/campus/student/verify2: the real-name form (VerifyData: name, school, birthday and its two pictures'
     * uploads) waits for the operator's review, state 1 (the operator's 2 passes it, 3 turns it down).
     */
    static Reply verifyStudent(Request request) throws Exception {
        ObjectNode student = studentOf(request, request.userId());
        if (student == null) {
            return Reply.status("4");
        }
        student.put("verify", request.json());
        student.put("verifyState", 1);
        request.store.update(student);
        return Reply.fields("student", withLogin(request, student));
    }

    /**
     * GET /USER/myspace/word: a "signature" param becomes the user's signature and a mood, a post of message type
     * 1000 on the user's space (the past moods); a "type" asks the operator's word of that type (WordMessage: the
     * pair ball's, 2, is "min,max", the range of its number), 4 when there is none.
     */
    static Reply signature(Request request) {
        if (!request.params.containsKey("signature")) {
            List<ObjectNode> words = request.store.list("space_word", word -> word.path("type").asText().equals(request.param("type")));
            return words.isEmpty() ? Reply.status("4") : Reply.fields("wordMessage", words.get(0));
        }
        ObjectNode student = studentOf(request, request.userId());
        if (student == null) {
            return Reply.status("4");
        }
        student.put("signature", request.param("signature"));
        request.store.update(student);
        ObjectNode mood = Store.record();
        mood.put("message_type", "1000");
        ObjectNode text = mood.putObject("content").putArray("content").addObject();
        text.put("type", "0");
        text.put("message", request.param("signature"));
        SpaceHandler.storePost(request, mood, false, 0);
        return Reply.ok();
    }

    /** POST /USER/campus/student/avatar/FILE: the uploaded file becomes the avatar (UserCreditAvatar). */
    static Reply studentAvatar(Request request) {
        ObjectNode student = studentOf(request, request.userId());
        if (student == null) {
            return Reply.status("4");
        }
        if (!setAvatar(request, student, request.token("avatar_id"))) {
            return Reply.status("1");
        }
        request.store.update(student);
        syncUser(request, student);
        ObjectNode avatar = Store.record();
        avatar.put("avatar", student.get("avatar").asText());
        avatar.put("savatar", student.get("savatar").asText());
        avatar.put("now_credit", "0");
        return Reply.fields("userCreditAvatar", avatar);
    }

    /** The profile fields a user edits; the server keeps ids, avatar, credit and times itself. */
    private static void copyProfile(ObjectNode sent, ObjectNode student) {
        for (Iterator<Map.Entry<String, JsonNode>> it = sent.getFields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            String name = field.getKey();
            if (!field.getValue().isNull() && !name.equals("id") && !name.equals("user_id") && !name.equals("avatar")
                    && !name.equals("savatar") && !name.equals("fileId") && !name.equals("credit_sum")
                    && !name.equals("time") && !name.equals("update_time")) {
                student.put(name, field.getValue());
            }
        }
        // the profile's data of each privilege (CUData, as JSON text) is kept with its school list,
        // which the app's parser (CacheStudent.parserCUData) walks: empty when none was sent
        for (String data : new String[]{"data", "fdata", "pdata"}) {
            try {
                JsonNode cu = student.has(data) ? Store.JSON.readTree(student.get(data).asText()) : null;
                if (cu instanceof ObjectNode && !cu.path("sdatas").isArray()) {
                    ((ObjectNode) cu).putArray("sdatas");
                    student.put(data, cu.toString());
                }
            } catch (java.io.IOException e) {
                student.remove(data);
            }
        }
    }

    /**
     * A student of a school is in the school's group, which the profile names (school_group_id,
     * with which the app counts the user as signed in to the campus): the group of the school in
     * the profile's school list (a seeded school's schoolId, which is its group's id).
     */
    private static void joinSchoolGroup(Request request, ObjectNode student) throws java.io.IOException {
        for (String data : new String[]{"data", "pdata", "fdata"}) {
            JsonNode schools = student.has(data) ? Store.JSON.readTree(student.get(data).asText()).path("sdatas") : null;
            ObjectNode school = schools == null || schools.size() == 0 ? null
                    : request.store.first("school", "schoolId", schools.get(0).path("school_serverId").asText());
            if (school != null) {
                student.put("school_group_id", school.get("schoolId").asText());
                return;
            }
        }
    }

    private static boolean setAvatar(Request request, ObjectNode student, String fileId) {
        ObjectNode file = request.store.get("file", fileId);
        if (file == null || !request.userId().equals(file.path("user_id").asText())) {
            return false;
        }
        student.put("avatar", file.get("url").asText());
        student.put("savatar", file.get("url").asText());
        return true;
    }

    /** The user's name and avatar follow the profile's (the User of login reads them). */
    private static void syncUser(Request request, ObjectNode student) {
        request.user.put("name", Store.text(student, "name", request.user.path("name").asText()));
        // the account's gender (User.gender, read by the anonymous chat) is that of the profile's own data
        try {
            int gender = Store.JSON.readTree(Store.text(student, "pdata", "{}")).path("gender").asInt();
            if (gender > 0) {
                request.user.put("gender", gender);
            }
        } catch (java.io.IOException e) {
            // no data of its own: the gender stays
        }
        if (student.has("avatar")) {
            request.user.put("avatar", student.get("avatar").asText());
            request.user.put("savatar", student.get("savatar").asText());
        }
        request.store.update(request.user);
    }
}
