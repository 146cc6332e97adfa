package com.drasabex.app.data

import java.util.Date

/** A GitLab project as the API lists it (GitLabApiClient.parseRepo). */
data class GitLabRepo(
    val id: Long,
    val name: String,
    val fullName: String,
    val description: String?,
    val visibility: String,
    val defaultBranch: String,
    val updatedAt: Date,
    val owner: String,
    val starCount: Int
)
