/*
 * Lookup tables that turn numeric codes into event names: each array is read by its code, with
 * index 0 left empty. buildActionEvent puts together a verb, a position and an action name.
 */
package app.liveness.core.sdk.track;

import sdk.liveness.internal.detect.config.ProjectConfig;

/**
 * Names in the track events of the detection screens.
 */
public class TrackEvent {
    public static final String PROJECT = ProjectConfig.projectName;

    /** By liveness type: 1 still, 2 action, 3 flash. */
    public static final String[] DETECT_TYPES = {"", "still", "meglive", "flash"};

    /** By action type, as the engines number them. */
    public static final String[] ACTION_NAMES = {"", "blink", "open_mouth", "shake", "nod"};

    /** By the failure type a detector ends with; 0 is a pass. */
    public static final String[] FAIL_NAMES = {"", "timeout", "face_lost", "no_reflection"};

    /** By the prompt code of the mirror step (as DetectBaseActivity.getPromptText reads them). */
    public static final String[] MIRROR_FAIL_NAMES = {"", "no_frontal_face", "pose", "pose",
            "pose", "out_of_area", "too_dark", "too_bright", "too_far", "too_close", "backlight",
            "out_of_box", "eyes_occluded", "mouth_occluded", "stay_still", "not_vertical",
            "several_faces"};

    /**
     * An action's event, e.g. "pass_action:2:shake" for the second action, a shake, passed.
     */
    public static String buildActionEvent(String what, int actionType, int position) {
        // An action type outside the table gives an empty name, e.g. ("fail", 7, 1) yields
        // "fail_action:1:"; the verb is used as given.
        String name = actionType >= 0 && actionType < ACTION_NAMES.length ? ACTION_NAMES[actionType] : "";
        return what + "_action:" + position + ":" + name;
    }
}
