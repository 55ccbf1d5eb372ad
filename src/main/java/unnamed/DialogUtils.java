package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A plain confirm dialog: the message, an optional title, OK (which runs the listener) and Cancel.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    public static AlertDialog showConfirm(Context context, String message, String title, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.show();
    }
}
