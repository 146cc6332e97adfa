/*
 * Lists repositories for an optional query through repository.api, with
 * calendarItemStyle.withRetry around the call. Each item of the returned page is mapped with
 * toRepoItem. On failure, toUserMessage builds a message that is passed with the exception to
 * c2_2.j.
 */
package app.cloud

import com.google.android.gms.internal.measurement.c2_2
import com.drasabex.app.data.GitHubRepo
import com.drasabex.app.data.PagedResult

internal class LoadReposCoroutine(
    final val repository: GitHubRepository,
    final val query: String?
) {
    suspend fun run(): Result<List<RepoItem>> {
        try {
            val r: PagedResult<GitHubRepo> = repository.calendarItemStyle.withRetry {
                repository.api.listRepositories(query)
            }
            return Result.success(r.items.map { repository.toRepoItem(it) });
        } catch (e: Exception) {
            return c2_2.j(repository.calendarItemStyle.toUserMessage(e), e);
        }
    }
}
