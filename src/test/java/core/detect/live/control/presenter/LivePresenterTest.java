/*
 * Runs LivePresenter on a session of one easy blink, feeds it frames built by
 * LiveActivityTest.face, and checks which callbacks follow. The callback given to the presenter
 * writes each score, pass, finish and error as text into a blocking queue. feedUntil shows frames
 * one at a time and drains that queue after each, so a test can wait for the first event of one
 * kind and still look through all events seen before it. start() must run before any feeding, and
 * @After stops the presenter each test started.
 */
package core.detect.live.control.presenter;

import static com.dalvavex.sdk.live.widget.LiveActivityTest.H;
import static com.dalvavex.sdk.live.widget.LiveActivityTest.W;
import static com.dalvavex.sdk.live.widget.LiveActivityTest.face;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvavex.sdk.live.enums.ActionDifficult;
import com.dalvavex.sdk.live.enums.ActionType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import core.detect.live.control.error.ErrorInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The presenter's rules on one blink (EYE, EASY), fed frames straight from the test. */
@RunWith(RobolectricTestRunner.class)
public class LivePresenterTest {
    /**
     * The queue lets the test wait briefly for each callback: poll with a timeout gives null when
     * none came.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Every event that feedUntil took from the queue, so a test can check what came before the one
     * it asked for; a test clears it between phases.
     */
    private final List<String> seen = new ArrayList<>();
    private LivePresenter presenter;

    /**
     * Only stopWhenWrong and timeout vary; the rest is fixed at one EYE action on EASY with at
     * most two failures.
     */
    private void start(final boolean stopWhenWrong, final int timeout) {
        presenter = new LivePresenter(new LivePresenter.PresenterCallback() {
            public int getMaxFailures() { return 2; }
            public ActionDifficult getDifficult(int index) { return ActionDifficult.EASY; }
            public ActionType getActionType(int index) { return ActionType.EYE; }
            public int getCount() { return 1; }
            public int getTimeout(int index) { return timeout; }
            public void onFaceInvalid(int index, int errorCode, Semaphore semaphore) { }
            public void onActionStart(int index, Semaphore semaphore) { }
            public boolean isStopWhenWrong() { return stopWhenWrong; }
            public void onScore(int index, int score) { events.add("score " + score); }
            public void onActionPassed(int index, int score, Semaphore semaphore) { events.add("passed " + score); }
            public void onFinish(byte[] bytes) { events.add("finish"); }
            // An error event carries ErrorInfo's text, which the first test expects to read
            // WRONG_ACTION.
            public void onError(int index, ErrorInfo errorInfo) { events.add("error " + errorInfo); }
        });
        presenter.start();
    }

    @After
    public void stop() {
        presenter.stop();
    }

    /** Shows the frames in turn until an event starting with prefix comes, and returns it. */
    private String feedUntil(String prefix, byte[]... frames) throws InterruptedException {
        // At most 300 frames, cycling through the given ones; two frames alternate, which gives
        // movement between them.
        for (int i = 0; i < 300; i++) {
            presenter.onPreviewFrame(frames[i % frames.length], W, H);
            // After each frame, events are drained until 2 ms pass with nothing new, then the next
            // frame is shown.
            for (String event; (event = events.poll(2, TimeUnit.MILLISECONDS)) != null; ) {
                seen.add(event);
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
        }
        // Null means that 300 frames passed without an event of that kind.
        return null;
    }

    @Test
    public void anotherActionDoneEndsTheSessionWhenStopWhenWrong() throws Exception {
        start(true, 10);
        // Alternating two different faces is expected to end the session with a WRONG_ACTION
        // error.
        assertEquals("error WRONG_ACTION", feedUntil("error", face(-30, 0, 14, 6), face(30, 0, 14, 6)));
        // No pass was reported before the error.
        assertTrue(seen.stream().noneMatch(e -> e.startsWith("passed")));
    }

    @Test
    public void withoutStopWhenWrongOrTimeoutOnlyAFullEnoughBlinkPasses() throws Exception {
        start(false, 0);
        // The first frame alone scores 0.
        assertEquals("score 0", feedUntil("score", face(-30, 0, 14, 6)));
        // Without stopWhenWrong, the same alternating faces bring no error within 300 frames.
        assertNull(feedUntil("error", face(-30, 0, 14, 6), face(30, 0, 14, 6)));
        // The clock moves a minute ahead; with timeout 0, the frames after it still reach passed
        // 100 and finish below.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // Clearing seen leaves only the events of the next frames for the score check.
        seen.clear();
        // The first pair is expected to give no pass, only scores from 10 to 59, the range the
        // regex allows.
        assertNull(feedUntil("passed", face(0, 0, 14, 6), face(0, 0, 10, 6)));
        assertTrue(seen.stream().anyMatch(e -> e.matches("score [1-5][0-9]")));

        // The second pair reaches the full score of 100; with a single action, finish should then
        // follow within 5 seconds.
        assertEquals("passed 100", feedUntil("passed", face(0, 0, 14, 6), face(0, 0, 0, 6)));
        assertEquals("finish", events.poll(5, TimeUnit.SECONDS));
    }
}
