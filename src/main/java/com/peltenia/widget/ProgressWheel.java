/*
 * Draws a faint full circle as a track, then a blue arc from the top sweeping clockwise by
 * progress degrees, with text centred inside. setProgress and setText store their value and
 * invalidate, so onDraw repaints from the fields; resetCount clears both.
 */
package com.peltenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring that fills clockwise from the top as the progress (in degrees, 0 to 360) grows, with a
 * line of text in the middle. Used over the avatar while it uploads.
 */
public class ProgressWheel extends View {

    /**
     * Passed to drawArc as the sweep angle as it stands, with no clamping.
     */
    private int progress = 0;
    private String text = "";
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * 4dp in pixels at the device density; the rim and the bar share this stroke width.
     */
    private final float barWidth;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(0x66FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setColor(0xFF2DA4F0);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    /**
     * Back to an empty ring with no text.
     */
    public void resetCount() {
        progress = 0;
        // No invalidate is needed for the progress, because setText invalidates.
        setText("");
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setProgress(int degrees) {
        progress = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the centred stroke inside the padding.
        float half = barWidth / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, rimPaint);
        // -90 degrees is twelve o'clock, so a progress of 90 fills the top-right quarter.
        canvas.drawArc(oval, -90, progress, false, barPaint);
        // Ascent is negative, so subtracting the average of descent and ascent centres the glyphs
        // vertically.
        float baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, oval.centerX(), baseline, textPaint);
    }
}
