package campusserver;

import java.util.List;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Personal photos: a user's photos are the pictures the user uploaded ("file" records of an image
 * type; a photo's id is its file's id). Viewers put tags on a photo ("photo_tag" of the seed are
 * the tags there are; a "photo_tag_put" record is one viewer's tag on one photo, at most MAX_TAGS a
 * viewer); a photo's views are the viewers who opened its detail ("photo_view"), its likes the
 * viewers who put a tag on it.
 */
public class PhotoHandler implements Handler {

    static final int MAX_TAGS = 3;

    @Override
    public void register(Routes routes) {
        routes.get("/#user_id#/photo/tag/all", PhotoHandler::tags);
        routes.get("/#user_id#/photo/info/#other_user_id#/all", PhotoHandler::photos);
        routes.get("/#user_id#/photo/info/#photo_id#/detail", PhotoHandler::detail);
        routes.post("/#user_id#/photo/info/#photo_id#/setTag", PhotoHandler::putTag);
        routes.delete("/#user_id#/photo/info/#photo_id#/tags", PhotoHandler::takeTag);
    }

    private static List<ObjectNode> tagsPut(Store store, String photoId) {
        return store.find("photo_tag_put", "photo_id", photoId);
    }

    /** GET photo/tag/all: the tags there are (PhotoTag). */
    static Reply tags(Request request) {
        return Reply.fields("photoTags", request.store.list("photo_tag"));
    }

    /** GET photo/info/USER/all: the user's photos (PhotoInfo), paged. */
    static Reply photos(Request request) {
        String owner = request.token("other_user_id");
        ObjectNode user = request.store.get("user", owner);
        ObjectNode student = AccountHandler.studentOf(request, owner);
        ArrayNode photos = Store.JSON.createArrayNode();
        for (ObjectNode file : request.page(request.store.list("file", f -> owner.equals(f.path("user_id").asText())
                && f.path("content_type").asText().startsWith("image/")))) {
            ObjectNode photo = photos.addObject();
            photo.put("id", file.get("id").asText());
            photo.put("src", file.path("url").asText());
            photo.put("thumb", file.path("url").asText());
            photo.put("uId", owner);
            photo.put("uName", user == null ? "" : user.path("name").asText());
            photo.put("uAvatar", student == null ? "" : student.path("avatar").asText());
            photo.put("count", String.valueOf(request.store.count("photo_view", "photo_id", file.get("id").asText())));
        }
        return Reply.fields("photoInfos", photos);
    }

    /**
     * GET photo/info/ID/detail: the photo's counts and each tag put on it (PhotoDetail.Tag: how
     * often, whether by the asker); the asker's first view is counted.
     */
    static Reply detail(Request request) {
        String photoId = request.token("photo_id");
        String viewer = request.userId();
        if (request.store.list("photo_view", v -> photoId.equals(v.path("photo_id").asText())
                && viewer.equals(v.path("user_id").asText())).isEmpty()) {
            ObjectNode view = Store.record();
            view.put("photo_id", photoId);
            view.put("user_id", viewer);
            request.store.insert("photo_view", view);
        }
        List<ObjectNode> put = tagsPut(request.store, photoId);
        ArrayNode tags = Store.JSON.createArrayNode();
        for (ObjectNode tag : request.store.list("photo_tag")) {
            String tagId = tag.get("id").asText();
            int count = 0;
            boolean selected = false;
            for (ObjectNode p : put) {
                if (tagId.equals(p.path("tag_id").asText())) {
                    count++;
                    selected |= viewer.equals(p.path("user_id").asText());
                }
            }
            if (count > 0) {
                ObjectNode shown = tags.addObject();
                shown.putAll(tag);
                shown.put("count", count);
                shown.put("selected", selected);
            }
        }
        ObjectNode detail = Store.record();
        detail.put("viewCount", String.valueOf(request.store.count("photo_view", "photo_id", photoId)));
        detail.put("likeCount", String.valueOf(put.stream().map(p -> p.path("user_id").asText()).distinct().count()));
        detail.put("maxTags", MAX_TAGS);
        detail.put("tags", tags);
        return Reply.fields("photoDetail", detail);
    }

    private static List<ObjectNode> ownTags(Request request) {
        String photoId = request.token("photo_id");
        return request.store.list("photo_tag_put", p -> photoId.equals(p.path("photo_id").asText())
                && request.userId().equals(p.path("user_id").asText()));
    }

    /** POST setTag: the asker puts the tag "tag_id" on the photo (status 1 past MAX_TAGS or for no such tag). */
    static Reply putTag(Request request) {
        String tagId = request.param("tag_id", "");
        List<ObjectNode> own = ownTags(request);
        for (ObjectNode p : own) {
            if (tagId.equals(p.path("tag_id").asText())) {
                return Reply.ok();
            }
        }
        if (own.size() >= MAX_TAGS || request.store.get("photo_tag", tagId) == null) {
            return Reply.status("1");
        }
        ObjectNode put = Store.record();
        put.put("photo_id", request.token("photo_id"));
        put.put("tag_id", tagId);
        put.put("user_id", request.userId());
        request.store.insert("photo_tag_put", put);
        return Reply.ok();
    }

    /** DELETE tags: the asker takes the tag "tag_id" off the photo. */
    static Reply takeTag(Request request) {
        for (ObjectNode p : ownTags(request)) {
            if (request.param("tag_id", "").equals(p.path("tag_id").asText())) {
                request.store.remove("photo_tag_put", p.get("id").asText());
            }
        }
        return Reply.ok();
    }
}
