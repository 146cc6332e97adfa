/*
 * Drives the file browser inside MainActivity under Robolectric, from the first folder pick to
 * opening files, search, sorting, recent files, row actions, storage providers, permissions and
 * the first-run tours. Most tests call start() to build the activity and take its
 * FileBrowserFragment, then startAndPickFolder() to answer the folder picker with treeUri(), and
 * then act on views and check rows, dialogs, navigation and saved preferences. Listing, sizes and
 * saves finish later, so checks go through waitFor, which idles the main looper and polls a
 * condition. rowNames and row lay out the RecyclerView at a fixed size before reading it, and
 * setUp's files and flags are what every test's expected names, sizes and orders rest on.
 */
package com.drasabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavAction;
import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.drasabex.app.host.PdfRendererStandIn;
import com.drasabex.app.ui.FileBrowserFragment;
import com.drasabex.app.ui.MainActivity;
import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The file browser as MainActivity hosts it, on a folder of files served through the
 * storage access framework (FolderDocumentsProvider stands in for the system picker's storage app).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PdfRendererStandIn.class, PdfRendererStandIn.Page.class})
public class FileBrowserTest {
    // JUnit creates a fresh directory for each test and deletes it afterwards, so files written or
    // renamed by one test do not reach the next.
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    // The application context reads the same preference files the activity and browser write, and
    // it reaches the content resolver and string resources used in the checks.
    private final Context context = ApplicationProvider.getApplicationContext();
    // The folder handed to FolderDocumentsProvider in setUp. write() resolves names under it, and
    // the tests check renames and deletes directly on disk here.
    private File folder;
    // Reassigned by start(), so a test that calls start() twice sees only the latest activity.
    private MainActivity activity;
    // Taken from the nav host's primary fragment in start(). After navigating away and back, tests
    // fetch it again instead of reusing this reference.
    private FileBrowserFragment browser;

    @Before
    public void setUp() throws IOException {
        // With the choreographer paused and a 16 ms frame delay, frames advance only while the
        // looper is idled, so each 50 ms idle in waitFor runs about three frames.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The folder name matters: inside "sub" the ".." row is named after this folder, which is
        // why tests expect "docs" there.
        folder = tmp.newFolder("docs");
        write("notes.md", "# Notes\n\nSome text");
        // zeta.md has the longest text of the top-level files, so with sort by size it comes right
        // after the folder row.
        write("zeta.md", "# Zeta\n\nThe last one, and the longest of the files here");
        // Only the name makes this an image here. imageRowShowsItsPictureDecodedNear512 overwrites
        // it with a real PNG.
        write("photo.png", "not really a png");
        write("report.pdf", "%PDF-1.4");
        // FileOutputStream does not create parent directories, so "sub" has to exist before
        // sub/deep.md is written.
        new File(folder, "sub").mkdir();
        // "# Deep" is 6 ASCII bytes, which is the "6 B" size the subfolder row is expected to
        // show.
        write("sub/deep.md", "# Deep");
        // Runs before any activity is built, so the picker result and the handed-over document
        // URIs resolve into this folder.
        FolderDocumentsProvider.serve(folder);
        // The first-run tour is tested on its own
        context.getSharedPreferences("drasabex_showcase_prefs", 0).edit().putBoolean("showcase_file_browser_done", true).commit();
    }

    // Overwrites a file that already exists. The text is written as UTF-8, so ASCII text gives one
    // byte per character, which the size checks depend on.
    private void write(String name, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    // The preference file whose keys the tests inspect: last_directory, recent_files,
    // starred_files, view_mode and storage_provider.
    private SharedPreferences prefs() {
        return context.getSharedPreferences("drasabex_preferences", Context.MODE_PRIVATE);
    }

    /** Runs the main looper (and frames) until the condition holds; background work may take a while. */
    private void waitFor(String what, BooleanSupplier condition) {
        // A wall-clock deadline, because the awaited work runs on real background threads as well
        // as on the paused main looper.
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            // Idling 50 ms of looper time runs the posted callbacks and frames that are due. The
            // condition is checked after each idle, so results just delivered are seen.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            try {
                // The short real sleep lets background threads make progress before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Reports the browser's UI state class and current directory to show where it stopped.
        // Both are skipped while start() is still waiting, because browser is null then.
        throw new AssertionError("timed out waiting for " + what + (browser == null ? "" : "; browser state "
                + browser.fileBrowserViewModel.getUiState().getValue().getClass().getSimpleName() + " in " + browser.fileBrowserViewModel.getDirectory().getValue()));
    }

    private NavHostFragment navHost() {
        // Looked up on each call because start() can replace the activity.
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private void start() {
        // setup() takes the activity through create, start, resume and visible, so the nav host
        // and its first fragment are being created.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The browser counts as ready once the nav host's primary navigation fragment is a
        // FileBrowserFragment, and only then is it stored.
        waitFor("the browser", () -> navHost().getChildFragmentManager().getPrimaryNavigationFragment() instanceof FileBrowserFragment);
        browser = (FileBrowserFragment) navHost().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private Uri treeUri() {
        // A tree URI for the document id "root:". Document ids of files in it carry the same
        // prefix, such as "root:notes.md" below.
        return DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, "root:");
    }

    /** First start: the welcome screen's button opens the system folder picker, which returns the test folder. */
    private void startAndPickFolder() {
        start();
        // The welcome view shows on a first start because no folder has been saved yet.
        waitFor("the welcome screen", () -> browser.binding.welcomeStateView.getVisibility() == View.VISIBLE);
        browser.binding.welcomeButton.performClick();
        // The welcome's reset ends while the user is in the picker
        waitFor("the welcome passed", () -> !browser.getFileBrowserViewModel().getFirstLoad());
        // Takes the intent the welcome button started for a result. The shadow hands each started
        // intent out once.
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Delivers the result as if the user had chosen the test folder in the system picker.
        Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(treeUri()));
        // Waits for one file only. Tests that need the full listing check it themselves.
        waitFor("the folder's files", () -> rowNames().contains("notes.md"));
    }

    private RecyclerView list() {
        return browser.binding.recyclerView;
    }

    // Returns names in adapter order, and returns an empty list while the list is hidden, for
    // example behind an empty or welcome state.
    private List<String> rowNames() {
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        if (list.getVisibility() != View.VISIBLE) return names;
        // Measuring and laying out at 720 by 4000 pixels binds rows without waiting for a frame,
        // so their name views hold the current data.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        // Rows on their way out (still animating) have no adapter position and are not counted
        String[] byPosition = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            int position = list.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) byPosition[position] = ((TextView) child.findViewById(R.id.nameTextView)).getText().toString();
        }
        for (String name : byPosition) if (name != null) names.add(name);
        return names;
    }

    // Finds a bound row by its name text. rowNames() is called first for its layout, so the
    // children are up to date.
    private View row(String name) {
        RecyclerView list = list();
        rowNames();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (list.getChildAdapterPosition(child) != RecyclerView.NO_POSITION
                    && name.equals(((TextView) child.findViewById(R.id.nameTextView)).getText().toString())) return child;
        }
        // The failure message lists the rows that were present, so a wrong folder or order shows
        // at once.
        throw new AssertionError("no row " + name + " in " + rowNames());
    }

    private AlertDialog latestDialog() {
        // The shadow keeps the most recently created dialog. Tests call this right after the
        // action that opens a dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return (AlertDialog) dialog;
    }

    private void menu(int id) {
        // performIdentifierAction returns true only when the toolbar menu handled the item. The
        // idle lets any dialog or navigation it posts take place.
        assertTrue(browser.binding.toolbar.getMenu().performIdentifierAction(id, 0));
        ShadowLooper.idleMainLooper();
    }

    private String snackbarText() {
        // Searches the whole window, because the snackbar is attached above the fragment's root
        // view. The result is null when no snackbar has been shown.
        View text = browser.binding.root.getRootView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** A row's menu (its overflow button), then the item with the given id. */
    private void rowMenu(String name, int itemId) {
        row(name).findViewById(R.id.btnOptions).performClick();
        ShadowLooper.idleMainLooper();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        // The click listener is called directly, because the shadowed popup is created but never
        // shown for touch.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pickFolderListsItAndBrowsesIntoSubfolderAndBack() {
        startAndPickFolder();
        // Folders first, then files by name; every file is listed whatever its kind
        assertEquals(List.of("sub", "notes.md", "photo.png", "report.pdf", "zeta.md"), rowNames());
        // Picking the folder took exactly one persisted grant, the tree's.
        assertEquals(1, context.getContentResolver().getPersistedUriPermissions().size());
        // Waited for because the last folder is saved after the listing, not within the picker
        // callback.
        waitFor("the saved folder", () -> treeUri().toString().equals(prefs().getString("last_directory", null)));

        row("sub").performClick();
        // Below the root a ".." row comes last, named after the parent: the picked folder
        waitFor("the subfolder", () -> rowNames().equals(List.of("deep.md", "docs")));
        assertEquals(View.VISIBLE, browser.binding.breadcrumbView.getVisibility());
        // Two breadcrumb entries: the picked folder and "sub".
        assertEquals(2, browser.binding.breadcrumbView.path.size());

        row("docs").performClick();
        waitFor("the folder again", () -> rowNames().contains("notes.md"));

        // Back clears a shown search first, then goes up one folder; at the top the app is left
        menu(R.id.action_search);
        // The search dialog's text field is found by walking its view tree.
        findEditText(latestDialog().getWindow().getDecorView()).setText("deep");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the search banner", () -> browser.binding.searchBanner.getVisibility() == View.VISIBLE);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Five rows again means the top-level listing is back, without the search filter.
        waitFor("the full list", () -> browser.binding.searchBanner.getVisibility() == View.GONE && rowNames().size() == 5);
        row("sub").performClick();
        waitFor("the subfolder", () -> rowNames().contains("deep.md"));
        // Back on Recent leaves it as Files does, still in the subfolder
        browser.resetFilters();
        waitFor("the recent view", () -> context.getString(R.string.no_recent_files).equals(browser.binding.emptyTitleView.getText().toString()));
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back leaves Recent for the same subfolder, and the recent filter chips are hidden again.
        waitFor("the subfolder again", () -> rowNames().equals(List.of("deep.md", "docs")) && browser.binding.recentFiltersView.getVisibility() == View.GONE);
        // The bottom bar is back on Files.
        assertEquals(R.id.nav_bottom_files, activity.binding.bottomNavigation.getSelectedItemId());
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor("the parent folder", () -> rowNames().contains("notes.md"));
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back at the picked folder's top level finishes the activity instead of moving to a
        // parent.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageRowShowsItsPictureDecodedNear512() throws IOException {
        // a 2400x2000 picture: the row's decoder halves it while both halves stay at 512 or more
        android.graphics.Bitmap big = android.graphics.Bitmap.createBitmap(2400, 2000, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "photo.png"))) {
            big.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        startAndPickFolder();
        waitFor("the picture", () -> row("photo.png").findViewById(R.id.listThumbnailView).getVisibility() == View.VISIBLE);
        android.widget.ImageView thumb = row("photo.png").findViewById(R.id.listThumbnailView);
        // 2400×2000 halved once gives 1200×1000. Halving again would give 600×500, and 500 is
        // below 512, so decoding stops at a width of 1200.
        assertEquals(1200, ((android.graphics.drawable.BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        // Invisible rather than gone, so the icon keeps its space while the thumbnail shows.
        assertEquals(View.INVISIBLE, row("photo.png").findViewById(R.id.iconView).getVisibility());
    }

    @Test
    public void subfolderRowShowsTheSizeOfItsContents() {
        startAndPickFolder();
        // "sub" holds deep.md, 6 bytes: its size is worked out in the background and shown
        waitFor("the folder size", () -> ((TextView) row("sub").findViewById(R.id.metadataTextView)).getText().toString().contains("6 B"));
    }

    @Test
    public void lastFolderIsShownAgainAtTheNextStart() {
        startAndPickFolder();
        // The persisted grant and last_directory outlive the finished activity, and the new
        // activity below reads them back.
        activity.finish();
        start();
        waitFor("the remembered folder", () -> rowNames().contains("zeta.md"));
        // A remembered folder skips the welcome screen.
        assertEquals(View.GONE, browser.binding.welcomeStateView.getVisibility());
    }

    @Test
    public void emptyFolderSaysSo() throws IOException {
        File empty = tmp.newFolder("empty");
        // Repoints the provider to the empty folder directly. treeUri() is unchanged, so the pick
        // now resolves to an empty tree.
        FolderDocumentsProvider.root = empty;
        startAndPickFolderExpectingEmpty();
        assertEquals("No Markdown files found", browser.binding.emptyMessageView.getText().toString());
        // The list is hidden, not just left empty, so rowNames() returns nothing in this state.
        assertEquals(View.GONE, list().getVisibility());
    }

    // Like startAndPickFolder, but waits for the saved folder and the empty state, since there are
    // no rows to wait for.
    private void startAndPickFolderExpectingEmpty() {
        start();
        waitFor("the welcome screen", () -> browser.binding.welcomeStateView.getVisibility() == View.VISIBLE);
        browser.binding.welcomeButton.performClick();
        // The welcome's reset ends while the user is in the picker
        waitFor("the welcome passed", () -> !browser.getFileBrowserViewModel().getFirstLoad());
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(treeUri()));
        // Any saved value will do here: the key is unset on a first start.
        waitFor("the saved folder", () -> prefs().getString("last_directory", null) != null);
        // The welcome's own empty state may still show until the folder's listing ends
        waitFor("the folder's empty state", () -> browser.binding.emptyStateView.getVisibility() == View.VISIBLE
                && !browser.binding.emptyMessageView.getText().toString().startsWith("Tap 'Select Folder'"));
    }

    /** The viewer screens come with their own issues: the graph gets their destinations for the test. */
    private NavController addViewerDestinations() {
        // Each pair below is a destination id and the action id that reaches it from the browser.
        // Both are added to the running graph.
        NavController nav = navHost().getNavController();
        FragmentNavigator navigator = nav.getNavigatorProvider().getNavigator(FragmentNavigator.class);
        for (int[] d : new int[][] {{R.id.documentViewerFragment, R.id.action_fileBrowser_to_documentViewer},
                {R.id.mediaViewerFragment, R.id.action_fileBrowser_to_mediaViewer}}) {
            FragmentNavigator.Destination dest = navigator.createDestination();
            dest.setId(d[0]);
            // A bare Fragment class, so navigating to these ids builds an empty screen while the
            // arguments still reach the back stack entry.
            dest.setClassName(Fragment.class.getName());
            nav.getGraph().addDestination(dest);
            nav.getGraph().findNode(R.id.fileBrowserFragment).putAction(d[1], new NavAction(d[0]));
        }
        return nav;
    }

    @Test
    public void fileHandedOverByAnotherAppIsCopiedInAndOpened() {
        // A plain document URI, not a tree URI, as another app would hand over a single file.
        Uri handed = DocumentsContract.buildDocumentUri(FolderDocumentsProvider.AUTHORITY, "root:notes.md");
        // The VIEW intent is given to the activity at build time, so it is handled during start-up
        // rather than after the browser appears.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, handed)).setup().get();
        NavController nav = addViewerDestinations();
        waitFor("the document viewer", () -> nav.getCurrentDestination().getId() == R.id.documentViewerFragment);
        // The handed file is expected as a copy under external_files in the app's files directory,
        // keeping its name.
        File copy = new File(context.getFilesDir(), "external_files/notes.md");
        assertTrue(copy.exists());
        // The viewer receives the local copy's file URI, not the provider's document URI.
        assertEquals(Uri.fromFile(copy).toString(), nav.getCurrentBackStackEntry().getArguments().getString("file_uri"));
        // Recent entries are stored as uri::name::value and joined by "|", as the seeded
        // preference in recentFilesAreFilteredClearedAndRemoved shows. A new file is written
        // first.
        assertTrue(prefs().getString("recent_files", "").startsWith(Uri.fromFile(copy) + "::notes.md::"));
        // The pending flag is cleared once the handed file has been opened.
        assertFalse(activity.externalLinkPending);
    }

    @Test
    public void openingMarkdownGoesToTheViewerAndMediaToTheMediaViewer() {
        startAndPickFolder();
        NavController nav = addViewerDestinations();

        row("notes.md").performClick();
        waitFor("the document viewer", () -> nav.getCurrentDestination().getId() == R.id.documentViewerFragment);
        // Files under a picked tree are opened through tree-based document URIs, which is what the
        // viewer receives.
        Uri notes = DocumentsContract.buildDocumentUriUsingTree(treeUri(), "root:notes.md");
        assertEquals(notes.toString(), nav.getCurrentBackStackEntry().getArguments().getString("file_uri"));
        assertEquals("notes.md", nav.getCurrentBackStackEntry().getArguments().getString("file_name"));
        // The opened file heads the recent files
        assertTrue(prefs().getString("recent_files", "").startsWith(notes + "::notes.md::"));

        nav.popBackStack();
        waitFor("the browser again", () -> nav.getCurrentDestination().getId() == R.id.fileBrowserFragment);
        // Fetched again because the fragment shown after popping back may not be the earlier
        // instance.
        browser = (FileBrowserFragment) navHost().getChildFragmentManager().getPrimaryNavigationFragment();
        // Waits for the listing again before looking up the photo row.
        waitFor("the list", () -> rowNames().contains("photo.png"));
        row("photo.png").performClick();
        waitFor("the media viewer", () -> nav.getCurrentDestination().getId() == R.id.mediaViewerFragment);
        assertEquals("photo.png", nav.getCurrentBackStackEntry().getArguments().getString("file_name"));
    }

    @Test
    public void searchFindsFilesInSubfoldersAndClearingRestoresTheList() {
        startAndPickFolder();
        menu(R.id.action_search);
        AlertDialog dialog = latestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("deep");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // deep.md lives in "sub", so the search reaches subfolders, and the listing shows only the
        // match.
        waitFor("the search results", () -> rowNames().equals(List.of("deep.md")));
        assertEquals(View.VISIBLE, browser.binding.searchBanner.getVisibility());

        // Tapping the banner clears the search, and the five top-level rows return.
        browser.binding.searchBanner.performClick();
        waitFor("the full list", () -> rowNames().size() == 5);
        assertEquals(View.GONE, browser.binding.searchBanner.getVisibility());
    }

    // Depth-first search that returns the first EditText found, or null when the tree has none.
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sortOrdersAndViewModeChangeTheList() {
        startAndPickFolder();
        menu(R.id.action_sort);
        ListView choices = latestDialog().getListView();
        // The sort dialog offers six orders, and the indexes used below are positions in that
        // list.
        assertEquals(6, choices.getCount());
        // The child view, position and id are all passed, the way a real tap on that row reaches
        // the list's item click listener.
        choices.performItemClick(choices.getChildAt(1), 1, 1); // Name (Z-A)
        // Z-A applies to files only: "sub" stays first.
        waitFor("Z-A order", () -> rowNames().equals(List.of("sub", "zeta.md", "report.pdf", "photo.png", "notes.md")));

        menu(R.id.action_sort);
        choices = latestDialog().getListView();
        choices.performItemClick(choices.getChildAt(4), 4, 4); // Size (largest first)
        // Index 1 because the folder row still takes index 0.
        waitFor("size order", () -> rowNames().get(1).equals("zeta.md"));

        menu(R.id.action_toggle_view_mode);
        // Switching the view mode replaces the layout manager at once, so this is checked without
        // waiting.
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);
        // The mode is saved under view_mode as "GRID".
        waitFor("the saved view mode", () -> "GRID".equals(prefs().getString("view_mode", null)));
    }

    @Test
    public void recentFilesAreFilteredClearedAndRemoved() {
        Uri md = Uri.parse("content://com.test.docs/tree/root%3A/document/root%3Anotes.md");
        Uri png = Uri.parse("content://com.test.docs/tree/root%3A/document/root%3Aphoto.png");
        // Seeded before start so the Recent view reads these three entries, stored in this order.
        prefs().edit().putString("recent_files", md + "::notes.md::2000|" + png + "::photo.png::1000|github://file/o/r/a.md::a.md::500").commit();
        startAndPickFolder();
        // The folder has settled: the background folder sizes (which re-list it) are in
        waitFor("the folder size", () -> ((TextView) row("sub").findViewById(R.id.metadataTextView)).getText().toString().contains("6 B"));

        browser.resetFilters(); // the bottom bar's Recent
        // Listed in the stored order, with the GitHub entry among the local ones under the default
        // filters.
        waitFor("the recent files", () -> rowNames().equals(List.of("notes.md", "photo.png", "a.md")));
        // The toolbar title shows the Recent view.
        assertEquals("Recent Files", browser.binding.toolbar.getTitle().toString());

        activity.findViewById(R.id.chipRecentImages).performClick();
        // The image chip keeps only photo.png.
        waitFor("images only", () -> rowNames().equals(List.of("photo.png")));
        // The type filter is reset before choosing GitHub, so only the storage filter applies.
        activity.findViewById(R.id.chipRecentAllTypes).performClick();
        activity.findViewById(R.id.chipRecentGithub).performClick();
        waitFor("GitHub only", () -> rowNames().equals(List.of("a.md")));
        activity.findViewById(R.id.chipRecentAllStorage).performClick();
        waitFor("all again", () -> rowNames().size() == 3);

        rowMenu("photo.png", 3); // Remove from Recent
        waitFor("one removed", () -> rowNames().equals(List.of("notes.md", "a.md")));
        // Removal is written back to the preference, not only dropped from the list.
        assertFalse(prefs().getString("recent_files", "").contains("photo.png"));

        menu(R.id.action_clear_recent);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing removes the key altogether rather than storing an empty value.
        waitFor("the cleared list", () -> !prefs().contains("recent_files"));
        // The screen stays on Recent, empty, with its chips and without "Select a folder"
        waitFor("no recent files", () -> context.getString(R.string.no_recent_files).equals(browser.binding.emptyTitleView.getText().toString()));
        assertEquals(View.VISIBLE, browser.binding.recentFiltersView.getVisibility());
        assertEquals(View.GONE, browser.binding.selectFolderButton.getVisibility());
        assertEquals("Recent Files", browser.binding.toolbar.getTitle().toString());
    }

    @Test
    public void rowMenuStarsRenamesAndDeletesFiles() {
        startAndPickFolder();
        // A star is stored as an entry beginning with the name and "LOCAL".
        rowMenu("notes.md", 3); // Star
        waitFor("the star", () -> prefs().getString("starred_files", "").contains("notes.md::LOCAL::"));

        rowMenu("zeta.md", 6); // Rename
        AlertDialog rename = latestDialog();
        findEditText(rename.getWindow().getDecorView()).setText("omega.md");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the renamed file", () -> rowNames().contains("omega.md"));
        // The rename is checked on disk as well as in the list.
        assertTrue(new File(folder, "omega.md").exists());
        assertFalse(new File(folder, "zeta.md").exists());

        rowMenu("photo.png", 4); // Delete
        // Deleting asks for confirmation before the file goes.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deleted file gone", () -> !rowNames().contains("photo.png"));
        assertFalse(new File(folder, "photo.png").exists());
    }

    @Test
    public void renamingToAnEmptyNameFailsAndKeepsTheFile() {
        startAndPickFolder();
        rowMenu("notes.md", 6);
        AlertDialog rename = latestDialog();
        // A name of spaces only.
        findEditText(rename.getWindow().getDecorView()).setText("   ");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure is reported in a snackbar and polled, since it arrives after the rename
        // attempt.
        waitFor("the failure message", () -> snackbarText() != null && snackbarText().startsWith("Renaming not supported"));
        assertTrue(new File(folder, "notes.md").exists());
        // Both the file on disk and its row remain.
        assertTrue(rowNames().contains("notes.md"));
    }

    @Test
    public void drawerSwitchesProviderAndBackToLocalStorage() {
        startAndPickFolder();
        // Drawer items are chosen through the menu, as a tap on an item would.
        activity.binding.navigationView.getMenu().performIdentifierAction(R.id.nav_github, 0);
        waitFor("GitHub's sign-in message", () -> "Sign in to GitHub to browse your repositories".equals(browser.binding.emptyMessageView.getText().toString()));
        assertEquals("GitHub", browser.binding.toolbar.getTitle().toString());
        // With no GitHub sign-in, the empty state's button becomes Sign In.
        assertEquals("Sign In", browser.binding.selectFolderButton.getText().toString());
        // The chosen provider is saved at once.
        assertEquals("GITHUB", prefs().getString("storage_provider", null));

        // Without a GitHub token the saved local folder is kept for later
        activity.binding.navigationView.getMenu().performIdentifierAction(R.id.nav_local_storage, 0);
        // Switching back lists the same folder without a new pick.
        waitFor("the local folder again", () -> rowNames().contains("notes.md"));
        assertEquals(context.getString(R.string.local_storage), browser.binding.toolbar.getTitle().toString());
        assertEquals("LOCAL", prefs().getString("storage_provider", null));
    }

    @Test
    public void gitLabAsksForATokenWhichSignsInAndSwitchesTheBrowser() {
        startAndPickFolder();
        activity.binding.navigationView.getMenu().performIdentifierAction(R.id.nav_gitlab, 0);
        waitFor("GitLab's sign-in button", () -> "GitLab".equals(browser.binding.toolbar.getTitle().toString())
                && "Sign In".equals(browser.binding.selectFolderButton.getText().toString()));
        browser.binding.selectFolderButton.performClick();
        // The token dialog is recognised by its patEditText field, because other dialogs may have
        // been created earlier.
        waitFor("the token dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.patEditText) != null);
        AlertDialog dialog = latestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.patEditText)).setText("  glpat-token  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the GitLab sign-in", () -> browser.getGitlabAuthManager().isSignedIn());
        // Signing in saves GitLab as the provider.
        assertEquals("GITLAB", prefs().getString("storage_provider", null));
    }

    @Test
    public void pullToRefreshListsFilesAddedMeanwhile() throws IOException {
        startAndPickFolder();
        // Written after the first listing, so only a reload can show it.
        write("added.md", "# New");
        // Set by hand because the test skips the gesture that would show the indicator.
        browser.binding.swipeRefresh.setRefreshing(true);
        // Code 0 builds the refresh callback. answer() uses code 3 for the permission result.
        new app.ui.tasks.FileBrowserCallbacks(browser, 0).onRefresh(); // what the swipe gesture calls
        waitFor("the new file", () -> rowNames().contains("added.md"));
        // The indicator is turned off once the reload ends.
        assertFalse(browser.binding.swipeRefresh.isRefreshing());
    }

    @Test
    public void fileFromThePickerOpensInTheViewer() {
        startAndPickFolder();
        NavController nav = addViewerDestinations();
        menu(R.id.action_open_file);
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        // The toolbar's open-file item starts the single-document picker, not the tree picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Uri notes = DocumentsContract.buildDocumentUri(FolderDocumentsProvider.AUTHORITY, "root:notes.md");
        // The picker returns a plain document URI for notes.md, not a tree URI.
        Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(notes));
        waitFor("the document viewer", () -> nav.getCurrentDestination().getId() == R.id.documentViewerFragment);
        assertEquals("notes.md", nav.getCurrentBackStackEntry().getArguments().getString("file_name"));
        // The opened file's grant does not make it the browser's root: the picked folder stays
        nav.popBackStack();
        waitFor("the browser", () -> rowNames().contains("sub"));
        row("sub").performClick();
        waitFor("the subfolder", () -> rowNames().equals(List.of("deep.md", "docs")));
        // Picking a folder again releases the older folder grant only: the opened file stays readable
        browser.binding.fab.performClick();
        Intent again = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).receiveResult(again, Activity.RESULT_OK, new Intent().setData(treeUri()));
        // The single file's persisted grant still exists after the new folder pick.
        assertTrue(context.getContentResolver().getPersistedUriPermissions().stream().anyMatch(p -> p.getUri().equals(notes)));
    }

    /** Before Android 10 local storage needs the storage permission: choosing it, the browser asks for it. */
    private ShadowActivity.PermissionsRequest startWithoutStoragePermission() {
        start();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        activity.binding.navigationView.getMenu().performIdentifierAction(R.id.nav_local_storage, 0);
        waitFor("the storage prompt", () -> Shadows.shadowOf(activity).getLastRequestedPermission() != null
                && Arrays.asList(Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // While the request is pending, the empty state's title says permission is required.
        assertEquals(context.getString(R.string.permission_required), browser.binding.emptyTitleView.getText().toString());
        // MainActivity's start-up request is still open, so the platform answers the browser's ask at once
        // with an empty result (counted as granted) and the browser asks again: answer its last ask
        ShadowActivity.PermissionsRequest[] last = {null};
        // The number of polls in a row in which the last request object has not changed.
        int[] unchanged = {0};
        waitFor("the last prompt", () -> {
            unchanged[0] = last[0] == Shadows.shadowOf(activity).getLastRequestedPermission() ? unchanged[0] + 1 : 0;
            last[0] = Shadows.shadowOf(activity).getLastRequestedPermission();
            // Ten unchanged polls in a row, each with at least a 50 ms idle and a 10 ms sleep,
            // mean the browser has stopped asking.
            return unchanged[0] >= 10;
        });
        return last[0];
    }

    /** The prompt's answer, as the browser's permission launcher hands it on (the activity's open request keeps it from the launcher here). */
    private void answer(ShadowActivity.PermissionsRequest request, boolean granted) {
        java.util.Map<String, Boolean> result = new java.util.HashMap<>();
        for (String permission : request.requestedPermissions) result.put(permission, granted);
        // Code 3 builds the permission result callback, and the map is given to it as the launcher
        // would give it.
        new app.ui.tasks.FileBrowserCallbacks(browser, 3).onActivityResult(result);
    }

    @Test
    public void storagePermissionGrantedShowsTheWelcomeScreen() {
        try {
            ShadowActivity.PermissionsRequest request = startWithoutStoragePermission();
            // The grant is recorded first, so checks the browser makes after the answer also find
            // the permission held.
            Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            answer(request, true);
            waitFor("the welcome screen", () -> browser.binding.welcomeStateView.getVisibility() == View.VISIBLE);
        } finally {
            // SDK_INT is a static field, so it is set back to 35 even when the test fails, and
            // later tests do not run as SDK 28.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void storagePermissionDeniedShowsWhyNothingIsListed() {
        try {
            ShadowActivity.PermissionsRequest request = startWithoutStoragePermission();
            answer(request, false);
            // The refusal is explained in the empty state's message.
            waitFor("the refusal", () -> "Storage permission is required to browse files".equals(browser.binding.emptyMessageView.getText().toString()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    // The first tour overlay attached to the window's decor view, or null when none is shown.
    private View tourOverlay() {
        android.view.ViewGroup decor = (android.view.ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i) instanceof TapTargetView) return decor.getChildAt(i);
        return null;
    }

    // Counts the overlays, so a test can tell one tour step from leftovers or from the end of the
    // tour.
    private int tourOverlays() {
        android.view.ViewGroup decor = (android.view.ViewGroup) activity.getWindow().getDecorView();
        int n = 0;
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i) instanceof TapTargetView) n++;
        return n;
    }

    @Test
    public void firstVisitShowsTheTourUntilItIsExited() {
        SharedPreferences tours = context.getSharedPreferences("drasabex_showcase_prefs", 0);
        // Clears the flag setUp wrote, so the browser tour runs on this start.
        tours.edit().clear().commit();
        app.ui.tasks.ShowcaseTour.INSTANCE.setExitButtonPopup(null); // left by a tour an earlier test did not finish
        start();
        // A step is showing once there is exactly one overlay and the Exit Tour popup has
        // appeared.
        waitFor("the tour", () -> tourOverlays() == 1 && Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow() != null);
        PopupWindow exit = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        // The popup's content view is a TextView labelled Exit Tour.
        assertEquals("Exit Tour", ((TextView) exit.getContentView()).getText().toString());

        // Tapping the highlighted "Files" item moves on to the next step
        View first = tourOverlay();
        int[] item = new int[2];
        View files = activity.findViewById(R.id.nav_bottom_files);
        files.getLocationOnScreen(item);
        int[] at = new int[2];
        first.getLocationOnScreen(at);
        // Touch coordinates are relative to the overlay, so the item's centre on screen minus the
        // overlay's screen position gives the point inside it.
        float x = item[0] + files.getWidth() / 2f - at[0], y = item[1] + files.getHeight() / 2f - at[1];
        // The taps are sent again on each poll, because the overlay ignores them until it has
        // finished opening.
        waitFor("the next step", () -> {
            // The target takes taps once it has opened
            first.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            first.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
            // A different overlay instance means the tour has moved to its second step.
            return tourOverlay() != null && tourOverlay() != first;
        });
        // A tour that is only partly through is not recorded as done.
        assertFalse(tours.getBoolean("showcase_file_browser_done", false));

        // The popup's content view is clicked directly, because it is the exit button.
        exit.getContentView().performClick();
        waitFor("the tour gone", () -> tourOverlays() == 0);
        // Exiting records the tour as done.
        assertTrue(tours.getBoolean("showcase_file_browser_done", false));
    }

    @Test
    public void firstDrawerOpenShowsTheDrawerTourUntilItIsExited() {
        SharedPreferences tours = context.getSharedPreferences("drasabex_showcase_prefs", 0);
        app.ui.tasks.ShowcaseTour.INSTANCE.setExitButtonPopup(null); // left by a tour an earlier test did not finish
        start();
        com.google.android.material.navigation.NavigationView nav = activity.binding.navigationView;
        // Kept so the test can check that the tour unchecks this item while it runs and checks it
        // again when it ends.
        android.view.MenuItem checked = nav.getCheckedItem();
        // Opened without animation, so the drawer is in place before the tour measures its
        // targets.
        activity.binding.drawerLayout.openDrawer(androidx.core.view.GravityCompat.START, false);
        waitFor("the drawer's tour", () -> tourOverlays() == 1 && Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow() != null);

        // Tapping the highlighted "Local Storage" item moves on to the next step
        View first = tourOverlay();
        View local = nav.findViewById(R.id.nav_local_storage);
        int[] item = new int[2];
        local.getLocationOnScreen(item);
        int[] at = new int[2];
        first.getLocationOnScreen(at);
        // Aims 40 dp in from the item's left edge, converted with the display density, at the
        // item's vertical middle, measured from the overlay's own position.
        float x = item[0] + 40 * activity.getResources().getDisplayMetrics().density - at[0], y = item[1] + local.getHeight() / 2f - at[1];
        waitFor("the next step", () -> {
            first.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            first.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
            return tourOverlay() != null && tourOverlay() != first;
        });
        assertFalse(tours.getBoolean("showcase_nav_drawer_done", false));
        // The drawer's checked item is unchecked while the tour is showing.
        assertFalse(checked.isChecked());

        // Exit Tour ends it for good and gives the drawer its checked item back
        Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().performClick();
        waitFor("the tour gone", () -> tourOverlays() == 0);
        assertTrue(tours.getBoolean("showcase_nav_drawer_done", false));
        // Exit Tour gives the drawer back the item that was checked before the tour.
        assertTrue(checked.isChecked());
    }
}
