/*
 * Reports the outcome of an image, HTML or text export once the destination Uri arrives. The kind
 * picks the format: 0 is image, 1 is HTML and any other value is text, and the two-argument
 * constructor uses 0. A non-null Uri together with a payload counts as success, which brings a
 * notification plus a dialog carrying that format's MIME type. Otherwise a failure notification is
 * posted when a payload exists, and a snackbar is shown either way.
 */
package app.ui.tasks

import android.net.Uri
import com.drasabex.app.ui.DocumentViewerFragment

class ExportResultHandler(private val payload: DocumentReady?, private val owner: DocumentViewerFragment, private val kind: Int) : Function1<Uri?, Unit> {
    /**
     * Defaults to kind 0, the image export path.
     */
    constructor(owner2: DocumentViewerFragment, payload2: DocumentReady?) : this(payload2, owner2, 0)

    fun onExportResult(uri: Uri?) {
        when (kind) {
            0 -> {
                // Only the image path reloads the document, and it does so before reporting either
                // outcome.
                owner.viewModel.reloadDocument()
                val localUri = uri
                val localPayload = payload
                // A null payload counts as failure even when a Uri came back, since the success
                // notification needs the payload's title.
                if (localUri != null && localPayload != null) {
                    owner.notificationHelper.showExportSuccess(localUri, localPayload.title, "image/png")
                    owner.showExportSuccessDialog("Exported image to Pictures", localUri, "image/png")
                } else {
                    val localPayload2 = payload
                    // Without a payload, the failure path shows only the snackbar.
                    if (localPayload2 != null) {
                        owner.notificationHelper.showExportFailed(localPayload2.title, "Image")
                    }
                    owner.showSnackbar(-1, "Image Export failed")
                }
            }
            1 -> {
                val localUri2 = uri
                val localPayload3 = payload
                if (localUri2 != null && localPayload3 != null) {
                    owner.notificationHelper.showExportSuccess(localUri2, localPayload3.title, "text/html")
                    owner.showExportSuccessDialog("Exported HTML to Downloads", localUri2, "text/html")
                } else {
                    val localPayload4 = payload
                    if (localPayload4 != null) {
                        owner.notificationHelper.showExportFailed(localPayload4.title, "HTML")
                    }
                    owner.showSnackbar(-1, "HTML Export failed")
                }
            }
            else -> {
                // Kind 2 and every other value besides 0 and 1 are handled here as a text export.
                val localUri3 = uri
                val localPayload5 = payload
                if (localUri3 != null && localPayload5 != null) {
                    owner.notificationHelper.showExportSuccess(localUri3, localPayload5.title, "text/plain")
                    owner.showExportSuccessDialog("Exported text to Downloads", localUri3, "text/plain")
                } else {
                    val localPayload6 = payload
                    if (localPayload6 != null) {
                        owner.notificationHelper.showExportFailed(localPayload6.title, "Text")
                    }
                    owner.showSnackbar(-1, "Text Export failed")
                }
            }
        }
    }

    /**
     * Lets the handler be passed wherever a (Uri?) -> Unit callback is expected.
     */
    override fun invoke(p1: Uri?) {
        return onExportResult(p1)
    }
}
