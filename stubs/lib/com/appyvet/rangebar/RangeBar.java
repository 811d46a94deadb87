/*
 * Stand-in for appyvet MaterialRangeBar's com.appyvet.rangebar.RangeBar, with only the members this
 * app calls.
 */
package com.appyvet.rangebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View whose pins are set by index and told to its listener. It draws nothing and takes
 * no touches, so the pins move only when the app sets them.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        super(context);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves both pins; the listener hears the indices, with each pin's value as its index in text.
     */
    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        if (listener != null) {
            listener.onRangeChangeListener(this, leftPinIndex, rightPinIndex,
                    String.valueOf(leftPinIndex), String.valueOf(rightPinIndex));
        }
    }
}
