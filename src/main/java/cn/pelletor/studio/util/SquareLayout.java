/*
 * Keeps the layout square, with each side equal to its width. onMeasure hands LinearLayout an
 * exact width spec for both axes. onLayout writes that width into the layout params height and
 * lays children out down to top plus width.
 */
package cn.pelletor.studio.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int width = right - left;
        int height = width;

        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);

        setMeasuredDimension(width, height);
        super.onLayout(changed, left, top, right, top + height);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();

        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);

        // For example, if the layout is offered 300 wide and 500 high, its children are measured
        // in a 300 by 300 box.
        heightMeasureSpec = widthMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
