// Stand-in for the CrystalRangeSeekbar library (not served): a range bar whose window keeps a
// fixed gap and is dragged along the track; only the members the app calls.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {
    /** Data type whose values are reported as Long. */
    private static final int TYPE_LONG = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minValue, maxValue = 100f, fixGap, maxStartValue = -1f;
    private float selectedMin, selectedMax, dragOffset;
    private int dataType;
    private boolean dragging;
    private Drawable leftThumb, leftThumbHighlight, rightThumb, rightThumbHighlight;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        // The attributes go only to View here, whereas the library also reads its own range, gap
        // and thumb settings from layout attributes, so in this stub they must be set in code.
        super(context, attrs);
    }

    public CrystalRangeSeekbar setMinValue(float value) { minValue = value; return this; }

    public CrystalRangeSeekbar setMaxValue(float value) { maxValue = value; return this; }

    public CrystalRangeSeekbar setFixGap(float gap) { fixGap = gap; return this; }

    public CrystalRangeSeekbar setMaxStartValue(float value) { maxStartValue = value; return this; }

    public CrystalRangeSeekbar setDataType(int type) { dataType = type; return this; }

    public CrystalRangeSeekbar setLeftThumbDrawable(int resId) { leftThumb = getContext().getDrawable(resId); return this; }

    public CrystalRangeSeekbar setLeftThumbHighlightDrawable(int resId) { leftThumbHighlight = getContext().getDrawable(resId); return this; }

    public CrystalRangeSeekbar setRightThumbDrawable(int resId) { rightThumb = getContext().getDrawable(resId); return this; }

    public CrystalRangeSeekbar setRightThumbHighlightDrawable(int resId) { rightThumbHighlight = getContext().getDrawable(resId); return this; }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) { changeListener = listener; }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) { finalValueListener = listener; }

    /** Places the window: it ends at the max start value when one is set, else it starts at the minimum. */
    public void apply() {
        float gap = gap();
        float end = maxStartValue >= 0 ? maxStartValue : minValue + gap;
        setWindowStart(end - gap);
    }

    public Number getSelectedMinValue() { return typed(selectedMin); }

    public Number getSelectedMaxValue() { return typed(selectedMax); }

    private float gap() {
        // With no fix gap set, the window spans the whole range and cannot move, unlike the
        // library, where each thumb is then dragged on its own.
        return fixGap > 0 ? Math.min(fixGap, maxValue - minValue) : maxValue - minValue;
    }

    private void setWindowStart(float start) {
        float gap = gap();
        selectedMin = Math.max(minValue, Math.min(start, maxValue - gap));
        selectedMax = selectedMin + gap;
        invalidate();
    }

    private Number typed(float value) {
        // Only the long type is told apart here, and any other data type reports a Float, whereas
        // the library returns the type that was set.
        return dataType == TYPE_LONG ? (Number) (long) value : (Number) value;
    }

    private float valueAt(float x) {
        float width = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        return minValue + (x - getPaddingLeft()) / width * (maxValue - minValue);
    }

    private float xOf(float value) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (maxValue > minValue ? (value - minValue) / (maxValue - minValue) * width : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(getHeight() / 8f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(getPaddingLeft(), cy, getWidth() - getPaddingRight(), cy, paint);
        float left = xOf(selectedMin), right = xOf(selectedMax);
        paint.setColor(Color.rgb(0, 150, 136));
        canvas.drawLine(left, cy, right, cy, paint);
        drawThumb(canvas, dragging && leftThumbHighlight != null ? leftThumbHighlight : leftThumb, left);
        drawThumb(canvas, dragging && rightThumbHighlight != null ? rightThumbHighlight : rightThumb, right);
    }

    private void drawThumb(Canvas canvas, Drawable thumb, float x) {
        if (thumb == null) return;
        int half = getHeight() / 2;
        thumb.setBounds((int) x - half, 0, (int) x + half, getHeight());
        thumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                dragOffset = valueAt(event.getX()) - selectedMin;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setWindowStart(valueAt(event.getX()) - dragOffset);
                if (changeListener != null) changeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                if (finalValueListener != null) finalValueListener.finalValue(getSelectedMinValue(), getSelectedMaxValue());
                return true;
        }
        return super.onTouchEvent(event);
    }
}
