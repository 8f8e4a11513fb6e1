/*
 * Robolectric test of AlbumListActivity over one album folder, A1, built on disk. It checks the
 * single list row, then each row action in turn: viewing the pages, sharing the access code,
 * building and opening a PDF, and deleting the album.
 */
package cn.pelletor.studio.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.pelletor.studio.TestWaits;
import cn.pelletor.studio.ealbum.AppUtils;

import com.itextpdf.text.pdf.PdfReader;
import com.pelletor.ealbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AlbumListActivityTest {

    /**
     * Writes text to a file, replacing any earlier content.
     */
    private static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    @Test
    public void listsTheDownloadedAlbumsWithViewSharePdfAndDelete() throws Exception {
        // Sets up device-like storage and clears FileProvider's cached roots, so the content URI
        // checked below is built from this test's folders.
        TestWaits.deviceStorage();
        File album = new File(AppUtils.getAlbumFolderPath(RuntimeEnvironment.getApplication()), "A1");
        album.mkdirs();
        // download.json marks the album as downloaded with 2 images. A1.json lists only front.png
        // and back.png as pages, so cover.jpg on disk must stay out of the viewer and the PDF.
        write(new File(album, "download.json"), "{\"isdownloaded\":true,\"noifimages\":2,\"albumtitle\":\"Wedding\",\"totalimagesdownloaded\":2}");
        write(new File(album, "A1.json"), "{\"Images\":{\"1\":\"front.png\",\"2\":\"back.png\"}}");
        for (String page : new String[]{"front.png", "back.png", "cover.jpg"}) {
            ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(album, page));
        }

        AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        // Lets queued main-thread work run so the list has its row before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView albums = list.findViewById(R.id.recyclerViewAlbumList);
        assertEquals(1, albums.getAdapter().getItemCount());
        View row = albums.findViewHolderForAdapterPosition(0).itemView;

        row.findViewById(R.id.llViewAlbum).performClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        FullScreenViewActivity pages = Robolectric.buildActivity(FullScreenViewActivity.class, view).setup().get();
        // Pages come in the order of the Images keys, 1 then 2, as full paths under the album
        // folder.
        assertEquals(Arrays.asList(album + "/front.png", album + "/back.png"), pages.imagePaths);
        assertEquals(2, ((ViewPager) pages.findViewById(R.id.pager)).getAdapter().getCount());

        row.findViewById(R.id.llShareAlbum).performClick();
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Album Access Code: *A1*"));

        // AsyncTask work now runs inline on the calling thread, so the PDF exists once the looper
        // has been idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        row.findViewById(R.id.llCreatePdf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two pages, matching the two listed images.
        assertEquals(2, new PdfReader(new File(album, "A1.pdf").getPath()).getNumberOfPages());
        Intent open = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The PDF is offered through the app's FileProvider authority as application/pdf, not as a
        // plain file path.
        assertEquals("content://com.pelletor.ealbum.provider/albums/A1/A1.pdf", open.getDataString());
        assertEquals("application/pdf", open.getType());

        // Delete asks for confirmation first; confirming removes the whole A1 folder, and the list
        // screen then finishes.
        row.findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(album.exists());
        assertTrue(list.isFinishing());
    }
}
