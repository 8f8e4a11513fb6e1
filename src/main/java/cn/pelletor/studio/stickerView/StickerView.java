/*
 * addSticker sets a matrix that fits the sticker, onTouchEvent changes that same matrix, and
 * onDraw passes it to DrawableSticker.draw. lastX and lastY hold the previous drag point. lastSpan
 * holds the previous distance between two fingers, where 0 means there is nothing to scale from
 * yet.
 */
package cn.pelletor.studio.stickerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows one sticker: one finger moves it, two fingers scale it. It is drawn in onDraw, so drawing
 * the parent into a bitmap captures it where the user left it.
 */
public class StickerView extends View {
    private final Matrix matrix = new Matrix();
    private DrawableSticker sticker;
    private float lastX;
    private float lastY;
    private float lastSpan;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fits the sticker inside a width x height box, centred.
     */
    public void addSticker(DrawableSticker sticker, int width, int height) {
        this.sticker = sticker;
        // The smaller ratio keeps the whole sticker inside the box. For a 200x100 sticker in a
        // 400x400 box, the ratios are 2 and 4, so the scale is 2.
        float scale = Math.min((float) width / sticker.getWidth(), (float) height / sticker.getHeight());
        matrix.setScale(scale, scale);
        // The offset is applied after scaling, so it is in view pixels. In the 200x100 example the
        // drawn size is 400x200, so the translation is (0, 100).
        matrix.postTranslate((width - sticker.getWidth() * scale) / 2f, (height - sticker.getHeight() * scale) / 2f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sticker != null)
            sticker.draw(canvas, matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a sticker, touches are not consumed and reach the views behind.
        if (sticker == null)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The span is recorded when the second finger lands, so the first two-finger move
                // scales relative to it.
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Dragging goes on with the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                // With the span cleared, the next two-finger move only records a span and does not
                // scale.
                lastSpan = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    if (lastSpan > 0)
                        matrix.postScale(span / lastSpan, span / lastSpan, getWidth() / 2f, getHeight() / 2f);
                    lastSpan = span;
                } else {
                    // The sticker moves by the change in position since the last event.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
        }
        // Consuming every event keeps the later MOVE and POINTER events of this gesture coming to
        // this view.
        return true;
    }

    private static float span(MotionEvent event) {
        // This is the distance between the first two pointers.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
