/*
 * Abstract source of the text and font settings that TextLayer turns into a centred, rotated label
 * on each page.
 */
package cn.pelletor.studio.ealbum.layout;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;

public abstract class TextStyle  {

    abstract public Font.FontFamily getFontFamily();
    abstract public int getFontStyle();
    abstract public int getRotation();
    abstract public BaseColor getColor();
    abstract public int getFontSize();
    abstract public String getText();
}
