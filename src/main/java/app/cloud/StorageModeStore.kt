/*
 * Holds the selected cloud storage provider in a StateFlow and persists it by enum name through
 * preference actions.
 */
package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class StorageModeStore(private val dataStore: PreferencesManager) {
    private val mode = MutableStateFlow(CloudProvider.LOCAL)

    /**
     * A missing or unrecognized stored name falls back to LOCAL, and the flow is set to whatever
     * value was resolved.
     */
    suspend fun loadStorageMode(): CloudProvider {
        val m = withContext(Dispatchers.IO) {
            ReadStorageProviderAction(dataStore, null).invokeSuspend(Unit) as String?
        }
            ?.let {
                try {
                    CloudProvider.valueOf(it)
                } catch (_: IllegalArgumentException) {
                    CloudProvider.LOCAL
                }
            } ?: CloudProvider.LOCAL
        mode.value = m
        return m
    }

    /** Stores the chosen provider (pref storage_provider, by name). */
    suspend fun setCurrentMode(ordinal: Int) {
        // The ordinal must be a valid CloudProvider index, or this throws
        // ArrayIndexOutOfBoundsException. The flow changes before the preference write finishes.
        val provider = CloudProvider.values()[ordinal]
        mode.value = provider
        withContext(Dispatchers.IO) {
            SetStorageProviderAction(dataStore, provider.name, null).invokeSuspend(Unit)
        }
    }
}
