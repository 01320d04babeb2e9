package campusserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * What only the college program asks: the campus job postings ("job" records an operator enters),
 * the campus phone book ("phone"), a user's videos ("video") and a video channel's schedule
 * ("schedule"), the schoolmates recommended to a user, and the funny tests ("funny_test": the
 * test page, its logo and cover, the conclusion of each answer) with the answers users give; the
 * provinces, their schools and the schools' faculties ("province", "school", "department") that
 * the profile step's pickers list.
 *
 * Three of its pages ask this server about outside services that no server of the app's own runs:
 * the weather service, the couriers' parcel tracking and the school's card system. For them it is
 * a plain stand-in: it answers only from what an operator entered ("weather" of a city, "parcel"
 * of a courier and number, "card_record" of a student code) and reaches no service.
 */
public class CollegeHandler implements Handler {

    /** MContent types of a test's title, its text, the test itself (TestContent). */
    static final String TITLE = "12";
    static final String TEXT = "0";
    static final String TEST = "33";

    @Override
    public void register(Routes routes) {
        routes.get("/#user_id#/campus/jobs", CollegeHandler::jobs);
        routes.get("/#user_id#/campus/jobs/#info_id#", CollegeHandler::job);
        routes.get("/#user_id#/campus/course/#owner_id#", CollegeHandler::courses);
        routes.get("/#user_id#/video/mine", CollegeHandler::myVideos);
        routes.get("/#user_id#/video/channel/#channel_id#/schedule", CollegeHandler::schedule);
        routes.post("/#user_id#/campus/course", request -> saveCourse(request, Store.record()));
        routes.put("/#user_id#/campus/course/#course_id#", request -> saveCourse(request, ownCourse(request)));
        routes.delete("/#user_id#/campus/course/#course_id#", CollegeHandler::deleteCourse);
        routes.get("/#user_id#/campus/phone/#type#", CollegeHandler::phones);
        routes.get("/#user_id#/campus/recommend", CollegeHandler::recommend);
        routes.get("/#user_id#/test/tests", CollegeHandler::tests);
        routes.get("/#user_id#/test/#test_id#/conclusion", CollegeHandler::conclusion);
        routes.get("/#user_id#/weather/#city_id#", CollegeHandler::weather);
        routes.get("/#user_id#/express/#company#/#number#", CollegeHandler::parcel);
        routes.get("/#user_id#/campus/card/#type#", CollegeHandler::cardRecords);
        routes.visitor("GET", "/#user_id#/campus/school/province", CollegeHandler::provinces);
        routes.visitor("GET", "/#user_id#/campus/school/#province_id#/college", CollegeHandler::schoolsOfProvince);
        routes.visitor("GET", "/#user_id#/campus/school/#province_id#/city", CollegeHandler::cities);
        routes.visitor("GET", "/#user_id#/campus/school/province/#city_id#", CollegeHandler::schoolsOfCity);
        routes.post("/#user_id#/campus/school/#school_id#", CollegeHandler::departments);
    }

    /** GET /USER/campus/school/province: the provinces (Province: id, name, provinCity) an operator entered. */
    static Reply provinces(Request request) {
        return Reply.fields("provinces", Store.array(request.store.list("province")));
    }

    /**
     * GET /USER/campus/school/PROVINCE/college: the schools of the province (School: id, name,
     * group_id, province_id, type), of the education "type" where one is asked.
     */
    static Reply schoolsOfProvince(Request request) {
        return schools(request, request.store.find("school", "province_id", request.token("province_id")));
    }

    /** GET /USER/campus/school/province/CITY: the schools of the city (School, with its city_id), as of a province. */
    static Reply schoolsOfCity(Request request) {
        return schools(request, request.store.find("school", "city_id", request.token("city_id")));
    }

    private static Reply schools(Request request, List<ObjectNode> found) {
        String type = request.param("type", "");
        ArrayNode schools = Store.JSON.createArrayNode();
        for (ObjectNode school : found) {
            if (type.isEmpty() || type.equals(Store.text(school, "type", type))) {
                add(schools, "id", school.get("id").asText(), "name", Store.text(school, "schoolName", ""),
                        "group_id", school.get("id").asText(), "province_id", Store.text(school, "province_id", ""),
                        "type", Store.text(school, "type", ""), "city_id", Store.text(school, "city_id", ""));
            }
        }
        return Reply.fields("schools", schools);
    }

    /** GET /USER/campus/school/PROVINCE/city: the cities (City: id, name) an operator entered for a province that is no city itself. */
    static Reply cities(Request request) {
        ArrayNode cities = Store.JSON.createArrayNode();
        for (ObjectNode city : request.store.find("city", "province_id", request.token("province_id"))) {
            add(cities, "id", city.get("id").asText(), "name", Store.text(city, "name", ""));
        }
        return Reply.fields("citys", cities);
    }

    /** POST /USER/campus/school/SCHOOL: the school's faculties (CampusDepartments: id, name, school_id). */
    static Reply departments(Request request) {
        String school = request.token("school_id");
        ArrayNode departments = Store.JSON.createArrayNode();
        for (ObjectNode department : request.store.find("department", "school_id", school)) {
            add(departments, "id", department.get("id").asText(), "name", Store.text(department, "name", ""), "school_id", school);
        }
        ObjectNode answer = Store.record();
        answer.put("departments", departments);
        return Reply.fields("campusDepartments", answer);
    }

    /** Adds an object of the names and texts to the list. */
    static void add(ArrayNode list, String... namesAndTexts) {
        ObjectNode item = list.addObject();
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            item.put(namesAndTexts[i], namesAndTexts[i + 1]);
        }
    }

    /**
     * GET /USER/campus/jobs: the postings whose city or title holds the "keyword" (all for none),
     * newest first, as JobNewsContent (id, title, addtime).
     */
    static Reply jobs(Request request) {
        String keyword = request.param("keyword", "");
        List<ObjectNode> found = request.store.list("job", job -> Store.text(job, "city", "").contains(keyword)
                || Store.text(job, "title", "").contains(keyword));
        found.sort(Comparator.comparing((ObjectNode job) -> Store.text(job, "addtime", "")).reversed());
        ArrayNode jobs = Store.JSON.createArrayNode();
        for (ObjectNode job : found) {
            ObjectNode item = jobs.addObject();
            item.put("id", job.get("id").asText());
            item.put("title", Store.text(job, "title", ""));
            item.put("addtime", Store.text(job, "addtime", ""));
        }
        return Reply.fields("jobs", jobs);
    }

    /** GET /USER/campus/jobs/ID: one posting with its content (CacheJobContent: fbsj, text). */
    static Reply job(Request request) {
        ObjectNode job = request.store.get("job", request.token("info_id"));
        if (job == null) {
            return Reply.status("1");
        }
        ObjectNode answer = Store.record();
        answer.put("id", job.get("id").asText());
        answer.put("title", Store.text(job, "title", ""));
        answer.put("addtime", Store.text(job, "addtime", ""));
        ObjectNode content = answer.putObject("content");
        content.put("fbsj", Store.text(job, "addtime", ""));
        content.put("text", Store.text(job, "text", ""));
        return Reply.fields("job", answer);
    }

    /**
     * GET /USER/campus/course/OWNER: the owner's courses (UserCourseInfos: infos, each a
     * UserCourseInfo), of the "term_id" when one is asked.
     */
    static Reply courses(Request request) {
        String owner = request.token("owner_id");
        String term = request.param("term_id");
        ObjectNode courses = Store.record();
        courses.put("infos", Store.array(request.store.list("course", course -> owner.equals(Store.text(course, "user_id", ""))
                && (term == null || term.equals(Store.text(course, "term_id", ""))))));
        return Reply.fields("courses", courses);
    }

    /** GET /USER/video/mine: the videos the user owns ("video": owner, name), as a VideoList (list of id, name). */
    static Reply myVideos(Request request) {
        ArrayNode videos = Store.JSON.createArrayNode();
        for (ObjectNode video : request.store.find("video", "owner", request.userId())) {
            add(videos, "id", video.get("id").asText(), "name", Store.text(video, "name", ""));
        }
        ObjectNode list = Store.record();
        list.put("list", videos);
        return Reply.fields("videoList", list);
    }

    /**
     * GET /USER/video/channel/CHANNEL/schedule: when the channel plays which video ("schedule":
     * channel_id, video_id, start_time and end_time in milliseconds), earliest first, as a
     * ScheduleList.
     */
    static Reply schedule(Request request) {
        List<ObjectNode> found = request.store.find("schedule", "channel_id", request.token("channel_id"));
        found.sort(Comparator.comparing((ObjectNode entry) -> entry.path("start_time").asLong()));
        ArrayNode entries = Store.JSON.createArrayNode();
        for (ObjectNode entry : found) {
            ObjectNode item = entries.addObject();
            item.put("id", entry.get("id").asText());
            item.put("video_id", Store.text(entry, "video_id", ""));
            item.put("start_time", entry.path("start_time").asLong());
            item.put("end_time", entry.path("end_time").asLong());
        }
        ObjectNode list = Store.record();
        list.put("list", entries);
        return Reply.fields("scheduleList", list);
    }

    /** The fields of a course that its owner sets (UserCourseInfo). */
    static final String[] COURSE_FIELDS = {"term_id", "course_name", "teacher", "addr", "weekday", "start_classes",
            "end_classes", "start_time", "continue_time", "week_count"};

    /** The user's own course that the path names, or null. */
    static ObjectNode ownCourse(Request request) {
        ObjectNode course = request.store.get("course", request.token("course_id"));
        return course != null && request.userId().equals(Store.text(course, "user_id", "")) ? course : null;
    }

    /**
     * POST /USER/campus/course (a course the user adds, or copies from another's timetable) and PUT
     * /USER/campus/course/ID (the user's own course changed): the UserCourseInfo sent, kept as the
     * user's; one without its name, weekday or weeks is refused (6).
     */
    static Reply saveCourse(Request request, ObjectNode course) throws Exception {
        if (course == null) {
            return Reply.http(404);
        }
        ObjectNode sent = request.json();
        for (String field : new String[]{"course_name", "weekday", "week_count"}) {
            if (Store.text(sent, field, "").isEmpty()) {
                return Reply.status("6");
            }
        }
        for (String field : COURSE_FIELDS) {
            course.put(field, Store.text(sent, field, ""));
        }
        course.put("user_id", request.userId());
        if (course.has("id")) {
            request.store.update(course);
        } else {
            request.store.insert("course", course);
        }
        return Reply.fields("course", course);
    }

    /** DELETE /USER/campus/course/ID: the user's own course leaves the timetable. */
    static Reply deleteCourse(Request request) {
        ObjectNode course = ownCourse(request);
        if (course == null) {
            return Reply.http(404);
        }
        request.store.remove("course", course.get("id").asText());
        return Reply.ok();
    }

    /**
     * GET /USER/campus/phone/TYPE: the phone book's numbers of a service type (1 express, 2 daily
     * life, 3 banks) for the user's school (an entry with no school is every school's).
     */
    static Reply phones(Request request) {
        String type = request.token("type");
        ObjectNode student = AccountHandler.studentOf(request, request.userId());
        String school = student == null ? "" : Store.text(student, "school_group_id", "");
        ArrayNode phones = Store.JSON.createArrayNode();
        for (ObjectNode phone : request.store.find("phone", "type", type)) {
            if (Store.text(phone, "school", school).equals(school)) {
                add(phones, "name", Store.text(phone, "name", ""), "phone", Store.text(phone, "phone", ""));
            }
        }
        return Reply.fields("phoneInfos", phones);
    }

    /**
     * GET /USER/campus/recommend: the students of the user's school who are not yet the user's
     * friends (RecommendStudents, type 3: same school), newest users first; "recommendUsers" holds
     * them as the RecommendUsers that Find Ta reads.
     */
    static Reply recommend(Request request) {
        String me = request.userId();
        ObjectNode mine = AccountHandler.studentOf(request, me);
        String school = mine == null ? "" : Store.text(mine, "school_group_id", "");
        ArrayNode students = Store.JSON.createArrayNode();
        ArrayNode recommendUsers = Store.JSON.createArrayNode();
        List<ObjectNode> users = request.store.list("user", user -> FriendHandler.isUser(request.store, user.get("id").asText()));
        for (int i = users.size() - 1; i >= 0 && !school.isEmpty(); i--) {
            String id = users.get(i).get("id").asText();
            ObjectNode theirs = AccountHandler.studentOf(request, id);
            if (!id.equals(me) && theirs != null && school.equals(Store.text(theirs, "school_group_id", ""))
                    && !FriendHandler.areFriends(request.store, me, id)) {
                ObjectNode person = FriendHandler.person(request.store, id);
                person.put("school_name", publicSchool(theirs));
                person.put("type", "3");
                students.add(person);
                ObjectNode user = recommendUsers.addObject();
                user.put("id", id);
                user.put("type", 3);
                user.put("schoolName", person.get("school_name").asText());
                user.put("user", StoreHandler.userInfo(request.store, id));
            }
        }
        ObjectNode recommends = Store.record();
        recommends.put("state", 1);
        recommends.put("sum", String.valueOf(students.size()));
        recommends.put("students", students);
        ObjectNode found = Store.record();
        found.put("recommends", recommendUsers);
        return Reply.fields("recommends", recommends, "recommendUsers", found);
    }

    /** The school name of a profile's public part (its "data": CUData, whose first school is the school). */
    static String publicSchool(ObjectNode student) {
        try {
            return Store.JSON.readTree(Store.text(student, "data", "{}")).path("sdatas").path(0).path("school_name").asText();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * A funny test as the app's SpaceMessage of type 7 reads it: its title, the test item and, once
     * the user has answered, the conclusion as its text.
     */
    static ObjectNode testMessage(Request request, ObjectNode test, String text, int takers) {
        ObjectNode message = Store.record();
        message.put("id", testPost(request, test).get("id").asText());
        message.put("owner", "0");
        message.put("message_type", "7");
        ObjectNode content = message.putObject("content");
        content.put("publisher", "0");
        content.put("time", test.path("time").asText());
        ArrayNode items = content.putArray("content");
        add(items, "type", TITLE, "message", Store.text(test, "title", ""));
        if (!text.isEmpty()) {
            add(items, "type", TEXT, "message", text);
        }
        ObjectNode data = Store.record();
        for (String field : new String[]{"title", "cover", "logo", "url", "short_url"}) {
            // the addresses the app opens are absolute, on this server for the operator's paths
            String value = Store.text(test, field, "");
            data.put(field, value.startsWith("/") ? request.baseUrl() + value : value);
        }
        add(items, "type", TEST, "item", test.get("id").asText(), "object_data", data.toString());
        // how many have taken the test
        message.putObject("realtimeInfo").put("commendation_count", String.valueOf(takers));
        return message;
    }

    /**
     * The post that is the test's message in the space (its comments go to it, and SpaceHandler
     * answers the test for it), made when the test is first shown.
     */
    static ObjectNode testPost(Request request, ObjectNode test) {
        synchronized (request.store) {
            ObjectNode post = request.store.first("post", "test_id", test.get("id").asText());
            if (post == null) {
                post = Store.record();
                post.put("test_id", test.get("id").asText());
                post.put("user_id", "0");
                post.put("owner", "0");
                post.put("space_type", "0");
                post.put("message_type", "7");
                post.put("time", test.path("time").asLong());
                request.store.insert("post", post);
            }
            return post;
        }
    }

    /** The conclusion of the user's last answer to the test, or "". */
    static String conclusionOf(Request request, ObjectNode test) {
        String answer = "";
        for (ObjectNode given : request.store.find("test_answer", "test_id", test.get("id").asText())) {
            if (given.path("user_id").asText().equals(request.userId())) {
                answer = given.path("answer").asText();
            }
        }
        return test.path("conclusions").path(answer).asText();
    }

    /** How many users have answered the test. */
    static int takers(Request request, ObjectNode test) {
        Set<String> users = new HashSet<String>();
        for (ObjectNode given : request.store.find("test_answer", "test_id", test.get("id").asText())) {
            users.add(given.path("user_id").asText());
        }
        return users.size();
    }

    /**
     * GET /USER/test/tests: the funny tests, newest first, paged by after, before and limit, each
     * with the conclusion of the user's answer.
     */
    static Reply tests(Request request) {
        // with nothing stored yet the app asks for those "before 1": the newest page
        if ("1".equals(request.param("before"))) {
            request.params.remove("before");
        }
        ObjectNode myspace = Store.record();
        ArrayNode messages = myspace.putArray("messages");
        for (ObjectNode test : SpaceHandler.newestFirst(request, request.store.list("funny_test"), myspace)) {
            messages.add(testMessage(request, test, conclusionOf(request, test), takers(request, test)));
        }
        return Reply.fields("myspace", myspace);
    }

    /**
     * GET /USER/test/TEST/conclusion: the user's "answer" is kept, and the test comes back with the
     * conclusion that the operator wrote for that answer as its text.
     */
    static Reply conclusion(Request request) {
        ObjectNode test = request.store.get("funny_test", request.token("test_id"));
        String answer = request.param("answer", "");
        JsonNode conclusion = test == null ? null : test.path("conclusions").get(answer);
        if (conclusion == null) {
            return Reply.status("1");
        }
        ObjectNode given = Store.record();
        given.put("user_id", request.userId());
        given.put("test_id", test.get("id").asText());
        given.put("answer", answer);
        given.put("time", System.currentTimeMillis());
        request.store.insert("test_answer", given);
        return Reply.fields("spacemessage", testMessage(request, test, conclusion.asText(), takers(request, test)));
    }

    /** GET /USER/weather/CITY: the days (CacheWeather, today first) that the operator entered for the city. */
    static Reply weather(Request request) {
        ObjectNode city = request.store.first("weather", "city", request.token("city_id"));
        return Reply.fields("weathers", city == null ? Store.JSON.createArrayNode() : city.path("weathers"));
    }

    /**
     * GET /USER/express/COMPANY/NUMBER: where the parcel has been (PostLocations: time and place,
     * newest first), as the operator entered it; a message when nothing is known of the number.
     */
    static Reply parcel(Request request) {
        String company = request.token("company");
        List<ObjectNode> found = request.store.list("parcel", parcel -> company.equals(Store.text(parcel, "company", ""))
                && request.token("number").equals(Store.text(parcel, "number", "")));
        if (found.isEmpty()) {
            return Reply.fields("data", Store.JSON.createArrayNode(), "message", "No record of this number");
        }
        List<JsonNode> places = new ArrayList<JsonNode>();
        found.get(0).path("data").forEach(places::add);
        places.sort(Comparator.comparing((JsonNode place) -> place.path("time").asText()).reversed());
        return Reply.fields("data", Store.array(places), "message", "ok");
    }

    /**
     * GET /USER/campus/card/TYPE: the records of the card of the "student_code" (38 sign-ins, 39
     * spending: AttendQueryRecord, category and time), newest first.
     */
    static Reply cardRecords(Request request) {
        String code = request.param("student_code", "");
        List<ObjectNode> found = request.store.list("card_record", record -> !code.isEmpty()
                && code.equals(Store.text(record, "student_code", "")) && request.token("type").equals(Store.text(record, "type", "")));
        found.sort(Comparator.comparing((ObjectNode record) -> Store.text(record, "time", "")).reversed());
        ArrayNode records = Store.JSON.createArrayNode();
        for (ObjectNode record : found) {
            add(records, "category", Store.text(record, "category", ""), "time", Store.text(record, "time", ""));
        }
        return Reply.fields("records", records);
    }
}
