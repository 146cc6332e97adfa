/*
 * Holds one saved export's URI, name, size, timestamp and MIME type, and formats size and type for
 * display.
 */
package com.drasabex.app.data

import android.net.Uri

data class SavedExportItem(
    val uri: Uri,
    val name: String,
    val size: Long,
    val dateModified: Long,
    val mimeType: String
) {
    fun getFormattedSize(): String {
        // 1536 bytes gives kb 1.5, shown as "1.5 KB"; under 1024 bytes the raw count is shown.
        val kb = size / 1024.0
        val mb = kb / 1024.0
        
        return when {
            mb >= 1 -> "%.1f MB".format(mb)
            kb >= 1 -> "%.1f KB".format(kb)
            else -> "$size B"
        }
    }
    
    fun getTypeLabel(): String {
        // First match wins, so MIME type beats file name.
        return when {
            mimeType.startsWith("image/") -> "Image"
            mimeType == "text/html" -> "HTML"
            mimeType == "text/plain" -> "Plain Text"
            mimeType == "application/pdf" || name.endsWith(".pdf", ignoreCase = true) -> "PDF"
            mimeType == "text/markdown" || name.endsWith(".md", ignoreCase = false) -> "Markdown"
            else -> "File"
        }
    }
}
