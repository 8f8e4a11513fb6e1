/*
 * Supplies one full-screen image page per path to a ViewPager. Each page is inflated from
 * layout_fullscreen_image, and Glide fills its TouchImageView from the path. The page view itself
 * is the key that isViewFromObject matches and destroyItem removes.
 */
package cn.pelletor.studio.album;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pelletor.studio.util.TouchImageView;

import com.bumptech.glide.Glide;
import com.pelletor.ealbum.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private Activity activity;
    /**
     * The page count and page order follow this list, which is held by reference and not copied.
     */
    private ArrayList<String> imagePaths;
    private LayoutInflater inflater;

    public ImagePagerAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return this.imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The keys are the inflated root views, so a page matches only its own view. The cast
        // requires the layout's root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        View viewLayout = this.inflater.inflate(R.layout.layout_fullscreen_image, container, false);
        TouchImageView imgDisplay = viewLayout.findViewById(R.id.imgDisplay);
        // The launcher icon is shown until the image file has loaded.
        Glide.with(activity).load(imagePaths.get(position)).placeholder(R.mipmap.ic_launcher).into(imgDisplay);
        ((ViewPager) container).addView(viewLayout);
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
