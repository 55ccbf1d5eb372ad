/*
 * Lays out grid-animation positions for each child when the list has an adapter and a
 * GridLayoutManager, so a GridLayoutAnimationController can stagger children by row and column.
 * Row, column and grid size come from the child's index, the total count and the span count. In
 * every other case the base RecyclerView behavior is kept.
 */
package jp.velberia.fitness.fitness.lib.fview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GalleryRecycleView extends RecyclerView {

    public GalleryRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {

        LayoutManager lm = getLayoutManager();
        // Both an adapter and a grid layout manager are needed because the span count comes from
        // the grid manager; without either, the base class fills in the parameters.
        if (getAdapter() != null && lm instanceof GridLayoutManager) {

            GridLayoutAnimationController.AnimationParameters animationParams =
                    (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

            // The parameters object is created on the first layout pass and reused by later
            // passes, which overwrite every field.
            if (animationParams == null) {
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }

            animationParams.count = count;
            animationParams.index = index;
            final int columns = ((GridLayoutManager) lm).getSpanCount();
            animationParams.columnsCount = columns;
            // A partial last row still counts as a row, e.g. 10 items in 3 columns gives 4 rows.
            animationParams.rowsCount = (count + columns - 1) / columns;

            // Positions count back from the last child so it lands in the bottom-right cell, e.g.
            // count 10, columns 3, index 9 gives column 2, row 3.
            final int invertedIndex = count - 1 - index;
            animationParams.column = columns - 1 - (invertedIndex % columns);
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex / columns;

        } else {
            // Other layout managers get the base class's default index and count parameters.
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }
}
