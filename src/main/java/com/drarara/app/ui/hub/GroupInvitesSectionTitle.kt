/*
 * Lazy-list item content that draws the "Invites" section heading with the number of entries in
 * filteredInvites.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.drarara.app.model.GroupInvite

internal class GroupInvitesSectionTitle(
    private val filteredInvites: List<GroupInvite>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C811@36616L52:ChatHubScreen.kt#qxefgg")
        // When the composer is skipping and the changed flags report nothing new, the heading is
        // not redrawn.
        if (composer.skipping && (changed and 17) == 16) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1980465367, changed, -1, "com.drarara.app.ui.hub.ChatHubScreen.<anonymous>.<anonymous>.<anonymous> (ChatHubScreen.kt:811)")
            }
            // The count is read from filteredInvites at composition time, so an empty list shows a
            // count of zero and the heading still appears.
            MessageSectionTitle(
                "Invites",
                filteredInvites.size,
                composer,
                6,
                0,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
