package campusserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.node.ObjectNode;

/**
 * A handler's answer: the app's envelope {"status":"0", ...} (its ServerResponse classes read
 * "status", "response" and their own top-level fields), a status the app's code compares, a bare
 * HTTP code, or a file's bytes.
 */
public class Reply {

    final int httpCode;
    final String contentType;
    final byte[] body;
    /** Headers the answer carries besides its type (a redirect's Location, a gateway's codes). */
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    Reply(int httpCode, String contentType, byte[] body) {
        this.httpCode = httpCode;
        this.contentType = contentType;
        this.body = body;
    }

    /** {"status":"0"} */
    public static Reply ok() {
        return status("0");
    }

    /** {"status":"0","response":value} */
    public static Reply ok(Object response) {
        return fields("response", response);
    }

    /** {"status":"0", name: value, ...}: the fields of the response class the caller parses into. */
    public static Reply fields(Object... namesAndValues) {
        ObjectNode envelope = Store.record();
        envelope.put("status", "0");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            envelope.put((String) namesAndValues[i], Store.JSON.valueToTree(namesAndValues[i + 1]));
        }
        return json(envelope);
    }

    /** {"status":code}: an answer whose status the app's code compares (HTTP 200). */
    public static Reply status(String code) {
        ObjectNode envelope = Store.record();
        envelope.put("status", code);
        return json(envelope);
    }

    /** {"status":code,"response":message} */
    public static Reply status(String code, String message) {
        ObjectNode envelope = Store.record();
        envelope.put("status", code);
        envelope.put("response", message);
        return json(envelope);
    }

    /** A bare HTTP code with no body, e.g. 401 for a wrong password. */
    public static Reply http(int code) {
        return new Reply(code, "text/plain", new byte[0]);
    }

    public static Reply bytes(String contentType, byte[] bytes) {
        return new Reply(200, contentType, bytes);
    }

    /** The same answer with another HTTP code. */
    public Reply code(int code) {
        Reply reply = new Reply(code, contentType, body);
        reply.headers.putAll(headers);
        return reply;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public static Reply json(Object value) {
        try {
            return new Reply(200, "application/json;charset=UTF-8", Store.JSON.writeValueAsBytes(value));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return httpCode + " " + new String(body, StandardCharsets.UTF_8);
    }
}
