/*
 * Feeds a RecyclerView showing a coin header row followed by a filtered coin history. Position 0
 * is always the header, which shows the balance, optional expiry text, an optional banner and two
 * tabs; every later row is a history item. The showingCharge flag is the shared state: tapping a
 * tab flips it, and getItemCount and getLogItem both filter items by comparing it with isCharge(),
 * so a tab change must be followed by notifyDataSetChanged. Data is pushed in through setters, and
 * banner image loads call back into onImageRefreshed to redraw.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jp.velberia.fitness.fitness.ui.CoinChargeActivity;
import jp.velberia.fitness.fitness.ui.CoinExpireActivity;

public class CoinLogAdapter extends RecyclerView.Adapter implements ImageManager.RefreshListener {
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView chargeTab, purchaseTab, ownCoinText, expireText;
        public ImageView bannerImage;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            Button chargeButton = (Button) itemView.findViewById(ViewIds.coin_charge);
            chargeTab = (TextView) itemView.findViewById(ViewIds.text_charge);
            purchaseTab = (TextView) itemView.findViewById(ViewIds.text_purchase);
            ownCoinText = (TextView) itemView.findViewById(ViewIds.coin_own);
            expireText = (TextView) itemView.findViewById(ViewIds.coin_expire);
            bannerImage = (ImageView) itemView.findViewById(ViewIds.banner_image);

            // 横幅いっぱい
            ViewGroup.LayoutParams params = bannerImage.getLayoutParams();
            // Banner height follows the screen width at a 237:750 ratio with integer math, e.g. a
            // width of 1080 gives 1080*237/750 = 341.
            params.height = NetworkUtils.getScreenWidth(context) * 237 / 750;
            bannerImage.setLayoutParams(params);

            chargeButton.setOnClickListener(this);
            chargeTab.setOnClickListener(this);
            purchaseTab.setOnClickListener(this);
            // Shows the balance known when the holder is built; onBindViewHolder sets it again on
            // each bind.
            ownCoinText.setText(String.valueOf(coinBalance));
            expireText.setOnClickListener(this);
            expireText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            bannerImage.setOnClickListener(this);

            // Tab styling reads the adapter's showingCharge, so a newly created header matches the
            // current tab.
            updateTabs();

            // チャージボタンは非表示
            chargeButton.setVisibility(View.GONE);
        }

        /**
         * Selected tab gets the selected background and white text, the other the unselected
         * background and primary-color text.
         */
        public final void updateTabs() {
            if (showingCharge) {
                chargeTab.setBackground(context.getResources().getDrawable(DrawableIds.tab_left_selected));
                purchaseTab.setBackground(context.getResources().getDrawable(DrawableIds.tab_right_unselected));
                chargeTab.setTextColor(context.getResources().getColor(ColorRes.white));
                purchaseTab.setTextColor(context.getResources().getColor(ColorRes.colorPrimary));
            } else {
                chargeTab.setBackground(context.getResources().getDrawable(DrawableIds.tab_left_unselected));
                purchaseTab.setBackground(context.getResources().getDrawable(DrawableIds.tab_right_selected));
                chargeTab.setTextColor(context.getResources().getColor(ColorRes.colorPrimary));
                purchaseTab.setTextColor(context.getResources().getColor(ColorRes.white));
            }
        }

        @Override
        public void onClick(View v) {
            // Dispatches by view id, since one listener serves the button, both tabs, the expiry
            // text and the banner.
            int id = v.getId();

            if (id == ViewIds.coin_charge) {
                Intent intent = new Intent(context, CoinChargeActivity.class);
                ((Activity) context).startActivityForResult(intent, 100);
            } else if (id == ViewIds.text_charge) {
                // Switching happens only on an actual change; the full refresh is needed because
                // item count and row contents depend on showingCharge.
                if (!showingCharge) {
                    showingCharge = true;
                    updateTabs();
                    notifyDataSetChanged();
                }
            } else if (id == ViewIds.text_purchase) {
                if (showingCharge) {
                    showingCharge = false;
                    updateTabs();
                    notifyDataSetChanged();
                }
            } else if (id == ViewIds.coin_expire) {
                Intent intent = new Intent(context, CoinExpireActivity.class);
                context.startActivity(intent);
            } else if (id == ViewIds.banner_image) {
                // bannerImage is set to GONE whenever banner was null at bind time.
                banner.open(context);
            }
        }
    }

    public class LogViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText, logText;
        public LinearLayout logLayout;

        public LogViewHolder(View itemView) {
            super(itemView);
            logLayout = (LinearLayout) itemView.findViewById(ViewIds.coin_log_layout);
            timeText = (TextView) itemView.findViewById(ViewIds.coin_time);
            logText = (TextView) itemView.findViewById(ViewIds.coin_log);
        }
    }

    public Context context;
    /**
     * Raw list whose elements are cast to CoinHistoryItem when counted and bound.
     */
    public ArrayList items = new ArrayList();
    public SimpleDateFormat dateFormat;
    public int coinBalance = 0;
    /**
     * -1 means no expiry value was set, and the expiry text is then left as the layout provides
     * it.
     */
    public int expireDays = -1;
    public boolean showingCharge = true;
    public BannerItem banner;

    public CoinLogAdapter(Context context) {
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    }

    @Override
    public void onImageRefreshed(String path) {
        // Any finished banner image load redraws every row.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the header and only position 0 gets it; all other types inflate a history
        // row.
        if (viewType == 0)
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_coin_header, parent, false));

        return new LogViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_coin_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder h = (HeaderViewHolder) holder;
            h.ownCoinText.setText(String.valueOf(coinBalance));

            if (expireDays != -1)
                h.expireText.setText(context.getString(StringResourceIds.coin_expire, expireDays));

            if (banner == null)
                h.bannerImage.setVisibility(View.GONE);
            else {
                h.bannerImage.setVisibility(View.VISIBLE);
                DownloadItem item = new DownloadItem(banner.image, true);
                // The adapter itself is passed as the refresh listener, so onImageRefreshed runs
                // when this load completes.
                ImageManager.loadTaskWithListener((Activity)context,
                        h.bannerImage, item, DrawableRes.default_image, 1, this);
            }
        } else if (holder instanceof LogViewHolder){
            // Subtracts one for the header row, so list position 1 maps to the first item matching
            // the current tab.
            CoinHistoryItem item = getLogItem(position - 1);
            if (item == null)
                return;

            LogViewHolder h = (LogViewHolder) holder;
            h.timeText.setText(formatTime(item.created));

            // Types 107 and 108 share the coupon text, and any type not listed falls back to the
            // charge text.
            switch (item.type) {
                case 1:
                    h.logText.setText(context.getString(StringResourceIds.coin_log_charge, item.coin));
                    break;
                case 2:
                    h.logText.setText(context.getString(StringResourceIds.coin_log_purchase, item.coin));
                    break;
                case 100:
                    h.logText.setText(context.getString(StringResourceIds.coin_log_event, item.coin));
                    break;
                case 101:
                    h.logText.setText(context.getString(StringResourceIds.coin_log_medal, item.coin));
                    break;
                case 102:
                    h.logText.setText(context.getString(StringResourceIds.coin_log_running_level_up, item.coin));
                    break;
                case 103:
                    h.logText.setText(context.getString(StringResourceIds.coin_log_workout_level_up, item.coin));
                    break;
                case 104:
                    h.logText.setText(context.getString(StringResourceIds.coin_log_invite, item.coin));
                    break;
                case 105:
                    h.logText.setText(context.getString(StringResourceIds.coin_log_invited, item.coin));
                    break;
                case 106:
                    h.logText.setText(context.getString(StringResourceIds.coin_log_invited_done, item.coin));
                    break;
                case 107:
                case 108:
                    h.logText.setText(context.getString(StringResourceIds.coin_log_coupon, item.coin));
                    break;
                case 109:
                    h.logText.setText(context.getString(StringResourceIds.coin_like_charge, item.coin));
                    break;
                default:
                    h.logText.setText(context.getString(StringResourceIds.coin_log_charge, item.coin));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Counts only items matching the current tab, plus one for the header; e.g. 5 items of
        // which 3 are charges gives 4 rows on the charge tab and 3 on the other.
        int count = 0;
        for (CoinHistoryItem item :
                (ArrayList<CoinHistoryItem>) items) {
            if (showingCharge == item.isCharge())
                ++count;
        }

        // for header
        ++count;
        return count;
    }

    /**
     * Returns the position-th item (zero-based) among those matching the current tab, scanning
     * from the start each call; e.g. with items [charge, purchase, charge] on the charge tab,
     * position 1 returns the third element. Returns null past the last match.
     */
    public final CoinHistoryItem getLogItem(int position) {
        int count = 0;

        for (int i = 0; i != items.size(); ++i) {
            CoinHistoryItem item = (CoinHistoryItem) items.get(i);

            if (showingCharge == item.isCharge()) {

                if (position == count)
                    return (CoinHistoryItem) items.get(i);

                ++count;
            }
        }

        return null;
    }

    public final String formatTime(long time) {
        // Formats epoch milliseconds with the "yyyy/MM/dd HH:mm:ss" pattern chosen in the
        // constructor.
        return dateFormat.format(Long.valueOf(time));
    }

    public void setCoinBalance(int balance) {
        coinBalance = balance;
    }

    public int getCoinBalance() { return coinBalance; }

    /**
     * Replaces the list without refreshing; the caller has to notify the adapter afterwards.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setExpireDays(int expireDays) {
        this.expireDays = expireDays;
    }

    public int getExpireDays() {
        return expireDays;
    }

    public void setBanner(BannerItem banner) {
        this.banner = banner;
    }

    /**
     * Static accessors that read or change adapter state from outside through an instance
     * argument.
     */
    public static BannerItem getBanner(CoinLogAdapter coinLogAdapter) {
        return coinLogAdapter.banner;
    }

    public static int getBalance(CoinLogAdapter coinLogAdapter) {
        return coinLogAdapter.coinBalance;
    }

    public static Context getContext(CoinLogAdapter coinLogAdapter) {
        return coinLogAdapter.context;
    }

    public static boolean isShowingCharge(CoinLogAdapter coinLogAdapter) {
        return coinLogAdapter.showingCharge;
    }

    public static void setShowingCharge(CoinLogAdapter coinLogAdapter, boolean showingCharge) {
        coinLogAdapter.showingCharge = showingCharge;
    }
}
