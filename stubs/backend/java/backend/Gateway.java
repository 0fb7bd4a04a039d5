package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.Rows.id;
import static backend.Rows.obj;
import static backend.Rows.text;

/**
 * Stand-in for a family's LAN gateway, a device these machines lack, on this machine (127.0.0.1) and on the app's
 * fixed ports: it answers the discovery broadcast (UDP 9092, ctype 998) with its ip and serial on UDP 9093; it takes
 * LAN commands (TCP 9090, ctype 004), changes the addressed device through the backend stand-in's own control (which
 * publishes the results) and answers {data:{errcode}}; and it takes the Wi-Fi set-up on the same port (800 with the
 * Wi-Fi, user and family, answered with its serial; then 801), after which it registers itself with the backend in
 * that family. Starting it points the app's gateway hotspot address (system property smarthome.gateway) at it;
 * stop() frees the ports.
 */
public class Gateway {
    public static final String IP = "127.0.0.1";
    private static final int DISCOVERY_PORT = 9092, DISCOVERY_REPLY_PORT = 9093, CONTROL_PORT = 9090;
    private static final int TYPE_LIGHT = 8, UNCHANGED = 255;

    public final String sn;
    /** The ctypes of the messages taken, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Backend backend;
    private final List<Socket> connections = Collections.synchronizedList(new ArrayList<>());
    private DatagramSocket udp;
    private ServerSocket tcp;
    private Thread[] listeners = {};

    private Gateway(Backend backend, String sn) {
        this.backend = backend;
        this.sn = sn;
    }

    /** A gateway with the given serial on this machine, sharing the backend stand-in's state. */
    public static Gateway start(Backend backend, String sn) {
        Gateway gateway = new Gateway(backend, sn);
        try {
            gateway.udp = new DatagramSocket(DISCOVERY_PORT);
            gateway.tcp = new ServerSocket();
            gateway.tcp.setReuseAddress(true);
            gateway.tcp.bind(new InetSocketAddress(IP, CONTROL_PORT));
        } catch (IOException e) {
            gateway.stop();
            throw new IllegalStateException("gateway stand-in did not start", e);
        }
        System.setProperty("smarthome.gateway", IP);
        gateway.listeners = new Thread[]{daemon("gateway-udp", gateway::discovery), daemon("gateway-tcp", gateway::accept)};
        return gateway;
    }

    /** Leaves the network: closes its ports and connections, and waits for its listeners, which free the ports. */
    public void stop() {
        for (AutoCloseable c : new AutoCloseable[]{udp, tcp}) {
            close(c);
        }
        synchronized (connections) {
            for (Socket socket : connections) {
                close(socket);
            }
        }
        for (Thread listener : listeners) {
            try {
                listener.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void discovery() {
        byte[] buffer = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                JsonObject msg = JsonParser.parseString(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
                if ("998".equals(text(msg, "ctype"))) {
                    received.add("998");
                    byte[] reply = answer(msg, obj("ip", IP, "sn", sn)).toString().getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(reply, reply.length, packet.getAddress(), DISCOVERY_REPLY_PORT));
                }
            } catch (IOException | RuntimeException e) {
                // closed, or not a message of ours
            }
        }
    }

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                connections.add(socket);
                daemon("gateway-connection", () -> serve(socket));
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** One connection: JSON messages with no terminator, each answered on it, until the app or the 801 ends it. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            JsonReader reader = new JsonReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            reader.setLenient(true);
            OutputStream out = s.getOutputStream();
            JsonObject wifi = null;
            while (reader.peek() != JsonToken.END_DOCUMENT) {
                JsonObject msg = JsonParser.parseReader(reader).getAsJsonObject();
                String ctype = text(msg, "ctype");
                received.add(ctype);
                JsonObject data = msg.has("data") && msg.get("data").isJsonObject() ? msg.getAsJsonObject("data") : new JsonObject();
                if ("004".equals(ctype)) {
                    out.write(answer(msg, obj("errcode", control(msg, data))).toString().getBytes(StandardCharsets.UTF_8));
                } else if ("800".equals(ctype)) {
                    wifi = data;
                    out.write(answer(msg, obj("errcode", 0)).toString().getBytes(StandardCharsets.UTF_8));
                } else if ("801".equals(ctype) && wifi != null) {
                    // it joins the home Wi-Fi, leaving its hotspot, and reports to the backend
                    register(id(wifi, "userid"), id(wifi, "familyid"));
                    return;
                }
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the app closed the connection, or sent what a gateway does not read
        } finally {
            connections.remove(socket);
        }
    }

    /** A LAN command to one of its devices, run as the backend's control of it: errcode 0, else the backend's code. */
    private int control(JsonObject msg, JsonObject data) {
        synchronized (backend) {
            State s = backend.state;
            JsonObject device = s.find("userdevices", "productCode", text(data, "sn"));
            if (!sn.equals(text(msg, "sn")) || device == null || !sn.equals(text(device, "netDeviceSn"))) {
                return 1;
            }
            JsonObject family = s.find("families", "familyId", id(device, "familyId"));
            int owner = family == null ? 0 : id(family, "userId");
            String value = text(data, "value");
            Map<String, String> query = new HashMap<>();
            query.put("deviceId", String.valueOf(id(device, "userDeviceId")));
            try {
                if (id(device, "deviceType") == TYPE_LIGHT) {
                    query.put("cmdValue", value);
                    backend.call("/api/userDevice/controlLight", query, owner);
                } else if (!value.contains(",")) {
                    query.put("cmd", value);
                    backend.call("/api/userDevice/control_v2", query, owner);
                } else {
                    // "cmd,cmd" for both executors, "cmd,255" / "255,cmd" for the one whose mainControl is 0 / 1
                    String[] values = value.split(",");
                    for (int i = 0; i < values.length; i++) {
                        JsonObject executor = executor(s, device, i);
                        if (Integer.parseInt(values[i]) != UNCHANGED && executor != null) {
                            query.put("executorId", String.valueOf(id(executor, "executorId")));
                            query.put("cmd", values[i]);
                            backend.call("/api/userDevice/controlSingle_v2", query, owner);
                        }
                    }
                }
                return 0;
            } catch (ApiException e) {
                return e.code;
            } catch (NumberFormatException e) {
                return 1;
            }
        }
    }

    private static JsonObject executor(State s, JsonObject device, int mainControl) {
        for (JsonObject executor : s.where("executors", "userDeviceId", id(device, "userDeviceId"))) {
            if (id(executor, "mainControl") == mainControl) {
                return executor;
            }
        }
        return null;
    }

    /** The gateway online in the family it was given, as a bind of it by that user. */
    private void register(int userId, int familyId) {
        synchronized (backend) {
            JsonObject model = backend.state.find("devicemodels", "deviceTypeId", 1);
            JsonObject device = obj("familyId", familyId, "deviceType", 1, "productCode", sn,
                    "deviceModelId", model == null ? null : id(model, "deviceModelId"));
            try {
                DeviceAddApis.bind(backend.state, new Call(backend, "/api/userDevice/bind", new HashMap<>(),
                        obj("userdevice", device).toString(), userId, null));
            } catch (ApiException e) {
                // not this user's family: the backend does not take it
            }
        }
    }

    /** The reply to a message: its head, ctype and id, this gateway's serial and the data. */
    private JsonObject answer(JsonObject msg, JsonObject data) {
        return obj("head", "$SH", "ctype", text(msg, "ctype"), "id", id(msg, "id"), "sn", sn, "data", data);
    }

    private static Thread daemon(String name, Runnable run) {
        Thread thread = new Thread(run, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void close(AutoCloseable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            // already closed
        }
    }
}
