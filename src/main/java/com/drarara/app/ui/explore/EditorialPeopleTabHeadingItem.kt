/*
 * Holds a LazyItemScope content lambda that renders EditorialExploreKicker with a fixed title
 * about people nearby and in your network.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val EditorialPeopleTabHeadingItem: @Composable LazyItemScope.() -> Unit = {
    EditorialExploreKicker(title = "People nearby and in your network")
}
