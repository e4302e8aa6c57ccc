/*
 * Click handler that copies one group's id, name, subtitle and avatar into four shared state
 * holders describing the opened group.
 */
package com.drarara.app.ui.hub

import androidx.compose.runtime.MutableState
import com.drarara.app.model.LocalGroup

internal class OpenGroupClick(
    private val group: LocalGroup,
    private val openedGroupId: MutableState<String>,
    private val openedGroupTitle: MutableState<String>,
    private val openedGroupSubtitle: MutableState<String>,
    private val openedGroupAvatar: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The subtitle is computed by groupSubtitle when the click happens, so it reflects the
        // group's data at that moment.
        openedGroupId.value = group.groupId
        openedGroupTitle.value = group.name
        openedGroupSubtitle.value = group.groupSubtitle()
        openedGroupAvatar.value = group.avatar
    }
}
