/*
 * Counts down on the view's own message queue, so it runs on the UI thread and removeCallbacks
 * drops any pending tick.
 */
package com.dalvavex.sdk.live.widget.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows the seconds left, counting down once a second to 0.
 */
public class CountDownTextView extends AppCompatTextView {
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            setText(String.valueOf(secondsLeft));
            // Shows first, then decrements: starting at 3 shows 3, 2, 1, 0 a second apart and
            // stops after 0; stopCountDown leaves the last number shown.
            if (secondsLeft-- > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountDown(int seconds) {
        // Drops a pending tick so a restart doesn't run two countdowns at once.
        removeCallbacks(tick);
        secondsLeft = seconds;
        tick.run();
    }

    public void stopCountDown() {
        removeCallbacks(tick);
    }
}
