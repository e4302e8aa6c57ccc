/*
 * Shows a fixed empty state that prompts a name or @username search; every caller shares one
 * lambda.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val EditorialPeopleTabEmptyItem: @Composable LazyItemScope.() -> Unit = {
    EditorialExploreEmptyState(
        title = "Find people nearby",
        body = "Search a name or @username to find a live JustLocalz profile.",
    )
}
