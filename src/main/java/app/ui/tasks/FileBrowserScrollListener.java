/*
 * Collapses or expands the file browser's app bar as its list scrolls vertically. The fragment's
 * appBarHidden flag is kept in step with the last change this listener requested.
 */
package app.ui.tasks;

import androidx.recyclerview.widget.RecyclerView;

import com.drasabex.app.ui.FileBrowserFragment;

public final class FileBrowserScrollListener extends RecyclerView.OnScrollListener {

    public final RecyclerView recyclerView;
    public final FileBrowserFragment fragment;

    public FileBrowserScrollListener(RecyclerView recyclerView, FileBrowserFragment fileBrowserFragment) {
        this.recyclerView = recyclerView;
        this.fragment = fileBrowserFragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int n, int n1) {
        // Only in landscape: scrolling down collapses the app bar, scrolling up expands it again.
        if (this.recyclerView.getResources().getConfiguration().orientation != 2) {
            return;
        }
        FileBrowserFragment fileBrowserFragment = this.fragment;
        // The 6-pixel dead zone on each side ignores small jitters, and the flag stops setExpanded
        // from being called again on each further event in the same direction. For example, dy 10
        // with the bar shown collapses it once, and later dy 10 events do nothing.
        if (n1 > 6 && !fileBrowserFragment.appBarHidden) {
            fileBrowserFragment.appBarHidden = true;
            com.drasabex.app.databinding.FileBrowserBinding fileBrowserBinding = fileBrowserFragment.binding;
            fileBrowserBinding.appBar.setExpanded(false, true);
        } else if (n1 < -6 && fileBrowserFragment.appBarHidden) {
            fileBrowserFragment.appBarHidden = false;
            com.drasabex.app.databinding.FileBrowserBinding fileBrowserBinding2 = fileBrowserFragment.binding;
            fileBrowserBinding2.appBar.setExpanded(true, true);
        }
    }
}
