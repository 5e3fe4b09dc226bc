/*
 * The contract between a detector and its screen, on top of DetectHost. The detector reads its
 * settings from getDetectParams and getVideoEncryptKey and binds the camera preview. It then
 * reports each change of step, action, prompt and countdown, and last onDetectFinish. Since these
 * calls may come off the main thread, an implementation must move its view work to the UI thread
 * itself.
 */
package app.liveness.core.sdk.detect;

import app.liveness.core.sdk.camera.CameraController;
import app.liveness.core.sdk.config.DetectParams;
import app.liveness.core.sdk.view.PreviewView;

import com.megvii.lv5.sdk.base.DetectHost;

/**
 * A detection screen as its detector sees it. Every call but the getters may come from the
 * detector's own thread.
 */
public interface DetectView extends DetectHost {

    /** Shows the camera's preview; the listener hears when its surface goes. */
    void bindCamera(CameraController camera, PreviewView.StateListener listener);

    DetectParams getDetectParams();

    /** Key the packed result is encrypted with; empty when the files are not kept. */
    String getVideoEncryptKey();

    void setCameraReady(boolean ready);

    /**
     * kind 2: the face's fault in the mirror step, code as getPromptText reads it; kind 4: the
     * detection passed.
     */
    void showPrompt(int kind, int code);

    /** index: the current action (-1 none); result: the end's failure type (-1 not ended). */
    void updateDetectState(int step, int index, int result);

    void onStepChanged(int step);

    void onActionChanged(int index, int type);

    void onActionsCompleted();

    /** The white-balance step took longer than it may. */
    void onStepTimeout();

    void startCountdown(long millis);

    /** The detection ended, its files packed; 0 passed, otherwise the failure type. */
    void onDetectFinish(int resultCode);

    void onDeltaUploaded(boolean success);
}
