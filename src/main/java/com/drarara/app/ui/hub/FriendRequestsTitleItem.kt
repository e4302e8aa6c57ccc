/*
 * Builds the Friend Requests section header, which counts the incoming requests left after
 * filtering.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.FriendRequest

internal fun friendRequestsTitleItem(
    filteredIncomingRequests: List<FriendRequest>
): @Composable LazyItemScope.() -> Unit = {
    MessageSectionTitle(title = "Friend Requests", count = filteredIncomingRequests.size)
}
