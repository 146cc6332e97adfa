/*
 * Shows a DiagramDialog from the fragment's context, then posts a DialogRunnable on the dialog's
 * decor view 1500 ms later. actionType 0 maps to runnable type 1 and any other value to 2.
 */
package app.ui.tasks

import com.drasabex.app.ui.DocumentViewerFragment

internal class DelayedDialogAction(
    private val actionType: Int,
    private val fragment: DocumentViewerFragment,
    private val message: String,
    private val isDismissible: Boolean
) : () -> Unit {
    override fun invoke() {
        val context = fragment.requireContext()
        val dialog = DiagramDialog(context, message, isDismissible)
        dialog.show()

        val dialogActionType = if (actionType == 0) 1 else 2

        // If the window or its decor view is null, nothing is posted.
        dialog.window?.decorView?.postDelayed(
            DialogRunnable(dialog, dialogActionType),
            1500L
        )
    }
}
