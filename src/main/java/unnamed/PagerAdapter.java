package unnamed;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The start screen's five tabs: 0 workout, 1 running, 2 moments, 3 media, 4 my page. It keeps the
 * pager's user-visible hints, which the tabs load on, and remembers the page shown.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    public Fragment currentFragment;

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new WorkoutFragment();
        } else if (position == 1) {
            return new RunningFragment();
        } else if (position == 2) {
            return new MomentFragment();
        } else if (position == 3) {
            return new MediaFragment();
        }
        return new MyPageFragment();
    }

    @Override
    public int getCount() {
        return 5;
    }

    /** The tabs show icons only. */
    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
