package campusserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The server's data: records of a kind ("user", "school", "feedback" ...), each a JSON object with
 * a string "id", held in memory and saved to DATA_DIR/store.json after each change, so a restart
 * keeps them. A new data folder starts from seed.json: {"kind": [records], ...}.
 */
public class Store {

    static final ObjectMapper JSON = new ObjectMapper();

    private final File file;
    private final Map<String, Map<String, ObjectNode>> kinds = new LinkedHashMap<String, Map<String, ObjectNode>>();
    private final Map<String, Long> nextIds = new LinkedHashMap<String, Long>();

    public Store(File dataDir) throws IOException {
        dataDir.mkdirs();
        file = new File(dataDir, "store.json");
        if (file.exists()) {
            JsonNode saved = JSON.readTree(file);
            load(saved.get("kinds"));
            for (Iterator<Map.Entry<String, JsonNode>> it = saved.get("ids").getFields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> e = it.next();
                nextIds.put(e.getKey(), e.getValue().asLong());
            }
        } else {
            InputStream seed = Store.class.getResourceAsStream("/seed.json");
            if (seed != null) {
                load(JSON.readTree(seed));
            }
            save();
        }
    }

    private void load(JsonNode byKind) {
        for (Iterator<Map.Entry<String, JsonNode>> it = byKind.getFields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            for (JsonNode record : e.getValue()) {
                insertQuietly(e.getKey(), (ObjectNode) record);
            }
        }
    }

    private Map<String, ObjectNode> kind(String kind) {
        Map<String, ObjectNode> records = kinds.get(kind);
        if (records == null) {
            records = new LinkedHashMap<String, ObjectNode>();
            kinds.put(kind, records);
        }
        return records;
    }

    private ObjectNode insertQuietly(String kind, ObjectNode record) {
        long next = nextIds.containsKey(kind) ? nextIds.get(kind) : 1;
        if (!record.has("id")) {
            record.put("id", String.valueOf(next));
        }
        try {
            next = Math.max(next, Long.parseLong(record.get("id").asText()) + 1);
        } catch (NumberFormatException e) {
            // a seed may name its ids
        }
        nextIds.put(kind, next);
        kind(kind).put(record.get("id").asText(), record);
        return record;
    }

    /** Adds a record; it gets the kind's next id unless it has one. */
    public synchronized ObjectNode insert(String kind, ObjectNode record) {
        insertQuietly(kind, record);
        save();
        return record;
    }

    /** A new empty record, to fill and insert. */
    public static ObjectNode record() {
        return JSON.createObjectNode();
    }

    /** A copy of a record to answer with (top-level fields). */
    public static ObjectNode copy(ObjectNode record) {
        ObjectNode copy = JSON.createObjectNode();
        copy.putAll(record);
        return copy;
    }

    /** The records as a JSON list. */
    public static ArrayNode array(List<? extends JsonNode> records) {
        ArrayNode array = JSON.createArrayNode();
        array.addAll(new ArrayList<JsonNode>(records));
        return array;
    }

    /** The field as text, or otherwise when it is missing, null or empty. */
    public static String text(JsonNode record, String field, String otherwise) {
        JsonNode value = record.get(field);
        return value == null || value.isNull() || value.asText().isEmpty() ? otherwise : value.asText();
    }

    public synchronized ObjectNode get(String kind, String id) {
        return id == null ? null : kind(kind).get(id);
    }

    /** The records of a kind, oldest first. */
    public synchronized List<ObjectNode> list(String kind) {
        return new ArrayList<ObjectNode>(kind(kind).values());
    }

    public synchronized List<ObjectNode> list(String kind, Predicate<ObjectNode> filter) {
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode record : kind(kind).values()) {
            if (filter.test(record)) {
                found.add(record);
            }
        }
        return found;
    }

    /** The records whose field has the value (compared as text). */
    public List<ObjectNode> find(String kind, String field, String value) {
        return list(kind, r -> value != null && r.has(field) && value.equals(r.get(field).asText()));
    }

    public ObjectNode first(String kind, String field, String value) {
        List<ObjectNode> found = find(kind, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public int count(String kind, String field, String value) {
        return find(kind, field, value).size();
    }

    /** Saves a change made to a record that list, get or find handed out. */
    public synchronized void update(ObjectNode record) {
        save();
    }

    public synchronized boolean remove(String kind, String id) {
        boolean removed = kind(kind).remove(id) != null;
        if (removed) {
            save();
        }
        return removed;
    }

    private void save() {
        ObjectNode root = JSON.createObjectNode();
        ObjectNode ids = root.putObject("ids");
        for (Map.Entry<String, Long> e : nextIds.entrySet()) {
            ids.put(e.getKey(), e.getValue());
        }
        ObjectNode byKind = root.putObject("kinds");
        for (Map.Entry<String, Map<String, ObjectNode>> e : kinds.entrySet()) {
            byKind.putArray(e.getKey()).addAll(new ArrayList<JsonNode>(e.getValue().values()));
        }
        try {
            File part = new File(file.getPath() + ".part");
            JSON.writeValue(part, root);
            Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + file, e);
        }
    }
}
