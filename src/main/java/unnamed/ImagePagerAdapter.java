/*
 * Supplies ViewPager pages by creating a fresh ImageView for each position and handing the loading
 * to ImageManager: a local path goes through its scaled loader, a remote one through its download
 * task. The page view itself is the key object returned to the pager, which is why
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Full-screen pages of ImageDetailActivity, one image each, fitted to the screen. With local set
 * the entries are file paths, otherwise image urls that are downloaded to the temp dir first.
 */
public class ImagePagerAdapter extends PagerAdapter {
    public Activity activity;
    public ArrayList<String> paths;
    public boolean local;

    public ImagePagerAdapter(Activity activity, ArrayList<String> paths, boolean local) {
        this.activity = activity;
        this.paths = paths;
        this.local = local;
    }

    @Override
    public int getCount() {
        // The count follows the list size at call time; after paths changes, the pager needs
        // notifyDataSetChanged on this adapter.
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String path = paths.get(position);
        if (local) {
            ImageManager.loadScaledImage(activity, imageView, path, DrawableRes.default_image, false, false);
        } else {
            ImageManager.loadTaskWithFlags(activity, imageView, new DownloadItem(path, false), DrawableRes.default_image, 0);
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
