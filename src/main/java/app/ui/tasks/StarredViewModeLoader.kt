/*
 * Reads the saved view mode and sort order into the fragment, then updates its layout manager, the
 * toolbar toggle item and the list, in that order, so each step uses the restored values.
 */
package app.ui.tasks

/**
 * Restores the starred files' view mode and sort option, then refreshes the list and menu.
 */
class StarredViewModeLoader(
    private val fragment: com.drasabex.app.ui.StarredFilesFragment,
    private val toolbar: com.google.android.material.appbar.MaterialToolbar
) {

    suspend fun run() {
        val vm = fragment.preferencesManager.prefs.getString("starred_view_mode", "LIST") ?: "LIST"
        // A stored name that matches no ViewMode constant makes valueOf throw, so the mode falls
        // back to LIST.
        fragment.viewMode = try { com.drasabex.app.data.ViewMode.valueOf(vm) } catch (_: Exception) { com.drasabex.app.data.ViewMode.LIST }
        fragment.sortOrder = app.cloud.ReadStarredSortOrderAction(fragment.preferencesManager, null).invokeSuspend(Unit) as String
        fragment.updateLayoutManager()
        fragment.updateViewModeMenuItem(toolbar.menu.findItem(com.drasabex.app.R.id.action_toggle_view_mode))
        fragment.loadStarredFiles()
    }
}
