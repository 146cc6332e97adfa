package com.drasabex.app.data

import android.net.Uri

/**
 * File Information model
 * Represents a file or directory in the document browser
 */
data class FileInfo(
    val uri: Uri,
    val name: String,
    val path: String,
    val size: Long,
    val lastModified: Long,
    val isDirectory: Boolean = false,
    val lastOpened: Long? = null
) {
    /**
     * Get file extension (text after the last dot, empty if none)
     */
    fun getExtension(): String {
        // A name with no dot yields "", so it matches neither list below; "archive.tar.gz" yields
        // "gz", and a leading-dot name like ".md" yields "md".
        return name.substringAfterLast('.', "")
    }

    /**
     * Check if file is an image
     */
    fun isImage(): Boolean {
        val imageExtensions = listOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "svg")
        // Comparison lowercases first, so "PHOTO.JPG" counts as an image; the list itself must
        // stay lowercase.
        return getExtension().lowercase() in imageExtensions
    }

    /**
     * Check if file is PDF
     */
    fun isPdf(): Boolean {
        return getExtension().lowercase() == "pdf"
    }

    /**
     * Check if file is media (image or PDF)
     */
    fun isMedia(): Boolean {
        return isImage() || isPdf()
    }

    /**
     * Check if file is a markdown document
     */
    fun isMarkdown(): Boolean {
        val markdownExtensions = listOf(
            "md", "mdx", "markdown", "mdown", "mkdn", "mkd", "mdwn", "mdtxt", "mdtext",
            "rmd", "qmd"
        )
        // Only the final extension counts, so "notes.md.bak" is not markdown.
        return getExtension().lowercase() in markdownExtensions
    }
}
