/*
 * Holds a LazyItemScope content lambda that renders EditorialExploreKicker with the fixed title
 * CLUBS & GROUPS.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val EditorialSearchClubsHeadingItem: @Composable LazyItemScope.() -> Unit = {
    EditorialExploreKicker(title = "CLUBS & GROUPS")
}
