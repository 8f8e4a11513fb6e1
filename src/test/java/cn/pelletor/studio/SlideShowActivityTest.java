package cn.pelletor.studio;

import static cn.pelletor.studio.TestWaits.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.work.testing.WorkManagerTestInitHelper;

import cn.pelletor.studio.ealbum.AlbumMainActivity;
import cn.pelletor.studio.ealbum.AlbumTestServer;
import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.ealbum.album.AlbumInfo;

import com.google.firebase.FirebaseApp;
import com.pelletor.ealbum.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SlideShowActivityTest {

    @Test
    public void showsTheAlbumPagesOneByOneWithMusic() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(context);
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        AlbumTestServer server = new AlbumTestServer();
        Robolectric.buildActivity(AlbumMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.photobook.example/?code=ABC"))).setup();
        File music = new File(AppUtils.getAlbumFolderPath(context), "ABC/sample_music.mp3");
        waitFor(music::exists);
        server.stop();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(music.getPath())),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlbumInfo info = new AlbumInfo();
        info.code = "ABC";
        info.rootPath = AppUtils.getAlbumFolderPath(context);

        SlideShowActivity activity = Robolectric.buildActivity(SlideShowActivity.class,
                new Intent(context, SlideShowActivity.class).putExtra("data", info)).setup().get();
        File slide = new File(AppConfig.getVideoDir(context), "images/img_0.jpg");
        assertTrue(slide.exists());
        assertTrue(activity.player.isPlaying());

        slide.delete();
        activity.findViewById(R.id.btnNext).performClick();
        assertTrue(slide.exists());
        assertTrue(BitmapFactory.decodeFile(slide.getPath()).getWidth() == 2700);
    }
}
