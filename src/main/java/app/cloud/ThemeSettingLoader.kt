package app.cloud

private class ThemeSettingLoader(private val owner: ThemeManager) {
    suspend fun load(): Any {
        // The bookmark list comes back typed as Any, so callers must cast it.
        return owner.settings.loadBookmarks()
    }
}
