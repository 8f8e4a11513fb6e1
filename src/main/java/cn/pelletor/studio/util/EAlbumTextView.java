/*
 * A TextView that, when inflated from XML, applies Roboto-Regular.ttf from the app's assets after
 * reading the StyleableAttrs.app attributes.
 */
package cn.pelletor.studio.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.pelletor.studio.StyleableAttrs;

public class EAlbumTextView extends TextView {

	private Typeface cachedTypeface;

	public EAlbumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readFontAttributes(context, attrs);
	}

	private void readFontAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableAttrs.app);

        String fontName = a.getString(0);

		loadFont(context, fontName);

		// Returned to the pool only after loadFont, once reading is finished.
		a.recycle();
	}

	private boolean loadFont(Context context, String fontName) {
        try {
            if (cachedTypeface == null) {
                cachedTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from createFromAsset is printed, and the view keeps its default
            // typeface.
            return false;
        }

		setTypeface(cachedTypeface);
		return true;
	}

}
