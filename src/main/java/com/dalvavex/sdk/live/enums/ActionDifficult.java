/*
 * Only EASY, which passes at a score of 60, read through getPassScore.
 */
package com.dalvavex.sdk.live.enums;

/**
 * How far an action must go: the engine's score (0-100) at which it passes.
 */
public enum ActionDifficult {
    EASY(60);

    private final int passScore;

    ActionDifficult(int passScore) {
        this.passScore = passScore;
    }

    public int getPassScore() {
        return passScore;
    }
}
