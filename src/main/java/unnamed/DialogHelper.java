/*
 * Shows error alert dialogs and tracks them through weak references, so dismissAll can close every
 * one still alive and then forget them all.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DialogHelper {
    /**
     * Weak references let a dialog be collected along with its context even if dismissAll is never
     * called. Entries are removed only by dismissAll.
     */
    public static ArrayList dialogs = new ArrayList();
    private static DialogInterface.OnCancelListener cancelListener = new CancelDialogListener();

    public static void showErrorDialog(Context parent, int icon, String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(parent)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .create();

        dialogs.add(new WeakReference(dialog));

        // Touching outside the dialog cancels it, which routes through the shared cancel listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

    public static void dismissAll() {
        for (WeakReference ref : (ArrayList<WeakReference>) dialogs) {
            Dialog dialog = (Dialog) ref.get();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        dialogs.clear();

    }
}
