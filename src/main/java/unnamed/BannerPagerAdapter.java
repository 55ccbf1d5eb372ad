/*
 * Supplies one ImageView per banner to a ViewPager. Each view loads the banner image, with a
 * default image as fallback, and opens the banner's target on tap. setData keeps its own copy of
 * the list, so later changes to the caller's list do not reach the pager. setData does not notify
 * the pager itself, so a caller changing the data has to call notifyDataSetChanged.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/** Pages of banner images; a tap opens the banner's target. */
public class BannerPagerAdapter extends PagerAdapter {

    public Activity activity;
    public ArrayList<BannerItem> banners = new ArrayList<>();

    public BannerPagerAdapter(Activity activity, ArrayList<BannerItem> banners) {
        this.activity = activity;
        setData(banners);
    }

    public void setData(ArrayList<BannerItem> data) {
        banners = new ArrayList<>(data);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is the
        // match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BannerItem banner = banners.get(position);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageManager.loadPathInto(activity, banner.image, DrawableRes.default_image, imageView);
        imageView.setOnClickListener(v -> banner.open(activity));
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
        // replaced banners show their new images and targets.
        return POSITION_NONE;
    }
}
