/*
 * Callback pair for a NetworkClient request: one method for a received answer, one for an error
 * code with its body.
 */
package liveness.core.sdk.impl.network;

/**
 * Answer of a request sent through NetworkClient. onFailure gets the HTTP status and body, or a
 * negative code and an empty body when no answer came (timeout, no connection).
 */
public interface ResponseCallback {
    void onSuccess(String response);

    void onFailure(int code, byte[] errorArray);
}
