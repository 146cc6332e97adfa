/*
 * Opens MediaViewerFragment through the app's navigation actions with a file added to
 * MediaStoreStandIn, then checks what the viewer shows and does. The PDF test waits for pages to
 * render and zooms with synthesised double taps and a two-finger pinch. It then saves the file and
 * reads back both its bytes and its media store row. The image test covers the photo view, export
 * mode with no save action, and hiding the bars on tap. The last test covers a file that is not a
 * PDF and a URI with nothing behind it. Frames are advanced by hand, so await polls the main
 * looper until work from other threads has been posted back.
 */
package com.drasabex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drasabex.app.host.MediaStoreStandIn;
import com.drasabex.app.host.PdfRendererStandIn;
import com.drasabex.app.host.TestFiles;
import com.drasabex.app.ui.MainActivity;
import com.drasabex.app.ui.viewer.MediaViewerFragment;
import com.drasabex.app.ui.viewer.ZoomableRecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The media viewer, opened the way the other screens open it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PdfRendererStandIn.class, PdfRendererStandIn.Page.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaViewerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MediaStoreStandIn media;
    private MainActivity activity;
    private NavController nav;

    @Before
    public void start() throws Exception {
        // Frames advance only when the looper is idled forward in time, 16 ms per frame.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Registered on a fresh temporary folder before the activity is built. Files added here
        // and files the viewer saves are both found through it.
        media = MediaStoreStandIn.register(tmp.newFolder("storage"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        nav = host.getNavController();
        // the main screen's first frames draw before the user taps anything
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    // Navigates with the given action, passing file_uri and file_name, plus is_export only for
    // exports. It asserts the destination is the media viewer and returns the nav host's first
    // child fragment. The action must be valid from the current destination, or navigate throws.
    private MediaViewerFragment open(int action, Uri uri, String name, boolean export) {
        Bundle args = new Bundle();
        args.putString("file_uri", uri.toString());
        args.putString("file_name", name);
        if (export) args.putBoolean("is_export", true);
        nav.navigate(action, args);
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.mediaViewerFragment, nav.getCurrentDestination().getId());
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Finishes the pending fragment transaction so that getFragments already holds the viewer.
        host.getChildFragmentManager().executePendingTransactions();
        return (MediaViewerFragment) host.getChildFragmentManager().getFragments().get(0);
    }

    // Each pass runs 16 ms of looper time and sleeps 5 ms of real time. The wait fails after 10
    // seconds of wall-clock time.
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            SystemClock.sleep(5);
        }
    }

    private static ImageView page(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null while the position has no bound view holder, for example before layout has run.
        return holder == null ? null : holder.itemView.findViewById(R.id.pdfPageImage);
    }

    private static Bitmap rendered(ImageView page) {
        // Null until the page view holds a BitmapDrawable, which lets await wait for a render that
        // arrives later.
        return page != null && page.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) page.getDrawable()).getBitmap() : null;
    }

    @Test
    public void pdfListsItsPagesRendersThemAndSavesToDownloads() throws Exception {
        byte[] pdf = TestFiles.pdf("First page", "Second page");
        // Added under Documents/ in the external files collection. The returned content URI is
        // what the viewer receives.
        Uri uri = media.add(MediaStore.Files.getContentUri("external"), "Documents/", "report.pdf", "application/pdf", pdf);
        MediaViewerFragment viewer = open(R.id.action_fileBrowser_to_mediaViewer, uri, "report.pdf", false);

        assertEquals("report.pdf", viewer.toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, viewer.pdfRecyclerView.getVisibility());
        assertEquals(View.GONE, viewer.photoView.getVisibility());
        assertEquals(View.GONE, viewer.progressBar.getVisibility());
        assertEquals(2, viewer.pdfRecyclerView.getAdapter().getItemCount());
        await(() -> rendered(page(viewer.pdfRecyclerView, 0)) != null);
        // the first page starts below the app bar
        assertEquals(viewer.requireView().findViewById(R.id.appBarLayout).getHeight(), viewer.pdfRecyclerView.getPaddingTop());
        Bitmap first = rendered(page(viewer.pdfRecyclerView, 0));
        // 1.5 screen widths wide, in the page's 612 x 792 proportion, on white paper
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 1.5f), first.getWidth());
        // For example, on a 480 px wide screen the bitmap is 720 px wide and (int) (720 * 792 /
        // 612) = 931 px tall.
        assertEquals((int) (first.getWidth() * (792f / 612f)), first.getHeight());
        // The top-left pixel must be opaque white, not transparent.
        assertEquals(Color.WHITE, first.getPixel(1, 1));

        // a double tap zooms in, a second one back out
        ZoomableRecyclerView list = viewer.pdfRecyclerView;
        // A double tap at (100, 100) toggles between 1x and 2x. await allows the change to take
        // several frames.
        doubleTap(list, 100, 100);
        await(() -> list.zoomScale == 2.0f);
        doubleTap(list, 100, 100);
        await(() -> list.zoomScale == 1.0f);
        // two fingers spreading apart zoom in, never past five times
        pinch(list, 200, 100, 300);
        assertTrue(list.zoomScale > 1.5f && list.zoomScale <= list.maxScale);
        doubleTap(list, 100, 100);
        await(() -> list.zoomScale == 1.0f);

        // performIdentifierAction returns true only when the save item exists and its action runs.
        assertTrue(viewer.toolbar.getMenu().performIdentifierAction(R.id.action_save, 0));
        // The wait also ends on any visible text containing Failed. The next assertion then prints
        // the visible texts as its message.
        await(() -> saved("report.pdf") != null || TestViews.visibleTexts(activity).toString().contains("Failed"));
        assertFalse(TestViews.visibleTexts(activity).toString(), TestViews.visibleTexts(activity).toString().contains("Failed"));
        assertArrayEquals(pdf, Files.readAllBytes(saved("report.pdf").toPath()));
        // Looks up the Downloads row by display name. It must record the PDF MIME type and the
        // relative path Download/DrasaBex/Images/.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[] {"mime_type", "relative_path"}, "_display_name = ?", new String[] {"report.pdf"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("application/pdf", c.getString(0));
            assertEquals("Download/DrasaBex/Images/", c.getString(1));
        }
        // The success message may appear only after the file is written, so the test waits for it
        // separately.
        await(() -> TestViews.visibleTexts(activity).contains("Saved to Downloads"));

        // Back from the viewer must return to the file browser it was opened from.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.fileBrowserFragment, nav.getCurrentDestination().getId());
    }

    // Null while the file is missing or still empty, so await keeps waiting until its bytes are
    // written.
    private File saved(String name) {
        File file = new File(MediaStoreStandIn.root, "Download/DrasaBex/Images/" + name);
        return file.exists() && file.length() > 0 ? file : null;
    }

    // The first finger goes down at the left end of fromSpan. Then eleven events follow 20 ms
    // apart: the first adds the second finger, and the rest move both fingers apart symmetrically
    // about the view's horizontal centre. With fromSpan 100 and toSpan 300, the spans are 100, 120
    // and so on up to 300.
    private static void pinch(View view, float centerY, float fromSpan, float toSpan) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        props[0].toolType = props[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - fromSpan / 2, centerY, 0));
        int steps = 10;
        for (int i = 0; i <= steps; i++) {
            float span = fromSpan + (toSpan - fromSpan) * i / steps;
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
            a.x = x - span / 2;
            b.x = x + span / 2;
            a.y = b.y = centerY;
            a.pressure = b.pressure = a.size = b.size = 1;
            // Pointer index 1 goes in the action's pointer-index bits, so the first event reports
            // the second finger going down.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 + i * 20, action, 2, props,
                    new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The gesture ends at 300 ms at the right-hand finger's last position.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x + toSpan / 2, centerY, 0));
    }

    // Two taps, each 40 ms long, start 120 ms apart at the same point. This is close enough in
    // time and place to count as a double tap.
    private static void doubleTap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 120, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 160, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void imageOpensInThePhotoViewAndATapHidesTheBars() throws Exception {
        // A 40 x 30 red PNG added to the images collection under Pictures/DrasaBex/.
        Uri uri = media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/DrasaBex/", "chart.png", "image/png",
                TestFiles.png(40, 30, Color.RED));
        // Opened from the saved exports screen with is_export set.
        MediaViewerFragment viewer = open(R.id.action_savedExports_to_mediaViewer, uri, "chart.png", true);

        assertEquals(View.VISIBLE, viewer.photoView.getVisibility());
        assertEquals(View.GONE, viewer.pdfRecyclerView.getVisibility());
        // an export is not saved again
        assertNull(viewer.toolbar.getMenu().findItem(R.id.action_save));
        await(() -> viewer.photoView.getDrawable() != null);
        // An intrinsic width of 40 shows the image was decoded at its own size.
        assertEquals(40, viewer.photoView.getDrawable().getIntrinsicWidth());

        // Each tap on the photo toggles barsVisible.
        viewer.photoView.performClick();
        assertFalse(viewer.barsVisible);
        viewer.photoView.performClick();
        assertTrue(viewer.barsVisible);

        // Clicking the toolbar's first child must take the user back to the file browser.
        viewer.toolbar.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.fileBrowserFragment, nav.getCurrentDestination().getId());
    }

    @Test
    public void aFileThatIsNotAPdfListsNoPagesAndAMissingOneShowsTheError() throws Exception {
        // A file with a PDF name and MIME type but plain-text content. The page list still shows,
        // with no pages in it.
        Uri text = media.add(MediaStore.Files.getContentUri("external"), "Documents/", "notes.pdf", "application/pdf",
                "just text".getBytes());
        MediaViewerFragment viewer = open(R.id.action_fileBrowser_to_mediaViewer, text, "notes.pdf", false);
        assertEquals(View.VISIBLE, viewer.pdfRecyclerView.getVisibility());
        assertEquals(0, viewer.pdfRecyclerView.getAdapter().getItemCount());

        // Going back first makes the browser's action valid for the second open.
        nav.popBackStack();
        ShadowLooper.idleMainLooper();
        // Id 999 in the files collection, where nothing was added, so opening it must show the
        // error layout.
        Uri gone = Uri.parse(MediaStore.Files.getContentUri("external") + "/999");
        MediaViewerFragment missing = open(R.id.action_fileBrowser_to_mediaViewer, gone, "gone.pdf", false);
        assertEquals(View.VISIBLE, missing.errorLayout.getVisibility());
        assertEquals("Failed to open PDF", missing.errorMessage.getText().toString());
        assertEquals(View.GONE, missing.pdfRecyclerView.getVisibility());
    }
}
