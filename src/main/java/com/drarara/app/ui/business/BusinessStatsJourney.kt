/*
 * Thin wrapper that renders the customer journey section for already-loaded, non-null stats.
 */
package com.drarara.app.ui.business

import androidx.compose.runtime.Composable
import com.drarara.app.model.BusinessStatsInsight

@Composable
internal fun BusinessStatsJourney(stats: BusinessStatsInsight) {
    CustomerJourney(stats)
}
