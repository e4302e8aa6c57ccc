/*
 * Shows the fixed Create Post label in businessBodyFont; same text as CreatePostButtonLabel,
 * default styling.
 */
package com.drarara.app.ui.business

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun CreatePostText() {
    Text(
        text = "Create Post",
        fontFamily = businessBodyFont
    )
}
