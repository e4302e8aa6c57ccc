package com.drarara.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private, so usable only inside this file; pairs a label with an icon.
 */
private data class AppDestination(
    val label: String,
    val icon: ImageVector,
)
