/*
 * Single-method callback that takes a FragmentManager and a Fragment for an attach event.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public interface FragmentAttachListener {
    void onFragmentAttached(FragmentManager fm, Fragment f);
}
