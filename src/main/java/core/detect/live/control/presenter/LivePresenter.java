/*
 * Runs a session of face actions on one worker thread. LiveView pushes frames into a one-slot
 * queue, and the worker that start() creates walks index through the callback's actions. It feeds
 * each frame to the JYManager engine and reports face problems, scores, passes and failures
 * through PresenterCallback, whose prompt callbacks block it on semaphores. index, failures and
 * the engine's photos survive stop(), so a later start() resumes at the current action. ended is
 * set on finish or failure and makes start() do nothing from then on.
 */
package core.detect.live.control.presenter;

import android.os.SystemClock;

import com.dalvavex.sdk.live.enums.ActionDifficult;
import com.dalvavex.sdk.live.enums.ActionType;
import com.jyface.so.JYManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import core.detect.live.control.error.ErrorInfo;

/**
 * Runs the actions in order on its own thread, judging with JYManager the camera frames that
 * LiveView hands to onPreviewFrame. Each action begins with onActionStart, which returns once the
 * prompt is done; then a frame without a usable face goes to onFaceInvalid and a usable one to
 * onScore. A score reaching the action's difficulty passes it: a photo is taken and
 * onActionPassed returns once the success prompt is done. No pass within getTimeout seconds (0:
 * no limit) ends with ErrorInfo.TIMEOUT. Another action done in its place is a failure; with
 * isStopWhenWrong the session ends with ErrorInfo.WRONG_ACTION once getMaxFailures are reached,
 * else the action just starts over. After the last action onFinish gets the first photo.
 * stop() pauses; start() runs again from the beginning of the current action.
 */
public class LivePresenter {
    private final PresenterCallback callback;
    private final JYManager engine = JYManager.getInstance();
    /** Holds one frame; frames arriving while it waits are dropped. */
    private final BlockingQueue<Frame> frames = new ArrayBlockingQueue<>(1);
    /**
     * A thread that finds this no longer equal to itself stops its loops; stop() clears it for
     * that reason.
     */
    private volatile Thread worker;
    private int index;
    /**
     * Counts wrong actions over the whole session; nothing here resets it between actions.
     */
    private int failures;
    private volatile boolean ended;

    public LivePresenter(PresenterCallback callback) {
        this.callback = callback;
    }

    public synchronized void start() {
        // A second start() while running, or any start() after ended is set, does nothing.
        if (worker == null && !ended) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    detect();
                }
            }, "LivePresenter");
            worker.start();
        }
    }

    public synchronized void stop() {
        Thread thread = worker;
        // Clearing worker first makes running() false for the old thread, interrupt wakes it from
        // poll, and join waits for it to exit before stop returns.
        worker = null;
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // If the caller is interrupted during join, its interrupt status is kept.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void onPreviewFrame(byte[] nv21, int width, int height) {
        // offer fails instead of waiting when the slot is full, so the camera thread never blocks
        // and the newer frame is the one lost.
        frames.offer(new Frame(nv21, width, height));
    }

    private boolean running() {
        return worker == Thread.currentThread();
    }

    private void detect() {
        try {
            if (index == 0) {
                // Photos are cleared only when the session begins at the first action, so a resume
                // keeps the photos already taken.
                engine.getPhotos().clear();
            }
            while (index < callback.getCount()) {
                // A failed action or a stop returns without advancing index; only a pass with this
                // thread still current moves on.
                if (!detectAction(index) || !running()) {
                    return;
                }
                index++;
            }
            ended = true;
            // Photos are taken in pass order after the clear, so the first is the one from the
            // first action.
            callback.onFinish(engine.getPhotos().get(0));
        } catch (InterruptedException e) {
            // stopped while waiting for a frame
        }
    }

    /** Returns true when the action passed. */
    private boolean detectAction(int i) throws InterruptedException {
        ActionType type = callback.getActionType(i);
        ActionDifficult difficult = callback.getDifficult(i);
        engine.reset();
        callback.onActionStart(i, new Semaphore(0));
        // Frames queued while the start prompt played are dropped, so scoring uses only frames
        // taken after it.
        frames.clear();
        // Seconds become milliseconds (8 becomes 8000), and the clock starts after the prompt, so
        // prompt time does not count.
        long timeout = callback.getTimeout(i) * 1000L;
        long start = SystemClock.uptimeMillis();
        while (running()) {
            if (timeout > 0 && SystemClock.uptimeMillis() - start >= timeout) {
                return fail(i, ErrorInfo.TIMEOUT);
            }
            // A 50 ms poll instead of take() lets the loop recheck the timeout and running() even
            // when no frames come.
            Frame frame = frames.poll(50, TimeUnit.MILLISECONDS);
            if (frame == null) {
                continue;
            }
            int face = engine.detect(frame.nv21, frame.width, frame.height);
            if (face != JYManager.FACE_OK) {
                callback.onFaceInvalid(i, face, new Semaphore(0));
                continue;
            }
            int score = engine.getScore(type.getCode());
            callback.onScore(i, score);
            // A score at or above the difficulty's pass score passes: for example 80 against a
            // pass score of 70 passes, and the photo comes from this same frame.
            if (score >= difficult.getPassScore()) {
                engine.takePhoto(frame.nv21, frame.width, frame.height);
                callback.onActionPassed(i, score, new Semaphore(0));
                return true;
            }
            // The timeout is not restarted on a wrong action, so it still counts from the action's
            // start.
            if (otherActionDone(type)) {
                failures++;
                if (callback.isStopWhenWrong() && failures >= callback.getMaxFailures()) {
                    return fail(i, ErrorInfo.WRONG_ACTION);
                }
                engine.reset();
            }
        }
        // Reached only after stop() clears worker; returning false without onError leaves ended
        // unset, so start() can resume.
        return false;
    }

    private boolean otherActionDone(ActionType type) {
        for (ActionType other : ActionType.values()) {
            // Only a score of exactly 100 on a different action counts as that action done.
            if (other != type && engine.getScore(other.getCode()) == 100) {
                return true;
            }
        }
        return false;
    }

    private boolean fail(int i, ErrorInfo errorInfo) {
        // ended is set before onError, so a start() made from the callback does nothing.
        ended = true;
        callback.onError(i, errorInfo);
        return false;
    }

    private static class Frame {
        final byte[] nv21;
        final int width;
        final int height;

        Frame(byte[] nv21, int width, int height) {
            this.nv21 = nv21;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * What the presenter asks and tells. onActionStart and onActionPassed get a semaphore with no
     * permit, released when their prompt is done; the presenter thread waits on it inside them.
     */
    public interface PresenterCallback {
        int getMaxFailures();

        ActionDifficult getDifficult(int index);

        ActionType getActionType(int index);

        int getCount();

        int getTimeout(int index);

        void onFaceInvalid(int index, int errorCode, Semaphore semaphore);

        void onActionStart(int index, Semaphore semaphore);

        boolean isStopWhenWrong();

        void onScore(int index, int score);

        void onActionPassed(int index, int score, Semaphore semaphore);

        void onFinish(byte[] bytes);

        void onError(int index, ErrorInfo errorInfo);
    }
}
