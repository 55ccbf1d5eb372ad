/*
 * Shows courses as focusable cards in a Leanback row: each card gets a title, a summary line and a
 * banner image, and its background changes color when selected. onCreateViewHolder resolves the
 * two card colors into fields shared with applyCardColor, then builds a card whose setSelected
 * override recolors it. onBindViewHolder fills the card from a CourseItem, and onUnbindViewHolder
 * clears its images so a recycled card starts empty.
 */
package unnamed;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;

import jp.velberia.fitness.fitness.BaseApplication;

public class CardPresenter extends Presenter {

    public BaseApplication application;
    /**
     * Both colors stay -1 until the first onCreateViewHolder call, and applyCardColor reads
     * whatever these fields hold when it runs.
     */
    public int selectedColor = -1;
    public int unselectedColor = -1;

    public CardPresenter(BaseApplication application) {
        this.application = application;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The colors are resolved again on every view holder creation, so each call overwrites the
        // shared fields with the same resource values.
        unselectedColor = ContextCompat.getColor(parent.getContext(), ColorRes.tv_card_not_selected);
        selectedColor = ContextCompat.getColor(parent.getContext(), ColorRes.tv_row);
        CourseCardView cardView = new CourseCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                // The recolor runs before super.setSelected, so the new color is already set when
                // the base view handles the selection change.
                applyCardColor(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // A new card starts with the unselected color, because setSelected has not been called on
        // it yet.
        applyCardColor(cardView, false);
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        CourseItem card = (CourseItem) item;
        CourseCardView cardView = (CourseCardView) viewHolder.view;

        Resources res = cardView.getResources();
        int width = res.getDimensionPixelSize(DimensionIds.tv_card_width);
        int height = res.getDimensionPixelSize(DimensionIds.tv_card_height);
        cardView.setMainImageDimensions(width, height);
        cardView.setTitleText(card.name);

        // Minutes are rounded up, so 61 gives ceil(1.017) = 2 and 120 gives 2. The trailing space
        // keeps the free label apart from the summary.
        String content = cardView.getContext().getString(StringResourceIds.tv_card_content,
                (int) Math.ceil( card.firstSectionTime / 60.0f ), card.firstSectionCalorie, card.level) + " ";
        // 2 marks a free course
        if (card.firetvTrial == 2) {
            // The label is padded with a space on each side so its background color reaches a
            // little past the text. For example, a 20-character content and a 6-character padded
            // label give a span from 20 to 26.
            String freeStr = " " + cardView.getContext().getString(StringResourceIds.course_free) + " ";
            SpannableString text = new SpannableString(content + freeStr);
            text.setSpan(new BackgroundColorSpan(cardView.getContext().getResources().getColor(ColorRes.tv_card_free)),
                    content.length(), content.length() + freeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cardView.setContentText(text);
        } else {
            cardView.setContentText(content);
        }
        String imageUrl = card.banner;
        ImageManager.loadPathInto(cardView.getContext(), imageUrl, DrawableRes.default_image, cardView.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        CourseCardView cardView = (CourseCardView) viewHolder.view;
        // Both images are cleared so a recycled card does not show the previous course's banner or
        // badge.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }

    public final void applyCardColor(CourseCardView cardView, boolean selected) {
        int color = selected ? selectedColor : unselectedColor;
        cardView.setBackgroundColor(color);
        // The card layout must contain androidx.leanback.R.id.info_field, or this throws NullPointerException.
        cardView.findViewById(androidx.leanback.R.id.info_field).setBackgroundColor(color);
    }
}
