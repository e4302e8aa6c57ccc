/*
 * Draws an analytics period's label in bold with padding. The text is white when the period is
 * active and uses the business ink color otherwise.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.drarara.app.model.BusinessAnalyticsPeriod

class PeriodSelectorLabel(
    private val period: BusinessAnalyticsPeriod,
    private val active: Boolean,
) {
    @Composable
    fun Content() {
        // Reads the shared business body font once and passes it to the text below.
        val bodyFont = businessBodyFont
        Text(
            text = period.label,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            color = if (active) Color.White else businessInk,
            fontWeight = FontWeight.Bold,
            fontFamily = bodyFont,
        )
    }
}
