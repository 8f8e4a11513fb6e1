/*
 * Tests the saved-videos screen over video files written into the app's download dir. video()
 * creates each file with a chosen size, modification time and shadowed 720x1280 metadata. The
 * tests check the list's order, its filtering and naming, and that tapping a video opens the share
 * screen with that file. The delete test routes through a provider at MediaStore's authority whose
 * call() returns a PendingIntent. The screen starts that as an intent sender with request code 13,
 * and the result code decides whether the entry goes.
 */
package cn.pelletor.studio.videostatus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.filetools.UiUtils;
import cn.pelletor.studio.model.RenderSettings;

import com.pelletor.ealbum.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {

    /** The media provider's delete request: hands back a pending intent, as the system's does. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Returns a PendingIntent under "result", with its action set to the method name;
            // FLAG_IMMUTABLE is given because recent Android versions reject PendingIntents
            // without a mutability flag.
            Bundle result = new Bundle();
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes size zero bytes, sets the modification time, and records width 720, height 1280 and
     * rotation 0 for the path so the screen can read a portrait size.
     */
    private static File video(String name, int size, long modified) throws Exception {
        File file = new File(UiUtils.getDownloadDir(RuntimeEnvironment.getApplication()), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modified);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        return file;
    }

    @Test
    public void listsTheSavedVideosNewestFirstAndOpensTheTappedOne() throws Exception {
        long now = System.currentTimeMillis();
        // Old is a minute older than Fresh; Tiny is only 100 bytes, against 2048 for the others.
        video("Old_100.mp4", 2048, now - 60000);
        File fresh = video("Fresh_200.mp4", 2048, now);
        video("Tiny_300.mp4", 100, now);
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();

        // Only two of the three files are listed, leaving out the 100-byte one; Fresh, newer by
        // modification time, comes first.
        assertEquals(2, activity.creations.size());
        // The shown name is the file name before the underscore: "Fresh_200.mp4" gives "Fresh".
        assertEquals("Fresh", activity.creations.get(0).getName());
        assertEquals("Old", activity.creations.get(1).getName());

        RecyclerView grid = activity.findViewById(R.id.rvTemplates);
        // Measuring and laying out the grid creates its rows; without this
        // findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cvImage).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), started.getComponent().getClassName());
        // The share screen receives a RenderSettings under "template" whose input path is the
        // tapped file.
        assertEquals(fresh.getPath(), ((RenderSettings) started.getSerializableExtra("template")).getInputPath());
    }

    @Test
    public void aVideoNamedWithoutAnUnderscoreIsListed() throws Exception {
        video("Clip.mp4", 2048, System.currentTimeMillis());
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // With no underscore, the name is the file name without its extension: "Clip.mp4" gives
        // "Clip".
        assertEquals("Clip", activity.creations.get(0).getName());
    }

    @Test
    public void deleteAsksTheSystemThenRemovesTheVideoAndTheEmptyStateOpensTheHome() throws Exception {
        // Registering at MediaStore.AUTHORITY makes the screen's delete request reach
        // MediaProvider.call.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        video("Party_100.mp4", 2048, System.currentTimeMillis());
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rvTemplates);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDelete).performClick();
        assertEquals(13, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A cancelled result keeps the entry; only RESULT_OK removes it, and an empty list shows
        // the no-data view.
        activity.onActivityResult(13, Activity.RESULT_CANCELED, null);
        assertEquals(1, activity.creations.size());
        activity.onActivityResult(13, Activity.RESULT_OK, null);
        assertEquals(0, activity.creations.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoData).getVisibility());

        // From the empty state, btnRefresh opens the home screen and finishes this one.
        activity.findViewById(R.id.btnRefresh).performClick();
        assertEquals(VideoEditorMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
