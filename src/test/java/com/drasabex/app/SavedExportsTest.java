/*
 * Runs the saved exports screen of MainActivity under Robolectric against media files registered
 * in a temporary folder. Setup adds four of the app's exports and two files the app never wrote,
 * then records "Report" as an exported PDF title. The tests check that only the four are listed
 * and that the chips filter them, that the list/grid choice is kept, that delete and delete-all
 * remove files from disk but leave the foreign PDF, and that share and tap pass the PDF on. Every
 * test opens the screen through the bottom bar and reads the fragment the navigation host shows.
 */
package com.drasabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasabex.app.data.SavedExportItem;
import com.drasabex.app.host.MediaStoreStandIn;
import com.drasabex.app.host.PdfRendererStandIn;
import com.drasabex.app.host.TestFiles;
import com.drasabex.app.ui.MainActivity;
import com.drasabex.app.ui.SavedExportsFragment;
import com.drasabex.app.ui.viewer.MediaViewerFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The saved exports screen, reached from the bottom bar's Exports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PdfRendererStandIn.class, PdfRendererStandIn.Page.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedExportsTest {
    // A fresh folder for each test, so files deleted in one test are back for the next.
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MediaStoreStandIn media;
    private MainActivity activity;
    // Kept so the test can read the HTML export's bytes back from disk through the media helper.
    private Uri html;

    @Before
    public void start() throws Exception {
        // With the Choreographer paused and a 16 ms frame delay, frames run as the main looper's
        // clock moves on, so rows are laid out only after idling.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Everything added below lands under this "storage" folder, and the delete test checks the
        // files under the helper's root.
        media = MediaStoreStandIn.register(tmp.newFolder("storage"));
        Uri downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        // as the app's exports lie: HTML and text under Download/DrasaBex, images under
        // Pictures/DrasaBex, a printed PDF in Download under a recorded title
        html = media.add(downloads, "Download/DrasaBex/", "Notes.md.html", "text/html",
                "<html><body><h1>Notes</h1><p>Hello export</p></body></html>".getBytes(StandardCharsets.UTF_8));
        media.add(downloads, "Download/DrasaBex/", "Notes.txt", "text/plain", "Notes\nHello export\n".getBytes(StandardCharsets.UTF_8));
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/DrasaBex/", "Notes.png", "image/png", TestFiles.png(64, 48, Color.BLUE));
        // Report_2.pdf sits in plain Download just like invoice.pdf. The listing test expects it
        // and not invoice.pdf, and the only thing the setup gives it that invoice.pdf lacks is the
        // "Report" title recorded below.
        media.add(downloads, "Download/", "Report_2.pdf", "application/pdf", TestFiles.pdf("Report"));
        // not the app's: another app's PDF, and a kind of file the app never writes
        media.add(downloads, "Download/", "invoice.pdf", "application/pdf", TestFiles.pdf("Invoice"));
        // The listing test expects this zip to be left out even though it sits in the app's own
        // folder, so being under Download/DrasaBex/ is not enough to be listed.
        media.add(downloads, "Download/DrasaBex/", "backup.zip", "application/zip", new byte[] {1, 2, 3});
        // The title set is written after the activity is set up but before any test opens the
        // exports screen; commit() stores it before returning.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSharedPreferences("drasabex_pdf_exports", 0).edit()
                .putStringSet("exported_titles", new HashSet<>(Arrays.asList("Report"))).commit();
    }

    // Clicks the bottom bar's Exports item and idles the looper so the navigation runs, then hands
    // back the fragment once its listing has arrived.
    private SavedExportsFragment openExports() {
        activity.findViewById(R.id.nav_bottom_exports).performClick();
        ShadowLooper.idleMainLooper();
        SavedExportsFragment exports = (SavedExportsFragment) current();
        // Both conditions are required, so callers see the finished listing and not an empty list
        // from before the load.
        MediaViewerTest.await(() -> exports.loadingContainer.getVisibility() == View.GONE && !exports.adapter.getCurrentList().isEmpty());
        return exports;
    }

    // Executing pending transactions first makes sure a fragment just navigated to is attached,
    // and index 0 takes the first child of the host as the shown screen.
    private Fragment current() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        host.getChildFragmentManager().executePendingTransactions();
        return host.getChildFragmentManager().getFragments().get(0);
    }

    private static android.view.Menu menu(SavedExportsFragment exports) {
        return ((com.google.android.material.appbar.MaterialToolbar) exports.requireView().findViewById(R.id.toolbar)).getMenu();
    }

    private static List<String> names(SavedExportsFragment exports) {
        List<String> names = new ArrayList<>();
        for (SavedExportItem item : exports.adapter.getCurrentList()) names.add(item.getName());
        return names;
    }

    // The latest dialog may be an AppCompat AlertDialog or a framework one, and neither type
    // extends the other, so each type gets its own cast to reach the positive button.
    private static void pressPositive() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void listsTheAppsExportsAndFiltersThem() throws Exception {
        SavedExportsFragment exports = openExports();
        // Compared as sets, because this check does not fix the order of the list.
        assertEquals(new HashSet<>(Arrays.asList("Notes.md.html", "Notes.txt", "Notes.png", "Report_2.pdf")), new HashSet<>(names(exports)));
        // The HTML export's row shows its name and the label "HTML".
        MediaViewerTest.await(() -> TestViews.visibleTexts(activity).containsAll(Arrays.asList("Notes.md.html", "HTML")));
        // the exported HTML holds the document's content
        String page = new String(Files.readAllBytes(media.file(html).toPath()), StandardCharsets.UTF_8);
        assertTrue(page.contains("Hello export"));

        // Each chip is paired by index with the one name it should leave. For example, index 3
        // clicks chipFilterPdf and expects just Report_2.pdf.
        int[][] chips = {{R.id.chipFilterHtml}, {R.id.chipFilterTxt}, {R.id.chipFilterImages}, {R.id.chipFilterPdf}};
        String[] expected = {"Notes.md.html", "Notes.txt", "Notes.png", "Report_2.pdf"};
        for (int i = 0; i < chips.length; i++) {
            activity.findViewById(chips[i][0]).performClick();
            List<String> only = Arrays.asList(expected[i]);
            MediaViewerTest.await(() -> names(exports).equals(only));
        }
        // The All chip brings back all four exports.
        activity.findViewById(R.id.chipFilterAll).performClick();
        MediaViewerTest.await(() -> names(exports).size() == 4);

        // grid, remembered for the next visit
        assertTrue(menu(exports).performIdentifierAction(R.id.action_toggle_view_mode, 0));
        assertTrue(exports.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("GRID", activity.getSharedPreferences("drasabex_exports_prefs", 0).getString("view_mode", null));
    }

    @Test
    public void deleteOneAsksThenRemovesTheFileAndDeleteAllEmptiesTheScreen() throws Exception {
        SavedExportsFragment exports = openExports();
        File txt = new File(MediaStoreStandIn.root, "Download/DrasaBex/Notes.txt");
        assertTrue(txt.exists());
        // The position comes from the adapter's list, so it matches the row that holds Notes.txt.
        int position = names(exports).indexOf("Notes.txt");
        // Rows exist only after frames have run, so the test waits for the view holder before
        // clicking inside it.
        MediaViewerTest.await(() -> exports.recyclerView.findViewHolderForAdapterPosition(position) != null);
        RecyclerView.ViewHolder row = exports.recyclerView.findViewHolderForAdapterPosition(position);
        row.itemView.findViewById(R.id.export_overflow_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // As the following steps show, menu item 3 leads to a confirmation dialog, which the
        // looper idle brings up and pressPositive confirms.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(3));
        ShadowLooper.idleMainLooper();
        pressPositive();
        MediaViewerTest.await(() -> !names(exports).contains("Notes.txt"));
        // The delete removes the file from disk, not only the row from the list.
        assertFalse(txt.exists());
        // The message naming the file confirms the delete to the user.
        MediaViewerTest.await(() -> TestViews.visibleTexts(activity).contains("Deleted Notes.txt"));

        // Delete-all is still shown while exports remain.
        assertTrue(menu(exports).findItem(R.id.action_delete_all).isVisible());
        assertTrue(menu(exports).performIdentifierAction(R.id.action_delete_all, 0));
        ShadowLooper.idleMainLooper();
        pressPositive();
        // Delete-all ends in the empty view with loading finished, not in an empty list that is
        // still loading.
        MediaViewerTest.await(() -> exports.emptyContainer.getVisibility() == View.VISIBLE && exports.loadingContainer.getVisibility() == View.GONE);
        assertTrue(TestViews.visibleTexts(activity).contains("No exports yet"));
        // only the app's exports went; the other app's PDF and the zip stay
        assertTrue(new File(MediaStoreStandIn.root, "Download/invoice.pdf").exists());
        assertFalse(new File(MediaStoreStandIn.root, "Download/DrasaBex/Notes.md.html").exists());
    }

    @Test
    public void tapOpensMediaInTheViewerAndShareHandsTheFileOn() throws Exception {
        SavedExportsFragment exports = openExports();
        int position = names(exports).indexOf("Report_2.pdf");
        MediaViewerTest.await(() -> exports.recyclerView.findViewHolderForAdapterPosition(position) != null);
        View row = exports.recyclerView.findViewHolderForAdapterPosition(position).itemView;

        row.findViewById(R.id.export_overflow_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // As the asserts show, menu item 2 starts a chooser whose wrapped intent is ACTION_SEND
        // typed with the PDF's MIME type.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(2));
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());

        // A tap on the row itself navigates to the media viewer. The PdfRenderer shadows set in
        // the class's Config stand behind its PDF adapter.
        row.performClick();
        ShadowLooper.idleMainLooper();
        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
        assertEquals(R.id.mediaViewerFragment, nav.getCurrentDestination().getId());
        MediaViewerFragment viewer = (MediaViewerFragment) current();
        // The viewer's PDF adapter holds one item for this file.
        assertEquals(1, viewer.pdfAdapter.getItemCount());
        // Back returns to the saved exports screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.savedExportsFragment, nav.getCurrentDestination().getId());
    }
}
