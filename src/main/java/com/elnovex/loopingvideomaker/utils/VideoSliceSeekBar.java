/*
 * A custom view for choosing a slice of a scale, in whatever units the caller uses; the trimmer
 * uses milliseconds. On touch-down the nearer thumb is taken, and each move or lift goes through
 * moveThumb, which clamps the thumbs, notifies the listener only on a real change and redraws.
 * onDraw and the touch code share the valueToX and xToValue mapping, so pixels and values stay
 * consistent. Throughout, 0 <= leftProgress <= rightProgress <= maxValue.
 */
package com.elnovex.loopingvideomaker.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over 0..maxValue with a left and a right thumb that the user drags to choose a slice, and
 * a mark for the playing position. The left thumb never passes the right one, and with a maximum
 * range set the slice never grows past it: dragging one thumb further pulls the other along.
 */
public class VideoSliceSeekBar extends View {

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    /**
     * Which thumb the current gesture holds; NONE between gestures.
     */
    private static final int NONE = 0, LEFT = 1, RIGHT = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten density-independent pixels converted to pixels; it also sets the inset of the bar ends,
     * the stroke width and the touch reach.
     */
    private final float thumbRadius;
    private int maxValue = 100;
    private int maxRange;
    private int leftProgress;
    private int rightProgress = 100;
    /**
     * -1 hides the playing mark.
     */
    private int playingProgress = -1;
    /**
     * While true, every touch is ignored and the thumbs cannot move.
     */
    private boolean sliceBlocked;
    private int draggedThumb = NONE;
    private SeekBarChangeListener listener;

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    /**
     * Sets the scale and puts the thumbs at its ends (the right one no further than the maximum
     * range).
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = Math.max(0, maxValue);
        leftProgress = 0;
        // For example, maxValue 60000 with maxRange 15000 puts the thumbs at 0 and 15000; the
        // listener is not called here.
        rightProgress = maxRange > 0 ? Math.min(this.maxValue, maxRange) : this.maxValue;
        invalidate();
    }

    /**
     * The longest slice, in the bar's units; 0 for no limit. Set it before setMaxValue.
     */
    public void setMaxRange(int maxRange) {
        // Only stored; it takes effect at the next setMaxValue or drag.
        this.maxRange = maxRange;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void videoPlayingProgress(int progress) {
        playingProgress = progress;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        playingProgress = -1;
        invalidate();
    }

    private float valueToX(int value) {
        float usable = getWidth() - 2 * thumbRadius;
        // A zero scale puts every value at the left end and avoids dividing by zero.
        return thumbRadius + (maxValue == 0 ? 0 : usable * value / maxValue);
    }

    /**
     * Inverse of valueToX, clamped to the scale and rounded: with width 220 and radius 10 the
     * usable span is 200, so x = 110 on a scale of 1000 gives 500.
     */
    private int xToValue(float x) {
        float usable = getWidth() - 2 * thumbRadius;
        // Before layout the width can be 0, which would make the division below meaningless.
        if (usable <= 0) {
            return 0;
        }
        float value = (x - thumbRadius) / usable * maxValue;
        return Math.round(Math.max(0, Math.min(maxValue, value)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to the parent.
        if (sliceBlocked || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - valueToX(leftProgress));
                float toRight = Math.abs(x - valueToX(rightProgress));
                // A touch more than two radii from both thumbs is not claimed, so neither thumb
                // moves and later events of this gesture are not delivered here.
                if (Math.min(toLeft, toRight) > 2 * thumbRadius) {
                    return false;
                }
                // On equal distance the thumb that can still move toward the touch is taken.
                draggedThumb = toLeft < toRight || (toLeft == toRight && x < valueToX(leftProgress)) ? LEFT : RIGHT;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggedThumb == NONE) {
                    return false;
                }
                // The lift also moves the thumb, so its final position counts.
                moveThumb(draggedThumb, xToValue(x));
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    draggedThumb = NONE;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the thumbs where the last move left them.
                draggedThumb = NONE;
                return true;
            default:
                return false;
        }
    }

    private void moveThumb(int thumb, int value) {
        int oldLeft = leftProgress, oldRight = rightProgress;
        if (thumb == LEFT) {
            // The left thumb stops at the right one. With maxRange 15000 and the right thumb at
            // 20000, dragging the left one to 2000 pulls the right thumb to 17000.
            leftProgress = Math.min(value, rightProgress);
            if (maxRange > 0 && rightProgress - leftProgress > maxRange) {
                rightProgress = leftProgress + maxRange;
            }
        } else {
            // Mirror of the left case: the right thumb stops at the left one, and a slice longer
            // than maxRange drags the left thumb up behind it.
            rightProgress = Math.max(value, leftProgress);
            if (maxRange > 0 && rightProgress - leftProgress > maxRange) {
                leftProgress = rightProgress - maxRange;
            }
        }
        invalidate();
        // The listener hears only real changes, so a drag held against a limit does not call it
        // again.
        if (listener != null && (leftProgress != oldLeft || rightProgress != oldRight)) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        // The grey line spans the whole track; the orange line and circles drawn over it mark the
        // chosen slice.
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(0xFFFF6F00);
        canvas.drawLine(valueToX(leftProgress), y, valueToX(rightProgress), y, paint);
        canvas.drawCircle(valueToX(leftProgress), y, thumbRadius, paint);
        canvas.drawCircle(valueToX(rightProgress), y, thumbRadius, paint);
        if (playingProgress >= 0) {
            paint.setColor(0xFF1565C0);
            float x = valueToX(playingProgress);
            canvas.drawLine(x, y - thumbRadius, x, y + thumbRadius, paint);
        }
    }
}
