/*
 * Groups nine Compose colors into one value; as a data class, palettes compare and copy field by
 * field.
 */
package com.drarara.app.ui.explore

import androidx.compose.ui.graphics.Color

data class EditorialExplorePalette(
    val canvas: Color,
    val surface: Color,
    val ink: Color,
    val muted: Color,
    val accent: Color,
    val accentSoft: Color,
    val recessed: Color,
    val blueSoft: Color,
    val line: Color,
)
