/*
 * Finishes a confirmed moment deletion by calling the detail activity's deleteMoment with the
 * moment its parent click listener holds.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.DialogInterface;

public class UserDeleteConfirmListener implements DialogInterface.OnClickListener {
    public final UserDeleteClickListener parent;

    public UserDeleteConfirmListener(UserDeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked, so any button press that reaches this listener
        // deletes the moment.
        this.parent.activity.deleteMoment(this.parent.moment);
    }
}
