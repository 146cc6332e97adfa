/*
 * Immutable set of render settings; the defaults turn on every feature flag except code line
 * wrapping, line numbers and export mode, with light theme and medium font.
 */
package com.drasabex.app.data

/**
 * All properties are read-only, so change settings via copy().
 */
data class RenderOptions(
    val enableGFM: Boolean = true,
    val enableMermaid: Boolean = true,
    val enableMath: Boolean = true,
    val enableSyntaxHighlighting: Boolean = true,
    val theme: Theme = Theme.LIGHT,
    val fontSize: FontSize = FontSize.MEDIUM,
    val baseUrl: String? = null,
    val isExport: Boolean = false,
    val syntaxTheme: String = "auto",
    val mermaidTheme: String = "auto",
    val fontFamily: String = "sans-serif",
    val codeLineWrapping: Boolean = false,
    val showLineNumbers: Boolean = false,
    val contentWidth: String = "full",
    val enableImageZoom: Boolean = true,
    val enableEmoji: Boolean = true
)
