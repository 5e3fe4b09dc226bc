package standin.liveness;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Stand-in for the liveness server's upload (the config's host, any path) on a free port of
 * 127.0.0.1, for tries and tests. It takes the form posts the SDK sends (biz_token, type, the
 * delta in Base64 and any other fields), keeps each upload and answers it: 400 when the delta is
 * missing or not Base64, else 200 with a request id and the delta's size. A fault of the real
 * server (a 500, say) is asked for with failNext. It stops by itself after its lifetime.
 */
public final class UploadServer implements Closeable {

    /** One upload as received: its path, its form fields and the decoded delta. */
    public static class Upload {
        public final String path;
        public final Map<String, String> fields;
        public final byte[] delta;

        Upload(String path, Map<String, String> fields, byte[] delta) {
            this.path = path;
            this.fields = fields;
            this.delta = delta;
        }
    }

    private final HttpServer server;
    private final List<Upload> uploads = new ArrayList<>();
    private int failCount;
    private int failStatus;

    private UploadServer(long lifetimeMillis) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                close();
            }
        }, lifetimeMillis);
    }

    public static UploadServer start(long lifetimeMillis) throws IOException {
        return new UploadServer(lifetimeMillis);
    }

    /** The host to put in LivenessConfig. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The next count uploads are kept but answered with status, as a failing server would. */
    public synchronized void failNext(int count, int status) {
        failCount = count;
        failStatus = status;
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = form(exchange);
        byte[] delta = null;
        try {
            delta = fields.containsKey("delta") ? Base64.getDecoder().decode(fields.get("delta")) : null;
        } catch (IllegalArgumentException e) {
            // not Base64: answered as a bad argument below
        }
        int status;
        String answer;
        synchronized (this) {
            if (!"POST".equals(exchange.getRequestMethod()) || delta == null) {
                status = 400;
                answer = "{\"error\":\"BAD_ARGUMENTS: delta\"}";
            } else {
                uploads.add(new Upload(exchange.getRequestURI().getPath(), fields, delta));
                if (failCount > 0) {
                    failCount--;
                    status = failStatus;
                    answer = "{\"error\":\"SERVER_ERROR\"}";
                } else {
                    status = 200;
                    answer = "{\"request_id\":\"" + UUID.randomUUID() + "\",\"delta_size\":" + delta.length + "}";
                }
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
