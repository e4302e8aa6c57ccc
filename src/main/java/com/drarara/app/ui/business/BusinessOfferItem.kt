package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Item content that draws a single [BusinessOfferCard] for the offer at [index] in [items].
 */
@Composable
internal fun LazyItemScope.OfferItem(
    items: List<BusinessOfferVisual>,
    index: Int,
) {
    // index must be valid for items, or this throws before any card is drawn.
    val visual = items[index]
    BusinessOfferCard(offer = visual)
}
