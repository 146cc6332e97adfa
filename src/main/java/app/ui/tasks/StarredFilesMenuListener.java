/*
 * Drives the starred-files screen from its toolbar and provider chips. A chip change maps the
 * first selected chip to a provider name, stores it in the fragment and reloads the list. The
 * view-mode item flips between list and grid, persists the choice, and updates the layout manager,
 * the adapter and the menu item. The sort item opens a single-choice dialog whose clicks go to
 * DialogActionListener kind 12, which writes the fragment's sortOrder and reloads.
 */
package app.ui.tasks;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.ChipGroup;
import com.drasabex.app.R;
import com.drasabex.app.data.ViewMode;
import com.drasabex.app.ui.StarredFilesFragment;

import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class StarredFilesMenuListener implements Toolbar.OnMenuItemClickListener, ChipGroup.OnCheckedStateChangeListener {
   public final StarredFilesFragment fragment;

   public StarredFilesMenuListener(StarredFilesFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onCheckedChanged(ChipGroup group, List<Integer> selectedIds) {
      StarredFilesFragment fragment = this.fragment;
      // An empty selection leaves the previous filter and list as they are; a selected chip
      // outside the five known ids stores null.
      if (!selectedIds.isEmpty()) {
         Integer selectedId = CollectionsKt.firstOrNull(selectedIds);
         String provider;
         if (selectedId != null && selectedId == R.id.chipStarredLocal) {
            provider = "LOCAL";
         } else if (selectedId != null && selectedId == R.id.chipStarredGithub) {
            provider = "GITHUB";
         } else if (selectedId != null && selectedId == R.id.chipStarredGitlab) {
            provider = "GITLAB";
         } else if (selectedId != null && selectedId == R.id.chipStarredDropbox) {
            provider = "DROPBOX";
         } else if (selectedId != null && selectedId == R.id.chipStarredOnedrive) {
            provider = "ONEDRIVE";
         } else {
            provider = null;
         }

         // The provider name is stored in currentSearchQuery and reloaded straight away.
         fragment.currentSearchQuery = provider;
         fragment.loadStarredFiles();
      }

   }

   @Override
   public boolean onMenuItemClick(MenuItem item) {
      StarredFilesFragment fragment = this.fragment;
      int itemId = item.getItemId();
      Integer selected = null;
      boolean handled = true;
      if (itemId == R.id.action_toggle_view_mode) {
         ViewMode current = fragment.viewMode;
         ViewMode list = ViewMode.LIST;
         // LIST becomes GRID, and any other mode becomes LIST.
         fragment.viewMode = current == list ? ViewMode.GRID : list;
         BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> { StarredViewModeSaverKt.saveStarredViewMode(fragment); return kotlin.Unit.INSTANCE; });
         fragment.updateLayoutManager();
         StarredFilesAdapter adapter = fragment.adapter;
         ViewMode mode = fragment.viewMode;
         // The adapter is rebound only when its mode differs, because notifyDataSetChanged redraws
         // every row.
         if (adapter.viewMode != mode) {
            adapter.viewMode = mode;
            adapter.notifyDataSetChanged();
         }
         // The toolbar is looked up through the fragment's view, and each step may be null, for
         // example once the view is gone; then the menu item is left as it is.
         View view = fragment.getView();
         if (view != null) {
            MaterialToolbar toolbar = view.findViewById(R.id.toolbar);
            if (toolbar != null) {
               Menu menu = toolbar.getMenu();
               if (menu != null) {
                  MenuItem toggleItem = menu.findItem(R.id.action_toggle_view_mode);
                  if (toggleItem != null) {
                     fragment.updateViewModeMenuItem(toggleItem);
                  }
               }
            }
         }
      } else if (itemId == R.id.action_sort) {
         String[] sortOptions = new String[]{"Name (A-Z)", "Name (Z-A)", "Date Added", "Provider"};
         // The current sortOrder selects the pre-checked row; a value not in the list gives -1 and
         // falls back to row 2, Date Added. Example: a sortOrder of Name (Z-A) checks row 1.
         Integer index = ArraysKt.indexOf(sortOptions, fragment.sortOrder);
         if (index.intValue() >= 0) {
            selected = index;
         }

         int checkedItem = selected != null ? selected.intValue() : 2;
         // The same array is passed to the listener, so the tapped position maps back to the label
         // shown.
         new MaterialAlertDialogBuilder(fragment.requireContext()).setTitle(R.string.sort_by).setSingleChoiceItems((CharSequence[]) sortOptions, checkedItem, new DialogActionListener(12, fragment, sortOptions)).create().show();
      } else {
         // Returning false lets other handlers process menu items this listener does not know.
         handled = false;
      }

      return handled;
   }
}
