package app.ui.tasks

import android.net.Uri
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import app.cloud.PrepareFile
import app.cloud.PreferencesManager
import com.drasabex.app.R
import com.drasabex.app.ui.MainActivity

/** A local copy (filesDir/external_files) of a file another app handed over; null when it can't be read. */
internal fun resolveContentUri(uri: Uri, activity: MainActivity, name: String): Uri? =
    CopyExternalFileTask(uri, activity, name, null).invokeSuspend(Unit) as Uri?

/** The handed-over file heads the recent files. */
internal fun loadMedia(uri: Uri, pm: PreferencesManager, name: String) {
    PrepareFile(uri, pm, name).run()
}

/**
 * Opens a handed-over file from the browser: images and PDFs in the media viewer, anything else in
 * the document viewer. [original] is the uri as it was handed over, before any local copy.
 */
internal fun openResolvedMedia(activity: MainActivity, uri: Uri, name: String, original: Uri) {
    // The cast throws if the nav host is missing or of another type.
    val navHostFragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    // Text after the last dot, lowercased; no dot gives "", which is not media. For example,
    // "Scan.PDF" gives "pdf" and opens the media viewer.
    val ext = name.substringAfterLast('.', "").lowercase()
    val media = ext in setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "pdf")
    val args = bundleOf("file_uri" to uri.toString(), "file_name" to name)
    navHostFragment.navController.navigate(
        if (media) R.id.action_fileBrowser_to_mediaViewer else R.id.action_fileBrowser_to_documentViewer,
        args
    )
    // Cleared only after navigate returns. If navigate throws, the flag stays set.
    activity.externalLinkPending = false
}
