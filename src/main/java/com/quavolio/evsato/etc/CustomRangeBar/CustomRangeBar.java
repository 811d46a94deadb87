/*
 * Draws two pins on six evenly spaced ticks and moves one of them when touched. A down or move
 * event picks the tick nearest the finger and the pin that takes it; setRangePinsByIndices then
 * stores the pair, redraws and hands the listener both indices and their values.
 */
package com.quavolio.evsato.etc.CustomRangeBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Range bar with two pins on evenly spaced ticks, for the smart-open and magic-touch times
 * (5 to 30 s in steps of 5, so six ticks). A touch moves the nearer pin to the nearest tick, the
 * left pin never passing the right one, and the listener hears both pins' indices and values.
 */
public class CustomRangeBar extends View {
    private static final int TICK_COUNT = 6;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int leftPinIndex = 0;
    private int rightPinIndex = TICK_COUNT - 1;
    private OnRangeBarChangeListener listener;

    public CustomRangeBar(Context context) {
        this(context, null);
    }

    public CustomRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.GRAY);
        barPaint.setStrokeWidth(4f);
        pinPaint.setColor(Color.rgb(0x00, 0x79, 0x6B));
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Indices are stored as given, so callers keep them in 0 to TICK_COUNT - 1 with left not past
     * right.
     */
    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        this.leftPinIndex = leftPinIndex;
        this.rightPinIndex = rightPinIndex;
        invalidate();
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            // Index i gives value (i + 1) × 5: index 0 is "5", index 5 is "30".
            listener.onRangeChangeListener(this, leftPinIndex, rightPinIndex,
                    String.valueOf((leftPinIndex + 1) * 5), String.valueOf((rightPinIndex + 1) * 5));
        }
    }

    private float radius() {
        return getHeight() / 4f;
    }

    private float tickX(int index) {
        float start = getPaddingLeft() + radius();
        float end = getWidth() - getPaddingRight() - radius();
        // Ticks start and end one pin radius inside the padding: width 500, height 40 and no
        // padding give radius 10 and tick 2 at 10 + 480 × 2 / 5 = 202.
        return start + (end - start) * index / (TICK_COUNT - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(tickX(0), y, tickX(TICK_COUNT - 1), y, barPaint);
        for (int i = 0; i < TICK_COUNT; i++) {
            canvas.drawCircle(tickX(i), y, radius() / 3f, barPaint);
        }
        canvas.drawCircle(tickX(leftPinIndex), y, radius(), pinPaint);
        canvas.drawCircle(tickX(rightPinIndex), y, radius(), pinPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Up and cancel change nothing; returning true keeps the rest of the gesture coming here.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return true;
        }
        // The nearest tick to the touch; the pin nearer to it moves there.
        int index = 0;
        for (int i = 1; i < TICK_COUNT; i++) {
            // Strictly nearer only, so a tie keeps the lower tick.
            if (Math.abs(tickX(i) - event.getX()) < Math.abs(tickX(index) - event.getX())) {
                index = i;
            }
        }
        // The left pin moves when the tick is strictly nearer it or lies left of it, else the
        // right pin, so left never passes right: with pins at 1 and 3, tick 2 is a tie and the
        // right pin moves to 2.
        boolean moveLeft = Math.abs(index - leftPinIndex) < Math.abs(index - rightPinIndex)
                || (index < leftPinIndex);
        int newLeft = moveLeft ? index : leftPinIndex;
        int newRight = moveLeft ? rightPinIndex : index;
        // Dragging within one tick neither redraws nor notifies.
        if (newLeft != leftPinIndex || newRight != rightPinIndex) {
            setRangePinsByIndices(newLeft, newRight);
        }
        return true;
    }

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(CustomRangeBar customRangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }
}
