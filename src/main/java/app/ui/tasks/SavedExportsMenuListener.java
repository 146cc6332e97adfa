/*
 * Acts as three listeners at once, all working on one SavedExportsFragment. The filter chips set
 * its export filter. The toolbar menu switches between list and grid layout or asks to delete all
 * exports. Pull-to-refresh reloads the exports.
 */
package app.ui.tasks;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.ChipGroup;
import com.drasabex.app.R;
import com.drasabex.app.data.ViewMode;
import com.drasabex.app.ui.SavedExportsFragment;

import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SavedExportsMenuListener implements Toolbar.OnMenuItemClickListener, ChipGroup.OnCheckedStateChangeListener, SwipeRefreshLayout.OnRefreshListener {

    public final SavedExportsFragment fragment;

    public SavedExportsMenuListener(SavedExportsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(ChipGroup group, List<Integer> selectedIds) {
        int initialState = SavedExportsFragment.INITIAL_STATE;
        SavedExportsFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(group, "group");
        // An empty selection leaves the current filter and list as they are; otherwise only the
        // first selected chip counts.
        if (!selectedIds.isEmpty()) {
            Integer num = (Integer) CollectionsKt.firstOrNull(selectedIds);
            // A chip id that matches none of the four type chips selects ALL.
            fragment.filter = (num != null && num.intValue() == R.id.chipFilterImages) ? ExportFilter.IMAGES : (num != null && num.intValue() == R.id.chipFilterPdf) ? ExportFilter.PDF : (num != null && num.intValue() == R.id.chipFilterHtml) ? ExportFilter.HTML : (num != null && num.intValue() == R.id.chipFilterTxt) ? ExportFilter.TXT : ExportFilter.ALL;
            fragment.applyFilter();
        }
    }

    @Override // androidx.appcompat.widget.Toolbar.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int initialState = SavedExportsFragment.INITIAL_STATE;
        SavedExportsFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_toggle_view_mode) {
            ViewMode viewMode = fragment.viewMode;
            int[] iArr = ViewModeSwitchMap.$EnumSwitchMapping$0;
            // LIST maps to 1 and GRID to 2, so each press flips between them. A ViewMode missing
            // from the table maps to 0 and throws.
            int i = iArr[viewMode.ordinal()];
            if (i == 1) {
                viewMode = ViewMode.GRID;
            } else {
                if (i != 2) {
                    throw new NoWhenBranchMatchedException();
                }
                viewMode = ViewMode.LIST;
            }
            fragment.viewMode = viewMode;
            fragment.setViewMode(viewMode);
            // The new mode is saved under view_mode in the private preferences file
            // drasabex_exports_prefs as the enum name, for example "GRID". apply writes it in the
            // background.
            fragment.requireContext().getSharedPreferences("drasabex_exports_prefs", 0).edit().putString("view_mode", viewMode.name()).apply();
            return true;
        }
        if (itemId != R.id.action_delete_all) {
            // Returning false for any other item tells the toolbar that it was not handled here.
            return false;
        }
        // This method deletes nothing itself. PermissionClickListener kind 1 handles the positive
        // button, and Cancel has no listener, so it only closes the dialog.
        new MaterialAlertDialogBuilder(fragment.requireContext()).setTitle("Delete All Exports").setMessage("Are you sure you want to delete all exported files? This cannot be undone.").setPositiveButton("Delete All", new PermissionClickListener(fragment, 1)).setNegativeButton("Cancel", null).show();
        return true;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        int initialState = SavedExportsFragment.INITIAL_STATE;
        SavedExportsFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.loadExports();
    }
}
