/*
 * Requests read and write external storage together through the fragment's permission launcher, as
 * one two-permission request.
 */
package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment

class StoragePermissionRequest(
    private val fragment: FileBrowserFragment,
) {
    fun request() {
        val permissions = arrayOf(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
        )
        fragment.permissionLauncher.launch(permissions)
    }
}
