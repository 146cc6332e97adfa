package app.cloud

import android.content.Context
import android.net.Uri
import app.calendar.style.CalendarItemStyle
import app.notify.AppLogger
import com.drasabex.app.data.FileInfo
import com.drasabex.app.data.GitHubContent
import com.drasabex.app.data.GitHubRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import okhttp3.OkHttpClient

/**
 * CloudProvider implementation that repurposes navigation:
 *
 *   listFolder(uri)  →  navigates *into* a GitHub repo and returns its .md files,
 *                        each file's URI encodes owner/repo/path so readFile() can
 *                        fetch the content later.
 *
 * URI scheme used:
 *   github://repo/{owner}/{repo}/tree/{path}   → folder (may be deeper than repo root)
 *   github://file/{owner}/{repo}/{path}        → .md file
 */
class GitHubRepository(
    internal val context: Context,
    private val localStorage: GitHubAuthManager,
    internal val fallback: GitHubApi,
    private val resolver: CloudCache,
    internal val dispatcher: CalendarItemStyle
) : StorageProvider {

    companion object {
        /**
         * Matched against the lowercased text after the last dot, so entries must stay lowercase.
         * A name without a dot yields "" and is never kept.
         */
        val markdownExtensions = setOf("md", "mdx", "markdown", "mdown", "mkdn", "mkd", "mdwn", "mdtxt", "mdtext", "rmd", "qmd", "jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "pdf")

        // ─── URI encoding helpers ─────────────────────────────────────────────────

        /** github://repo/{owner}/{repo}/tree/{path} */
        private fun repoTreeUri(owner: String, repo: String, path: String = ""): Uri =
            Uri.parse("github://repo/$owner/$repo/tree/$path")

        /** github://file/{owner}/{repo}/{path} */
        private fun fileUri(owner: String, repo: String, path: String): Uri =
            Uri.parse("github://file/$owner/$repo/$path")

        /**
         * lastModified is the listing time, not a time taken from the content.
         */
        internal fun toFileInfo(content: GitHubContent, owner: String, repo: String) = FileInfo(
            uri          = if (content.type == "dir")
                repoTreeUri(owner, repo, content.path)
            else
                fileUri(owner, repo, content.path),
            name         = content.name,
            path         = content.path,
            size         = content.size,
            lastModified = System.currentTimeMillis(),
            isDirectory  = content.type == "dir"
        )

        // ─── Repo root listing (called with "github://root" or "github://repos") ──

        private fun repoToFileInfo(repo: GitHubRepo) = FileInfo(
            uri          = Uri.parse("github://repo/${repo.owner}/${repo.name}"),
            name         = repo.name,
            path         = buildString {
                // The path field carries display text, not a repository path. It shows a lock for
                // private repos, then the full name and the description when it is not empty.
                if (repo.isPrivate) append("🔒 ")
                append(repo.fullName)
                val desc = repo.description ?: ""
                if (desc.isNotEmpty()) append(" — $desc")
            },
            size         = repo.stargazersCount.toLong(),
            lastModified = repo.updatedAt.time,
            isDirectory  = true
        )
    }

    // ─── Listing helpers (with retry) ─────────────────────────────────────────

    /** Lists a repo path, keeping folders and files with a supported extension. */
    suspend fun listRepoContents(owner: String, repo: String, path: String): List<FileInfo> =
        dispatcher.withRetry { RepoFileFetch(this, owner, repo, path).fetch() }
            .filter { content ->
                content.type == "dir" ||
                    content.name.substringAfterLast('.', "").lowercase(Locale.ROOT) in markdownExtensions
            }
            .map { toFileInfo(it, owner, repo) }

    suspend fun listRepos(): List<FileInfo> =
        dispatcher.withRetry { fallback.fetchRepos() }.items.map { repoToFileInfo(it) }

    private suspend fun listReposFallback(): List<FileInfo> =
        dispatcher.withRetry { fallback.fetchRepos() }.items.map { repoToFileInfo(it) }

    // ─── Navigation ───────────────────────────────────────────────────────────

    override suspend fun listMarkdownFiles(uri: android.net.Uri): Result<List<FileInfo>> {
        // Network work runs on the IO dispatcher, and exceptions come back as a failed Result
        // instead of being thrown.
        return withContext(Dispatchers.IO) { runCatching { fetchRawFileListByUri(uri) } }
    }

    private suspend fun fetchRawFileListByUri(fullUri: android.net.Uri): List<FileInfo> {
        val uriStr = fullUri.toString()
        if (uriStr.startsWith("github://root") || uriStr == "github://repos") {
            return listRepos()
        }

        val segments = uriStr.removePrefix("github://").split("/", limit = 5)
        if (segments.size >= 3 && segments[0] == "repo") {
            val owner = segments[1]
            val repo  = segments[2]
            // With no "tree" segment, or none after it, the repo root is listed.
            val path  = when {
                segments.size >= 5 && segments[3] == "tree" -> segments[4]
                segments.size >= 4 -> ""
                else               -> ""
            }
            return listRepoContents(owner, repo, path)
        }

        // Fallback: treat URI as repos root
        return listReposFallback()
    }

    /** Navigate into a GitHub location.
     *  Accepts:
     *    "github://root"  → list repos
     *    "github://repos" → list repos
     *    "github://repo/{owner}/{repo}/tree/{path}" → list .md files in that path
     */
    override suspend fun listFolder(folderUri: Uri): Result<List<FileInfo>> {

        AppLogger.log(
            "GitHubStorageProvider: listMarkdownFiles called with $folderUri"
        )
        return withContext(Dispatchers.IO) {
            runCatching {
                val uriStr = folderUri.toString()

                // ── Repo root ─────────────────────────────────────────────────────────
                if (uriStr == "github://root" || uriStr == "github://repos") {
                    return@runCatching listRepos()
                }

                // ── Specific repo tree ────────────────────────────────────────────────
                // Expected: github://repo/{owner}/{repo}/tree/{path}
                val segments = uriStr.removePrefix("github://").split("/", limit = 5)
                if (segments.size >= 3 && segments[0] == "repo") {
                    val owner = segments[1]
                    val repo  = segments[2]
                    val path  = when {
                        segments.size >= 5 && segments[3] == "tree" -> segments[4]
                        segments.size >= 4 -> "" // maybe just github://repo/owner/repo
                        else               -> ""
                    }
                    return@runCatching listRepoContents(owner, repo, path)
                }

                // ── Legacy: plain repo name ───────────────────────────────────────────
                // Treat the last segment of the path as "owner/repo"
                val parts = uriStr.split("/")
                // Any URI containing a slash is handled here, using its last two pieces as owner
                // and repo, so the fallback below only runs for strings without a slash.
                if (parts.size >= 2) {
                    val owner = parts[parts.size - 2]
                    val repo  = parts[parts.size - 1]
                    return@runCatching listRepoContents(owner, repo, "")
                }

                // Fallback — treat as repos root
                listReposFallback()
            }
        }
    }

    // ─── File content ─────────────────────────────────────────────────────────

    /**
     * Reads the raw content of a GitHub file.
     * The [fileUri] must be a "github://file/{owner}/{repo}/{path}" URI.
     */
    override suspend fun readFile(fileUri: Uri): Result<String> {
        return withContext(Dispatchers.IO) {
            val uriStr = fileUri.toString()

            // New URI scheme
            if (uriStr.startsWith("github://file/")) {
                val segments = uriStr
                    .removePrefix("github://file/")
                    .split("/", limit = 3)
                if (segments.size >= 3) {
                    // Fetch errors are returned as a failure rather than thrown.
                    return@withContext runCatching { downloadGitHubFile(this@GitHubRepository, RepoFileFetch(this@GitHubRepository, segments[0], segments[1], segments[2]).fetch()) }
                }
            }

            // Reached for any other scheme, and for file URIs with fewer than three segments after
            // the prefix.
            return@withContext Result.failure(IllegalArgumentException("Unsupported URI: $uriStr"))
        }
    }

    // ─── Write operations (not supported for GitHub) ──────────────────────────

    override suspend fun writeFile(fileUri: Uri, content: String): Result<Unit> {
        // Every write-type operation in this class always fails without contacting GitHub.
        return Result.failure(UnsupportedOperationException("GitHub is read-only in this implementation"))
    }

    override suspend fun deleteFile(fileUri: Uri): Result<Unit> {
        return Result.failure(UnsupportedOperationException("GitHub delete not supported"))
    }

    suspend fun getMarkdownContents(owner: String, repo: String, path: String = ""): Result<List<FileInfo>> =
        withContext(Dispatchers.IO) { runCatching { listRepoContents(owner, repo, path) } }

    override suspend fun getFileInfo(uri: Uri): Result<FileInfo> = withContext(Dispatchers.IO) { GitHubFileFetcher(uri, this@GitHubRepository).fetch() }

    /** Repositories matching the query (the browser's search at the repository list). */
    suspend fun search(query: String): Result<List<FileInfo>> =
        withContext(Dispatchers.IO) {
            runCatching { dispatcher.withRetry { ItemFetchCoroutine(this@GitHubRepository, query).fetch() }.items.map { repoToFileInfo(it) } }
        }

    /** The browser's provider-wide search (startGlobalSearch) is the repository search. */
    override suspend fun search(query: String, scopeHint: String) = search(query)

    /** Files and folders of a repository whose name holds the query (the browser's search in a repository). */
    suspend fun searchRepoFiles(owner: String, repo: String, query: String): Result<List<FileInfo>> =
        withContext(Dispatchers.IO) {
            runCatching { dispatcher.withRetry { (fallback as GitHubClient).searchInRepo(owner, repo, query) }.map { toFileInfo(it, owner, repo) } }
        }

    suspend fun getRepo(fullName: String): Result<GitHubRepo> =
        withContext(Dispatchers.IO) { runCatching { fallback.fetchRepoMetadata(fullName) } }

    /**
     * No account details are exposed.
     */
    override fun getAccountInfo() = null

    override fun clearCache() {
        (fallback as? GitHubClient)?.clearCache()
    }

    override suspend fun isAuthenticated() = localStorage.isAuthenticated()

    override suspend fun openStream(fileUri: android.net.Uri) =
        withContext(Dispatchers.IO) { GitHubMediaResolver(fileUri, this@GitHubRepository).resolve() }


    /** The OkHttp client of media downloads; it sends the stored token to GitHub's own hosts only, as the raw host needs it for private repositories. */
    fun getOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = localStorage.store.getToken()
            val request = chain.request()
            val host = request.url.host
            val gitHubHost = host == "github.com" || host.endsWith(".github.com") || host.endsWith(".githubusercontent.com")
            chain.proceed(if (token != null && gitHubHost) request.newBuilder().header("Authorization", "Bearer $token").build() else request)
        }
        .build()

    override suspend fun uploadFile(dir: String, fileName: String, mimeType: String, data: String): Result<String> =
        Result.failure(UnsupportedOperationException("GitHub write not supported"))

    override suspend fun uploadBytes(dir: String, data: ByteArray, fileName: String, mimeType: String): Result<String> =
        Result.failure(UnsupportedOperationException("GitHub write not supported"))

}
