/*
 * Builds a lazy-item content lambda for EditorialRecommendationsSection, passing the recommended
 * businesses, saved post ids and callbacks in order.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.BusinessCard

/**
 * The list holds RecommendedBusiness values while the open, save and directions callbacks take
 * BusinessCard, so the section itself must convert between them.
 */
internal fun editorialRecommendationsItem(
    recommendedBusinesses: List<RecommendedBusiness>,
    savedBusinessPostIds: Set<String>,
    onOpenExplore: () -> Unit,
    onOpenBusiness: (BusinessCard) -> Unit,
    onBusinessSave: (BusinessCard) -> Unit,
    onBusinessDirections: (BusinessCard) -> Unit,
    onMessage: (String) -> Unit
): @Composable LazyItemScope.() -> Unit = {
    EditorialRecommendationsSection(
        recommendedBusinesses,
        savedBusinessPostIds,
        onOpenExplore,
        onOpenBusiness,
        onBusinessSave,
        onBusinessDirections,
        onMessage
    )
}
