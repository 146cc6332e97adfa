package app.cloud

import android.content.Context
import android.net.Uri
import app.retry.NetworkRetryHelper
import com.drasabex.app.data.FileInfo
import com.drasabex.app.data.GitLabContent
import com.drasabex.app.data.GitLabRepo
import com.drasabex.app.data.GitLabToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

class GitLabStorageProvider(
    internal val context: Context,
    private val tokenStore: GitLabAuthManager,
    internal val store: GitLabApi,
    internal val cache: CloudCache,
    internal val api: NetworkRetryHelper
) : StorageProvider {

    companion object {
        /**
         * Compared against the lowercased text after a name's last dot, so entries must be
         * lowercase; the set holds image and PDF extensions as well as markdown ones.
         */
        internal val MARKDOWN_EXTENSIONS = setOf(
            "md", "mdx", "markdown", "mdown", "mkdn", "mkd", "mdwn", "mdtxt", "mdtext",
            "rmd", "qmd", "jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "pdf"
        )
    }

    override fun getAccount() = null

    /**
     * Has no effect unless store is a GitLabApiClient.
     */
    override fun clearCache() {
        (store as? GitLabApiClient)?.clearCache()
    }

    suspend fun getToken(): Result<GitLabToken> = tokenStore.getToken()

    override suspend fun isAuthenticated() = tokenStore.isConfigured()

    override suspend fun getFileInfo(uri: Uri): Result<FileInfo> = withContext(Dispatchers.IO) {
        val segments = uri.pathSegments
        when {
            uri.host == "project" && segments.size == 1 -> getProjectInfo(segments[0])
            uri.host == "file" && segments.size >= 2 -> Result.success(
                FileInfo(
                    uri = uri, name = segments.last(), path = segments.drop(1).joinToString("/"),
                    size = 0, lastModified = 0, isDirectory = false
                )
            )
            else -> Result.failure(IOException("Not a GitLab URI: $uri"))
        }
    }

    override suspend fun readFile(uri: Uri): Result<String> = withContext(Dispatchers.IO) {
        val segments = uri.pathSegments
        if (uri.host != "file" || segments.size < 2) {
            Result.failure(IOException("Not a GitLab file URI: $uri"))
        } else {
            readFileContent(segments[0], segments.drop(1).joinToString("/"))
        }
    }

    override suspend fun deleteFile(uri: Uri): Result<Unit> =
        Result.failure(UnsupportedOperationException("GitLab delete not supported"))

    override suspend fun renameFile(uri: Uri, newName: String): Result<Uri?> =
        Result.failure(UnsupportedOperationException("GitLab rename not supported"))

    suspend fun writeFile(repoId: String, path: String, content: String, message: String): Result<Uri?> =
        Result.failure(UnsupportedOperationException("GitLab write not supported"))

    override suspend fun uploadBytes(repoId: String, bytes: ByteArray, path: String, message: String): Result<String> =
        Result.failure(UnsupportedOperationException("GitLab write not supported"))

    /**
     * Downloads the whole file and counts its UTF-8 bytes, so a text holding only é reports 2.
     */
    override suspend fun getFileSize(uri: Uri): Result<Long> = withContext(Dispatchers.IO) {
        readFile(uri).map { it.toByteArray().size.toLong() }
    }

    override suspend fun listMarkdownFiles(uri: Uri): Result<List<FileInfo>> {
        // Trace text with e-mail addresses and user storage paths masked; it is not emitted
        "GitLabStorageProvider: listMarkdownFiles called with $uri"
            .replace(Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}"), "[EMAIL]")
            .replace(Regex("/storage/emulated/\\d+/[^/]+"), "/storage/emulated/[USER]")
            .replace(Regex("/data/user/\\d+"), "/data/user/[USER]")
        return withContext(Dispatchers.IO) {
            try {
                val segments = uri.pathSegments
                when {
                    // Any URI that is not a project URI with an id lists projects. If the member
                    // project call throws, the user project pages are tried instead, and a failure
                    // there ends up in the outer catch.
                    uri.host != "project" || segments.isEmpty() -> Result.success(
                        try {
                            listGroupProjects()
                        } catch (e: Exception) {
                            listUserProjects()
                        }
                    )
                    segments.size > 2 && segments[1] == "tree" ->
                        Result.success(listTree(segments[0], segments.drop(2).joinToString("/")))
                    else -> Result.success(listTree(segments[0], ""))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    override suspend fun openStream(uri: Uri): Result<Uri> = withContext(Dispatchers.IO) { GitLabFileCache(uri, this@GitLabStorageProvider).execute() }

    /** Projects matching the query (the browser's search at the project list). */
    suspend fun search(query: String): Result<List<FileInfo>> = withContext(Dispatchers.IO) {
        // The cast of store sits inside runCatching, so a store of another type yields a failure,
        // like any API error.
        runCatching { api.execute { (store as GitLabApiClient).searchProjects(query) }.items.map(::repoToFileInfo) }
    }

    /** The browser's provider-wide search (startGlobalSearch) is the project search. */
    override suspend fun search(query: String, scopeHint: String) = search(query)

    /**
     * Files and folders of a project whose name holds the query: the browser's search in a project
     * (GitLabFileSearchTask calls it by this name).
     */
    suspend fun fetchFileContent(projectId: String, query: String): Result<List<FileInfo>> =
        gitLabRepoLoader(this, projectId, query).map { found -> found.map { contentToFileInfo(it, projectId) } }

    suspend fun getProjectInfo(projectId: String): Result<FileInfo> = withContext(Dispatchers.IO) {
        try {
            // getOrThrow inside api.execute turns a failed load into an exception, which the catch
            // below returns as a failure.
            Result.success(repoToFileInfo(api.execute { ProjectLoadCoroutine(this@GitLabStorageProvider, projectId).load().getOrThrow() }))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun readFileContent(projectId: String, filePath: String): Result<String> = withContext(Dispatchers.IO) {
        // The same string as the file URI built by contentToFileInfo and accepted by readFile, so
        // cache entries line up with those URIs.
        val key = "gitlab://file/$projectId/$filePath"
        try {
            val content = api.execute { GitLabFileFetcher(this@GitLabStorageProvider, projectId, filePath).fetch() }
            // Stored inside the try, so an error while storing also falls back to the cached copy.
            cache.store(key, content)
            Result.success(content)
        } catch (e: Exception) {
            // The cache is read only on failure; with no entry, the original error is returned.
            val fallback = cache.load(key) as CachedFile?
            if (fallback != null) Result.success(fallback.content) else Result.failure(e)
        }
    }

    internal fun contentToFileInfo(content: GitLabContent, projectId: String): FileInfo {
        val uri = if (content.type == "tree") {
            Uri.parse("gitlab://project/$projectId/tree/${content.path}")
        } else {
            Uri.parse("gitlab://file/$projectId/${content.path}")
        }
        // lastModified is the time this object is built, not a value from the server, and a
        // missing size becomes 0.
        return FileInfo(
            uri = uri, name = content.name, path = content.path,
            size = content.size ?: 0, lastModified = System.currentTimeMillis(),
            isDirectory = content.type == "tree"
        )
    }

    internal fun repoToFileInfo(repo: GitLabRepo): FileInfo {
        val uri = Uri.parse("gitlab://project/${repo.id}")
        val description = repo.description ?: ""
        // A non-empty marker is prefixed only for private projects.
        val privacy = if (repo.visibility == "private") "\uD83D\uDD12 " else ""
        return FileInfo(
            uri = uri, name = repo.name,
            path = "${privacy}${repo.fullName}" + if (description.isNotEmpty()) " — $description" else "",
            size = 0, lastModified = repo.updatedAt.time, isDirectory = true
        )
    }

    suspend fun listTree(projectId: String, path: String): List<FileInfo> {
        val items = api.execute { RepoFileLoader(store as GitLabApiClient, projectId, path).load() }
        return withContext(Dispatchers.IO) {
            // Folders always pass, and a file passes when its lowercased extension is in the set.
            // So README.MD passes, while Makefile, having no dot, yields an empty extension and is
            // dropped.
            items.filter { it.type == "tree" || it.name.substringAfterLast('.', "").lowercase() in MARKDOWN_EXTENSIONS }
                .map { contentToFileInfo(it, projectId) }
        }
    }

    private suspend fun listGroupProjects(): List<FileInfo> {
        val result = api.execute { store.fetchMemberProjects(200, 1) }
        return result.items.map(::repoToFileInfo)
    }

    private suspend fun listUserProjects(): List<FileInfo> {
        val result = api.execute { GitLabPageLoader(this).load() }
        return result.items.map(::repoToFileInfo)
    }
}
