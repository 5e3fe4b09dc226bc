/*
 * One process-wide instance, reached as Holder.config; uploadUrl is volatile so a write on one
 * thread is seen on others.
 */
package app.liveness.core.sdk.server;

/**
 * Where the detection screens send their results; a screen sets it from its config's host.
 */
public class ServerConfig {

    public static final class Holder {
        public static final ServerConfig config = new ServerConfig();
    }

    public volatile String uploadUrl = "";
}
