/*
 * Shows a drawable through an image matrix that the user can pan with one finger and pinch to
 * zoom. While zoom is 1, onMeasure fits the drawable centred in the view and stores its fitted
 * size in origWidth and origHeight. Dragging and zooming multiply that size by curZoom to get the
 * content's current extent. After each drag step or scale step, fixTranslation shifts the matrix
 * back so the content stays within the allowed range. touchMode tracks the gesture: 0 is idle, 1
 * is dragging and 2 is scaling.
 */
package cn.pelletor.studio.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Custom ImageView class that can be controlled with touch.
 * The ImageView can be dragged and zoomed.
 * When the ImageView exceeds the bounds of it's containing view,
 * the image will be shrunk back within the bounds.
 */
public class TouchImageView extends ImageView {


    /**
     * Size of the fitted image at zoom 1, set in onMeasure. The content size at any zoom is this
     * times curZoom.
     */
    protected float origWidth;
    protected float origHeight;
    int viewWidth;
    int viewHeight;
    int prevViewHeight;
    /**
     * Attributes
     */
    float maxZoom = 3f;
    float minZoom = 1f;
    /**
     * Fields
     */
    int touchMode = 0;
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
    float curZoom = 1f;
    ScaleGestureDetector scaleDetector;
    Matrix matrix;
    float[] values;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ZoomListener());
        matrix = new Matrix();
        values = new float[9];
        this.setImageMatrix(matrix);
        this.setScaleType(ScaleType.MATRIX);

        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                // Every event goes to the scale detector first. A pinch therefore sets touchMode
                // to 2, and the move branch stops panning.
                scaleDetector.onTouchEvent(e);

                PointF currentPoint = new PointF(e.getX(), e.getY());

                switch (e.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(currentPoint);
                        startTouch.set(lastTouch);
                        touchMode = 1;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            float deltaX = currentPoint.x - lastTouch.x;
                            float deltaY = currentPoint.y - lastTouch.y;
                            // A drag along an axis where the content fits the view is dropped, so
                            // a fitted image cannot be moved along that axis.
                            deltaX = getFixDragTrans(deltaX, viewWidth, origWidth * curZoom);
                            deltaY = getFixDragTrans(deltaY, viewHeight, origHeight * curZoom);

                            matrix.postTranslate(deltaX, deltaY);
                            fixTranslation();
                            lastTouch.set(currentPoint.x, currentPoint.y);
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        touchMode = 0;
                        int xDiff = (int) Math.abs(currentPoint.x - startTouch.x);
                        int yDiff = (int) Math.abs(currentPoint.y - startTouch.y);
                        // A release within 3 pixels of the press on both axes counts as a tap and
                        // calls performClick.
                        if (xDiff < 3 && yDiff < 3)
                            performClick();
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 0;
                        break;
                }

                setImageMatrix(matrix);
                invalidate();
                return true; // indicate event was handled
            }
        });
    }

    void fixTranslation() {
        matrix.getValues(values);
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];

        float fixTransX = getFixTrans(transX, viewWidth, origWidth * curZoom);
        float fixTransY = getFixTrans(transY, viewHeight, origHeight * curZoom);

        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    /**
     * Returns the shift that brings trans back into the allowed range, or 0 if it is already
     * inside. Content larger than the view may sit between viewSize - contentSize and 0; smaller
     * content may sit between 0 and viewSize - contentSize. E.g. view 100 and content 150 give -50
     * to 0, so trans 10 returns -10 and trans -60 returns 10.
     */
    float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }

    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;
        }
        return delta;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

            // Returns early when either size is 0, or when width and height both equal
            // prevViewHeight. Otherwise the new height is stored.
            if (prevViewHeight == viewWidth && prevViewHeight == viewHeight || (viewWidth == 0 || viewHeight == 0)) return;
            prevViewHeight = viewHeight;
            // The fit below runs only at zoom 1, so a zoomed image keeps its matrix when the view
            // is measured again.
            if (this.curZoom == 1) {
                Drawable drawable = getDrawable();
                if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
                    return;

                int bmWidth = drawable.getIntrinsicWidth();
                int bmHeight = drawable.getIntrinsicHeight();
                Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);
                float scale;


                    // Scale image for view
                scale = Math.min((float) viewWidth / (float) bmWidth, (float) viewHeight / (float) bmHeight);
                    matrix.setScale(scale, scale);
                    float redundantYSpace = (viewHeight - scale * (float) bmHeight);
                    float redundantXSpace = (viewWidth - scale * (float) bmWidth);
                redundantYSpace /= (float) 2;
                redundantXSpace /= (float) 2;
                    matrix.postTranslate(redundantXSpace, redundantYSpace);
                    // Save Current image information
                    origWidth = viewWidth - 2 * redundantXSpace;
                    origHeight = viewHeight - 2 * redundantYSpace;
                    setImageMatrix(matrix);

            }
        fixTranslation();
    }

    public void setMaxZoom(float x) {
        maxZoom = x;
    }

    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2;
            return true;
        }

        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor = detector.getScaleFactor();
            float prevZoom = curZoom;
            curZoom *= mScaleFactor;
            // The factor is rescaled so the zoom lands exactly on the limit. E.g. curZoom 2.8 with
            // factor 1.2 would reach 3.36, so the factor becomes 3 / 2.8, about 1.07, and curZoom
            // becomes 3.
            if (curZoom > maxZoom) {
                mScaleFactor = maxZoom / prevZoom;
                curZoom = maxZoom;
            } else if (curZoom < minZoom) {
                mScaleFactor = minZoom / prevZoom;
                curZoom = minZoom;
            }

            // While the scaled image still fits the view on either axis, it scales about the view
            // centre and stays centred. Once it overflows both axes, it scales about the pinch
            // focus.
            if (origWidth * curZoom <= viewWidth || origHeight * curZoom <= viewHeight) {
                matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
            } else {
                matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
            }
            fixTranslation();
            return true;
        }
    }


}
