/*
 * Volley error listener that binds a callback to the client that made the request, so turning a
 * VolleyError into status and body happens only in NetworkClient.onFailure and this class just
 * forwards.
 */
package sdk.liveness.internal.detect.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import liveness.core.sdk.impl.network.ResponseCallback;

/**
 * Hands a NetworkClient request's failure to its callback, through NetworkClient.onFailure.
 */
public class LicenseErrorListener implements Response.ErrorListener {
    public final NetworkClient networkClient;
    private final ResponseCallback callback;

    public LicenseErrorListener(NetworkClient networkClient, ResponseCallback callback) {
        this.networkClient = networkClient;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        networkClient.onFailure(error, callback);
    }
}
