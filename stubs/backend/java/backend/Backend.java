package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had here (it commands a family's devices): one small
 * HTTP server on this machine answering the /api paths the app calls in the envelope {code, errorMsg, data},
 * an embedded MQTT broker (moquette) on which it publishes device results to app_getData_&lt;familyId&gt;,
 * and the weather queries. Its state is in memory, seeded from backend/seed.json. Starting it points the
 * app's settings (system properties smarthome.server, smarthome.mqtt, smarthome.images, weather.base.url)
 * at it.
 */
public class Backend {
    /** How long a token stays valid. */
    public static final long TOKEN_TTL_MS = 7L * 24 * 3600 * 1000;

    private static Backend instance;

    public final State state = new State();
    final Gson gson = new Gson();
    private final Map<String, Api> apis = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Set<String> raw = new HashSet<>();
    private final Map<String, Object[]> sessions = new HashMap<>();
    /** Paths that answer a server error until the next reset (an outage a test sets). */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    /** Paths whose answers wait while they are here (a slow network a test sets). */
    public final Set<String> held = ConcurrentHashMap.newKeySet();
    /** The broker's subscriptions since the last reset: topic to client ids, one entry a subscription. */
    private final Map<String, List<String>> subscriptions = new ConcurrentHashMap<>();
    private DebugApis debug;
    private HttpServer http;
    private Server broker;
    private int msgId;

    /** The running stand-in, started on first use. */
    public static synchronized Backend get() {
        if (instance == null) {
            instance = new Backend();
            instance.start();
        }
        return instance;
    }

    private Backend() {
        AccountApis.register(this);
        HomeApis.register(this);
        DeviceApis.register(this);
        SmartApis.register(this);
        debug = DebugApis.register(this);
        DeviceAddApis.register(this);
        WeatherApis.register(this);
    }

    private void start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", this::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            int mqttPort;
            try (ServerSocket socket = new ServerSocket(0)) {
                mqttPort = socket.getLocalPort();
            }
            Properties props = new Properties();
            props.setProperty("host", "127.0.0.1");
            props.setProperty("port", String.valueOf(mqttPort));
            props.setProperty("allow_anonymous", "true");
            props.setProperty("persistence_enabled", "false");
            props.setProperty("telemetry_enabled", "false");
            broker = new Server();
            broker.startServer(new MemoryConfig(props), Collections.singletonList(new AbstractInterceptHandler() {
                @Override
                public String getID() {
                    return "backend";
                }

                @Override
                public void onSubscribe(InterceptSubscribeMessage msg) {
                    subscriptions.computeIfAbsent(msg.getTopicFilter(), t -> new CopyOnWriteArrayList<>()).add(msg.getClientID());
                }

                @Override
                public void onSessionLoopError(Throwable error) {
                }
            }));
            String address = "http://127.0.0.1:" + http.getAddress().getPort();
            System.setProperty("smarthome.server", address);
            System.setProperty("smarthome.images", address + "/smarthomeFile/");
            System.setProperty("weather.base.url", address + "/");
            System.setProperty("smarthome.mqtt", "tcp://127.0.0.1:" + mqttPort);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** Back to the seeded state, with no token issued (each test starts from here). */
    public synchronized void reset() {
        debug.stopDriving();
        state.load();
        sessions.clear();
        subscriptions.clear();
        down.clear();
        held.clear();
    }

    /** Whether an MQTT client subscribed to the topic since the last reset (a result published then reaches it). */
    public boolean subscribed(String topic) {
        return subscriptions.containsKey(topic);
    }

    /** Registers an endpoint that needs a signed-in user's token. */
    public void api(String path, Api api) {
        apis.put(path, api);
    }

    /** Registers an endpoint the app calls before signing in. */
    public void open(String path, Api api) {
        apis.put(path, api);
        open.add(path);
    }

    /** Registers an open endpoint whose answer is the data itself, not the envelope (the weather service). */
    public void raw(String path, Api api) {
        open(path, api);
        raw.add(path);
    }

    public synchronized String issueToken(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Object[]{userId, System.currentTimeMillis() + TOKEN_TTL_MS});
        return token;
    }

    /** Ends a token: later calls with it answer code 10. */
    public synchronized void expire(String token) {
        sessions.remove(token);
    }

    /** The ids of the clients that subscribed to the topic since the last reset (a screen gets results once its has). */
    public List<String> subscribers(String topic) {
        return subscriptions.getOrDefault(topic, Collections.emptyList());
    }

    /** Runs an endpoint for a caller on this machine (the gateway stand-in) as the given user. */
    synchronized Object call(String path, Map<String, String> query, int userId) throws ApiException {
        return apis.get(path).handle(new Call(this, path, query, null, userId, null));
    }

    /** Publishes a device result on the family's topic, in the payload MQTTManager reads. */
    public void publish(int familyId, int type, int errorCode, String errMsg, JsonObject data) {
        JsonObject payload = new JsonObject();
        payload.addProperty("familyId", familyId);
        payload.addProperty("type", type);
        payload.addProperty("errorCode", errorCode);
        payload.addProperty("errMsg", errMsg);
        synchronized (this) {
            payload.addProperty("msgId", ++msgId);
        }
        if (data != null) {
            payload.add("data", data);
        }
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName("app_getData_" + familyId)
                .qos(MqttQoS.AT_MOST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(payload.toString(), StandardCharsets.UTF_8))
                .build(), "backend");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        String token = exchange.getRequestHeaders().getFirst("auth-token");
        while (held.contains(path)) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        Map<String, String> headers = new HashMap<>();
        String answer;
        synchronized (this) {
            Api api = apis.get(path);
            JsonObject envelope = new JsonObject();
            Object[] session = token == null ? null : sessions.get(token);
            if (session != null && (long) session[1] < System.currentTimeMillis()) {
                sessions.remove(token);
                session = null;
            }
            if (api == null) {
                envelope.addProperty("code", 404);
                envelope.addProperty("errorMsg", "接口不存在");
            } else if (down.contains(path)) {
                envelope.addProperty("code", 500);
                envelope.addProperty("errorMsg", "服务器繁忙");
            } else if (!open.contains(path) && session == null) {
                envelope.addProperty("code", 10);
                envelope.addProperty("errorMsg", "登录已失效，请重新登录");
            } else {
                Call call = new Call(this, path, query, body, session == null ? 0 : (int) session[0], token);
                try {
                    Object data = api.handle(call);
                    headers.putAll(call.responseHeaders);
                    if (raw.contains(path)) {
                        answer = gson.toJson(data);
                        respond(exchange, answer, headers);
                        return;
                    }
                    envelope.addProperty("code", 0);
                    envelope.addProperty("errorMsg", "");
                    envelope.add("data", data == null ? new JsonObject() : gson.toJsonTree(data));
                } catch (ApiException e) {
                    envelope.addProperty("code", e.code);
                    envelope.addProperty("errorMsg", e.getMessage());
                } catch (RuntimeException e) {
                    envelope.addProperty("code", 500);
                    envelope.addProperty("errorMsg", "服务器错误：" + e);
                }
            }
            answer = envelope.toString();
        }
        respond(exchange, answer, headers);
    }

    private static void respond(HttpExchange exchange, String answer, Map<String, String> headers) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
