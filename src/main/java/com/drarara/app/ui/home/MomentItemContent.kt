/*
 * Turns one lazy-list index into a moment card, taking the item from the shared list and giving
 * the card seven actions, each tied to that item. It can only run inside a composition, because
 * the method is composable.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.drarara.app.model.LocalMoment
import com.drarara.app.ui.components.LocalMomentCard

// Renders one moment card of the home list; the card is marked as owned when its author is the current user.
class MomentItemContent(private val items: List<Any?>, private val currentUserId: String?, private val onMomentLike: (LocalMoment) -> Unit, private val onMomentSave: (LocalMoment) -> Unit, private val onMomentReply: (LocalMoment) -> Unit, private val onMomentShare: (LocalMoment) -> Unit, private val onMomentDelete: (LocalMoment) -> Unit, private val onMomentReport: (LocalMoment) -> Unit, private val onMomentHide: (LocalMoment) -> Unit) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The item must be a LocalMoment. A null or any other item at this index throws
        // ClassCastException, and an index outside the list throws too.
        val moment = (items.get(index) as LocalMoment)
        // Each remember is keyed on a callback and the moment, so a lambda is rebuilt only when
        // either of them changes. Ownership uses ==, so a null currentUserId matches only an equal
        // (null) authorId.
        LocalMomentCard(moment, moment.authorId == currentUserId, remember(onMomentLike, moment) { { onMomentLike.invoke(moment) } }, remember(onMomentSave, moment) { { onMomentSave.invoke(moment) } }, remember(onMomentReply, moment) { { onMomentReply.invoke(moment) } }, remember(onMomentShare, moment) { { onMomentShare.invoke(moment) } }, remember(onMomentDelete, moment) { { onMomentDelete.invoke(moment) } }, remember(onMomentReport, moment) { { onMomentReport.invoke(moment) } }, remember(onMomentHide, moment) { { onMomentHide.invoke(moment) } }, Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
    }
}
