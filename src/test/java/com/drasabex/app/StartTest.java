/*
 * Checks app start-up under Robolectric. On first run the splash stays up until Get Started, which
 * records the run and opens MainActivity. Later starts, and VIEW intents with data, go straight on
 * to MainActivity. It also checks that back closes an open drawer first, that the all-files-access
 * dialog opens the matching system settings, and that the application's onCreate maps the saved
 * theme to a night mode.
 */
package com.drasabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.core.app.ApplicationProvider;

import com.drasabex.app.ui.MainActivity;
import com.drasabex.app.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The app's start, from the launcher activity that the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void frames() {
        // Frames come every 16 ms of the looper's clock, so the splash's endless animations let it go idle.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /**
     * The package manager's launch intent for this package, so the splash is started just as the
     * launcher would start it.
     */
    private Intent launcher() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    @Test
    public void firstStartShowsSplashAndGetStartedOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        // Three seconds of looper time pass without the splash finishing, so on first run it waits
        // for the button.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(splash.isFinishing());
        assertEquals("v1.5.7", ((android.widget.TextView) splash.findViewById(R.id.tvVersion)).getText().toString());

        splash.findViewById(R.id.btnGetStarted).performClick();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The flag defaults to true, so reading false proves Get Started wrote it.
        assertFalse(context.getSharedPreferences("app_prefs", 0).getBoolean("is_first_run", true));

        // MainActivity is built from the exact intent the splash started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.bottom_navigation));
        assertNotNull(main.findViewById(R.id.drawer_layout));
    }

    @Test
    public void backClosesTheOpenDrawerBeforeLeaving() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        androidx.drawerlayout.widget.DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, so it is fully open before back is pressed.
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        main.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(drawer.isDrawerOpen(androidx.core.view.GravityCompat.START));
        // Back only closed the drawer and did not finish the activity.
        assertFalse(main.isFinishing());
    }

    @Test
    public void openSettingsInTheAllFilesAccessDialogStartsItsSettings() {
        // The device's shared storage (Robolectric has none), without all-files access for the app
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated/0");
        // MODE_ERRORED for MANAGE_EXTERNAL_STORAGE leaves the app without all-files access.
        context.getSystemService(android.app.AppOpsManager.class).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), context.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start-up permission request answered: the dialog asks for all-files access
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(main).getLastRequestedPermission();
        // A new int array is all zeros, which is PERMISSION_GRANTED for every requested
        // permission.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Clears the earlier starts, so the next started activity is the one the dialog's button
        // launches.
        Shadows.shadowOf(main).clearNextStartedActivities();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent settings = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // The settings screen is aimed at this app through a package: Uri.
        assertEquals(Uri.parse("package:" + context.getPackageName()), settings.getData());
    }

    @Test
    public void laterStartGoesStraightToMain() {
        // commit() writes the flag before the splash is built and reads it.
        context.getSharedPreferences("app_prefs", 0).edit().putBoolean("is_first_run", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewIntentWithDataSkipsSplashAndIsHandedOn() {
        Uri file = Uri.parse("content://files/notes.md");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, file)).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(file, next.getData());
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void savedThemeSetsNightModeAndUnknownFallsBackToSystem() {
        DrasaBexApplication app = (DrasaBexApplication) context;
        // Each case pairs a stored theme name with the expected night mode as a string. "PURPLE"
        // is a name the app does not know.
        String[][] cases = {{"DARK", "" + AppCompatDelegate.MODE_NIGHT_YES}, {"LIGHT", "" + AppCompatDelegate.MODE_NIGHT_NO},
                {"PURPLE", "" + AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM}};
        for (String[] c : cases) {
            context.getSharedPreferences("drasabex_preferences", 0).edit().putString("theme", c[0]).commit();
            // onCreate runs again after each write, so each case reads its own stored theme.
            app.onCreate();
            // The theme name is the failure message, so a failing case names itself.
            assertEquals(c[0], Integer.parseInt(c[1]), AppCompatDelegate.getDefaultNightMode());
        }
    }
}
