/*
 * Holds one repository content entry; its download and web URLs may be null.
 */
package com.drasabex.app.data

data class GitHubContent(
    val name: String,
    val path: String,
    val sha: String,
    val size: Long,
    val type: String,
    val downloadUrl: String?,
    val htmlUrl: String?
)
