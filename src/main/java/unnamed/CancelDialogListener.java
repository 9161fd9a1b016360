/*
 * On cancel, prunes the shared DialogHelper.dialogs list of weak references, dropping the entry
 * for this dialog and any whose dialog was already collected, then dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;
import java.util.Iterator;

final class CancelDialogListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        Iterator i;
        try {
            i = DialogHelper.dialogs.iterator();
            while (i.hasNext()) {
                WeakReference ref = (WeakReference) i.next();
                if (ref.get() == dialog || ref.get() == null) {
                    i.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dismiss runs even if the pruning throws.
        dialog.dismiss();
    }

}
