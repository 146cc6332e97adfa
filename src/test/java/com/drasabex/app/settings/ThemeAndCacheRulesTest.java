/*
 * Checks two settings rules under Robolectric. A registered ThemePreferenceListener sets
 * AppCompat's default night mode from the "theme" value as each change is committed, and
 * DrasaBexApplication.onCreate restores that mode from the stored value. CacheCleaner empties four
 * named cache folders but keeps the folders themselves and leaves the others alone.
 */
package com.drasabex.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.core.app.ApplicationProvider;

import com.drasabex.app.DrasaBexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.ui.tasks.CacheCleaner;
import app.ui.tasks.ThemePreferenceListener;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The rules the settings' theme row and "clear all cache" rest on. */
@RunWith(RobolectricTestRunner.class)
public class ThemeAndCacheRulesTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void themeChangeIsAppliedAtOnceAndAgainAtTheNextStart() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences("drasabex_preferences", 0);
        prefs.registerOnSharedPreferenceChangeListener(new ThemePreferenceListener());

        prefs.edit().putString("theme", "DARK").commit();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        prefs.edit().putString("font_family", "serif").commit(); // other keys leave the theme alone
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        prefs.edit().putString("theme", "LIGHT").commit();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        // Resetting to follow-system first means the next assertion passes only if onCreate
        // restores LIGHT from the stored preference.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ((DrasaBexApplication) context).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        // SEPIA has no night mode of its own, and the expected result for it is follow-system.
        prefs.edit().putString("theme", "SEPIA").commit();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    /**
     * Creates the folder under the cache directory, nested paths included, and writes a 64-byte
     * file of zeros into it.
     */
    private File write(String dir, String name) throws IOException {
        File folder = new File(context.getCacheDir(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        return file;
    }

    @Test
    public void clearingEmptiesTheFourCacheFoldersAndKeepsThemAndOtherFolders() throws Exception {
        String[] cleared = {"image_cache", "thumbnails_v5", "cloud_cache", "media_cache"};
        for (String dir : cleared) write(dir, "a.bin");
        // A nested subfolder shows that clearing reaches below the top level.
        write("media_cache/github", "nested.png");
        File kept = write("export_thumbnails", "x.webp");

        // CacheCleaner is run as the coroutine body; runBlocking returns once it has finished.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new CacheCleaner(context, null));

        for (String dir : cleared) {
            File folder = new File(context.getCacheDir(), dir);
            assertTrue(dir, folder.isDirectory());
            // list() counts subfolders too, so media_cache passes only if its github subfolder is
            // gone as well.
            assertEquals(dir, 0, folder.list().length);
        }
        // export_thumbnails sits next to the cleared folders and must survive.
        assertTrue(kept.exists());
    }
}
