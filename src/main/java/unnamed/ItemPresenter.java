/*
 * Leanback creates one ImageCardView per view holder and rebinds it for each item: binding sizes
 * the card image from dimension resources, sets the title to the action name and starts loading
 * the small image into the card's main view. Unbinding clears the image, so a recycled card does
 * not keep the previous action's picture.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

/**
 * Presents an ActionItem of a course section (TV course detail) as an image card: the action's
 * image and name.
 */
public class ItemPresenter extends Presenter {

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());
        // Both focus flags are set so the card can be selected with a D-pad as well as by touch.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The item must be an ActionItem; any other object in the row throws ClassCastException.
        ActionItem action = (ActionItem) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setMainImageDimensions(
                cardView.getResources().getDimensionPixelSize(DimensionIds.tv_detail_card_width),
                cardView.getResources().getDimensionPixelSize(DimensionIds.tv_detail_card_height));
        cardView.setTitleText(action.name);
        ImageManager.loadPathInto(cardView.getContext(), action.smallImage, DrawableRes.default_image, cardView.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ImageCardView) viewHolder.view).setMainImage(null);
    }
}
