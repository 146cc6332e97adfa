package com.drasabex.app.data

/** A heading read from a Markdown document: its level (1-6), text and anchor id. */
data class Heading(val level: Int, val text: String, val anchorId: String)
