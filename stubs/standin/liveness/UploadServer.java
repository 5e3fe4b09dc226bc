package standin.liveness;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the liveness server's upload (the config's host, any path) on 127.0.0.1, for tries
 * and tests. It takes the form posts the SDK sends (biz_token, type, the delta in Base64 and any
 * other fields), keeps each upload and answers it: 400 when the delta is missing or not Base64,
 * else 200 with a request id and the delta's size. A fault of the real server (a 500, say) is
 * asked for with failNext. It stops by itself after its lifetime.
 */
public final class UploadServer extends LocalServer {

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

    private final List<Upload> uploads = new ArrayList<>();
    private int failCount;
    private int failStatus;

    private UploadServer(long lifetimeMillis) throws IOException {
        super("/", lifetimeMillis);
    }

    public static UploadServer start(long lifetimeMillis) throws IOException {
        return new UploadServer(lifetimeMillis);
    }

    /** The next count uploads are kept but answered with status, as a failing server would. */
    public synchronized void failNext(int count, int status) {
        failCount = count;
        failStatus = status;
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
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
        answer(exchange, status, "application/json", answer);
    }
}
