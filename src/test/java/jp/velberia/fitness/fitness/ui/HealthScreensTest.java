/*
 * Robolectric tests drive the health screens through built activities and check what they show and
 * store. The screens covered are step-count consent and reading, weight entry, the weight chart
 * and BMI list, the calendar header and period setup, running levels and workout medals, and
 * adding and deleting a period start. Each test builds activities, fills their inputs or clicks
 * their views, then polls with waitFor or idles the main looper until background loads have posted
 * back before asserting. State passes between screens through the application object: the data
 * store, preferences and user profile one activity writes are read by the next.
 */
package jp.velberia.fitness.fitness.ui;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.velberia.fitness.fitness.BaseApplication;
import unnamed.Course;
import unnamed.CourseLog;
import unnamed.ExerciseRecord;
import unnamed.ViewIds;

/** Steps, weight, BMI, calendar, periods, levels and medals. */
@RunWith(RobolectricTestRunner.class)
public class HealthScreensTest extends AppTestBase {

    @Test
    public void stepPermissionIsAskedThenGrantedThroughTheStandIn() {
        Context context = RuntimeEnvironment.getApplication();
        // Signing out clears any granted Fitness permission, so the click on the step entry has to
        // ask for consent instead of opening the detail screen.
        GoogleSignIn.signOut();
        StepCountActivity activity = Robolectric.buildActivity(StepCountActivity.class, new Intent(context, StepCountActivity.class)).setup().get();
        activity.findViewById(ViewIds.step_count).performClick();
        // The consent request is started for a result, and its intent is kept so the same request
        // can be answered below.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_CONSENT, consent.getAction());

        // Both step data types are granted before RESULT_OK is delivered, so the permission is
        // already in place when the activity handles the result.
        GoogleSignIn.grantPermissions(FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE).addDataType(DataType.TYPE_STEP_COUNT_DELTA).build());
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        assertEquals(StepDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void todaysStepsComeFromTheDeviceStore() {
        Context context = RuntimeEnvironment.getApplication();
        GoogleSignIn.signOut();
        // The grant comes before the insert and before the detail screen is built, so the screen
        // can read today's steps without asking for consent.
        GoogleSignIn.grantPermissions(FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE).addDataType(DataType.TYPE_STEP_COUNT_DELTA).build());
        long now = System.currentTimeMillis();
        // Inserts 1234 steps over the minute that ends one millisecond before now, so the data
        // point falls in the current day's reading.
        Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context)).insertData(DataSet.create(DataType.TYPE_STEP_COUNT_DELTA)
                .add(DataPoint.builder(DataType.TYPE_STEP_COUNT_DELTA).setTimeInterval(now - 60_000, now - 1, TimeUnit.MILLISECONDS)
                        .setField(Field.FIELD_STEPS, 1234).build()));
        StepDetailActivity activity = Robolectric.buildActivity(StepDetailActivity.class, new Intent(context, StepDetailActivity.class)).setup().get();
        // Polls at most 20 times, 50 ms apart (about one second), until the background read fills
        // dayDataArray; each idle runs whatever the read posted to the main thread.
        for (int i = 0; i < 20 && activity.dayDataArray.size() == 0; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
        }
        // One more idle runs the view update posted along with the data before the text is read.
        ShadowLooper.idleMainLooper();
        // The total is shown with a thousands separator, so 1234 reads "1,234".
        assertEquals("1,234", ((TextView) activity.findViewById(ViewIds.step_data)).getText().toString());
    }

    /**
     * Fills the date and weight fields and triggers the save action with a null menu item; the
     * assertion requires the action to report itself handled even when the entry is refused.
     */
    private static WeightAddActivity addWeight(Context context, Calendar day, String weight) {
        WeightAddActivity activity = Robolectric.buildActivity(WeightAddActivity.class, new Intent(context, WeightAddActivity.class)).setup().get();
        activity.yearInput.setText(String.valueOf(day.get(Calendar.YEAR)));
        // Calendar.MONTH counts from 0, so the field gets the month counted from 1 (March, value
        // 2, is entered as 3).
        activity.monthInput.setText(String.valueOf(day.get(Calendar.MONTH) + 1));
        activity.dayInput.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        activity.weightInput.setText(weight);
        assertTrue(activity.onMenuItemClick(null));
        return activity;
    }

    @Test
    public void weightAddKeepsOneRowADayAndRejectsAFutureDate() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A date after today is refused: the activity does not start finishing.
        assertTrue(!addWeight(context, tomorrow, "60.5").isFinishing());

        WeightAddActivity first = addWeight(context, Calendar.getInstance(), "60.5");
        // waitFor returns once the save has finished the activity, which happens only after a
        // successful store.
        waitFor(first::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        // A second weight for the same day must replace the first row instead of adding one.
        WeightAddActivity second = addWeight(context, Calendar.getInstance(), "61.0");
        waitFor(second::isFinishing);
        ArrayList<ExerciseRecord> rows = second.app.dataStore.getWeightRecords();
        // One row with the later value 61.0, and the preference weight follows the latest entry.
        assertEquals(1, rows.size());
        assertEquals(61.0f, rows.get(0).weight, 0f);
        assertEquals(61.0f, second.app.preferences.getWeight(), 0f);
    }

    @Test
    public void weightChartListAndBmiShowTheStoredWeights() {
        Context context = RuntimeEnvironment.getApplication();
        // With no weight stored yet the BMI list shows its header alone.
        ChartDetailActivity none = Robolectric.buildActivity(ChartDetailActivity.class,
                new Intent(context, ChartDetailActivity.class).putExtra("bmi_flag", true)).setup().get();
        // Waits until the adapter holds the activity's own records list, which shows the empty
        // load has been handed to it.
        assertTrue(waitFor(() -> none.adapter.weightLogs == none.records));
        // In BMI mode the header is the only item while no weight is stored.
        assertEquals(1, none.adapter.getItemCount());
        // the BMI entry opens only once a weight and a height are set (MyPageAdapter)
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday is used so the stored row is not today's; the screen is then rebuilt to load
        // it.
        waitFor(addWeight(context, yesterday, "70")::isFinishing);
        ChartDetailActivity weight = Robolectric.buildActivity(ChartDetailActivity.class, new Intent(context, ChartDetailActivity.class)).setup().get();
        waitFor(() -> weight.adapter.getItemCount() == 1);
        assertEquals(1, weight.adapter.getItemCount());
        assertEquals(View.VISIBLE, weight.chart.getVisibility());
        // The row is created and bound by hand instead of through a layout pass, so its views can
        // be read directly.
        RecyclerView.ViewHolder row = weight.adapter.createViewHolder(weight.findViewById(ViewIds.data_list), weight.adapter.getItemViewType(0));
        weight.adapter.bindViewHolder(row, 0);
        // Weights are shown with one decimal, so 70 becomes "70.0 kg".
        assertEquals("70.0 kg", ((TextView) row.itemView.findViewById(ViewIds.item_weight_value)).getText().toString());

        // The height is set on the shared profile directly; the BMI screen built next reads it
        // from there.
        weight.app.userProfile.height = 175f;
        ChartDetailActivity bmi = Robolectric.buildActivity(ChartDetailActivity.class,
                new Intent(context, ChartDetailActivity.class).putExtra("bmi_flag", true)).setup().get();
        waitFor(() -> bmi.adapter.getItemCount() == 2);
        // header plus one row; 70 kg at 175 cm is BMI 22.9
        assertEquals(2, bmi.adapter.getItemCount());
        // In BMI mode latestWeight holds the BMI: 70 / (1.75 × 1.75) = 70 / 3.0625 ≈ 22.857, shown
        // rounded to 22.9.
        assertEquals(22.9f, bmi.adapter.latestWeight, 0f);
        // The chart is hidden in BMI mode and shown in weight mode.
        assertEquals(View.GONE, bmi.chart.getVisibility());
    }

    @Test
    public void calendarOpensAndPeriodSetupIsFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // Today's weight is stored first so the calendar header has a value to show.
        waitFor(addWeight(context, Calendar.getInstance(), "64.2")::isFinishing);
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class, new Intent(context, CalendarActivity.class)).setup().get();
        // Waits until the exercise days are loaded; the header is bound only after that.
        waitFor(() -> activity.exerciseDays != null);
        // the header: its month, today's date line and today's weight
        RecyclerView.ViewHolder header = activity.adapter.createViewHolder(activity.findViewById(ViewIds.calendar_list), 0);
        activity.adapter.bindViewHolder(header, 0);
        Calendar today = Calendar.getInstance();
        // The title is year and month counted from 1, such as "2024/3" for March 2024.
        String month = today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1);
        assertEquals(month, ((TextView) header.itemView.findViewById(ViewIds.calendar_title)).getText().toString());
        // The date line begins with month/day counted from 1 and an opening parenthesis; only that
        // prefix is checked.
        assertTrue(((TextView) header.itemView.findViewById(ViewIds.calendar_time)).getText().toString()
                .startsWith((today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH) + " ("));
        assertEquals("64.2 kg", ((TextView) header.itemView.findViewById(ViewIds.record_weight)).getText().toString());
        // Zero period days makes the menstruation entry open the first-time setup screen instead
        // of the period screens.
        activity.app.preferences.setMenstruationDays(0);
        activity.findViewById(ViewIds.menstruation).performClick();
        assertEquals(MenstruationFirstActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        MenstruationFirstActivity first = Robolectric.buildActivity(MenstruationFirstActivity.class, new Intent(context, MenstruationFirstActivity.class)).setup().get();
        first.cycleInput.setText("30");
        first.daysInput.setText("6");
        // save writes the entered cycle and length to preferences, where they are read back.
        first.save();
        assertEquals(30, first.app.preferences.getMenstruationCycle());
        assertEquals(6, first.app.preferences.getMenstruationDays());
    }

    @Test
    public void levelsAndMedalsShowTheUsersState() {
        Context context = RuntimeEnvironment.getApplication();
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class,
                new Intent(context, LevelActivity.class).putExtra("str_is_running", true)).setup().get();
        // The "str_is_running" extra puts the level screen in running mode.
        assertTrue(levels.isRunning);
        // the server's three running levels (stored from its config, then from getLevels(4))
        waitFor(() -> levels.levelAdapter.getItemCount() == 3);
        assertEquals(3, levels.levelAdapter.getItemCount());

        // after nine workouts the feel screen of the 10th unlocks its own medal, named for it
        BaseApplication app = levels.app;
        // Nine saved workout logs for the current user come before the feel screen, which is then
        // expected to grant the medal for ten workouts.
        for (int i = 0; i < 9; i++) {
            CourseLog log = new CourseLog();
            log.userId = app.userProfile.userId;
            assertTrue(app.dataStore.saveExerciseRecord(log));
        }
        // Building the feel screen with an empty Course is enough to count the tenth workout and
        // check medals.
        Robolectric.buildActivity(FeelActivity.class, new Intent(context, FeelActivity.class).putExtra("course_detail", new Course())).setup();
        assertTrue(waitFor(() -> app.userProfile.medal != 0));
        // The medal field is a bit set: 1L << 3 is 8, so exactly bit 3 is set and no other.
        assertEquals(1L << 3, app.userProfile.medal);
        MedalActivity medals = Robolectric.buildActivity(MedalActivity.class, new Intent(context, MedalActivity.class)).setup().get();
        // the header and the 17 medals my page counts
        assertEquals(18, medals.medalAdapter.getItemCount());
        RecyclerView list = medals.findViewById(ViewIds.medal_list);
        RecyclerView.ViewHolder header = medals.medalAdapter.createViewHolder(list, 0);
        medals.medalAdapter.bindViewHolder(header, 0);
        // The header counts unlocked medals against the total: one of 17.
        assertEquals("1 / 17", ((TextView) header.itemView).getText().toString());
        // View type 1 is a medal cell; position 0 is the header.
        RecyclerView.ViewHolder cell = medals.medalAdapter.createViewHolder(list, 1);
        // Medal bit n sits at adapter position n + 1 because the header takes position 0, so bit 3
        // is bound from position 4.
        medals.medalAdapter.bindViewHolder(cell, 1 + 3);
        assertEquals("10 workouts", ((TextView) cell.itemView.findViewById(ViewIds.medal_text)).getText().toString());
    }

    @Test
    public void periodStartIsAddedListedAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        MenstruationAddActivity add = Robolectric.buildActivity(MenstruationAddActivity.class, new Intent(context, MenstruationAddActivity.class)).setup().get();
        // The month here is counted from 1: (2024, 3, 10) is listed as "2024/03/10". The activity
        // finishes at once, and the store is polled because the save completes later.
        add.addRecord(2024, 3, 10);
        assertTrue(add.isFinishing());
        waitFor(() -> add.app.dataStore.getMenstruations(add.app.userProfile.userId).size() == 1);

        MenstruationListActivity list = Robolectric.buildActivity(MenstruationListActivity.class, new Intent(context, MenstruationListActivity.class)).setup().get();
        waitFor(() -> list.listAdapter.getCount() == 1);
        // Only the date prefix is checked; the row may carry more text after it.
        assertTrue(list.listAdapter.getItem(0).startsWith("2024/03/10"));
        // confirmDelete only shows a dialog; the delete runs when its positive button is clicked.
        list.confirmDelete(list.records.get(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.listAdapter.getCount() == 0);
        assertEquals(0, list.listAdapter.getCount());
        // The record is gone from the data store as well as from the list.
        assertEquals(0, list.app.dataStore.getMenstruations(list.app.userProfile.userId).size());
    }
}
