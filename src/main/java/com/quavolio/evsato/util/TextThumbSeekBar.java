/*
 * A seek bar that, after its normal drawing, paints progress+1 as bold centered text at the
 * thumb's position. The thumb size, text color and text size are read from resources in the
 * constructor.
 */
package com.quavolio.evsato.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.quavolio.evsato.R;

public class TextThumbSeekBar extends AppCompatSeekBar {
    private TextPaint textPaint;
    private int thumbSize;

    public TextThumbSeekBar(Context context) {
        this(context, null);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbSize = getResources().getDimensionPixelSize(R.dimen.thumb_size);
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.color_thumb_text));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.thumb_text_size));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The label is one more than the progress, so progress 0 shows "1".
        String text = String.valueOf(getProgress()+1);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int thumbWidth = thumbSize;
        int x = getPaddingLeft() - getThumbOffset();
        int y = getPaddingRight() - getThumbOffset();
        int available = getWidth() - x - y;
        float ratio = (float)getProgress()/getMax();
        // Example: width 500, both paddings 20 and thumb offset 10 give x=10 and available=480.
        // With thumbWidth 40, progress 0 gives rx=10+20=30, and full progress gives
        // rx=480+10-20=470, so the text moves half a thumb inward at each end.
        float rx = ratio * available + x + (0.5f - ratio)*thumbWidth;
        // The baseline sits half the text height below the view's middle, which centers the glyphs
        // vertically.
        float ry = (float)getHeight()/2 + (float)bounds.height()/2;
        canvas.drawText(text, rx, ry, textPaint);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#00999999"));
        canvas.drawCircle(x, ry, 4, paint);
    }
}
