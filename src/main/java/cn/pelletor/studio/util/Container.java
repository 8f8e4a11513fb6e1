/*
 * A FrameLayout that measures itself to the ratio in aspectWidth and aspectHeight. With
 * aspectWidth 16 the height follows the width; with 9 the width follows the height, so a 1920 px
 * height gives 1920 * 9 / 16 = 1080 px of width.
 */
package cn.pelletor.studio.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Container extends FrameLayout {

	/**
	 * Static, so all Containers share one ratio.
	 */
	public static int aspectWidth = 9;
	public static int aspectHeight = 16;

	public Container(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Size one side from the other using the aspect ratio

		if (aspectWidth == 16) {
			super.onMeasure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(width * aspectHeight / aspectWidth,
							MeasureSpec.EXACTLY));
		} else if (aspectWidth == 9) {
			super.onMeasure(
					MeasureSpec.makeMeasureSpec(height * aspectWidth / aspectHeight,
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
