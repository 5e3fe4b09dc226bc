/*
 * Builds the User-Agent from a fixed SDK tag plus the device's Android release and model and the
 * app's package; the context is read only for the package name, on every call.
 */
package sdk.liveness.internal.detect.config;

import android.content.Context;
import android.os.Build;

/**
 * The User-Agent of the liveness SDK's requests: SDK version, Android release, device model and
 * the app's package.
 */
public class UserAgentProvider {
    private final Context context;

    public UserAgentProvider(Context context) {
        this.context = context;
    }

    public String getUserAgent() {
        return String.format("MegLiveStill/5.0.4A (Android %s; %s) %s", Build.VERSION.RELEASE,
                Build.MODEL, context.getPackageName());
    }
}
