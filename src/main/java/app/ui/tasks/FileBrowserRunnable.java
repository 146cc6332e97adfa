/*
 * Posted task for the file browser fragment whose work depends on stepIndex. Step 0 sets up a
 * showcase after layout, 1 finishes a pending scroll and entry animation, 2 stops a running
 * refresh spinner, 3 restores a saved scroll position, 4 navigates up one folder, and any other
 * value reapplies the current view mode. Each case reads and writes the fragment's fields and
 * views, so it belongs on the main thread. Steps 0, 1 and 3 can throw through checkNotNull if the
 * binding is gone, while step 2 and the default case check for null and do nothing.
 */
package app.ui.tasks;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drasabex.app.R;
import com.drasabex.app.ui.FileBrowserFragment;

import com.drasabex.app.databinding.FileBrowserBinding;

import kotlin.jvm.internal.Intrinsics;

public final class FileBrowserRunnable implements Runnable {
    public final int stepIndex;
    public final FileBrowserFragment fragment;

    public FileBrowserRunnable(FileBrowserFragment fileBrowserFragment, int i) {
        this.stepIndex = i;
        this.fragment = fileBrowserFragment;
    }

    @Override
    public final void run() {
        FileBrowserFragment fragment = this.fragment;
        switch (this.stepIndex) {
            case 0: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                FragmentActivity activity = fragment.getActivity();
                // Nothing happens when the fragment is detached or the activity has no bottom
                // navigation view.
                if (activity != null) {
                    BottomNavigationView bottomNavigationView = (BottomNavigationView) activity.findViewById(R.id.bottom_navigation);
                    if (bottomNavigationView != null) {
                        FileBrowserBinding binding = fragment.binding;
                        Intrinsics.checkNotNull(binding);
                        FloatingActionButton floatingActionButton = binding.fabSelectFolder;
                        Intrinsics.checkNotNullExpressionValue(floatingActionButton, "fabSelectFolder");
                        FileBrowserBinding binding2 = fragment.binding;
                        Intrinsics.checkNotNull(binding2);
                        // findViewById returns null when the toolbar has no such menu item, so any
                        // of these three views may reach the showcase listener as null.
                        View findViewById = binding2.toolbar.findViewById(R.id.action_search);
                        FileBrowserBinding binding3 = fragment.binding;
                        Intrinsics.checkNotNull(binding3);
                        View findViewById2 = binding3.toolbar.findViewById(R.id.action_toggle_view_mode);
                        FileBrowserBinding binding4 = fragment.binding;
                        Intrinsics.checkNotNull(binding4);
                        View findViewById3 = binding4.toolbar.findViewById(R.id.action_sort);
                        bottomNavigationView.setItemActiveIndicatorEnabled(false);
                        // Attaching to the bottom bar's global layout pass means the showcase
                        // listener runs only after the bar and toolbar items have been measured.
                        bottomNavigationView.getViewTreeObserver()
                                .addOnGlobalLayoutListener(new ShowcaseLayoutListener(activity, floatingActionButton, findViewById, findViewById2, findViewById3, bottomNavigationView));
                    }
                }
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // pendingOpen jumps the list to the top once, then clears, so later passes keep
                // the user's scroll position.
                if (fragment.pendingOpen) {
                    FileBrowserBinding binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    binding.recyclerView.scrollToPosition(0);
                    fragment.pendingOpen = false;
                }
                // navigatingIn runs the slide-up cascade once. The list's alpha is forced to 1 so
                // the animated rows are visible, and the animation is scheduled for the next
                // layout.
                if (fragment.navigatingIn) {
                    fragment.navigatingIn = false;
                    LayoutAnimationController loadLayoutAnimation = AnimationUtils.loadLayoutAnimation(fragment.requireContext(), R.anim.layout_slide_up_cascade);
                    FileBrowserBinding binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    binding.recyclerView.setLayoutAnimation(loadLayoutAnimation);
                    FileBrowserBinding binding2 = fragment.binding;
                    Intrinsics.checkNotNull(binding2);
                    binding2.recyclerView.setAlpha(1.0f);
                    FileBrowserBinding binding3 = fragment.binding;
                    Intrinsics.checkNotNull(binding3);
                    binding3.recyclerView.scheduleLayoutAnimation();
                }
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                FileBrowserBinding binding = fragment.binding;
                if (binding != null) {
                    SwipeRefreshLayout swipeRefreshLayout = binding.swipeRefresh;
                    // Only a spinner that is currently showing is stopped; a missing binding or
                    // layout is ignored.
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                return;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                int position = fragment.savedPosition;
                // A negative position or a missing folder means there is nothing to restore, so
                // the list goes to the top and the saved fields are left as they are.
                if (position < 0 || fragment.savedFolder == null) {
                    FileBrowserBinding binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    binding.recyclerView.scrollToPosition(0);
                    return;
                }
                int offset = fragment.savedOffset;
                // Clearing position and folder first makes the restore one-shot, because a later
                // run of this step takes the scroll-to-top branch. For example, position 12 and
                // offset 40 post DelayedActionRunnable(12, 40, 1, fragment), which runs 300 ms
                // later.
                fragment.savedPosition = -1;
                fragment.savedFolder = null;
                FileBrowserBinding binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                DelayedActionRunnable restore = new DelayedActionRunnable(position, offset, 1, fragment);
                binding.recyclerView.postDelayed(restore, 300L);
                return;
            }
            case 4: {
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.getFileBrowserViewModel().navigateUp();
                return;
            }
            default:
                // The view mode is reapplied only while both the binding and the adapter exist.
                if (fragment.binding != null && fragment.adapter != null) {
                    fragment.applyViewMode(fragment.viewMode);
                }
                return;
        }
    }
}
