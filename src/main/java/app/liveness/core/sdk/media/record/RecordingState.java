/*
 * A base that only carries the listener; each callback gets the state itself, so one listener can
 * tell recordings apart.
 */
package app.liveness.core.sdk.media.record;

/**
 * One recording as its listener hears of it.
 */
public abstract class RecordingState {

    public interface RecordingListener {
        void onStarted(RecordingState state);

        void onStopped(RecordingState state);

        void onCancelled(RecordingState state);
    }

    public final RecordingListener listener;

    protected RecordingState(RecordingListener listener) {
        this.listener = listener;
    }
}
