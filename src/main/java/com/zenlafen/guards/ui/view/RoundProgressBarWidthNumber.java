package com.zenlafen.guards.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress drawn as a ring that fills clockwise from the top, with the progress number in the
 * middle.
 */
public class RoundProgressBarWidthNumber extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        // The horizontal style is determinate, so setProgress takes effect.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(4 * density);
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is inset by the stroke width, so the ring stays inside the view.
        float radius = Math.min(cx, cy) - paint.getStrokeWidth();
        paint.setStyle(Paint.Style.STROKE);
        // -90 starts the arc at 12 o'clock. Example: progress 25 of 100 sweeps 90 degrees.
        // Math.max guards against division by zero when max is 0.
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, -90,
                360f * getProgress() / Math.max(1, getMax()), false, paint);
        paint.setStyle(Paint.Style.FILL);
        // ascent is negative, so shifting by half of descent + ascent centres the text vertically
        // on cy.
        canvas.drawText(String.valueOf(getProgress()), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
