/*
 * Lays out one pill-shaped outlined button for each entry in AdPricing.packages and keeps the
 * chosen reach radius in a shared integer state. Clicking a button writes its radiusMeters into
 * that state, and each button's colours and border then follow the new value.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.dp
import com.drarara.app.model.AdPricing

@Composable
internal fun FlowRowScope.AdDraftFormReachPackages(radius: MutableIntState) {
    AdPricing.packages.forEach { option ->
        val selected = option.radiusMeters == radius.intValue
        OutlinedButton(
            { radius.intValue = option.radiusMeters },
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.outlinedButtonColors(containerColor = if (selected) businessAccent else businessSurface, contentColor = businessInk),
            border = BorderStroke(1.dp, if (selected) businessSecondary else businessSurfaceRecessed)
        ) { AdDraftFormReachOption(selected, option) }
    }
}
