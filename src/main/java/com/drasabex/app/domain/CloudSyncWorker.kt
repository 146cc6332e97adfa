package com.drasabex.app.domain

import android.content.Context
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.cloud.AuthFlow
import app.cloud.CacheWriteAction
import app.cloud.CachedFile
import app.cloud.CloudCache
import app.cloud.CloudSyncRunner
import app.cloud.DropboxHttpClient
import app.cloud.DropboxMetadataFetcher
import app.cloud.DropboxReadText
import app.cloud.DropboxTokenStore
import app.cloud.ListCachedFilesAction
import app.cloud.LoadCachedFileAction
import app.cloud.NetworkMonitor
import app.cloud.OneDriveDownloader2
import app.cloud.OneDriveMetadataLoader
import app.cloud.OneDriveTokenStore
import app.cloud.RepoLoader
import app.cloud.StarController
import app.notify.AppLogger
import app.notify.ExportNotifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * The WorkManager job of the cloud sync (CloudSyncScheduler: every six hours, or once from
 * "Sync now"). For each signed-in provider, the files it holds in the file cache (cloud_cache)
 * whose copy in the cloud changed since they were cached are fetched again.
 */
class CloudSyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * The job is handed to CloudSyncRunner, whose result is the job's result.
     */
    override suspend fun doWork(): Result = CloudSyncRunner(this).run()

    /** Dropbox's cached files; skipped (0, 0) while not signed in. Returns (updated, errors). */
    suspend fun syncDropbox(notifier: ExportNotifier, networkMonitor: NetworkMonitor): Pair<Int, Int> {
        val auth = AuthFlow(DropboxTokenStore(applicationContext))
        // A false result skips Dropbox with no network call and nothing counted.
        if (!auth.updateSignedIn()) {
            AppLogger.info("Dropbox not signed in, skipping sync")
            return 0 to 0
        }
        val client = DropboxHttpClient(auth, networkMonitor)
        // Cloud time and cachedAt are compared directly, so they must use the same unit. An equal
        // time counts as unchanged.
        return syncCachedFiles("dropbox", "Dropbox", notifier) { path, cachedAt ->
            if (DropboxMetadataFetcher(client, path).fetch().clientModified <= cachedAt) null
            else DropboxReadText(client, path).readText()
        }
    }

    /** OneDrive's cached files; skipped (0, 0) while not signed in. Returns (updated, errors). */
    suspend fun syncOneDrive(notifier: ExportNotifier, networkMonitor: NetworkMonitor): Pair<Int, Int> {
        val auth = StarController(OneDriveTokenStore(applicationContext))
        // A false result skips OneDrive with no network call and nothing counted.
        if (!auth.refreshStarred()) {
            AppLogger.info("OneDrive not signed in, skipping sync")
            return 0 to 0
        }
        val client = OneDriveDownloader2(auth, networkMonitor)
        // An equal time counts as unchanged, and only a later lastModified is fetched.
        return syncCachedFiles("onedrive", "OneDrive", notifier) { path, cachedAt ->
            if (OneDriveMetadataLoader(client, path).load().lastModified <= cachedAt) null
            else RepoLoader(client, path).load()
        }
    }

    /**
     * Each cached file of the provider (keys "<scheme>://file/<path>") is compared by its time in
     * the cloud with the time it was cached; a newer one is fetched and cached again. A refused
     * call (an HTTP status) counts as an error of that file, and an expired sign-in (401) ends
     * the provider's run with the "Sync Failed" notification; a call that could not be made at
     * all (no connection) is thrown, so that the job is retried.
     */
    private suspend fun syncCachedFiles(
        scheme: String,
        name: String,
        notifier: ExportNotifier,
        fetchIfChanged: suspend (path: String, cachedAt: Long) -> String?,
    ): Pair<Int, Int> {
        // This is built with the same arguments (50, 4) as the file browser's caches.
        val cache = CloudCache(applicationContext, 50, 4)
        // Listing and loading read the disk, so they run on the IO dispatcher.
        val keys = withContext(Dispatchers.IO, block<List<String>>(ListCachedFilesAction(cache, null)))
        var updated = 0
        var errors = 0
        for (key in keys) {
            val uri = Uri.parse(key)
            if (uri.scheme != scheme || uri.host == "folder") continue
            val path = uri.path ?: continue
            // An entry that cannot be loaded is skipped, not counted as an error.
            val cached = withContext(Dispatchers.IO, block<CachedFile?>(LoadCachedFileAction(cache, key, null))) ?: continue
            try {
                // null means the cloud copy is not newer, so nothing is written and nothing is
                // counted.
                val text = fetchIfChanged(path, cached.cachedAt) ?: continue
                withContext(Dispatchers.IO, block<Unit>(CacheWriteAction(text, cache, key, null)))
                updated++
            } catch (e: IOException) {
                // An IOException without a message is rethrown like a failed connection.
                val message = e.message ?: throw e
                // Only a message holding "error (", such as "error (404)", is a refused call.
                // Anything else ends the job by rethrowing.
                if (!message.contains("error (")) throw e
                AppLogger.w("$name sync of a cached file failed: $message")
                errors++
                if (message.contains("(401)")) {
                    notifier.showSyncFailed("$name sign-in expired")
                    break
                }
            }
        }
        // The result is (updated, errors). Skipped and unchanged files are in neither count.
        return updated to errors
    }

    companion object {
        /** The entry that the resume classes (CloudSyncContinuation) call; missing parts are made anew. */
        @JvmStatic
        suspend fun syncDropbox(worker: CloudSyncWorker, notifier: ExportNotifier?, networkMonitor: NetworkMonitor?) =
            worker.syncDropbox(notifier ?: ExportNotifier(worker.applicationContext), networkMonitor ?: NetworkMonitor(worker.applicationContext))

        /** The entry that the resume classes (SyncWorkerContinuation) call; missing parts are made anew. */
        @JvmStatic
        suspend fun syncOneDrive(worker: CloudSyncWorker, notifier: ExportNotifier?, networkMonitor: NetworkMonitor?) =
            worker.syncOneDrive(notifier ?: ExportNotifier(worker.applicationContext), networkMonitor ?: NetworkMonitor(worker.applicationContext))

        /** The cache's Java suspend blocks handed to withContext. */
        @Suppress("UNCHECKED_CAST")
        private fun <T> block(lambda: Any) = lambda as suspend CoroutineScope.() -> T
    }
}
