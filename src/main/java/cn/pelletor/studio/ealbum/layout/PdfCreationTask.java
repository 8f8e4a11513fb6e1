/*
 * Page size, margins, image scale mode and an optional page-number footer come from AlbumSettings
 * and are read in doInBackground. The output path is computed once in the constructor, so
 * onPostExecute can report it whether writing succeeded or failed. No other state is kept between
 * the three AsyncTask stages.
 */
package cn.pelletor.studio.ealbum.layout;

import android.os.AsyncTask;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes <outputDir><fileName>.pdf with one page per image of the settings, and reports the start
 * (onReset) and the end (onComplete with true on success and the PDF path) to the listener.
 */
public class PdfCreationTask extends AsyncTask<String, Void, Boolean> {
    private final AlbumSettings settings;
    private final String pdfPath;
    private final SettingsListener listener;

    public PdfCreationTask(AlbumSettings settings, String outputDir, SettingsListener listener) {
        this.settings = settings;
        // outputDir is joined without a separator, so it must end with one; for example, "out/"
        // and "trip" give "out/trip.pdf".
        this.pdfPath = outputDir + settings.getFileName() + ".pdf";
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onReset();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // getRectangle looks the size up by name, such as "A4", so the setting must hold an iText
        // page size name.
        Rectangle pageSize = PageSize.getRectangle(settings.getPageSize());
        Document document = new Document(pageSize, settings.getLeft(), settings.getRight(), settings.getTop(), settings.getBottom());
        try {
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfPath));
            // Each image gets its own page, so the image count is the total shown in the footer.
            final int pageCount = settings.getImages().size();
            if ("pg_num_style_page_x_of_n".equals(settings.getPageNumberStyle())) {
                writer.setPageEvent(new PdfPageEventHelper() {
                    @Override
                    public void onEndPage(PdfWriter writer, Document document) {
                        // The footer is centred between the margins, 15 points above the bottom
                        // margin, and drawn as each page ends; the second of 5 pages reads "Page 2
                        // of 5".
                        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                                new Phrase("Page " + writer.getPageNumber() + " of " + pageCount),
                                (document.left() + document.right()) / 2f, document.bottom() + 15f, 0);
                    }
                });
            }
            document.open();
            // This is the printable area: an A4 page of 595x842 points with 36-point margins all
            // round leaves 523x770.
            float width = pageSize.getWidth() - settings.getLeft() - settings.getRight();
            float height = pageSize.getHeight() - settings.getTop() - settings.getBottom();
            for (String path : settings.getImages()) {
                Image image = Image.getInstance(path);
                if ("stretch_image".equals(settings.getImageScaleType())) {
                    // Stretching fills the whole area and can distort the image; any other value
                    // keeps the aspect ratio and fits the image inside the area.
                    image.scaleAbsolute(width, height);
                } else {
                    image.scaleToFit(width, height);
                }
                // Images are anchored at the bottom-left margin corner, so a fitted image narrower
                // or shorter than the area sits in that corner rather than centred.
                image.setAbsolutePosition(settings.getLeft(), settings.getBottom());
                // iText ignores newPage on a page that is still empty, so the first image lands on
                // page 1 with no blank page before it.
                document.newPage();
                document.add(image);
            }
            // With an empty image list, close throws because the document has no pages, so the
            // task reports failure.
            document.close();
            return true;
        } catch (Exception e) {
            // Any failure lands here, from an unreadable image to a write error.
            e.printStackTrace();
            // a partial file would be opened as the album's PDF next time
            new File(pdfPath).delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // On failure the listener still receives pdfPath, whose file the catch block has removed.
        listener.onComplete(success, pdfPath);
    }
}
