// In-memory state of the backend stand-in (see BackendServer): tables of JSON-like rows (users, vehicles,
// drivers, files, shipper data from shippers.json ...), the SMS codes sent per mobile and the login tokens.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Object> tokens = new HashMap<>();
    private final Map<String, byte[]> fileData = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Adds the row (given an "id" when it has none) and returns it. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        Object id = row.get("id");
        int last = lastIds.containsKey(table) ? lastIds.get(table) : 0;
        if (id instanceof Number) {
            lastIds.put(table, Math.max(last, ((Number) id).intValue()));
        } else {
            row.put("id", last + 1);
            lastIds.put(table, last + 1);
        }
        rows(table).add(row);
        return row;
    }

    public synchronized Map<String, Object> get(String table, Object id) {
        return find(table, "id", id);
    }

    /** First row whose key has the value (numbers and their text count as equal), or null. */
    public synchronized Map<String, Object> find(String table, String key, Object value) {
        List<Map<String, Object>> found = list(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized List<Map<String, Object>> list(String table, String key, Object value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows(table)) {
            if (same(row.get(key), value)) {
                found.add(row);
            }
        }
        return found;
    }

    public synchronized List<Map<String, Object>> all(String table) {
        return new ArrayList<>(rows(table));
    }

    private List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(table, rows);
        }
        return rows;
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a.toString().equals(b.toString());
    }

    // ---------------------------------------------------------------- SMS codes

    /** A new random 6-digit code for the mobile, kept as its last one. */
    public synchronized String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("backend: SMS to " + mobile + ": " + code);
        return code;
    }

    /** The last code sent to the mobile (what the phone would have received), or null. */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized boolean checkSmsCode(String mobile, String code) {
        return code != null && code.equals(smsCodes.get(mobile));
    }

    // ---------------------------------------------------------------- login tokens

    public synchronized String newToken(Object userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** The user the token was issued to, or null. */
    public synchronized Map<String, Object> userByToken(String token) {
        Object userId = token == null ? null : tokens.get(token);
        return userId == null ? null : get("users", userId);
    }

    // ---------------------------------------------------------------- files

    /** Stores an uploaded file: the row gets an id and a guid, the bytes are kept under the guid. */
    public synchronized Map<String, Object> saveFile(Map<String, Object> row, byte[] bytes) {
        String guid = UUID.randomUUID().toString().replace("-", "");
        row.put("guid", guid);
        fileData.put(guid, bytes);
        return insert("files", row);
    }

    public synchronized byte[] fileBytes(String guid) {
        return fileData.get(guid);
    }

    // ---------------------------------------------------------------- JSON

    /** shippers.json: {"<table>": [row, ...], ...} */
    public void load(File file) {
        try {
            Map<String, Object> data = parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Map.Entry<String, Object> table : data.entrySet()) {
                for (Object row : (List<?>) table.getValue()) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> r = (Map<String, Object>) row;
                    insert(table.getKey(), r);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    /** A JSON object as maps and lists; whole numbers become Integer (or Long), others Double. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseObject(String json) {
        return (Map<String, Object>) toJava(new JsonParser().parse(json));
    }

    private static Object toJava(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        if (e.isJsonNull()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            double d = p.getAsDouble();
            if (d != Math.rint(d) || Math.abs(d) >= 1e15) {
                return d;
            }
            return d == (int) d ? (Object) (int) d : (Object) (long) d;
        }
        return p.getAsString();
    }
}
