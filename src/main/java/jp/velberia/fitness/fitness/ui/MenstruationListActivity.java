/*
 * Lists the current user's period records as "date  days" rows, and tapping a row asks whether to
 * delete it. Records are read on the shared background executor and handed to the UI thread, where
 * records and the adapter rows are replaced in one step. A ContentObserver registered for
 * "menstruation" reloads the list whenever an add or a delete signals that key, and onDestroy
 * unregisters it.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.velberia.fitness.fitness.BaseApplication;
import unnamed.AccountHelper;
import unnamed.DatabaseManager;
import unnamed.MenstruationRecord;
import unnamed.StringResourceIds;

/**
 * The logged periods, newest first; tapping one asks to delete it.
 */
public class MenstruationListActivity extends BaseActivity {
    public ListView listView;
    public ArrayAdapter<String> listAdapter;
    public ArrayList<MenstruationRecord> records = new ArrayList<>();
    public AccountHelper dialogHelper;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Created without a Handler, so onChange may arrive off the UI thread. loadRecords works from
     * any thread because it only queues background work and posts the UI changes through
     * runOnUiThread.
     */
    public ContentObserver menstruationObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadRecords();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new AccountHelper(this);
        setTitle(StringResourceIds.menstruation_title);
        listView = new ListView(this);
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped position indexes records directly. This holds because the rows are
                // built from records in the same order, in the same UI-thread step.
                confirmDelete(records.get(position));
            }
        });
        setContentView(listView);
        DatabaseManager.registerObserver("menstruation", menstruationObserver);
        loadRecords();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DatabaseManager.unregisterObserver(menstruationObserver);
    }

    public final void loadRecords() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MenstruationRecord> loaded = app.dataStore.getMenstruations(app.userProfile.userId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replacing records in the same runnable that rebuilds the rows keeps each
                        // tap position pointing at the matching record.
                        records = loaded;
                        listAdapter.clear();
                        for (MenstruationRecord record : loaded) {
                            // A stored days value of 0, as the add screen saves it, shows the
                            // preferred length instead: with a preference of 5 the row ends in
                            // "5".
                            int days = record.days == 0 ? app.preferences.getMenstruationDays() : record.days;
                            listAdapter.add(dateFormat.format(new Date(record.startTimestamp)) + "  " + days);
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    public final void confirmDelete(final MenstruationRecord record) {
        // The delete runs on the background executor only after OK is pressed. A successful delete
        // notifies "menstruation", which brings this screen's observer back to loadRecords.
        dialogHelper.showOkMessage(getString(StringResourceIds.reminder_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseApplication.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (app.dataStore.deleteMenstruation(record.id)) {
                            DatabaseManager.notifyChange2("menstruation");
                        }
                    }
                });
            }
        });
    }
}
