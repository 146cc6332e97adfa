/*
 * Drives DocumentViewModel the way the viewer does, over real app-context storage: files written
 * to the cache dir, positions and bookmarks seeded in the "drasabex_preferences"
 * SharedPreferences. viewModel builds a fresh model per test, and settle polls its status LiveData
 * until the background load lands on DocumentReady or an accepted end state. The tests check the
 * built page, table of contents, metadata and saved position, the error-then-retry path, bookmark
 * filtering with a theme re-render, and how RelativeLinkRewriter rewrites image links for each URI
 * scheme.
 */
package com.drasabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import app.calendar.style.CalendarItemStyle;
import app.cloud.AssetReader;
import app.cloud.DocumentStorageProvider;
import app.cloud.PreferencesManager;
import app.cloud.ThemeManager;
import app.cloud.WebViewCommandHandler;
import app.ui.tasks.DocumentReady;
import app.ui.tasks.DocumentViewModel;
import app.ui.tasks.ErrorState;
import app.ui.tasks.ThemedViewHolder;
import app.ui.tasks.TocAdapter;

import com.drasabex.app.data.DocumentMetadata;
import com.drasabex.app.data.TOCEntry;
import com.drasabex.app.data.WebViewCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * A local Markdown file opened the way the viewer opens it: read, built into the page,
 * headings into the table of contents, metadata, the saved reading position; an unreadable file
 * gives the error state, and Retry (reloadDocument) loads it once it can be read.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerDocumentTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Each call makes new managers over the app context's stored preferences; the same
     * ThemeManager instance goes to both the AssetReader and the view model, and the same
     * PreferencesManager to the ThemeManager and the view model.
     */
    private DocumentViewModel viewModel() {
        PreferencesManager prefs = new PreferencesManager(context);
        ThemeManager themes = new ThemeManager(context, prefs);
        return new DocumentViewModel(new DocumentStorageProvider(context), new AssetReader(context, themes),
                new CalendarItemStyle(), themes, prefs);
    }

    /**
     * The default end states are DocumentReady or ErrorState, whichever the load reaches first.
     */
    private Object settle(DocumentViewModel vm) throws InterruptedException {
        return settle(vm, ErrorState.class);
    }

    /**
     * Polls up to 200 rounds of idle-then-sleep-25-ms, about five seconds plus idle time, and then
     * returns the last status whatever it is, so a failing assert prints it. Passing Void.class
     * means no status can match orState, so only DocumentReady ends the wait early; the retry test
     * relies on this to skip past the ErrorState left from the first open.
     */
    private Object settle(DocumentViewModel vm, Class<?> orState) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Runs the tasks queued to the main looper, so a status delivered to the main thread
            // from the background load is visible to getValue.
            ShadowLooper.idleMainLooper();
            Object s = vm.getStatus().getValue();
            if (s instanceof DocumentReady || orState.isInstance(s)) return s;
            Thread.sleep(25);
        }
        return vm.getStatus().getValue();
    }

    @Test
    public void localMarkdownOpensAsPageWithTocMetadataAndSavedPosition() throws Exception {
        File file = new File(context.getCacheDir(), "guide.md");
        // The shared ViewerPageTest.DOC fixture gets its intro line swapped for one with a
        // relative image, which is the one image getImageCount reports below.
        Files.write(file.toPath(), ViewerPageTest.DOC.replace("Intro </script> text.", "Intro text with ![pic](img/a.png).")
                .getBytes(StandardCharsets.UTF_8));
        Uri uri = Uri.fromFile(file);
        // Seeds a JSON object keyed by the file URI's string; the 0.4 is what getSavedZoom hands
        // back at the end of this test.
        context.getSharedPreferences("drasabex_preferences", 0).edit()
                .putString("scroll_positions", "{\"" + uri + "\":0.4}").commit();

        DocumentViewModel vm = viewModel();
        vm.openDocument(uri, false);
        Object state = settle(vm);
        assertTrue(String.valueOf(state), state instanceof DocumentReady);
        DocumentReady ready = (DocumentReady) state;
        // The page carries the Markdown source as written, heading marker and diagram text
        // included, not pre-rendered HTML.
        assertTrue(ready.html.contains("# Guide") && ready.html.contains("graph TD; A-->B"));
        assertTrue(ready.hasToc);

        // headings, flattened in document order, with the anchors the page gives them
        List<TOCEntry> toc = vm.getToc().getValue();
        // Two entries: the level 1 "Guide", whose anchor is "guide", then the level 2 "Flow".
        assertEquals(2, toc.size());
        assertEquals("guide", toc.get(0).getAnchorId());
        assertEquals("Flow", toc.get(1).getText());
        assertEquals(2, toc.get(1).getLevel());

        // the contents drawer lists them; a tap hands the entry back (the viewer scrolls to it)
        List<TOCEntry> tapped = new java.util.ArrayList<>();
        // The click callback is a Kotlin function type, so the Java lambda has to return
        // kotlin.Unit.INSTANCE.
        TocAdapter adapter = new TocAdapter(e -> { tapped.add(e); return kotlin.Unit.INSTANCE; });
        adapter.submitList(toc);
        assertEquals(2, adapter.getItemCount());
        // The row is inflated under the app theme through a ContextThemeWrapper, which themed
        // attributes in its layout resolve against.
        android.widget.FrameLayout parent = new android.widget.FrameLayout(new android.view.ContextThemeWrapper(context, R.style.Theme_DrasaBex));
        ThemedViewHolder row = adapter.onCreateViewHolder(parent, 0);
        // Binding position 1 puts "Flow" in the row, so the click must hand back exactly
        // toc.get(1).
        adapter.onBindViewHolder(row, 1);
        assertEquals("Flow", row.binding.tocItemText.getText().toString());
        row.itemView.performClick();
        assertEquals(toc.get(1), tapped.get(0));

        DocumentMetadata meta = vm.getMetadata();
        assertEquals(2, meta.getHeadingCount());
        assertEquals(1, meta.getImageCount());
        assertEquals(1, meta.getMermaidDiagramCount());
        // A document this short reads as 1 minute.
        assertEquals(1, meta.getEstimatedReadingTime());
        assertEquals(0.4f, vm.getSavedZoom(), 0.0001f);

        // the page goes to the WebView as it is
        WebView webView = new WebView(context);
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call, which lets the
        // test compare the data sent against ready.html byte for byte.
        WebViewCommandHandler handler = new WebViewCommandHandler();
        handler.setWebView(webView);
        handler.execute(new WebViewCommand.LoadContent(ready.html));
        assertEquals(ready.html, Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void unreadableFileShowsErrorAndRetryLoadsIt() throws Exception {
        File file = new File(context.getCacheDir(), "later.md");
        // The cache dir may hold the file from an earlier run; deleting it guarantees the first
        // open cannot read it.
        file.delete();
        DocumentViewModel vm = viewModel();
        vm.openDocument(Uri.fromFile(file), false);
        Object state = settle(vm);
        assertTrue(String.valueOf(state), state instanceof ErrorState);

        Files.write(file.toPath(), "# Later\n".getBytes(StandardCharsets.UTF_8));
        // reloadDocument takes no URI; it reopens the one given to openDocument above.
        vm.reloadDocument();
        // Void.class here makes settle wait past the old ErrorState until DocumentReady appears.
        state = settle(vm, Void.class);
        assertTrue(String.valueOf(state), state instanceof DocumentReady);
        assertTrue(((DocumentReady) state).html.contains("# Later"));
    }

    @Test
    public void bookmarksOfTheDocumentThemeReRenderAndReadingPositionSaved() throws Exception {
        File file = new File(context.getCacheDir(), "marks.md");
        Files.write(file.toPath(), "# Marks\n\nSome text.\n".getBytes(StandardCharsets.UTF_8));
        Uri uri = Uri.fromFile(file);
        // Two bookmarks: b1 for this file, b2 for another file; only b1 may reach this document's
        // list.
        context.getSharedPreferences("drasabex_preferences", 0).edit().putString("bookmarks_json",
                "[{\"id\":\"b1\",\"fileUri\":\"" + uri + "\",\"fileName\":\"marks.md\",\"createdAt\":1,\"type\":\"HIGHLIGHT\",\"selectedText\":\"Some\"},"
                + "{\"id\":\"b2\",\"fileUri\":\"file:///other.md\",\"fileName\":\"other.md\",\"createdAt\":2}]").commit();

        DocumentViewModel vm = viewModel();
        vm.openDocument(uri, false);
        assertTrue(settle(vm) instanceof DocumentReady);
        // Bookmarks arrive apart from the status, so their own wait runs up to 100 rounds of 20 ms
        // until the list is non-empty.
        for (int i = 0; i < 100 && vm.getBookmarks().getValue().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, vm.getBookmarks().getValue().size());
        assertEquals("b1", vm.getBookmarks().getValue().get(0).getId());

        // the theme menu re-renders the open document in the other theme
        boolean[] done = {false};
        vm.applyTheme(com.drasabex.app.data.Theme.DARK, () -> { done[0] = true; return kotlin.Unit.INSTANCE; });
        for (int i = 0; i < 200 && !done[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done[0]);
        // The dark theme shows as class="dark" on the html element of the re-rendered page.
        assertTrue(((DocumentReady) vm.getStatus().getValue()).html.contains("<html lang=\"en\" class=\"dark\">"));

        // leaving saves the last scroll percent the page reported, per document
        vm.setZoomLevel(0.75f);
        // saveReadingPosition is a suspend function; runBlocking calls it from Java with a
        // continuation and blocks until it completes, so the preference can be read straight
        // after.
        kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> vm.saveReadingPosition(uri, cont));
        String saved = context.getSharedPreferences("drasabex_preferences", 0).getString("scroll_positions", "");
        assertEquals(0.75, new org.json.JSONObject(saved).getDouble(uri.toString()), 0.0001);
    }

    @Test
    public void relativeImageLinksPointAtTheProvider() {
        // Covers a plain relative link, a parent-relative one, an HTML img with single quotes and
        // an extra attribute, and an absolute https link that must stay untouched.
        String md = "![a](img/x.png) ![b](../y.png) <img class=\"w\" src='z.png'> ![c](https://h/i.png)";
        assertEquals("![a](https://raw.githubusercontent.com/owner/repo/HEAD/docs/img/x.png) "
                        + "![b](https://raw.githubusercontent.com/owner/repo/HEAD/y.png) "
                        + "<img class=\"w\" src=\"https://raw.githubusercontent.com/owner/repo/HEAD/docs/z.png\"> ![c](https://h/i.png)",
                app.cloud.RelativeLinkRewriter.rewriteLinks(Uri.parse("github://file/owner/repo/docs/guide.md"), md));
        assertEquals("![a](drasabex-image://dropbox/notes/img/x.png)",
                app.cloud.RelativeLinkRewriter.rewriteLinks(Uri.parse("dropbox://file/notes/a.md"), "![a](./img/x.png)"));
        // GitLab takes the project id 42 and the whole file path docs/img/x.png as one segment
        // with slashes escaped as %2F, read at ref HEAD.
        assertEquals("![a](https://gitlab.com/api/v4/projects/42/repository/files/docs%2Fimg%2Fx.png/raw?ref=HEAD)",
                app.cloud.RelativeLinkRewriter.rewriteLinks(Uri.parse("gitlab://file/42/docs/a.md"), "![a](./img/x.png)"));
        // a local file keeps its links: the page resolves them against the file
        assertEquals(md, app.cloud.RelativeLinkRewriter.rewriteLinks(Uri.parse("file:///sdcard/a.md"), md));
    }
}
