/*
 * Hosts the TV search fragment and adapts remote input to it. D-pad left moves focus to the search
 * bar while there are no result rows, and the search key opens a new search screen over existing
 * rows or otherwise starts voice recognition.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import unnamed.LayoutRes;
import unnamed.ViewIds;

public class TVSearchActivity extends TVBaseActivity {
    public TVSearchFragment searchFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.tv_activity_search);
        searchFragment = (TVSearchFragment)getSupportFragmentManager().findFragmentById(ViewIds.search_fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Focus on search view if there is no result
            if (!searchFragment.hasRows()) {
                searchFragment.focusSearchBar();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSearchRequested() {
        if (searchFragment.hasRows()) {
            startActivity(new Intent(this, TVSearchActivity.class));
        } else {
            searchFragment.startRecognition();
        }

        return true;
    }
}
