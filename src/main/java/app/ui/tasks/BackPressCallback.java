/*
 * Handles the system back press for four screens, chosen by the mode number given at construction:
 * 0 asks the document viewer's web page whether its diagram overlay is showing, 1 unwinds the file
 * browser one layer at a time, 2 closes the main drawer, and any other value hands off to the
 * media viewer. The target object must be of the type that matches its mode, or the cast throws
 * ClassCastException. When there is nothing left to undo, the callback disables itself, dispatches
 * the press again so the dispatcher falls through to the next callback or the default behaviour,
 * and then enables itself again.
 */
package app.ui.tasks;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.drasabex.app.R;
import com.drasabex.app.ui.DocumentViewerFragment;
import com.drasabex.app.ui.FileBrowserFragment;
import com.drasabex.app.ui.MainActivity;
import com.drasabex.app.ui.viewer.MediaViewerFragment;
import com.drasabex.app.databinding.ActivityMainBinding;
import kotlin.jvm.internal.Intrinsics;
import com.drasabex.app.databinding.DocumentViewerBinding;
import com.drasabex.app.databinding.FileBrowserBinding;
import app.notify.AppLogger;

import java.util.List;

public final class BackPressCallback extends OnBackPressedCallback {

    /**
     * Selects the branch in handleOnBackPressed; only 0, 1 and 2 are matched, and every other
     * value goes to the media viewer.
     */
    public final int mode;
    /**
     * Screen this callback acts on; it is cast to the concrete type for the mode on each back
     * press.
     */
    public final Object target;

    public BackPressCallback(Object obj, int i) {
        // Starts enabled, so the callback takes back presses as soon as it is registered.
        super(true);
        this.mode = i;
        this.target = obj;
    }

    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
        switch (this.mode) {
            case 0:
                DocumentViewerFragment documentViewerFragment = (DocumentViewerFragment) this.target;
                DocumentViewerBinding documentViewerBinding = documentViewerFragment.getBinding();
                Intrinsics.checkNotNull(documentViewerBinding);
                JavascriptResultCallback callback = new JavascriptResultCallback(documentViewerFragment, 1);
                // The answer arrives asynchronously as a JSON-encoded string, and the callback
                // built on the line above decides what to do with it.
                documentViewerBinding.webView.evaluateJavascript("(function() { return document.getElementById('diagramOverlay').classList.contains('active'); })();", callback);
                return;
            case 1:
                FileBrowserFragment fileBrowserFragment = (FileBrowserFragment) this.target;
                DrawerLayout drawerLayout = (DrawerLayout) fileBrowserFragment.requireActivity().findViewById(R.id.drawer_layout);
                // An open start drawer takes the back press before anything else.
                if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    return;
                }
                // An active search is the next layer: clearing it, hiding the banner and reloading
                // the list uses up this press without leaving the current folder.
                if (fileBrowserFragment.getFileBrowserViewModel().getSearchQuery().length() > 0) {
                    fileBrowserFragment.getFileBrowserViewModel().clearSearch();
                    fileBrowserFragment.updateSearchBanner(null);
                    fileBrowserFragment.getFileBrowserViewModel().refresh();
                    return;
                }
                // Back on Recent leaves it as the bottom bar's Files does, before any up-navigation.
                if (fileBrowserFragment.getFileBrowserViewModel().getSpecialView().getValue()) {
                    ((MainActivity) fileBrowserFragment.requireActivity()).selectBottomItem(R.id.nav_bottom_files);
                    fileBrowserFragment.onProviderChanged();
                    return;
                }
                AppLogger.debug("BackPress: Trying navigateUp, stack size = " + fileBrowserFragment.getFileBrowserViewModel().getNavStack().size());
                // A stack of one entry or fewer means the current folder is the root, so there is
                // nothing to pop.
                if (fileBrowserFragment.getFileBrowserViewModel().getNavStack().size() <= 1) {
                    AppLogger.info("BackPress: at root, passing to system");
                    // Disabling first is needed: while this callback is enabled, the dispatcher
                    // would send the repeated press straight back here and recurse without end.
                    setEnabled(false);
                    fileBrowserFragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                    return;
                }
                // navigatingIn is set before the fade starts; the list fades to transparent over
                // 120 ms and the navigation step runs as the animation's end action.
                fileBrowserFragment.navigatingIn = true;
                FileBrowserBinding fileBrowserBinding = fileBrowserFragment.getBinding();
                Intrinsics.checkNotNull(fileBrowserBinding);
                fileBrowserBinding.fileList.animate().alpha(0.0f).setDuration(120L).withEndAction(new FileBrowserTask(fileBrowserFragment, 4)).start();
                AppLogger.info("BackPress: navigateUp succeeded");
                return;
            case 2:
                MainActivity mainActivity = (MainActivity) this.target;
                ActivityMainBinding viewBinding = mainActivity.getBinding();
                // A null binding is reported as an uninitialized "binding" property rather than as
                // a NullPointerException.
                if (viewBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                if (((DrawerLayout) viewBinding.rootLayout).isDrawerOpen(GravityCompat.START)) {
                    ActivityMainBinding viewBinding2 = mainActivity.getBinding();
                    if (viewBinding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    ((DrawerLayout) viewBinding2.rootLayout).closeDrawer(GravityCompat.START);
                    return;
                }
                // Uses the same disable, dispatch, re-enable sequence as the file browser's root
                // case, so the activity's next handler or the default back behaviour runs.
                setEnabled(false);
                mainActivity.getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
                return;
            default:
                // The media viewer decides for itself what back means.
                MediaViewerFragment mediaViewerFragment = (MediaViewerFragment) this.target;
                mediaViewerFragment.handleBackPress();
                return;
        }
    }
}
