/*
 * Paints the whole enclosing box with businessSurfaceRecessed as a flat backdrop.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun BoxScope.BusinessSurfaceBackground() {
    // Box draws later siblings on top, so this layer stays behind content only when declared
    // before it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(businessSurfaceRecessed)
    )
}
