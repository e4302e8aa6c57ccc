/*
 * Holds a LazyItemScope content lambda that renders EditorialExploreKicker with the fixed title
 * LOCAL RESULTS.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val EditorialSearchLocalResultsHeadingItem: @Composable LazyItemScope.() -> Unit = {
    EditorialExploreKicker(title = "LOCAL RESULTS")
}
