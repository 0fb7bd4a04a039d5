/*
 * Sends a blocking HTTP GET with the params as a query string, parses the JSON answer into a list
 * of beans, and posts either that list or the caught exception to the main thread. request chains
 * the steps: encode builds the query, get fetches the body as UTF-8, and parse finds the bean
 * array. One lazily created instance shares its main-thread Handler and Gson among all callers.
 */
package interfaces.heweather.com.interfacesmodule.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import interfaces.heweather.com.interfacesmodule.model.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends GET requests to the weather API and parses the JSON answer into beans. The request blocks,
 * so it is called from a worker thread (BaseModel.execute); results are posted to the main thread.
 */
public class RequestManager {

    /**
     * In milliseconds; used for both the connect and read timeouts.
     */
    private static final int TIMEOUT = 10000;

    private static RequestManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    private RequestManager() {
    }

    /**
     * Synchronized so that two worker threads cannot each create an instance.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Any Exception from encoding, networking or parsing, including a non-200 status or malformed
     * JSON, is posted to onError instead of onSuccess.
     */
    public <T> void request(String url, Map<String, String> params, Class<T> clazz, final ResultCallback<T> callback) {
        try {
            // The "?" is always added, so url must not carry its own query; empty params leave a
            // trailing "?".
            String body = get(url + "?" + encode(params));
            final List<T> dataList = parse(body, clazz);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(dataList);
                }
            });
        } catch (final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
        }
    }

    private String encode(Map<String, String> params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Keys and values are form-encoded in UTF-8, and a null value is sent empty. For
            // example, location "a b" becomes location=a+b.
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            // Any status other than 200, even another 2xx, fails the request without reading the
            // body.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
                // response declares.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs after the stream is closed, on error paths too.
            connection.disconnect();
        }
    }

    /**
     * The answer is an array of beans, either bare or as the array member of a wrapping object
     * (e.g. {"HeWeather6":[...]}).
     */
    private <T> List<T> parse(String body, Class<T> clazz) {
        JsonElement root = JsonParser.parseString(body);
        JsonArray array = null;
        // When an object has several array members, the first in its entry order is used. An
        // answer with no array gives an empty list.
        if (root.isJsonArray()) {
            array = root.getAsJsonArray();
        } else if (root.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    array = entry.getValue().getAsJsonArray();
                    break;
                }
            }
        }
        List<T> dataList = new ArrayList<T>();
        if (array != null) {
            for (JsonElement element : array) {
                // Gson maps by field name: unknown keys are ignored and missing ones leave fields
                // null.
                dataList.add(gson.fromJson(element, clazz));
            }
        }
        return dataList;
    }
}
