package com.drasabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.drasabex.app.ui.DocumentViewerFragment;
import com.drasabex.app.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import com.drasabex.app.host.MediaStoreStandIn;
import com.drasabex.app.ui.SavedExportsFragment;
import com.drasabex.app.data.SavedExportItem;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** J19: a local Markdown file opened in the document viewer from MainActivity's nav host. */
@RunWith(RobolectricTestRunner.class)
public class DocumentViewerScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void openedMarkdownIsRenderedIntoTheWebView() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getNavController();

        File md = tmp.newFile("plan.md");
        Files.write(md.toPath(), "# Release plan\n\nShip **on Friday**.\n".getBytes(StandardCharsets.UTF_8));
        Bundle args = new Bundle();
        args.putString("file_uri", Uri.fromFile(md).toString());
        nav.navigate(R.id.documentViewerFragment, args);

        ShadowLooper.idleMainLooper();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        host.getChildFragmentManager().executePendingTransactions();
        DocumentViewerFragment viewer = (DocumentViewerFragment) host.getChildFragmentManager().getFragments().get(0);
        WebView webView = viewer.getBinding().webView;

        ShadowWebView.LoadDataWithBaseURL page = null;
        for (int i = 0; i < 400 && page == null; i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            page = Shadows.shadowOf(webView).getLastLoadDataWithBaseURL();
            if (page == null) Thread.sleep(5);
        }
        assertNotNull("no page handed to the WebView", page);
        assertEquals("file:///android_asset/", page.baseUrl);
        assertEquals("text/html", page.mimeType);
        assertTrue(page.data, page.data.contains("Release plan"));
        assertTrue(page.data, page.data.contains("Ship **on Friday**."));
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    /** Opens a Markdown file the test made in the viewer, from a storage app as the file browser does, and waits for its page. */
    private DocumentViewerFragment openViewer(MainActivity activity, String name, String markdown) throws Exception {
        Files.write(tmp.newFile(name).toPath(), markdown.getBytes(StandardCharsets.UTF_8));
        FolderDocumentsProvider.serve(tmp.getRoot());
        Bundle args = new Bundle();
        args.putString("file_uri", android.provider.DocumentsContract.buildDocumentUri(FolderDocumentsProvider.AUTHORITY, "root:" + name).toString());
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        host.getNavController().navigate(R.id.documentViewerFragment, args);
        ShadowLooper.idleMainLooper();
        host.getChildFragmentManager().executePendingTransactions();
        DocumentViewerFragment viewer = (DocumentViewerFragment) host.getChildFragmentManager().getFragments().get(0);
        MediaViewerTest.await(() -> Shadows.shadowOf(viewer.getBinding().webView).getLastLoadDataWithBaseURL() != null);
        return viewer;
    }

    /** The export's success dialog is showing with this message. */
    private static boolean exported(String message) {
        android.widget.TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tvExportMessage);
        return text != null && text.getText().toString().equals(message);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** J28: a syntax theme picked in the viewer's menu is stored and the page is rendered again with it. */
    @Test
    public void syntaxThemeFromTheMenuIsStoredAndApplied() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DocumentViewerFragment viewer = openViewer(activity, "code.md", "# Code\n\n```js\nlet x = 1;\n```\n");
        ShadowWebView web = Shadows.shadowOf(viewer.getBinding().webView);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("hljs/github.min.css"));

        assertTrue(viewer.getBinding().toolbar.getMenu().performIdentifierAction(R.id.action_syntax_theme, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 3, 3); // Dracula
        MediaViewerTest.await(() -> web.getLastLoadDataWithBaseURL().data.contains("hljs/dracula.min.css"));
        assertEquals("dracula", activity.getSharedPreferences("drasabex_preferences", 0).getString("syntax_theme", null));
    }

    /** J27: HTML and plain text exported from the viewer's export sheet hold the document and are listed on the saved exports screen. */
    @Test
    public void htmlAndTextExportsHoldTheDocumentAndAreListed() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        MediaStoreStandIn.register(tmp.newFolder("storage"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DocumentViewerFragment viewer = openViewer(activity, "trip.md", "# Trip notes\n\nPack the **tent**.\n");
        File folder = new File(MediaStoreStandIn.root, "Download/DrasaBex");

        assertTrue(viewer.getBinding().toolbar.getMenu().performIdentifierAction(R.id.action_export, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExportHtml).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnThemeLight).performClick();
        MediaViewerTest.await(() -> exported("Exported HTML to Downloads"));
        String html = read(new File(folder, "trip.md.html"));
        assertTrue(html.contains("Trip notes") && html.contains("Pack the **tent**."));
        android.app.Notification done = Shadows.shadowOf(activity.getSystemService(android.app.NotificationManager.class)).getNotification(1001);
        assertEquals("trip.md saved. Tap to view.", done.extras.getString(android.app.Notification.EXTRA_TEXT));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExportDismiss).performClick();

        assertTrue(viewer.getBinding().toolbar.getMenu().performIdentifierAction(R.id.action_export, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExportPlainText).performClick();
        MediaViewerTest.await(() -> exported("Exported text to Downloads"));
        assertEquals("Trip notes\n\nPack the tent.", read(new File(folder, "trip.txt")));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExportDismiss).performClick();

        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        host.getNavController().navigate(R.id.savedExportsFragment);
        ShadowLooper.idleMainLooper();
        host.getChildFragmentManager().executePendingTransactions();
        SavedExportsFragment exports = (SavedExportsFragment) host.getChildFragmentManager().getFragments().get(0);
        MediaViewerTest.await(() -> {
            java.util.Set<String> names = new java.util.HashSet<>();
            for (SavedExportItem item : exports.adapter.getCurrentList()) names.add(item.getName());
            return names.contains("trip.md.html") && names.contains("trip.txt");
        });
    }

    /** J27: a text export that the media store cannot create fails with a message and the failure notification. */
    @Test
    public void exportTheStorageRefusesShowsTheFailure() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        File storage = tmp.newFolder("storage");
        MediaStoreStandIn.register(storage);
        // a file where the Download/DrasaBex folder should be
        Files.write(new File(storage, "Download").toPath(), new byte[0]);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DocumentViewerFragment viewer = openViewer(activity, "trip.md", "# Trip notes\n");

        assertTrue(viewer.getBinding().toolbar.getMenu().performIdentifierAction(R.id.action_export, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExportPlainText).performClick();
        MediaViewerTest.await(() -> TestViews.visibleTexts(activity).contains("Text Export failed"));
        android.app.Notification failed = Shadows.shadowOf(activity.getSystemService(android.app.NotificationManager.class)).getNotification(1001);
        assertEquals("Could not save trip.md as Text", failed.extras.getString(android.app.Notification.EXTRA_TEXT));
    }
}
