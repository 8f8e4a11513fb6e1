/*
 * Page event that stamps a label from a TextStyle at the centre of every page as iText finishes
 * that page, drawing it on the direct content over what the page already holds.
 */
package cn.pelletor.studio.ealbum.layout;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

public class TextLayer extends PdfPageEventHelper {

    private TextStyle style;
    private Phrase label;

    // Draws the label at the centre of the page
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        PdfContentByte canvas = writer.getDirectContent();
        float midX = (document.getPageSize().getLeft() + document.getPageSize().getRight()) / 2f;
        float midY = (document.getPageSize().getTop() + document.getPageSize().getBottom()) / 2f;
        // The style's rotation is in degrees, counterclockwise about the centre; for example, an
        // A4 page of 595 by 842 points centres at 297.5, 421.
        ColumnText.showTextAligned(canvas, Element.ALIGN_CENTER, label, midX, midY, style.getRotation());

    }

    /**
     * Must run before the first page ends, because onEndPage reads both fields; the Phrase is
     * built only here, so a changed style needs another call.
     */
    public void setStyle(TextStyle style) {
        this.style = style;
        label = new Phrase(this.style.getText(), new Font(this.style.getFontFamily(), this.style.getFontSize(), this.style.getFontStyle(), this.style.getColor()));
    }
}
