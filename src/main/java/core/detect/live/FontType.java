/*
 * One typeface choice, the only value and LiveView's default.
 */
package core.detect.live;

/**
 * The typeface LiveFragment hands to LiveView.
 */
public enum FontType {
    FONT
}
