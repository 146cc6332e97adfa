/*
 * Tests the full-screen diagram dialog. Setup opens a markdown file containing a mermaid block in
 * DocumentViewerFragment and calls showDiagramFullscreen with a fixed SVG. It then captures the
 * dialog, the page its WebView last loaded, and the JavaScript interface registered as
 * AndroidExport. The tests feed image data through that interface the way the page would, after
 * tapping the dialog's export or share button. They then check the toast, the file written under
 * MediaStoreStandIn.root and the share chooser. The shared file is compared in length to the saved
 * one, so saving comes before sharing.
 */
package com.drasabex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.navigation.fragment.NavHostFragment;

import app.ui.tasks.DiagramDialog;
import app.ui.tasks.WebViewBridge;

import com.drasabex.app.host.MediaStoreStandIn;
import com.drasabex.app.ui.DocumentViewerFragment;
import com.drasabex.app.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A Mermaid diagram opened full screen from the viewer, then saved and shared as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagramDialogTest {
    /**
     * A 100 x 50 SVG. Setup checks that the dialog's page contains this exact text.
     */
    private static final String SVG = "<svg viewBox='0 0 100 50'><rect width='100' height='50'/></svg>";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;
    private DiagramDialog dialog;
    private WebViewBridge page;
    private MediaStoreStandIn media;

    @Before
    public void openDiagram() throws Exception {
        // Paused frames with a 16 ms delay let frame() below advance exactly one frame.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Registered on a fresh temporary folder before the activity is built. The assertions read
        // saved files back from MediaStoreStandIn.root.
        media = MediaStoreStandIn.register(tmp.newFolder("storage"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File md = tmp.newFile("flow.md");
        // A markdown file with a heading and one mermaid fenced block, passed to the viewer as a
        // file URI under file_uri.
        Files.write(md.toPath(), "# Flow\n\n```mermaid\ngraph TD; A-->B\n```\n".getBytes());
        Bundle args = new Bundle();
        args.putString("file_uri", Uri.fromFile(md).toString());
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        host.getNavController().navigate(R.id.documentViewerFragment, args);
        ShadowLooper.idleMainLooper();
        // Runs the navigation transaction now so that the primary navigation fragment read on the
        // next line is the viewer.
        host.getChildFragmentManager().executePendingTransactions();
        DocumentViewerFragment viewer = (DocumentViewerFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();

        // what the page's diagram fullscreen message leads to
        viewer.showDiagramFullscreen(SVG);
        ShadowLooper.idleMainLooper();
        dialog = (DiagramDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's HTML must use the asset folder as its base URL and embed the SVG text.
        ShadowWebView.LoadDataWithBaseURL shown = Shadows.shadowOf(dialog.webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", shown.baseUrl);
        assertTrue(shown.data.contains(SVG));
        // The object the dialog added under the name AndroidExport. Calling deliverImageData on it
        // acts as the page returning a rendered image.
        page = (WebViewBridge) Shadows.shadowOf(dialog.webView).getJavascriptInterface("AndroidExport");
    }

    @Test
    public void exportedDiagramIsSavedAsPngAndShared() throws Exception {
        // A 200 x 100 bitmap in one solid colour is compressed to PNG and wrapped in a base64 data
        // URL with no line breaks.
        Bitmap drawn = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        drawn.eraseColor(0xFF336699);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        drawn.compress(Bitmap.CompressFormat.PNG, 100, png);
        String dataUrl = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        // After export is pressed, the delivered data must end up saved, with a success toast and
        // exactly one file named DrasaBex_Diagram_ followed by digits.
        buttons().get(0).performClick(); // export
        page.deliverImageData(dataUrl);
        frame();
        assertEquals("Saved to Downloads/DrasaBex/Images", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(MediaStoreStandIn.root, "Download/DrasaBex/Images").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("DrasaBex_Diagram_\\d+\\.png"));
        // The first four bytes must be the PNG signature, 0x89 followed by P, N, G, which shows
        // decoded image bytes were written rather than the data URL text.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(saved[0].toPath()), 4));

        buttons().get(1).performClick(); // share
        page.deliverImageData(dataUrl);
        frame();
        // The share arrives as a chooser whose EXTRA_INTENT holds the actual send intent carrying
        // the PNG stream.
        Intent chooser = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        File shared = media.file(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared file must have the same length as the saved one, so it holds the same PNG
        // data.
        assertTrue(shared.getName().endsWith(".png") && shared.length() == saved[0].length());

        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dataThatIsNoImageSavesNothing() {
        // Base64 data that must not decode as an image, delivered with no button pressed. The
        // dialog must report the failure and must not create the images folder.
        page.deliverImageData("data:image/png;base64,bm90IGFuIGltYWdl");
        frame();
        assertEquals("Failed to decode image", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(MediaStoreStandIn.root, "Download/DrasaBex/Images").exists());
    }

    /** One frame: the dialog's window lays out, then the posted work runs. */
    private static void frame() {
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    /** The export and share buttons of the dialog's bottom bar, in that order. */
    private List<ImageButton> buttons() {
        List<ImageButton> out = new ArrayList<>();
        // The last child of the content root is taken as the bottom bar. The cast below fails if
        // any of its children is not an ImageButton.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup bar = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        for (int i = 0; i < bar.getChildCount(); i++) out.add((ImageButton) bar.getChildAt(i));
        return out;
    }
}
