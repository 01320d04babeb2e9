package campusserver;

import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Topics: posts to a tag of the school tab (a home menu; 1 and 23 are the topic and headline
 * tags), kept as "post" records with their tag, listed per tag (ThemeList) and shown with their
 * comments and replies (CampusNewComment).
 */
public class ThemeHandler implements Handler {

    @Override
    public void register(Routes routes) {
        routes.post("/#user_id#/theme/", ThemeHandler::createTheme);
        routes.post("/#user_id#/theme/topic", ThemeHandler::createTheme);
        routes.get("/#user_id#/theme", ThemeHandler::themes);
        routes.get("/#user_id#/theme/topic/relative", ThemeHandler::related);
        routes.delete("/#user_id#/theme/#message_id#", SpaceHandler::deletePost);
        routes.post("/#user_id#/theme/vote", ThemeHandler::vote);
        routes.open("POST", "/#user_id#/theme/view", ThemeHandler::view);
        routes.get("/#user_id#/theme/#message_id#/comment", ThemeHandler::detail);
        routes.post("/#user_id#/theme/#message_id#/comment", ThemeHandler::comment);
        routes.post("/#user_id#/theme/#message_id#/comment/#comment_id#", ThemeHandler::comment);
        routes.delete("/#user_id#/theme/#message_id#/comment/#comment_id#", SpaceHandler::deleteComment);
    }

    /** POST /USER/theme/ and /USER/theme/topic: the body's TopicMessage goes to its tag. */
    static Reply createTheme(Request request) throws Exception {
        if (AdminHandler.muted(request)) {
            return Reply.status("23");
        }
        ObjectNode sent = request.json();
        long tag;
        try {
            tag = Long.parseLong(Store.text(sent, "tag", ""));
        } catch (NumberFormatException e) {
            return Reply.status("1", "no tag");
        }
        // a tagged post of the rich editor (theme/) is on the home page too; a topic (theme/topic) is not
        ObjectNode post = SpaceHandler.storePost(request, sent, !request.path.endsWith("/topic"), tag);
        return Reply.fields("spacemessage", SpaceHandler.spaceMessage(request, post));
    }

    /** A topic as the app's ThemeTop: its text, first picture, poster and counts. */
    static ObjectNode themeTop(Request request, ObjectNode post) {
        ObjectNode speak = SpaceHandler.speak(request, post);
        String id = post.get("id").asText();
        ObjectNode top = Store.record();
        top.put("messageId", post.get("id").asLong());
        top.put("tagId", post.get("tag").asLong());
        top.put("tagName", SpaceHandler.classify(request, post.get("tag").asLong()).get("name").asText());
        top.put("userId", speak.get("userId").asLong());
        top.put("name", speak.path("user").path("name").asText());
        String text = speak.get("message").asText();
        String title = text.length() > 30 ? text.substring(0, 30) : text;
        for (JsonNode item : post.get("content")) {
            // the topic editor's title (MContent type 12)
            if ("12".equals(item.path("type").asText())) {
                title = item.path("message").asText();
            }
        }
        top.put("title", title);
        top.put("desc", text);
        JsonNode photos = speak.path("media").path("photos");
        if (photos.size() > 0) {
            top.put("image", photos.get(0).get("src").asText());
        }
        top.put("comment", SpaceHandler.commentCount(request, id));
        top.put("praise", SpaceHandler.likes(request, id));
        top.put("praised", String.valueOf(SpaceHandler.liked(request, id)));
        top.put("click", post.path("clicks").asInt());
        top.put("share", 0);
        top.put("time", post.get("time").asLong());
        top.put("istop", post.path("top").asInt());
        top.put("hot", post.path("hot").asInt());
        top.put("mine", String.valueOf(post.get("user_id").asText().equals(request.userId())));
        return top;
    }

    static ObjectNode themeList(Request request, List<ObjectNode> posts, int limit) {
        posts.sort(Comparator.comparingLong((ObjectNode post) -> post.get("time").asLong()).reversed());
        List<ObjectNode> page = SpaceHandler.indexPage(request, posts, limit);
        ObjectNode themes = Store.record();
        ArrayNode list = themes.putArray("themes");
        for (ObjectNode post : page) {
            list.add(themeTop(request, post));
        }
        int index = Math.max(request.intParam("index", 0), 0) + 1;
        themes.put("index", index);
        themes.put("all", index * limit >= posts.size());
        return themes;
    }

    /** GET /USER/theme: the topics of the "tag" param, newest first, a page at "index". */
    static Reply themes(Request request) {
        long tag = SpaceHandler.longParam(request, "tag", -1);
        List<ObjectNode> posts = SpaceHandler.posts(request, post -> post.path("tag").asLong() == tag);
        return Reply.fields("themes", themeList(request, posts, request.intParam("limit", 20)));
    }

    /** GET /USER/theme/topic/relative: the other topics of the message's tag (or of the "tags" param). */
    static Reply related(Request request) {
        ObjectNode of = request.store.get("post", request.param("message_id"));
        String tags = of != null ? of.get("tag").asText() : request.param("tags", "");
        List<ObjectNode> posts = SpaceHandler.posts(request, post -> post.path("tag").asLong() != 0
                && ("," + tags + ",").contains("," + post.get("tag").asText() + ",") && post != of);
        return Reply.fields("themes", themeList(request, posts, request.intParam("limit", 20)));
    }

    /**
     * GET /USER/theme/ID/comment: the topic (CampusNewComment: its content and counts) with a page
     * of its comments, oldest first; the first page counts a view.
     */
    static Reply detail(Request request) {
        ObjectNode post = request.store.get("post", request.token("message_id"));
        if (post == null) {
            return Reply.status("19");
        }
        int index = Math.max(request.intParam("index", 0), 0);
        if (index == 0) {
            post.put("clicks", post.path("clicks").asInt() + 1);
            request.store.update(post);
        }
        ObjectNode message = SpaceHandler.spaceMessage(request, post);
        ObjectNode detail = Store.record();
        detail.put("message_id", post.get("id").asText());
        detail.put("messageType", post.get("message_type").asText());
        detail.put("tag", SpaceHandler.tagName(request, post.get("tag").asLong()));
        detail.put("content", message.get("content"));
        detail.put("realtimeInfo", message.get("realtimeInfo"));
        detail.put("smallClassify", SpaceHandler.classify(request, post.get("tag").asLong()));
        // the topic's vote (TopicVote): its options, as an operator entered them, with their counts
        ArrayNode options = detail.putArray("voteList");
        List<ObjectNode> votes = request.store.find("vote", "message_id", post.get("id").asText());
        for (JsonNode option : post.path("vote_options")) {
            ObjectNode counted = options.addObject();
            counted.put("messageId", post.get("id").asLong());
            counted.put("voteId", option.get("voteId").asLong());
            counted.put("voteName", option.get("voteName").asText());
            counted.put("voteNum", votes.stream().filter(vote -> vote.get("vote_id").asText().equals(option.get("voteId").asText())).count());
        }
        detail.put("voteSupport", options.size() > 0);
        // the option the user voted for, which the vote view (VoteBinder) marks and counts; none before a vote
        votes.stream().filter(vote -> vote.get("user_id").asText().equals(request.userId())).findFirst()
                .ifPresent(vote -> detail.put("hasVote", vote.get("vote_id").asText()));
        List<ObjectNode> all = request.store.find("comment", "message_id", post.get("id").asText());
        int limit = request.intParam("limit", 20);
        ArrayNode comments = detail.putArray("comments");
        ArrayNode replies = detail.putArray("comment_reply");
        for (ObjectNode comment : SpaceHandler.indexPage(request, all, limit)) {
            (comment.has("rep_comm_id") ? replies : comments).add(SpaceHandler.comment(request, comment));
        }
        detail.put("index", String.valueOf(index + 1));
        detail.put("all", String.valueOf((index + 1) * limit >= all.size()));
        return Reply.fields("campusNewComment", detail);
    }

    /** POST /USER/theme/vote: the user votes once for an option ("voteId") of the topic "messageId". */
    static Reply vote(Request request) {
        ObjectNode post = request.store.get("post", request.param("messageId", ""));
        if (post == null) {
            return Reply.status("19");
        }
        String option = request.param("voteId", "");
        boolean offered = false;
        for (JsonNode offer : post.path("vote_options")) {
            offered |= offer.get("voteId").asText().equals(option);
        }
        if (!offered) {
            return Reply.status("1", "no such option");
        }
        for (ObjectNode vote : request.store.find("vote", "message_id", post.get("id").asText())) {
            if (vote.get("user_id").asText().equals(request.userId())) {
                return Reply.status("1", "voted");
            }
        }
        ObjectNode vote = Store.record();
        vote.put("message_id", post.get("id").asText());
        vote.put("vote_id", option);
        vote.put("user_id", request.userId());
        vote.put("time", SpaceHandler.stamp());
        request.store.insert("vote", vote);
        return Reply.ok();
    }

    /** POST /USER/theme/view: a view of the post "messageId" (a tap on its photos), counted. */
    static Reply view(Request request) {
        ObjectNode post = request.store.get("post", request.param("messageId", ""));
        if (post == null) {
            return Reply.status("19");
        }
        post.put("clicks", post.path("clicks").asInt() + 1);
        request.store.update(post);
        return Reply.ok();
    }

    /** POST /USER/theme/ID/comment (and .../comment/COMMENT, a reply): the topic back with it. */
    static Reply comment(Request request) throws Exception {
        if (AdminHandler.muted(request)) {
            return Reply.status("23");
        }
        ObjectNode comment = SpaceHandler.storeComment(request, request.token("message_id"));
        if (comment == null) {
            return Reply.status("19");
        }
        ObjectNode message = SpaceHandler.spaceMessage(request, request.store.get("post", request.token("message_id")));
        message.putArray("comments").add(SpaceHandler.comment(request, comment));
        return Reply.fields("spacemessage", message);
    }
}
