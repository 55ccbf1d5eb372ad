/*
 * Shows the image paths from the str_images extra in a fullscreen swipeable pager, starting at
 * str_index (default 0). The fullscreen flag is added before super.onCreate. An absent or empty
 * list returns early, so the pager never gets an adapter.
 */
package jp.velberia.fitness.fitness.ui;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import unnamed.ImagePagerAdapter;
import unnamed.LayoutRes;
import unnamed.ViewIds;

public class ImageDetailActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_image_detail);
        ArrayList<String> pathList = getIntent().getStringArrayListExtra("str_images");
        if (pathList == null || pathList.size() == 0) {
            return;
        }
        ViewPager viewPager = findViewById(ViewIds.view_pager);
        // str_local defaults to true and goes to the adapter unchanged, with the path list.
        viewPager.setAdapter(new ImagePagerAdapter(this, pathList, getIntent().getBooleanExtra("str_local", true)));
        viewPager.setCurrentItem(getIntent().getIntExtra("str_index", 0));
    }
}
