/*
 * Writes the starred-files sort order to preferences, with apply() saving asynchronously.
 */
package app.ui.tasks

import com.drasabex.app.ui.StarredFilesFragment

fun saveStarredSortOrder(fragment: StarredFilesFragment) {
    fragment.preferencesManager.prefs.edit()
        .putString("starred_sort_order", fragment.sortOrder)
        .apply()
}
