/*
 * Shows a lazy-list summary card for pending club requests, padded to match the other request
 * card.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club

@Composable
internal fun LazyItemScope.PendingClubRequestsCardItem(pendingClubRequests: List<Club>) {
    RequestSummaryCard(
        title = "Pending club requests",
        count = pendingClubRequests.size,
        emptyText = "Private club chat stays locked until approval.",
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
    )
}
