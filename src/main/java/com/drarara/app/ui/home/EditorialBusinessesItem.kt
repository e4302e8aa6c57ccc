/*
 * Returns a composable lazy-item lambda that hands the business list, saved post ids and all
 * callbacks, unchanged, to EditorialBusinessesSection; its LazyItemScope receiver matches the
 * content type LazyListScope.item expects.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.BusinessCard

/**
 * Arguments are passed by position, so their order must track EditorialBusinessesSection's
 * parameter order exactly.
 */
internal fun editorialBusinessesItem(
    filteredBusinesses: List<BusinessCard>,
    savedBusinessPostIds: Set<String>,
    onSeeCitysNew: () -> Unit,
    onOpenBusiness: (BusinessCard) -> Unit,
    onBusinessSave: (BusinessCard) -> Unit,
    onBusinessDirections: (BusinessCard) -> Unit,
    onMessage: (String) -> Unit
): @Composable LazyItemScope.() -> Unit = {
    EditorialBusinessesSection(
        filteredBusinesses,
        savedBusinessPostIds,
        onSeeCitysNew,
        onOpenBusiness,
        onBusinessSave,
        onBusinessDirections,
        onMessage
    )
}
