/*
 * Holds a LazyItemScope content lambda that renders EditorialExploreKicker with the fixed title
 * PEOPLE.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val EditorialSearchPeopleHeadingItem: @Composable LazyItemScope.() -> Unit = {
    EditorialExploreKicker(title = "PEOPLE")
}
