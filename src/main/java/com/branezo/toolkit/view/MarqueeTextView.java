/*
 * Draws one line of text that scrolls leftward across the view, driven by a Runnable posted again
 * on every animation frame. start resets the position and the round count, then begins the loop;
 * each frame moves the text by speed pixels and redraws, and a round ends once the text has fully
 * left the view. The loop stops after the configured number of rounds, telling the listener, or
 * when the view is detached from its window.
 */
package com.branezo.toolkit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line of text that scrolls from the right edge out at the left, round after round. It tells
 * its listener when the last round is over.
 */
public class MarqueeTextView extends View {

    /** Told when the marquee has run all its rounds. */
    public interface OnMargueeListener {
        void onRollOver();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    /** Pixels the text moves each frame. */
    private int speed = 1;
    /** Rounds to run when no repeat count is given; -1 runs without end. */
    private int repeat = -1;
    /** Rounds to run, when above 0. */
    private int repeatCount;
    private int roundsDone;
    /**
     * Pixels travelled in the current round; the text is drawn at getWidth() minus this, so 0 puts
     * its left edge at the view's right edge.
     */
    private float offset;
    private boolean running;
    private OnMargueeListener listener;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            offset += speed;
            // A round ends once the whole text has passed the left edge: a 500-pixel view and a
            // 300-pixel text end a round when offset passes 800, which takes 801 frames at speed
            // 1.
            if (offset > getWidth() + paint.measureText(text)) {
                offset = 0;
                roundsDone++;
                // repeatCount wins when above 0; otherwise repeat applies, and its default of -1
                // fails the rounds >= 0 test, so the marquee never stops by itself. A repeat of 0
                // still runs one round, because the check comes only at the end of a round.
                int rounds = repeatCount > 0 ? repeatCount : repeat;
                if (rounds >= 0 && roundsDone >= rounds) {
                    // running is cleared before the listener is called, so a listener that calls
                    // start() begins a new loop.
                    running = false;
                    invalidate();
                    if (listener != null) {
                        listener.onRollOver();
                    }
                    return;
                }
            }
            invalidate();
            postOnAnimation(this);
        }
    };

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Text size in pixels. */
    public void setTextSize(float px) {
        paint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setSpeed(int speed) {
        // Kept at 1 or more so the text always moves and every round can end.
        this.speed = Math.max(1, speed);
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setOnMargueeListener(OnMargueeListener listener) {
        this.listener = listener;
    }

    public void start() {
        roundsDone = 0;
        offset = 0;
        // Calling start while the loop runs only resets the position and count; this check keeps a
        // second frame loop from being posted.
        if (!running) {
            running = true;
            postOnAnimation(frame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing running and removing the callback stops the loop, so a detached view posts no
        // more frames.
        running = false;
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Height fits the font from ascent to descent plus padding; width takes whatever the
        // parent offers, because the text scrolls rather than needing room.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so subtracting it sets the baseline low enough for the tallest
        // glyphs to clear the top padding.
        float baseline = getPaddingTop() - metrics.ascent;
        canvas.drawText(text, getWidth() - offset, baseline, paint);
    }
}
