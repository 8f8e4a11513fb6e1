/*
 * Shows the pages of one album full screen in a swipeable pager. The AlbumInfo arrives in the
 * album_data extra, and its jsonPath names the album json. Each value under that json's Images
 * object is joined to the album folder to form a page image path. The paths go to
 * ImagePagerAdapter, and a page transformer tilts the pages as they slide.
 */
package cn.pelletor.studio.album;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import cn.pelletor.studio.data.PhotoDetailsDatabase;
import cn.pelletor.studio.ealbum.AppUtils;
import cn.pelletor.studio.ealbum.album.AlbumInfo;
import cn.pelletor.studio.movie.TemplateProcessingDialogActivity;

import com.pelletor.ealbum.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Full screen view activity
 */
public class FullScreenViewActivity extends Activity{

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
        // The caller must supply this extra; album.code and album.jsonPath are used below without
        // checks.
        album = (AlbumInfo) getIntent().getSerializableExtra("album_data");

        imagePaths = new ArrayList<String>();
        String albumFolderPath = AppUtils.getAlbumFolderPath(this) + "/" + album.code;
        try {
            // The pages in the order of the album json's "Images", as the PDF reads them.
            JSONObject images = new JSONObject(TemplateProcessingDialogActivity.readFileAsString(album.jsonPath)).getJSONObject("Images");
            for (Iterator<String> keys = images.keys(); keys.hasNext(); ) {
                imagePaths.add(albumFolderPath + "/" + images.getString(keys.next()));
            }
        } catch (JSONException e) {
            // A missing or unreadable album json leaves the pager empty.
            e.printStackTrace();
        }
        setupViewPager();
    }

    /**
     * Setup view pager
     */
    private void setupViewPager(){
        viewPager = findViewById(R.id.pager);
        adapter = new ImagePagerAdapter(FullScreenViewActivity.this, imagePaths);
        // Keeps two pages loaded on each side of the current one, so nearby images aren't reloaded
        // while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Tilts each page around its vertical axis by 30 degrees per page of offset. The
                // centred page (0) stays flat, a page halfway off to the right (0.5) turns -15
                // degrees, and a page fully off to the left (-1) turns 30 degrees.
                page.setRotationY(position * -30);
            }
        });
    }
}
