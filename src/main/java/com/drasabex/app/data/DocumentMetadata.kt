package com.drasabex.app.data

/**
 * Document analysis metadata
 */
data class DocumentMetadata(
    val title: String,
    val headingCount: Int,
    val imageCount: Int,
    val mermaidDiagramCount: Int,
    val wordCount: Int,
    val estimatedReadingTime: Int
)
