/*
 * Returns a lazy-item lambda that draws a fixed "Friends & Nearby" heading with a "See all" action
 * wired to onOpenExplore.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal fun editorialFriendsHeadingItem(
    onOpenExplore: () -> Unit
): @Composable LazyItemScope.() -> Unit = {
    EditorialSectionHeading(
        "Friends & Nearby",
        "See all",
        onOpenExplore,
        Modifier.padding(start = 16.dp, top = 26.dp, end = 12.dp, bottom = 6.dp)
    )
}
