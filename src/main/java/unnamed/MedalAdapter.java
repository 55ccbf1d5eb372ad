/*
 * Shows a medal grid in a RecyclerView, with a text header at position 0 and one medal from
 * MEDAL_NAMES at each later position. The owner stores the user's medal bits with setMedals. Every
 * bind then reads those bits through hasMedal and getWonCount, so a cell's look depends only on
 * the stored value and its position. All views are built in code, not inflated.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The medal grid: a header with the count of medals won, then one cell per medal, bright when its
 * bit is set in the user's medal value and grey otherwise.
 */
public class MedalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Medal names by number; medal n is bit 1 << n. The 17 medals that my page counts: 0 first
     * login, 1, 3 and 16 the 1st, 10th and 50th workout, 2 weight log, 9 first run, 11 course purchase.
     */
    public static final int[] MEDAL_NAMES = {
            StringResourceIds.medal_0, StringResourceIds.medal_1, StringResourceIds.medal_2, StringResourceIds.medal_3,
            StringResourceIds.medal_4, StringResourceIds.medal_5, StringResourceIds.medal_6, StringResourceIds.medal_7,
            StringResourceIds.medal_8, StringResourceIds.medal_9, StringResourceIds.medal_10, StringResourceIds.medal_11,
            StringResourceIds.medal_12, StringResourceIds.medal_13, StringResourceIds.medal_14, StringResourceIds.medal_15,
            StringResourceIds.medal_16};

    public Context context;
    /**
     * The medal bit set, where bit n matches MEDAL_NAMES[n]. It stays 0 until setMedals is called,
     * so every cell shows as not won.
     */
    public long medals = 0;

    public MedalAdapter(Context context) {
        this.context = context;
    }

    public void setMedals(long medals) {
        this.medals = medals;
    }

    public boolean hasMedal(int index) {
        // index comes from onBindViewHolder as position - 1, so it runs from 0 to 16.
        return NetworkUtils.hasFlag(medals, 1L << index);
    }

    public int getWonCount() {
        // Counts only bits that have a name, using the mask (1L << 17) - 1 = 131071. For medals =
        // 0b101 | 1L << 20 the result is 2, not 3.
        return Long.bitCount(medals & ((1L << MEDAL_NAMES.length) - 1));
    }

    @Override
    public int getItemCount() {
        // One header row plus one cell per medal, 18 rows in all.
        return MEDAL_NAMES.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 a medal cell; onCreateViewHolder branches on these
        // values.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int pad = NetworkUtils.dpToPx(context, 8f);
        if (viewType == 0) {
            TextView header = new TextView(context);
            header.setId(ViewIds.medal_header_text);
            header.setPadding(pad, pad, pad, pad);
            header.setGravity(Gravity.CENTER);
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return new RecyclerView.ViewHolder(header) { };
        }
        LinearLayout cell = new LinearLayout(context);
        cell.setId(ViewIds.medal_layout);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(pad, pad, pad, pad);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView image = new ImageView(context);
        image.setId(ViewIds.medal_image);
        int size = NetworkUtils.dpToPx(context, 48f);
        cell.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setId(ViewIds.medal_text);
        text.setGravity(Gravity.CENTER);
        cell.addView(text);
        return new RecyclerView.ViewHolder(cell) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ((TextView) holder.itemView).setText(context.getString(StringResourceIds.medal_count,
                    getWonCount(), MEDAL_NAMES.length));
            return;
        }
        // Row 0 is the header, so medal n sits at position n + 1.
        int index = position - 1;
        boolean won = hasMedal(index);
        ImageView image = holder.itemView.findViewById(ViewIds.medal_image);
        // Holders are reused across positions, so image, alpha and enabled state are set on both
        // branches. Leaving one unset would let a recycled cell keep another medal's look.
        image.setImageResource(won ? DrawableIds.level_current : DrawableIds.level_high);
        image.setAlpha(won ? 1f : 0.3f);
        TextView text = holder.itemView.findViewById(ViewIds.medal_text);
        text.setText(MEDAL_NAMES[index]);
        text.setEnabled(won);
    }
}
