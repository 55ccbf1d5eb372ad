/*
 * Shows the TV category layout on top of the shared TV setup from TVBaseActivity.
 */
package jp.velberia.fitness.fitness.ui;

import android.os.Bundle;

import unnamed.LayoutRes;

public class TVCategoryActivity extends TVBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.tv_activity_category);
    }
}
