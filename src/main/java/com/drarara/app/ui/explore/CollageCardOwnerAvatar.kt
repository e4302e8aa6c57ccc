/*
 * Draws a collage card's owner avatar as bold black text with 7.dp padding.
 */
package com.drarara.app.ui.explore

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.DiscoveryPost

internal class CollageCardOwnerAvatar(private val post: DiscoveryPost) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Uses the avatar text unless it is blank, otherwise the first character of the owner
        // name; for example, a blank avatar with name "Kite" shows "K".
        Text(
            post.ownerAvatar.ifBlank { post.ownerName.take(1) },
            modifier = Modifier.padding(7.dp),
            color = Color.Black,
            fontWeight = FontWeight.Black
        )
    }
}
