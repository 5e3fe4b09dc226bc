/*
 * Calls go in the order prepare(), which opens the file and a single worker thread, then start(),
 * any number of writeFrame calls, and stop(). One thread runs every task in turn, so frames land
 * in the file in the order given, and the close that stop() queues runs only after all of them.
 * The listener's onStopped therefore comes on the worker thread.
 */
package app.liveness.core.sdk.media.record;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records the upright NV21 frames of a step as Motion JPEG (one JPEG after another) to
 * files/megviiVideo/<name>.mjpeg ("action" when no name is given). Frames are encoded on the
 * recorder's own thread, which also closes the file after stop() and then tells the listener of
 * its RecordingTask. The frame size comes from that task; without one nothing is written.
 */
public class VideoRecorder {
    public final String outputPath;
    /** The recording whose listener hears of this recorder, if any. */
    public RecordingTask task;
    private OutputStream out;
    private ExecutorService worker;

    public VideoRecorder(Context context, String name) {
        File dir = new File(context.getFilesDir(), "megviiVideo");
        // A null name gives action.mjpeg in the megviiVideo folder of the app's files directory.
        outputPath = new File(dir, (name == null ? "action" : name) + ".mjpeg").getAbsolutePath();
    }

    public void prepare() throws IOException {
        File file = new File(outputPath);
        // mkdirs creates megviiVideo if it is missing; FileOutputStream replaces an earlier file
        // of the same name.
        file.getParentFile().mkdirs();
        out = new BufferedOutputStream(new FileOutputStream(file));
        worker = Executors.newSingleThreadExecutor();
    }

    public void start() {
        if (task != null) task.listener.onStarted(task);
    }

    /**
     * Frames are dropped silently before prepare(), after stop() or without a task. The array is
     * encoded later on the worker, so the caller must not refill it until then.
     */
    public void writeFrame(final byte[] frame) {
        if (worker == null || task == null) return;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // NV21 needs width * height * 3 / 2 bytes, e.g. 460800 for 640 x 480; each frame
                // becomes one JPEG at quality 80.
                new YuvImage(frame, ImageFormat.NV21, task.width, task.height, null)
                        .compressToJpeg(new Rect(0, 0, task.width, task.height), 80, out);
            }
        });
    }

    public void writeFrames(List<byte[]> frames) {
        for (byte[] frame : frames) {
            writeFrame(frame);
        }
    }

    /**
     * The close is queued behind every pending frame, and shutdown() still runs the queued tasks.
     * Setting worker to null makes later writes and a second stop() do nothing.
     */
    public void stop() {
        if (worker == null) return;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (task != null) task.listener.onStopped(task);
            }
        });
        worker.shutdown();
        worker = null;
    }
}
