package com.drarara.app.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SearchSectionTitleItem(private val filter: String) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Only the exact filter "Localz Flash" narrows the title. Any other value shows both.
        SearchSectionTitle(if (filter == "Localz Flash") "Localz Flash" else "Posts / Localz Flash")
    }
}
