/*
 * Draws the four edges of a card-shaped frame and recolours each edge through its own setter,
 * which the scan screen feeds from the recognizer's per-edge flags. The frame is fixed in the
 * constructor from the view size; each setter only stores its flag and asks for a redraw, and
 * onDraw paints all four edges from the stored flags.
 */
package com.elrazo.com.kuairutong.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.elrazo.com.kuairutong.R;

/**
 * 卡片取景框：the box the scan screens read cards from (1/10 to 9/10 of the screen height, 1.58577
 * times as wide, centred), each edge drawn in the found colour while the recognizer reports that
 * edge aligned (flag 1). It lies over the whole screen and draws only the frame, so the buttons
 * below stay visible and take their clicks.
 */
public class BankViewfinderView extends View {

    /**
     * Computed once in the constructor; a view of another size needs a new instance.
     */
    private final Rect frame;
    private final Paint paint = new Paint();
    private final int lineColor;
    private final int foundColor;
    private int leftLine = 0;
    private int topLine = 0;
    private int rightLine = 0;
    private int bottomLine = 0;

    public BankViewfinderView(Context context, int width, int height) {
        super(context);
        int top = height / 10;
        int bottom = height - top;
        // For a 2000 x 1000 view: top 100, bottom 900, width 800 x 1.58577 = 1268 after
        // truncation, left (2000 - 1268) / 2 = 366 and right 1634.
        int frameWidth = (int) ((bottom - top) * 1.58577);
        int left = (width - frameWidth) / 2;
        // Right mirrors left, so an odd leftover makes the frame one pixel wider; when the frame
        // is wider than the view, left is negative and the frame runs past both sides.
        frame = new Rect(left, top, width - left, bottom);
        lineColor = context.getResources().getColor(R.color.scan_frame_line);
        foundColor = context.getResources().getColor(R.color.scan_frame_found);
    }

    public void setLeftLine(int leftLine) {
        this.leftLine = leftLine;
        // postInvalidate lets the flags be set from a thread other than the UI thread.
        postInvalidate();
    }

    public void setTopLine(int topLine) {
        this.topLine = topLine;
        postInvalidate();
    }

    public void setRightLine(int rightLine) {
        this.rightLine = rightLine;
        postInvalidate();
    }

    public void setBottomLine(int bottomLine) {
        this.bottomLine = bottomLine;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Thickness is a sixtieth of the frame height but at least 4 pixels; an 800-pixel frame
        // gives 13.
        int stroke = Math.max(4, frame.height() / 60);
        // The bars lie inside the frame; the top and bottom ones span its full width and overlap
        // the side bars at the corners.
        drawEdge(canvas, leftLine, frame.left, frame.top, frame.left + stroke, frame.bottom);
        drawEdge(canvas, topLine, frame.left, frame.top, frame.right, frame.top + stroke);
        drawEdge(canvas, rightLine, frame.right - stroke, frame.top, frame.right, frame.bottom);
        drawEdge(canvas, bottomLine, frame.left, frame.bottom - stroke, frame.right, frame.bottom);
    }

    private void drawEdge(Canvas canvas, int flag, int left, int top, int right, int bottom) {
        // Only flag 1 shows the found colour; 0 or any other value keeps the normal line colour.
        paint.setColor(flag == 1 ? foundColor : lineColor);
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
