package com.drarara.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One entry of the bottom bar; pairs a label with an icon.
 */
internal data class AppDestination(
    val label: String,
    val icon: ImageVector,
)
