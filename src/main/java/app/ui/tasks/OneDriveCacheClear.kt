package app.ui.tasks

/**
 * Clears the OneDrive cache, then shows a confirmation message.
 */
internal suspend fun SettingsFragment.oneDriveCacheClear(): Unit {
        // The snackbar and stats refresh only run after the clear returns.
        runInBackground("onedrive")
        showSnackbar(
            -1,
            "OneDrive cache cleared"
        )
        refreshStats()
}
