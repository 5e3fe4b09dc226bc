/*
 * StringRequest subclass that hands Volley the supplied maps as form fields and headers; Volley
 * form-encodes getParams into the body of a POST. The maps are held as given, not copied, so later
 * changes by the caller show when Volley reads them.
 */
package sdk.liveness.internal.detect.network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A NetworkClient request: the given form fields and headers, the answer as text.
 */
public class LicenseRequest extends StringRequest {
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public LicenseRequest(NetworkClient networkClient, int method, String url,
            Response.Listener<String> listener, Response.ErrorListener errorListener,
            Map<String, String> params, Map<String, String> headers) {
        super(method, url, listener, errorListener);
        this.params = params;
        this.headers = headers;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
