/*
 * Handles the finish button of the running notification. It collapses system dialogs, brings the
 * running screen forward and broadcasts StopAction on the service action so the screen can end the
 * run.
 */
package jp.velberia.fitness.fitness.lib.running;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.velberia.fitness.fitness.ui.RunningActivity;

public class RunStopReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent data) {
        context.sendBroadcast(new Intent(
                android.content.Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Intent intent = new Intent(context, RunningActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // 发送Action:StopAction
        Intent actionIntent = new Intent(
                "jp.velberia.fitness.fitness.action.FROM_SERVICE");
        actionIntent.putExtra("data", "StopAction");
        context.sendBroadcast(actionIntent, "jp.velberia.fitness.fitness.permission.ALLOW");

    }

}
