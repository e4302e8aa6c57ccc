/*
 * Shows the footer line of a Flash list as a lazy-list item. It names the city of the first post
 * and reads the palette from the composition local when it is invoked.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import com.drarara.app.model.DiscoveryPost

internal class EditorialFlashCaughtUpText(
    private val posts: List<DiscoveryPost>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        scope.run {
            val palette = LocalEditorialExplorePalette.current
            // Only the first post supplies the city. With an empty list, or a null city, the safe
            // call and orEmpty leave the text after the separator blank instead of throwing.
            Text(
                text = "You’re all caught up · ${posts.firstOrNull()?.city.orEmpty()}",
                modifier = Modifier.fillMaxWidth(),
                color = palette.muted,
                fontSize = 10.sp,
                fontFamily = exploreBodyFont,
            )
        }
    }
}
