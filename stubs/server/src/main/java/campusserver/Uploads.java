package campusserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Uploads: the bytes of each uploaded file are kept in DATA_DIR/files, a "file" record notes
 * its owner, name, type and URL, and GET /files/ID serves the bytes back (or a picture blurred;
 * the pictures that the seed names are shipped in the jar's files/).
 */
public class Uploads implements Handler {

    @Override
    public void register(Routes routes) {
        routes.post("/#user_id#/sfile/avatar", Uploads::uploadForId);
        routes.post("/#user_id#/sfile/image", Uploads::uploadForId);
        routes.post("/#user_id#/sfile/audio", Uploads::uploadForId);
        routes.post("/#user_id#/sfile/snapshot", Uploads::uploadForId);
        routes.open("POST", "/#user_id#/sfile/support", Uploads::uploadForId);
        routes.post("/#user_id#/file", Uploads::uploadSyncFile);
        routes.get("/#user_id#/file/link", Uploads::link);
        routes.open("GET", "/files/#file_id#", Uploads::serve);
        // the native library archives that DataDownloadService fetches from the update address
        routes.open("GET", "/so/#file_id#", Uploads::serve);
    }

    /** Keeps the request's (first) file; returns its record, or null when it sent none. */
    public static ObjectNode save(Request request) throws Exception {
        if (request.uploads.isEmpty()) {
            return null;
        }
        return keep(request, request.uploads.get(0));
    }

    /** Keeps the bytes of an upload as a file of the request's user; returns its record. */
    static ObjectNode keep(Request request, Request.Upload upload) throws Exception {
        ObjectNode file = Store.record();
        file.put("user_id", request.token("user_id"));
        file.put("name", upload.fileName);
        // the type the bytes tell (the app sends its parts as a form's type), else the part's own
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(upload.bytes));
        file.put("content_type", type != null ? type : upload.contentType == null ? "application/octet-stream" : upload.contentType);
        file.put("type", request.param("type", ""));
        file.put("size", upload.bytes.length);
        file.put("time", System.currentTimeMillis());
        request.store.insert("file", file);
        File dir = new File(request.server.dataDir, "files");
        dir.mkdirs();
        Files.write(new File(dir, file.get("id").asText()).toPath(), upload.bytes);
        file.put("url", request.baseUrl() + "/files/" + file.get("id").asText());
        request.store.update(file);
        return file;
    }

    /** The sfile uploads: the answer's response is the new file's id (CacheFileUploader.uploadAndGetId). */
    static Reply uploadForId(Request request) throws Exception {
        ObjectNode file = save(request);
        return file == null ? Reply.status("1", "no file") : Reply.ok(file.get("id").asText());
    }

    /** A file of the user's file space: the SyncFile of the "json" param comes back filled in (a picture's preview is the picture). */
    static Reply uploadSyncFile(Request request) throws Exception {
        ObjectNode file = save(request);
        if (file == null) {
            return Reply.status("1", "no file");
        }
        JsonNode sent = Store.JSON.readTree(request.param("json", "{}")).path("syncFiles").path(0);
        ObjectNode syncFile = sent.isObject() ? (ObjectNode) sent : Store.record();
        syncFile.put("id", file.get("id").asText());
        syncFile.put("file_id", file.get("id").asText());
        syncFile.put("user_id", request.token("user_id"));
        syncFile.put("uri", file.get("url").asText());
        if ("3".equals(syncFile.path("type").asText())) {
            syncFile.put("sub_uri", file.get("url").asText());
        } else if ("5".equals(syncFile.path("type").asText()) && !syncFile.path("sub_uri").isTextual()) {
            // a video sent with no preview of its own gets the server's: a frame picture (the
            // stand-in has no video decoder, so a plain one-colour frame)
            BufferedImage frame = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = frame.createGraphics();
            g.setColor(new java.awt.Color(0x5B8DB8));
            g.fillRect(0, 0, 320, 240);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(frame, "jpg", out);
            Request.Upload picture = new Request.Upload();
            picture.fileName = "preview.jpg";
            picture.bytes = out.toByteArray();
            syncFile.put("sub_uri", keep(request, picture).get("url").asText());
            // and the frame's size is the video's, where the app sent none (a picked video's)
            ObjectNode meta = (ObjectNode) SpaceHandler.meta(syncFile);
            if (meta.path("srcWidth").asInt() <= 0 || meta.path("srcHeight").asInt() <= 0) {
                meta.put("srcWidth", frame.getWidth());
                meta.put("srcHeight", frame.getHeight());
                syncFile.put("meta_data", meta.toString());
            }
        }
        syncFile.put("time", file.get("time").asText());
        ObjectNode syncFiles = Store.record();
        syncFiles.putArray("syncFiles").add(syncFile);
        return Reply.fields("syncfiles", syncFiles);
    }

    /**
     * GET /USER/file/link: a shared link ("link") becomes a file of the user (a "file" record whose
     * URL is the link), given back as the SyncFile ("syncfile") that the post's link content holds.
     */
    static Reply link(Request request) {
        String link = request.param("link", "").trim();
        if (!link.startsWith("http://") && !link.startsWith("https://")) {
            return Reply.status("6");
        }
        ObjectNode file = Store.record();
        file.put("user_id", request.userId());
        file.put("name", link);
        file.put("content_type", "text/uri-list");
        file.put("type", "link");
        file.put("url", link);
        file.put("time", System.currentTimeMillis());
        request.store.insert("file", file);
        ObjectNode syncFile = Store.record();
        syncFile.put("id", file.get("id").asText());
        syncFile.put("file_id", file.get("id").asText());
        syncFile.put("user_id", request.userId());
        syncFile.put("name", link);
        syncFile.put("uri", link);
        syncFile.put("time", file.get("time").asText());
        return Reply.fields("syncfile", syncFile);
    }

    /**
     * GET /files/ID: the bytes; "blur" N: a picture's blurred preview (drawn at 1/N of its size, then back);
     * /files/ID.jpg: the picture as a JPEG (the big picture that a post's waterfall cell asks for, CacheMessageConverter).
     */
    static Reply serve(Request request) throws Exception {
        String id = request.token("file_id");
        boolean jpeg = id.endsWith(".jpg");
        id = jpeg ? id.substring(0, id.length() - 4) : id;
        ObjectNode file = request.store.get("file", id);
        File bytes = new File(new File(request.server.dataDir, "files"), id);
        if (file == null || !bytes.exists()) {
            // a picture or video that the seed names, shipped with it
            InputStream shipped = Uploads.class.getResourceAsStream("/files/" + request.token("file_id"));
            return shipped == null ? Reply.http(404) : Reply.bytes(URLConnection.guessContentTypeFromName(request.token("file_id")), shipped.readAllBytes());
        }
        int blur = request.intParam("blur", 1);
        BufferedImage picture = blur > 1 || jpeg ? ImageIO.read(bytes) : null;
        if (picture == null) {
            return Reply.bytes(file.get("content_type").asText(), Files.readAllBytes(bytes.toPath()));
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        BufferedImage small = new BufferedImage(Math.max(1, width / blur), Math.max(1, height / blur), BufferedImage.TYPE_INT_RGB);
        small.createGraphics().drawImage(picture, 0, 0, small.getWidth(), small.getHeight(), null);
        BufferedImage fuzzy = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = fuzzy.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(small, 0, 0, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(fuzzy, "jpg", out);
        return Reply.bytes("image/jpeg", out.toByteArray());
    }
}
