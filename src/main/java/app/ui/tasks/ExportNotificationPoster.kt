/*
 * Reads the stored version code on the IO dispatcher. When that code is between 1 and 7, it
 * creates a notification channel and posts a one-off update notice. It then stores 8, also on the
 * IO dispatcher, so the new code is saved only after the notice was attempted.
 */
package app.ui.tasks

import com.drasabex.app.R

/**
 * Posts an update notice after an upgrade and stores the current version code.
 */
class ExportNotificationPoster(
    private val preferences: app.cloud.PreferencesManager,
    private val activity: com.drasabex.app.ui.MainActivity
) {

    suspend fun run() {
        @Suppress("UNCHECKED_CAST")
        val lastVersionCode = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO,
            app.cloud.LastVersionCodeQuery(preferences, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Int)
        // Only users coming from an older installed version get the notice
        if (8 > lastVersionCode && lastVersionCode > 0) {
            val ctx = activity.applicationContext
            val channelId = "drasabex_export_channel"

            // Creating a channel whose id already exists does not add a second channel, so this
            // call can repeat on every qualifying run.
            val channel = android.app.NotificationChannel(
                channelId,
                "Document Exports",
                android.app.NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Notifications for exported PDFs, Images, and HTML files"
            }
            val notificationManager =
                ctx.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            notificationManager.createNotificationChannel(channel)

            // NEW_TASK together with CLEAR_TASK makes a tap clear the app's existing task and
            // start MainActivity as its new root.
            val clickIntent = android.content.Intent(ctx, com.drasabex.app.ui.MainActivity::class.java).apply {
                flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
            }

            val pendingClickIntent = android.app.PendingIntent.getActivity(
                ctx,
                0,
                clickIntent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
            )

            val builder = androidx.core.app.NotificationCompat.Builder(ctx, channelId)
                .setSmallIcon(R.drawable.ic_notification_export)
                .setContentTitle("DrasaBex updated to v1.5.7!")
                .setContentText("Tap to see the new Bug Reporting and Notification features.")
                .setPriority(androidx.core.app.NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(pendingClickIntent)

            // Posting can throw SecurityException when the notification permission is missing; the
            // error is logged and run() goes on to save the version code.
            try {
                androidx.core.app.NotificationManagerCompat.from(ctx).notify(1004, builder.build())
            } catch (e: SecurityException) {
                app.notify.AppLogger.logError("Notification permission not granted", e)
            }
        }

        // A stored 7 posts the notice and then saves 8. On the next run, the stored 8 skips both
        // steps. A stored 0 saves 8 without any notice.
        if (8 != lastVersionCode) {
            @Suppress("UNCHECKED_CAST")
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO,
                app.cloud.SaveLastVersionCodeAction(preferences, 8, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
        }
    }
}
