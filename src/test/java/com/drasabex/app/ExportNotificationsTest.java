/*
 * Checks the notifications ExportNotifier posts through the system NotificationManager, read back
 * through Robolectric's shadow of that manager. Constructing a notifier creates the export
 * channel. Progress, success and failure all post under id 1001, so each later call replaces the
 * one before and only one notification remains. A tap on the success notification views the
 * exported file with read permission granted. A second notifier adds no second channel.
 */
package com.drasabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import app.notify.ExportNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

/** The export notifications, as the document viewer's export jobs post them. */
@RunWith(RobolectricTestRunner.class)
public class ExportNotificationsTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);
    /**
     * The shadow of the same manager, used to read posted notifications by id and to count them.
     */
    private final ShadowNotificationManager shadow = Shadows.shadowOf(manager);

    @Test
    public void progressThenSuccessOpensTheFile() {
        ExportNotifier notifier = new ExportNotifier(context);
        // The channel must exist right after construction, before anything is posted.
        NotificationChannel channel = manager.getNotificationChannel("drasabex_export_channel");
        assertEquals("Document Exports", channel.getName().toString());

        notifier.showExportProgress("Notes.md", "PDF");
        Notification progress = shadow.getNotification(1001);
        assertEquals("Exporting Notes.md", progress.extras.getString(Notification.EXTRA_TITLE));
        // Progress is ongoing and indeterminate, so the user cannot swipe it away and no
        // percentage is shown.
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(progress.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        assertEquals(R.drawable.ic_notification_export, progress.getSmallIcon().getResId());

        Uri file = Uri.parse("content://media/external/downloads/7");
        notifier.showExportSuccess(file, "Notes.md", "text/html");
        // Still one notification: success reuses id 1001 and replaces the progress one.
        assertEquals(1, shadow.size());
        Notification done = shadow.getNotification(1001);
        assertEquals("Export Successful", done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Notes.md saved. Tap to view.", done.extras.getString(Notification.EXTRA_TEXT));
        assertFalse((done.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The PendingIntent's saved intent is what a tap starts. It must view the given content
        // URI with the given MIME type and grant read access to the app that opens it.
        Intent open = Shadows.shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(file, open.getData());
        assertEquals("text/html", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aFailedExportReplacesItsProgressWithTheFailure() {
        ExportNotifier notifier = new ExportNotifier(context);
        notifier.showExportProgress("Notes.md", "HTML");
        notifier.showExportFailed("Notes.md", "HTML");
        assertEquals(1, shadow.size());
        Notification failed = shadow.getNotification(1001);
        assertEquals("Export Failed", failed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Could not save Notes.md as HTML", failed.extras.getString(Notification.EXTRA_TEXT));
        // The failure notification, unlike the progress one, removes itself when tapped.
        assertTrue((failed.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // a second notifier reuses the one channel
        new ExportNotifier(context);
        assertEquals(1, manager.getNotificationChannels().size());
    }
}
