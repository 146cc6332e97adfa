package app.cloud

import com.drasabex.app.data.GitLabContent

object GitLabBlobLoader {
    // Fills in the size of a file entry from its full metadata; other entries stay unchanged
    suspend fun load(content: GitLabContent, provider: GitLabStorageProvider, ref: String): GitLabContent {
        // Only "blob" entries are files; trees and others return unchanged.
        if (content.type != "blob") return content
        // Any lookup error keeps the entry as it was, so a failed fetch never fails the listing.
        return try {
            val blob = ProjectFetchCoroutine(provider, ref, content.path).fetch().getOrThrow()

            content.copy(size = blob.size)
        } catch (e: Exception) {
            content
        }
    }

}
