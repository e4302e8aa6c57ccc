/*
 * Holds a LazyItemScope content lambda that renders EditorialExploreKicker with the fixed title
 * PLACES & CAFES / BUSINESSES.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val EditorialSearchBusinessesHeadingItem: @Composable LazyItemScope.() -> Unit = {
    EditorialExploreKicker(title = "PLACES & CAFES / BUSINESSES")
}
