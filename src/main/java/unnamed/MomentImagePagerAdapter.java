/*
 * Supplies a ViewPager with one full-size ImageView per image path, loading each through
 * ImageManager with a default placeholder. setData swaps both lists together and notifies the
 * pager. instantiateItem picks cropping or fitting from the ratio at the same position, and
 * destroyItem removes the page view it returned.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A moment's images, one page each, inside a pager sized by the moment's ratio (height / width).
 * A page whose own ratio differs from the pager's is fitted inside it rather than cropped.
 */
public class MomentImagePagerAdapter extends PagerAdapter {

    public Context context;
    public float ratio;
    public List<String> images = new ArrayList<>();
    public List<Float> ratios = new ArrayList<>();

    public MomentImagePagerAdapter(Context context, float ratio) {
        this.context = context;
        this.ratio = ratio;
    }

    public void setData(List<String> images, List<Float> ratios) {
        this.images = images;
        this.ratios = ratios;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null image list counts as zero pages, so the pager shows nothing.
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // With no ratio at this index the page is treated as matching. Otherwise the boxed ratio
        // is unboxed and compared exactly, so a pager ratio of 1.25 and a page ratio of 0.75 give
        // FIT_CENTER.
        boolean sameRatio = ratios == null || position >= ratios.size() || ratios.get(position) == ratio;
        imageView.setScaleType(sameRatio ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        ImageManager.loadPathInto(context, images.get(position), DrawableRes.default_image, imageView);
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
