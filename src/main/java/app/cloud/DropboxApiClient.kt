package app.cloud

import com.drasabex.app.data.FileInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * The Dropbox client's folder-listing cache, as OperationGateLimiter is OneDrive's: folder path ->
 * (time stored, files). Built as DropboxApiClient(0, 0): an initial capacity and a tag that
 * selects nothing more.
 */
class DropboxApiClient(initialCapacity: Int, tag: Int) :
    ConcurrentHashMap<String, Pair<Long, List<FileInfo>>>(initialCapacity)
