/*
 * Builds a new StorageBundle on each call from the fragment's storage managers, selector and
 * preferences manager, reading whatever values they hold at that moment.
 */
package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment

class StorageBundleFactory(val fragment: FileBrowserFragment) : Function0<StorageBundle> {
    override fun invoke(): StorageBundle {
        return StorageBundle(
            fragment.localStorageManager, fragment.githubStorageManager,
            fragment.gitlabStorageManager, fragment.dropboxStorageManager,
            fragment.onedriveStorageManager, fragment.storageSelector,
            fragment.preferencesManager
        )
    }
}
