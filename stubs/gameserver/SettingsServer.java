// Stand-in for the game's settings server that ToolKits.Init asks: a small HTTP server on loopback only.
// GET /?key=K answers the settings stored for K, or 404 for a key it does not hold.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SettingsServer {

    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final HttpServer server;
    public final AtomicInteger requests = new AtomicInteger();

    public SettingsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public void put(String key, String value) {
        settings.put(key, value);
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String query = exchange.getRequestURI().getRawQuery();
        String key = query != null && query.startsWith("key=")
                ? URLDecoder.decode(query.substring(4), StandardCharsets.UTF_8) : "";
        String value = settings.get(key);
        byte[] body = (value != null ? value : "no settings for this key").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(value != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
