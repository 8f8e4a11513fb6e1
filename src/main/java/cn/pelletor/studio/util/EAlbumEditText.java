/*
 * An EditText that, when inflated, gives its hint the grey_20 color and then sets
 * Roboto-Regular.ttf from the app's assets after reading the StyleableAttrs.app attributes.
 */
package cn.pelletor.studio.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.pelletor.studio.StyleableAttrs;

import com.pelletor.ealbum.R;

public class EAlbumEditText  extends EditText {
    public EAlbumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHintTextColor(getResources().getColor(R.color.grey_20));
        readFontAttributes(context, attrs);
    }

    /**
     * Set on the first load and kept per instance, so each field loads the asset anew.
     */
    private Typeface cachedTypeface;

    private void readFontAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableAttrs.app);

        String fontName = a.getString(0);
        loadFont(context, fontName);

        a.recycle();
    }

    private boolean loadFont(Context context, String fontName) {
        try {
            if (cachedTypeface == null) {
                cachedTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or unreadable asset leaves the default typeface; the hint color has
            // already been applied by then.
            return false;
        }

        setTypeface(cachedTypeface);
        return true;
    }
}
