/*
 * Adds one lazy-list row per profile, each keyed by uid, with a remembered click callback and two
 * no-op string handlers.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import com.drarara.app.model.FriendPublicProfile

/** One [PersonSearchRow] per profile, keyed by uid; tapping a row calls [onPersonClick]. */
internal fun LazyListScope.PersonItem(
    items: List<FriendPublicProfile>,
    onPersonClick: (FriendPublicProfile) -> Unit,
) {
    // Compose requires lazy-list keys to be unique, so two profiles with the same uid make it
    // throw.
    items(
        items = items,
        key = EditorialPeopleTabUidSelector,
    ) { p ->
        val onPress = remember(onPersonClick, p) { onPersonClick.getVal(p) }
        PersonSearchRow(
            p,
            false,
            false,
            onPress,
            null,
            EditorialPeopleTabFirstStringAction,
            EditorialPeopleTabSecondStringAction,
            true,
        )
    }
}
