/*
 * Holds a LazyItemScope content lambda that shows EditorialExploreEmptyState with fixed text
 * suggesting another location or checking back later.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val EditorialForYouEmptyItem: @Composable LazyItemScope.() -> Unit = {
    EditorialExploreEmptyState(
        title = "Nothing nearby yet",
        body = "Try another location or check back after local posts are added.",
    )
}
