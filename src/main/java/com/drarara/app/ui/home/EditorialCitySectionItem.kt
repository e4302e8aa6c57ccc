/*
 * Wraps EditorialCitySection in a lazy-item content lambda, forwarding the filtered businesses and
 * three callbacks as they are.
 */
package com.drarara.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.BusinessCard

/**
 * Positional forwarding means reordering these parameters must match EditorialCitySection's
 * signature.
 */
internal fun editorialCitySectionItem(
    filteredBusinesses: List<BusinessCard>,
    onSeeCitysNew: () -> Unit,
    onOpenBusiness: (BusinessCard) -> Unit,
    onBusinessDirections: (BusinessCard) -> Unit
): @Composable LazyItemScope.() -> Unit = {
    EditorialCitySection(
        filteredBusinesses,
        onSeeCitysNew,
        onOpenBusiness,
        onBusinessDirections
    )
}
