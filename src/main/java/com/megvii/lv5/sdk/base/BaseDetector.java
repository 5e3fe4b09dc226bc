/*
 * Gives liveness detectors default steps for subclasses to override: init reports failure and
 * reset does nothing.
 */
package com.megvii.lv5.sdk.base;

/**
 * One native liveness detector. A kind that needs none of these steps keeps the defaults.
 */
public abstract class BaseDetector {

    /**
     * Creates the native detector and loads its models; false when that fails.
     */
    public boolean init(int duration, int actionCount, int[] actions, byte[] primaryModel, byte[] modelBuffer, byte[] auxiliaryModel, String licenseString) {
        // Returning false by default makes a detector without its own init count as not ready.
        return false;
    }

    public void reset() {
    }
}
