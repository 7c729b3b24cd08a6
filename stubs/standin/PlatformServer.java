/*
 * Stand-in for the Ralnevan platform's servers (social API, bank, analytics pipe), which do not exist here.
 * One small HTTP server on 127.0.0.1 (a free port): point the SDK at it with the system property
 * ralnevan.server = url(). It keeps what it is sent in memory, so a later request reads back what an earlier one
 * wrote; data it starts with is put in by the caller. Each area of the API answers in its own class.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlatformServer {

    /** One area of the platform API: answers the calls it knows and returns true, else false. */
    public interface Area {
        boolean answer(Call call) throws Exception;
    }

    /** A request as the server received it. For the API (/1/{appKey}/...) the path is what follows the app key. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<String, String>();
        public final String body;
        public final String authorization;
        private final HttpExchange exchange;

        Call(HttpExchange exchange, String path, String body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.body = body;
            this.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        public void reply(int status, String json) throws IOException {
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** Each JSON line posted to the analytics pipe, in the order received. */
    public final List<String> analyticsLines = new CopyOnWriteArrayList<String>();

    /** While true the analytics pipe refuses what it is sent (503) and keeps nothing, as an unreachable pipe would. */
    public volatile boolean analyticsDown;

    /** The tokens this server issued (sessions it opened); a request carrying another is refused. */
    public final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();

    private final List<Area> areas = new CopyOnWriteArrayList<Area>();
    private final HttpServer server;

    private PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        areas.add(this::analytics);
        server.start();
    }

    public static PlatformServer start() throws IOException {
        return new PlatformServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void add(Area area) {
        areas.add(area);
    }

    public void stop() {
        server.stop(0);
    }

    /** Opens a session: a new token that this server will accept. */
    public String issueToken() {
        String token = UUID.randomUUID().toString();
        issuedTokens.add(token);
        return token;
    }

    /** Analytics lines whose JSON holds the given text, e.g. "\"evcl\":\"SST\"". */
    public List<String> analyticsLinesWith(String text) {
        List<String> result = new ArrayList<String>();
        for (String line : analyticsLines) {
            if (line.contains(text)) {
                result.add(line);
            }
        }
        return result;
    }

    private boolean analytics(Call call) throws IOException {
        if (!call.method.equals("POST") || !call.path.equals("/pipes/r.2/bulk_record_stats")) {
            return false;
        }
        if (analyticsDown) {
            call.reply(503, "{\"success\":false}");
            return true;
        }
        for (String line : call.body.split("\r?\n")) {
            if (line.trim().length() > 0) {
                analyticsLines.add(line.trim());
            }
        }
        call.reply(200, "{\"success\":true}");
        return true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/1/")) {
                int slash = path.indexOf('/', 3);
                path = (slash < 0) ? "" : path.substring(slash + 1);
            }
            Call call = new Call(exchange, path, body.toString(StandardCharsets.UTF_8));
            for (Area area : areas) {
                if (area.answer(call)) {
                    return;
                }
            }
            call.reply(404, "{\"success\":false,\"error\":404,\"error_msg\":\"not found\"}");
        } catch (Exception e) {
            byte[] bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        }
    }
}
