package app.cloud

/** The viewer's bookmark delete: the bookmark [id] is dropped from the stored ones. */
suspend fun SortAndSaveRepos(preferencesManager: PreferencesManager, id: String) {
    // An unknown id saves the bookmarks unchanged.
    preferencesManager.saveBookmarks(preferencesManager.loadBookmarks().filter { it.id != id })
}
