/*
 * Shows a lazy-list summary card for Need Card requests, using the same padding as the club
 * request card.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.RequestedNeedsCardItem(requestedNeedsCount: Int) {
    RequestSummaryCard(
        title = "Need Card requests",
        count = requestedNeedsCount,
        emptyText = "Private chat opens only after the poster accepts.",
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
    )
}
