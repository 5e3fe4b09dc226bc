package standin.liveness;

import com.megvii.lv5.lib.jni.MegDelta;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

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
public final class LicenseServer extends LocalServer {
    private static final String BAD = "bad request: ";
    private static final String[] REQUIRED = {"auth_msg", "version", "bundle_id", "key"};

    private LicenseServer(long lifetimeMillis) throws IOException {
        super("/faceid/v5/sdk/internal/get_license_and_config", lifetimeMillis);
    }

    public static LicenseServer start(long lifetimeMillis) throws IOException {
        return new LicenseServer(lifetimeMillis);
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String reason = "POST".equals(exchange.getRequestMethod()) ? refusal(form(exchange)) : BAD + "method";
        answer(exchange, reason.startsWith(BAD) ? 400 : 403, "text/plain", reason);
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
}
