/*
 * Cancels a pending auth session when its dialog closes unhandled. Only when the dialog was shown
 * and no result was recorded is the session cancelled, cleared and the view model state reset.
 * Both flags are shared Ref cells, so other handlers can set them before dismissal.
 */
package app.ui.tasks

import android.content.DialogInterface
import com.drasabex.app.ui.FileBrowserFragment
import kotlin.jvm.internal.Ref

class DismissCancelListener(
    private val shown: Ref.BooleanRef,
    private val handled: Ref.BooleanRef,
    private val fragment: FileBrowserFragment
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        if (shown.element && !handled.element) {
            fragment.authSession?.cancel(null)
            fragment.authSession = null
            fragment.fileBrowserViewModel.resetState()
        }
    }
}
