/*
 * Renders one lazy list item by indexing into the captured campaign list and drawing that campaign
 * with CampaignRow.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.drarara.app.model.AdCampaign

internal class CampaignItemContent(
    private val items: List<AdCampaign>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val campaign = items[index]
        CampaignRow(campaign)
    }
}
