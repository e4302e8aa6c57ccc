/*
 * Bundles five event strings with one Compose Color held as badgeColor.
 */
package com.drarara.app.ui.profile

import androidx.compose.ui.graphics.Color

private data class DemoEventItem(
    val icon: String,
    val title: String,
    val time: String,
    val place: String,
    val going: String,
    val badgeColor: Color
)
