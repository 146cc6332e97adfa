package app.cloud

import com.drasabex.app.data.FileInfo
import java.util.concurrent.ConcurrentHashMap

/**
 * The OneDrive client's folder-listing cache: folder path -> (time stored, files). The children
 * loader keeps an entry for two minutes. Built as OperationGateLimiter(3, 0): an initial capacity
 * and a tag that selects nothing more.
 */
class OperationGateLimiter(initialCapacity: Int, tag: Int) :
    ConcurrentHashMap<String, Pair<Long, List<FileInfo>>>(initialCapacity)
