/*
 * Opens a picked URI. It finds a display name, resolves a content URI that is not yet cached,
 * loads the media on the IO dispatcher and then opens it on the UI thread. The name comes from the
 * provider's DISPLAY_NAME column when that is present and non-blank.
 */
package app.ui.tasks

import android.net.Uri
import android.provider.OpenableColumns
import com.drasabex.app.ui.MainActivity
import app.cloud.PreferencesManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun openUri(activity: MainActivity, uri: Uri, isCachedRef: Ref.BooleanRef) {
            var displayName: String? = null
            try {
                activity.contentResolver.query(
                    uri,
                    arrayOf(OpenableColumns.DISPLAY_NAME),
                    null,
                    null,
                    null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val nameIdx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (nameIdx >= 0) {
                            val name = cursor.getString(nameIdx)
                            if (!name.isNullOrBlank()) {
                                displayName = name
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
            // Query failures are swallowed, so this fallback also covers providers that reject the
            // query. A last segment of "docs/a.md" gives "a.md"; a segment without '/' is kept
            // whole.
            if (displayName == null) {
                val lastSegment = uri.lastPathSegment
                displayName = lastSegment?.substringAfterLast('/', lastSegment)
                    ?: "Unknown file"
            }
            // displayName is captured by the cursor lambda, so it cannot be smart-cast to non-null
            // and needs this second fallback.
            val resolvedName = displayName ?: "Unknown file"

            var finalUri = uri

            if (!isCachedRef.element && uri.scheme == "content") {
                val resolved = withContext(Dispatchers.IO) {
                    resolveContentUri(uri, activity, resolvedName)
                }
                // A null resolution keeps the original URI.
                if (resolved != null) finalUri = resolved
            }

            val pm = PreferencesManager(activity)
            withContext(Dispatchers.IO) {
                loadMedia(finalUri, pm, resolvedName)
            }

            // Posting to the drawer layout runs the open step on the main thread; the original URI
            // is passed along with the resolved one.
            activity.binding.drawerLayout.post {
                openResolvedMedia(activity, finalUri, resolvedName, uri)
            }
        }
