package com.drasabex.app.data

import java.util.Date

/**
 * Holds one repository's details; the description may be null, and the update time is a
 * java.util.Date.
 */
data class GitHubRepo(
    val id: Long,
    val name: String,
    val fullName: String,
    val description: String?,
    val isPrivate: Boolean,
    val defaultBranch: String,
    val updatedAt: Date,
    val owner: String,
    val stargazersCount: Int
)
