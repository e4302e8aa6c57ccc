/*
 * Draws a profile's interests as chips, one ViewedChip per interest with false as its second
 * argument; the FlowRowScope receiver means it can only run inside a FlowRow.
 */
package com.drarara.app.ui.components

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.FriendPublicProfile

internal class InterestChips(
    val visibleProfile: FriendPublicProfile
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        var element: String
        // Only the first five interests are shown as chips
        var iterator: Iterator<String> = this@InterestChips.visibleProfile.interests.take(5)
            .iterator()
        while (iterator.hasNext()) {
            element = iterator.next()
            ViewedChip(element, false)
        }
    }
}
