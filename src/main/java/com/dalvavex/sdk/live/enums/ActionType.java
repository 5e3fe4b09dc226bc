/*
 * Pairs each action with its display label and the JYManager action code that getCode returns.
 * Action parcels these by constant name, so a constant's name must stay as it is for valueOf to
 * read it back.
 */
package com.dalvavex.sdk.live.enums;

import com.jyface.so.JYManager;

/**
 * The actions a liveness session can ask for: the name shown to the user and the engine's code.
 */
public enum ActionType {
    NOD("点头", JYManager.ACTION_NOD),
    SHAKE("摇头", JYManager.ACTION_SHAKE),
    MOUTH("张嘴", JYManager.ACTION_MOUTH),
    EYE("眨眼", JYManager.ACTION_EYE);

    private final String name;
    private final int code;

    ActionType(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }
}
