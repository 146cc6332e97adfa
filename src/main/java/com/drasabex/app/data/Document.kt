/*
 * Bundles one loaded file's raw content, rendered HTML, contents and metadata.
 */
package com.drasabex.app.data

data class Document(
    val fileInfo: FileInfo,
    val content: String,
    val renderedHtml: String,
    val tableOfContents: TableOfContents,
    val metadata: DocumentMetadata
)
