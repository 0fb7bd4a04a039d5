package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's data, in memory: named tables of JSON objects whose keys are the app's JSON keys,
 * seeded from backend/seed.json.
 */
public class State {
    private JsonObject tables;

    State() {
        load();
    }

    /** (Re)reads the seed: the state as the backend starts. */
    void load() {
        try (Reader reader = new InputStreamReader(State.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            tables = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend seed unreadable", e);
        }
    }

    public JsonArray table(String name) {
        JsonArray table = tables.getAsJsonArray(name);
        if (table == null) {
            table = new JsonArray();
            tables.add(name, table);
        }
        return table;
    }

    /** The rows of a table whose key has the given value. */
    public List<JsonObject> where(String table, String key, Object value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (matches(row.get(key), value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first row whose key has the given value, or null. */
    public JsonObject find(String table, String key, Object value) {
        List<JsonObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Like find, but a missing row is an error answer. */
    public JsonObject get(String table, String key, Object value) throws ApiException {
        JsonObject row = find(table, key, value);
        if (row == null) {
            throw new ApiException("数据不存在");
        }
        return row;
    }

    /** Adds a row under the next free id of idKey and returns it. */
    public JsonObject insert(String table, String idKey, JsonObject row) {
        int max = 0;
        for (JsonElement e : table(table)) {
            JsonElement id = e.getAsJsonObject().get(idKey);
            if (id != null && !id.isJsonNull()) {
                max = Math.max(max, id.getAsInt());
            }
        }
        row.addProperty(idKey, max + 1);
        table(table).add(row);
        return row;
    }

    public void delete(String table, String key, Object value) {
        JsonArray rows = table(table);
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (matches(rows.get(i).getAsJsonObject().get(key), value)) {
                rows.remove(i);
            }
        }
    }

    private static boolean matches(JsonElement field, Object value) {
        if (field == null || field.isJsonNull()) {
            return value == null;
        }
        return value != null && field.isJsonPrimitive() && field.getAsString().equals(String.valueOf(value));
    }
}
