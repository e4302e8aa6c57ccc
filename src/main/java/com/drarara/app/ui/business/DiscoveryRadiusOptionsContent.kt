/*
 * Draws one pill-shaped chip for each DiscoveryRadiusOption, in enum declaration order, inside the
 * caller's FlowRow. Only the chip equal to the selected option gets the secondary fill and white
 * text. A tap only reports its option through onSelected, so the caller must pass the new
 * selection back in for the highlight to move.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.DiscoveryRadiusOption

@OptIn(ExperimentalLayoutApi::class)
internal class DiscoveryRadiusOptionsContent(
    private val selected: DiscoveryRadiusOption,
    private val onSelected: (DiscoveryRadiusOption) -> Unit
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        DiscoveryRadiusOption.entries.forEach { option ->
            val isSelected = option == selected
            Surface(
                onClick = { onSelected(option) },
                shape = RoundedCornerShape(50),
                color = if (isSelected) businessSecondary else businessSurfaceElevated
            ) {
                Text(
                    option.label,
                    modifier = Modifier.padding(horizontal = 11.dp, vertical = 7.dp),
                    color = if (isSelected) Color.White else businessMuted,
                    fontWeight = FontWeight.Bold,
                    fontFamily = businessBodyFont
                )
            }
        }
    }
}
