/*
 * Shows the given upload label string as plain text inside a row scope.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class GalleryUploadLabel(
    private val galleryUploadLabel: String,
) {
    @Composable
    fun RowScope.Content() {
        Text(galleryUploadLabel)
    }
}
