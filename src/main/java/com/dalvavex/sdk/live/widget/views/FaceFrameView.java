/*
 * Keeps a few drawing fields set through its setters, each followed by invalidate so onDraw
 * repaints; only the score arc moves by animation. The setters call invalidate, so they belong on
 * the UI thread. All sizes come from the view's smaller side, so the frame scales with the layout.
 */
package com.dalvavex.sdk.live.widget.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The circle the face goes in, over the camera preview: its ring is green while the face is
 * usable and red while not, an arc shows the current action's score, the action's name stands
 * above it and one dot per action below it, filled for the actions done.
 */
public class FaceFrameView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circle = new RectF();
    private ValueAnimator animator;
    /**
     * The arc's current position in score points, 0 to 100; 100 draws a full circle.
     */
    private float progress;
    private boolean faceValid = true;
    private String actionName = "";
    private int maxStep;
    /**
     * The number of actions done: dots whose index is below it are filled.
     */
    private int currentStep;

    public FaceFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMaxStep(int maxStep) {
        this.maxStep = maxStep;
        invalidate();
    }

    public void setCurrentStepIndex(int index) {
        currentStep = index;
        invalidate();
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
        invalidate();
    }

    public void setFaceValid(boolean faceValid) {
        this.faceValid = faceValid;
        invalidate();
    }

    /** Moves the score arc to progress (0-100) over 300 ms. */
    public void setProgressWithAnimation(int progress) {
        // The running animation is cancelled and the new one starts from the present progress, so
        // a new score takes over smoothly mid-way.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(this.progress, progress);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FaceFrameView.this.progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 1000 x 1500 view gives radius 350 and ring width 17.5, centred at (500, 750).
        float radius = Math.min(getWidth(), getHeight()) * 0.35f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float ring = radius / 20;
        circle.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        paint.setColor(faceValid ? Color.GREEN : Color.RED);
        canvas.drawOval(circle, paint);
        paint.setColor(Color.BLUE);
        // The arc starts at the top (-90 degrees) and runs clockwise 3.6 degrees per score point,
        // so a score of 50 draws half the circle.
        canvas.drawArc(circle, -90, progress * 3.6f, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // The action name sits two ring widths above the circle's top.
        canvas.drawText(actionName, cx, cy - radius - 2 * ring, paint);
        for (int i = 0; i < maxStep; i++) {
            // Dots sit 4 ring widths apart, centred under the circle: with maxStep 3 they are at
            // cx - 4 ring, cx and cx + 4 ring.
            float x = cx + (i - (maxStep - 1) / 2f) * 4 * ring;
            paint.setStyle(i < currentStep ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, cy + radius + 3 * ring, ring, paint);
        }
    }
}
