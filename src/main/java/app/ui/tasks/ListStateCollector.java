/*
 * Flow collector that mirrors each emitted list into a document viewer's bookmark panel. It first
 * tells the fragment that a list has arrived, then shows either the empty view or the populated
 * recycler view.
 */
package app.ui.tasks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import a5.Unit;
import a6.FlowCollector;
import com.drasabex.app.ui.DocumentViewerFragment;
import e5.Continuation;

import java.util.List;

public final class ListStateCollector implements FlowCollector {
    public final DocumentViewerFragment fragment;
    public final RecyclerView recyclerView;
    public final View emptyView;
    public final BookmarkAdapter bookmarkAdapter;

    public ListStateCollector(DocumentViewerFragment documentViewerFragment, RecyclerView recyclerView, View view, BookmarkAdapter bookmarkAdapter) {
        this.fragment = documentViewerFragment;
        this.recyclerView = recyclerView;
        this.emptyView = view;
        this.bookmarkAdapter = bookmarkAdapter;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        List list = (List) obj;
        DocumentViewerFragment documentViewerFragment = this.fragment;
        // Called before the empty check, so the fragment is notified even when the list is empty.
        DocumentViewerFragment.onListLoaded(documentViewerFragment);
        View view = this.emptyView;
        RecyclerView recyclerView = this.recyclerView;
        // Visibility 8 is GONE and 0 is VISIBLE. An empty list is never submitted, so the adapter
        // keeps its previous items behind the hidden recycler view.
        if (list.isEmpty()) {
            recyclerView.setVisibility(8);
            view.setVisibility(0);
        } else {
            recyclerView.setVisibility(0);
            view.setVisibility(8);
            this.bookmarkAdapter.submitList(list);
        }
        // Returns Unit directly because collection finishes without suspending.
        return Unit.INSTANCE;
    }
}
