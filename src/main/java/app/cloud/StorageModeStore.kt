package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class StorageModeStore(private val dataStore: PreferencesManager) {
    private val mode = MutableStateFlow(StorageMode.LOCAL)

    suspend fun loadStorageMode(): StorageMode {
        // Any missing or unrecognised stored name falls back to LOCAL, so a renamed enum constant
        // never fails the load.
        val m = withContext(Dispatchers.IO) {
            StorageModeRequest(dataStore).run()
        }
            ?.let {
                try {
                    StorageMode.valueOf(it)
                } catch (_: IllegalArgumentException) {
                    StorageMode.LOCAL
                }
            } ?: StorageMode.LOCAL
        // The flow is updated only after a successful read, so it holds LOCAL until this runs.
        mode.value = m
        return m
    }
}
