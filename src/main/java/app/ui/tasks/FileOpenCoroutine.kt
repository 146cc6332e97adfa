/*
 * Opens a tapped file from the browser. The file is prepared on the IO dispatcher first, and then
 * the file's extension decides the path. Images and PDFs are fetched to a local copy through a
 * storage manager picked by URI scheme, then shown in the media viewer or handed to an external
 * app through a FileProvider URI. Every other file goes to the document viewer with its original
 * URI. Cloud schemes briefly show an opening dialog, and navigation runs only while the nav
 * controller still sits on the file browser, using a transition from the tapped view.
 */
package app.ui.tasks

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.navigation.fragment.findNavController
import app.cloud.CloudProvider2
import app.cloud.PrepareFile
import app.cloud.PreferencesManager
import app.cloud.ReadOpenInAppSetting
import com.google.android.material.snackbar.Snackbar
import com.drasabex.app.R
import com.drasabex.app.data.FileInfo
import com.drasabex.app.ui.FileBrowserFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.util.CoroutineLauncher
import java.io.File

suspend fun fileOpenCoroutine(
        fragment: FileBrowserFragment,
        info: FileInfo,
        view: View,
        strayAnimator: String,
    ) {
        val ctx = fragment.requireContext()
        val prefs = PreferencesManager(ctx)
        val uri = info.uri
        val lowerName = info.name.lowercase()

        // PrepareFile runs to completion off the main thread before the setting is read, any
        // dialog appears or the URI is opened.
        withContext(Dispatchers.IO) { PrepareFile(uri, prefs, info.name).run() }

        val alwaysInApp = run {
            // Passing lowerName as the fallback means a name with no dot, such as "readme", yields
            // the whole name, which matches nothing in the set; "Scan.PDF" yields "pdf".
            val ext = lowerName.substringAfterLast('.', lowerName)
            ext in setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "pdf")
        }
        // The open-in-app setting only affects the image/PDF branch; other files always go to the
        // in-app document viewer.
        val openInApp = withContext(Dispatchers.IO) { ReadOpenInAppSetting(prefs, null).invokeSuspend(Unit) as Boolean }
        // Only these five schemes show the opening dialog; any other scheme opens without it.
        val isCloud = uri.scheme in setOf("drive", "github", "gitlab", "dropbox", "onedrive")

        // These args, including the transition name, are used only by the document viewer path;
        // the media viewer gets its own bundle without it.
        val args = Bundle().apply {
            putString("file_uri", uri.toString())
            putString("file_name", info.name)
            putString("transition_name", strayAnimator)
        }

        if (alwaysInApp) {
            // Images/PDFs: fetch a local copy, then open it in-app or with an external app.
            val sm: CloudProvider2 = when (uri.scheme) {
                "github"   -> fragment.githubStorageManager ?: fragment.localStorageManager
                "gitlab"   -> fragment.gitlabStorageManager ?: fragment.localStorageManager
                "dropbox"  -> fragment.dropboxStorageManager ?: fragment.localStorageManager
                "onedrive" -> fragment.onedriveStorageManager ?: fragment.localStorageManager
                else       -> fragment.localStorageManager
            }
            // A null provider manager falls back to the local one, and "drive" has no case of its
            // own, so it also uses the local manager.
            if (isCloud) fragment.showOpeningDialog(info.name)
            // The finally block dismisses the dialog and clears its reference even if openStream
            // throws, so no stale dialog survives a thrown error.
            val result = try {
                sm.openStream(uri)
            } finally {
                fragment.loadingDialog?.dismiss()
                fragment.loadingDialog = null
            }

            // On success the Result holds the local copy's URI; on failure the exception message,
            // or the fallback text, is shown as a long snackbar.
            result.fold(
                onSuccess = { localUri ->
                    if (openInApp) {
                        val imgArgs = Bundle().apply {
                            putString("file_uri", localUri.toString())
                            putString("file_name", info.name)
                        }
                        // If the user left the browser during the fetch, the destination no longer
                        // matches and nothing is opened.
                        val dest = fragment.findNavController().currentDestination?.id
                        if (dest == R.id.fileBrowserFragment) {
                            val root = fragment.requireActivity().findViewById<ViewGroup>(android.R.id.content)
                            CoroutineLauncher.postWithTransition(view, root, NavigateToMediaViewerLambda(fragment, imgArgs))
                        }
                    } else {
                        // Open with external app via FileProvider
                        val mime = if (lowerName.endsWith(".pdf")) "application/pdf" else "image/*"
                        val authority = fragment.requireContext().packageName + ".fileprovider"
                        // FileProvider.getUriForFile needs a real file path under a directory
                        // exposed by this authority, so the local URI must carry a path.
                        val fileUri = FileProvider.getUriForFile(ctx, authority, File(localUri.path!!))
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(fileUri, mime)
                            // The read grant lets the receiving app read the content URI without
                            // its own storage permission.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        // When no installed app handles the MIME type, startActivity throws; any
                        // exception becomes a short snackbar instead.
                        try {
                            fragment.startActivity(intent)
                        } catch (_: Exception) {
                            fragment.showSnackbar("No app found to open this file", Snackbar.LENGTH_SHORT)
                        }
                    }
                },
                onFailure = { e ->
                    fragment.showSnackbar(e.message ?: "Failed to load file for viewing", Snackbar.LENGTH_LONG)
                }
            )
        } else {
            // Other files: open in the in-app document viewer with uri + fileName.
            if (isCloud) {
                fragment.showOpeningDialog(info.name)
                // The dialog is kept on screen for 150 ms before it is dismissed.
                delay(150)
                fragment.loadingDialog?.dismiss()
                fragment.loadingDialog = null
            }
            val dest = fragment.findNavController().currentDestination?.id
            if (dest == R.id.fileBrowserFragment) {
                val root = fragment.requireActivity().findViewById<ViewGroup>(android.R.id.content)
                // The same destination check as the media path guards against navigating from a
                // screen the user has already left.
                CoroutineLauncher.postWithTransition(view, root, NavigateToViewerAction(fragment, args))
            }
        }
    }
