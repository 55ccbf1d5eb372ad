/*
 * Starts deleting a moment from the user detail screen: a click shows an OK message asking for
 * confirmation, and confirming goes on to UserDeleteConfirmListener.
 */
package jp.velberia.fitness.fitness.ui;

import android.view.View;

import unnamed.Moment;
import unnamed.StringResourceIds;

public class UserDeleteClickListener implements View.OnClickListener {
    public final UserDetailActivity activity;
    public final Moment moment;

    public UserDeleteClickListener(UserDetailActivity activity, Moment moment) {
        this.activity = activity;
        this.moment = moment;
    }

    @Override
    public void onClick(View v) {
        // The confirm listener reads the activity and the moment back through this object.
        this.activity.uiHelper.showOkMessage(this.activity.getString(StringResourceIds.moment_delete_confirm), new UserDeleteConfirmListener(this));
    }
}
