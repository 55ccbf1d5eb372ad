/*
 * Shows an about screen with the app's version and two buttons that each open a web page screen.
 * onCreate sets the layout and then calls initViews, which wires the toolbar back arrow, registers
 * this activity as the click listener for both buttons and fills the version label from package
 * info. onClick turns the tapped button into a page_id extra for WebPageActivity.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import unnamed.NetworkUtils;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    public final void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView versionText = (TextView) findViewById(ViewIds.app_version);
        Button rule = (Button) findViewById(ViewIds.rule);
        Button policy = (Button) findViewById(ViewIds.policy);
        rule.setOnClickListener(this);
        policy.setOnClickListener(this);
        PackageInfo info = NetworkUtils.getPackageInfo2(this);
        // If the package name comes back empty, the version label keeps its inflated text and only
        // an error is logged.
        if (TextUtils.isEmpty(info.packageName)) {
            Logger.error("AboutActivity", "Can't get package name!");
        } else {
            // The format string receives versionName as is and versionCode turned into text, for
            // example "1.2" and "12".
            versionText.setText(getString(StringResourceIds.about_version,
                    info.versionName, String.valueOf(info.versionCode)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(LayoutRes.activity_about);
        initViews();
    }

    @Override
    public void onClick(View v) {
        // The intent is built before the id check, but it is started only for the two known
        // buttons; a click from any other view does nothing.
        Intent intent = new Intent(this, WebPageActivity.class);
        int id = v.getId();
        if (id == ViewIds.rule) {
            // page_id 0 goes with the rule button and page_id 1 with the policy button.
            intent.putExtra("page_id", 0);
            startActivity(intent);
        } else if (id == ViewIds.policy) {
            intent.putExtra("page_id", 1);
            startActivity(intent);
        }
    }
}
