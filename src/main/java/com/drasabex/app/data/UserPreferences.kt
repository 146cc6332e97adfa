/*
 * Holds the user's display and reading settings as one immutable value; every field has a default,
 * so UserPreferences() gives the starting settings, and copy() changes single options.
 */
package com.drasabex.app.data

import android.net.Uri

/**
 * syntaxTheme, mermaidTheme, fontFamily, contentWidth and linkBehavior are plain strings rather
 * than enums, so the compiler does not check their values.
 */
data class UserPreferences(
    val theme: Theme = Theme.SYSTEM,
    val lastBrowsedDirectory: Uri? = null,
    val fontSize: FontSize = FontSize.MEDIUM,
    val enableMermaid: Boolean = true,
    val enableMath: Boolean = true,
    val enableSyntaxHighlighting: Boolean = true,
    val viewMode: ViewMode = ViewMode.LIST,
    val syntaxTheme: String = "auto",
    val mermaidTheme: String = "auto",
    val fontFamily: String = "sans-serif",
    val codeLineWrapping: Boolean = false,
    val showTocDefault: Boolean = false,
    val showLineNumbers: Boolean = false,
    val contentWidth: String = "full",
    val linkBehavior: String = "ask",
    val enableImageZoom: Boolean = true,
    val enableEmoji: Boolean = true,
    val openMediaInApp: Boolean = true,
    val autoSaveScrollPosition: Boolean = true,
    val keepScreenOn: Boolean = false,
)
