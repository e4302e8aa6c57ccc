/*
 * Holds a LazyItemScope content lambda that renders EditorialExploreKicker with the fixed title
 * LOCALZ FLASH.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val EditorialFlashHeadingItem: @Composable LazyItemScope.() -> Unit = {
    EditorialExploreKicker(title = "LOCALZ FLASH")
}
