/*
 * Tests the starred files screen under Robolectric. Before each test, three entries are stored
 * through PreferencesManager: a local photo, a GitHub entry and local notes, in that order. Tests
 * open the screen from the drawer and read row names from laid-out view holders. Because the list
 * loads off the main thread, they poll while stepping the main looper. They cover newest-first
 * order and the list/grid toggle, the four sort orders and keeping them, the provider chips and
 * empty states, details and unstar from the row menu, and sharing through the FileProvider.
 */
package com.drasabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasabex.app.data.ViewMode;
import com.drasabex.app.ui.MainActivity;
import com.drasabex.app.ui.StarredFilesFragment;
import com.google.android.material.navigation.NavigationView;

import app.cloud.PreferencesManager;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The starred files screen, opened from the drawer, on files the test stars. */
@RunWith(RobolectricTestRunner.class)
public class StarredFilesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;
    private NavController nav;
    /**
     * Built on the activity and used both to store the starred entries and to read back what the
     * screen saved.
     */
    private PreferencesManager prefs;
    /**
     * The local files' Uris are kept so they can be matched against navigation arguments and the
     * details path.
     */
    private Uri notes;
    private Uri photo;

    @Before
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The activity is built first because PreferencesManager and the cache-dir file in the
        // share test need it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        nav = ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
        prefs = new PreferencesManager(activity);

        File md = tmp.newFile("notes.md");
        java.nio.file.Files.write(md.toPath(), "# Notes\n".getBytes());
        File png = tmp.newFile("Photo.png");
        // A real 4x4 PNG is written, so the photo is an actual image file on disk.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        notes = Uri.fromFile(md);
        photo = Uri.fromFile(png);
        // starred one after another: the photo first, then a GitHub file, then the notes (newest)
        star(photo, "Photo.png", "LOCAL");
        // The GitHub entry has only a Uri and a provider, and no file is written for it.
        star(Uri.parse("github://octo/docs/guide.md"), "guide.md", "GITHUB");
        star(notes, "notes.md", "LOCAL");
    }

    /**
     * Calls the suspending addStarredFile from Java through runBlocking, passing the continuation,
     * and blocks until it returns. Every entry gets size 10 and the same long value.
     */
    private void star(Uri uri, String name, String provider) throws InterruptedException {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> prefs.addStarredFile(uri, name, provider, 10, 1_700_000_000_000L, cont));
        // The pause keeps successive stars apart in time. The newest-first order checked later is
        // the reverse of the order of the star calls.
        Thread.sleep(5);
    }

    /**
     * Polls the condition for at most 10 seconds of wall time. Each round steps the main looper by
     * one 16 ms frame and then sleeps 5 ms of real time so background loading can move on. When
     * time runs out it throws AssertionError("timed out").
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            SystemClock.sleep(5);
        }
    }

    /** Opens the screen the way the user does: the drawer's "Starred Files" item. */
    private StarredFilesFragment openFromDrawer() {
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        // Triggers the drawer's Starred Files item through its menu, as the user's tap would, then
        // idles so the navigation happens.
        drawer.getMenu().performIdentifierAction(R.id.nav_starred_files, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.starredFilesFragment, nav.getCurrentDestination().getId());
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        host.getChildFragmentManager().executePendingTransactions();
        StarredFilesFragment fragment = (StarredFilesFragment) host.getChildFragmentManager().getFragments().get(0);
        // Waits for at least one row, so this helper cannot open a screen with nothing starred: it
        // would time out.
        await(() -> fragment.adapter.getItemCount() > 0);
        return fragment;
    }

    /** The file names the list shows, top to bottom (null while a row is not laid out yet). */
    private List<String> rows(StarredFilesFragment fragment) {
        // Idling 50 ms first lets pending frames lay out rows before they are read.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        RecyclerView list = fragment.recyclerView;
        List<String> names = new ArrayList<>();
        // A hidden list reads as no rows, so an empty state matches an expected empty list.
        if (list.getVisibility() != View.VISIBLE) return names;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Null means a row is not laid out yet, which never equals an expected list, so await
            // keeps polling.
            if (holder == null) return null;
            names.add(((TextView) holder.itemView.findViewById(R.id.tvFileName)).getText().toString());
        }
        return names;
    }

    /** Waits for the list to load (it is read off the main thread), then checks what it shows. */
    private void assertRows(StarredFilesFragment fragment, List<String> expected) {
        // If waiting times out, rows are read once more and compared with assertEquals, so the
        // failure shows the expected and actual names instead of "timed out".
        try {
            await(() -> expected.equals(rows(fragment)));
        } catch (AssertionError e) {
            assertEquals(expected, rows(fragment));
        }
    }

    private void sortBy(StarredFilesFragment fragment, String order) {
        assertTrue(fragment.getView().<com.google.android.material.appbar.MaterialToolbar>findViewById(R.id.toolbar)
                .getMenu().performIdentifierAction(R.id.action_sort, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The labels must be in the dialog's item order, because the label's index is the item
        // clicked. An unknown label gives index -1.
        String[] options = {"Name (A-Z)", "Name (Z-A)", "Date Added", "Provider"};
        int index = java.util.Arrays.asList(options).indexOf(order);
        Shadows.shadowOf(dialog.getListView()).performItemClick(index);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerShowsStarredFilesAndOpensThem() {
        StarredFilesFragment fragment = openFromDrawer();
        // newest starred first, each with its source and size
        assertRows(fragment, List.of("notes.md", "guide.md", "Photo.png"));
        List<String> texts = TestViews.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("Starred"));
        // The GitHub row's subtitle begins with the provider label, then owner, repo and path from
        // the github Uri.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("GitHub • octo/docs/guide.md")));

        // list / grid: the toggle shows the other mode and is kept
        fragment.getView().<com.google.android.material.appbar.MaterialToolbar>findViewById(R.id.toolbar)
                .getMenu().performIdentifierAction(R.id.action_toggle_view_mode, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(ViewMode.GRID, fragment.viewMode);
        assertTrue(fragment.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        // The mode is saved off the main thread, so the stored "GRID" is waited for.
        await(() -> "GRID".equals(prefs.getPrefs().getString("starred_view_mode", null)));
        assertRows(fragment, List.of("notes.md", "guide.md", "Photo.png"));

        // a tap on the photo opens it in the media viewer
        RecyclerView.ViewHolder photoRow = fragment.recyclerView.findViewHolderForAdapterPosition(2);
        photoRow.itemView.performClick();
        await(() -> nav.getCurrentDestination().getId() == R.id.mediaViewerFragment);
        // The viewer gets the starred Uri as its file_uri argument.
        assertEquals(photo.toString(), nav.getCurrentBackStackEntry().getArguments().getString("file_uri"));
    }

    @Test
    public void sortOrdersAreAppliedAndKept() {
        StarredFilesFragment fragment = openFromDrawer();
        sortBy(fragment, "Name (A-Z)");
        // guide, notes, Photo: comparing g < n < p means case is ignored. A plain comparison by
        // character would put "Photo.png" first, because uppercase letters sort before lowercase.
        assertRows(fragment, List.of("guide.md", "notes.md", "Photo.png"));
        // The chosen label itself is stored as the sort order.
        assertEquals("Name (A-Z)", prefs.getPrefs().getString("starred_sort_order", null));
        sortBy(fragment, "Name (Z-A)");
        assertRows(fragment, List.of("Photo.png", "notes.md", "guide.md"));
        sortBy(fragment, "Provider");
        // Only the first row is checked here: the single GITHUB entry comes ahead of the two LOCAL
        // ones, whose order this test leaves open.
        await(() -> rows(fragment) != null && "guide.md".equals(rows(fragment).get(0)));
        assertEquals("GITHUB", ((com.drasabex.app.data.StarredFileEntry) fragment.adapter.items.get(0)).getProvider());
        sortBy(fragment, "Date Added");
        // Date Added brings back the newest-first order.
        assertRows(fragment, List.of("notes.md", "guide.md", "Photo.png"));

        // the kept order is the one the screen starts with next time
        sortBy(fragment, "Name (A-Z)");
        // Leaving and reopening builds a new fragment, which must start with the stored order.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        StarredFilesFragment again = openFromDrawer();
        await(() -> "Name (A-Z)".equals(again.sortOrder));
        assertRows(again, List.of("guide.md", "notes.md", "Photo.png"));
    }

    @Test
    public void providerChipsFilterTheList() {
        StarredFilesFragment fragment = openFromDrawer();
        View root = fragment.getView();
        root.findViewById(R.id.chipStarredLocal).performClick();
        ShadowLooper.idleMainLooper();
        // The Local chip keeps both local files, still newest first.
        assertRows(fragment, List.of("notes.md", "Photo.png"));
        root.findViewById(R.id.chipStarredGithub).performClick();
        ShadowLooper.idleMainLooper();
        assertRows(fragment, List.of("guide.md"));

        // nothing starred from Dropbox: the empty state says so
        root.findViewById(R.id.chipStarredDropbox).performClick();
        ShadowLooper.idleMainLooper();
        // With nothing from Dropbox the list is hidden, so the rows read empty, and the empty
        // state shows the storage-type message.
        assertRows(fragment, List.of());
        assertEquals(View.VISIBLE, fragment.emptyState.getVisibility());
        assertEquals("No starred files for this storage type",
                ((TextView) root.findViewById(R.id.tvEmptyMessage)).getText().toString());

        // The All chip restores all three rows.
        root.findViewById(R.id.chipStarredAll).performClick();
        ShadowLooper.idleMainLooper();
        assertRows(fragment, List.of("notes.md", "guide.md", "Photo.png"));
    }

    @Test
    public void unstarRemovesTheRowAndTheStoredEntry() {
        StarredFilesFragment fragment = openFromDrawer();
        assertRows(fragment, List.of("notes.md", "guide.md", "Photo.png"));
        RecyclerView.ViewHolder notesRow = fragment.recyclerView.findViewHolderForAdapterPosition(0);
        // Details: name, provider, path
        notesRow.itemView.findViewById(R.id.btnOptions).performClick();
        PopupMenu details = ShadowPopupMenu.getLatestPopupMenu();
        // As the asserts show, menu item 4 opens a details dialog whose message begins with the
        // name, the provider label and the Uri's path. startsWith allows more lines after these.
        Shadows.shadowOf(details).getOnMenuItemClickListener().onMenuItemClick(details.getMenu().findItem(4));
        ShadowLooper.idleMainLooper();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("Name: notes.md\nProvider: Local Storage\nPath: " + notes.getPath()));
        // Dismissed before the row menu is opened again for unstar.
        ShadowDialog.getLatestDialog().dismiss();

        notesRow.itemView.findViewById(R.id.btnOptions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Remove from Starred", popup.getMenu().findItem(3).getTitle().toString());
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(3));
        // Unstarring goes through storage, so the test waits for the adapter to drop to two rows.
        await(() -> fragment.adapter.getItemCount() == 2);
        assertRows(fragment, List.of("guide.md", "Photo.png"));
        SharedPreferences stored = prefs.getPrefs();
        // The stored starred_files string no longer names notes.md but still names the photo. The
        // string is also the failure message.
        assertFalse(stored.getString("starred_files", ""), stored.getString("starred_files", "").contains("notes.md"));
        assertTrue(stored.getString("starred_files", "").contains("Photo.png"));

        // the last ones gone: the empty state
        for (int i = 0; i < 2; i++) {
            await(() -> fragment.recyclerView.findViewHolderForAdapterPosition(0) != null);
            fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnOptions).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(3));
            int left = 1 - i;
            await(() -> fragment.adapter.getItemCount() == left);
        }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, fragment.emptyState.getVisibility());
        assertTrue(TestViews.visibleTexts(activity).contains("No starred files yet"));
        // An empty result holds whether the key is stored as "" or removed, because "" is also the
        // default.
        assertEquals("", stored.getString("starred_files", ""));
    }

    @Test
    public void shareHandsTheFileToAnotherAppThroughTheFileProvider() throws Exception {
        // The file is written into the cache directory, so the FileProvider's "cache" path can
        // serve it. Starred after setup, it becomes the newest and top row.
        File shared = new File(activity.getCacheDir(), "share.md");
        java.nio.file.Files.write(shared.toPath(), "# Shared\n".getBytes());
        star(Uri.fromFile(shared), "share.md", "LOCAL");
        StarredFilesFragment fragment = openFromDrawer();
        assertRows(fragment, List.of("share.md", "notes.md", "guide.md", "Photo.png"));
        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnOptions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Share", popup.getMenu().findItem(2).getTitle().toString());
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(2));
        android.content.Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        // The share goes through a chooser that wraps the ACTION_SEND intent.
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_SEND, send.getAction());
        assertEquals("text/markdown", send.getType());
        Uri stream = send.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        // The stream is a FileProvider content Uri, and reading it through the content resolver
        // returns the file's own bytes.
        assertEquals("content://com.drasabex.app.fileprovider/cache/share.md", stream.toString());
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertEquals("# Shared\n", new String(in.readAllBytes()));
        }
    }
}
