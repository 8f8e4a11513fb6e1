package cn.pelletor.studio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.ealbum.album.AlbumInfo;

import com.pelletor.ealbum.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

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
        File albumRoot = new File(AppUtils.getAlbumFolderPath(context));
        File album = new File(albumRoot, "SLIDES");
        album.mkdirs();
        for (int i = 1; i <= 2; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(album, "p" + i + ".jpg"))) {
                Bitmap.createBitmap(30 * i, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Files.write(new File(album, "SLIDES.json").toPath(), "{\"Images\":{\"1\":\"p1.jpg\",\"2\":\"p2.jpg\"}}".getBytes());
        File music = new File(album, "sample_music.mp3");
        music.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(music.getPath())),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        File images = new File(AppConfig.getVideoDir(context), "images");
        images.mkdirs();
        AlbumInfo info = new AlbumInfo();
        info.code = "SLIDES";
        info.rootPath = albumRoot.getPath();

        SlideShowActivity activity = Robolectric.buildActivity(SlideShowActivity.class,
                new Intent(context, SlideShowActivity.class).putExtra("data", info)).setup().get();
        File slide = new File(images, "img_0.jpg");
        assertTrue(slide.exists());
        assertTrue(activity.player.isPlaying());

        slide.delete();
        activity.findViewById(R.id.btnNext).performClick();
        assertTrue(slide.exists());
        assertTrue(BitmapFactory.decodeFile(slide.getPath()).getWidth() == 2700);
    }
}
