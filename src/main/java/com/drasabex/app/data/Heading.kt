package com.drasabex.app.data

/** One Markdown heading: its level (1 to 6), its text and its unique anchor id. */
data class Heading(
    val level: Int,
    val text: String,
    val id: String
)
