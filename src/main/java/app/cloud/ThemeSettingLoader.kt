package app.cloud

class ThemeSettingLoader(private val owner: ThemeManager) {
    suspend fun load(): Any {
        // The preferences come back typed as Any, so callers must cast them.
        return owner.settings.getPreferences()
    }
}
