package cn.pelletor.studio.ealbum.layout;

import e.e.b.j0;
import e.e.b.k_2;
import e.e.b.p;
import e.e.b.z0.l_2;
import e.e.b.z0.v3;
import e.e.b.z0.x0;
import e.e.b.z0.y2;

public class TextLayer extends y2 {

    private TextStyle style;
    private j0 label;

    // Draws the label at the centre of the page
    @Override
    public void c(v3 contentCanvas, k_2 page) {
        x0 canvas = contentCanvas.a0();
        float midX = (page.k().x() + page.k().B()) / 2f;
        float midY = (page.k().E() + page.k().t()) / 2f;
        l_2.W(canvas, 1, label, midX, midY, style.getRotation());

    }

    /**
     * The label is built once here, so later changes from the style's text or font getters are not
     * seen until this is called again. It must be called before drawing, because label and style
     * start null.
     */
    public void setStyle(TextStyle style) {
        this.style = style;
        label = new j0(this.style.getText(), new p(this.style.getFontFamily(), this.style.getFontSize(), this.style.getFontStyle(), this.style.getColor()));
    }
}
