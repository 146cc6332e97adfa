package app.cloud

import com.drasabex.app.data.FileInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspend wrapper that loads the files in a OneDrive folder on the IO dispatcher.
 *
 * [invoke] lists the folder at [path], returning a list of [FileInfo].
 *
 * @property owner The [OneDriveStorageProvider] whose `fileCache` performs the listing.
 * @property path The OneDrive drive item path (e.g. `/Documents`).
 */
internal class FolderLoader(
    private val owner: OneDriveStorageProvider,
    private val path: String,
) : suspend () -> List<FileInfo> {
    /**
     * The loader runs as the coroutine context element passed to withContext, executing the
     * listing on the IO dispatcher.
     */
    override suspend operator fun invoke(): List<FileInfo> =
        withContext(Dispatchers.IO) { OneDriveChildrenLoader(owner.fileCache, path).load() }
}
