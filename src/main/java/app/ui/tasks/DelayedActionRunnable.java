/*
 * Runs one of several deferred UI actions, chosen by $id at construction. Ids 0 and 1 both restore
 * a file browser list's scroll position, using $gravity as the adapter position and $offset as the
 * pixel offset, then fade the list to full opacity over 100 ms. Any other id shows the showcase
 * tour's exit-button popup on the activity's window. In that case $gravity is the popup gravity
 * and $offset is a vertical offset in dp.
 */
package app.ui.tasks;

import android.app.Activity;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasabex.app.ui.FileBrowserFragment;

import com.drasabex.app.databinding.FileBrowserBinding;

public final class DelayedActionRunnable implements Runnable {
    public final int $id;
    public final Object $this;
    public final int $gravity;
    public final int $offset;

    /**
     * Argument order differs from field order. The last int selects the action and the first two
     * become $gravity and $offset. obj must be a FileBrowserFragment for ids 0 and 1 and an
     * Activity otherwise, or the cast in run fails.
     */
    public DelayedActionRunnable(int i, int i2, int i3, Object obj) {
        this.$id = i3;
        this.$this = obj;
        this.$gravity = i;
        this.$offset = i2;
    }

    @Override
    public final void run() {
        int i = this.$offset;
        int i2 = this.$gravity;
        Object obj = this.$this;
        switch ($id) {
            case 0:
                FileBrowserFragment fileBrowserFragment = (FileBrowserFragment) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
                FileBrowserBinding fileBrowserBinding = fileBrowserFragment.binding;
                kotlin.jvm.internal.Intrinsics.checkNotNull(fileBrowserBinding);
                RecyclerView.LayoutManager layoutManager = fileBrowserBinding.recyclerView.getLayoutManager();
                // A layout manager that is not linear is treated like a missing one: the scroll is
                // skipped, but the fade-in below still runs.
                if (!(layoutManager instanceof LinearLayoutManager)) {
                    layoutManager = null;
                }
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                if (linearLayoutManager != null) {
                    linearLayoutManager.scrollToPositionWithOffset(i2, i);
                }
                FileBrowserBinding fileBrowserBinding2 = fileBrowserFragment.binding;
                kotlin.jvm.internal.Intrinsics.checkNotNull(fileBrowserBinding2);
                fileBrowserBinding2.recyclerView.animate().alpha(1.0f).setDuration(100L).start();
                break;
            case 1:
                FileBrowserFragment fileBrowserFragment2 = (FileBrowserFragment) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileBrowserFragment2, "this$0");
                FileBrowserBinding fileBrowserBinding3 = fileBrowserFragment2.binding;
                kotlin.jvm.internal.Intrinsics.checkNotNull(fileBrowserBinding3);
                RecyclerView.LayoutManager layoutManager2 = fileBrowserBinding3.recyclerView.getLayoutManager();
                if (!(layoutManager2 instanceof LinearLayoutManager)) {
                    layoutManager2 = null;
                }
                LinearLayoutManager linearLayoutManager2 = (LinearLayoutManager) layoutManager2;
                if (linearLayoutManager2 != null) {
                    linearLayoutManager2.scrollToPositionWithOffset(i2, i);
                }
                FileBrowserBinding fileBrowserBinding4 = fileBrowserFragment2.binding;
                kotlin.jvm.internal.Intrinsics.checkNotNull(fileBrowserBinding4);
                fileBrowserBinding4.recyclerView.animate().alpha(1.0f).setDuration(100L).start();
                break;
            default:
                Activity activity = (Activity) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "$activity");
                // The popup is only shown on a window whose activity is neither finishing nor
                // destroyed. Any exception while showing it is swallowed, and the popup simply
                // stays unshown.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    try {
                        PopupWindow popupWindow = ShowcaseTour.INSTANCE.getExitButtonPopup();
                        if (popupWindow != null) {
                            // X is 16 dp and Y is $offset dp, both scaled by display density. For
                            // example, at density 2.0 with $offset 40, the popup sits 32 px across
                            // and 80 px along from the edges that the gravity names.
                            popupWindow.showAtLocation(activity.getWindow().getDecorView(), i2, (int) (16 * activity.getResources().getDisplayMetrics().density), (int) (activity.getResources().getDisplayMetrics().density * i));
                        }
                    } catch (Exception unused) {
                    }
                }
                break;
        }
    }
}
