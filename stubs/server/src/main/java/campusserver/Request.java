package campusserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

import com.sun.net.httpserver.HttpExchange;

/**
 * One request as a handler sees it: the path's #tokens#, the query and form parameters (a
 * multipart form's text parts too), its uploaded files, a JSON body, and the user that its Basic
 * header names.
 */
public class Request {

    /** A file part of a multipart form. */
    public static class Upload {
        public String field;
        public String fileName;
        public String contentType;
        public byte[] bytes;
    }

    public final CampusServer server;
    public final Store store;
    public final String method;
    public final String path;
    public final Map<String, String> tokens;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    public final List<Upload> uploads = new ArrayList<Upload>();
    public final byte[] body;
    public final String host;
    /** The address the request came from, as the network sees the device. */
    public final String remote;
    /** The Range header ("bytes=N-") of a download that resumes, or null. */
    public final String range;
    /** The user record whose mobile and password the Basic header gave, or null. */
    public ObjectNode user;

    Request(CampusServer server, HttpExchange exchange, Map<String, String> tokens) throws IOException {
        this.server = server;
        this.store = server.store;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        this.tokens = tokens;
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        this.host = hostHeader != null ? hostHeader : "127.0.0.1:" + server.httpPort();
        this.remote = exchange.getRemoteAddress().getAddress().getHostAddress();
        this.range = exchange.getRequestHeaders().getFirst("Range");
        this.body = readAll(exchange.getRequestBody());
        parseForm(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (type != null && type.startsWith("multipart/form-data")) {
            // the boundary parameter may be followed by others ("; charset=US-ASCII")
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", ""));
        }
    }

    /** What the server does by itself for a user (a payment's notice), as that user's request. */
    Request(CampusServer server, ObjectNode user) {
        this.server = server;
        this.store = server.store;
        this.method = "POST";
        this.path = "";
        this.tokens = new LinkedHashMap<String, String>();
        this.host = "127.0.0.1:" + server.httpPort();
        this.remote = "127.0.0.1";
        this.range = null;
        this.body = new byte[0];
        this.user = user;
    }

    /** The value of a #token# of the path, a parameter, or null. */
    public String token(String name) {
        return tokens.get(name);
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String otherwise) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? otherwise : value;
    }

    public int intParam(String name, int otherwise) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** The body as JSON (postJson sends an object there), or an empty object. */
    public ObjectNode json() throws IOException {
        if (body.length == 0) {
            return Store.record();
        }
        JsonNode node = Store.JSON.readTree(new String(body, StandardCharsets.UTF_8));
        return node instanceof ObjectNode ? (ObjectNode) node : Store.record();
    }

    /** The id of the user who asks: the one the Basic header named. */
    public String userId() {
        return user == null ? null : user.get("id").asText();
    }

    /** The address of this server as the app reached it, e.g. "http://127.0.0.1:8080". */
    public String baseUrl() {
        return "http://" + host;
    }

    /**
     * A list page as the app's paging params ask (NewBaseProcessor.queryFromCloud): the records
     * with an id above "after" or below "before", "limit" of them (20 when it sends none).
     */
    public List<ObjectNode> page(List<ObjectNode> all) {
        long after = longParam("after", Long.MIN_VALUE);
        long before = longParam("before", Long.MAX_VALUE);
        int limit = intParam("limit", 20);
        List<ObjectNode> page = new ArrayList<ObjectNode>();
        for (ObjectNode record : all) {
            long id = record.path("id").asLong();
            if (id > after && id < before && page.size() < limit) {
                page.add(record);
            }
        }
        return page;
    }

    private long longParam(String name, long otherwise) {
        try {
            return Long.parseLong(params.get(name));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private void parseMultipart(String boundary) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2;
            int next = indexOf(body, mark, start);
            if (next < 0 || start > body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headerAttribute(headers, "name");
            String fileName = headerAttribute(headers, "filename");
            if (fileName != null) {
                Upload upload = new Upload();
                upload.field = name;
                upload.fileName = fileName;
                upload.bytes = content;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        upload.contentType = line.substring(13).trim();
                    }
                }
                uploads.add(upload);
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String headerAttribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
