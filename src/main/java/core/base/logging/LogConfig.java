/*
 * Immutable logger settings built through Builder. The only setting is the level bound, and
 * Builder starts at Logger.VERBOSE, so every message prints unless a lower bound is set.
 */
package core.base.logging;

/**
 * Logger settings: logLevel bounds what prints (a message prints when its level is at most
 * logLevel; Logger.ERROR is 1, Logger.VERBOSE 5).
 */
public final class LogConfig {
    private final int logLevel;

    private LogConfig(int logLevel) {
        this.logLevel = logLevel;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public static final class Builder {
        private int logLevel = Logger.VERBOSE;

        public Builder logLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(logLevel);
        }
    }
}
