package campusserver;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The sunflower plan (the app's copy of the plug-in's screens and the 002 plug-in): a user opens
 * the plan, waters the flower once a day and does the tasks of the levels that the seed's
 * "sunflower_level" records hold (each with the credit it needs, its privilege tasks and its
 * activities' tasks); the credit, the level, the detail's scores and the reward history are
 * counted from what the user did (a "sunflower" record per user, a "sunflower_reward" record per
 * claimed task).
 */
public class SunflowerHandler implements Handler {

    /** Not opened yet (the app offers to open the plan). */
    static final String NOT_OPEN = "92004";
    /** A task of a level the user has not reached. */
    static final String LEVEL_TOO_LOW = "92008";
    /** A task that is done already. */
    static final String DONE_ALREADY = "6";

    @Override
    public void register(Routes routes) {
        routes.get("/#userId#/telecom/sunflower/", SunflowerHandler::sunflower);
        routes.post("/#userId#/telecom/sunflower/", SunflowerHandler::open);
        routes.get("/#userId#/telecom/sunflower/detail", SunflowerHandler::detail);
        routes.get("/#userId#/telecom/sunflower/description", SunflowerHandler::description);
        routes.post("/#userId#/telecom/sunflower/watering", SunflowerHandler::water);
        routes.get("/#userId#/telecom/sunflower/share", SunflowerHandler::share);
        routes.post("/#userId#/telecom/sunflower/task/#taskId#", SunflowerHandler::doTask);
        // the plug-in (002) reads the levels and rewards here, the app's copy on the privilege paths
        routes.get("/#userId#/telecom/sunflower/level", SunflowerHandler::currentLevel);
        routes.get("/#userId#/telecom/sunflower/level/#level#", SunflowerHandler::level);
        routes.get("/#userId#/telecom/sunflower/reward", SunflowerHandler::rewards);
        routes.get("/#userId#/privilege/level", SunflowerHandler::currentLevel);
        routes.get("/#userId#/privilege/level/#level#", SunflowerHandler::level);
        routes.post("/#userId#/privilege/#taskId#", SunflowerHandler::doTask);
        routes.get("/#userId#/privilege/record", SunflowerHandler::privileges);
    }

    static ObjectNode flowerOf(Request request) {
        return request.store.first("sunflower", "user_id", request.userId());
    }

    private static String today() {
        return LocalDate.now(ZoneId.systemDefault()).toString();
    }

    /** The levels, lowest credit first. */
    static List<ObjectNode> levels(Request request) {
        List<ObjectNode> levels = request.store.list("sunflower_level");
        levels.sort(java.util.Comparator.comparingInt(l -> l.path("credit").asInt()));
        return levels;
    }

    /** The highest level whose credit the user's credit reaches (the first one at least). */
    static ObjectNode levelOf(Request request, int credit) {
        ObjectNode reached = null;
        for (ObjectNode level : levels(request)) {
            if (reached == null || credit >= level.path("credit").asInt()) {
                reached = level;
            }
        }
        return reached;
    }

    /** SunFlower: the user's credit, watering and the next level's title. */
    static ObjectNode flowerAnswer(Request request, ObjectNode flower) {
        int credit = flower.path("credit").asInt();
        ObjectNode answer = Store.record();
        answer.put("id", flower.get("id").asText());
        answer.put("credit", credit);
        answer.put("signCount", flower.path("signCount").asInt());
        answer.put("watering", today().equals(flower.path("wateredOn").asText()));
        answer.put("time", flower.path("time").asLong());
        answer.put("reward", !request.store.find("sunflower_reward", "user_id", request.userId()).isEmpty());
        answer.put("avarage", credit);
        for (ObjectNode level : levels(request)) {
            if (level.path("credit").asInt() > credit) {
                answer.put("nextReward", level.path("title").asText());
                break;
            }
        }
        return answer;
    }

    /** GET: the user's flower, or 92004 before the user opens the plan. */
    static Reply sunflower(Request request) {
        ObjectNode flower = flowerOf(request);
        return flower == null ? Reply.status(NOT_OPEN) : Reply.fields("sunFlower", flowerAnswer(request, flower));
    }

    /** POST: opens the plan (once; opening again answers the same flower). */
    static Reply open(Request request) {
        ObjectNode flower = flowerOf(request);
        if (flower == null) {
            flower = Store.record();
            flower.put("user_id", request.userId());
            flower.put("credit", 0);
            flower.put("signCount", 0);
            flower.put("time", System.currentTimeMillis());
            flower.putArray("done");
            request.store.insert("sunflower", flower);
        }
        return Reply.fields("sunFlower", flowerAnswer(request, flower));
    }

    /** POST watering: the first watering of a day counts a day and a point of credit. */
    static Reply water(Request request) {
        ObjectNode flower = flowerOf(request);
        if (flower == null) {
            return Reply.status(NOT_OPEN);
        }
        if (!today().equals(flower.path("wateredOn").asText())) {
            flower.put("wateredOn", today());
            flower.put("signCount", flower.path("signCount").asInt() + 1);
            flower.put("credit", flower.path("credit").asInt() + 1);
            request.store.update(flower);
        }
        ObjectNode watering = Store.record();
        watering.put("signCount", flower.get("signCount").asInt());
        watering.put("text", "Watered on " + flower.get("signCount").asInt() + " days, credit "
                + flower.get("credit").asInt());
        watering.put("button", "OK");
        return Reply.fields("sfWatering", watering);
    }

    /** SFDetail: the four scores and the months' credit, counted from the watering and the tasks. */
    static Reply detail(Request request) {
        ObjectNode flower = flowerOf(request);
        if (flower == null) {
            return Reply.status(NOT_OPEN);
        }
        List<ObjectNode> rewards = request.store.find("sunflower_reward", "user_id", request.userId());
        int contribution = 0;
        for (ObjectNode reward : rewards) {
            contribution += reward.path("credit").asInt();
        }
        int offered = 0;
        for (ObjectNode level : levels(request)) {
            offered += level.path("tasks").findValues("credit").stream().mapToInt(JsonNode::asInt).sum()
                    + level.path("activities").findValues("credit").stream().mapToInt(JsonNode::asInt).sum();
        }
        long day = 24L * 3600 * 1000;
        long open = System.currentTimeMillis() - flower.path("time").asLong();
        ObjectNode detail = Store.record();
        // all four on the grow-up chart's scale (AttributesScoreView: 2 full, a score above 4 drops
        // the chart): active, the share of the days since the plan opened on which the user watered
        // the flower; years, the years since it opened, full at two; contribution, the share of the
        // credit that the levels' tasks give which the user's tasks earned; honesty, full while the
        // user keeps the rules, a tenth less for each complaint about the user's circle tasks and
        // for each user who blocks the user
        detail.put("active", Math.min(2, 2.0 * flower.path("signCount").asInt() / (open / day + 1)));
        detail.put("years", Math.min(2, open / (365.0 * day)));
        detail.put("contribution", offered == 0 ? 0 : 2.0 * contribution / offered);
        int broken = request.store.list("block", b -> request.userId().equals(b.path("other_user_id").asText())
                && "0".equals(b.path("disabled").asText())).size();
        for (ObjectNode complaint : request.store.list("complaint")) {
            ObjectNode task = request.store.get("cmessage", complaint.path("taskId").asText());
            broken += task != null && request.userId().equals(task.path("user_id").asText()) ? 1 : 0;
        }
        detail.put("honesty", Math.max(0, 2 - 0.2 * broken));
        ArrayNode histories = detail.putArray("histories");
        ObjectNode month = histories.addObject();
        month.put("month", LocalDate.now(ZoneId.systemDefault()).getMonthValue());
        month.put("avarage", flower.path("credit").asInt());
        return Reply.fields("sfDetail", detail);
    }

    /** The operator's text for a score ("sunflower_description" records: type, text). */
    static Reply description(Request request) {
        ObjectNode text = request.store.first("sunflower_description", "type", request.param("type", ""));
        return text == null ? Reply.status("4") : Reply.ok(text.path("text").asText());
    }

    static Reply share(Request request) {
        ObjectNode flower = flowerOf(request);
        if (flower == null) {
            return Reply.status(NOT_OPEN);
        }
        ObjectNode share = Store.record();
        share.put("title", "Sunflower plan");
        share.put("desc", "My sunflower has " + flower.path("credit").asInt() + " points");
        share.put("link", request.baseUrl() + "/telecom/sunflower/share/" + request.userId());
        share.put("image", "");
        return Reply.fields("shareInfo", share);
    }

    /** SFLevel: a level with its tasks and activities, each task marked finished for the user. */
    static ObjectNode levelAnswer(Request request, ObjectNode level, ObjectNode flower) {
        ObjectNode answer = Store.copy(level);
        answer.put("level", level.get("id").asText());
        answer.put("tasks", tasksFor(level.path("tasks"), flower));
        ArrayNode activities = answer.putArray("activities");
        for (JsonNode activity : level.path("activities")) {
            ObjectNode copy = Store.copy((ObjectNode) activity);
            copy.put("level", level.get("id").asText());
            copy.put("tasks", tasksFor(activity.path("tasks"), flower));
            activities.add(copy);
        }
        return answer;
    }

    private static ArrayNode tasksFor(JsonNode tasks, ObjectNode flower) {
        ArrayNode marked = Store.JSON.createArrayNode();
        for (JsonNode task : tasks) {
            ObjectNode copy = Store.copy((ObjectNode) task);
            copy.put("finished", isDone(flower, task.path("taskId").asText()));
            marked.add(copy);
        }
        return marked;
    }

    private static boolean isDone(ObjectNode flower, String taskId) {
        if (flower != null) {
            for (JsonNode done : flower.path("done")) {
                if (done.asText().equals(taskId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Reply levelReply(Request request, ObjectNode level, ObjectNode flower) {
        ObjectNode answer = levelAnswer(request, level, flower);
        return Reply.fields("sfLevel", answer);
    }

    static Reply currentLevel(Request request) {
        ObjectNode flower = flowerOf(request);
        if (flower == null) {
            return Reply.status(NOT_OPEN);
        }
        return levelReply(request, levelOf(request, flower.path("credit").asInt()), flower);
    }

    static Reply level(Request request) {
        ObjectNode level = request.store.get("sunflower_level", request.token("level"));
        return level == null ? Reply.status("4") : levelReply(request, level, flowerOf(request));
    }

    /**
     * Does a task (a level's privilege or an activity's task): it needs the plan open and the
     * task's level reached, and counts once; its credit is added and a reward is noted.
     */
    static Reply doTask(Request request) {
        ObjectNode flower = flowerOf(request);
        if (flower == null) {
            return Reply.status(NOT_OPEN);
        }
        String taskId = request.token("taskId");
        ObjectNode task = null;
        ObjectNode taskLevel = null;
        for (ObjectNode level : levels(request)) {
            List<JsonNode> tasks = new ArrayList<JsonNode>();
            level.path("tasks").forEach(tasks::add);
            level.path("activities").forEach(activity -> activity.path("tasks").forEach(tasks::add));
            for (JsonNode candidate : tasks) {
                if (candidate.path("taskId").asText().equals(taskId)) {
                    task = (ObjectNode) candidate;
                    taskLevel = level;
                }
            }
        }
        if (task == null) {
            return Reply.status("4");
        }
        if (flower.path("credit").asInt() < taskLevel.path("credit").asInt()) {
            return Reply.status(LEVEL_TOO_LOW);
        }
        if (isDone(flower, taskId)) {
            return Reply.status(DONE_ALREADY);
        }
        if (!flower.has("done")) {
            flower.putArray("done");
        }
        ((ArrayNode) flower.get("done")).add(taskId);
        flower.put("credit", flower.path("credit").asInt() + task.path("credit").asInt());
        request.store.update(flower);
        ObjectNode reward = Store.record();
        reward.put("user_id", request.userId());
        reward.put("taskId", taskId);
        reward.put("title", task.path("name").asText());
        reward.put("desc", task.path("desc").asText());
        reward.put("credit", task.path("credit").asInt());
        reward.put("time", System.currentTimeMillis());
        request.store.insert("sunflower_reward", reward);
        ObjectNode result = Store.record();
        result.put("taskId", taskId);
        result.put("finished", true);
        result.put("button", "Done");
        // the app's copy reads sfTask, the plug-in sfTaskResult
        return Reply.fields("sfTask", result, "sfTaskResult", result);
    }

    /** The user's rewards, newest first, from the "index" param on ("limit" of them). */
    private static List<ObjectNode> rewardPage(Request request) {
        List<ObjectNode> rewards = request.store.find("sunflower_reward", "user_id", request.userId());
        java.util.Collections.reverse(rewards);
        int from = Math.max(0, request.intParam("index", 0));
        int limit = request.intParam("limit", 10);
        return rewards.subList(Math.min(from, rewards.size()), Math.min(from + limit, rewards.size()));
    }

    /** SFRewardList (the plug-in): the claimed tasks, one reward each, and the next index. */
    static Reply rewards(Request request) {
        List<ObjectNode> page = rewardPage(request);
        ObjectNode list = Store.record();
        list.put("index", request.intParam("index", 0) + page.size());
        ArrayNode rewards = list.putArray("rewards");
        for (ObjectNode claimed : page) {
            ObjectNode reward = rewards.addObject();
            reward.put("id", claimed.get("id").asText());
            reward.put("time", claimed.get("time").asLong());
            ObjectNode task = reward.putArray("tasks").addObject();
            task.put("title", claimed.path("title").asText());
            task.putArray("descs").add(claimed.path("desc").asText());
        }
        return Reply.fields("sfRewards", list);
    }

    /** SFTelecomUserPrivileges (the app's copy): the claimed tasks with their times. */
    static Reply privileges(Request request) {
        ObjectNode list = Store.record();
        ArrayNode items = list.putArray("list");
        for (ObjectNode claimed : rewardPage(request)) {
            ObjectNode item = items.addObject();
            item.put("monthTime", claimed.get("time").asLong());
            item.put("title", claimed.path("title").asText());
        }
        return Reply.fields("telecomPrivHisList", list);
    }
}
