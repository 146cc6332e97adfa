/*
 * Holds one content entry; its size is null unless one is given.
 */
package com.drasabex.app.data

data class GitLabContent(
    val id: String,
    val name: String,
    val path: String,
    val type: String,
    val size: Long? = null
)
