/*
 * Gives a button row its bold label: private profiles always read Send Request, and other profiles
 * show requestLabel after the same glyph prefix.
 */
package com.drarara.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.drarara.app.model.FriendPublicProfile

private class RequestButtonLabel(
    val visibleProfile: FriendPublicProfile,
    val requestLabel: String
) {
    @Composable
    operator fun RowScope.invoke() {
        // For a public profile with requestLabel Follow, the text is the glyph, two spaces, then
        // Follow.
        Text(if (this@RequestButtonLabel.visibleProfile.isPrivate) {
            "☷  Send Request"
        } else {
            "☷  " + this@RequestButtonLabel.requestLabel
        }, fontWeight = FontWeight.ExtraBold)
    }
}
