package app.liveness.core.sdk.media.record;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Records the upright frames of a step, one NV21 frame after another, to
 * files/megviiVideo/<name>.yuv ("action" when no name is given).
 */
public class VideoRecorder {
    public final String outputPath;
    /** The recording whose listener hears of this recorder, if any. */
    public RecordingTask task;
    private OutputStream out;

    public VideoRecorder(Context context, String name) {
        File dir = new File(context.getFilesDir(), "megviiVideo");
        outputPath = new File(dir, (name == null ? "action" : name) + ".yuv").getAbsolutePath();
    }

    public synchronized void prepare() throws IOException {
        File file = new File(outputPath);
        file.getParentFile().mkdirs();
        out = new BufferedOutputStream(new FileOutputStream(file));
    }

    public void start() {
        if (task != null) task.listener.onStarted(task);
    }

    public synchronized void writeFrame(byte[] frame) {
        if (out == null) return;
        try {
            out.write(frame);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void writeFrames(List<byte[]> frames) {
        for (byte[] frame : frames) {
            writeFrame(frame);
        }
    }

    public void stop() throws IOException {
        synchronized (this) {
            if (out == null) return;
            out.close();
            out = null;
        }
        if (task != null) task.listener.onStopped(task);
    }
}
