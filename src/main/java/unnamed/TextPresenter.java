/*
 * Builds fixed-size, centred text tiles for a leanback row. onCreateViewHolder makes and styles
 * each TextView once, onBindViewHolder only sets its text, and a focus listener swaps the
 * background between two colours.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;

/**
 * Presents a String item (a TV settings entry) as a focusable text tile that takes the row colour
 * while focused.
 */
public class TextPresenter extends Presenter {

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        final TextView view = new TextView(parent.getContext());
        // Tile size comes from the two TV grid dimension resources, so every tile in the row is
        // the same size.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                parent.getResources().getDimensionPixelSize(DimensionIds.tv_grid_item_width),
                parent.getResources().getDimensionPixelSize(DimensionIds.tv_grid_item_height)));
        // Both flags are needed so the tile takes focus in touch mode as well as from the D-pad;
        // that focus drives the colour change below.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(ContextCompat.getColor(parent.getContext(), ColorRes.white));
        view.setBackgroundColor(ContextCompat.getColor(parent.getContext(), ColorRes.tv_card_not_selected));
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.setBackgroundColor(ContextCompat.getColor(v.getContext(),
                        hasFocus ? ColorRes.tv_row : ColorRes.tv_card_not_selected));
            }
        });
        return new Presenter.ViewHolder(view);
    }

    /**
     * Casts the item to String, so rows using this presenter must hold only strings.
     */
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view).setText((String) item);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
