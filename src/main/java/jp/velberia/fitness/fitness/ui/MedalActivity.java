/*
 * Shows the user's medals in a three-column grid whose first row is a full-width header, filled
 * from app.userProfile.medal in setupViews. Two ContentObservers, registered in onCreate after
 * setupViews and removed in onDestroy, call refreshMedals, which rereads that field on the UI
 * thread.
 */
package jp.velberia.fitness.fitness.ui;

import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.DatabaseManager;
import unnamed.LayoutRes;
import unnamed.MedalAdapter;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class MedalActivity extends BaseActivity {
    public MedalAdapter medalAdapter;
    /**
     * Built with a null Handler, so onChange may run off the main thread; refreshMedals posts its
     * work back to it.
     */
    public ContentObserver deleteDataObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshMedals();
        }
    };
    public ContentObserver getDataObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshMedals();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.avtivity_medal);

        setupViews();

        // Registered after setupViews so that medalAdapter exists before any notification calls
        // refreshMedals.
        DatabaseManager.registerObserver("dummy_delete_user_data", deleteDataObserver);
        DatabaseManager.registerObserver("dummy_get_user_data", getDataObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes both registrations so that notifications stop reaching a destroyed activity.
        DatabaseManager.unregisterObserver(deleteDataObserver);
        DatabaseManager.unregisterObserver(getDataObserver);
    }

    public final void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView titleText = (TextView) findViewById(ViewIds.title_text);
        titleText.setText(getString(StringResourceIds.medal_title));

        RecyclerView medalList = (RecyclerView) findViewById(ViewIds.medal_list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // The first item (header) spans the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 3 spans, position 0 takes all 3 and every other item takes 1, so items 1 to
                // 3 fill the second row.
                return position == 0 ? 3 : 1;
            }
        });
        medalList.setLayoutManager(layoutManager);

        medalAdapter = new MedalAdapter(this);
        // Every refresh reads the same userProfile.medal field again.
        medalAdapter.setMedals(app.userProfile.medal);

        medalList.setAdapter(medalAdapter);
    }

    public final void refreshMedals() {
        // The adapter is changed on the UI thread because the observer callbacks may run
        // elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                medalAdapter.setMedals(app.userProfile.medal);
                medalAdapter.notifyDataSetChanged();
            }
        });
    }
}
