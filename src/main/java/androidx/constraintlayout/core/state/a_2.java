package androidx.constraintlayout.core.state;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import com.drasabex.app.R;
import com.drasabex.app.ui.viewer.MediaViewerFragment;

import app.viewer.work.SaveToDownloadsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Listeners of the app, chosen by kind. Kind 24 is the settings host's window-insets listener: it
 * pads the app bar below the status bar. Kind 25 is the media viewer's toolbar menu: Save copies
 * the shown file (its "file_uri" argument, under its "file_name") to Downloads off the main thread.
 */
public final class a_2 implements Toolbar.OnMenuItemClickListener, OnApplyWindowInsetsListener {
    public final Object owner;
    public final int kind;

    public a_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // The app bar is looked up under the view the insets arrive on; without one the insets
        // pass through untouched.
        View appBar = view.findViewById(R.id.appBarLayout);
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Only top padding is set, so any left, right or bottom padding the app bar had is reset
        // to zero.
        if (appBar != null) appBar.setPadding(0, bars.top, 0, 0);
        // The insets are returned unconsumed, so views below still receive them.
        return insets;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Menu clicks need a MediaViewerFragment owner; the kind is not checked here.
        MediaViewerFragment fragment = (MediaViewerFragment) owner;
        if (item.getItemId() != R.id.action_save) {
            // Returning false leaves other menu items to other handlers.
            return false;
        }
        Bundle args = fragment.requireArguments();
        String uri = args.getString("file_uri");
        if (uri == null) {
            // Without a uri the click is still consumed, but nothing is saved.
            return true;
        }
        String name = args.getString("file_name");
        String fileName = name != null ? name : "Media";
        // The save runs on the IO dispatcher in the fragment's lifecycle scope, so it is cancelled
        // once that lifecycle is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (scope, continuation) -> SaveToDownloadsKt.saveToDownloads(fragment, Uri.parse(uri), fileName, continuation));
        return true;
    }
}
