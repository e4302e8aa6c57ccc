/*
 * Shows the current stats error in an empty card; a null message leaves the body blank.
 */
package com.drarara.app.ui.business

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun BusinessStatsError(error: MutableState<String?>) {
    EmptyStatsCard(title = "Stats unavailable", body = error.value.orEmpty())
}
