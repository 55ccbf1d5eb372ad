package unnamed;

import androidx.leanback.widget.RowHeaderPresenter;

/**
 * Header presenter of the TV browse screen: draws each row's header (category name or the
 * settings title) as leanback's row header.
 */
public class CategoryPresenter extends RowHeaderPresenter {
}
