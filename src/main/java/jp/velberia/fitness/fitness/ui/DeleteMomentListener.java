/*
 * Click handler for the delete action on a moment: it opens an OK confirmation dialog with the
 * delete-confirm text, passing a ConfirmDeleteListener around itself so confirming calls
 * MomentDetailActivity.deleteMoment.
 */
package jp.velberia.fitness.fitness.ui;

import android.view.View;

import unnamed.Moment;
import unnamed.StringResourceIds;

public class DeleteMomentListener implements View.OnClickListener {
    public final MomentDetailActivity activity;
    public final Moment moment;

    public DeleteMomentListener(MomentDetailActivity activity, Moment moment) {
        this.activity = activity;
        this.moment = moment;
    }

    @Override
    public void onClick(View v) {
        activity.dialogHelper.showOkMessage(activity.getString(StringResourceIds.moment_delete_confirm)
                , new ConfirmDeleteListener(this));
    }
}
