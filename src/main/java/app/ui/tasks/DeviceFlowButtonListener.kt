package app.ui.tasks

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import app.cloud.DeviceFlowResult
import com.drasabex.app.ui.FileBrowserFragment

/**
 * The file browser's device-code dialog buttons (DialogShowListener): made code first, "Open
 * GitHub" opens the verification page; made fragment first, "Copy Code" copies the user code.
 * Neither closes the dialog, which stays while polling goes on.
 */
class DeviceFlowButtonListener private constructor(
    private val flow: DeviceFlowResult,
    private val fragment: FileBrowserFragment,
    private val copyCode: Boolean,
) : View.OnClickListener {
    /**
     * Passing the flow first makes this the "Open GitHub" button.
     */
    constructor(flow: DeviceFlowResult, fragment: FileBrowserFragment) : this(flow, fragment, false)

    /**
     * Passing the fragment first makes this the "Copy Code" button.
     */
    constructor(fragment: FileBrowserFragment, flow: DeviceFlowResult) : this(flow, fragment, true)

    override fun onClick(view: View) {
        if (copyCode) {
            val clipboard = fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The label names the clip; the copied text is the user code alone.
            clipboard.setPrimaryClip(ClipData.newPlainText("GitHub Device Code", flow.userCode))
            fragment.showSnackbar("Code copied to clipboard", -1, null, null)
        } else {
            // The page opens in another app through ACTION_VIEW, and the dialog stays open behind
            // it.
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(flow.verificationUri)))
        }
    }
}
