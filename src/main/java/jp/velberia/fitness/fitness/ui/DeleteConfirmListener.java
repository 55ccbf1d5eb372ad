/*
 * Turns the OK press into a delete call, using the activity and moment held by the
 * DeleteClickListener it wraps; the pressed button (which) is not checked.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private final DeleteClickListener clickListener;

    DeleteConfirmListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.activity.deleteMoment(clickListener.moment);
    }
}
