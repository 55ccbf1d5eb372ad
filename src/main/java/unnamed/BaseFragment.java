package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.ui.StartActivity;

/**
 * Base of the start screen's tab fragments: the application, the screen's shared page state and a
 * dialog helper for the fragment's activity.
 */
public class BaseFragment extends Fragment {

    public BaseApplication app;
    public MomentPageState state;
    public AccountHelper dialogHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        app = (BaseApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new AccountHelper(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        state = StartActivity.getOrCreateController((StartActivity) getActivity());
    }
}
