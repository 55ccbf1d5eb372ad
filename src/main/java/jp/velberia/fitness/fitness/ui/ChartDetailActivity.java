/*
 * Shows the user's weight history as a line chart plus an editable list, or, when the intent's
 * "bmi_flag" extra is true, the same records converted to BMI in the list alone with the chart
 * hidden. Records are read from app.dataStore on BaseApplication.executor, stored in the shared
 * records field, and handed to the main thread through ChartHandler. Message 1 pushes the records
 * into the chart and adapter, and message 0 clears the chart and starts a fresh load. Editing a
 * list entry or returning from WeightAddActivity with RESULT_OK leads into that same message path.
 * onCreate must read the mode before building views, since every view step branches on it.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sevenheaven.segmentcontrol.SegmentControl;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.graph.NewLineChart;

import unnamed.NetworkUtils;
import unnamed.AccountHelper;
import unnamed.ExerciseRecord;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.MedalParser;
import unnamed.MenuRes;
import unnamed.StringResourceIds;
import unnamed.ViewIds;
import unnamed.WeightLogAdapter;

public class ChartDetailActivity extends BaseActivity implements AccountHelper.WeightCallback, WeightLogAdapter.WeightLogListener {
   /**
    * Replaced wholesale by each load on the executor thread, and read on the main thread by the
    * handler and the segment listener.
    */
   public ArrayList records = new ArrayList();
   public NewLineChart chart;
   public WeightLogAdapter adapter;
   /**
    * Last segment index picked in the segment control, starting at 0; message 1 redraws the chart
    * with it, so a reload keeps the chosen period.
    */
   public int selectedSegment = 0;
   public boolean bmiMode = false;
   public AccountHelper presenter;
   public ChartHandler handler;

   /**
    * Holds the activity only weakly, so queued messages don't keep a finished activity alive;
    * messages that arrive after it is collected are dropped. It is created in onCreate without a
    * Looper, so it runs on the main thread.
    */
   public static class ChartHandler extends Handler {
      public WeakReference ref;

      public ChartHandler(ChartDetailActivity activity) {
         this.ref = new WeakReference(activity);
      }

      @Override
      public void dispatchMessage(Message message) {
         // handleMessage is not overridden, so the base dispatch does nothing here and all the
         // work happens in the switch.
         super.dispatchMessage(message);
         ChartDetailActivity activity = (ChartDetailActivity)this.ref.get();
         if (activity != null) {
            switch(message.what) {
            case 0:
               // Clears the chart before reloading; the load ends by sending message 1, which
               // redraws from the new records.
               ChartDetailActivity.getChart(activity).clear();
               ChartDetailActivity.reloadRecords(activity);
               break;
            case 1:
               // Chart and list are refreshed together from the same records list, so they always
               // show the same data.
               ChartDetailActivity.getChart(activity).refreshChartDefault(ChartDetailActivity.getSelectedSegment(activity), ChartDetailActivity.getRecords(activity));
               ChartDetailActivity.getAdapter(activity).setWeightLogs(ChartDetailActivity.getRecords(activity));
               ChartDetailActivity.getAdapter(activity).notifyDataSetChanged();
               break;
            }
         }
      }
   }

   public final void syncDataOnce() {
      // Runs only outside BMI mode and while medal lacks the value 4. The dialog is shown
      // on the calling thread, and the medal unlock runs on the executor.
      if (!this.bmiMode && !NetworkUtils.hasFlag(this.app.userProfile.medal, 4L)) {
         this.presenter.showRankUpDialog(0, 4L);
         BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
               MedalParser.unlockMedal(ChartDetailActivity.this.app, 4L);
            }
         });
      }

   }

   public final void loadRecords() {
      BaseApplication.executor.execute(new Runnable() {
         @Override
         public void run() {
            // A null result counts as a failure: it is logged, records keeps its previous list and
            // no redraw message is sent.
            ArrayList loaded = ChartDetailActivity.this.app.dataStore.getWeightRecords();
            if (loaded == null) {
               Logger.error("ChartDetailActivity", "Error happened!");
            } else {
               ChartDetailActivity.this.records = loaded;
               if (ChartDetailActivity.this.bmiMode) {
                  // Forcing '.' as the separator lets Float.valueOf parse the formatted text in
                  // locales whose default separator is a comma; the pattern rounds to one decimal.
                  DecimalFormat format = new DecimalFormat("##0.0");
                  DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                  symbols.setDecimalSeparator('.');
                  format.setDecimalFormatSymbols(symbols);
                  Iterator iterator = ChartDetailActivity.this.records.iterator();

                  // Replace each weight by the BMI, the height being in centimetres
                  while(iterator.hasNext()) {
                     ExerciseRecord record = (ExerciseRecord)iterator.next();
                     // Example: 70 kg at 175 cm gives 70 / 30625 * 10000 ≈ 22.857, which is
                     // formatted as "22.9" and stored as 22.9f. The loaded objects are
                     // overwritten, so in BMI mode the weight fields hold BMI values. A nonzero
                     // height is assumed.
                     record.weight = Float.valueOf(format.format(record.weight / (ChartDetailActivity.this.app.userProfile.height * ChartDetailActivity.this.app.userProfile.height) * 10000.0F));
                  }
               }

               // Posts to the main thread, where message 1 updates the chart and the list.
               ChartDetailActivity.getHandler(ChartDetailActivity.this).sendEmptyMessage(1);
            }

         }
      });
   }

   public final void initChartViews() {
      ((TextView)this.findViewById(ViewIds.title_text)).setText(this.bmiMode ? StringResourceIds.bmi_title : StringResourceIds.weight_chart);
      Toolbar toolbar = (Toolbar)this.findViewById(ViewIds.toolbar);
      if (!this.bmiMode) {
         toolbar.setTitle("");
         this.setSupportActionBar(toolbar);
         toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
               if (item.getItemId() == ViewIds.add_weight) {
                  // Request code 1 is the one onActivityResult matches in order to reload after an
                  // entry is added.
                  ChartDetailActivity.this.startActivityForResult(new Intent(ChartDetailActivity.this, WeightAddActivity.class), 1);
                  return true;
               } else {
                  return false;
               }
            }
         });
      }

      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ChartDetailActivity.this.finish();
         }
      });
      ((SegmentControl)this.findViewById(ViewIds.segment_control_weight)).setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
         @Override
         public void onSegmentControlClick(int index) {
            // Stored so that later redraws from message 1 use the same period.
            ChartDetailActivity.this.selectedSegment = index;
            if (ChartDetailActivity.this.bmiMode) {
               // In BMI mode the chart is hidden, so the period is applied to the list adapter
               // instead.
               ChartDetailActivity.getAdapter(ChartDetailActivity.this).setChartPeriod(index);
            } else {
               ChartDetailActivity.getChart(ChartDetailActivity.this).refreshChartDefault(index, ChartDetailActivity.getRecords(ChartDetailActivity.this));
            }

         }
      });
      this.chart = (NewLineChart)this.findViewById(ViewIds.weight_line_chart);
      if (this.bmiMode) {
         this.chart.setVisibility(View.GONE);
      } else {
         // A width of -1 is MATCH_PARENT; the height is a third of the screen height.
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, NetworkUtils.getScreenHeight(this) / 3);
         this.chart.setLayoutParams(params);
         this.chart.setupDefault();
      }

      RecyclerView listView = (RecyclerView)this.findViewById(ViewIds.data_list);
      listView.setLayoutManager(new LinearLayoutManager(this));
      // The activity is passed as the listener so that list clicks reach onLogClick.
      this.adapter = new WeightLogAdapter(this, this.bmiMode, this);
      listView.setAdapter(this.adapter);
   }

   @Override
   public void onWeightValueSet(float weight) {
   }

   @Override
   public void onWeightSet(final float weight, final int index) {
      BaseApplication.executor.execute(new Runnable() {
         @Override
         public void run() {
            ExerciseRecord record = new ExerciseRecord();
            record.reps = 1;
            record.sets = 2;
            record.weight = weight;
            // The time is read before removeEntry, because the removal shifts later entries and
            // index would then point at a different one.
            record.durationMillis = ChartDetailActivity.getAdapter(ChartDetailActivity.this).getEntryTime(index);
            record.intensity = 0;
            ChartDetailActivity.getAdapter(ChartDetailActivity.this).removeEntry(index);
            // The stored preference weight is updated only when the save succeeds; message 0 is
            // sent either way, so the view reloads from the data store.
            if (ChartDetailActivity.this.app.dataStore.saveWeightRecord(record)) {
               ChartDetailActivity.this.app.preferences.setWeight(weight);
            }

            ChartDetailActivity.getHandler(ChartDetailActivity.this).sendEmptyMessage(0);
         }
      });
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // -1 is Activity.RESULT_OK, and request code 1 comes from the add-weight menu item; all
      // other results are ignored.
      if (resultCode == -1 && requestCode == 1) {
         this.syncDataOnce();
         this.loadRecords();
      }

   }

   @Override
   public void onBackPressed() {
      // Always reports RESULT_OK to the caller when leaving by back.
      this.setResult(-1);
      super.onBackPressed();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(LayoutRes.activity_chart_detail);
      // The handler must exist before loadRecords, whose background task posts to it.
      this.handler = new ChartHandler(this);
      // Read before initChartViews and onCreateOptionsMenu, which both branch on it.
      this.bmiMode = this.getIntent().getBooleanExtra("bmi_flag", false);
      this.presenter = new AccountHelper(this);
      this.initChartViews();
      // The "str_input" extra triggers the same medal check that follows adding an entry.
      if (this.getIntent().getBooleanExtra("str_input", false)) {
         this.syncDataOnce();
      }

      this.loadRecords();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      if (!this.bmiMode) {
         // The add menu exists only in weight mode, matching the toolbar click listener set up in
         // initChartViews.
         this.getMenuInflater().inflate(MenuRes.weight_add_menu, menu);
      }

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public void onLogClick(int index) {
      this.presenter.showWeightInput(this, index);
   }

   /**
    * Static accessors let the handler and the anonymous listeners reach the fields; they add no
    * checks.
    */
   public static ArrayList getRecords(ChartDetailActivity activity) {
      return activity.records;
   }

   public static WeightLogAdapter getAdapter(ChartDetailActivity activity) {
      return activity.adapter;
   }

   public static boolean isBmiMode(ChartDetailActivity activity) {
      return activity.bmiMode;
   }

   public static ChartHandler getHandler(ChartDetailActivity activity) {
      return activity.handler;
   }

   public static int getSelectedSegment(ChartDetailActivity activity) {
      return activity.selectedSegment;
   }

   public static NewLineChart getChart(ChartDetailActivity activity) {
      return activity.chart;
   }

   public static void setRecords(ChartDetailActivity activity, ArrayList records) {
      activity.records = records;
   }

   public static void setSelectedSegment(ChartDetailActivity activity, int selectedSegment) {
      activity.selectedSegment = selectedSegment;
   }

   public static void reloadRecords(ChartDetailActivity activity) {
      activity.loadRecords();
   }
}
