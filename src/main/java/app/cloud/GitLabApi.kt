package app.cloud

import com.drasabex.app.data.GitLabRepo
import com.drasabex.app.data.PagedResult

/** What GitLabStorageProvider asks of the GitLab client (GitLabApiClient). */
interface GitLabApi {
    /**
     * GitLab counts pages from 1; perPage is the number of projects asked for per page.
     */
    suspend fun fetchMemberProjects(perPage: Int, page: Int): PagedResult<GitLabRepo>
}
