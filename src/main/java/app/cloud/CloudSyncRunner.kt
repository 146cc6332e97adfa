/*
 * Performs one background cloud sync pass for the worker. It checks connectivity, then syncs
 * Dropbox, OneDrive or both according to the provider input, and adds up their updated and error
 * counts. It ends by showing a notification that depends on those counts. Being offline, or any
 * thrown exception, ends in a retry, and the run fails once the attempt count reaches 3.
 */
package app.cloud

import androidx.work.ListenableWorker.Result
import app.notify.AppLogger
import app.notify.ExportNotifier
import com.drasabex.app.domain.CloudSyncWorker

/**
 * Runs a background Dropbox/OneDrive sync for [CloudSyncWorker].
 */
internal class CloudSyncRunner(
    private val worker: CloudSyncWorker,
) {
    suspend fun run(): Result {
        return try {
            AppLogger.info("Starting Cloud sync...")
            val notifier = ExportNotifier(worker.applicationContext)
            val networkMonitor = NetworkMonitor(worker.applicationContext)
            // Defaults to false when absent; it only decides whether an up-to-date notice appears
            // when nothing changed.
            val isManualSync = worker.inputData.getBoolean("is_manual_sync", false)
            // A missing provider runs both blocks below; any other unmatched value runs neither.
            val provider = worker.inputData.getString("provider")

            if (!networkMonitor.isOnline()) {
                AppLogger.w("No network connection, sync will retry later")
                return Result.retry()
            }

            var totalUpdated = 0
            var totalErrors = 0

            if (provider == null || provider == "dropbox") {
                val (updated, errors) = worker.syncDropbox(notifier, networkMonitor)
                // Plain assignment works because Dropbox is the first contributor and OneDrive
                // adds to it, e.g. 3 plus 2 updated gives 5.
                totalUpdated = updated
                totalErrors = errors
            }

            if (provider == null || provider == "onedrive") {
                val (updated, errors) = worker.syncOneDrive(notifier, networkMonitor)
                totalUpdated += updated
                totalErrors += errors
            }

            val safeSummary = "Cloud sync complete: $totalUpdated files updated, $totalErrors errors"
                .replace(Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}"), "[EMAIL]")
                .replace(Regex("/storage/emulated/\\d+/[^/]+"), "/storage/emulated/[USER]")
                .replace(Regex("/data/user/\\d+"), "/data/user/[USER]")

            // An automatic sync that updated nothing shows no notification.
            if (totalUpdated > 0) {
                notifier.showSyncComplete(totalUpdated)
            } else if (isManualSync) {
                notifier.showSyncUpToDate()
            }

            Result.success()
        } catch (e: Exception) {
            AppLogger.e("Cloud sync worker failed", e)
            // runAttemptCount starts at 0, so attempts 0 to 2 retry and the fourth failing run
            // returns failure.
            if (worker.runAttemptCount < 3) Result.retry() else Result.failure()
        }
    }
}
