/*
 * Plain public switches, all on by default; turning one off drops that action from the choice or
 * that check from the action step.
 */
package app.liveness.core.sdk.config;

/**
 * Which actions may be asked for, and which checks run while they are done.
 */
public class ActionParams {
    public boolean blinkEnabled = true;
    public boolean mouthEnabled = true;
    public boolean shakeEnabled = true;
    public boolean nodEnabled = true;
    public boolean faceCheckEnabled = true;
    public boolean occlusionCheckEnabled = true;
    public boolean brightnessCheckEnabled = true;
    public boolean blurCheckEnabled = true;
}
