/*
 * Fills a box slot by drawing BusinessCoverFallback, adding no layout of its own.
 */
package com.drarara.app.ui.business

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

@Composable
internal fun BoxScope.BusinessCoverFallbackSlot() {
    BusinessCoverFallback()
}
