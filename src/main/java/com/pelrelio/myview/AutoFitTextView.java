/*
 * Keeps one line of text inside the view's width. Each time the size or the text changes, it
 * measures the text with a copy of the view's paint. It starts from the size given in XML and
 * steps down one pixel at a time until the text fits or the floor is reached.
 */
package com.pelrelio.myview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size, from the size it was given, until the text fits
 * its width.
 */
public class AutoFitTextView extends TextView {
    /**
     * The floor: text still too wide at 8 px stays at 8 px and overflows.
     */
    private static final float MIN_TEXT_SIZE_PX = 8;
    private final float maxTextSize;

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once, so every refit starts again from the full size and shorter text can grow
        // back.
        maxTextSize = getTextSize();
        setSingleLine();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    private void refitText() {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the first layout the width is 0, so no fit is attempted.
        if (available <= 0) {
            return;
        }
        String text = getText().toString();
        // A copy, so that trial sizes don't change the paint the view draws with.
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // Example: with 40 px text measuring 300 px and 250 px available, width scales with size,
        // so 34 px gives 255 (too wide) and 33 px gives 247.5, which fits; 33 px is kept.
        while (size > MIN_TEXT_SIZE_PX && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
