package cn.pelletor.studio.album;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import cn.pelletor.studio.data.PhotoDetailsDatabase;
import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.ealbum.album.AlbumInfo;

import com.pelletor.ealbum.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Full screen view activity
 */
public class FullScreenViewActivity extends Activity{

    /**
     * Shows the album's images full screen, one image per swipeable page.
     */
    private ImagePagerAdapter adapter;
    private ViewPager viewPager;

    AlbumInfo album;
    ArrayList<String> imagePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fullscreen_view);

        new PhotoDetailsDatabase(this);
        // Sent by AlbumListActivity under the "album_data" key.
        album = (AlbumInfo) getIntent().getSerializableExtra("album_data");

        imagePaths = new ArrayList<String>();
        String albumFolderPath = AppUtils.getAlbumFolderPath(this) + "/" + album.code;
        File albumImagesFolder = new File(albumFolderPath);
        File[] files = albumImagesFolder.listFiles();
        // A missing folder gives null here, which leaves the pager empty.
        if(files != null) {
            for (int i = 0; i < files.length; i++) {
                // Matching is on the end of the lowercased path, so cover.jpg is included too.
                if(files[i].getPath().toLowerCase().endsWith("jpg")
                        || files[i].getPath().toLowerCase().endsWith("png")
                        || files[i].getPath().toLowerCase().endsWith("jpeg")){
                    imagePaths.add(files[i].getPath());
                }
            }
        }
        setupViewPager();
    }

    /**
     * Setup view pager
     */
    private void setupViewPager(){
        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new ImagePagerAdapter(FullScreenViewActivity.this, imagePaths);
        // Keeps up to two pages on each side alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Position runs from -1 to 1 across a swipe. For example, a page at 0.5 is rotated
                // -15 degrees about Y.
                page.setRotationY(position * -30);
            }
        });
    }
}
