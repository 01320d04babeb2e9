package campusserver;

import java.io.File;
import java.nio.file.Files;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Uploads: the bytes of each uploaded file are kept in DATA_DIR/files, a "file" record notes
 * its owner, name, type and URL, and GET /files/ID serves the bytes back.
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
        routes.open("GET", "/files/#file_id#", Uploads::serve);
    }

    /** Keeps the request's (first) file; returns its record, or null when it sent none. */
    public static ObjectNode save(Request request) throws Exception {
        if (request.uploads.isEmpty()) {
            return null;
        }
        Request.Upload upload = request.uploads.get(0);
        ObjectNode file = Store.record();
        file.put("user_id", request.token("user_id"));
        file.put("name", upload.fileName);
        file.put("content_type", upload.contentType == null ? "application/octet-stream" : upload.contentType);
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

    /** A file of the user's file space: the SyncFile of the "json" param comes back filled in. */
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
        syncFile.put("time", file.get("time").asText());
        ObjectNode syncFiles = Store.record();
        syncFiles.putArray("syncFiles").add(syncFile);
        return Reply.fields("syncfiles", syncFiles);
    }

    static Reply serve(Request request) throws Exception {
        ObjectNode file = request.store.get("file", request.token("file_id"));
        File bytes = new File(new File(request.server.dataDir, "files"), request.token("file_id"));
        if (file == null || !bytes.exists()) {
            return Reply.http(404);
        }
        return Reply.bytes(file.get("content_type").asText(), Files.readAllBytes(bytes.toPath()));
    }
}
