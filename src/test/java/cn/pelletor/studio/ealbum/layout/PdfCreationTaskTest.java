/*
 * Runs PdfCreationTask on the test thread with fixed A4, stretch and page-x-of-n settings, then
 * reads the resulting PDF back with iText. Listener calls are recorded in events in order, so each
 * test checks both the callback sequence and the file left in the temporary folder.
 */
package cn.pelletor.studio.ealbum.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PdfCreationTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by the listener in call order: reset first, then the success flag and message.
     */
    private final ArrayList<String> events = new ArrayList<>();

    private void run(ArrayList<String> images) {
        AlbumSettings settings = new AlbumSettings();
        settings.setImages(images);
        settings.setPageSize("A4");
        settings.setImageScaleType("stretch_image");
        settings.setPageNumberStyle("pg_num_style_page_x_of_n");
        settings.setFileName("A1");
        settings.setMargins(0, 0, 0, 0);
        // Runs the task's background work on the calling thread, so execute() completes it before
        // the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new PdfCreationTask(settings, folder.getRoot() + "/", new SettingsListener() {
            @Override
            public void onComplete(boolean success, String message) {
                events.add(success + " " + message);
            }

            @Override
            public void onReset() {
                events.add("reset");
            }
        }).execute();
        // Delivers the callbacks queued on the main thread, the reset and the completion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String image(String name) throws Exception {
        File file = folder.newFile(name);
        // A 30 by 20 black PNG written with desktop ImageIO, giving the task a readable image
        // path.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    @Test
    public void writesOneNumberedA4PagePerImage() throws Exception {
        run(new ArrayList<>(Arrays.asList(image("1.png"), image("2.png"))));
        String pdf = folder.getRoot() + "/A1.pdf";
        // Reset comes before completion, and a success carries the PDF path: the folder, then file
        // name A1, then .pdf.
        assertEquals(Arrays.asList("reset", "true " + pdf), events);
        PdfReader reader = new PdfReader(pdf);
        assertEquals(2, reader.getNumberOfPages());
        // Stretching with zero margins still yields an A4 page, checked on page 2 to within 0.1
        // points.
        assertEquals(PageSize.A4.getHeight(), reader.getPageSize(2).getHeight(), 0.1f);
        // The x-of-n style prints the last page's number as Page 2 of 2.
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 2).contains("Page 2 of 2"));
    }

    @Test
    public void aMissingImageFailsAndLeavesNoPdf() throws Exception {
        run(new ArrayList<>(Arrays.asList(image("1.png"), folder.getRoot() + "/missing.jpg")));
        // A missing second image reports false with the same path as its message, and no partial
        // PDF remains.
        assertEquals("false " + folder.getRoot() + "/A1.pdf", events.get(1));
        assertFalse(new File(folder.getRoot(), "A1.pdf").exists());
    }
}
