package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A loading view put into a screen's container (viewId) through a back-stack transaction; close()
 * pops it again. Type 1 is a bare spinner, type 0 may carry a line of text under it.
 */
public class LoadingFragment extends Fragment {

    public int type;
    public int viewId;
    public String text;

    public void init(int type, int viewId) {
        this.type = type;
        this.viewId = viewId;
    }

    public void initWithText(int type, int viewId, String text) {
        init(type, viewId);
        this.text = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.addView(new ProgressBar(inflater.getContext()));
        if (type == 0 && !TextUtils.isEmpty(text)) {
            TextView textView = new TextView(inflater.getContext());
            textView.setText(text);
            column.addView(textView);
        }
        frame.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    public void close() {
        if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }
}
