package com.drasabex.app.data

/**
 * Configuration for sequence diagrams.
 */
data class SequenceConfig(
    val diagramMarginX: Int = 50,
    val diagramMarginY: Int = 10,
    val boxTextMargin: Int = 5,
)
