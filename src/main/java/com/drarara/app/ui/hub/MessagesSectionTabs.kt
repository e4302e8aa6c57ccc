/*
 * Lazy-list item content that draws the messages section tab bar. It passes the selected section,
 * four per-tab counts and two flags, all captured at construction, to MessagesSectionBar together
 * with a remembered selection callback. Choosing a tab writes the section's enum name, not the
 * section itself, into selectedMessageSectionName.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class MessagesSectionTabs(
    private val selectedMessageSection: MessagesSection,
    private val friendsTabCount: Int,
    private val customersTabCount: Int,
    private val clubsTabCount: Int,
    private val groupsTabCount: Int,
    private val customerTabVisible: Boolean,
    private val isBusinessAccount: Boolean,
    private val selectedMessageSectionName: MutableState<String>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C524@23127L76,516@22716L502:ChatHubScreen.kt#qxefgg")
        if (composer.skipping && (changed and 17) == 16) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1563488920, changed, -1, "com.drarara.app.ui.hub.ChatHubScreen.<anonymous>.<anonymous>.<anonymous> (ChatHubScreen.kt:516)")
            }
            // The fields are copied into locals before the call, so the bar shows the values
            // captured when this instance was built; new counts need a new instance.
            val selectedMessageSection: MessagesSection = this.selectedMessageSection
            val friendsTabCount: Int = this.friendsTabCount
            val customersTabCount: Int = this.customersTabCount
            val clubsTabCount: Int = this.clubsTabCount
            val groupsTabCount: Int = this.groupsTabCount
            // customerTabVisible is passed in the live-chat flag position; only the name differs,
            // the value is the same.
            val businessCustomerLiveChatEnabled: Boolean = this.customerTabVisible
            val isBusinessAccount: Boolean = this.isBusinessAccount
            // The replace group brackets the remember slot, so the cached callback is found again
            // on the next composition; the start and end calls must stay paired.
            composer.startReplaceGroup(-292390300)
            sourceInformation(composer, "CC(remember):ChatHubScreen.kt#9igjgp")
            // The selection handler is cached and only rebuilt when the state holder changes.
            val invalid = composer.changed(selectedMessageSectionName)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                // section.name is the declared name of the enum constant, so renaming a
                // MessagesSection constant changes the string stored in the state.
                remembered = { section: MessagesSection ->
                    selectedMessageSectionName.value = section.name
                }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onSelected = remembered as (MessagesSection) -> Unit
            composer.endReplaceGroup()
            // The arguments are positional: the counts run friends, customers, clubs, groups, then
            // the live-chat flag and the business flag, and reordering them would swap tabs.
            MessagesSectionBar(
                selectedMessageSection,
                friendsTabCount,
                customersTabCount,
                clubsTabCount,
                groupsTabCount,
                businessCustomerLiveChatEnabled,
                isBusinessAccount,
                onSelected,
                composer,
                0,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
