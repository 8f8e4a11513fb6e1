/*
 * Opens AlbumViewerActivity with an AlbumInfo in the album_data extra and an empty PageNo. It
 * checks which bundled page the WebView loads, the file-access settings, the wake lock across
 * lifecycle steps, and that the viewer finishes when the album json is missing. The expected URL
 * carries the json path hex-encoded and picks the page folder by singleSided.
 */
package cn.pelletor.studio.ealbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import cn.pelletor.studio.ealbum.album.AlbumInfo;

import com.pelletor.ealbum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class AlbumViewerActivityTest {

    private AlbumViewerActivity open(AlbumInfo album) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumViewerActivity.class)
                .putExtra("album_data", album).putExtra("PageNo", "");
        // setup() brings the activity to the resumed state before any check runs.
        return Robolectric.buildActivity(AlbumViewerActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheViewerPageOfTheAlbumJsonAndFirstPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File json = new File(AppUtils.getAlbumFolderPath(context) + "/A1/A1.json");
        json.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(json);
        writer.write("{\"Images\":{\"1\":\"1.jpg\",\"2\":\"2.jpg\"}}");
        writer.close();
        AlbumInfo album = new AlbumInfo();
        album.jsonPath = json.getPath();
        StringBuilder hex = new StringBuilder();
        // Each byte of the path becomes two lowercase hex digits, for example "/a" gives 2f61;
        // this is how the URL is expected to carry the path.
        for (byte b : json.getPath().getBytes()) {
            hex.append(String.format("%02x", b));
        }

        album.singleSided = true;
        AlbumViewerActivity viewer = open(album);
        // singleSided picks the SingleSide page; with an empty PageNo the page id starts at 1.
        assertEquals("file:///android_asset/SingleSide/slider.html?Path=" + hex + "&PgId=1",
                shadowOf(viewer.webView).getLastLoadedUrl());
        // the page reads the album's files by file URLs, and no other origin
        assertTrue(viewer.webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(viewer.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        album.singleSided = false;
        viewer = open(album);
        // A double-sided album uses the eAlbum page instead.
        assertEquals("file:///android_asset/eAlbum/slider.html?Path=" + hex + "&PgId=1",
                shadowOf(viewer.webView).getLastLoadedUrl());
        // the pages the URLs name ship with the app
        context.getAssets().open("SingleSide/slider.html").close();
        // open throws if an asset is absent, so a missing page fails the test here.
        context.getAssets().open("eAlbum/slider.html").close();
        context.getAssets().open("slider.js").close();

        viewer.findViewById(R.id.buttonBackDisplay).performClick();
        // The back button finishes the viewer.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void keepsTheScreenOnOnlyWhileShown() throws Exception {
        // An empty temporary file is enough here, since only the wake lock is checked.
        File json = File.createTempFile("album", ".json");
        AlbumInfo album = new AlbumInfo();
        album.jsonPath = json.getPath();
        ActivityController<AlbumViewerActivity> viewer = Robolectric.buildActivity(AlbumViewerActivity.class,
                new Intent().putExtra("album_data", album).putExtra("PageNo", "")).setup();
        // Held once resumed, released after pause and stop, and held again after start and resume.
        assertTrue(viewer.get().wakeLock.isHeld());
        viewer.pause().stop();
        assertFalse(viewer.get().wakeLock.isHeld());
        viewer.start().resume();
        assertTrue(viewer.get().wakeLock.isHeld());
    }

    @Test
    public void closesWhenTheAlbumJsonIsMissing() {
        AlbumInfo album = new AlbumInfo();
        album.jsonPath = "/missing/B2/B2.json";
        // A path that does not exist makes the viewer finish during setup.
        assertTrue(open(album).isFinishing());
    }
}
