/*
 * Places TopOfferCard in a lazy list item and stores the offer the card reports as selected in the
 * shared selection state.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.drarara.app.model.BusinessOfferAnalytics
import com.drarara.app.model.BusinessStatsInsight

class BusinessStatsTopOfferItem(
    private val stats: BusinessStatsInsight,
    private val selectedOffer: MutableState<BusinessOfferAnalytics?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Each selection overwrites the shared state, so a newer choice replaces the earlier one.
        TopOfferCard(
            stats = stats,
            onOfferSelected = { offer -> selectedOffer.value = offer },
        )
    }
}
