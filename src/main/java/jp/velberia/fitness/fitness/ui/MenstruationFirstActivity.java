/*
 * Collects the cycle length and the period length in days, prefilled from preferences, with 28 and
 * 5 shown when the stored value is 0. save checks that both fields parse to positive integers,
 * stores them in preferences and logs the event. It then opens MenstruationAddActivity and
 * finishes, so pressing back from the add screen skips this one.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AccountHelper;
import unnamed.StringResourceIds;

/**
 * First period setup: the cycle length and the period length in days. Once saved, the add screen
 * opens for the first period start.
 */
public class MenstruationFirstActivity extends BaseActivity {
    public EditText cycleInput;
    public EditText daysInput;
    public AccountHelper dialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new AccountHelper(this);
        setTitle(StringResourceIds.menstruation_title_first);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView cycleLabel = new TextView(this);
        cycleLabel.setText(StringResourceIds.menstruation_first_cycle);
        cycleInput = new EditText(this);
        // TYPE_CLASS_NUMBER limits the keyboard, not the value, so save still has to parse and
        // range-check the text.
        cycleInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A stored cycle of 0 is shown as 28, so the field never starts at a value that save would
        // reject.
        cycleInput.setText(String.valueOf(app.preferences.getMenstruationCycle() == 0 ? 28 : app.preferences.getMenstruationCycle()));
        TextView daysLabel = new TextView(this);
        daysLabel.setText(StringResourceIds.menstruation_first_days);
        daysInput = new EditText(this);
        daysInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        daysInput.setText(String.valueOf(app.preferences.getMenstruationDays() == 0 ? 5 : app.preferences.getMenstruationDays()));
        Button setButton = new Button(this);
        setButton.setText(StringResourceIds.menstruation_button_set);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(cycleLabel);
        root.addView(cycleInput);
        root.addView(daysLabel);
        root.addView(daysInput);
        root.addView(setButton);
        setContentView(root);
    }

    /** Keeps both lengths when they are set and positive, then goes on to add the first start. */
    public final void save() {
        String cycle = cycleInput.getText().toString();
        String days = daysInput.getText().toString();
        try {
            // The empty checks come first, so parseInt never sees an empty string. A number too
            // large for an int, such as 99999999999, throws NumberFormatException and takes the
            // same error path as zero or a negative number.
            if (TextUtils.isEmpty(cycle) || TextUtils.isEmpty(days)
                    || Integer.parseInt(cycle) <= 0 || Integer.parseInt(days) <= 0) {
                dialogHelper.showMessageResource(StringResourceIds.menstruation_setting_error);
                return;
            }
        } catch (NumberFormatException e) {
            dialogHelper.showMessageResource(StringResourceIds.menstruation_setting_error);
            return;
        }
        // Parsing again here cannot throw, because the same strings already passed the check
        // above.
        app.preferences.setMenstruationCycle(Integer.parseInt(cycle));
        app.preferences.setMenstruationDays(Integer.parseInt(days));
        app.sessionTracker.trackEvent("period", "first period init done");
        startActivity(new Intent(this, MenstruationAddActivity.class));
        finish();
    }
}
