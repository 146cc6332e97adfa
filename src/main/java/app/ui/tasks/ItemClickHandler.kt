package app.ui.tasks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.util.CoroutineLauncher
import com.drasabex.app.data.FileInfo
import com.drasabex.app.data.SavedExportItem
import com.drasabex.app.ui.FileBrowserFragment
import com.drasabex.app.ui.SavedExportsFragment
import kotlin.coroutines.CoroutineContext

/**
 * Two-argument callback whose behaviour is chosen by [kind].
 */
class ItemClickHandler(
    private val kind: Int,
    private val fragment: Any
) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            0 -> {
                val v = first as View
                val file = second as FileInfo
                (fragment as FileBrowserFragment).onFileClicked(v, file)
            }
            1 -> {
                val item = first as SavedExportItem
                val view = second as View
                val fragment = fragment as SavedExportsFragment
                try {
                    // 1. Check if it is a supported media type
                    val imageExtensions = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "pdf")
                    // With no dot the whole lowercased name is used as the extension, so "png"
                    // alone counts as supported.
                    val extension = item.name.lowercase().substringAfterLast('.', item.name.lowercase())
                    val isSupported = imageExtensions.contains(extension)
                    
                    // 2. Check preference
                    val prefs = fragment.requireContext().getSharedPreferences(
                        "drasabex_preferences", Context.MODE_PRIVATE
                    )
                    // Defaults to true, so media opens in the app until the user turns it off.
                    val openInApp = prefs.getBoolean("open_media_in_app", true)

                    if (isSupported && openInApp) {
                        val bundle = Bundle().apply {
                            putString("file_uri", item.uri.toString())
                            putString("file_name", item.name)
                            putBoolean("is_export", true)
                        }
                        CoroutineLauncher.runWithTransition(view, fragment.requireActivity().findViewById<ViewGroup>(android.R.id.content), MediaViewerNavigation(fragment, bundle))
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(item.uri, item.mimeType)
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        // Any exception here, including a missing handler for the chooser, is
                        // reported as no app found.
                        fragment.startActivity(Intent.createChooser(intent, "Open with"))
                    }
                } catch (e: Exception) {
                    fragment.showSnackbar("No app found to open this file")
                }
            }
            else -> {
                val acc = first as Number
                val element = second as CoroutineContext.Element
                val key = element.key
                val found = (fragment as b6.s_2).m[key]
                // For keys other than the job key, an element differing from the collector's
                // context yields Int.MIN_VALUE, which marks a mismatch; otherwise the count grows
                // by one.
                if (key !== x5.d1_2.l) return if (element !== found) Int.MIN_VALUE else acc.toInt() + 1

                // Walk up through scope coroutines until the collecting job or another job is reached.
                val stanza = found as x5.e1_2?
                var node: x5.e1_2? = element as x5.e1_2
                // Scope coroutines are skipped because emissions from them still belong to the
                // collecting job.
                while (
                    node != null && node !== stanza && node is c6.s_2
                ) {
                    val n = x5.n1_2.m.get(node as x5.n1_2) as x5.n_2?
                    node = n?.parent
                }
                // Reaching any job other than the collector's means emission from a different
                // coroutine, which the flow forbids.
                if (node !== stanza) {
                    throw IllegalStateException(
                        "Flow invariant is violated:\n" +
                        "\t\tEmission from another coroutine is detected.\n" +
                        "\t\tChild of $node, expected child of $stanza.\n" +
                        "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                        "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                    )
                }

                // A null collector job is not counted, so the total only matches when both
                // contexts agree.
                return if (stanza != null) acc.toInt() + 1 else acc.toInt()
            }
        }
        return Unit
    }
}
