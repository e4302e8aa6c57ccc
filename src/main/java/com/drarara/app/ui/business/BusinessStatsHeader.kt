/*
 * Renders the stats screen heading, with the business name in large display type above a muted
 * subtitle taken from the loaded stats.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drarara.app.model.BusinessProfile
import com.drarara.app.model.BusinessStatsInsight

@Composable
internal fun BusinessStatsHeader(
    profile: BusinessProfile,
    stats: MutableState<BusinessStatsInsight?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(profile.businessName, color = businessInk, fontSize = 24.sp, fontFamily = BusinessDisplayFont)
        // While stats.value is null, the subtitle falls back to a fixed generic label; reading
        // .value here recomposes the header when the state changes.
        Text(
            stats.value?.label ?: "Business analytics",
            color = businessMuted,
            fontFamily = businessBodyFont,
        )
    }
}
