/*
 * A toggle view that draws a rounded track with a round thumb at the left when off and at the
 * right when on, and flips on a tap released inside its bounds. setChecked changes the state,
 * redraws and notifies the listener, and performClick goes through it after raising the pressed
 * flag. isPressed returns that flag, so listeners can tell a user change from one made in code, as
 * long as callers reset it with setIsPressed(false) before setting the state themselves.
 */
package com.smarthome.ys.smarthomeapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch. The "pressed" flag tells a user tap from a state set by code:
 * a tap sets it (callers also set it from their OnTouchListener) and callers clear it
 * with setIsPressed(false) before calling setChecked themselves.
 */
public class SwitchButton extends View {

    private static final int COLOR_TRACK_ON = Color.parseColor("#3A8EF6");
    private static final int COLOR_TRACK_OFF = Color.parseColor("#D6D6D6");
    private static final int COLOR_THUMB_ON = Color.WHITE;
    private static final int COLOR_THUMB_OFF = Color.parseColor("#F4F4F4");
    private static final int COLOR_THUMB_BORDER = Color.parseColor("#B8B8B8");

    private boolean checked;
    /**
     * Nothing in this class clears it; after a tap it stays true until a caller resets it.
     */
    private boolean isPressed;
    private OnCheckedChangeListener listener;

    private Paint trackPaint;
    private Paint thumbPaint;
    private Paint borderPaint;
    private RectF trackRect = new RectF();

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(1));
        borderPaint.setColor(COLOR_THUMB_BORDER);
    }

    public boolean isChecked() {
        return checked;
    }

    /** Changes the state; the listener is told only when the state really changes. */
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing, so the listener never fires twice for the
        // same state.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        // The listener runs synchronously after the field is updated, so isChecked already reports
        // the new state inside it.
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setIsPressed(boolean isPressed) {
        this.isPressed = isPressed;
    }

    /** True when the last change came from the user (see setIsPressed). */
    @Override
    public boolean isPressed() {
        // Returns the custom flag, not the framework's touch-pressed state.
        return isPressed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch does not consume the gesture, so parents can handle it.
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            // Lifting the finger outside the bounds counts as cancelled. All other actions are
            // consumed so the ACTION_UP arrives.
            if (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight()) {
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // Raised before setChecked so the listener it triggers already sees a user change.
        isPressed = true;
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize((int) dp(50) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize((int) dp(30) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Padding larger than the view leaves no area to draw.
        if (right - left <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2;
        trackRect.set(left, top, right, bottom);
        trackPaint.setColor(checked ? COLOR_TRACK_ON : COLOR_TRACK_OFF);
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);

        float inset = dp(2);
        float thumbRadius = radius - inset;
        // The thumb centre sits one track radius from the end it rests at, and the dp(2) inset
        // leaves a gap around it.
        float cx = checked ? right - radius : left + radius;
        float cy = top + radius;
        thumbPaint.setColor(checked ? COLOR_THUMB_ON : COLOR_THUMB_OFF);
        canvas.drawCircle(cx, cy, thumbRadius, thumbPaint);
        if (!checked) {
            canvas.drawCircle(cx, cy, thumbRadius, borderPaint);
        }
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
