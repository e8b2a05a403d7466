/*
 * Stand-in for the push server, a server that commands other machines: a websocket server on this
 * machine that speaks the Pusher wire protocol ({"event", "data", "channel"} messages,
 * pusher:connection_established, pusher:subscribe, pusher:unsubscribe, pusher:ping/pong), keeps
 * each connection's channels, and sends an event to a channel when asked: by publish(), or by a
 * POST /publish (channel, event) on its HTTP port.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class PushStandIn extends WebSocketServer implements AutoCloseable {
    /** When false, new connections wait for confirmConnections() before they are established. */
    public volatile boolean confirmAtOnce = true;

    private final Map<WebSocket, Set<String>> channels = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final HttpServer http;

    public PushStandIn() throws IOException, InterruptedException {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        start();
        started.await();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Takes a form-encoded channel and event with no signature check, unlike Pusher's REST
        // API, which requires signed requests with a JSON body.
        http.createContext("/publish", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            int sent = publish(form.get("channel"), form.get("event"));
            byte[] body = ("{\"sent\":" + sent + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    public String publishUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/publish";
    }

    public boolean isSubscribed(String channel) {
        return channels.values().stream().anyMatch(set -> set.contains(channel));
    }

    /** Sends the event to every connection subscribed to the channel; answers how many. */
    public int publish(String channel, String event) {
        int sent = 0;
        for (Map.Entry<WebSocket, Set<String>> entry : channels.entrySet()) {
            if (entry.getValue().contains(channel)) {
                // The event always carries "{}" as its data in this stub, while Pusher delivers
                // whatever payload was triggered.
                entry.getKey().send(message(event, channel, "{}"));
                sent++;
            }
        }
        return sent;
    }

    public void confirmConnections() {
        for (WebSocket connection : channels.keySet()) {
            establish(connection);
        }
    }

    private void establish(WebSocket connection) {
        connection.send(message("pusher:connection_established", null,
                "{\"socket_id\":\"" + connection.hashCode() + "\",\"activity_timeout\":120}"));
    }

    private static String message(String event, String channel, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        message.addProperty("data", data);
        if (channel != null) {
            message.addProperty("channel", channel);
        }
        return message.toString();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        channels.put(connection, ConcurrentHashMap.newKeySet());
        if (confirmAtOnce) {
            establish(connection);
        }
    }

    @Override
    public void onMessage(WebSocket connection, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String event = message.get("event").getAsString();
        JsonObject data = message.get("data").isJsonObject() ? message.getAsJsonObject("data")
                : JsonParser.parseString(message.get("data").getAsString()).getAsJsonObject();
        if (event.equals("pusher:subscribe")) {
            // Every subscribe succeeds, with no check of an auth field, unlike Pusher, which
            // refuses private- and presence- channels without a valid one.
            channels.get(connection).add(data.get("channel").getAsString());
            connection.send(message("pusher_internal:subscription_succeeded", data.get("channel").getAsString(), "{}"));
        } else if (event.equals("pusher:unsubscribe")) {
            channels.get(connection).remove(data.get("channel").getAsString());
        } else if (event.equals("pusher:ping")) {
            connection.send(message("pusher:pong", null, "{}"));
        }
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
        channels.remove(connection);
    }

    @Override
    public void onError(WebSocket connection, Exception e) {
    }

    @Override
    public void close() throws InterruptedException {
        http.stop(0);
        stop(1000);
    }
}
