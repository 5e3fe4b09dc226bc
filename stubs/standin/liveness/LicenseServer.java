package standin.liveness;

import com.megvii.lv5.lib.jni.MegDelta;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the liveness licence server (POST host + /faceid/v5/sdk/internal/get_license_and_config)
 * on 127.0.0.1, for tries and tests. It reads the request as LivenessDetector sends it: the form
 * fields biz_token and data (Base64 of MegDelta.encodeDelta of the request JSON). The maker's
 * licences are out of reach, so it grants none: 400 naming the first missing or malformed field,
 * else 403 naming the app (bundle_id) it holds no licence for. It stops by itself after its
 * lifetime.
 */
public final class LicenseServer implements Closeable {
    private static final String BAD = "bad request: ";
    private static final String[] REQUIRED = {"auth_msg", "version", "bundle_id", "key"};
    private final HttpServer server;

    private LicenseServer(long lifetimeMillis) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/faceid/v5/sdk/internal/get_license_and_config", this::handle);
        server.start();
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                close();
            }
        }, lifetimeMillis);
    }

    public static LicenseServer start(long lifetimeMillis) throws IOException {
        return new LicenseServer(lifetimeMillis);
    }

    /** The host to put in LivenessConfig. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reason = "POST".equals(exchange.getRequestMethod()) ? refusal(form(body)) : BAD + "method";
        byte[] answer = reason.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(reason.startsWith(BAD) ? 400 : 403, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String refusal(Map<String, String> form) {
        String token = form.get("biz_token");
        if (token == null || token.isEmpty()) return BAD + "biz_token";
        JSONObject request;
        try {
            byte[] json = MegDelta.decodeDelta(Base64.getDecoder().decode(String.valueOf(form.get("data"))));
            request = new JSONObject(new String(json, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | NullPointerException | JSONException e) {
            return BAD + "data";
        }
        if (!token.equals(request.optString("biz_token"))) return BAD + "data:biz_token";
        for (String field : REQUIRED) {
            if (request.optString(field).isEmpty()) return BAD + "data:" + field;
        }
        return "no licence for " + request.optString("bundle_id");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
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
