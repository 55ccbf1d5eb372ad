/*
 * Dialog click handler for the delete confirmation: any button press asks the wrapped listener's
 * MomentDetailActivity to delete that listener's moment through the network call.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.DialogInterface;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteMomentListener deleteListener;

    public ConfirmDeleteListener(DeleteMomentListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        deleteListener.activity.deleteMoment(deleteListener.moment);
    }
}
