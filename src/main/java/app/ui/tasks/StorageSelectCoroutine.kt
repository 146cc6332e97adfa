/*
 * Loads the saved storage mode through a StorageModeStore over a new PreferencesManager and hands
 * it to the activity's selectProvider.
 */
package app.ui.tasks

import com.drasabex.app.ui.MainActivity
import app.cloud.PreferencesManager
import app.cloud.StorageModeStore

internal class StorageSelectCoroutine(
    private val activity: MainActivity,
) {
    suspend operator fun invoke() {
        val pm = PreferencesManager(activity)
        val saved = StorageModeStore(pm).loadStorageMode()
        activity.selectProvider(saved)
    }
}
