package app.ui.tasks

import app.cloud.CloudProvider2
import app.cloud.PreferencesManager
import app.cloud.StorageModeStore

/** The file browser's storage managers, storage selector and preferences, as StorageBundleFactory hands them over. */
class StorageBundle(
    val local: CloudProvider2,
    val github: CloudProvider2?,
    val gitlab: CloudProvider2?,
    val dropbox: CloudProvider2?,
    val onedrive: CloudProvider2?,
    val selector: StorageModeStore,
    val preferences: PreferencesManager,
)
