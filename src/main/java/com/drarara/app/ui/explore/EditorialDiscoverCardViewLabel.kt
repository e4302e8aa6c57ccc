/*
 * Shows the call-to-action text for a discovery card; no colour is set, so the text takes the
 * content colour of its surroundings.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.drarara.app.model.DiscoveryContentType
import com.drarara.app.model.DiscoveryPost

internal class EditorialDiscoverCardViewLabel(
    private val post: DiscoveryPost,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = if (post.type == DiscoveryContentType.Offer) "View offer" else "View",
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = exploreBodyFont,
        )
    }
}
