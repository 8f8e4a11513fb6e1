package cn.pelletor.studio;

import com.pelletor.ealbum.R;

/**
 * The attributes the EAlbum* views read; index 0 is the font name.
 */
public final class StyleableAttrs {
    public static final int[] app = R.styleable.EAlbumFont;
}
