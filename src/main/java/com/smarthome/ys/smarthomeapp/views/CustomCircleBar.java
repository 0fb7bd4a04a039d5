/*
 * Shows a percentage as a ring: a full background circle, an arc from the top sweeping clockwise
 * in proportion to the value, and the number with a percent sign centred inside. setPercent
 * clamps, stores and invalidates, and onDraw derives every size from the current view size, so the
 * text scales with the ring.
 */
package com.smarthome.ys.smarthomeapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Circular progress: a grey ring, a blue arc for the percentage and the "n%" text in the middle. */
public class CustomCircleBar extends View {

    /**
     * Starts at 0 and stays within 0–100 when set through setPercent.
     */
    private int percent;

    private Paint ringPaint;
    private Paint arcPaint;
    private Paint textPaint;
    private RectF arcRect = new RectF();

    public CustomCircleBar(Context context) {
        this(context, null);
    }

    public CustomCircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setColor(Color.parseColor("#E3E3E3"));
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#3A8EF6"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#3A8EF6"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the progress, 0-100. */
    public void setPercent(int percent) {
        // Out-of-range input is clamped: 130 becomes 100 and -5 becomes 0.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 100dp square; resolveSize uses an EXACTLY size as given and caps an AT_MOST
        // size at what the parent offers.
        int size = (int) (100 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Taking off a whole stroke width keeps the stroke, which is centred on the path, inside
        // the view. For example, a 300px view at density 3 has an 18px stroke and a radius of 150
        // − 18 = 132.
        float radius = Math.min(getWidth(), getHeight()) / 2f - arcPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, ringPaint);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // An angle of −90 is twelve o'clock, so 25% sweeps 90 degrees to three o'clock.
        canvas.drawArc(arcRect, -90, 360f * percent / 100, false, arcPaint);

        textPaint.setTextSize(radius * 0.5f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so this centres the text's ascent-to-descent box on cy instead of
        // putting the baseline there.
        float baseline = cy - (fm.ascent + fm.descent) / 2;
        canvas.drawText(percent + "%", cx, baseline, textPaint);
    }
}
