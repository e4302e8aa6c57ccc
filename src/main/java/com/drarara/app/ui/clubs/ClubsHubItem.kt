/*
 * Renders the clubs hub banner as a full-width rounded card inside a lazy list item, and passes
 * the create-club callback unchanged to ClubsHubSurfaceContent.
 */
package com.drarara.app.ui.clubs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ClubsHubItem(
    onCreateClick: () -> Unit,
) {
    // Surface clips to its 26.dp rounded shape, so the gradient drawn by ClubsHubSurfaceContent
    // stays inside the corners.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 14.dp),
        shape = RoundedCornerShape(26.dp),
        color = MaterialTheme.colorScheme.primaryContainer,
    ) {
        ClubsHubSurfaceContent(onCreateClick)
    }
}
