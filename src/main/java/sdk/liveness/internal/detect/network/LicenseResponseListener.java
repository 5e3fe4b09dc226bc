/*
 * Forwards the response text, unparsed, straight to callback.onSuccess on whatever thread Volley
 * delivers on, the main thread by default.
 */
package sdk.liveness.internal.detect.network;

import com.android.volley.Response;

import liveness.core.sdk.impl.network.ResponseCallback;

/**
 * Hands a NetworkClient request's answer to its callback.
 */
public class LicenseResponseListener implements Response.Listener<String> {
    private final ResponseCallback callback;

    public LicenseResponseListener(NetworkClient networkClient, ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        callback.onSuccess(response);
    }
}
