/*
 * Checks CloudSyncWorker and its scheduling against the OAuthTestBase server, with WorkManager in
 * test mode on a synchronous executor and its TestDriver releasing constraints and period delays.
 * Each test signs in, then pairs a cached copy (stored through CloudCache and backdated by file
 * time) with a remote copy (written under tmp's dropbox folder and backdated the same way). A file
 * is expected to be refetched only when its remote time is later than its cache time. Results are
 * read back from the cache and from the notifications the worker posts, keyed by id: 1002 for a
 * sync summary, 1003 for an expired sign-in and 1005 for a manual run with nothing new.
 */
package com.drasabex.app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestDriver;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.drasabex.app.domain.CloudSyncWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import app.cloud.AuthFlow;
import app.cloud.CachedFile;
import app.cloud.CloudCache;
import app.cloud.CloudSyncScheduler;
import app.cloud.DropboxTokenExchange;
import app.cloud.DropboxTokenStore;
import app.cloud.OneDriveTokenStore;
import app.cloud.StarController;
import kotlin.coroutines.Continuation;

/** The periodic sync scheduled at the start and "Sync now" refresh a signed-in provider's cached files. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest extends OAuthTestBase {
    private static final String NOTES = "dropbox://file/Notes/notes.md";
    private static final String TODO = "dropbox://file/todo.md";

    @Before
    public void workManager() {
        // The synchronous executor runs work on the calling thread; enqueued work still stays
        // ENQUEUED until the TestDriver marks its constraints, and for periodic work its period
        // delay, as met.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /**
     * createViewIntent yields the browser intent for the authorize URL; standIn.browse follows it
     * and returns the redirect, whose code query parameter DropboxTokenExchange swaps for tokens.
     */
    private void signInToDropbox() throws Exception {
        AuthFlow auth = new AuthFlow(new DropboxTokenStore(context));
        Intent browser = run((scope, cont) -> auth.createViewIntent((Continuation) cont));
        String code = Uri.parse(standIn.browse(browser.getData().toString())).getQueryParameter("code");
        run((scope, cont) -> new DropboxTokenExchange(auth, code).invoke((Continuation) cont));
    }

    /** A file the app cached (opened earlier), its copy cached at the given time. */
    private void cached(String key, String text, long at) throws Exception {
        run((scope, cont) -> new CloudCache(context, 50, 4).store(key, text, (Continuation) cont));
        cachedAt(key, at);
    }

    private void cachedAt(String key, long at) throws Exception {
        assertTrue(new File(context.getCacheDir(), "cloud_cache/" + URLEncoder.encode(key, "UTF-8") + ".gz").setLastModified(at));
    }

    private String cachedText(String key) throws Exception {
        CachedFile f = run((scope, cont) -> new CloudCache(context, 50, 4).load(key, (Continuation) cont));
        return f.content;
    }

    /** The cloud's copy, changed at the given time. */
    private void remote(String path, String text, long at) throws Exception {
        // The tests treat files under tmp's dropbox folder as the account's files; the file's time
        // is the remote change time.
        file("dropbox/" + path, text);
        assertTrue(new File(tmp.getRoot(), "dropbox/" + path).setLastModified(at));
    }

    private String notification(int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = Shadows.shadowOf(nm).getNotification(id);
        // Gives "title: text" of the posted notification with that id, or null when none is
        // showing.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** Lets a one-time sync run (its network is there) and waits for its end. */
    private WorkInfo runToEnd(TestDriver driver, UUID id) throws Exception {
        // A one-time sync only runs once its constraints are marked met; the wait then polls its
        // WorkInfo until the state is SUCCEEDED, FAILED or CANCELLED, turning future errors into
        // test failures.
        driver.setAllConstraintsMet(id);
        WorkManager wm = WorkManager.getInstance(context);
        WorkInfo[] info = new WorkInfo[1];
        waitFor(() -> {
            try {
                info[0] = wm.getWorkInfoById(id).get();
                return info[0].getState().isFinished();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return info[0];
    }

    @Test
    public void periodicSyncFromTheStartAndSyncNowRefreshChangedCachedFiles() throws Exception {
        long now = System.currentTimeMillis();
        signInToDropbox();
        remote("Notes/notes.md", "# Notes, edited in Dropbox", now - 600_000);
        cached(NOTES, "# Notes", now - 3_600_000);
        remote("todo.md", "# Todo", now - 7_200_000);
        cached(TODO, "# Todo", now - 60_000);

        // The start schedules the periodic sync: every six hours, on a network, battery not low.
        org.robolectric.android.controller.ActivityController<com.drasabex.app.ui.MainActivity> main = startMain();
        WorkManager wm = WorkManager.getInstance(context);
        List<WorkInfo> periodic = wm.getWorkInfosForUniqueWork("cloud_sync_worker").get();
        assertEquals(1, periodic.size());
        assertEquals(WorkInfo.State.ENQUEUED, periodic.get(0).getState());
        assertTrue(periodic.get(0).getTags().contains("cloud_sync"));
        // Six hours is 6 × 3,600,000 = 21,600,000 ms.
        assertEquals(6 * 3_600_000L, periodic.get(0).getPeriodicityInfo().getRepeatIntervalMillis());

        // Its run fetches the file changed in Dropbox since it was cached, and only that one.
        standIn.requests.clear();
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(context);
        // A periodic run needs both its constraints and its period delay marked met before the
        // driver starts it.
        driver.setAllConstraintsMet(periodic.get(0).getId());
        driver.setPeriodDelayMet(periodic.get(0).getId());
        waitFor(() -> notification(1002) != null);
        assertEquals("Cloud Sync Complete: 1 file(s) synced successfully.", notification(1002));
        assertEquals("# Notes, edited in Dropbox", cachedText(NOTES));
        assertEquals("# Todo", cachedText(TODO));
        // OneDrive is not signed in: it is skipped, Graph is never asked.
        for (String r : standIn.requests) assertTrue(r, !r.contains("/v1.0/"));

        // Settings' "Sync now" for Dropbox: a one-time sync of the file changed since.
        cachedAt(TODO, System.currentTimeMillis() - 120_000);
        remote("todo.md", "# Todo\n- sync", System.currentTimeMillis() - 60_000);
        main.get().binding.navigationView.getMenu().performIdentifierAction(com.drasabex.app.R.id.nav_settings, 0);
        waitFor(() -> settings(main.get()) != null);
        settings(main.get()).findPreference("dropbox_sync_now").performClick();
        UUID[] sync = new UUID[1];
        // manualSync throws until the click has enqueued the one-time work, so the wait retries it
        // until an id comes back.
        waitFor(() -> { try { sync[0] = manualSync(wm); return true; } catch (Throwable e) { return false; } });
        assertEquals(WorkInfo.State.SUCCEEDED, runToEnd(driver, sync[0]).getState());
        assertEquals("# Todo\n- sync", cachedText(TODO));

        // Nothing changed since: a manual run says so.
        new CloudSyncScheduler(context).enqueueManualSync("dropbox");
        assertEquals(WorkInfo.State.SUCCEEDED, runToEnd(driver, manualSync(wm)).getState());
        assertEquals("Cloud Sync Complete: All files are up to date.", notification(1005));
    }

    /**
     * The manual run is the cloud_sync-tagged work with no periodicity info that is still
     * ENQUEUED; the periodic entry and finished one-time runs are skipped.
     */
    private static UUID manualSync(WorkManager wm) throws Exception {
        for (WorkInfo w : wm.getWorkInfosByTag("cloud_sync").get()) {
            if (w.getPeriodicityInfo() == null && w.getState() == WorkInfo.State.ENQUEUED) return w.getId();
        }
        throw new AssertionError("no manual sync enqueued");
    }

    /**
     * Builds the worker directly, outside WorkManager, as a manual Dropbox sync with a chosen run
     * attempt count, so the retry cutoff can be hit without waiting through backoff.
     */
    private ListenableWorker.Result work(int attempt) throws Exception {
        CloudSyncWorker worker = TestListenableWorkerBuilder.from(context, CloudSyncWorker.class)
                .setInputData(new Data.Builder().putBoolean("is_manual_sync", true).putString("provider", "dropbox").build())
                .setRunAttemptCount(attempt)
                .build();
        return worker.startWork().get();
    }

    @Test
    public void syncOfAllProvidersCoversEachSignedInOne() throws Exception {
        long now = System.currentTimeMillis();
        signInToDropbox();
        // OneDrive signs in the same browser-and-code way, through StarController's
        // buildOpenIntent and exchangeToken.
        StarController oneDrive = new StarController(new OneDriveTokenStore(context));
        Intent browser = run((scope, cont) -> oneDrive.buildOpenIntent((Continuation) cont));
        String code = Uri.parse(standIn.browse(browser.getData().toString())).getQueryParameter("code");
        run((scope, cont) -> oneDrive.exchangeToken(code, (Continuation) cont));
        remote("a.md", "# A, edited", now);
        cached("dropbox://file/a.md", "# A", now - 3_600_000);
        file("onedrive/My Notes/b.md", "# B, edited");
        assertTrue(new File(tmp.getRoot(), "onedrive/My Notes/b.md").setLastModified(now));
        cached("onedrive://file/My Notes/b.md", "# B", now - 3_600_000);

        // No provider named (the sync of all): Dropbox's and OneDrive's files both come in.
        CloudSyncWorker worker = TestListenableWorkerBuilder.from(context, CloudSyncWorker.class).build();
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get());
        assertEquals("# A, edited", cachedText("dropbox://file/a.md"));
        assertEquals("# B, edited", cachedText("onedrive://file/My Notes/b.md"));
        assertEquals("Cloud Sync Complete: 2 file(s) synced successfully.", notification(1002));
    }

    @Test
    public void failedCallsRetryThenFailOrReportTheSignIn() throws Exception {
        long now = System.currentTimeMillis();
        signInToDropbox();
        remote("notes.md", "# Edited", now);
        cached("dropbox://file/notes.md", "# Old", now - 3_600_000);

        // Dropbox's API cannot be reached: retried, and after three attempts a failure.
        String api = "drasabex.service.api.dropboxapi.com";
        // The API address comes from this system property; its old value is kept so the finally
        // block can restore it for later calls.
        String served = System.getProperty(api);
        int closed;
        // Binding port 0 takes a free loopback port and try-with-resources closes it at once, so
        // the address below refuses connections.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        System.setProperty(api, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closed);
        try {
            // Attempt 0 ends in retry and attempt 3 in failure, so a run count of 3 is past the
            // retry limit.
            assertEquals(ListenableWorker.Result.retry(), work(0));
            assertEquals(ListenableWorker.Result.failure(), work(3));
        } finally {
            System.setProperty(api, served);
        }
        assertEquals("# Old", cachedText("dropbox://file/notes.md"));

        // The token is refused (401): the run ends and the user is asked to sign in again.
        standIn.expireAccessTokens();
        // A refused token gives success, not retry, since retrying cannot help; the 1003 notice
        // asks for a new sign-in, no 1002 summary appears and the cached copy stays old.
        assertEquals(ListenableWorker.Result.success(), work(0));
        assertEquals("Sync Failed: Dropbox sign-in expired. Tap to sign in again.", notification(1003));
        assertNull(notification(1002));
        assertEquals("# Old", cachedText("dropbox://file/notes.md"));
    }
}
