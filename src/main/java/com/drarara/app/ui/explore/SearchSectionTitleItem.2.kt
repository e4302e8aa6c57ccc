package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.SearchResultGroup

/**
 * Header for one result group, titled with the group's label; its 20.dp horizontal padding matches
 * the result rows.
 */
private class SearchSectionTitleItem(
    private val group: SearchResultGroup
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        SearchSectionTitle(
            title = group.label,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
        )
    }
}
