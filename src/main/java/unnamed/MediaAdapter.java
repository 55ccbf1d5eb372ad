/*
 * Lays out the media list in three zones of adapter positions. First come the head rows: a banner
 * pager when showBanners is on and banners is not empty, then an ad row when showAds is on. Next
 * come the section header and article rows built by setData, then a load footer while footerShown
 * is true. headCount, getItemViewType and onBindViewHolder all derive a position's row from these
 * same flags, so changing a flag or the data moves every later position. Tapping an article opens
 * it in WebPageActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import jp.velberia.fitness.fitness.R;
import jp.velberia.fitness.fitness.ui.WebPageActivity;

/**
 * The media tab's list: an optional banner pager, an optional ad row, then the articles. With
 * more than one section, each section's first article (the one whose position holds the section
 * index) is preceded by the section's name. A footer row shows while more pages can load.
 */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder and onBindViewHolder branch
     * on them.
     */
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_AD = 1;
    public static final int TYPE_HEADER = 2;
    public static final int TYPE_CONTENT = 3;
    public static final int TYPE_FOOTER = 4;

    public Context context;
    public boolean showAds = false;
    public boolean showBanners = false;
    /**
     * One flag drives both the footer row and canLoadMore.
     */
    public boolean footerShown = false;
    public ArrayList banners = new ArrayList();
    public ArrayList<ContentItem> contents = new ArrayList<>();
    public ArrayList<MediaTag> blocks = new ArrayList<>();
    /** Each row: a MediaTag (header) or a ContentItem. */
    public ArrayList<Object> rows = new ArrayList<>();

    public MediaAdapter(Context context) {
        this.context = context;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public boolean canLoadMore() {
        return footerShown;
    }

    public void setBanners(ArrayList banners) {
        // Copies the list, and null gives an empty one. This way headCount never calls size() on
        // null, and later changes to the caller's list do not shift positions.
        this.banners = banners == null ? new ArrayList() : new ArrayList(banners);
    }

    public void setShowBanners(boolean showBanners) {
        this.showBanners = showBanners;
    }

    public void setFooterShown(boolean footerShown) {
        this.footerShown = footerShown;
    }

    public void setData(ArrayList<ContentItem> contents, ArrayList<MediaTag> blocks) {
        // Copies both lists and rebuilds rows from scratch, so a second call replaces the rows
        // rather than appending.
        this.contents = new ArrayList<>(contents);
        this.blocks = new ArrayList<>(blocks);
        rows.clear();
        for (ContentItem item : this.contents) {
            // Headers appear only with two or more sections, before every article whose position
            // is a valid block index. Blocks [A, B] and articles with positions 0, -1, 1 give rows
            // A, a0, a-1, B, a1.
            if (this.blocks.size() > 1 && item.position >= 0 && item.position < this.blocks.size()) {
                rows.add(this.blocks.get(item.position));
            }
            rows.add(item);
        }
    }

    public int headCount() {
        // Gives 0, 1 or 2 head rows. The banner counts only with a non-empty list, matching the
        // bannerRow test in getItemViewType.
        return (showBanners && banners.size() != 0 ? 1 : 0) + (showAds ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        return headCount() + rows.size() + (footerShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        boolean bannerRow = showBanners && banners.size() != 0;
        if (bannerRow && position == 0) {
            return TYPE_BANNER;
        }
        // The ad row follows the banner: position 1 when there is a banner, else position 0.
        if (showAds && position == (bannerRow ? 1 : 0)) {
            return TYPE_AD;
        }
        int index = position - headCount();
        // Past the last row only the footer remains; getItemCount includes that position only
        // while footerShown is true.
        if (index >= rows.size()) {
            return TYPE_FOOTER;
        }
        return rows.get(index) instanceof MediaTag ? TYPE_HEADER : TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_BANNER) {
            ViewPager pager = new ViewPager(context);
            pager.setId(View.generateViewId());
            int width = context.getResources().getDisplayMetrics().widthPixels;
            // The pager height keeps a 750:237 ratio to screen width: 1080px gives 1080 * 237 /
            // 750 = 341px after integer division.
            pager.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 237 / 750));
            return new RecyclerView.ViewHolder(pager) { };
        } else if (viewType == TYPE_AD) {
            View view = inflater.inflate(LayoutRes.item_ad, parent, false);
            // The AdView is made and loaded once per holder. Nothing is bound for the ad type, so
            // a reused ad row keeps the ad it already loaded.
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            ((LinearLayout) view.findViewById(ViewIds.ad_layout)).addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
            return new RecyclerView.ViewHolder(view) { };
        } else if (viewType == TYPE_HEADER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_media_header, parent, false)) { };
        } else if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(LayoutRes.item_load_footer, parent, false)) { };
        }
        return new ContentViewHolder(inflater.inflate(R.layout.item_media_content, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // A new BannerPagerAdapter is set on every bind. The context must be an Activity here, or
        // the cast throws ClassCastException.
        if (type == TYPE_BANNER) {
            ((ViewPager) holder.itemView).setAdapter(new BannerPagerAdapter((Activity) context, banners));
        } else if (type == TYPE_HEADER) {
            // Header and content rows both index rows by position minus headCount().
            MediaTag tag = (MediaTag) rows.get(position - headCount());
            ((TextView) holder.itemView.findViewById(ViewIds.header_text)).setText(tag.name);
        } else if (type == TYPE_CONTENT) {
            ContentViewHolder contentHolder = (ContentViewHolder) holder;
            ContentItem item = (ContentItem) rows.get(position - headCount());
            // Stored so onClick opens the article this holder shows now, not the one it was first
            // bound to.
            contentHolder.item = item;
            contentHolder.title.setText(item.title);
            ImageManager.loadPathInto(context, item.thumbnail, DrawableRes.default_image, contentHolder.image);
        }
    }

    /**
     * A non-static inner class, so onClick can use the adapter's context.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ContentItem item;
        ImageView image;
        TextView title;

        public ContentViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(ViewIds.content_image);
            title = itemView.findViewById(ViewIds.content_text);
            // Only content_layout takes the click.
            itemView.findViewById(ViewIds.content_layout).setOnClickListener(this);
        }

        /** Opens the article in the app's web page screen. */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, WebPageActivity.class);
            intent.putExtra("page_id", 100);
            // Sends the article URL as customized_url, alongside a fixed page_id of 100.
            intent.putExtra("customized_url", item.url);
            context.startActivity(intent);
        }
    }
}
