/*
 * Keeps the activity and the moment so that a click shows an OK dialog with the delete-confirm
 * text, and DeleteConfirmListener later reads both fields back to delete that moment.
 */
package jp.velberia.fitness.fitness.ui;

import android.view.View;

import unnamed.Moment;
import unnamed.StringResourceIds;

/**
 * Asks for confirmation before deleting the user's own moment.
 */
class DeleteClickListener implements View.OnClickListener {

    final MomentListActivity activity;
    final Moment moment;

    DeleteClickListener(MomentListActivity activity, Moment moment) {
        this.activity = activity;
        this.moment = moment;
    }

    @Override
    public void onClick(View v) {
        activity.dialogs.showOkMessage(
                activity.getString(StringResourceIds.moment_delete_confirm),
                new DeleteConfirmListener(this));
    }
}
