/*
 * Waits for the first page view attached to the fragment's PDF list, gives that view a
 * LayoutChangeListener built with the fragment and code 1, and then unregisters itself. Detach
 * events are ignored.
 */
package app.viewer.work;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drasabex.app.ui.viewer.MediaViewerFragment;

import app.ui.animation.LayoutChangeListener;

public final class PdfPageAttachListener implements RecyclerView.OnChildAttachStateChangeListener {
    public final MediaViewerFragment fragment;

    public PdfPageAttachListener(MediaViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChildViewAttachedToWindow(View view) {
        // Because the listener removes itself right after, only the first attached child gets this
        // layout listener.
        view.addOnLayoutChangeListener(new LayoutChangeListener(this.fragment, 1));
        RecyclerView recyclerView = this.fragment.pdfRecyclerView;
        // One-shot: stop listening once the first child has been attached
        recyclerView.removeOnChildAttachStateChangeListener(this);
    }

    @Override
    public final void onChildViewDetachedFromWindow(View view) {
    }
}
