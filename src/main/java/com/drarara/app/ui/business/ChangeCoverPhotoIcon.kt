/*
 * Draws an outlined camera icon tinted businessInk, with a content description that screen readers
 * announce.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ChangeCoverPhotoIcon() {
    // Padding is applied before size, so the 18 dp glyph sits in a 36 dp touch-free square: 9 + 18
    // + 9.
    Icon(
        imageVector = Icons.Outlined.PhotoCamera,
        contentDescription = "Change cover photo",
        modifier = Modifier
            .padding(9.dp)
            .size(18.dp),
        tint = businessInk
    )
}
