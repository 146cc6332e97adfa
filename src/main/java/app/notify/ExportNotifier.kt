/*
 * Posts status notifications for document exports and cloud sync on one channel that is created
 * when the notifier is constructed. Each show method builds a NotificationCompat notification and
 * posts it under a fixed id. Export progress, failure and success share id 1001, so each one
 * replaces the previous export notice. Sync complete uses 1002, sync failed 1003 and up-to-date
 * 1005. A SecurityException from a missing notification permission is logged instead of thrown.
 */
package app.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.drasabex.app.R

class ExportNotifier(
	private val context: Context
) {
	private val channelId = "drasabex_export_channel"

	/**
	 * This runs on every construction. Creating a channel whose id already exists only updates its
	 * name and description and keeps the importance the user chose.
	 */
	init {
		val name = "Document Exports"
		val descriptionText = "Notifications for exported PDFs, Images, and HTML files"
		val importance = NotificationManager.IMPORTANCE_DEFAULT
		val channel = NotificationChannel(channelId, name, importance).apply {
			description = descriptionText
		}
		val notificationManager: NotificationManager =
			context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		notificationManager.createNotificationChannel(channel)
	}

	fun showExportFailed(title: String, format: String) {
		// Auto-cancel removes the notice when it is tapped. Id 1001 replaces any ongoing progress
		// notice, which ends the spinner.
		val builder = NotificationCompat.Builder(context, channelId)
			.setSmallIcon(R.drawable.ic_notification_export)
			.setContentTitle("Export Failed")
			.setContentText("Could not save $title as $format")
			.setPriority(NotificationCompat.PRIORITY_DEFAULT)
			.setOngoing(false)
			.setAutoCancel(true)

		try {
			with(NotificationManagerCompat.from(context)) {
				notify(1001, builder.build())
			}
		} catch (e: SecurityException) {
			AppLogger.log("Notification permission not granted", e)
		}
	}

	/**
	 * The notice is ongoing with an indeterminate bar (max 0, progress 0). It stays until a
	 * success or failure notice replaces it under the same id.
	 */
	fun showExportProgress(title: String, format: String) {
		val builder = NotificationCompat.Builder(context, channelId)
			.setSmallIcon(R.drawable.ic_notification_export)
			.setContentTitle("Exporting $title")
			.setContentText("Saving as $format...")
			.setPriority(NotificationCompat.PRIORITY_LOW)
			.setOngoing(true)
			.setProgress(0, 0, true)

		try {
			with(NotificationManagerCompat.from(context)) {
				notify(1001, builder.build())
			}
		} catch (e: SecurityException) {
			AppLogger.log("Notification permission not granted", e)
		}
	}

	/**
	 * Tapping the notice opens the file in any app that can view this MIME type, with read access
	 * to the URI granted.
	 */
	fun showExportSuccess(fileUri: Uri, title: String, mimeType: String) {
		val intent = Intent(Intent.ACTION_VIEW).apply {
			setDataAndType(fileUri, mimeType)
			flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
		}
		// Newer Android releases require FLAG_IMMUTABLE. FLAG_UPDATE_CURRENT refreshes an existing
		// matching PendingIntent instead of keeping stale contents.
		val pendingIntent: PendingIntent = PendingIntent.getActivity(
			context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
		)

		val builder = NotificationCompat.Builder(context, channelId)
			.setSmallIcon(R.drawable.ic_notification_export)
			.setContentTitle("Export Successful")
			.setContentText("$title saved. Tap to view.")
			.setPriority(NotificationCompat.PRIORITY_DEFAULT)
			.setOngoing(false)
			.setAutoCancel(true)
			.setContentIntent(pendingIntent)

		try {
			with(NotificationManagerCompat.from(context)) {
				notify(1001, builder.build())
			}
		} catch (e: SecurityException) {
			AppLogger.log("Notification permission not granted", e)
		}
	}

	/**
	 * Id 1003 keeps this notice separate from export and sync-complete notices.
	 */
	fun showSyncFailed(message: String) {
		val builder = NotificationCompat.Builder(context, channelId)
			.setSmallIcon(R.drawable.ic_notification_export)
			.setContentTitle("Sync Failed")
			.setContentText("$message. Tap to sign in again.")
			.setPriority(NotificationCompat.PRIORITY_DEFAULT)
			.setOngoing(false)
			.setAutoCancel(true)

		try {
			with(NotificationManagerCompat.from(context)) {
				notify(1003, builder.build())
			}
		} catch (e: SecurityException) {
			AppLogger.log("Notification permission not granted", e)
		}
	}

	/**
	 * The count is shown exactly as given, so zero reads "0 file(s) synced successfully."
	 */
	fun showSyncComplete(count: Int) {
		val builder = NotificationCompat.Builder(context, channelId)
			.setSmallIcon(R.drawable.ic_notification_export)
			.setContentTitle("Cloud Sync Complete")
			.setContentText("$count file(s) synced successfully.")
			.setPriority(NotificationCompat.PRIORITY_DEFAULT)
			.setOngoing(false)
			.setAutoCancel(true)

		try {
			with(NotificationManagerCompat.from(context)) {
				notify(1002, builder.build())
			}
		} catch (e: SecurityException) {
			AppLogger.log("Notification permission not granted", e)
		}
	}

	/**
	 * Id 1005 differs from 1002, so this notice and a sync-complete notice can both be visible at
	 * once.
	 */
	fun showSyncUpToDate() {
		val builder = NotificationCompat.Builder(context, channelId)
			.setSmallIcon(R.drawable.ic_notification_export)
			.setContentTitle("Cloud Sync Complete")
			.setContentText("All files are up to date.")
			.setPriority(NotificationCompat.PRIORITY_DEFAULT)
			.setOngoing(false)
			.setAutoCancel(true)

		try {
			with(NotificationManagerCompat.from(context)) {
				notify(1005, builder.build())
			}
		} catch (e: SecurityException) {
			AppLogger.log("Notification permission not granted", e)
		}
	}
}
