package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/** A request to the backend stand-in: its query, JSON body and the signed-in user (0 on the open paths). */
public class Call {
    public final String path;
    public final Map<String, String> query;
    public final JsonElement body;
    public final int userId;
    /** The caller's auth-token header (may be null). */
    public final String token;
    public final Backend backend;
    final Map<String, String> responseHeaders = new HashMap<>();

    Call(Backend backend, String path, Map<String, String> query, String body, int userId, String token) {
        this.backend = backend;
        this.path = path;
        this.query = query;
        this.body = body == null || body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        this.userId = userId;
        this.token = token;
    }

    /** A query parameter, or null. */
    public String param(String name) {
        return query.get(name);
    }

    /** A required query parameter. */
    public String need(String name) throws ApiException {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiException("缺少参数" + name);
        }
        return value;
    }

    public int intParam(String name) throws ApiException {
        try {
            return Integer.parseInt(need(name));
        } catch (NumberFormatException e) {
            throw new ApiException("参数错误" + name);
        }
    }

    /** An int query parameter, or the fallback when it is absent or empty. */
    public int intParam(String name, int fallback) throws ApiException {
        String value = query.get(name);
        return value == null || value.isEmpty() ? fallback : intParam(name);
    }

    /** The JSON body as an object. */
    public JsonObject json() throws ApiException {
        if (!body.isJsonObject()) {
            throw new ApiException("数据格式错误");
        }
        return body.getAsJsonObject();
    }

    /** A string field of the JSON body, or null. */
    public String jsonString(String name) throws ApiException {
        JsonElement e = json().get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A required int field of the JSON body. */
    public int jsonInt(String name) throws ApiException {
        JsonElement e = json().get(name);
        if (e == null || e.isJsonNull()) {
            throw new ApiException("缺少参数" + name);
        }
        return e.getAsInt();
    }

    public void setHeader(String name, String value) {
        responseHeaders.put(name, value);
    }
}
