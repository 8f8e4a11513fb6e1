package cn.pelletor.studio.ealbum.layout;

import e.e.b.p;

/**
 * TextLayer reads the text and font getters once, in setStyle, but reads getRotation on every
 * draw.
 */
public abstract class TextStyle  {

    abstract public p.b getFontFamily();
    abstract public int getFontStyle();
    abstract public int getRotation();
    abstract public e.e.b.e_2 getColor();
    abstract public int getFontSize();
    abstract public String getText();
}
