/*
 * Holds a LazyItemScope content lambda that shows EditorialExploreEmptyState with fixed text
 * saying no places were found and suggesting search terms.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val EditorialPlacesEmptyItem: @Composable LazyItemScope.() -> Unit = {
    EditorialExploreEmptyState(
        title = "No places found nearby",
        body = "Try searching a cafe, event, offer, or neighborhood.",
    )
}
