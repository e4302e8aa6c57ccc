/*
 * Lazy-list item content that draws the groups header card with a create action. On each
 * composition it reuses a remembered click handler unless groupRepository, onMessage or
 * showCreateGroupDialog changed, and passes that handler to GroupsHeaderCard. When clicked, the
 * handler reports that the group service is unavailable if there is no repository, and otherwise
 * sets showCreateGroupDialog to true.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.drarara.app.model.GroupRepository

internal class CreateGroupHeader(
    private val groupRepository: GroupRepository?,
    private val onMessage: (String) -> Unit,
    private val showCreateGroupDialog: MutableState<Boolean>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C779@35098L304,778@35040L385:ChatHubScreen.kt#qxefgg")
        // When the composer is skipping and the changed flags report nothing new, the earlier
        // output is kept and nothing below runs.
        if (composer.skipping && (changed and 17) == 16) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1270076063, changed, -1, "com.drarara.app.ui.hub.ChatHubScreen.<anonymous>.<anonymous>.<anonymous> (ChatHubScreen.kt:778)")
            }
            // The replace group brackets the remember slot, so rememberedValue and
            // updateRememberedValue address the same slot on every composition; the start and end
            // calls must stay paired.
            composer.startReplaceGroup(-292007000)
            sourceInformation(composer, "CC(remember):ChatHubScreen.kt#9igjgp")
            // The click handler is cached and only rebuilt when a captured value changes.
            val invalid = composer.changedInstance(groupRepository) or
                composer.changed(onMessage) or
                composer.changed(showCreateGroupDialog)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                remembered = {
                    if (groupRepository == null) {
                        onMessage("Group service is unavailable for this build.")
                    } else {
                        showCreateGroupDialog.value = true
                    }
                }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onCreate = remembered as () -> Unit
            composer.endReplaceGroup()
            GroupsHeaderCard(
                onCreate,
                composer,
                0,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
