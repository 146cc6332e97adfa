package com.drasabex.app.data

/** A stored GitLab personal access token and the user name saved with it ("" after a token sign-in). */
data class GitLabToken(val accessToken: String, val username: String?)
