/*
 * Holds one Drawable for StickerView: the size getters report its intrinsic size, and draw applies
 * the view's matrix between save and restore.
 */
package cn.pelletor.studio.stickerView;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * A Drawable shown by StickerView, drawn at its intrinsic size through the view's matrix.
 */
public class DrawableSticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    int getWidth() {
        // A Drawable without an intrinsic size reports -1. The clamp keeps StickerView's fit scale
        // finite and positive.
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    int getHeight() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    void draw(Canvas canvas, Matrix matrix) {
        canvas.save();
        canvas.concat(matrix);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }
}
