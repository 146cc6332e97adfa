/*
 * Switches the file browser view model to a new storage provider and opens a starting directory
 * for it. It first clears the file list and shows loading. It then saves the current directory
 * under the outgoing provider and records the new provider in state, in the mode selector and, on
 * the IO dispatcher, in preferences. The start directory is the one last saved for the new
 * provider, or else a default root. With neither, the browser reopens the top of its navigation
 * stack or refreshes.
 */
package app.ui.tasks

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.cloud.CloudProvider
import app.cloud.LastDirectoryByProviderQuery
import app.cloud.StorageModeStore as ModeSelector
import app.cloud.SetStorageProviderAction
import app.cloud.CloudProvider2 as StorageContract

class ResolveCloudRootCoroutine(
    private val repository: FileBrowserViewModel,
    private val source: CloudProvider
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(
        coroutineScope: CoroutineScope
    ) {
        repository.unfilteredFiles = emptyList()
        repository.mutableUiState.value = LoadingState.INSTANCE
        // This must run before mutableProvider changes, because the directory is saved under the
        // provider still in place; nothing is saved when no directory is open.
        repository.mutableDirectory
            .value
            ?.let { currentDirectory: Uri ->
                repository.preferencesManager.saveLastDirectory(
                    currentDirectory,
                    repository.mutableProvider.value.name
                )
            }
        repository.mutableProvider.value = source
        repository.storageSelector.setCurrentMode(source.ordinal)

        val cloudProviderName = source.name
        repository.storageSelector.let { modeSelector: ModeSelector ->
            withContext(
                Dispatchers.IO,
                SetStorageProviderAction(repository.preferencesManager, cloudProviderName, null) as suspend CoroutineScope.() -> Unit
            )
        }

        repository.mutableDirectory.value = null
        repository.mutableSpecialView.value = false

        val lastDirectory: Uri? = withContext(
            Dispatchers.IO,
            LastDirectoryByProviderQuery(repository.preferencesManager, cloudProviderName, null) as suspend CoroutineScope.() -> Uri?
        )

        // Default root for each remote provider, by its position in CloudProvider
        val resolvedDirectory: Uri? = lastDirectory ?: when (source.ordinal) {
            1 -> Uri.parse("github://repos")
            2 -> Uri.parse("gitlab://projects")
            3 -> Uri.parse("dropbox://root")
            4 -> Uri.parse("onedrive://root")
            else -> null
        }

        if (resolvedDirectory == null) {
            val navStack: List<Pair<String, Uri>> =
                repository.getNavStack()
            if (navStack.isNotEmpty()) {
                repository.navigateToDirectory(navStack.last().second)
            } else {
                repository.refreshSession()
            }
        } else {
            val currentStorage: StorageContract = repository.getCurrentStorage()
            if (source == CloudProvider.LOCAL) {
                repository.navigateToDirectory(resolvedDirectory)
            } else if (!currentStorage.refreshAccessToken()) {
                repository.refreshSession()
            } else {
                repository.navigateToDirectory(resolvedDirectory)
            }
        }
    }
}
