package com.drasabex.app.data

/**
 * Advanced diagram configuration models
 */
data class FlowchartConfig(
    val curve: String = "basis",
    val padding: Int = 15
)
