package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.SearchResultGroup

/**
 * Section header of a result list: for a typed filter, or titled with a result group's label (its
 * 20.dp horizontal padding then matches the result rows).
 */
internal class SearchSectionTitleItem private constructor(
    private val filter: String?,
    private val group: SearchResultGroup?,
) : @Composable (LazyItemScope) -> Unit {
    constructor(filter: String) : this(filter, null)
    constructor(group: SearchResultGroup) : this(null, group)

    @Composable
    override fun invoke(scope: LazyItemScope) {
        if (group != null) {
            SearchSectionTitle(
                title = group.label,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
            )
        } else {
            // Only the exact filter "Localz Flash" narrows the title. Any other value shows both.
            SearchSectionTitle(if (filter == "Localz Flash") "Localz Flash" else "Posts / Localz Flash")
        }
    }
}
