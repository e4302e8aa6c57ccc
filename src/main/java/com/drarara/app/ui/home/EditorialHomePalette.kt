/*
 * Bundles ten named Color values into one immutable data class, so a variant palette can be made
 * with copy and only the changed fields.
 */
package com.drarara.app.ui.home

import androidx.compose.ui.graphics.Color

internal data class EditorialHomePalette(
    val canvas: Color,
    val surface: Color,
    val ink: Color,
    val muted: Color,
    val accent: Color,
    val accentSoft: Color,
    val recessed: Color,
    val blueSoft: Color,
    val greenSoft: Color,
    val line: Color
)
