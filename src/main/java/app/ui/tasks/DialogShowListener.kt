/*
 * Wires the buttons of the device-flow dialog after it is shown, since AlertDialog buttons exist
 * only then. Positive and neutral get handlers built from the same flow result and fragment, and
 * negative cancels whatever job the shared reference holds.
 */
package app.ui.tasks

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.cloud.DeviceFlowResult
import com.drasabex.app.ui.FileBrowserFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

/** Attaches the device-flow dialog's button handlers once the dialog is
 * shown. */
class DialogShowListener(
    private val dialog: AlertDialog,
    private val binding: DeviceFlowResult,
    private val fragment: FileBrowserFragment,
    private val ref: Ref.ObjectRef<*>,
) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface) {
        // Setting the button's own click listener keeps the dialog open after a press, unlike a
        // listener passed to the builder.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setOnClickListener(DeviceFlowButtonListener(binding, fragment))
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
            .setOnClickListener(DeviceFlowButtonListener(fragment, binding))
        // The ref is read at press time, so a Job stored after show is still cancelled; null or
        // non-Job values are skipped.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setOnClickListener {
                (ref.element as? Job)?.cancel()
                dialog.dismiss()
            }
    }
}
