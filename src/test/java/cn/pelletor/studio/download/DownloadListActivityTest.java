/*
 * Robolectric test of DownloadListActivity. Three video requests are queued in Fetch, two for
 * album 7 and one for album 9. The list must group them by album, show the album header only on a
 * group's first row, and show the status of each failed download.
 */
package cn.pelletor.studio.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelletor.ealbum.R;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadListActivityTest {

    /**
     * The album number becomes the request group, and the tag names both the URL and the target
     * file.
     */
    private static Request request(int album, String tag) {
        // Nothing listens on port 1, so each download ends failed.
        Request request = new Request("http://127.0.0.1:1/v" + tag + ".mp4", "/tmp/alive-test/v" + tag + ".mp4");
        request.setGroup(album);
        request.setTag(tag);
        return request;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheQueuedVideoDownloadsByAlbum() throws Exception {
        // A Fetch instance with the namespace DownloadListActivity and a sequential OkHttp
        // downloader; the assertions rely on the activity listing the requests of this namespace.
        Fetch fetch = Fetch.Impl.getInstance(new FetchConfiguration.Builder(RuntimeEnvironment.getApplication())
                .setNamespace("DownloadListActivity")
                .setHttpDownloader(new OkHttpDownloader(Downloader.FileDownloaderType.SEQUENTIAL)).build());
        // Album 9 is queued first, yet the list must show album 7's two rows before it.
        fetch.enqueue(Arrays.asList(request(9, "3"), request(7, "1"), request(7, "2")), null);
        ActivityController<DownloadListActivity> controller = Robolectric.buildActivity(DownloadListActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rvDownloads);
        // Waits up to 100 rounds of 20 ms until the third row's status reads FAILED; text(list, 3)
        // returns an empty string while fewer than three rows exist.
        for (int i = 0; i < 100 && !text(list, 3).contains("FAILED"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(3, list.getChildCount());
        assertEquals("Album 7", text(list.getChildAt(0), R.id.tvAlbum));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tvAlbum).getVisibility());
        assertEquals("Album 9", text(list.getChildAt(2), R.id.tvAlbum));
        assertEquals("v3.mp4", text(list.getChildAt(2), R.id.tvFileName));
        assertTrue(text(list.getChildAt(2), R.id.tvDownloadStatus).startsWith("FAILED"));
        // A failed download shows a determinate progress bar.
        assertFalse(((ProgressBar) list.getChildAt(2).findViewById(R.id.pbDownload)).isIndeterminate());
    }

    /**
     * count is 1-based, so 3 reads the status of child index 2.
     */
    private static String text(RecyclerView list, int count) {
        return list.getChildCount() < count ? "" : text(list.getChildAt(count - 1), R.id.tvDownloadStatus);
    }
}
