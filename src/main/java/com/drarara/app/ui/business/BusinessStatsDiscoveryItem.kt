/*
 * Wraps DiscoverySection so the discovery block can be emitted as a lazy list item, passing the
 * insight through unchanged.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.drarara.app.model.BusinessStatsInsight

class BusinessStatsDiscoveryItem(
    private val stats: BusinessStatsInsight,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        DiscoverySection(stats = stats)
    }
}
