package cn.pelletor.studio.videostatus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelletor.ealbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {
    /** The device's audio table: path and duration in ms. */
    public static class FakeMediaStore extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION});
            cursor.addRow(new Object[]{"/music/Pop/alpha.mp3", 60000});
            cursor.addRow(new Object[]{"/music/Rock/beta.mp3", 90000});
            cursor.addRow(new Object[]{"/music/Rock/short.mp3", 3000});
            cursor.addRow(new Object[]{"/music/Rock/gamma.wav", 90000});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void song(String path, String title, String duration) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void songsByFolderSearchAndChoiceReturns() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
        song("/music/Pop/alpha.mp3", "Alpha Song", "60000");
        song("/music/Rock/beta.mp3", "Beta Song", "90000");
        song("/music/Rock/short.mp3", "Short Song", "3000");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class,
                new Intent(app, MusicListActivity.class).putExtra("audio_gap", 10L)).setup().get();
        idle();

        RecyclerView folders = activity.findViewById(R.id.rv_albums);
        RecyclerView songs = activity.findViewById(R.id.rv_song_list);
        assertEquals(3, folders.getAdapter().getItemCount());
        assertEquals(2, songs.getAdapter().getItemCount());

        activity.findViewById(R.id.btn_album).performClick();
        idle();
        folders.getChildAt(2).performClick();
        assertEquals("Pop", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, songs.getAdapter().getItemCount());

        SearchView search = activity.findViewById(R.id.svSongList);
        search.setIconified(false);
        search.setQuery("beta", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoSearch).getVisibility());

        activity.findViewById(R.id.btn_album).performClick();
        idle();
        folders.getChildAt(1).performClick();
        idle();
        songs.getChildAt(0).findViewById(R.id.ll_parent).performClick();
        idle();
        songs.getChildAt(0).findViewById(R.id.btn_select).performClick();

        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.pelletor.ealbum.activity.BROADCAST_AUDIO_FILE", sent.getAction());
        assertEquals("Beta Song", sent.getStringExtra("audio_title"));
        assertEquals("/music/Rock/beta.mp3", sent.getStringExtra("audio_path"));
        assertEquals("00:00:00.000", sent.getStringExtra("audio_cut_value"));
        assertTrue(activity.isFinishing());
    }
}
