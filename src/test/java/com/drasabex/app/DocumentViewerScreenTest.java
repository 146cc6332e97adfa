/*
 * Runs MainActivity under Robolectric and drives the document viewer as a user would. Each test
 * navigates the nav host to documentViewerFragment with a file_uri argument and waits until the
 * WebView has been given a page. It then plays the page's part by calling the captured
 * NativeBridge object directly, because the shadow WebView runs no script. Results are read from
 * the shadow WebView's last loaded data and last evaluated JavaScript, from views, dialogs and
 * notifications, and from the drasabex_preferences store. The main-looper clock is advanced by
 * hand, with short real sleeps so work on other threads can finish; start(), await() and idle()
 * share that clock.
 */
package com.drasabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.WebViewBridge;

import com.drasabex.app.ui.DocumentViewerFragment;
import com.drasabex.app.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import com.drasabex.app.host.MediaStoreStandIn;
import com.drasabex.app.ui.SavedExportsFragment;
import com.drasabex.app.data.SavedExportItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A local Markdown file opened in the document viewer from MainActivity's nav
 * host; the page's calls are made on its NativeBridge as the page makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentViewerScreenTest {
    /**
     * Each test gets its own folder for Markdown files and storage roots, and the folder is
     * deleted afterwards, so files do not leak between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<MainActivity> controller;
    private NavController nav;
    /**
     * viewer, webView and bridge are set by open() only. Tests that use openViewer keep their own
     * local viewer instead.
     */
    private DocumentViewerFragment viewer;
    private WebView webView;
    /**
     * This is the object the fragment registered under the name "NativeBridge"; calling its
     * methods stands for the calls the page script would make.
     */
    private WebViewBridge bridge;

    @Before
    public void start() {
        // With the Choreographer paused and a 16 ms frame delay, frame callbacks run only as the
        // looper clock moves, one frame for each 16 ms idled by await() or idle().
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // setup() takes the activity through create, start, resume and visible, so the nav host
        // exists before start() looks it up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        nav = ((NavHostFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getNavController();
    }

    /**
     * Polls up to 400 times. Each round advances the main looper 16 ms, about 6.4 s of looper time
     * in all, and sleeps 5 ms of real time so background reads and writes can post their results.
     * The final assertion checks once more, so a condition that became true on the last round
     * still passes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Overwrites a file of the same name; the retry test relies on this to create the file after
     * the viewer has already failed to read it.
     */
    private File write(String name, String text) throws Exception {
        File md = new File(tmp.getRoot(), name);
        Files.write(md.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return md;
    }

    /** Opens the file in the viewer; waits for the page when one is expected. */
    private void open(File md, boolean page) throws Exception {
        Bundle args = new Bundle();
        args.putString("file_uri", Uri.fromFile(md).toString());
        nav.navigate(R.id.documentViewerFragment, args);
        ShadowLooper.idleMainLooper();
        NavHostFragment host = (NavHostFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        host.getChildFragmentManager().executePendingTransactions();
        // After the pending transactions run, the nav host's first child is the viewer just
        // navigated to.
        viewer = (DocumentViewerFragment) host.getChildFragmentManager().getFragments().get(0);
        webView = viewer.getBinding().webView;
        // The shadow WebView returns the object added with addJavascriptInterface under that name.
        bridge = (WebViewBridge) Shadows.shadowOf(webView).getJavascriptInterface("NativeBridge");
        // Pass page=false for files that yield no page, such as a missing file or a blocking pipe,
        // where this wait would time out.
        if (page) await(() -> Shadows.shadowOf(webView).getLastLoadDataWithBaseURL() != null);
    }

    /**
     * Each new evaluateJavascript call replaces this value, so the tests check it straight after
     * the action that should produce it.
     */
    private String lastJs() {
        return Shadows.shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * A fixed settle of 30 × 16 ms = 480 ms of looper time with no exit condition. It is used
     * after bridge calls whose effects are posted to the main thread.
     */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
    }

    /**
     * A missing key reads as "", so contains() checks stay false until the app has written the
     * key.
     */
    private String prefs(String key) {
        return controller.get().getSharedPreferences("drasabex_preferences", Context.MODE_PRIVATE).getString(key, "");
    }

    @Test
    public void openedMarkdownIsRenderedIntoTheWebView() throws Exception {
        // The page data holds the Markdown unrendered ("Ship **on Friday**."), because rendering
        // happens in the page's script, which does not run here.
        open(write("plan.md", "# Release plan\n\nShip **on Friday**.\n"), true);
        ShadowWebView.LoadDataWithBaseURL page = Shadows.shadowOf(webView).getLastLoadDataWithBaseURL();
        // The base URL is the asset root, so the vendor scripts and stylesheets resolve from the
        // app's assets.
        assertEquals("file:///android_asset/", page.baseUrl);
        assertEquals("text/html", page.mimeType);
        assertTrue(page.data, page.data.contains("Release plan"));
        assertTrue(page.data, page.data.contains("Ship **on Friday**."));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("plan.md", viewer.getBinding().toolbar.getTitle().toString());
    }

    /** Opens a Markdown file the test made in the viewer, from a storage app as the file browser does, and waits for its page. */
    private DocumentViewerFragment openViewer(MainActivity activity, String name, String markdown) throws Exception {
        // TemporaryFolder.newFile throws if the name already exists, so each name can be used once
        // per test.
        Files.write(tmp.newFile(name).toPath(), markdown.getBytes(StandardCharsets.UTF_8));
        FolderDocumentsProvider.serve(tmp.getRoot());
        Bundle args = new Bundle();
        // The document id is "root:" plus the file name under FolderDocumentsProvider's authority,
        // giving a content URI rather than a file path.
        args.putString("file_uri", android.provider.DocumentsContract.buildDocumentUri(FolderDocumentsProvider.AUTHORITY, "root:" + name).toString());
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        host.getNavController().navigate(R.id.documentViewerFragment, args);
        ShadowLooper.idleMainLooper();
        host.getChildFragmentManager().executePendingTransactions();
        DocumentViewerFragment viewer = (DocumentViewerFragment) host.getChildFragmentManager().getFragments().get(0);
        // This path waits on the viewer's own WebView because the webView field is not set here.
        MediaViewerTest.await(() -> Shadows.shadowOf(viewer.getBinding().webView).getLastLoadDataWithBaseURL() != null);
        return viewer;
    }

    /** The export's success dialog is showing with this message. */
    private static boolean exported(String message) {
        // The latest dialog may be any dialog. The check stays false until one with
        // tvExportMessage shows exactly this text.
        android.widget.TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tvExportMessage);
        return text != null && text.getText().toString().equals(message);
    }

    /** The text of the snackbar showing in the activity, or "". */
    private static String snackbar(MainActivity activity) {
        // This is Material's snackbar text view id; it is null while no snackbar is showing.
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A syntax theme picked in the viewer's menu is stored and the page is rendered again with it. */
    @Test
    public void syntaxThemeFromTheMenuIsStoredAndApplied() throws Exception {
        MainActivity activity = controller.get();
        DocumentViewerFragment viewer = openViewer(activity, "code.md", "# Code\n\n```js\nlet x = 1;\n```\n");
        ShadowWebView web = Shadows.shadowOf(viewer.getBinding().webView);
        // Before any choice, the light default links github.min.css, the same result as an "auto"
        // syntax theme with a light page.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("hljs/github.min.css"));

        assertTrue(viewer.getBinding().toolbar.getMenu().performIdentifierAction(R.id.action_syntax_theme, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 3, 3); // Dracula
        // Picking a theme loads a new page, detected by the new stylesheet name in the page data;
        // the choice is stored in lower case under "syntax_theme".
        MediaViewerTest.await(() -> web.getLastLoadDataWithBaseURL().data.contains("hljs/dracula.min.css"));
        assertEquals("dracula", activity.getSharedPreferences("drasabex_preferences", 0).getString("syntax_theme", null));
    }

    /** HTML and plain text exported from the viewer's export sheet hold the document and are listed on the saved exports screen. */
    @Test
    public void htmlAndTextExportsHoldTheDocumentAndAreListed() throws Exception {
        MediaStoreStandIn.register(tmp.newFolder("storage"));
        MainActivity activity = controller.get();
        DocumentViewerFragment viewer = openViewer(activity, "trip.md", "# Trip notes\n\nPack the **tent**.\n");
        // Both exports should land here, under the root given to MediaStoreStandIn.
        File folder = new File(MediaStoreStandIn.root, "Download/DrasaBex");

        assertTrue(viewer.getBinding().toolbar.getMenu().performIdentifierAction(R.id.action_export, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExportHtml).performClick();
        // The HTML export asks for a theme before writing; Light is chosen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnThemeLight).performClick();
        MediaViewerTest.await(() -> exported("Exported HTML to Downloads"));
        String html = read(new File(folder, "trip.md.html"));
        assertTrue(html.contains("Trip notes") && html.contains("Pack the **tent**."));
        // Notification 1001 carries the completion text; the failure test reads the same id for
        // its failure text.
        android.app.Notification done = Shadows.shadowOf(activity.getSystemService(android.app.NotificationManager.class)).getNotification(1001);
        assertEquals("trip.md saved. Tap to view.", done.extras.getString(android.app.Notification.EXTRA_TEXT));
        // The success dialog is dismissed so that the next getLatestDialog() finds the new export
        // sheet.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExportDismiss).performClick();

        assertTrue(viewer.getBinding().toolbar.getMenu().performIdentifierAction(R.id.action_export, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExportPlainText).performClick();
        MediaViewerTest.await(() -> exported("Exported text to Downloads"));
        // The plain text has the "#" and "**" markup removed and no trailing newline.
        assertEquals("Trip notes\n\nPack the tent.", read(new File(folder, "trip.txt")));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExportDismiss).performClick();

        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        host.getNavController().navigate(R.id.savedExportsFragment);
        ShadowLooper.idleMainLooper();
        host.getChildFragmentManager().executePendingTransactions();
        SavedExportsFragment exports = (SavedExportsFragment) host.getChildFragmentManager().getFragments().get(0);
        // The saved exports list fills in after the screen opens, so the test waits until both
        // file names appear in the adapter's current list.
        MediaViewerTest.await(() -> {
            java.util.Set<String> names = new java.util.HashSet<>();
            for (SavedExportItem item : exports.adapter.getCurrentList()) names.add(item.getName());
            return names.contains("trip.md.html") && names.contains("trip.txt");
        });
    }

    /** A text export that the media store cannot create fails with a message and the failure notification. */
    @Test
    public void exportTheStorageRefusesShowsTheFailure() throws Exception {
        File storage = tmp.newFolder("storage");
        MediaStoreStandIn.register(storage);
        // a file where the Download/DrasaBex folder should be
        Files.write(new File(storage, "Download").toPath(), new byte[0]);
        MainActivity activity = controller.get();
        DocumentViewerFragment viewer = openViewer(activity, "trip.md", "# Trip notes\n");

        assertTrue(viewer.getBinding().toolbar.getMenu().performIdentifierAction(R.id.action_export, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExportPlainText).performClick();
        // The failure is reported on screen as "Text Export failed" and also by notification 1001.
        MediaViewerTest.await(() -> TestViews.visibleTexts(activity).contains("Text Export failed"));
        android.app.Notification failed = Shadows.shadowOf(activity.getSystemService(android.app.NotificationManager.class)).getNotification(1001);
        assertEquals("Could not save trip.md as Text", failed.extras.getString(android.app.Notification.EXTRA_TEXT));
    }

    /** The saved position comes back once the page reports it rendered; leaving saves the new one. */
    @Test
    public void readingPositionIsRestoredAndSavedOnPause() throws Exception {
        File md = write("long.md", "# Long\n\nText.\n");
        String uri = Uri.fromFile(md).toString();
        // scroll_positions is a JSON object that maps a document's URI to a scroll fraction; 0.4
        // is stored before opening the file.
        controller.get().getSharedPreferences("drasabex_preferences", Context.MODE_PRIVATE).edit()
                .putString("scroll_positions", new JSONObject().put(uri, 0.4).toString()).commit();
        open(md, true);
        // Restoring waits for this render report. Once it arrives, the stored 0.4 is sent to the
        // page's setScrollPercent behind a guard for a missing bridge, and the loading view gives
        // way to the fully opaque WebView.
        bridge.onRenderComplete("{\"title\":\"Long\",\"headingCount\":1,\"imageCount\":0,\"mermaidDiagramCount\":0,\"wordCount\":2,\"estimatedReadingTime\":1}");
        idle();
        assertEquals("if(window.DrasaBexBridge)window.DrasaBexBridge.setScrollPercent(0.4);", lastJs());
        assertEquals(View.GONE, viewer.getBinding().loadingStateView.getVisibility());
        assertEquals(1f, webView.getAlpha(), 0.01f);

        bridge.onScrollPercentChanged(0.7f);
        idle();
        controller.pause();
        await(() -> prefs("scroll_positions").contains("0.69999"));
        assertEquals(0.7, new JSONObject(prefs("scroll_positions")).getDouble(uri), 0.001);
    }

    /** An unreadable file shows the error view; Retry loads it once it can be read. */
    @Test
    public void unreadableFileShowsErrorAndRetryLoadsIt() throws Exception {
        // The file is not created, so the read fails and no page is loaded.
        File md = new File(tmp.getRoot(), "later.md");
        open(md, false);
        await(() -> viewer.getBinding().errorStateView.getVisibility() == View.VISIBLE);
        assertFalse(viewer.getBinding().errorMessage.getText().toString().isEmpty());
        assertEquals(View.GONE, webView.getVisibility());

        // The file now exists, and Retry reads it again; the new page holds the raw "# Later".
        write("later.md", "# Later\n");
        viewer.getBinding().retryButton.performClick();
        await(() -> Shadows.shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("# Later"));
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    /** A read that does not finish shows the loading view, then Cancel after 3 s; Cancel gives the error view. */
    @Test
    public void slowLoadOffersCancel() throws Exception {
        File fifo = new File(tmp.getRoot(), "slow.md");
        // a named pipe: reading it waits until something writes
        assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
        open(fifo, false);
        assertEquals(View.VISIBLE, viewer.getBinding().loadingStateView.getVisibility());
        // The Cancel button is hidden at first; 3100 ms of looper time passes the 3 s mark, after
        // which it shows.
        assertEquals(View.GONE, viewer.getBinding().cancelLoadingButton.getVisibility());
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, viewer.getBinding().cancelLoadingButton.getVisibility());
        viewer.getBinding().cancelLoadingButton.performClick();
        idle();
        assertEquals(View.VISIBLE, viewer.getBinding().errorStateView.getVisibility());
        assertEquals("Loading cancelled", viewer.getBinding().errorMessage.getText().toString());
        // Opening the pipe for writing and closing it gives the blocked reader end-of-file, so its
        // thread can return after the test ends.
        new Thread(() -> { try { new java.io.FileOutputStream(fifo).close(); } catch (java.io.IOException ignored) { } }).start();
    }

    /** A web link asks Open/Copy; a tapped image opens in the media viewer. */
    @Test
    public void linkDialogCopiesAndImageTapOpensMediaViewer() throws Exception {
        open(write("links.md", "# Links\n\n[site](https://example.com/a)\n"), true);
        // The page reports a tapped web link; the viewer answers with a dialog whose message is
        // the URL.
        bridge.onLinkClicked("https://example.com/a");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("https://example.com/a", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button copies the URL to the clipboard, as the next assertion checks.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A web address with a fragment is another page, offered the same way, not an anchor of this one
        WebView web = viewer.getBinding().webView;
        Uri part = Uri.parse("https://example.com/a#part");
        // Returning true means the client handled the request itself, so the WebView does not
        // navigate; instead the same link dialog shows the full URL with its fragment.
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return part; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        }));
        idle();
        assertEquals(part.toString(), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        File png = new File(tmp.getRoot(), "pic.png");
        // A real 4×4 PNG is written so the media viewer has an image it can decode.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        bridge.onImageClicked(Uri.fromFile(png).toString());
        // An image tap navigates to mediaViewerFragment and passes the image's URI on as file_uri.
        await(() -> nav.getCurrentDestination().getId() == R.id.mediaViewerFragment);
        assertEquals(Uri.fromFile(png).toString(), nav.getCurrentBackStackEntry().getArguments().getString("file_uri"));
    }

    /** The contents drawer lists the headings; a tap scrolls the page there and closes it. */
    @Test
    public void tocDrawerListsHeadingsAndScrollsToOne() throws Exception {
        // The headings Guide, Setup and Usage give three entries; entry 1 is Setup, whose page id
        // the page script's slug makes "setup".
        open(write("toc.md", "# Guide\n\n## Setup\n\n## Usage\n"), true);
        viewer.getBinding().bottomToc.performClick();
        // nothing draws here, so each frame's draw step (which moves the drawer) is run by hand
        androidx.drawerlayout.widget.DrawerLayout drawer = viewer.getBinding().drawerLayout;
        await(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(GravityCompat.END); });
        RecyclerView list = viewer.getBinding().tocRecyclerView;
        // The wait covers both the item count and a bound row at position 1, since the list lays
        // out over later frames.
        await(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("3 sections", ((TextView) viewer.getBinding().tocSheet.findViewById(R.id.tocSubtitle)).getText().toString());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertNotNull(row);
        row.itemView.performClick();
        // A tap sends the heading id, JSON-quoted, to scrollToAnchor and closes the drawer.
        assertEquals("if(window.DrasaBexBridge)window.DrasaBexBridge.scrollToAnchor(\"setup\");", lastJs());
        await(() -> { drawer.computeScroll(); return !drawer.isDrawerVisible(GravityCompat.END); });
        // a contents collector of mode 1 shows its list as well
        new app.ui.tasks.DocumentViewerFlowCollector(viewer, 1).emit(java.util.Collections.emptyList(), null);
        // An empty list shown by that collector gives the empty subtitle.
        assertEquals("No sections found", ((TextView) viewer.getBinding().tocSheet.findViewById(R.id.tocSubtitle)).getText().toString());
    }

    /** Typed text is searched in the page; its count comes back as i/N; close clears. */
    @Test
    public void findInPageShowsMatchCount() throws Exception {
        open(write("find.md", "# Find\n\nit's here, it's there, it's everywhere\n"), true);
        viewer.getBinding().bottomSearch.performClick();
        assertEquals(View.VISIBLE, viewer.getBinding().findBar.getVisibility());
        viewer.getBinding().findEditText.setText("it's");
        // The search is sent only after the looper has advanced 400 ms following the typing.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // The apostrophe is escaped as \' inside the single-quoted JavaScript string; the second
        // argument is false.
        assertEquals("if(window.DrasaBexBridge)window.DrasaBexBridge.findInPage('it\\'s',false);", lastJs());
        // Next stays disabled until the page reports a result.
        assertFalse(viewer.getBinding().findNext.isEnabled());

        // Three matches with current index 0; the count shows the index 1-based, as "1/3".
        bridge.onFindResult(3, 0);
        idle();
        assertEquals("1/3", viewer.getBinding().findCount.getText().toString());
        assertTrue(viewer.getBinding().findNext.isEnabled());
        viewer.getBinding().findNext.performClick();
        assertTrue(lastJs().contains("navigateFindMatch('next')"));

        viewer.getBinding().findClose.performClick();
        assertEquals(View.GONE, viewer.getBinding().findBar.getVisibility());
        assertTrue(lastJs().contains("clearFindHighlights()"));
    }

    /** A highlight and a position bookmark are saved from their dialogs and listed in the sheet. */
    @Test
    public void highlightAndPositionBookmarksAreSavedAndListed() throws Exception {
        open(write("marks.md", "# Release plan\n\nShip on Friday.\n"), true);
        // The page reports a selection of "Ship" under the heading release-plan at scroll 0.2; the
        // dialog's positive button saves it as a highlight and paints it with applyHighlights.
        bridge.onTextSelectionBookmark("Ship", "", " on Friday", "release-plan", "Release plan", 0.2f);
        idle();
        AlertDialog highlight = (AlertDialog) ShadowDialog.getLatestDialog();
        highlight.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(lastJs(), lastJs().contains("applyHighlights(") && lastJs().contains("Ship"));
        await(() -> prefs("bookmarks_json").contains("HIGHLIGHT"));

        // A position report for the same heading at 0.5 opens the position dialog.
        bridge.onBookmarkPositionReceived("release-plan", "Release plan", 0.5f);
        idle();
        AlertDialog position = (AlertDialog) ShadowDialog.getLatestDialog();
        position.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        await(() -> prefs("bookmarks_json").contains("POSITION"));
        // bookmarks_json keeps the saves in order: the highlight first, then the position.
        JSONArray saved = new JSONArray(prefs("bookmarks_json"));
        assertEquals(2, saved.length());
        assertEquals("Ship", saved.getJSONObject(0).getString("selectedText"));
        assertEquals(0.5, saved.getJSONObject(1).getDouble("scrollPercent"), 0.001);

        // nothing selected: the bookmarks button opens the sheet with both; a tap goes to the position
        viewer.getBinding().bottomBookmark.performClick();
        // The bookmarks button first asks the page for its selection. The reply "\"\"" is the JSON
        // empty string, meaning nothing is selected, so the sheet opens.
        Shadows.shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.recyclerViewBookmarks);
        // The sheet lists the position first and the highlight second. Deleting row 1 removes the
        // highlight from the page by its quoted id; tapping the remaining row 0 scrolls to 0.5 and
        // closes the sheet.
        await(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        // the highlight's delete takes it off the page at once
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnDelete).performClick();
        assertEquals("if(window.DrasaBexBridge)window.DrasaBexBridge.removeHighlight(" + JSONObject.quote(saved.getJSONObject(0).getString("id")) + ");", lastJs());
        await(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("if(window.DrasaBexBridge)window.DrasaBexBridge.setScrollPercent(0.5);", lastJs());
        assertFalse(sheet.isShowing());
    }

    /** The bottom bar's star keeps the document among the starred files; the FAB goes to the top. */
    @Test
    public void bottomBarStarsTheDocumentAndFabScrollsToTop() throws Exception {
        File md = write("star.md", "# Star me\n");
        open(md, true);
        viewer.getBinding().bottomStar.performClick();
        // Starring stores the file in starred_files; the check looks for its name.
        await(() -> prefs("starred_files").contains(md.getName()));
        viewer.getBinding().fabScrollTop.performClick();
        // The FAB scrolls the page to the top smoothly through evaluateJavascript.
        assertEquals("window.scrollTo({top: 0, behavior: 'smooth'})", lastJs());
    }

    /** The share sheet's Markdown row reads the document and sends it as a .md file through the chooser. */
    @Test
    public void shareSheetSendsTheMarkdownFile() throws Exception {
        DocumentViewerFragment viewer = openViewer(controller.get(), "notes.md", "# Notes\n\nBuy milk.\n");
        while (Shadows.shadowOf(controller.get()).getNextStartedActivity() != null) { } // the notification permission's request
        // FileProvider keeps an authority's paths for the process: an earlier test's app had another cache dir.
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        viewer.getBinding().bottomShare.performClick();
        // The sheet's rows are the children of the bottom sheet's first child; each row's second
        // child is its label, which is matched against "Share Markdown File".
        android.view.ViewGroup rows = (android.view.ViewGroup) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.design_bottom_sheet)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) ((android.view.ViewGroup) row).getChildAt(1)).getText().toString().equals("Share Markdown File")) row.performClick();
        }
        // Through ExportSheetClickListener (its "Preparing file…" snackbar): the document read from storage is shared.
        await(() -> Shadows.shadowOf(controller.get()).peekNextStartedActivity() != null);
        // The "Preparing file…" snackbar must be showing while the chooser is pending.
        await(() -> snackbar(controller.get()).equals("Preparing file…"));
        android.content.Intent chooser = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("text/markdown", send.getType());
        assertEquals("notes.md", send.getStringExtra(android.content.Intent.EXTRA_SUBJECT));
        Uri file = send.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        // The shared file is a FileProvider content URI for a copy under cache/media_cache, and
        // the copy holds the document's exact bytes.
        assertEquals("content://com.drasabex.app.fileprovider/cache/media_cache/notes.md", file.toString());
        assertEquals("# Notes\n\nBuy milk.\n", read(new File(controller.get().getCacheDir(), "media_cache/notes.md")));
    }
}
