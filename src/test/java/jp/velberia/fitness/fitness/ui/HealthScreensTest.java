package jp.velberia.fitness.fitness.ui;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import unnamed.MedalAdapter;
import unnamed.ViewIds;

/** Jobs 15-23: steps, weight, calendar, periods, levels and medals. */
@RunWith(RobolectricTestRunner.class)
public class HealthScreensTest extends AppTestBase {

    @Test
    public void stepPermissionIsAskedThenGrantedThroughTheStandIn() {
        Context context = RuntimeEnvironment.getApplication();
        GoogleSignIn.signOut();
        StepCountActivity activity = Robolectric.buildActivity(StepCountActivity.class, new Intent(context, StepCountActivity.class)).setup().get();
        activity.findViewById(ViewIds.step_count).performClick();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_CONSENT, consent.getAction());

        GoogleSignIn.grantPermissions(FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE).addDataType(DataType.TYPE_STEP_COUNT_DELTA).build());
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        assertEquals(StepDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void todaysStepsComeFromTheDeviceStore() {
        Context context = RuntimeEnvironment.getApplication();
        GoogleSignIn.signOut();
        GoogleSignIn.grantPermissions(FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE).addDataType(DataType.TYPE_STEP_COUNT_DELTA).build());
        long now = System.currentTimeMillis();
        Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context)).insertData(DataSet.create(DataType.TYPE_STEP_COUNT_DELTA)
                .add(DataPoint.builder(DataType.TYPE_STEP_COUNT_DELTA).setTimeInterval(now - 60_000, now - 1, TimeUnit.MILLISECONDS)
                        .setField(Field.FIELD_STEPS, 1234).build()));
        StepDetailActivity activity = Robolectric.buildActivity(StepDetailActivity.class, new Intent(context, StepDetailActivity.class)).setup().get();
        for (int i = 0; i < 20 && activity.dayDataArray.size() == 0; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
        }
        ShadowLooper.idleMainLooper();
        assertEquals("1,234", ((TextView) activity.findViewById(ViewIds.step_data)).getText().toString());
    }

    @Test
    public void weightAddRejectsAFutureDate() {
        Context context = RuntimeEnvironment.getApplication();
        WeightAddActivity activity = Robolectric.buildActivity(WeightAddActivity.class, new Intent(context, WeightAddActivity.class)).setup().get();
        activity.yearInput.setText("2999");
        activity.monthInput.setText("1");
        activity.dayInput.setText("1");
        activity.weightInput.setText("60.5");
        assertTrue(activity.onMenuItemClick(null));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void weightChartAndBmiListOpen() {
        Context context = RuntimeEnvironment.getApplication();
        ChartDetailActivity weight = Robolectric.buildActivity(ChartDetailActivity.class, new Intent(context, ChartDetailActivity.class)).setup().get();
        assertNotNull(weight.chart);
        ChartDetailActivity bmi = Robolectric.buildActivity(ChartDetailActivity.class,
                new Intent(context, ChartDetailActivity.class).putExtra("bmi_flag", true)).setup().get();
        assertTrue(bmi.bmiMode);
    }

    @Test
    public void calendarOpensAndPeriodSetupIsFirst() {
        Context context = RuntimeEnvironment.getApplication();
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class, new Intent(context, CalendarActivity.class)).setup().get();
        activity.app.preferences.setMenstruationDays(0);
        activity.findViewById(ViewIds.menstruation).performClick();
        assertEquals(MenstruationFirstActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        MenstruationFirstActivity first = Robolectric.buildActivity(MenstruationFirstActivity.class, new Intent(context, MenstruationFirstActivity.class)).setup().get();
        first.cycleInput.setText("30");
        first.daysInput.setText("6");
        first.save();
        assertEquals(30, first.app.preferences.getMenstruationCycle());
        assertEquals(6, first.app.preferences.getMenstruationDays());
    }

    @Test
    public void levelsAndMedalsShowTheUsersState() {
        Context context = RuntimeEnvironment.getApplication();
        // TODO server state: getLevels(4) answering the running level list
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class,
                new Intent(context, LevelActivity.class).putExtra("str_is_running", true)).setup().get();
        assertTrue(levels.isRunning);

        MedalActivity medals = Robolectric.buildActivity(MedalActivity.class, new Intent(context, MedalActivity.class)).setup().get();
        medals.medalAdapter.setMedals(1L | 4L);
        assertEquals(2, medals.medalAdapter.getWonCount());
        assertTrue(medals.medalAdapter.hasMedal(2));
        assertEquals(MedalAdapter.MEDAL_NAMES.length + 1, medals.medalAdapter.getItemCount());
    }
}
