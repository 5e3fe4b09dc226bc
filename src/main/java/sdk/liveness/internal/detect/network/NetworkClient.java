/*
 * Builds form posts for both upload entry points and sends them on one lazily made Volley queue.
 * Both upload overloads end in post, which adds biz_token, type and the Base64 delta to a params
 * map and wraps it in a LicenseRequest. The outcome reaches the same ResponseCallback either
 * through LicenseResponseListener, or through LicenseErrorListener and onFailure, which turns a
 * VolleyError into a status and body.
 */
package sdk.liveness.internal.detect.network;

import android.content.Context;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import liveness.core.sdk.impl.network.ResponseCallback;
import sdk.liveness.internal.detect.state.Reporter;

/**
 * Sends the liveness SDK's requests on one Volley queue. Uploads are form posts with the fields
 * biz_token, type, the delta in Base64 (NO_WRAP) as delta, and duration where one is given.
 */
public class NetworkClient {
    /** Path of the upload under the config's host. */
    public static final String UPLOAD_PATH = "/faceid/v5/sdk/internal/upload";

    /** Made at most once, under NetworkClient's class lock, then shared by every request. */
    public static RequestQueue requestQueue;

    private static final NetworkClient INSTANCE = new NetworkClient();

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    /**
     * Posts a delta to the host's upload path; type names what the delta records.
     */
    public void upload(Context context, String host, String bizToken, int type, byte[] delta,
            ResponseCallback callback) {
        // The type number is sent as decimal text, and the path is appended to host as plain text,
        // so host carries the scheme and no trailing path.
        post(context, host + UPLOAD_PATH, bizToken, String.valueOf(type), delta,
                new HashMap<String, String>(), callback);
    }

    /**
     * Posts a delta to the given url, with the duration of the detection it records. Sent with
     * the context of the last start.
     */
    public void upload(String url, String type, String bizToken, int duration, byte[] delta,
            ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("duration", String.valueOf(duration));
        // The context comes from the shared Reporter, so it is whatever the last start stored
        // there; it only matters when this post is the one that creates the queue.
        post(Reporter.EventReporter.INSTANCE.context, url, bizToken, type, delta, params, callback);
    }

    private void post(Context context, String url, String bizToken, String type, byte[] delta,
            HashMap<String, String> params, ResponseCallback callback) {
        // A null token leaves biz_token out of the form entirely instead of sending it empty.
        if (bizToken != null) {
            params.put("biz_token", bizToken);
        }
        params.put("type", type);
        // NO_WRAP keeps the encoded delta free of line breaks inside the form field.
        params.put("delta", Base64.encodeToString(delta, Base64.NO_WRAP));
        Request<String> request = new LicenseRequest(this, Request.Method.POST, url,
                new LicenseResponseListener(this, callback), new LicenseErrorListener(this, callback),
                params, new HashMap<String, String>());
        // The check runs under the class lock so two first posts on different threads cannot each
        // create a queue.
        synchronized (NetworkClient.class) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
        }
        requestQueue.add(request);
    }

    /**
     * Hands a failed request to the callback: its HTTP status and body, or -1 and an empty body
     * when no answer came.
     */
    public void onFailure(VolleyError error, ResponseCallback callback) {
        // networkResponse is null when no HTTP answer arrived, such as a timeout or a failed
        // connection, which is why -1 stands for no answer.
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            callback.onFailure(-1, new byte[0]);
        } else {
            callback.onFailure(response.statusCode, response.data == null ? new byte[0] : response.data);
        }
    }
}
