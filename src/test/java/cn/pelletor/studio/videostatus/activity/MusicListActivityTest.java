/*
 * Robolectric tests drive the music picker screen against a content provider that stands in for
 * the device's audio table, plus shadowed metadata and media-player entries for three of its
 * files. open() registers the provider and the songs, makes AsyncTask work run inline, builds the
 * screen with an audio gap of 10, and drains the main looper so loading has finished before any
 * assertion. The tests then tap folders, search, song rows and the range bar. They check the
 * broadcast the screen sends when a song is chosen, and that the preview player is reset between
 * songs and released on exit.
 */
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
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {
    /**
     * Music root under the JVM temp dir; the provider rows and the files song() creates both build
     * on it, so their paths match.
     */
    private static final String MUSIC = new File(System.getProperty("java.io.tmpdir"), "music").getPath();

    /** The device's audio table: path and duration in ms. */
    public static class FakeMediaStore extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Four rows, whatever projection is asked for: short.mp3 lasts only 3000 ms, and
            // gamma.wav gets no file or metadata from song(). The first test expects just two
            // songs in the unfiltered list.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION});
            cursor.addRow(new Object[]{MUSIC + "/Pop/alpha.mp3", 60000});
            cursor.addRow(new Object[]{MUSIC + "/Rock/beta.mp3", 90000});
            cursor.addRow(new Object[]{MUSIC + "/Rock/short.mp3", 3000});
            cursor.addRow(new Object[]{MUSIC + "/Rock/gamma.wav", 90000});
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as started; the remaining operations are
         * inert stubs, and only query supplies data.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Registers the title and duration under the plain path, creates an empty file, then registers
     * the duration again under the file-Uri data source and as player media info. The screen then
     * sees the same length however it opens the file. Integer.parseInt throws if duration is not a
     * number.
     */
    private static void song(String path, String title, String duration) throws Exception {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        File file = new File(path);
        // Parent folders must exist first, or createNewFile throws; on a rerun createNewFile just
        // returns false for the existing file.
        file.getParentFile().mkdirs();
        file.createNewFile();
        // A data source built from a file Uri is a different key from the raw path string, so the
        // duration is recorded under both.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(file)), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(Integer.parseInt(duration), 0));
    }

    private static ActivityController<MusicListActivity> open() throws Exception {
        // "media" is MediaStore's authority, so the screen's audio queries reach FakeMediaStore.
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
        song(MUSIC + "/Pop/alpha.mp3", "Alpha Song", "60000");
        song(MUSIC + "/Rock/beta.mp3", "Beta Song", "90000");
        song(MUSIC + "/Rock/short.mp3", "Short Song", "3000");
        // Runs AsyncTask bodies on the calling thread at once, so the song scan has finished by
        // the time setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MusicListActivity> controller = Robolectric.buildActivity(MusicListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicListActivity.class).putExtra("audio_gap", 10L)).setup();
        idle();
        return controller;
    }

    /**
     * Child index matches adapter position only while the list is unscrolled; the idle lets the
     * preview started by the click run.
     */
    private static void tapRow(MusicListActivity activity, int row) {
        ((RecyclerView) activity.findViewById(R.id.rv_song_list)).getChildAt(row).findViewById(R.id.ll_parent).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void songsByFolderSearchAndChoiceReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicListActivity activity = open().get();

        RecyclerView folders = activity.findViewById(R.id.rv_albums);
        RecyclerView songs = activity.findViewById(R.id.rv_song_list);
        // Three folder entries are expected although songs sit in only Pop and Rock; the song list
        // starts with two.
        assertEquals(3, folders.getAdapter().getItemCount());
        assertEquals(2, songs.getAdapter().getItemCount());

        // Opening the folder list and picking child 2 narrows the list to Pop's one song, with the
        // header showing "Pop".
        activity.findViewById(R.id.btn_album).performClick();
        idle();
        folders.getChildAt(2).performClick();
        assertEquals("Pop", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, songs.getAdapter().getItemCount());

        SearchView search = activity.findViewById(R.id.svSongList);
        search.setIconified(false);
        // "beta" lives in Rock, so searching inside Pop finds nothing and the no-results view
        // appears.
        search.setQuery("beta", true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoSearch).getVisibility());

        activity.findViewById(R.id.btn_album).performClick();
        idle();
        // Child 1 switches to Rock; row 0 there is Beta Song, which is opened and then chosen with
        // btn_select.
        folders.getChildAt(1).performClick();
        idle();
        songs.getChildAt(0).findViewById(R.id.ll_parent).performClick();
        idle();
        songs.getChildAt(0).findViewById(R.id.btn_select).performClick();

        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.pelletor.ealbum.activity.BROADCAST_AUDIO_FILE", sent.getAction());
        assertEquals("Beta Song", sent.getStringExtra("audio_title"));
        assertEquals(MUSIC + "/Rock/beta.mp3", sent.getStringExtra("audio_path"));
        // The range was never moved, so the cut value is a zero timestamp and the screen finishes
        // after sending.
        assertEquals("00:00:00.000", sent.getStringExtra("audio_cut_value"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void windowDraggedAlongTheSongIsSentWhole() throws Exception {
        MusicListActivity activity = open().get();
        tapRow(activity, 0);
        View row = ((RecyclerView) activity.findViewById(R.id.rv_song_list)).getChildAt(0);
        View bar = row.findViewById(R.id.range_seekbar);
        long now = SystemClock.uptimeMillis();
        // Press at x=1, drag to half the bar's width and release there, all three events stamped
        // with the same time.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 1}, {MotionEvent.ACTION_MOVE, bar.getWidth() / 2},
                {MotionEvent.ACTION_UP, bar.getWidth() / 2}})
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], touch[1], bar.getHeight() / 2f, 0));
        row.findViewById(R.id.btn_select).performClick();

        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        long start = sent.getLongExtra("seek_pos", -1);
        // The drag must move the start past 30 s, and the end must sit exactly 10000 ms after it,
        // so the full window is sent rather than one trimmed at the song's end.
        assertTrue(start > 30000);
        assertEquals(start + 10000, sent.getLongExtra("gap_end_value", -1));
    }

    @Test
    public void stoppedPreviewLeavesNoJumpForTheNextSongAndLeavingReleasesThePlayer() throws Exception {
        ActivityController<MusicListActivity> controller = open();
        MusicListActivity activity = controller.get();
        tapRow(activity, 0);
        // Plays row 0 for 10.5 s, just past the 10 s window, then stops it with a second tap and
        // starts row 1. After 1 s, row 1 must be at least 1000 ms in, so no seek left over from
        // the first song moved it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        tapRow(activity, 0);
        tapRow(activity, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(activity.mediaPlayer.getCurrentPosition() >= 1000);

        // Back plus a full lifecycle teardown must release the player, which the shadow reports as
        // the END state.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
    }
}
