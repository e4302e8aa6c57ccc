/*
 * Holds a LazyItemScope content lambda that shows EditorialExploreEmptyState with fixed text
 * saying no Localz Flash is nearby and inviting a post.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val EditorialFlashEmptyItem: @Composable LazyItemScope.() -> Unit = {
    EditorialExploreEmptyState(
        title = "No Localz Flash nearby",
        body = "Post a Localz Flash update to start the conversation.",
    )
}
