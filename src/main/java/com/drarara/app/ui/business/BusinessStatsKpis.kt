/*
 * Thin wrapper rendering the KPI grid for already-loaded, non-null stats.
 */
package com.drarara.app.ui.business

import androidx.compose.runtime.Composable
import com.drarara.app.model.BusinessStatsInsight

@Composable
internal fun BusinessStatsKpis(stats: BusinessStatsInsight) {
    KpiGrid(stats)
}
