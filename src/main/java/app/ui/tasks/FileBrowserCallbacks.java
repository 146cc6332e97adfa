/*
 * Routes many Android and AndroidX callbacks for the file browser screen into the fragment and its
 * view model from one class. The kind given at construction selects the branch in the
 * fragment-result, activity-result and chip callbacks, so it must match the registration an
 * instance is used for. The insets, toolbar menu, refresh and scroll callbacks ignore kind.
 * Results from the permission request, the tree picker and the single-file picker become
 * view-model state, persisted Uri grants and file opens. Callbacks that read fragment.binding need
 * the fragment's view to exist, since a null binding throws.
 */
package app.ui.tasks;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelKt;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import com.google.android.material.chip.ChipGroup;
import com.drasabex.app.R;
import com.drasabex.app.data.FileInfo;
import com.drasabex.app.data.PermissionResult;
import com.drasabex.app.data.ViewMode;
import com.drasabex.app.ui.FileBrowserFragment;
import kotlin.jvm.internal.Intrinsics;
import com.drasabex.app.databinding.FileBrowserBinding;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FileBrowserCallbacks implements FragmentResultListener, ActivityResultCallback, Toolbar.OnMenuItemClickListener, ChipGroup.OnCheckedStateChangeListener, OnApplyWindowInsetsListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnChildScrollUpCallback {
    /**
     * Branch selector; the values handled are 0 and 1 for fragment results, 3 and 4 for activity
     * results and 7 for the storage chips, and any other value falls to each method's default
     * branch.
     */
    public final int kind;
    /**
     * The screen every callback acts on; it is read on each call and never replaced.
     */
    public final FileBrowserFragment fragment;

    public FileBrowserCallbacks(FileBrowserFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // androidx.fragment.app.FragmentResultListener
    public final void onFragmentResult(String str, Bundle bundle) {
        // The request key and bundle are never read, so any result delivered to this listener
        // triggers the action for its kind; the null checks throw if the fragment, key or bundle
        // is null.
        int i = this.kind;
        FileBrowserFragment fileBrowserFragment = this.fragment;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
                Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(bundle, "<anonymous parameter 1>");
                fileBrowserFragment.onProviderChanged();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
                Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(bundle, "<anonymous parameter 1>");
                fileBrowserFragment.resetFilters();
                return;
            default:
                Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
                Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(bundle, "<anonymous parameter 1>");
                // Any kind other than 0 and 1 resets the view model's state.
                fileBrowserFragment.getFileBrowserViewModel().resetState();
                return;
        }
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        FileBrowserFragment fileBrowserFragment = this.fragment;
        Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
        Intrinsics.checkNotNullParameter(view, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(windowInsetsCompat, "insets");
        Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
        fileBrowserFragment.applyInsets(insets);
        return windowInsetsCompat;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        // The result type depends on kind: a permission map for 3, a picked tree Uri or null for
        // 4, and an ActivityResult otherwise; a mismatch fails the cast with ClassCastException.
        int i = this.kind;
        FileBrowserFragment fileBrowserFragment = this.fragment;
        switch (i) {
            case 3:
                Map<String, Boolean> map = (Map) obj;
                Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
                PermissionResult permissionResultGranted;
                // Granted only if every entry is true, so an empty map also counts as granted; the
                // first false ends the loop with Denied. Example: one true and one false entry
                // gives Denied.
                Iterator<Boolean> permissionIterator = map.values().iterator();
                while (true) {
                    if (!permissionIterator.hasNext()) {
                        permissionResultGranted = PermissionResult.Granted.INSTANCE;
                        break;
                    } else if (!permissionIterator.next().booleanValue()) {
                        permissionResultGranted = PermissionResult.Denied.INSTANCE;
                        break;
                    }
                }
                FileBrowserViewModel fileBrowserViewModel = fileBrowserFragment.getFileBrowserViewModel();
                // getClass here only forces a null check on the view model.
                fileBrowserViewModel.getClass();
                Intrinsics.checkNotNullParameter(permissionResultGranted, "result");
                if (permissionResultGranted instanceof PermissionResult.Granted) {
                    // Granted starts the refresh job in viewModelScope, so the job is cancelled
                    // when the view model is cleared.
                    kotlinx.coroutines.BuildersKt.launch(ViewModelKt.getViewModelScope(fileBrowserViewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> AuthRefreshJobKt.AuthRefreshJob(fileBrowserViewModel, cont));
                    return;
                } else if (permissionResultGranted instanceof PermissionResult.Denied) {
                    // Denied starts no job and publishes an error state through mutableUiState in
                    // place of a listing.
                    SearchError value = new SearchError("Storage permission is required to browse files");
                    kotlinx.coroutines.flow.MutableStateFlow uiState = fileBrowserViewModel.mutableUiState;
                    uiState.setValue(value);
                    return;
                } else {
                    if (permissionResultGranted instanceof PermissionResult.PermanentlyDenied) {
                        SearchError value2 = new SearchError("Storage permission permanently denied. Please enable it in settings.");
                        kotlinx.coroutines.flow.MutableStateFlow uiState2 = fileBrowserViewModel.mutableUiState;
                        uiState2.setValue(value2);
                        return;
                    }
                    return;
                }
            case 4:
                Uri uri = (Uri) obj;
                Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
                // A null Uri means the picker returned nothing, and in that case no grants are
                // changed.
                if (uri != null) {
                    ContentResolver contentResolver = fileBrowserFragment.requireContext().getContentResolver();
                    // A copy, so releasing grants while walking it cannot upset the walk.
                    List<UriPermission> persistedUriPermissions = new ArrayList<>(contentResolver.getPersistedUriPermissions());
                    Intrinsics.checkNotNullExpressionValue(persistedUriPermissions, "getPersistedUriPermissions(...)");
                    // Earlier persisted tree grants are released first so that only the newest
                    // tree is kept; the platform caps how many grants an app may hold. A release
                    // that throws is ignored so the rest still run.
                    Iterator<UriPermission> it = persistedUriPermissions.iterator();
                    while (it.hasNext()) {
                        try {
                            Uri grantedUri = ((UriPermission) it.next()).getUri();
                            if (DocumentsContract.isTreeUri(grantedUri)) {
                                contentResolver.releasePersistableUriPermission(grantedUri, 3);
                            }
                        } catch (Exception unused) {
                        }
                    }
                    // Flag 3 is read plus write access. It is taken after the old grants are
                    // released, so the new tree is not removed by that loop; unlike those
                    // releases, a failure here propagates out of the callback.
                    contentResolver.takePersistableUriPermission(uri, 3);
                    FileBrowserViewModel fileBrowserViewModel2 = fileBrowserFragment.getFileBrowserViewModel();
                    fileBrowserViewModel2.getClass();
                    // localStack is emptied before navigateToDirectory, so no entries from the
                    // earlier tree remain on it.
                    fileBrowserViewModel2.localStack.clear();
                    fileBrowserViewModel2.navigateToDirectory(uri);
                    return;
                }
                return;
            default:
                ActivityResult activityResult = (ActivityResult) obj;
                Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
                // Any result code other than RESULT_OK is ignored silently.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent data = activityResult.getData();
                    // The picked Uri comes from getData, or else from the first ClipData item.
                    Uri uri2 = data != null ? data.getData() : null;
                    if (uri2 == null) {
                        Intent data2 = activityResult.getData();
                        ClipData clipData = data2 != null ? data2.getClipData() : null;
                        ClipData.Item clipItem = clipData != null ? clipData.getItemAt(0) : null;
                        uri2 = clipItem != null ? clipItem.getUri() : null;
                    }
                    // With no Uri from either source, the user is told and nothing opens.
                    if (uri2 == null) {
                        fileBrowserFragment.showSnackbar("No file selected — please try again", -1, null, null);
                    } else {
                        try {
                            // Flag 1 is read access only. takePersistableUriPermission throws when
                            // the result carried no persistable grant; that is swallowed, so the
                            // file still opens with the access it has now.
                            fileBrowserFragment.requireContext().getContentResolver().takePersistableUriPermission(uri2, 1);
                        } catch (Exception unused2) {
                        }
                        String displayName = "";
                        try {
                            // Reads the _display_name column. A null cursor, an empty cursor, a
                            // missing column or a null value leaves the name empty, and an
                            // exception from the query has the same effect.
                            Cursor cursor = fileBrowserFragment.requireContext().getContentResolver().query(uri2, null, null, null, null);
                            if (cursor != null) {
                                try {
                                    if (cursor.moveToFirst()) {
                                        int columnIndex = cursor.getColumnIndex("_display_name");
                                        if (columnIndex >= 0) {
                                            String string = cursor.getString(columnIndex);
                                            if (string != null) {
                                                displayName = string;
                                            }
                                        }
                                    }
                                } catch (Throwable th) {
                                    // On failure the cursor is closed with the original throwable
                                    // attached, and that throwable is rethrown to the outer catch.
                                    try {
                                        throw th;
                                    } catch (Throwable th2) {
                                        kotlin.io.CloseableKt.closeFinally(cursor, th);
                                        throw th2;
                                    }
                                }
                                // Normal-path close of the cursor.
                                kotlin.io.CloseableKt.closeFinally(cursor, null);
                            }
                        } catch (Exception unused4) {
                        }
                        // Fallback order: display name, then last path segment, then the literal
                        // document. Example: a Uri ending in /notes.md with no display name gives
                        // notes.md.
                        if (displayName.length() == 0) {
                            displayName = uri2.getLastPathSegment();
                            if (displayName == null) {
                                displayName = "document";
                            }
                        }
                        // Only a name still blank after the fallbacks, such as whitespace or an
                        // empty last segment, reaches this snackbar.
                        if (kotlin.text.StringsKt.isBlank(displayName)) {
                            fileBrowserFragment.showSnackbar("Could not read file name — please try again", -1, null, null);
                        } else {
                            // Only the name was read, so it fills both text arguments and both
                            // long values are 0. The file then opens through the same
                            // onFileClicked path as a tap in the list, anchored on the root view.
                            FileInfo fileInfo = new FileInfo(uri2, displayName, displayName, 0L, 0L, false, null);
                            FileBrowserBinding fileBrowserBinding = fileBrowserFragment.binding;
                            Intrinsics.checkNotNull(fileBrowserBinding);
                            CoordinatorLayout coordinatorLayout = fileBrowserBinding.root;
                            Intrinsics.checkNotNullExpressionValue(coordinatorLayout, "getRoot(...)");
                            fileBrowserFragment.onFileClicked(coordinatorLayout, fileInfo);
                        }
                    }
                }
                return;
        }
    }

    @Override // androidx.appcompat.widget.Toolbar.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        FileBrowserFragment fileBrowserFragment = this.fragment;
        Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_search) {
            if (fileBrowserFragment.isSearchingOrRecent()) {
                fileBrowserFragment.showSearchDialog();
            } else {
                fileBrowserFragment.showSelectFolderHint();
            }
            return true;
        }
        if (itemId == R.id.action_toggle_view_mode) {
            if (fileBrowserFragment.isSearchingOrRecent()) {
                ViewMode viewMode = fileBrowserFragment.viewMode;
                ViewMode viewMode2;
                // LIST and GRID swap; any other constant throws NoWhenBranchMatchedException.
                switch (viewMode) {
                    case LIST:
                        viewMode2 = ViewMode.GRID;
                        break;
                    case GRID:
                        viewMode2 = ViewMode.LIST;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                fileBrowserFragment.applyViewMode(viewMode2);
                fileBrowserFragment.viewMode = viewMode2;
                // The view and the field change at once, while saving runs in lifecycleScope,
                // which cancels the save if the fragment's lifecycle is destroyed first.
                kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fileBrowserFragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> ViewModeSaveKt.viewModeSave(fileBrowserFragment, viewMode2, cont));
                String string;
                switch (viewMode2) {
                    case LIST:
                        string = fileBrowserFragment.getString(R.string.list_view);
                        break;
                    case GRID:
                        string = fileBrowserFragment.getString(R.string.grid_view);
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                Intrinsics.checkNotNull(string);
                FileBrowserBinding fileBrowserBinding = fileBrowserFragment.binding;
                Intrinsics.checkNotNull(fileBrowserBinding);
                // The new mode's label is announced so that screen-reader users hear the change.
                fileBrowserBinding.root.announceForAccessibility(string);
            } else {
                fileBrowserFragment.showSelectFolderHint();
            }
            return true;
        }
        if (itemId == R.id.action_sort) {
            if (!fileBrowserFragment.isSearchingOrRecent()) {
                fileBrowserFragment.showSelectFolderHint();
            } else {
                // These labels must stay in the sort order enum's declaration order, because the
                // checked index chosen below equals the ordinal.
                String[] strArr = {fileBrowserFragment.getString(R.string.sort_name_asc), fileBrowserFragment.getString(R.string.sort_name_desc), fileBrowserFragment.getString(R.string.sort_date_newest), fileBrowserFragment.getString(R.string.sort_date_oldest), fileBrowserFragment.getString(R.string.sort_size_largest), fileBrowserFragment.getString(R.string.sort_size_smallest)};
                // the checked option follows the position of the current sort order
                int i3;
                switch (fileBrowserFragment.getFileBrowserViewModel().sortOrder.ordinal()) {
                    case 0:
                        i3 = 0;
                        break;
                    case 1:
                        i3 = 1;
                        break;
                    case 2:
                        i3 = 2;
                        break;
                    case 3:
                        i3 = 3;
                        break;
                    case 4:
                        i3 = 4;
                        break;
                    case 5:
                        i3 = 5;
                        break;
                    // An ordinal above 5 throws, so each sort order needs both a label and a case
                    // here.
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                // The chosen index goes to a dialog listener built with kind 2.
                new MaterialAlertDialogBuilder(fileBrowserFragment.requireContext()).setTitle(R.string.sort_by).setSingleChoiceItems(strArr, i3, new FileBrowserDialogClickListener(fileBrowserFragment, 2)).create().show();
            }
            return true;
        }
        if (itemId != R.id.action_clear_recent) {
            return false;
        }
        // Clearing happens only through the positive button's kind 0 listener; Cancel passes null
        // and only dismisses.
        new MaterialAlertDialogBuilder(fileBrowserFragment.requireContext()).setTitle("Clear Recent Files").setMessage("Are you sure you want to clear your entire recent files list?").setPositiveButton("Clear All", new FileBrowserDialogClickListener(fileBrowserFragment, 0)).setNegativeButton("Cancel", null).show();
        return true;
    }

    @Override // com.google.android.material.chip.ChipGroup.OnCheckedStateChangeListener
    public final void onCheckedChanged(ChipGroup chipGroup, List arrayList) {
        int i = this.kind;
        FileBrowserFragment fileBrowserFragment = this.fragment;
        switch (i) {
            case 7:
                Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
                Intrinsics.checkNotNullParameter(chipGroup, "<anonymous parameter 0>");
                if (!arrayList.isEmpty()) {
                    Integer num = (Integer) CollectionsKt.first(arrayList);
                    fileBrowserFragment.storageFilter = (num != null && num.intValue() == R.id.chipRecentLocal) ? "file" : (num != null && num.intValue() == R.id.chipRecentGithub) ? "github" : (num != null && num.intValue() == R.id.chipRecentGitlab) ? "gitlab" : (num != null && num.intValue() == R.id.chipRecentDropbox) ? "dropbox" : (num != null && num.intValue() == R.id.chipRecentOnedrive) ? "onedrive" : null;
                    fileBrowserFragment.applyFilters();
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
                Intrinsics.checkNotNullParameter(chipGroup, "<anonymous parameter 0>");
                if (!arrayList.isEmpty()) {
                    Integer num2 = (Integer) CollectionsKt.first(arrayList);
                    fileBrowserFragment.typeFilter = (num2 != null && num2.intValue() == R.id.chipRecentMd) ? "md" : (num2 != null && num2.intValue() == R.id.chipRecentImages) ? "images" : (num2 != null && num2.intValue() == R.id.chipRecentPdfs) ? "pdfs" : (num2 != null && num2.intValue() == R.id.chipRecentHtml) ? "html" : (num2 != null && num2.intValue() == R.id.chipRecentTxt) ? "txt" : null;
                    fileBrowserFragment.applyFilters();
                    return;
                }
                return;
        }
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnChildScrollUpCallback
    public final boolean canChildScrollUp(SwipeRefreshLayout swipeRefreshLayout, View view) {
        FileBrowserFragment fileBrowserFragment = this.fragment;
        Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
        Intrinsics.checkNotNullParameter(swipeRefreshLayout, "<anonymous parameter 0>");
        FileBrowserBinding fileBrowserBinding = fileBrowserFragment.binding;
        // binding must be non-null, so this callback is valid only while the fragment's view
        // exists.
        Intrinsics.checkNotNull(fileBrowserBinding);
        View recyclerView = fileBrowserBinding.recyclerView;
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerView");
        // Visibility 0 is View.VISIBLE, so a GONE or INVISIBLE view is skipped.
        if (recyclerView.getVisibility() == 0) {
            FileBrowserBinding fileBrowserBinding2 = fileBrowserFragment.binding;
            Intrinsics.checkNotNull(fileBrowserBinding2);
            return fileBrowserBinding2.recyclerView.canScrollVertically(-1);
        }
        FileBrowserBinding fileBrowserBinding3 = fileBrowserFragment.binding;
        Intrinsics.checkNotNull(fileBrowserBinding3);
        View emptyStateView = fileBrowserBinding3.emptyStateView;
        Intrinsics.checkNotNullExpressionValue(emptyStateView, "emptyStateView");
        if (emptyStateView.getVisibility() == 0) {
            FileBrowserBinding fileBrowserBinding4 = fileBrowserFragment.binding;
            Intrinsics.checkNotNull(fileBrowserBinding4);
            return fileBrowserBinding4.emptyStateView.canScrollVertically(-1);
        }
        FileBrowserBinding fileBrowserBinding5 = fileBrowserFragment.binding;
        Intrinsics.checkNotNull(fileBrowserBinding5);
        View welcomeStateView = fileBrowserBinding5.welcomeStateView;
        Intrinsics.checkNotNullExpressionValue(welcomeStateView, "welcomeStateView");
        if (welcomeStateView.getVisibility() == 0) {
            FileBrowserBinding fileBrowserBinding6 = fileBrowserFragment.binding;
            Intrinsics.checkNotNull(fileBrowserBinding6);
            return fileBrowserBinding6.welcomeStateView.canScrollVertically(-1);
        }
        FileBrowserBinding fileBrowserBinding7 = fileBrowserFragment.binding;
        Intrinsics.checkNotNull(fileBrowserBinding7);
        View loadingStateView = fileBrowserBinding7.loadingStateView;
        Intrinsics.checkNotNullExpressionValue(loadingStateView, "loadingStateView");
        if (loadingStateView.getVisibility() != 0) {
            return false;
        }
        FileBrowserBinding fileBrowserBinding8 = fileBrowserFragment.binding;
        Intrinsics.checkNotNull(fileBrowserBinding8);
        return fileBrowserBinding8.loadingStateView.canScrollVertically(-1);
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        FileBrowserFragment fileBrowserFragment = this.fragment;
        Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
        fileBrowserFragment.getFileBrowserViewModel().refresh();
        FileBrowserBinding fileBrowserBinding = fileBrowserFragment.binding;
        Intrinsics.checkNotNull(fileBrowserBinding);
        FileBrowserRunnable fileBrowserRunnable = new FileBrowserRunnable(fileBrowserFragment, 2);
        fileBrowserBinding.swipeRefreshLayout.postDelayed(fileBrowserRunnable, 3000L);
    }
}
