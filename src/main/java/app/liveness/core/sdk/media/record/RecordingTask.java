/*
 * Building it registers it on the recorder through recorder.task, replacing any earlier task;
 * width and height must match the frames, since VideoRecorder encodes with them.
 */
package app.liveness.core.sdk.media.record;

/**
 * A recording of a VideoRecorder with its frame size; made before the recorder starts, it tells
 * its listener when the recorder starts and stops.
 */
public class RecordingTask extends RecordingState {
    public final int width;
    public final int height;

    public RecordingTask(VideoRecorder recorder, RecordingListener listener, int width, int height) {
        super(listener);
        this.width = width;
        this.height = height;
        recorder.task = this;
    }
}
