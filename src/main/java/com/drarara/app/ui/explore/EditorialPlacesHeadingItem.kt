/*
 * Holds a LazyItemScope content lambda that renders EditorialExploreKicker with the fixed title
 * PLACES.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val EditorialPlacesHeadingItem: @Composable LazyItemScope.() -> Unit = {
    EditorialExploreKicker(title = "PLACES")
}
