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
        com.drasabex.app.host.FakeAndroidKeyStore.install(); // the device's key store, for the cloud token stores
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
}
