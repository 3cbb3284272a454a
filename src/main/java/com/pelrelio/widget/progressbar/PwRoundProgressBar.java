/*
 * Draws a grey track ring and a primary-coloured arc over it. The arc's length is progress / max
 * of a full turn. Each setter stores its value and calls invalidate, so onDraw always redraws from
 * the current max, progress and direction. Both paints share one stroke width, and the ring is
 * inset by half of it.
 */
package com.pelrelio.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelrelio.R;

/**
 * A ring with an arc for progress / max, from the top, clockwise; reversed, anticlockwise.
 */
public class PwRoundProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private int max = 100;
    private int progress;
    private boolean reverse;

    public PwRoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp of stroke: at density 3.0 that is 24 px.
        float strokeWidth = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(getResources().getColor(R.color.color_track));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(getResources().getColor(R.color.color_primary));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half its width keeps the whole ring
        // inside the view's bounds.
        float inset = trackPaint.getStrokeWidth() / 2;
        ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(ringBounds, trackPaint);
        // Example: progress 25 of max 100 sweeps 90 degrees. A max of zero or below draws no arc.
        float sweep = max > 0 ? 360f * progress / max : 0;
        // Angle -90 is the top, since angles run clockwise from three o'clock; a negative sweep
        // runs anticlockwise.
        canvas.drawArc(ringBounds, -90, reverse ? -sweep : sweep, false, arcPaint);
    }
}
