package app.cloud

import com.drasabex.app.data.FileInfo
import com.drasabex.app.data.GitLabContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Keeps folders and files with a supported extension, resolves each entry
 * concurrently and converts the results to [FileInfo].
 *
 * @property contents Raw [GitLabContent] entries of a directory listing.
 * @property repository The parent [GitLabStorageProvider] passed to each entry's loader.
 * @property path The repository file path of the parent directory.
 */
internal class GitLabContentList(
    private val contents: List<GitLabContent>,
    private val repository: GitLabStorageProvider,
    private val path: String,
) {
    /**
     * Child loads run concurrently in the caller's scope; one failure makes awaitAll throw and
     * cancels the rest.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<FileInfo> {
        // A name without a dot yields an empty extension and is dropped unless it is a folder.
        return contents
            .filter { it.type == "tree" || GitLabStorageProvider.MARKDOWN_EXTENSIONS.contains(it.name.substringAfterLast('.', "").lowercase()) }
            .map { item -> scope.async { GitLabBlobLoader.load(item, repository, path) } }
            .awaitAll()
            .map { content -> repository.contentToFileInfo(content, path) }
    }
}
