/*
 * Checks the update notice. If last_version_code is below the current code 8, a start posts
 * notification 1004 and stores 8, and the next start posts nothing. If the stored value is 0, the
 * start stores 8 without a notice. startAfterVersion seeds the preference, builds MainActivity and
 * polls the main looper until the stored code reads 8, then returns the stored value.
 */
package com.drasabex.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.drasabex.app.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The "updated" notice, posted once by the main screen's start after an update. */
@RunWith(RobolectricTestRunner.class)
public class UpdatedNoticeTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void frames() {
        // Frames are drawn only as the looper's clock advances, at a 16 ms frame delay.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /**
     * A negative argument leaves the stored value as it is, which is how a restart without an
     * update is modelled.
     */
    private int startAfterVersion(int lastVersionCode) throws InterruptedException {
        if (lastVersionCode >= 0) {
            context.getSharedPreferences("drasabex_preferences", 0).edit().putInt("last_version_code", lastVersionCode).commit();
        }
        Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        // Up to 100 rounds of idling and a 20 ms sleep, about two seconds of sleep in all; the
        // sleep lets background work finish and post back.
        for (int i = 0; i < 100 && context.getSharedPreferences("drasabex_preferences", 0).getInt("last_version_code", 0) != 8; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs anything posted last, after the stored code reached 8 or the rounds
        // ran out.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return context.getSharedPreferences("drasabex_preferences", 0).getInt("last_version_code", 0);
    }

    @Test
    public void startAfterAnUpdatePostsTheNoticeOnceAndStoresTheVersion() throws Exception {
        assertEquals(8, startAfterVersion(7));
        // Looks up the notification posted with id 1004; if there is none, the next line fails on
        // null.
        Notification notice = Shadows.shadowOf(notifications).getNotification(1004);
        assertEquals("DrasaBex updated to v1.5.7!", notice.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notice must open MainActivity.
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

        // The first start's notice is removed so that the count below sees only what the second
        // start posts.
        notifications.cancelAll();
        // -1 keeps the stored 8, so the app finds no version change.
        assertEquals(8, startAfterVersion(-1)); // the next start: nothing new
        assertEquals(0, Shadows.shadowOf(notifications).size());
    }

    @Test
    public void firstInstallStoresTheVersionWithoutANotice() throws Exception {
        // A stored 0 is the first-install case, which must store 8 and post no notice.
        assertEquals(8, startAfterVersion(0));
        assertTrue(Shadows.shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
