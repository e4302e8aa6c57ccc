/*
 * Shows an event's date label as a composable lambda object, passing the stored string through
 * unchanged in bold accent-coloured text.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class CityEventFeatureDate(
    private val dateLabel: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // It uses a fixed 16sp fontSize rather than a typography style, so this text does not
        // follow the theme's label sizes.
        Text(
            text = dateLabel,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            color = CityAccent,
            fontWeight = FontWeight.Black,
            fontSize = 16.sp
        )
    }
}
