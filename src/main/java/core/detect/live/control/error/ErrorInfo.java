/*
 * Reasons a session ends, each with its result code and a message for the user, plus a lookup that
 * turns JYManager face codes into prompt text.
 */
package core.detect.live.control.error;

import com.jyface.so.JYManager;

/**
 * Why a session ended without passing; the code is LiveActivity's result code. getDescription
 * tells the user what is wrong with the face in a frame (JYManager's face codes).
 */
public enum ErrorInfo {
    TIMEOUT(2, "动作超时"),
    WRONG_ACTION(3, "动作错误");

    private final int code;
    private final String message;

    ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static String getDescription(int faceCode) {
        // Any other face code gets the generic unknown-error text.
        switch (faceCode) {
            case JYManager.FACE_NONE:
                return "未检测到人脸";
            case JYManager.FACE_TOO_FAR:
                return "请靠近一点";
            case JYManager.FACE_TOO_CLOSE:
                return "请离远一点";
            case JYManager.FACE_OFF_CENTER:
                return "请将人脸移到框内";
        }
        return "未知错误";
    }
}
