/*
 * Turns a URI whose path is owner/repo/file-path into a local file URI by downloading that file
 * into a media cache. The file's download URL comes from RepoFileFetch, and both that lookup and
 * the download run inside the dispatcher's withRetry. A cached copy with content is returned at
 * once. Otherwise the cache is trimmed and the file is fetched with OkHttp. Every failure comes
 * back as Result.failure, wrapping a user message built from the original exception.
 */
package app.cloud

import android.net.Uri
import com.drasabex.app.data.GitHubContent
import okhttp3.Request
import java.io.File
import java.io.IOException

internal class GitHubMediaResolver(
    private val repository: Uri,
    private val client: GitHubRepository,
) {

    suspend fun resolve(): Result<Uri> {
        try {
            val segments = repository.pathSegments ?:
            throw IllegalArgumentException("Invalid URI")
            // Owner, repo and at least one path segment are required. For /o/r/docs/a.png the path
            // becomes docs/a.png.
            if (segments.size < 3) {
                throw IllegalArgumentException("Invalid file URI: $repository")
            }
            val owner = segments[0]
            val repo = segments[1]
            val path =
                segments.subList(2, segments.size).joinToString("/")
            val contentsList: List<GitHubContent> = client.dispatcher.withRetry {
                RepoFileFetch(client, owner, repo, path).fetch()
            }
            if (contentsList.isEmpty() || contentsList[0].downloadUrl == null) {
                return Result.failure(IOException("File not found or no download URL: $path"))
            }
            val contentItem = contentsList[0]
            val downloadUrl = contentItem.downloadUrl!!
            val cacheDir =
                File(client.context.cacheDir, "media_cache")
            if (!cacheDir.exists()) cacheDir.mkdirs()
            val extension =
                path.substringAfterLast('.', "")
            // Slashes become underscores, so o/r/docs/a.png is cached as github_o_r_docs_a.png. A
            // path with no dot gets an empty extension, so its name ends in a bare dot.
            val cacheFileName =
                "github_${owner}_${repo}_${
                    path.replace("/", "_")
                }.$extension"
            val cacheFile = File(cacheDir, cacheFileName)
            // A zero-length file counts as a miss and is downloaded again.
            if (cacheFile.exists() && cacheFile.length() > 0) {
                return Result.success(Uri.fromFile(cacheFile))
            }
            val maxCacheSizeBytes = 5L * 1024 * 1024
            val githubCacheFiles =
                (cacheDir.listFiles()) ?: emptyArray<File>()
            val filesToDelete = ArrayList<File>()
            for (f in githubCacheFiles) {
                if (f.name.startsWith("github_")) {
                    filesToDelete.add(f)
                }
            }
            var totalCacheSize = 0L
            for (f in filesToDelete) totalCacheSize += f.length()
            // Trim the media cache by half once it grows past the size limit
            if (totalCacheSize > maxCacheSizeBytes) {
                // Files with the oldest modification time go first. With 7 files, 7/2 = 3 are
                // deleted. The target file adds nothing to the total, since it is absent or empty
                // at this point.
                val sortedFiles = filesToDelete.sortedWith(compareBy { it.lastModified() })
                val numFiles = filesToDelete.size
                val half = numFiles / 2
                val filesToActuallyDelete =
                    sortedFiles.take(half)
                for (f in filesToActuallyDelete) {
                    f.delete()
                }
            }
            val finalDownloadUrl = downloadUrl
            try {
                client.dispatcher.withRetry {
                    client.getOkHttpClient().newCall(
                        Request.Builder()
                            .url(finalDownloadUrl)
                            .build()
                    ).execute().use { resp ->
                        val body = resp.body
                        if (resp.isSuccessful && body != null) {
                            body.byteStream().use { input ->
                                cacheFile.outputStream().use { out ->
                                    input.copyTo(out)
                                }
                            }
                        } else throw IOException("Download failed: ${resp.code}")
                    }
                }
            } catch (e: Exception) {
                // A partly written file is removed so the length check above cannot later return
                // it as a cache hit.
                cacheFile.delete()
                throw e
            }
            return Result.success(Uri.fromFile(cacheFile))
        } catch (e: Exception) {
            return Result.failure(Exception(app.calendar.style.CalendarItemStyle.toUserMessage(e), e))
        }
    }
}
