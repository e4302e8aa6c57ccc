/*
 * Lazy-list item content that draws the "My Groups" section heading with the number of entries in
 * filteredMyGroups.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.drarara.app.model.LocalGroup

internal class MyGroupsSectionTitle(
    private val filteredMyGroups: List<LocalGroup>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C788@35467L55:ChatHubScreen.kt#qxefgg")
        // When the composer is skipping and the changed flags report nothing new, the heading is
        // not redrawn.
        if (composer.skipping && (changed and 17) == 16) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(506228170, changed, -1, "com.drarara.app.ui.hub.ChatHubScreen.<anonymous>.<anonymous>.<anonymous> (ChatHubScreen.kt:788)")
            }
            // The count is read from filteredMyGroups at composition time, so an empty list shows
            // a count of zero and the heading still appears.
            MessageSectionTitle(
                "My Groups",
                filteredMyGroups.size,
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
