/*
 * First-run guide with two buttons. Register opens RegisterActivity for a result with request code
 * 0 and type 1. A successful registration closes the guide with RESULT_OK. Skip marks the first
 * start as done and stores its time, opens StartActivity, and also closes the guide with
 * RESULT_OK.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import unnamed.LayoutRes;
import unnamed.ViewIds;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    // OVERRIDDEN METHODS ------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_guide);

        Button register = findViewById(ViewIds.register);
        Button skip = findViewById(ViewIds.skip);

        register.setOnClickListener(this);
        skip.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 0 closes the guide. A cancelled or failed registration leaves
        // the guide open so the user can choose again.
        if(resultCode == RESULT_OK) {
            if(requestCode == 0) {
                // Registered
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    // VIEW CLICK LISTENERS ----------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == ViewIds.register) {
            Intent intent = new Intent(this, RegisterActivity.class);
            // PASS TYPE
            intent.putExtra("str_type", 1);
            startActivityForResult(intent, 0);
        } else if(id == ViewIds.skip) {
            // The flag and timestamp are saved before StartActivity opens, so the guide is marked
            // done even if the user leaves straight away.
            app.preferences.setFirstStart(false);
            app.preferences.setFirstStartTimestamp(System.currentTimeMillis());
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        }
    }
}
