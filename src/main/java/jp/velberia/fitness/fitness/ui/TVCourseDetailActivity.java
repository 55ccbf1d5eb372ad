/*
 * Shows the course detail screen on TV by inflating its layout on the shared TV base activity.
 */
package jp.velberia.fitness.fitness.ui;

import android.os.Bundle;

import unnamed.LayoutRes;

public class TVCourseDetailActivity extends TVBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.tv_activity_course_detail);
    }
}
